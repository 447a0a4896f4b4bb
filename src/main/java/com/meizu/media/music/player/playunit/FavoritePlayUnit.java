/*
 * Play unit of type 3 whose querySongs returns null, so its getSongUris yields null instead of
 * addresses.
 */
package com.meizu.media.music.player.playunit;

import com.meizu.media.music.data.bean.SongBean;

import java.util.List;

public final class FavoritePlayUnit extends BasePlayUnit {
   private long sentinelId = -1L;

   public FavoritePlayUnit(long id, String name) {
      super(id, 3, name);
   }

   @Override
   public List<SongBean> querySongs() {
      return null;
   }
}
