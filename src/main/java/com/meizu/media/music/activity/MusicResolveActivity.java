/*
 * Shows a share-target chooser and, once the user picks a target, turns the extras read in
 * onCreate into a message for that target. A click takes one of three paths: a ready share image
 * goes out directly, lyric-only text is sent with a source line, or else an AsyncShare fetches a
 * cover image and builds a share URL on a worker thread and hands the result back. That result is
 * routed by the chosen package name to a text intent, an image intent, the DingTalk SDK or the
 * WeChat SDK. Every send path ends with finish, which drops the exit animation.
 */
package com.meizu.media.music.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDTextMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.meizu.common.app.ProgressDialog2;
import com.meizu.media.common.data.AsyncResource;
import com.meizu.media.common.utils.DownloadCache;
import com.meizu.media.common.utils.Future;
import com.meizu.media.common.utils.FutureListener;
import com.meizu.media.common.utils.JobLimiter;
import com.meizu.media.common.utils.ThreadPool;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.constants.AppConstants;
import com.meizu.media.music.util.MLog;
import com.meizu.media.music.util.MusicDialogUtil;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.OperationUtils;
import com.meizu.media.musicuxip.UsageStats;
import com.meizu.media.musicuxip.UxipPageLogger;
import com.meizu.sharewidget.activity.ShareViewGroupActivity;
import com.ruiwei.media.music.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.aspectj.lang.JoinPoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class MusicResolveActivity extends ShareViewGroupActivity {
    /**
     * Built in onCreate over the shared ThreadPool with a limit argument of 2; ShareJobExecutor
     * submits every share job through it.
     */
    private JobLimiter jobLimiter;
    private ShareJobExecutor shareJobExecutor = null;
    /**
     * Created in onCreate, so it belongs to the thread running onCreate; runForJobDone posts
     * job-completion runnables to it.
     */
    private Handler handler;

    /**
     * These fields are filled from extras only when the lyric-only flag is false; in lyric-only
     * mode they keep their defaults (0 or null).
     */
    private int style;
    private long serviceId;
    private int sourceId;
    private int type;
    private String imageUrl;
    private String title;
    private String owner;
    private String shareLyricContent;
    private String shareH5Url;
    /**
     * Both SDK clients are created on first use and then reused; wxApi is unregistered and cleared
     * in onDestroy.
     */
    private IDDShareApi ddShareApi;
    private IWXAPI wxApi;

    /**
     * Read in both modes. When non-null it takes precedence over every other path in
     * onShareTargetClick and is used as a local file path.
     */
    private String shareImageUrl;
    /**
     * The launching intent is reused as the outgoing share intent: onShareTargetClick sets its
     * component and the send helpers add type and extras, so the receiving app also gets the
     * original extras.
     */
    private Intent intent;
    /**
     * Set by AsyncShare.startLoad and handed to MusicDialogUtil.replaceDismissTask in
     * handleShareInfo.
     */
    private ProgressDialog2 waitDialog = null;
    private Runnable waitDialogTask = null;
    private boolean onlyShareLyric = false;

    /**
     * The page is started in onResume and stopped in onPause; share events are logged while it
     * runs.
     */
    private UxipPageLogger statPage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        statPage = new UxipPageLogger("SharePage");
        intent = getIntent();
        // The lyric-only flag decides which extras are read; numeric extras default to 0 when
        // absent.
        onlyShareLyric = intent.getBooleanExtra(
                "com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_ONLY_SHARE_LYRIC", false);
        if (onlyShareLyric) {
            shareLyricContent = intent.getStringExtra("com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_SHARE_LYRIC_CONTENT");
        } else {
            serviceId = intent.getLongExtra(
                    "com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_SERVICE_ID", 0);
            sourceId = intent.getIntExtra(
                    "com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_SOURCE_ID", 0);
            style = intent.getIntExtra(
                    "com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_STYLE", 0);
            type = intent.getIntExtra(
                    "com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_TYPE", 0);
            imageUrl = intent.getStringExtra(
                    "com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_IMAGE_URL");
            title = intent.getStringExtra(
                    "com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_TITLE");
            owner = intent.getStringExtra(
                    "com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_OWNER");
            shareH5Url = intent.getStringExtra(
                    "com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_SHARE_H5_URL");
            // Cleared explicitly so only the lyric-only branch can reach shareTextWithSource with
            // text.
            shareLyricContent = null;
        }
        shareImageUrl = intent.getStringExtra("com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_SHARE_IMAGE_URL");
        jobLimiter = new JobLimiter(ThreadPool.getInstance(), 2);
        handler = new Handler();
        shareJobExecutor = new ShareJobExecutor();
    }

    /**
     * Fixed file in the share cache directory that getDefaultCoverPath writes once from a bundled
     * drawable and reuses afterwards.
     */
    public static final String defaultCoverPath = AppConstants.shareCacheDir + "default_share_cover.jpg";

    @Override
    protected void onResume() {
        super.onResume();
        statPage.startPage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        statPage.stopPage();
    }

    @Override
    public void onShareTargetClick(Intent srcIntent, ResolveInfo info,
                                   View row, int position, long id) {
        // A click that isFastDoubleClick reports as too quick is ignored entirely.
        if (MusicTools.isFastDoubleClick()) return;

        // With null info nothing is sent, no event is logged and the activity stays open.
        if (info != null) {
            // Makes the reused intent explicit, aimed at the activity the user picked.
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            // Precedence: a ready share image first, then lyric text, then the asynchronous
            // cover-and-URL load.
            if (shareImageUrl != null) {
                shareViaIntent(intent, shareImageUrl, title);
            } else if (onlyShareLyric) {
                shareTextWithSource(shareLyricContent);
            } else {
                // A new AsyncShare per click, capturing the current field values and the chosen
                // target.
                new AsyncShare(shareJobExecutor, this, imageUrl, shareH5Url, style, serviceId, type, sourceId, info).startLoad();
            }

            // Logged as soon as dispatch starts, whichever path was taken; in lyric-only mode type
            // and id are "0".
            Map<String, String> props = UsageStats.toPropertyMap("package", info.activityInfo.packageName,
                    "type", String.valueOf(type),
                    "id", String.valueOf(serviceId));
            statPage.logEvent("share", props);
        }
    }

    /**
     * Loads a ShareInfo through ShareJob using ShareJobExecutor, then routes it in
     * handleShareInfo. Its fields shadow the outer ones of the same name, so handleShareInfo and
     * ShareJob use the values captured at click time.
     */
    public class AsyncShare extends AsyncResource<ShareInfo> {
        private Context context;
        private String url;
        private int style;
        private long serviceId;
        private int type;
        private int sourceId;
        private ResolveInfo info;
        private String shareH5Url;

        @Override
        public void onLoadFinished(ShareInfo resource) {
            handleShareInfo(resource);
        }

        @Override
        protected void recycleResource(ShareInfo resource) {
            recycleShareInfo(resource);
        }

        public AsyncShare(JobExecutor<ShareInfo> executor, Context context, String url, String shareH5Url, int style, long serviceId, int type, int sourceId, ResolveInfo info) {
            super(executor);
            this.context = context;
            this.url = url;
            this.style = style;
            this.serviceId = serviceId;
            this.type = type;
            this.sourceId = sourceId;
            this.info = info;
            this.shareH5Url = shareH5Url;
        }

        @Override
        public synchronized void startLoad() {
            // Cancelling the wait dialog cancels the pending load.
            DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    cancelLoad();
                }
            };
            // The dialog and its delayed dismiss task (500) are set up before the job is
            // submitted, so both fields are set before any result can be handled.
            waitDialog = MusicDialogUtil.createProgressDialog(context, getString(R.string.wait_tip), true, cancel);
            waitDialogTask = MusicDialogUtil.postDismissDelayed(waitDialog, 500);
            super.startLoad();
        }

        @Override
        public ThreadPool.Job<ShareInfo> requestResource() {
            // Each request gets a fresh ShareJob.
            return new ShareJob();
        }

        public void handleShareInfo(ShareInfo shareInfo) {

            // Builds the long text as title, optional subtitle, URL and a source line. For type 7,
            // title "Mix", owner "Ann" it is share_songlist+"Mix", " "+share_author+"Ann", "
            // "+URL, then "\n"+share_from_meizu.
            MusicDialogUtil.replaceDismissTask(waitDialogTask, waitDialog);
            if (shareInfo != null) {
                String shareTitle = getShareTitle(type);
                String subTitle = getShareSubtitle(type);
                StringBuilder sb = new StringBuilder(shareTitle);
                // The subtitle is null for types 1, 4, 11, 12 and 14, so those texts have no
                // second part.
                if (!Utils.isEmpty(subTitle)) {
                    sb.append(" " + subTitle);
                }
                sb.append(" " + shareInfo.shareText);
                sb.append("\n" + getString(R.string.share_from_meizu));
                String shareText = sb.toString();

                // Routing by package: email and unmatched targets get image plus long text;
                // bluetooth and the share package get the bare URL; weibo and QQ get the long
                // text; MMS gets text only on release 4.1.1, else the image.
                if (info.activityInfo.packageName.equals("com.android.email")) {
                    sendImageViaIntent(intent, shareInfo.imagePath, shareText);
                } else if (info.activityInfo.packageName.equals("com.android.bluetooth") ||
                        "com.meizu.share".equals(info.activityInfo.packageName)) {
                    shareTextIntent(shareInfo.shareText);
                } else if (info.activityInfo.packageName.equals("com.android.mms")) {
                    if (Build.VERSION.RELEASE.equals("4.1.1"))
                        shareTextIntent(shareText);
                    else
                        sendImageViaIntent(intent, shareInfo.imagePath, shareText);
                } else if (info.activityInfo.packageName.startsWith("com.sina.weibo")) {
                    shareTextIntent(shareText);
                } else if (info.activityInfo.packageName.startsWith("com.alibaba.android.rimet")) {
                    shareTextToDingTalk(shareText);
                } else if (info.activityInfo.packageName.equals("com.tencent.mm")) {
                    // WeChat gets the bare URL, with title and subtitle set separately on the
                    // message.
                    shareMusicToWeChat(shareInfo.imagePath, shareInfo.shareText, shareInfo.musicDataUrl, info.activityInfo.name);
                } else if (info.activityInfo.packageName.equals("com.tencent.mobileqq")) {
                    shareTextIntent(shareText);
                } else {
                    sendImageViaIntent(intent, shareInfo.imagePath, shareText);
                }
            } else {
                // No ShareInfo: close without sending anything.
                finish();
            }
        }

        /**
         * Nothing to release: ShareInfo holds only strings.
         */
        protected void recycleShareInfo(ShareInfo resource) {
        }

        /**
         * Runs on the thread pool and produces the cover path and share URLs.
         */
        public class ShareJob implements ThreadPool.Job<ShareInfo> {

            /** Body of the closure the aspect runs for a malformed cover URL. */
            static void printMalformedUrlStack(ShareJob job, MalformedURLException e, JoinPoint joinPoint) {
                e.printStackTrace();
            }

            @Override
            public ShareInfo run(ThreadPool.JobContext jc) {
                ShareInfo shareInfo = new ShareInfo();
                String imagePath = null;
                // Only an http or https cover URL is downloaded; anything else uses the bundled
                // default cover. A malformed URL leaves imagePath null and the share continues.
                if (imageUrl != null && imageUrl.startsWith("http")) {
                    try {
                        URL url = new URL(AsyncShare.this.url);
                        // Suffixed key, so the share copy is cached apart from any plain download
                        // entry for the same URL.
                        String share_key = AsyncShare.this.url + "_for_share";
                        DownloadCache.Entry entry =
                                DownloadCache.getInstance().findEntryInDatabase(share_key);
                        // On a cache miss the cover is downloaded; a null download result leaves
                        // imagePath null.
                        if (entry == null) {
                            entry = DownloadCache.getInstance().download(jc, url);
                            Log.d("MusicShare", "Download Cover finished " + url);
                            if (entry != null) {
                                File cacheFile = entry.cacheFile;
                                imagePath = cacheFile.getAbsolutePath();
                                // The download is copied to the same path with its extension
                                // swapped for ".jpg", e.g. ".../c81.tmp" becomes ".../c81.jpg".
                                // When the copy succeeds, the copy, not the original, is
                                // registered under the share key and used.
                                String afterChangedPath = imagePath.substring(0,
                                        imagePath.lastIndexOf("."))
                                        + ".jpg";
                                if (copyFile(imagePath, afterChangedPath)) {
                                    DownloadCache.getInstance().insertEntry(share_key,
                                            new File(afterChangedPath)
                                    );
                                    imagePath = afterChangedPath;
                                }
                            }
                        } else {
                            imagePath = entry.cacheFile.getAbsolutePath();
                        }

                        // Cancellation is checked only on the download path, after the work is
                        // done; returning null yields no ShareInfo.
                        if (jc.isCancelled()) {
                            return null;
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                } else {
                    // May be null if writing the default cover failed.
                    imagePath = getDefaultCoverPath();
                }

                shareInfo.imagePath = imagePath;
                // Type 11 shares the H5 URL passed in; every other type gets a URL built from
                // style, id, type and source. Type 3 also gets a music-data URL built with style
                // 1.
                if (type == 11) {
                    shareInfo.shareText = shareH5Url;
                } else {
                    shareInfo.shareText = OperationUtils.buildShareUrl(style, serviceId, type, sourceId);
                    if (type == 3) {
                        shareInfo.musicDataUrl = OperationUtils.buildShareUrl(1, serviceId, type, sourceId);
                    }
                }

                return shareInfo;
            }
        }
    }

    private void shareTextIntent(String content) {
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(intent);
        finish();
    }

    /**
     * The DingTalk API is created on first use. The text is wrapped in a DDTextMessage inside a
     * DDMediaMessage and sent, and the activity closes without checking the result of sendReq.
     */
    private void shareTextToDingTalk(String content) {
        if (ddShareApi == null) {
            ddShareApi = DDShareApiFactory.createDDShareApi(this,
                    "YOUR_DINGTALK_APP_ID", true);
        }
        DDTextMessage textMessage = new DDTextMessage();
        textMessage.mText = content;
        DDMediaMessage mediaMessage = new DDMediaMessage();
        mediaMessage.mMediaObject = textMessage;
        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = mediaMessage;
        ddShareApi.sendReq(req);
        finish();
    }

    private void shareTextWithSource(String content) {
        // Lyric text, a newline, then the source line.
        String shareText = content + "\n" + getString(R.string.share_from_meizu);
        shareTextIntent(shareText);
    }

    /**
     * Type 3 becomes a music object whose musicUrl is the share page and whose musicDataUrl is the
     * style-1 URL; other types become a web page. A 200-pixel square thumbnail is cut from the
     * decoded cover.
     */
    private void shareMusicToWeChat(String imagePath, String shareUrl, String musicUrl, String shareActivity) {
        WXMediaMessage msg = new WXMediaMessage();
        if (type == 3) {
            WXMusicObject music = new WXMusicObject();
            music.musicDataUrl = musicUrl;
            music.musicUrl = shareUrl;
            msg.mediaObject = music;
        } else {
            WXWebpageObject webPage = new WXWebpageObject(shareUrl);
            msg.mediaObject = webPage;
        }
        msg.title = getShareTitle(type);
        msg.description = getShareSubtitle(type);

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        int imageThumbSize = 200;
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, imageThumbSize, imageThumbSize);
        // A failed decode or thumbnail is only logged; the message is still sent, with whatever
        // thumbnail was produced.
        if (bitmap == null || thumb == null) {
            Log.i("MusicShare", "shareToTencentMm imagePath: " + imagePath);
        }
        msg.setThumbImage(thumb);
        sendMessageToWeChat(msg, shareActivity);

        // Bitmaps are recycled only after sendMessageToWeChat has returned.
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (thumb != null) {
            thumb.recycle();
        }
        finish();
    }

    public void sendMessageToWeChat(WXMediaMessage msg, String shareActivity) {
        // Returns without sending when there is no message or no target activity name.
        if (msg == null || TextUtils.isEmpty(shareActivity)) return;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;

        // 调用api接口，发送数据到微信
        if (shareActivity.equals("com.tencent.mm.ui.tools.ShareImgUI")) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (shareActivity.equals("com.tencent.mm.ui.tools.AddFavoriteUI")) {
            req.scene = SendMessageToWX.Req.WXSceneFavorite;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // Created and registered once, then reused until onDestroy.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        wxApi.sendReq(req);
    }


    private void sendImageViaIntent(Intent intent, String imagePath, String shareText) {
        // With no intent a new ACTION_SEND is built; otherwise the caller's intent and its
        // component are kept.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_SEND);
        }
        try {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imagePath));
            startActivity(intent);
        } catch (Exception e) {
            // A failing startActivity is only logged; the activity still finishes.
            MLog.logError("MusicResolveActivity can't open MMS");
        }
        finish();
    }

    public void shareViaIntent(Intent intent, String imagePath, String shareText) {
        if (intent == null) return;
        // WeChat targets get the SDK image path; all others get an image intent.
        if (tryShareImageToWeChat(intent, imagePath, shareText)) return;

        sendImageViaIntent(intent, imagePath, shareText);
    }

    public boolean tryShareImageToWeChat(Intent intent, String imagePath, String shareText) {
        if (intent == null) return false;
        ComponentName componentName = intent.getComponent();
        // Returns false, sending nothing, unless the component belongs to the WeChat package.
        if (componentName == null || !"com.tencent.mm".equals(componentName.getPackageName())) {
            return false;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        int imageThumbSize = 100;
        // 100-pixel square thumbnail; it is attached only if one was produced. The image itself is
        // passed by path.
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, imageThumbSize, imageThumbSize);
        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(imagePath);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        if (thumb != null)
            msg.setThumbImage(thumb);
        // The component's class name selects the scene in sendMessageToWeChat.
        sendMessageToWeChat(msg, componentName.getClassName());

        if (bitmap != null) {
            bitmap.recycle();
        }
        if (thumb != null) {
            thumb.recycle();
        }
        finish();

        // Returns true once the message is handed over, whatever the send outcome.
        return true;
    }

    @Override
    protected void onDestroy() {
        if (wxApi != null) {
            // Undoes the registration from sendMessageToWeChat.
            wxApi.unregisterApp();
            wxApi = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources on both sides remove the closing transition.
        overridePendingTransition(0, 0);
    }


    /**
     * imagePath may be null; musicDataUrl is set only for type 3.
     */
    public static class ShareInfo {
        public String imagePath;
        public String shareText;
        public String musicDataUrl;
    }

    /**
     * Connects AsyncResource to this activity: jobs go to jobLimiter, and completion runnables are
     * posted to handler.
     */
    public class ShareJobExecutor implements AsyncResource.JobExecutor<ShareInfo> {
        @Override
        public Future<ShareInfo> execute(ThreadPool.Job<ShareInfo> job, FutureListener<ShareInfo> callback) {
            return jobLimiter.submit(job, callback);
        }

        @Override
        public void runForJobDone(Runnable r) {
            handler.post(r);
        }
    }

    /** Bodies of the closures the aspect runs for the default cover's write errors. */
    static void printIoExceptionStack(MusicResolveActivity activity, IOException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    static void printFileNotFoundStack(MusicResolveActivity activity, FileNotFoundException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    // Image process
    private boolean copyFile(String originFilePath, String toPath) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(originFilePath);
            os = new FileOutputStream(toPath);
            byte[] bs = new byte[1024];
            int readLen = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((readLen = is.read(bs)) > 0) {
                os.write(bs, 0, readLen);
            }
            return true;
        } catch (Exception ex) {
            // copy failed, report it through the return value
        } finally {
            Utils.closeSilently(is);
            Utils.closeSilently(os);
        }
        return false;
    }

    /**
     * Prefixes title with a label chosen by type: 2, 1, 4, 7, 11, 12 and 14 have their own labels,
     * and 3 or any other value falls back to the song label.
     */
    private String getShareTitle(int type) {
        String shareTitle;
        if (type == 2) {
            shareTitle = getString(R.string.share_album) + title;
        } else if (type == 1) {
            shareTitle = getString(R.string.share_artist_new) + title;
        } else if (type == 4) {
            shareTitle = getString(R.string.share_subject) + title;
        } else if (type == 7) {
            shareTitle = getString(R.string.share_songlist) + title;
        } else if (type == 11) {
            shareTitle = getString(R.string.share_music) + title;
        } else if (type == 12) {
            shareTitle = getString(R.string.share_podcast) + title;
        } else if (type == 14) {
            shareTitle = getString(R.string.share_podcast_song) + title;
        } else {
            shareTitle = getString(R.string.share_song) + title;
        }
        return shareTitle;
    }

    /**
     * Type 7 gets author plus owner; 1, 4, 11, 12 and 14 get null; every other type gets artist
     * plus owner.
     */
    private String getShareSubtitle(int type) {
        String shareSubTitle = null;
        if (type == 7) {
            shareSubTitle = getString(R.string.share_author) + owner;
        } else if (type != 4
                && type != 11
                && type != 12
                && type != 14
                && type != 1) {
            shareSubTitle = getString(R.string.share_artist) + owner;
        }
        return shareSubTitle;
    }

    private String getDefaultCoverPath() {
        String defaultPath = defaultCoverPath;
        File file = new File(defaultPath);
        // An existing file is reused without being rewritten.
        if (file.exists()) {
            return defaultPath;
        }
        File tmpFile = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            // The temp file is created in the target's own directory, so the final rename stays
            // within one file system.
            tmpFile = File.createTempFile("default_share_cover", ".tmp", file.getParentFile());
            os = new FileOutputStream(tmpFile);
            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            is = getResourceStream(getResources(), R.drawable.cover_default_big);
            while ((bytesRead = is.read(buffer)) > 0) {
                os.write(buffer, 0, bytesRead);
            }
            os.flush();
            is.close();
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (tmpFile != null) tmpFile.delete();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            if (tmpFile != null) tmpFile.delete();
            return null;
        } finally {
            Utils.closeSilently(is);
            Utils.closeSilently(os);
        }
        // The file appears under its final name only through this rename. If the rename fails but
        // the file exists, for example written by another caller, that path is still returned.
        if (!tmpFile.renameTo(file)) {
            tmpFile.delete();
            return file.exists() ? defaultPath : null;
        }
        return defaultPath;
    }

    public InputStream getResourceStream(Resources resources, int defRes) {
        // Decodes the drawable into a Bitmap and returns it re-encoded as an in-memory stream.
        return bitmapToStream(BitmapFactory.decodeResource(resources, defRes));
    }

    public InputStream bitmapToStream(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100; the whole encoded image is held in one byte array.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }
}
