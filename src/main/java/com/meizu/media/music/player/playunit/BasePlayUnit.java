/*
 * Base for play units served over the binder interface. Each unit is identified by an id, a
 * numeric type and a name, and also keeps cursor, position and looping values that callers set and
 * read back. Subclasses supply only querySongs, and getSongUris turns that list into stored
 * address strings through the music database.
 */
package com.meizu.media.music.player.playunit;

import android.os.RemoteException;

import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.data.bean.SongBean;
import com.meizu.media.music.util.CommonUtils;
import com.meizu.media.music.util.CursorUtils;

import java.util.List;

public abstract class BasePlayUnit extends IPlayUnit.Stub {
   /**
    * Starts at -1 and changes only through setCursor, which IPlayUnit does not declare, so remote
    * callers can read this value but not set it.
    */
   protected int cursor = -1;
   protected long id;
   protected boolean looping;
   protected String name;
   protected int position;
   protected int type;

   public BasePlayUnit(long id, int type, String name) {
      this.id = id;
      this.type = type;
      this.name = name;
   }

   @Override
   public boolean equals(Object other) {
      boolean result;
      if(!(other instanceof BasePlayUnit)) {
         result = false;
      } else {
         BasePlayUnit unit = (BasePlayUnit)other;
         boolean same;
         // Two units are equal only when type, id and name all match, and cursor, position and
         // looping are ignored. For example, two list units with id 5 named "A" at positions 0 and
         // 9 compare equal.
         if(this.type == unit.getType() && this.id == unit.getId() && CommonUtils.isEqual(this.name, unit.getName())) {
            same = true;
         } else {
            same = false;
         }

         result = same;
      }

      return result;
   }

   @Override
   public int getCursor() {
      return this.cursor;
   }

   @Override
   public long getId() {
      return this.id;
   }

   @Override
   public String getName() {
      return this.name;
   }

   @Override
   public int getPosition() {
      return this.position;
   }

   @Override
   public String[] getSongUris() throws RemoteException {
      List<SongBean> songs = this.querySongs();
      String[] uris;
      // A null list from querySongs passes through as a null array rather than an empty one.
      if(songs == null) {
         uris = null;
      } else {
         // Songs are inserted into the database first so that their stored addresses become the
         // entries.
         uris = CursorUtils.readStrings(MusicDatabaseHelper.insertSongBeans(MusicApplication.getInstance(), songs));
      }

      return uris;
   }

   @Override
   public int getType() {
      return this.type;
   }

   @Override
   public boolean isLooping() throws RemoteException {
      return this.looping;
   }

   /**
    * Both isPrepared and isRemote are fixed to false for every unit built on this class.
    */
   @Override
   public boolean isPrepared() throws RemoteException {
      return false;
   }

   @Override
   public boolean isRemote() throws RemoteException {
      return false;
   }

   public abstract List<SongBean> querySongs();

   public void setCursor(int cursor) {
      this.cursor = cursor;
   }

   @Override
   public void setId(long id) {
      this.id = id;
   }

   @Override
   public void setLooping(boolean looping) {
      this.looping = looping;
   }

   @Override
   public void setPosition(int position) {
      this.position = position;
   }

   @Override
   public void setType(int type) {
      this.type = type;
   }
}
