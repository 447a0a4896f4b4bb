/*
 * Runs a voice-style online song search from up to four name fields and replies through the
 * callback with code 0 and, when the search returns data, a list of SupportSongItem entries.
 * Requests are first turned away if internet permission is off, the device is offline, or none of
 * the four keys is present, each with its own code. Matching songs from third-party sources are
 * left out. The kept beans are passed to MusicDatabaseHelper.addSongBeansToPlaylist before the
 * reply is sent.
 */
package com.meizu.media.music.support.action;

import android.os.Bundle;
import android.os.RemoteException;

import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.data.request.RequestManager;
import com.meizu.media.music.data.bean.OnlineSearchBean;
import com.meizu.media.music.data.bean.SearchListBean;
import com.meizu.media.music.data.bean.SearchSongBean;
import com.meizu.media.music.data.bean.SongBean;
import com.meizu.media.music.data.bean.VoiceSearchParam;
import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.support.SupportSongItem;
import com.meizu.media.music.util.MusicStringUtil;
import com.meizu.media.music.util.MusicTools;
import com.meizu.messenger.server.ICallback;

import java.util.ArrayList;
import java.util.List;

public class SearchHandler extends BaseSupportHandler {

    @Override
    public void handleRequestAsync(Bundle requestArgs, ICallback callback) throws RemoteException {
        Bundle resultBundle = new Bundle();
        // The guard order decides the reported code: a restricted device reports 1 even when it is
        // also offline or the request is invalid.
        if (rejectIfRestricted(resultBundle)) {
        } else if (rejectIfOffline(resultBundle)) {
        } else if (rejectIfInvalid(resultBundle, requestArgs)) {
        } else {
            // Code 0 is set before the search, so a failed or empty search still reports success,
            // just without a "result" key.
            resultBundle.putInt("code", 0);
            String songName = requestArgs.getString("songName");
            String albumName = requestArgs.getString("albumName");
            String singerName = requestArgs.getString("singerName");
            String tagName = requestArgs.getString("tagName");
            // Any of the four keys that is absent reads as null and is passed to VoiceSearchParam
            // that way.
            OnlineSearchBean onlineSearchBean = RequestManager.getInstance().searchVoiceSongs(new VoiceSearchParam(songName, singerName, albumName, tagName));
            List<SearchListBean> searchDatas;
            if (onlineSearchBean != null) {
                List<SearchListBean> optimum = onlineSearchBean.getOptimum();
                // The optimum list is preferred; the general results are used only when it is
                // null, even if it is empty.
                if (optimum == null) {
                    searchDatas = onlineSearchBean.getResults();
                } else {
                    searchDatas = optimum;
                }
                if (searchDatas != null) {
                    List<SupportSongItem> songItems = new ArrayList();
                    List<SongBean> songBeans = new ArrayList();
                    for (SearchListBean searchListBean : searchDatas) {
                        SearchSongBean bean = searchListBean.getSongContent();
                        // Entries with no song content, or whose cp id MusicTools.isThirdSource
                        // flags, are skipped, so the reply can be shorter than the search data.
                        if (!(bean == null || MusicTools.isThirdSource(bean.getCpId()))) {
                            SupportSongItem item = new SupportSongItem();
                            item.setId(bean.getId());
                            item.setTitle(bean.getName());
                            item.setArtistAlbum(MusicStringUtil.formatArtistAlbumWithDefaults(bean.getSingerName(), bean.getAlbumName()));
                            item.setImageUrl(bean.getBigImageUrl());
                            songItems.add(item);
                            songBeans.add(bean);
                        }
                    }
                    // songItems and songBeans grow together, so this saves exactly the beans whose
                    // items are returned.
                    if (songBeans.size() > 0) {
                        MusicDatabaseHelper.addSongBeansToPlaylist(AppContextHolder.context, songBeans, 6, false, true);
                    }
                    resultBundle.putParcelableArrayList("result", (ArrayList) songItems);
                }
            }
        }
        callback.onResult(resultBundle);
    }

    @Override
    boolean acceptsArguments(Bundle args) {
        if (args == null) {
            return false;
        }
        // One of the four search keys is enough; the others may be absent.
        if (args.containsKey("songName") || args.containsKey("albumName") || args.containsKey("singerName") || args.containsKey("tagName")) {
            return true;
        }
        return false;
    }
}
