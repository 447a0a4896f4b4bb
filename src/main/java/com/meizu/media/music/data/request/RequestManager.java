/*
 * Provides one shared manager that, when first built, installs a TLS socket factory as the default
 * for every HttpsURLConnection and then serves the app's server lookups. Each lookup builds an
 * anonymous request object keyed by a string. Its serialize method makes the network call and is
 * given the previously cached value, so ModelRequest lookups can send that value's _lastDateCode.
 * Its deserialize method parses the reply, mostly through fetchResult into a ResultModel.
 * getResult or getCached then picks between the stored copy and the fresh reply, and
 * storeSystemConfig copies a fetched configuration into shared preferences.
 */
package com.meizu.media.music.data.request;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.common.utils.JSONUtils;
import com.meizu.media.common.utils.PostParameter;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.data.bean.KuyinHvrBean;
import com.meizu.media.music.data.bean.OnlineSearchBean;
import com.meizu.media.music.data.bean.ResultModel;
import com.meizu.media.music.data.bean.SearchEntityParam;
import com.meizu.media.music.data.bean.SongBean;
import com.meizu.media.music.data.bean.SystemConfigBean;
import com.meizu.media.music.data.bean.VoiceSearchParam;
import com.meizu.media.music.data.request.cache.CachedRequest;
import com.meizu.media.music.data.request.cache.ExpiringRequest;
import com.meizu.media.music.data.json.ResultParser;
import com.meizu.media.music.util.InfoLogger;
import com.meizu.media.music.util.MLog;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.OperationUtils;
import com.meizu.media.music.util.SharedPrefManager;
import com.meizu.media.music.util.cache.DataCache;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 服务器数据请求查询类,该方法会访问数据网络,因此不直接在UI线程中调用.
 *
 */
public final class RequestManager {
    /**
     * Created by the first getInstance call and kept for the life of the process; nothing here
     * resets it.
     */
    public static RequestManager instance = null;

    /**
     * Catch-clause static parts for the constructor and for storeSystemConfig; each catch combines
     * its part with this and the exception into a join point for ExceptionReporter.
     */
    private static JoinPoint.StaticPart constructorHandlerPart = null;

    private static JoinPoint.StaticPart systemConfigHandlerPart = null;

    // Static parts of the exception-handler join points reported to ExceptionReporter
    private static void initJoinPoints() {
        Factory factory = new Factory(
                "RequestManager.java", RequestManager.class);
        constructorHandlerPart = factory.makeSJP(
                "exception-handler",
                factory.makeCatchClauseSig(
                        "com.meizu.media.music.data.request.RequestManager",
                        "java.lang.Exception", "e"), 81);
        systemConfigHandlerPart = factory.makeSJP(
                "exception-handler",
                factory.makeCatchClauseSig(
                        "com.meizu.media.music.data.request.RequestManager",
                        "java.lang.Exception", "e"), 161);
    }

    static {
        // Runs when the class loads, so both static parts are set before any instance exists and
        // before a catch block can use them.
        RequestManager.initJoinPoints();
    }

    /**
     * Synchronized on the class so two threads calling it first cannot each build a manager and
     * install the socket factory twice.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null)
            instance = new RequestManager();
        return instance;
    }

    public void release() {
    }

    /**
     * Replaces the process-wide default HTTPS socket factory, so it affects every
     * HttpsURLConnection opened afterwards, not just this manager's requests. If getting or
     * initialising the TLS context throws, the default is left as it was, the error is reported
     * and logged, and construction still succeeds.
     */
    private RequestManager() {
        try {
            SSLContext sslContext = SSLContext
                    .getInstance("TLS");
            // Default trust managers: server certificates are verified by the platform
            sslContext.init(null, null,
                    new SecureRandom());
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sslContext
                            .getSocketFactory());
        } catch (Exception e) {
            JoinPoint joinPoint = Factory.makeJP(constructorHandlerPart, this,
                    null, e);
            ExceptionReporter.getInstance().handleException(joinPoint,
                    e);
            Log.i("RequestManager00",
                    "Exception when RequestManager: "
                            + e.getMessage());
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    public List<SongBean> searchSongById(long id) {
        List<SearchEntityParam> es = new ArrayList<SearchEntityParam>();
        SearchEntityParam ee = new SearchEntityParam(id,
                3);
        es.add(ee);

        return searchSongs(es);
    }

    public List<SongBean> searchSongsByIds(long[] ids) {
        List<SearchEntityParam> es = new ArrayList<SearchEntityParam>();
        // Each id becomes its own entity with the same type code searchSongById uses; duplicate
        // ids are sent as duplicate entries, and an empty array sends an empty list.
        for (long id : ids) {
            SearchEntityParam ee = new SearchEntityParam(id,
                    3);
            es.add(ee);
        }

        // Stored as the play units store theirs, so the service finds each song's record by its address.
        List<SongBean> songs = searchSongs(es);
        MusicDatabaseHelper.insertSongBeans(MusicApplication.getInstance(), songs);
        return songs;
    }

    /**
     * The songs the server finds for the entities, in the order asked; null when there is no
     * answer.
     */
    private List<SongBean> searchSongs(List<SearchEntityParam> es) {
        // The whole entity list goes out as one fastjson array in the q field, so one request
        // covers all ids.
        return requestSongs("search/searchByIds.do", new PostParameter("q", JSON.toJSONString(es)));
    }

    /**
     * The songs of an online collection, named by the play unit that plays it ("list", "folder"
     * or "playlist"); null when there is no answer.
     */
    public List<SongBean> getCollectionSongs(String collection, long id) {
        // The path is the collection name plus "/songs.do"; for example "playlist" with id 7 posts
        // id 7 to "playlist/songs.do".
        return requestSongs(collection + "/songs.do", new PostParameter("id", id));
    }

    /**
     * Shared by both song lookups: fetches through an ExpiringRequest with the default expiry of 0
     * and returns the model's value, or null when neither the cache nor the server gave a model.
     */
    private List<SongBean> requestSongs(final String path, final PostParameter param) {
        // The key holds the server URL of the path and the parameter, so each lookup on each
        // server has its own cache entry.
        String url = RequestHelper.buildUrl(path) + "_" + param.getValue();
        return (List<SongBean>) new ExpiringRequest(url) {

            // Runs the actual POST: getCached calls serialize with the previously cached model, or
            // null when none decoded, and that model's date code goes out as _lastDateCode, or
            // "1.0" when there is none.
            public String encode(ResultModel<List<SongBean>> object) {
                List<PostParameter> params = new ArrayList<PostParameter>();
                params.add(param);
                params.add(new PostParameter("_lastDateCode", getDateCode(object)));
                return FlowWrapedHttp.getInstance().postForm(RequestHelper.buildUrl(path), params);
            }

            // Bridges the untyped Codec method to encode; the cast holds because getCached only
            // passes what deserialize returned.
            @Override
            public String serialize(Object object) {
                return encode((ResultModel<List<SongBean>>) object);
            }

            public ResultModel<List<SongBean>> decode(String text) {
                // The anonymous subclass captures the full generic type
                // ResultModel<List<SongBean>>, which a plain class literal cannot carry, for the
                // parser to use.
                TypeReference<ResultModel<List<SongBean>>> tr = new TypeReference<ResultModel<List<SongBean>>>() {
                };
                return fetchResult(text, tr);
            }

            @Override
            public Object deserialize(String data) {
                return decode(data);
            }

        }.getResult();
    }

    /**
     * Synchronized on the manager, so concurrent callers fetch the configuration one at a time and
     * a later caller can find the copy an earlier one saved. Unlike the song lookups, the entry
     * expires after whatever span MusicTools.getTimeInteval(0L) returns.
     */
    public synchronized SystemConfigBean getSystemConfig() {
        String url = DataCache.getUrl("getSystemConfig.do");
        return (SystemConfigBean) new ExpiringRequest(
                url, MusicTools.getTimeInteval(0L)) {
            public String encode(ResultModel<SystemConfigBean> object) {
                List<PostParameter> params = new ArrayList<PostParameter>();
                params.add(new PostParameter("_lastDateCode", getDateCode(object)));
                return FlowWrapedHttp.getInstance().postForm(url, params);
            }

            @Override
            public String serialize(Object object) {
                return encode((ResultModel<SystemConfigBean>) object);
            }

            public ResultModel<SystemConfigBean> decode(String text) {
                TypeReference<ResultModel<SystemConfigBean>> tr = new TypeReference<ResultModel<SystemConfigBean>>() {
                };
                ResultModel<SystemConfigBean> v = fetchResult(text, tr);
                return v;
            }

            @Override
            public Object deserialize(String data) {
                return decode(data);
            }

        }.getResult();
    }

    /**
     * Fetches the configuration, from the cache while still valid, and copies its fields into
     * shared preferences; when none is available nothing is written and earlier values stay.
     */
    public void storeSystemConfig() {
        SystemConfigBean systemConfig = RequestManager.getInstance()
                .getSystemConfig();
        if (systemConfig != null) {

            SharedPrefManager.setBoolean(3,
                    "can_free_download",
                    systemConfig.canFreeDownload());

            SharedPrefManager.setBoolean(3,
                    "can_song_hound",
                    systemConfig.canSongHound());

            // Stored as true only when the source code is 0; any other value, such as 1, stores
            // false.
            SharedPrefManager.setBoolean(
                    3,
                    "recomd_data_source",
                    systemConfig.getRecomdDataSource() == 0 ? true : false);

            SharedPrefManager.setString(3,
                    "flow_param", systemConfig.getFreeflowParams());

            SharedPrefManager.setInt(3,
                    "open_type",
                    systemConfig.getDefaultOpenCPMusicType());

            SharedPrefManager.setString(3,
                    "vip_terms_of_service",
                    systemConfig.getVipTOS());

            SharedPrefManager.setInt(3,
                    "changeba_version_code",
                    systemConfig.getChangbaVersionCode());

            // True only when getRingOn() is exactly 1; 0 or 2 store false.
            SharedPrefManager.setBoolean(3,
                    "ringtone_switch", systemConfig.getRingOn()==1);

            SharedPrefManager.setString(3,
                    "digitalalbum_url", systemConfig.getDigitalAlbumUrl());

            Map<String, String> map = systemConfig.getAdParams();
            // When the ad map is null the stored activity is left unchanged; when the map exists,
            // a value is always written.
            if (map != null) {
                long activity = 0;
                try {
                    // Long.valueOf throws on a missing key (null) or non-numeric text, so "12"
                    // stores 12, while null or "abc" leaves activity at 0 and stores 0.
                    activity = Long.valueOf(map.get("activity"));
                } catch (Exception e) {
                    JoinPoint joinPoint = Factory.makeJP(systemConfigHandlerPart,
                            this, null, e);
                    ExceptionReporter.getInstance().handleException(joinPoint, e);
                    MLog.logError("checkSystemConfig method in SyncPlaylistHelper class had Exception:" + e.getMessage());
                }
                SharedPrefManager.setLong(3,
                        "ad_long_params_activity", activity);
            }

            SystemConfigBean.SearchSourceInfo  info = systemConfig.getSearchSourceInfo();
            // The four search sources are written only when this block is present; otherwise
            // earlier values remain.
            if(info != null) {
                SharedPrefManager.setInt(3,
                        "search_song_source", info.getSongSearchSource());
                SharedPrefManager.setInt(3,
                        "search_album_source", info.getAlbumSearchSource());
                SharedPrefManager.setInt(3,
                        "search_artist_source", info.getSingerSearchSource());
                SharedPrefManager.setInt(3,
                        "search_songlist_source", info.getSongListSearchSource());
            }
        }
    }

    public String getShortShareUrl(final String shareUrl) {
        // The key is built from the long URL itself, so each distinct URL has its own entry with
        // the default expiry.
        String url = "getShortShareUrl_" + shareUrl;
        return (String) new ExpiringRequest(url) {

            public String encode(ResultModel<String> object) {
                String url = RequestHelper.buildUrl("url/generate.do");
                List<PostParameter> params = new ArrayList<PostParameter>();
                params.add(new PostParameter("sharedUrl", shareUrl, true));
                params.add(new PostParameter("_lastDateCode", getDateCode(object)));

                // Signing runs on the finished list, so both sharedUrl and _lastDateCode go
                // through addSignedParams, and the list it returns is what gets posted.
                params = OperationUtils.addSignedParams(MusicApplication.getInstance(), url, params);
                return FlowWrapedHttp.getInstance().postForm(url, params);
            }

            @Override
            public String serialize(Object object) {
                return encode((ResultModel<String>) object);
            }

            public ResultModel<String> decode(String text) {
                TypeReference<ResultModel<String>> tr = new TypeReference<ResultModel<String>>() {
                };
                ResultModel<String> v = fetchResult(text, tr);
                return v;
            }

            @Override
            public Object deserialize(String data) {
                return decode(data);
            }

        }.getResult();
    }

    public <T> ResultModel<T> fetchResult(final String res, TypeReference<ResultModel<T>> type) {
        return ResultParser.parseResultModel(res, type);
    }

    /**
     * Uses a plain CachedRequest, so any reply that parses to a non-null bean is saved without an
     * expiry time, whatever its hv, and is reused while the store reports it cached. Returns true
     * only when a value exists and its hv is above 0, so hv 0 or no reply gives false.
     */
    public boolean isKuyinHvr(final String song, final String singer) {
        String url = "getKuyinSearchHvr_" + song + "_" + singer;
        KuyinHvrBean result = (KuyinHvrBean) new CachedRequest(url) {

            public String encode(KuyinHvrBean object) {
                String ss = song;
                String sr = singer;
                try {
                    // Empty or null names become empty strings, and others are URL-encoded as
                    // UTF-8 so spaces and non-ASCII letters survive in the query. If encoding
                    // throws, the error is reported and whichever name was not yet encoded is sent
                    // as given.
                    ss = Utils.isEmpty(song)?"":URLEncoder.encode(song, "UTF-8");
                    sr = Utils.isEmpty(singer)?"":URLEncoder.encode(singer, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    JoinPoint joinPoint = Factory.makeJP(encodingHandlerPart,
                            this, null, e);
                    ExceptionReporter.getInstance().handleException(joinPoint, e);
                }
                // The three %s fields take the encoded song, the encoded singer and the key, in
                // that order; this lookup uses GET, unlike the form POST of the other requests.
                String res = FlowWrapedHttp.getInstance().get(
                        "http://api.example/open/api/v1/kuyinyun/searchHvr.do?song=%s&sg=%s&a=%s",
                        ss, sr, "YOUR_APP_KEY");
                InfoLogger.info("RequestManager00", "getKuyinSearchHvr res: " + res);
                return res;
            }

            @Override
            public String serialize(Object object) {
                return encode((KuyinHvrBean) object);
            }

            public KuyinHvrBean parse(String text) {
                TypeReference<KuyinHvrBean> tr = new TypeReference<KuyinHvrBean>() {
                };
                return JSONUtils.parseJSONObject(text, tr);
            }

            @Override
            public Object deserialize(String data) {
                return parse(data);
            }

            // Filled by the instance initializer below, which runs while the anonymous request is
            // constructed, before getCached can reach the catch in encode.
            private JoinPoint.StaticPart encodingHandlerPart = null;

            private void initEncodingJoinPoint() {
                Factory factory = new Factory(
                        "RequestManager.java", getClass());
                encodingHandlerPart = factory.makeSJP(
                        "exception-handler",
                        factory.makeCatchClauseSig(
                                "com.meizu.media.music.data.request.RequestManager$8",
                                "java.io.UnsupportedEncodingException", "<missing>"), 329);
            }

            {
                // This block comes after the field's null initializer in the source, so the value
                // set here is not overwritten.
                initEncodingJoinPoint();
            }

        }.getCached();
        KuyinHvrBean.Value value = null;
        if (result != null) {
            value = result.getValue();
        }
        if (value != null) {
            InfoLogger.info("RequestManager00",
                    "getKuyinSearchHvr retcode: " + value.getRetcode() + " retdesc: "
                            + value.getRetdesc() + " hv: "
                            + value.getHv());
        }
        return value != null && value.getHv() > 0;
    }


    /**
     * A null param returns null without touching the cache or network. The key uses param's string
     * form, while each fetch sends a new random search_id and the session_id from preferences,
     * which may be null. A cached answer is therefore reused for any later param with the same
     * string form.
     */
    public OnlineSearchBean searchVoiceSongs(final VoiceSearchParam param) {

        if (param == null) {
            return null;
        }

        String url = "getVoiceSearchSongs_" + param;
        OnlineSearchBean results = (OnlineSearchBean) new ExpiringRequest(url)
        {

            public String encode(ResultModel<OnlineSearchBean> object) {
                String sessionId = SharedPrefManager.getString(3,
                        "session_id", (String) null);
                List<PostParameter> params = new ArrayList<PostParameter>();
                params.add(new PostParameter("q", JSON.toJSONString(param)));
                params.add(new PostParameter("search_id", UUID.randomUUID().toString()));
                params.add(new PostParameter("session_id", sessionId));
                params.add(new PostParameter("_lastDateCode", getDateCode(object)));

                String res = FlowWrapedHttp.getInstance().postForm(RequestHelper.buildUrl("search/voiceSearch"), params);
                return res;
            }

            @Override
            public String serialize(Object object) {
                return encode((ResultModel<OnlineSearchBean>) object);
            }

            public ResultModel<OnlineSearchBean> decode(String text) {
                TypeReference<ResultModel<OnlineSearchBean>> tr = new TypeReference<ResultModel<OnlineSearchBean>>() {
                };
                return fetchResult(text, tr);
            }

            @Override
            public Object deserialize(String data) {
                return decode(data);
            }

        }.getResult();

        return results;
    }
}
