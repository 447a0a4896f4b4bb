/*
 * Defines a Binder IPC contract for a music playback service, together with the two ends that
 * carry calls across processes. A service object extends the abstract stub. Its onTransact checks
 * the interface token, unpacks the arguments for each numbered transaction, calls the matching
 * method and writes any result back. Callers get an interface through asInterface, which returns
 * the service object itself when it lives in the same process and otherwise wraps the binder in a
 * proxy. Each proxy method writes the token and arguments into a pooled Parcel, makes a blocking
 * transact with the method's code, rethrows any remote exception and reads the result. The codes
 * and field order written by the proxy must match what the stub reads; a static default
 * implementation takes over a call when transact reports the code as unhandled.
 */
package com.meizu.media.music.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.meizu.media.music.player.playunit.IPlayUnit;

/**
 * Every method declares RemoteException because a proxy call can fail in transport. The stub's
 * switch gives each of the 36 methods its own transaction code from 1 to 36, noted on each method
 * below.
 */
public interface IPlaybackService extends IInterface {
   /**
    * Transaction 31. The listener is sent as a strong binder, or as a null binder when the
    * listener is null, and the stub rebuilds it through PlaybackListener.Stub.asInterface.
    */
   void addListener(PlaybackListener listener) throws RemoteException;

   /**
    * Transaction 25. Takes no arguments and returns nothing beyond the exception header.
    */
   void collectOrRemoveFavorite() throws RemoteException;

   /**
    * Transaction 27. The reply carries a string array written by writeStringArray, so a null array
    * on the service side reaches the caller as null.
    */
   String[] getMediaList() throws RemoteException;

   /**
    * Transaction 28. The service's play unit travels as its binder and is rebuilt through
    * IPlayUnit.Stub.asInterface; a null unit is sent as a null binder.
    */
   IPlayUnit getPlayUnit() throws RemoteException;

   /**
    * Transaction 5. Returns the int that the stub wrote from its own getRepeat.
    */
   int getRepeat() throws RemoteException;

   /**
    * Transaction 26. The string may be null, since writeString and readString both carry null.
    */
   String getRoamOriginalTitle() throws RemoteException;

   /**
    * Transaction 3. Pairs with setShuffle on transaction 2.
    */
   int getShuffle() throws RemoteException;

   /**
    * Transaction 7. Pairs with setTimer on transaction 6.
    */
   int getTimer() throws RemoteException;

   /**
    * Transaction 15. The value crosses as a float through writeFloat and readFloat.
    */
   float getVolume() throws RemoteException;

   /**
    * Transaction 20. The boolean crosses as an int, 1 for true and 0 for false.
    */
   boolean hasDlnaDevice() throws RemoteException;

   /**
    * Transaction 19. The boolean is encoded as an int, like the other queries.
    */
   boolean isGeneralizedPlaying() throws RemoteException;

   /**
    * Transaction 18. The proxy treats any nonzero int in the reply as true.
    */
   boolean isPlaying() throws RemoteException;

   /**
    * Transaction 21. The boolean result is sent as 1 or 0.
    */
   boolean isRewindOrFastForward() throws RemoteException;

   /**
    * Transaction 30. Sends only a string array, unlike setMediaList, which also sends a play unit.
    */
   void mergeMediaList(String[] list) throws RemoteException;

   /**
    * Transaction 13. Takes no arguments.
    */
   void next() throws RemoteException;

   /**
    * Transaction 12. The flag is sent as 1 or 0, and the stub turns any nonzero int back into
    * true.
    */
   void pause(boolean flag) throws RemoteException;

   /**
    * Transaction 10. The index crosses as a plain int, with no range check in either the proxy or
    * the stub.
    */
   void play(int index) throws RemoteException;

   /**
    * Transaction 11. The quality value crosses unchanged as an int.
    */
   void playAssignQulity(int quality) throws RemoteException;

   /**
    * Transaction 34. The path is sent with writeString, so null passes through.
    */
   void playByPath(String path) throws RemoteException;

   /**
    * Transaction 9. Takes no arguments.
    */
   void prev() throws RemoteException;

   /**
    * Transaction 35. Takes no arguments.
    */
   void release() throws RemoteException;

   /**
    * Transaction 29. The ids cross as an int array through writeIntArray and createIntArray.
    */
   void removeIdsFromList(int[] ids) throws RemoteException;

   /**
    * Transaction 32. The listener is packed the same way as in addListener.
    */
   void removeListener(PlaybackListener listener) throws RemoteException;

   /**
    * Transaction 36. Takes no arguments.
    */
   void scanDlnaService() throws RemoteException;

   /**
    * Transaction 8. The position is an int with no range check.
    */
   void seekTo(int position) throws RemoteException;

   /**
    * Transaction 1. The device string may be null.
    */
   void setDevice(String device) throws RemoteException;

   /**
    * Transaction 33. The three strings are written and read in the order title, artist, album, so
    * reordering them on one side alone would shift the fields.
    */
   void setId3Info(String title, String artist, String album) throws RemoteException;

   /**
    * Transaction 22. The list is written first and the play unit's binder second, which is the
    * order the stub reads them.
    */
   void setMediaList(String[] list, IPlayUnit playUnit) throws RemoteException;

   /**
    * Transaction 24. Sends only a string array.
    */
   void setMp3List(String[] list) throws RemoteException;

   /**
    * Transaction 4. Pairs with getRepeat on transaction 5.
    */
   void setRepeat(int repeat) throws RemoteException;

   /**
    * Transaction 23. The list is followed by the flag, encoded as 1 or 0.
    */
   void setRoamingList(String[] list, boolean flag) throws RemoteException;

   /**
    * Transaction 2. Pairs with getShuffle on transaction 3.
    */
   void setShuffle(int shuffle) throws RemoteException;

   /**
    * Transaction 6. Pairs with getTimer on transaction 7.
    */
   void setTimer(int timer) throws RemoteException;

   /**
    * Transaction 14. Takes a float argument.
    */
   void setVolume(float volume) throws RemoteException;

   /**
    * Transaction 17. Takes no arguments.
    */
   void turnVolumeDown() throws RemoteException;

   /**
    * Transaction 16. Takes no arguments.
    */
   void turnVolumeUp() throws RemoteException;

   /**
    * Server side of the contract. A concrete subclass supplies the 36 methods, and the Binder
    * runtime delivers each incoming call to onTransact.
    */
   public abstract static class PlaybackServiceStub extends Binder implements IPlaybackService {

      /**
       * Registering this object under the descriptor makes queryLocalInterface on this binder
       * return it. That is how asInterface skips the proxy within one process.
       */
      public PlaybackServiceStub() {
         this.attachInterface(this, "com.meizu.media.music.player.IPlaybackService");
      }

      /**
       * Turns a binder from a service connection into an interface. Null gives null; a binder
       * owned by this process gives its local object, so calls run directly; any other binder is
       * wrapped in a new proxy.
       */
      public static IPlaybackService asInterface(IBinder binder) {
         if(binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("com.meizu.media.music.player.IPlaybackService");
            // The instanceof test guards the cast: if a local interface registered under this
            // descriptor has another type, a proxy is built instead.
            return localInterface != null && localInterface instanceof IPlaybackService?(IPlaybackService)localInterface:new IPlaybackService.PlaybackServiceStub.PlaybackServiceProxy(binder);
         }
      }

      /**
       * Returns the proxy's static fallback, which each proxy method consults only when transact
       * returns false.
       */
      public static IPlaybackService getDefaultImpl() {
         return IPlaybackService.PlaybackServiceStub.PlaybackServiceProxy.sDefaultImpl;
      }

      /**
       * The stub is itself the Binder, so it returns this; the proxy instead returns its remote
       * binder.
       */
      public IBinder asBinder() {
         return this;
      }

      /**
       * Dispatches one incoming call. The code selects the method, data holds the caller's token
       * and arguments in the order the proxy wrote them, and reply receives the exception header
       * followed by any result. Returning true tells the caller's transact that the code was
       * handled.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // The code 1598968902 skips both the switch and the token check; the else branch answers
         // it with the descriptor string alone.
         if(code != 1598968902) {
            // These locals are declared once and reused by several cases, so each case assigns a
            // local before reading it.
            String title;
            // Stays false; case 23 copies it as the starting value of its flag.
            boolean defaultValue = false;
            boolean flag;
            int value;
            boolean playing;
            boolean state;
            switch(code) {
            case 1:
               // Each case first checks that the proxy wrote this descriptor as its token.
               // Parcel.enforceInterface throws SecurityException on a mismatch, so a call
               // carrying the wrong token never reaches setDevice.
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               this.setDevice(data.readString());
               // The exception header is written before any result, because the proxy calls
               // readException before reading values. Void methods write only this header.
               reply.writeNoException();
               return true;
            case 2:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               this.setShuffle(data.readInt());
               reply.writeNoException();
               return true;
            case 3:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               // Case 3 reads nothing after the token, and the int result is written after the
               // header.
               value = this.getShuffle();
               reply.writeNoException();
               reply.writeInt(value);
               return true;
            case 4:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               this.setRepeat(data.readInt());
               reply.writeNoException();
               return true;
            case 5:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               value = this.getRepeat();
               reply.writeNoException();
               reply.writeInt(value);
               return true;
            case 6:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               this.setTimer(data.readInt());
               reply.writeNoException();
               return true;
            case 7:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               value = this.getTimer();
               reply.writeNoException();
               reply.writeInt(value);
               return true;
            case 8:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               this.seekTo(data.readInt());
               reply.writeNoException();
               return true;
            case 9:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               this.prev();
               reply.writeNoException();
               return true;
            case 10:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               this.play(data.readInt());
               reply.writeNoException();
               return true;
            case 11:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               this.playAssignQulity(data.readInt());
               reply.writeNoException();
               return true;
            case 12:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               // Booleans arrive as ints: 1 from the proxy gives true and 0 gives false, while any
               // other nonzero value also gives true.
               if(data.readInt() != 0) {
                  flag = true;
               } else {
                  flag = false;
               }

               this.pause(flag);
               reply.writeNoException();
               return true;
            case 13:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               this.next();
               reply.writeNoException();
               return true;
            case 14:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               this.setVolume(data.readFloat());
               reply.writeNoException();
               return true;
            case 15:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               // Volume is returned as a float, matching readFloat in the proxy.
               float volume = this.getVolume();
               reply.writeNoException();
               reply.writeFloat(volume);
               return true;
            case 16:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               this.turnVolumeUp();
               reply.writeNoException();
               return true;
            case 17:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               this.turnVolumeDown();
               reply.writeNoException();
               return true;
            case 18:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               playing = this.isPlaying();
               reply.writeNoException();
               // Encodes the boolean as 1 or 0 for the proxy's nonzero test.
               reply.writeInt(playing ? 1 : 0);
               return true;
            case 19:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               state = this.isGeneralizedPlaying();
               reply.writeNoException();
               reply.writeInt(state ? 1 : 0);
               return true;
            case 20:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               // Here flag holds a query result rather than an argument.
               flag = this.hasDlnaDevice();
               reply.writeNoException();
               reply.writeInt(flag ? 1 : 0);
               return true;
            case 21:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               state = this.isRewindOrFastForward();
               reply.writeNoException();
               reply.writeInt(state ? 1 : 0);
               return true;
            case 22:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               // Arguments are read in the proxy's write order, string array then binder. The
               // binder is turned back into an IPlayUnit through its stub's asInterface.
               this.setMediaList(data.createStringArray(), IPlayUnit.Stub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case 23:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               // The list must be read before the int flag, matching the write order in
               // setRoamingList.
               String[] list = data.createStringArray();
               flag = defaultValue;
               if(data.readInt() != 0) {
                  flag = true;
               }

               this.setRoamingList(list, flag);
               reply.writeNoException();
               return true;
            case 24:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               this.setMp3List(data.createStringArray());
               reply.writeNoException();
               return true;
            case 25:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               this.collectOrRemoveFavorite();
               reply.writeNoException();
               return true;
            case 26:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               // A null title is carried as null by writeString.
               title = this.getRoamOriginalTitle();
               reply.writeNoException();
               reply.writeString(title);
               return true;
            case 27:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               String[] mediaList = this.getMediaList();
               reply.writeNoException();
               reply.writeStringArray(mediaList);
               return true;
            case 28:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               IPlayUnit playUnit = this.getPlayUnit();
               reply.writeNoException();
               IBinder binder;
               // getPlayUnit may return null, which is sent as a null binder instead of calling
               // asBinder on it.
               if(playUnit != null) {
                  binder = playUnit.asBinder();
               } else {
                  binder = null;
               }

               reply.writeStrongBinder(binder);
               return true;
            case 29:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               // createIntArray rebuilds the array sent by writeIntArray, including null.
               this.removeIdsFromList(data.createIntArray());
               reply.writeNoException();
               return true;
            case 30:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               this.mergeMediaList(data.createStringArray());
               reply.writeNoException();
               return true;
            case 31:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               // The listener arrives as a binder and is rebuilt through
               // PlaybackListener.Stub.asInterface before being passed on.
               this.addListener(PlaybackListener.Stub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case 32:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               // Packed and unpacked the same way as case 31.
               this.removeListener(PlaybackListener.Stub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case 33:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               // Java evaluates arguments left to right, so the three reads take title, artist and
               // album in the order the proxy wrote them.
               this.setId3Info(data.readString(), data.readString(), data.readString());
               reply.writeNoException();
               return true;
            case 34:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               this.playByPath(data.readString());
               reply.writeNoException();
               return true;
            case 35:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               this.release();
               reply.writeNoException();
               return true;
            case 36:
               data.enforceInterface("com.meizu.media.music.player.IPlaybackService");
               this.scanDlnaService();
               reply.writeNoException();
               return true;
            default:
               // Unknown codes go to Binder.onTransact, which returns false for codes it does not
               // handle. The proxy's transact then returns false, and the proxy may fall back to
               // the default implementation.
               return super.onTransact(code, data, reply, flags);
            }
         } else {
            // Writes only the descriptor, with no exception header.
            reply.writeString("com.meizu.media.music.player.IPlaybackService");
            return true;
         }
      }

      /**
       * Client side of the contract. It wraps a binder from another process and turns each call
       * into a synchronous transaction. It holds no state beyond the remote binder, and
       * asInterface creates a new one each time it wraps a non-local binder.
       */
      private static class PlaybackServiceProxy implements IPlaybackService {
         /**
          * Fallback implementation shared by all proxies. Every method checks it when transact
          * returns false and, if it is set, forwards the same arguments to it instead of reading
          * the reply.
          */
         public static IPlaybackService sDefaultImpl;
         /**
          * The service's binder, set once in the constructor.
          */
         private IBinder mRemote;

         PlaybackServiceProxy(IBinder remote) {
            this.mRemote = remote;
         }

         /**
          * Returns the remote binder, so passing this proxy into another Binder call sends the
          * service's binder.
          */
         public IBinder asBinder() {
            return this.mRemote;
         }

         /**
          * Pattern shared by every proxy method: obtain two pooled parcels, write the token and
          * then the arguments, and transact with the method's code. Flags 0 makes the call block
          * until the reply arrives, and both parcels are recycled in finally.
          */
         public void addListener(PlaybackListener listener) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               // The token goes first, because the stub's enforceInterface reads it before any
               // argument.
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               IBinder binder;
               // A null listener is sent as a null binder instead of calling asBinder on null.
               if(listener != null) {
                  binder = listener.asBinder();
               } else {
                  binder = null;
               }

               data.writeStrongBinder(binder);
               // Transaction 31 with flags 0 waits for the stub's reply; a false return means the
               // remote did not handle the code.
               boolean handled = this.mRemote.transact(31, data, reply, 0);
               // The call goes to the fallback only when the code went unhandled and a default is
               // set. Otherwise the reply is read, even after a false return.
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().addListener(listener);
                  return;
               }

               // Rethrows an exception that the stub side recorded in the reply; on success it
               // just consumes the header.
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Takes no arguments; the call carries only the token on transaction 25.
          */
         public void collectOrRemoveFavorite() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               boolean handled = this.mRemote.transact(25, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().collectOrRemoveFavorite();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Reads a string array back. The header must be consumed with readException before
          * createStringArray, or the array would be read starting at the header's bytes.
          */
         public String[] getMediaList() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String[] result;
            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               boolean handled = this.mRemote.transact(27, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  result = PlaybackServiceStub.getDefaultImpl().getMediaList();
                  return result;
               }

               reply.readException();
               result = reply.createStringArray();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Same flow as the other getters with the test inverted. The reply is read when the code
          * was handled or when there is no fallback; only an unhandled code with a fallback set
          * goes to getDefaultImpl.
          */
         public IPlayUnit getPlayUnit() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            IPlayUnit result;
            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               boolean handled = this.mRemote.transact(28, data, reply, 0);
               if(handled || PlaybackServiceStub.getDefaultImpl() == null) {
                  reply.readException();
                  // The binder is rebuilt into an IPlayUnit, and the return inside try still runs
                  // finally before leaving.
                  return IPlayUnit.Stub.asInterface(reply.readStrongBinder());
               }

               result = PlaybackServiceStub.getDefaultImpl().getPlayUnit();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Transaction 5 with no arguments; the int result follows the exception header.
          */
         public int getRepeat() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               boolean handled = this.mRemote.transact(5, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  result = PlaybackServiceStub.getDefaultImpl().getRepeat();
                  return result;
               }

               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Transaction 26; readString returns whatever string, or null, the stub wrote.
          */
         public String getRoamOriginalTitle() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               boolean handled = this.mRemote.transact(26, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  result = PlaybackServiceStub.getDefaultImpl().getRoamOriginalTitle();
                  return result;
               }

               reply.readException();
               result = reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Transaction 3; follows the same int-reading path as getRepeat.
          */
         public int getShuffle() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               boolean handled = this.mRemote.transact(3, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  result = PlaybackServiceStub.getDefaultImpl().getShuffle();
                  return result;
               }

               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Transaction 7; follows the same int-reading path as getRepeat.
          */
         public int getTimer() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               boolean handled = this.mRemote.transact(7, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  result = PlaybackServiceStub.getDefaultImpl().getTimer();
                  return result;
               }

               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Transaction 15; the result is read with readFloat to match writeFloat in the stub.
          */
         public float getVolume() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            float result;
            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               boolean handled = this.mRemote.transact(15, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  result = PlaybackServiceStub.getDefaultImpl().getVolume();
                  return result;
               }

               reply.readException();
               result = reply.readFloat();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Boolean getter. result first holds the return value of transact, then is reset to false
          * and set to true only if the reply int is nonzero.
          */
         public boolean hasDlnaDevice() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            boolean defaultResult;
            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               IBinder remote = this.mRemote;
               defaultResult = false;
               // At this point result says whether the code was handled, not what the answer is.
               result = remote.transact(20, data, reply, 0);
               if(!result && PlaybackServiceStub.getDefaultImpl() != null) {
                  // The fallback's answer is returned directly through defaultResult.
                  defaultResult = PlaybackServiceStub.getDefaultImpl().hasDlnaDevice();
                  return defaultResult;
               }

               reply.readException();
               // Trace: the stub writes 1 when its hasDlnaDevice returns true, so readInt gives 1
               // and result becomes true; a 0 leaves result false.
               result = defaultResult;
               if(reply.readInt() != 0) {
                  result = true;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Same boolean decoding as hasDlnaDevice, on transaction 19, except the fallback's answer
          * goes through result.
          */
         public boolean isGeneralizedPlaying() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            boolean defaultResult;
            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               IBinder remote = this.mRemote;
               defaultResult = false;
               result = remote.transact(19, data, reply, 0);
               if(!result && PlaybackServiceStub.getDefaultImpl() != null) {
                  result = PlaybackServiceStub.getDefaultImpl().isGeneralizedPlaying();
                  return result;
               }

               reply.readException();
               result = defaultResult;
               if(reply.readInt() != 0) {
                  result = true;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Transaction 18, decoded as in isGeneralizedPlaying.
          */
         public boolean isPlaying() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            boolean defaultResult;
            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               IBinder remote = this.mRemote;
               defaultResult = false;
               result = remote.transact(18, data, reply, 0);
               if(!result && PlaybackServiceStub.getDefaultImpl() != null) {
                  result = PlaybackServiceStub.getDefaultImpl().isPlaying();
                  return result;
               }

               reply.readException();
               result = defaultResult;
               if(reply.readInt() != 0) {
                  result = true;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Transaction 21, decoded as in isGeneralizedPlaying.
          */
         public boolean isRewindOrFastForward() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            boolean defaultResult;
            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               IBinder remote = this.mRemote;
               defaultResult = false;
               result = remote.transact(21, data, reply, 0);
               if(!result && PlaybackServiceStub.getDefaultImpl() != null) {
                  result = PlaybackServiceStub.getDefaultImpl().isRewindOrFastForward();
                  return result;
               }

               reply.readException();
               result = defaultResult;
               if(reply.readInt() != 0) {
                  result = true;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Transaction 30. writeStringArray also carries a null list, which the stub rebuilds as
          * null.
          */
         public void mergeMediaList(String[] list) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               data.writeStringArray(list);
               boolean handled = this.mRemote.transact(30, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().mergeMediaList(list);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 13; only the token is sent.
          */
         public void next() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               boolean handled = this.mRemote.transact(13, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().next();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 12. The flag is written as 1 or 0 because the stub reads an int and treats
          * any nonzero value as true.
          */
         public void pause(boolean flag) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               data.writeInt(flag ? 1 : 0);
               boolean handled = this.mRemote.transact(12, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().pause(flag);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 10; the index is passed unchanged.
          */
         public void play(int index) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               data.writeInt(index);
               boolean handled = this.mRemote.transact(10, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().play(index);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 11; the quality int is passed unchanged.
          */
         public void playAssignQulity(int quality) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               data.writeInt(quality);
               boolean handled = this.mRemote.transact(11, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().playAssignQulity(quality);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 34; the path may be null.
          */
         public void playByPath(String path) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               data.writeString(path);
               boolean handled = this.mRemote.transact(34, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().playByPath(path);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 9; only the token is sent.
          */
         public void prev() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               boolean handled = this.mRemote.transact(9, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().prev();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 35; only the token is sent, and case 35 calls release on the service
          * object.
          */
         public void release() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               boolean handled = this.mRemote.transact(35, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().release();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 29. writeIntArray sends the array, which the stub reads back with
          * createIntArray.
          */
         public void removeIdsFromList(int[] ids) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               data.writeIntArray(ids);
               boolean handled = this.mRemote.transact(29, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().removeIdsFromList(ids);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 32. The listener is turned into a binder exactly as in addListener,
          * including the null case.
          */
         public void removeListener(PlaybackListener listener) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               IBinder binder;
               if(listener != null) {
                  binder = listener.asBinder();
               } else {
                  binder = null;
               }

               data.writeStrongBinder(binder);
               boolean handled = this.mRemote.transact(32, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().removeListener(listener);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 36; only the token is sent.
          */
         public void scanDlnaService() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               boolean handled = this.mRemote.transact(36, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().scanDlnaService();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 8; the position int is passed unchanged.
          */
         public void seekTo(int position) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               data.writeInt(position);
               boolean handled = this.mRemote.transact(8, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().seekTo(position);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 1; the device string is written as is, including null.
          */
         public void setDevice(String device) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               data.writeString(device);
               boolean handled = this.mRemote.transact(1, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().setDevice(device);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 33. The strings are written as title, artist, album, matching the stub's
          * three readString calls.
          */
         public void setId3Info(String title, String artist, String album) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               data.writeString(title);
               data.writeString(artist);
               data.writeString(album);
               boolean handled = this.mRemote.transact(33, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().setId3Info(title, artist, album);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 22. The list goes first and the play unit's binder second, the order case
          * 22 reads them; a null play unit becomes a null binder.
          */
         public void setMediaList(String[] list, IPlayUnit playUnit) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               data.writeStringArray(list);
               IBinder binder;
               if(playUnit != null) {
                  binder = playUnit.asBinder();
               } else {
                  binder = null;
               }

               data.writeStrongBinder(binder);
               boolean handled = this.mRemote.transact(22, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().setMediaList(list, playUnit);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 24; only the string array follows the token.
          */
         public void setMp3List(String[] list) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               data.writeStringArray(list);
               boolean handled = this.mRemote.transact(24, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().setMp3List(list);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 4; the repeat int is passed unchanged.
          */
         public void setRepeat(int repeat) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               data.writeInt(repeat);
               boolean handled = this.mRemote.transact(4, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().setRepeat(repeat);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 23. The list is written before the flag, and the flag is written as 1 or 0
          * because case 23 tests the int for nonzero.
          */
         public void setRoamingList(String[] list, boolean flag) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               data.writeStringArray(list);
               data.writeInt(flag ? 1 : 0);
               boolean handled = this.mRemote.transact(23, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().setRoamingList(list, flag);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 2; the shuffle int is passed unchanged.
          */
         public void setShuffle(int shuffle) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               data.writeInt(shuffle);
               boolean handled = this.mRemote.transact(2, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().setShuffle(shuffle);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 6; the timer int is passed unchanged.
          */
         public void setTimer(int timer) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               data.writeInt(timer);
               boolean handled = this.mRemote.transact(6, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().setTimer(timer);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 14; writeFloat matches the stub's readFloat.
          */
         public void setVolume(float volume) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               data.writeFloat(volume);
               boolean handled = this.mRemote.transact(14, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().setVolume(volume);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 17; only the token is sent.
          */
         public void turnVolumeDown() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               boolean handled = this.mRemote.transact(17, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().turnVolumeDown();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Transaction 16; only the token is sent.
          */
         public void turnVolumeUp() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.IPlaybackService");
               boolean handled = this.mRemote.transact(16, data, reply, 0);
               if(!handled && PlaybackServiceStub.getDefaultImpl() != null) {
                  PlaybackServiceStub.getDefaultImpl().turnVolumeUp();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }
      }
   }
}
