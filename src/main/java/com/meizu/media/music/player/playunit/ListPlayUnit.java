/*
 * Play unit of type 2 backed by the "list" collection for its id. Like the folder unit, it records
 * each resulting song address against a source record holding this unit's id and type before
 * returning the addresses.
 */
package com.meizu.media.music.player.playunit;

import android.os.RemoteException;

import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.bean.SongBean;
import com.meizu.media.music.data.request.RequestManager;
import com.meizu.media.music.stats.SourceRecordHelper;

import java.util.List;

public class ListPlayUnit extends BasePlayUnit {
   public ListPlayUnit(long id, String name) {
      // Without a looping argument the unit starts with looping off.
      this(id, name, false);
   }

   public ListPlayUnit(long id, String name, boolean looping) {
      super(id, 2, name);
      // The looping flag is stored after the superclass sets id, type and name, through the same
      // setter remote callers use.
      this.setLooping(looping);
   }

   @Override
   public String[] getSongUris() throws RemoteException {
      String[] uris = super.getSongUris();
      MusicContent.SourceRecord record = new MusicContent.SourceRecord();
      record.setSourceId(this.id);
      record.setSourceType(this.type);
      SourceRecordHelper.recordSources(uris, record, false);
      return uris;
   }

   @Override
   public List<SongBean> querySongs() {
      return RequestManager.getInstance().getCollectionSongs("list", this.id);
   }
}
