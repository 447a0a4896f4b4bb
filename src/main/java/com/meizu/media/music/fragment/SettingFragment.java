/*
 * Builds the settings screen with rows for the equalizer, the local music manager, status-bar
 * lyrics, lock-screen music and a manual update check, all dispatched through clickListener. The
 * two switches are reloaded from SharedPrefManager on every resume and written back whenever a row
 * is tapped or a switch changes. Update feedback appears in a single version text view, fed by the
 * manual check callback and by a state listener registered between onResume and onPause. The last
 * reported state is kept in updateState, which decides whether a new check may start and which
 * hint is shown.
 */
package com.meizu.media.music.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.meizu.common.app.ProgressDialog2;
import com.meizu.common.widget.Switch;
import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.fragment.base.BaseFragment;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.PackageInstallHelper;
import com.meizu.media.music.util.PlayingStateHelper;
import com.meizu.media.music.util.SharedPrefManager;
import com.meizu.media.music.util.ThreadUtils;
import com.meizu.media.music.util.dialog.DialogHelper;
import com.meizu.media.music.util.reflect.MusicReflectUtils;
import com.meizu.media.musicuxip.UsageStats;
import com.meizu.update.UpdateInfo;
import com.meizu.update.component.CheckListener;
import com.meizu.update.component.MzUpdatePlatform;
import com.meizu.update.component.StateListener;
import com.ruiwei.media.music.R;

import flyme.support.v7.app.AlertDialog;

import java.io.File;

/**
 * 设置主界面
 */
public class SettingFragment extends BaseFragment {
    private View lrcItem;
    private View lockscreenItem;
    private View equalizeItem;
    private View musicManagerItem;
    private Switch statusLrcSwitch;
    private Switch lockscreenSwitch;
    private View updateItem;
    private TextView versionText = null;
    /**
     * Last state reported by stateListener, starting at 0; checkUpdate skips a new check while it
     * is 4, the state in which download progress is shown, and onCheckEnd shows download_success
     * when it is 5.
     */
    private int updateState = 0;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.menu_equalize:
                    // Taps that follow each other too quickly are dropped, so the effect panel or
                    // the install dialog is not opened twice.
                    if(MusicTools.isFastDoubleClick()){
                        break;
                    }
                    clickMenuEqualize();
                    break;
                case R.id.menu_music_manager:
                    openMusicManager();
                    break;
                case R.id.menu_status_lrc: {
                    // Tapping the row flips the switch and saves the new value directly, with the
                    // same result as toggling the switch itself.
                    boolean isStatusLrcEnable = !statusLrcSwitch.isChecked();
                    statusLrcSwitch.setChecked(isStatusLrcEnable);
                    setStatusLrcEnabled(isStatusLrcEnable);
                    break;
                }
                case R.id.menu_lockscreen_music: {
                    boolean isLockScreenEnable = !lockscreenSwitch.isChecked();
                    lockscreenSwitch.setChecked(isLockScreenEnable);
                    setLockscreenMusicEnabled(isLockScreenEnable);
                    break;
                }
                case R.id.menu_update:
                    checkUpdate();
                    break;
                default:
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.setting_layout, null);
        equalizeItem = contentView.findViewById(R.id.menu_equalize);
        equalizeItem.setOnClickListener(clickListener);
        musicManagerItem = contentView.findViewById(R.id.menu_music_manager);
        musicManagerItem.setOnClickListener(clickListener);
        lrcItem = contentView.findViewById(R.id.menu_status_lrc);
        lrcItem.setOnClickListener(clickListener);
        statusLrcSwitch = (Switch) lrcItem.findViewById(R.id.status_lrc_switch);
        statusLrcSwitch.setOnCheckedChangeListener(checkedChangeListener);
        lockscreenItem = contentView.findViewById(R.id.menu_lockscreen_music);
        lockscreenItem.setOnClickListener(clickListener);
        lockscreenSwitch = (Switch) lockscreenItem.findViewById(R.id.lockscreen_music_switch);
        lockscreenSwitch.setOnCheckedChangeListener(checkedChangeListener);
        updateItem = contentView.findViewById(R.id.menu_update);
        updateItem.setOnClickListener(clickListener);
        versionText = (TextView) contentView.findViewById(R.id.new_version_upgrade);
        // Starts out showing the installed version name; update messages replace this text later.
        versionText.setText(MusicTools.getString(R.string.current_version, AppContextHolder.versionName));
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void refreshSwitches() {
        // Each row keeps its layout visibility unless its check passes. Saved values are read with
        // a default of false for status lyrics and true for lock-screen music, using the same
        // store ids and keys the setters write.
        if (MusicReflectUtils.isShowStatusLrcSwitch()) {
            lrcItem.setVisibility(View.VISIBLE);
            final Switch switchStatusLrc = (Switch)lrcItem.findViewById(R.id.status_lrc_switch);
            final boolean isEnabled = SharedPrefManager.getBoolean(
                    3, "status_lrc_switch", Boolean.valueOf(false));
            switchStatusLrc.setChecked(isEnabled);
        }
        if(MusicReflectUtils.isDisabled()) {
            lockscreenItem.setVisibility(View.VISIBLE);
            final Switch switchLockScreen = (Switch) lockscreenItem.findViewById(R.id.lockscreen_music_switch);
            final boolean isLockScreenEnable = SharedPrefManager.getBoolean(
                    7, "lockscreen_music_switch", Boolean.valueOf(true));
            switchLockScreen.setChecked(isLockScreenEnable);
        }
        if(!MusicReflectUtils.isNotM1816Model()) {
            equalizeItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSwitches();
        // Registered here and unregistered in onPause, so state changes reach the text only while
        // the screen is resumed.
        MzUpdatePlatform.registerStateListener(getActivity(), stateListener);
    }

    @Override
    public void onPause() {
        MzUpdatePlatform.unRegisterStateListener(getActivity(), stateListener);
        super.onPause();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.setting_title);
    }

    private void clickMenuEqualize(){
        // A positive version code for com.android.musicfx is taken to mean the package is present,
        // and the effect panel is opened right away; otherwise a dialog offers to install it.
        if (MusicTools.getAppVersionCode("com.android.musicfx") > 0) {
            UsageStats.recordEvent(this, "equalize", null);
            try {
                Intent intent = new Intent(
                        AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, (int)PlayingStateHelper.getCurrentDuration());
                // Any failure to start the panel is caught and printed instead of being shown to
                // the user.
                getActivity().startActivityForResult(intent, 0);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else {
            final Activity activity = getActivity();
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.equalizer_install_tip);
            builder.setPositiveButton(R.string.equalizer_install_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The progress dialog stays up until the install callback, which switches to
                    // the main thread before dismissing it.
                    final ProgressDialog2 progressDialog = ProgressDialog2.show(activity, "",
                            activity.getString(R.string.equalizer_installing));
                    final PackageInstallHelper.InstallCallback installCallback = new PackageInstallHelper.InstallCallback() {
                        @Override
                        public void onInstallResult(final File apkPath, final boolean success) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    if (success) {
                                        // After a successful install the method runs again, so the
                                        // package check now passes and the panel opens.
                                        clickMenuEqualize();
                                    } else {
                                        Toast.makeText(activity, R.string.equalizer_install_failed, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    };
                    // API 28 以下安装内置 APK，否则安装已存在的系统包
                    if (Build.VERSION.SDK_INT < 28) {
                        final File apkFile = new File("/system/MzApp/MusicFX/MusicFX.apk");
                        PackageInstallHelper.installApk(activity, apkFile, installCallback);
                    } else {
                        final String apkPackageName = "com.android.musicfx";
                        PackageInstallHelper.installExistingPackage(activity, apkPackageName, installCallback);
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            DialogHelper.show(builder.create());
        }
    }

    /**
     * Store id 3 and this key must match what refreshSwitches reads; each change is also recorded
     * as a usage event with the new value.
     */
    private void setStatusLrcEnabled(boolean isEnabled) {
        //保存状态栏歌词设置
        SharedPrefManager.setBoolean(3,
                "status_lrc_switch", Boolean.valueOf(isEnabled));
        UsageStats.recordEvent(this, "statusLrc", String.valueOf(isEnabled));
    }

    /**
     * Store id 7 and this key pair with the read in refreshSwitches, where the default is true.
     */
    private void setLockscreenMusicEnabled(boolean isEnabled) {
        //保存锁屏音乐设置
        SharedPrefManager.setBoolean(7,
                "lockscreen_music_switch", Boolean.valueOf(isEnabled));
        UsageStats.recordEvent(this, "lockScreen", String.valueOf(isEnabled));
    }

    /**
     * Returns before asking for a check while download progress is being reported (state 4). In
     * state 1 the current text is kept instead of the checking message.
     */
    private void checkUpdate() {
        UsageStats.recordEvent(this, "update", null);
        if(updateState == 4) {
            return;
        }
        if(updateState != 1 && versionText != null) {
            versionText.setText(MusicTools.getString(R.string.check_for_updates));
        }
        MzUpdatePlatform.checkUpdateManual(getActivity(), updateCheckListener);
    }

    private void openMusicManager() {
        FragmentContainerActivity.launchFragment(getActivity(), LocalMusicManagerFragment.class, null);
        UsageStats.recordEvent(this, "music_manager", null);
    }

    private CheckListener updateCheckListener = new CheckListener() {
        @Override
        public void onCheckEnd(int status, final UpdateInfo info) {
            // A non-zero status or missing info counts as failure and shows get_version_failed
            // after 200 ms.
            if (status != 0 || info == null) {
                showUpdateMessage(MusicTools.getString(R.string.get_version_failed),
                        200L);
                return;
            }
            // UI work for a found update is posted to the main thread; the hint becomes
            // download_success when the last reported state is 5, and the platform's update info
            // is shown afterwards.
            if(info.mExistsUpdate){
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        int hintRes = R.string.new_version_upgrade;
                        if(5 == updateState)
                        {
                            hintRes = R.string.download_success;
                        }
                        showUpdateMessage(MusicTools.getString(hintRes),
                                200L);
                        MzUpdatePlatform.displayUpdateInfoManual(getActivity(), info);
                    }
                });
            } else {
                // Two delayed posts: the up-to-date message appears after 100 ms and is replaced
                // by the current version after 3000 ms.
                showUpdateMessage(MusicTools.getString(R.string.version_is_new),
                        100L);
                showUpdateMessage(MusicTools.getString(R.string.current_version, AppContextHolder.versionName),
                        3000L);
            }
        }
    };

    /**
     * Posts the text after delay milliseconds. versionText is checked both before posting and when
     * the post runs, and whichever post runs last decides the text.
     */
    public void showUpdateMessage(final String info,final long delay){
        if(versionText == null){
            return;
        }
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (versionText == null) {
                    return;
                }
                versionText.setText(info);
            }
        }, delay);
    }

    /**
     * Saves changes made directly on a switch, telling the two switches apart by identity.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (buttonView == statusLrcSwitch) {
                setStatusLrcEnabled(isChecked);
            } else if (buttonView == lockscreenSwitch) {
                setLockscreenMusicEnabled(isChecked);
            }
        }
    };

    private void showDownloadProgress(int progress) {
        // Shows progress only while updateState is 4; a progress event in any other state leaves
        // the text unchanged.
        if(updateState == 4 && versionText != null) {
            versionText.setText(MusicTools.getString(R.string.state_downloading, progress));
        }
    }

    /**
     * State 0 restores the version text, and 5 and 8 always show their messages. State 3 shows the
     * upgrade hint only for forced updates, while 6, 9 and 10 show their failure texts only for
     * updates that are not forced. Any other state changes nothing.
     */
    private void updateStateText(int state, boolean isForceUpdate) {
        if(versionText == null) {
            return;
        }
        switch (state) {
            case 0:
                versionText.setText(MusicTools.getString(R.string.current_version, AppContextHolder.versionName));
                break;
            case 3:
                if (isForceUpdate) {
                    versionText.setText(MusicTools.getString(R.string.new_version_upgrade));
                }
                break;
            case 5:
                versionText.setText(MusicTools.getString(R.string.download_success));
                break;
            case 6:
                if (!isForceUpdate) {
                    versionText.setText(MusicTools.getString(R.string.download_fail));
                }
                break;
            case 8:
                versionText.setText(MusicTools.getString(R.string.installing));
                break;
            case 9:
                if (!isForceUpdate) {
                    versionText.setText(MusicTools.getString(R.string.install_fail));
                }
                break;
            case 10:
                if (!isForceUpdate) {
                    versionText.setText(MusicTools.getString(R.string.install_not_support));
                }
                break;
            default:
                break;
        }
    }

    private StateListener stateListener = new StateListener() {
        @Override
        public void onStateChanged(final int state, final boolean isForceUpdate) {
            // The field is set right away on the calling thread, while the text change is posted
            // to the main thread.
            updateState = state;
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updateStateText(state, isForceUpdate);
                }
            });
        }

        @Override
        public void onPorgressChanged(final int progress) {
            // Progress values are forwarded to the main thread, where showDownloadProgress applies
            // the state 4 check.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showDownloadProgress(progress);
                }
            });
        }
    };
}
