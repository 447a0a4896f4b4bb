/*
 * Sets up the vice playback screen. The hardware volume keys drive the music stream, the layout is
 * inflated, and the content container gets exactly one ViceContentFragment, reused if one is
 * already there after re-creation. A VicePlaybackPresenter is then built over that fragment as its
 * ViceView. Finally 15000 and the window's layout attributes are passed to
 * MusicReflectUtils.setViceUserActivityTimeout.
 */
package com.meizu.media.music.feature.vice_music;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.meizu.media.music.fragment.vice.ViceContentFragment;
import com.meizu.media.music.fragment.vice.presenter.VicePlaybackPresenter;
import com.meizu.media.music.fragment.vice.view.ViceView;
import com.meizu.media.music.util.reflect.MusicReflectUtils;
import com.ruiwei.media.music.R;

import flyme.support.v7.app.AppCompatActivity;

public final class ViceMusicActiviy extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.vice_layout);
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        Fragment found = mFragmentManager.findFragmentById(R.id.content);
        ViceContentFragment fragment = found instanceof ViceContentFragment ? (ViceContentFragment) found : null;
        if(fragment == null){
            fragment = new ViceContentFragment();
            transaction.add(R.id.content, fragment);
            transaction.commitAllowingStateLoss();
            // Runs the add at once, so the fragment is attached before the presenter is built on
            // it.
            mFragmentManager.executePendingTransactions();
        }
        new VicePlaybackPresenter((Context)this, (ViceView)fragment);
        MusicReflectUtils.setViceUserActivityTimeout(15000L, getWindow().getAttributes());
    }
}
