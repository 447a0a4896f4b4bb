/*
 * Turns an incoming Intent into an ExternalcallBean and acts on it. dispatchIntent calls
 * parseExternalcall, records where the call came from, and then acts by activity type: it fills a
 * Bundle, opens a web link through openUri, or broadcasts a play request. Last it reports a push
 * or campaign event, chosen by the bean's external call type. openUri goes through parseWebUri and
 * createViewIntent, and addMeizuFlags attaches an extra flag object to the intent by reflection.
 * Each caught exception goes to ExceptionReporter with one of the join-point descriptors built in
 * the static block, which runs at class load before any method uses them.
 */
package com.meizu.media.music.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.alibaba.fastjson.TypeReference;
import com.common.util.reflect.ReflectClass;
import com.common.util.reflect.ReflectInvoker;
import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.common.utils.JSONUtils;
import com.meizu.media.music.MusicActivity;
import com.meizu.media.music.data.bean.CustomContentBean;
import com.meizu.media.music.data.bean.ExternalcallBean;
import com.meizu.media.music.feature.playing_interface.PlayingLauncher;
import com.meizu.media.musicuxip.UsageStats;

import java.util.HashMap;
import java.util.Map;

import meizu.sdk.compaign.BaseDeliverData;
import meizu.sdk.compaign.CampaignApiClient;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Helpers for handling external calls into the music app.
 */
public class ExternalcallUtils {

    /**
     * Opens a web address in an outside app; empty input is logged and nothing is started, and
     * addresses that parseWebUri rejects are dropped quietly.
     */
    public static void openUri(String uriStr, Context context) {
        if(TextUtils.isEmpty(uriStr)){
            MLog.logError("uri is Empty");
            return;
        }
        // Listeners are notified before any parsing, so they also fire for addresses that
        // parseWebUri later rejects.
        WeakCallbackHolder.notifyListener();
        try {
            Uri uri = parseWebUri(uriStr);
            if (uri == null) {
                return;
            }
            // FLAG_ACTIVITY_NEW_TASK, set in createViewIntent, lets this start work from a
            // non-Activity context.
            Intent intent = createViewIntent(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            // Reached when parsing or launching throws, for example when no app handles a
            // rewritten app-scheme URI. The catch retries with the unmodified string.
            ExceptionReporter.aspectOf().handleException(Factory.makeJP(viewUriFailure, null, null, e), e);
            Intent intent = createViewIntent(Uri.parse(uriStr));
            // This second launch is not guarded, so an exception thrown here propagates to the
            // caller.
            context.startActivity(intent);
        }
    }

    /**
     * Returns null unless the whole string begins with http, https, rtsp or ftp followed by "://",
     * with the scheme matched in any case. A null argument throws, which openUri avoids by its
     * empty check.
     */
    public static Uri parseWebUri(String urlStr) {
        if(!urlStr.matches("^(?i)(http|https|rtsp|ftp)://.*")){
            MLog.logError("urlStr is not http|https|rtsp|ftp host");
            return null;
        }
        Uri uri = Uri.parse(urlStr);
        if(urlStr.startsWith("http://weibo.com/")){//支持应用直达
            if(urlStr.contains("1006061000000001") || urlStr.contains("demoaccount")){
                //跳转到固定的微博用户页
                uri = Uri.parse("sinaweibo://userinfo?uid=1000000001");
            }else{
                uri = Uri.parse("sinaweibo://detail?mblogid="+urlStr.substring(urlStr.lastIndexOf("/"),urlStr.length()));
            }
        }
        return uri;
    }
    /**
     * Builds an ACTION_VIEW intent in the BROWSABLE category. setFlags replaces all earlier flags,
     * and addFlags then adds NEW_TASK to the result.
     */
    public static Intent createViewIntent(Uri uri) {
        Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
        mIntent.addCategory("android.intent.category.BROWSABLE");
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        addMeizuFlags(mIntent);
        return mIntent;
    }
    /**
     * Creates an android.content.IntentExt instance reflectively, calls its addMeizuFlags with the
     * given arguments, and stores the instance in the intent's mFlymeIntent field.
     */
    private static void addMeizuFlags(Intent intent) {
        try {
            ReflectClass reflectClass = new ReflectClass("android.content.IntentExt");
            Object instance = reflectClass.newInstance(new Object[0]);
            ReflectInvoker reflectInvoker = new ReflectInvoker(instance);
            reflectInvoker.invoke("addMeizuFlags", new Object[]{Integer.TYPE, Integer.valueOf(2048)});
            ReflectInvoker reflectInvoker2 = new ReflectInvoker(intent);
            reflectInvoker2.setField("mFlymeIntent", instance);
        } catch (Exception e) {
            // On platforms without that class or field, the failure is reported and logged, and
            // the intent is still used without the extra object.
            ExceptionReporter.aspectOf().handleException(Factory.makeJP(addMeizuFlagsFailure,null,null,e),e);
            Log.e("ExternalcallUtils","addMeizuFlag: "+e);
        }
    }

    /**
     * Maps the page activity types 5, 6 and 7 to 0, 2 and 1, and returns every other value
     * unchanged: mapActivityType(6) gives 2, and mapActivityType(1) gives 1.
     */
    public static int mapActivityType(int input){
        int result = input;
        switch (input){
            case 5:
                result = 0;
                break;
            case 6:
                result = 2;
                break;
            case 7:
                result = 1;
                break;
        }
        return result;
    }

    /**
     * 处理外部调用的intent：记录来源，按类型打开链接或播放，并上报推送/活动事件
     * @param context 上下文
     * @param intent 外部调用的intent
     * @return 是否处理了该intent
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean dispatchIntent(Context context, Intent intent) {
        // Returns false without side effects when either argument is null or no bean can be
        // parsed; every other path returns true, even for activity types the switch does not
        // handle.
        if(context == null || intent == null){
            return false;
        }
        //解析外部调用数据
        ExternalcallBean externalcallBean = parseExternalcall(intent);
        if(externalcallBean == null){
            return false;
        }
        // The SDK keys in the extras bundle take precedence. When no SDK source app is given, the
        // caller package name and then the bean's source are used instead.
        Map<String, String> eventParams = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // When extras exist but lack these keys, null values are stored. The null checks below
            // treat such an entry as absent.
            eventParams.put("_src_app_", extras.getString("_src_app_sdk_"));
            eventParams.put("_src_page_", extras.getString("_src_page_sdk_"));
        }
        if (eventParams.get("_src_app_") != null) {
            // the SDK source app is kept
        } else if (intent.getStringExtra("come_from_package_name") != null) {
            eventParams.put("_src_app_", intent.getStringExtra("come_from_package_name"));
        }else if(externalcallBean.getFromSource() != null){
            eventParams.put("_src_app_", externalcallBean.getFromSource());
        }
        // For example, with no SDK keys and come_from_package_name "p", the event is recorded with
        // _src_app_ = "p" and a null _src_page_.
        if (eventParams.get("_src_app_") != null || eventParams.get("_src_page_") != null) {
            UsageStats.recordEvent(null, "_src_start_", eventParams);
        }

        intent.getIntExtra("click_view_id", 0);
        CustomContentBean customContentBean = externalcallBean.getCustomContentBean();
        Bundle bundle = new Bundle();
        int activityType = externalcallBean.getActivityType();
        // Types 5 to 7 only fill the Bundle, type 1 opens startValue as a web address, and type 8
        // starts playback; any other type skips straight to event reporting.
        switch (activityType) {
            case 5:
            case 6:
            case 7:
                bundle.putString("com.meizu.media.music.util.Contant.NAME", externalcallBean.getInnerTitle());
                try {
                    // A start value that is not a decimal long is reported, and the ID key is then
                    // left out of the Bundle.
                    bundle.putLong("com.meizu.media.music.util.Contant.ID", Long.valueOf(externalcallBean.getStartValue()));
                } catch (Exception e) {
                    ExceptionReporter.aspectOf().handleException(Factory.makeJP(longParseFailure, null, null, e),e);
                }
                if (customContentBean != null) {
                    bundle.putInt("open_fragment_play_state", 0);
                    bundle.putInt("open_fragment_play_position", 0);
                }
                bundle.putInt("is_type_page",
                        ExternalcallUtils.mapActivityType(externalcallBean.getActivityType()));
                break;
            case 1:
                openUri(externalcallBean.getStartValue(), context);
                break;
            case 8:
                // Download requests are not played here, but they still reach the event reporting
                // below.
                if (externalcallBean.isDownload()) {
                    break;
                }
                // The play flag is set before the bean is put into the broadcast, so the receiver
                // gets the bean with play already true.
                externalcallBean.setPlay(true);
                Intent playIntent = new Intent();
                playIntent.setAction("com.meizu.media.music.intent.PLAY");
                // The package lets the broadcast reach MusicHybridReceiver in the manifest.
                playIntent.setPackage(context.getPackageName());
                playIntent.putExtra("open_fragment_parcelable", externalcallBean);
                context.sendBroadcast(playIntent);
                MusicActivity activity = MusicActivity.getInstance();
                // The playing screen is launched only while a MusicActivity instance exists;
                // otherwise only the broadcast is sent.
                if (activity != null) {
                    PlayingLauncher.launchPlaying();
                }
                break;
        }
        int externalCallType = externalcallBean.getExternalCallType();
        // Type 0 records a push-message event. Type 1, which parseExternalcall sets for beans
        // built from URI query parameters, sends the campaign event; other values report nothing.
        if (externalCallType == 0){
            Map<String,String> params = new ArrayMap<>();
            params.put("push_action",String.valueOf(externalcallBean.getPushAction()));
            params.put("push_title",externalcallBean.getTitle());
            params.put("push_activityType",String.valueOf(externalcallBean.getActivityType()));
            // push message
            UsageStats.recordEvent(null,"action_pushes_message_enter",params);
        } else if(externalCallType == 1){
            sendCampaignEvent(context, new BaseDeliverData(intent));
        }
        return true;
    }

    /**
     * Sends the campaign and delivery IDs from the deliver data to CampaignApiClient. It returns
     * false only for null arguments and true once sendEvent returns.
     */
    public static boolean sendCampaignEvent(Context context,BaseDeliverData baseDeliverData){
        if(baseDeliverData == null || context == null){
            return false;
        }
        CampaignApiClient mCampaign_ApiClient = new CampaignApiClient(context);
        mCampaign_ApiClient.sendEvent(baseDeliverData.getCampaignId(), baseDeliverData.getDeliverId(),null);
        return true;
    }

    //解析分享过来的数据
    public static ExternalcallBean parseExternalcall(Intent intent){
        if(intent == null){
            return null;
        }
        TypeReference<ExternalcallBean> reference = new TypeReference<ExternalcallBean>() {};
        ExternalcallBean externalcallBean = intent.getParcelableExtra("open_fragment_parcelable");
        if(externalcallBean == null){
            String json = intent.getStringExtra("open_fragment_value");
            if(TextUtils.isEmpty(json)){
                json = intent.getStringExtra("play_music_value");
            }
            if(!TextUtils.isEmpty(json)){
                externalcallBean = JSONUtils.parseJSONObject(json, reference);
                if(externalcallBean != null){
                    // Beans parsed from JSON are marked for play only when the intent action is
                    // the PLAY action.
                    externalcallBean.setPlay("com.meizu.media.music.intent.PLAY".equals(intent.getAction()));
                }
            }
        }
        if (externalcallBean != null) {
            return externalcallBean;
        }

        BaseDeliverData baseDeliverData = new BaseDeliverData(intent);
        int activityType = -1;
        String startValue = null;
        String innerTitle = null;
        String url = null;
        boolean download = false;
        boolean animation = false;
        boolean tempJump = false;
        String fromSource = null;
        long moduleId = 0;

        if (!TextUtils.isEmpty(baseDeliverData.getPayload())) {
            try {
                externalcallBean = JSONUtils.parseJSONObject(baseDeliverData.getPayload(),reference);
                // A payload bean without a url is returned as parsed. One with a url has its
                // fields taken from that url's query parameters instead.
                if (TextUtils.isEmpty(externalcallBean.getUrl())) {
                    return externalcallBean;
                }
                try {
                    Uri uri = Uri.parse(externalcallBean.getUrl());
                    // Fields are read in order, and an exception stops the reading at that point.
                    // With a missing moduleId, Long.valueOf(null) throws after every other field
                    // is set, so the bean is still filled with moduleId 0. A missing activityType
                    // throws first and leaves -1, so the payload bean is returned as it was
                    // parsed.
                    activityType =
                            Integer.valueOf(uri.getQueryParameter("activityType"));
                    startValue = uri.getQueryParameter("startValue");
                    innerTitle = uri.getQueryParameter("innerTitle");
                    // The bean's url is later replaced by this nested url parameter, which is null
                    // when absent.
                    url = uri.getQueryParameter("url");
                    download = "/downloadMusic".equals(uri.getPath());
                    animation = "com.meizu.media.music.intent.PLAY".equals(intent.getAction());
                    tempJump = Boolean.valueOf(uri.getQueryParameter("tempJump"));
                    fromSource = uri.getQueryParameter("fromSource");
                    String tmpString = uri.getQueryParameter("moduleId");
                    moduleId = Long.valueOf(tmpString);
                } catch (Exception e) {
                    ExceptionReporter.aspectOf().handleException(Factory.makeJP(jsonUriParseFailure, null, null, e),e);
                    // the same exception is also reported by the outer handler
                    ExceptionReporter.aspectOf().handleException(Factory.makeJP(fallbackParseFailure, null, null, e),e);
                }
            } catch (Exception e) {
                ExceptionReporter.aspectOf().handleException(Factory.makeJP(fallbackParseFailure, null, null, e),e);
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            try {
                // A VIEW intent without data throws here. The catch then leaves activityType at
                // -1, and null is returned.
                Uri uri = intent.getData();
                activityType =
                        Integer.valueOf(uri.getQueryParameter("activityType"));
                startValue = uri.getQueryParameter("startValue");
                innerTitle = uri.getQueryParameter("innerTitle");
                url = uri.getQueryParameter("url");
                download = "/downloadMusic".equals(uri.getPath());
                // Boolean.valueOf gives false for a missing or non-"true" value, so tempJump never
                // throws.
                tempJump = Boolean.valueOf(uri.getQueryParameter("tempJump"));
                fromSource = uri.getQueryParameter("fromSource");
                String tmpString = uri.getQueryParameter("moduleId");
                moduleId = Long.valueOf(tmpString);
            } catch (Exception e) {
                ExceptionReporter.aspectOf().handleException(Factory.makeJP(viewParseFailure, null, null, e),e);
            }
        }
        // Only a parsed activity type leads to a filled bean. Every field is overwritten,
        // including unparsed ones, which take their defaults (null, false, 0), and the external
        // call type is set to 1 so that dispatchIntent sends a campaign event.
        if (activityType != -1){// 解析到了类型，补全bean
            if(externalcallBean == null){
                externalcallBean = new ExternalcallBean();
            }
            externalcallBean.setActivityType(activityType);
            externalcallBean.setStartValue(startValue);
            externalcallBean.setInnerTitle(innerTitle);
            externalcallBean.setUrl(url);
            externalcallBean.setExternalCallType(1);
            externalcallBean.setDownload(download);
            externalcallBean.setPlay(animation);
            externalcallBean.setTempJump(tempJump);
            externalcallBean.setFromSource(fromSource);
            externalcallBean.setModuleId(moduleId);
        }
        return externalcallBean;
    }

    /**
     * Join-point descriptors passed to ExceptionReporter by the catch blocks above; they are
     * assigned once in the static block.
     */
    private static final JoinPoint.StaticPart viewUriFailure;
    private static final JoinPoint.StaticPart addMeizuFlagsFailure;
    private static final JoinPoint.StaticPart parseFailureAt134;
    private static final JoinPoint.StaticPart parseFailureAt159;
    private static final JoinPoint.StaticPart parseFailureAt190;
    private static final JoinPoint.StaticPart longParseFailure;
    private static final JoinPoint.StaticPart viewParseFailure;
    private static final JoinPoint.StaticPart jsonUriParseFailure;
    private static final JoinPoint.StaticPart fallbackParseFailure;
    static {
        Factory factory = new Factory("ExternalcallUtils.java", ExternalcallUtils.class);
        viewUriFailure = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.ExternalcallUtils", "java.lang.Exception", "e"), 68);
        addMeizuFlagsFailure = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.ExternalcallUtils", "java.lang.Exception", "e"), 108);
        parseFailureAt134 = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.ExternalcallUtils", "java.lang.Exception", "<missing>"), 134);
        parseFailureAt159 = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.ExternalcallUtils", "java.lang.Exception", "<missing>"), 159);
        parseFailureAt190 = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.ExternalcallUtils", "java.lang.Exception", "<missing>"), 190);
        longParseFailure = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.ExternalcallUtils", "java.lang.Exception", "<missing>"), 244);
        viewParseFailure = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.ExternalcallUtils", "java.lang.Exception", "<missing>"), 374);
        jsonUriParseFailure = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.ExternalcallUtils", "java.lang.Exception", "<missing>"), 391);
        fallbackParseFailure = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.ExternalcallUtils", "java.lang.Exception", "<missing>"), 391);
    }

    private static int counter = 0;
}
