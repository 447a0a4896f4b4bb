/*
 * Maps a type code to a new play unit. Codes 4, 5 and 7, and any code not listed, yield null, so
 * callers must check the result before use.
 */
package com.meizu.media.music.player.playunit;

public class PlayUnitFactory {
   public static BasePlayUnit createPlayUnit(int type, String name, long id, String extra) {
      Object unit;
      switch(type) {
      case 2:
         unit = new ListPlayUnit(id, name);
         break;
      case 3:
         unit = new FavoritePlayUnit(id, name);
         break;
      case 4:
      case 5:
      case 7:
      default:
         unit = null;
         break;
      case 6:
         unit = new PlaylistPlayUnit(id, name);
         break;
      case 8:
         unit = new FolderPlayUnit(id, name);
         break;
      // 1003 builds the local song unit, matching the type code that unit passes to its
      // superclass.
      case 1003:
         unit = new LocalSongPlayUnit(id, name);
      }

      return (BasePlayUnit)unit;
   }
}
