/*
 * Play unit of type 6 that reads songs from the "playlist" collection for its id. It records each
 * resulting address against a source record holding this unit's id and type, then returns the
 * addresses unchanged.
 */
package com.meizu.media.music.player.playunit;

import android.os.RemoteException;

import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.bean.SongBean;
import com.meizu.media.music.data.request.RequestManager;
import com.meizu.media.music.stats.SourceRecordHelper;

import java.util.List;

public class PlaylistPlayUnit extends BasePlayUnit {
   public PlaylistPlayUnit(long id, String name) {
      super(id, 6, name);
   }

   @Override
   public String[] getSongUris() throws RemoteException {
      String[] uris = super.getSongUris();
      MusicContent.SourceRecord record = new MusicContent.SourceRecord();
      record.setSourceId(this.id);
      record.setSourceType(this.type);
      // The third argument is false here, as in the list and folder units.
      SourceRecordHelper.recordSources(uris, record, false);
      return uris;
   }

   @Override
   public List<SongBean> querySongs() {
      return RequestManager.getInstance().getCollectionSongs("playlist", this.id);
   }
}
