/*
 * Play unit of type 1003 that looks songs up by its id alone, rather than by collection, and
 * records no source.
 */
package com.meizu.media.music.player.playunit;

import com.meizu.media.music.data.bean.SongBean;
import com.meizu.media.music.data.request.RequestManager;

import java.util.List;

public class LocalSongPlayUnit extends BasePlayUnit {
   public LocalSongPlayUnit(long id, String name) {
      super(id, 1003, name);
   }

   @Override
   public List<SongBean> querySongs() {
      return RequestManager.getInstance().searchSongById(this.id);
   }
}
