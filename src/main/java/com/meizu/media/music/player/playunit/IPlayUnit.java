/*
 * Defines the cross-process contract for a play unit and its two binder halves. Stub receives
 * transactions, checks the interface token and dispatches each numeric code to the matching method
 * of the local object. Proxy, held by a client, writes the token and arguments into a Parcel,
 * sends the code and reads back either a thrown exception or the result. Both halves send booleans
 * as ints. They share one descriptor string and one code table, so a change to either must be made
 * on both sides.
 */
package com.meizu.media.music.player.playunit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for a play unit. Each method's transaction code must stay the same in
 * Stub.onTransact and Proxy, or calls reach the wrong method.
 */
public interface IPlayUnit extends IInterface {
   /**
    * BasePlayUnit returns -1 here until its own setCursor is called, and this interface offers no
    * setter for the cursor.
    */
   int getCursor() throws RemoteException;

   long getId() throws RemoteException;

   String getName() throws RemoteException;

   int getPosition() throws RemoteException;

   /**
    * May return null; a null array crosses the binder as null, not as an empty array.
    */
   String[] getSongUris() throws RemoteException;

   int getType() throws RemoteException;

   boolean isLooping() throws RemoteException;

   boolean isPrepared() throws RemoteException;

   boolean isRemote() throws RemoteException;

   /**
    * Setters return nothing, yet the Proxy still sends them with flags 0 and waits for the reply,
    * so an exception thrown by the remote side reaches the caller.
    */
   void setId(long id) throws RemoteException;

   void setLooping(boolean looping) throws RemoteException;

   void setPosition(int position) throws RemoteException;

   void setType(int type) throws RemoteException;

   /**
    * Server half. A concrete subclass implements the interface methods, and onTransact turns each
    * incoming code into one of those calls.
    */
   public abstract static class Stub extends Binder implements IPlayUnit {
      public Stub() {
         // Registering the descriptor lets queryLocalInterface on this binder return the object
         // itself, which is how asInterface avoids wrapping an in-process object in a Proxy.
         this.attachInterface(this, "com.meizu.media.music.player.data.IPlayUnit");
      }

      /**
       * Returns null for a null binder, the local object when it lives in this process, and
       * otherwise a Proxy that marshals every call.
       */
      public static IPlayUnit asInterface(IBinder binder) {
         Object result;
         if(binder == null) {
            result = null;
         } else {
            IInterface local = binder.queryLocalInterface("com.meizu.media.music.player.data.IPlayUnit");
            // The instanceof check guards against a local interface registered under the same
            // descriptor but of another type; such a binder still gets a Proxy.
            if(local != null && local instanceof IPlayUnit) {
               result = (IPlayUnit)local;
            } else {
               result = new Proxy(binder);
            }
         }

         return (IPlayUnit)result;
      }

      /**
       * Fallback Proxy uses when the remote side does not handle a code; it stays null until
       * something assigns Proxy.sDefaultImpl.
       */
      public static IPlayUnit getDefaultImpl() {
         return Proxy.sDefaultImpl;
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // Codes: 1 getType, 2 getId, 3 getName, 4 setId, 5 setType, 6 setLooping, 7 setPosition,
         // 8 getSongUris, 9 isLooping, 10 isPrepared, 11 isRemote, 12 getPosition, 13 getCursor.
         // Proxy must send the same number for each method.
         boolean handled = true;
         switch(code) {
         case 1:
            // enforceInterface throws SecurityException when the parcel's token differs from this
            // descriptor, so the method never runs for a mismatched caller.
            data.enforceInterface("com.meizu.media.music.player.data.IPlayUnit");
            int type = this.getType();
            // The no-exception status must precede the value, because Proxy calls readException
            // before reading the result. Reversing the two writes would make the value be read as
            // a status.
            reply.writeNoException();
            reply.writeInt(type);
            break;
         case 2:
            data.enforceInterface("com.meizu.media.music.player.data.IPlayUnit");
            long id = this.getId();
            reply.writeNoException();
            reply.writeLong(id);
            break;
         case 3:
            data.enforceInterface("com.meizu.media.music.player.data.IPlayUnit");
            String name = this.getName();
            reply.writeNoException();
            reply.writeString(name);
            break;
         case 4:
            data.enforceInterface("com.meizu.media.music.player.data.IPlayUnit");
            this.setId(data.readLong());
            reply.writeNoException();
            break;
         case 5:
            data.enforceInterface("com.meizu.media.music.player.data.IPlayUnit");
            this.setType(data.readInt());
            reply.writeNoException();
            break;
         case 6:
            data.enforceInterface("com.meizu.media.music.player.data.IPlayUnit");
            // Any nonzero int is taken as true, which matches Proxy sending 1 or 0.
            this.setLooping(data.readInt() != 0);
            reply.writeNoException();
            break;
         case 7:
            data.enforceInterface("com.meizu.media.music.player.data.IPlayUnit");
            this.setPosition(data.readInt());
            reply.writeNoException();
            break;
         case 8:
            data.enforceInterface("com.meizu.media.music.player.data.IPlayUnit");
            String[] uris = this.getSongUris();
            reply.writeNoException();
            reply.writeStringArray(uris);
            break;
         case 9:
            data.enforceInterface("com.meizu.media.music.player.data.IPlayUnit");
            boolean looping = this.isLooping();
            reply.writeNoException();
            int loopingValue;
            // True goes out as 1 and false as 0; Proxy turns any nonzero value back into true.
            if(looping) {
               loopingValue = 1;
            } else {
               loopingValue = 0;
            }

            reply.writeInt(loopingValue);
            break;
         case 10:
            data.enforceInterface("com.meizu.media.music.player.data.IPlayUnit");
            boolean prepared = this.isPrepared();
            reply.writeNoException();
            int preparedValue;
            if(prepared) {
               preparedValue = 1;
            } else {
               preparedValue = 0;
            }

            reply.writeInt(preparedValue);
            break;
         case 11:
            data.enforceInterface("com.meizu.media.music.player.data.IPlayUnit");
            boolean remote = this.isRemote();
            reply.writeNoException();
            int remoteValue;
            if(remote) {
               remoteValue = 1;
            } else {
               remoteValue = 0;
            }

            reply.writeInt(remoteValue);
            break;
         case 12:
            data.enforceInterface("com.meizu.media.music.player.data.IPlayUnit");
            int position = this.getPosition();
            reply.writeNoException();
            reply.writeInt(position);
            break;
         case 13:
            data.enforceInterface("com.meizu.media.music.player.data.IPlayUnit");
            int cursor = this.getCursor();
            reply.writeNoException();
            reply.writeInt(cursor);
            break;
         // No token check here, because the caller is asking for the descriptor itself and sends
         // no token.
         case 1598968902:
            // interface descriptor query
            reply.writeString("com.meizu.media.music.player.data.IPlayUnit");
            break;
         default:
            // Binder's own handling covers any code not listed above and reports whether it
            // handled it. A false result reaches Proxy as the cue to try the default
            // implementation.
            handled = super.onTransact(code, data, reply, flags);
         }

         return handled;
      }

      /**
       * Client half wrapping a binder from another process. Every method builds a request, waits
       * for the reply and recycles both parcels.
       */
      private static class Proxy implements IPlayUnit {
         /**
          * Static, so one fallback is shared by every Proxy instance.
          */
         public static IPlayUnit sDefaultImpl;
         /**
          * Binder of the remote Stub; every call is sent through it and asBinder hands it back
          * unchanged.
          */
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         @Override
         public IBinder asBinder() {
            return this.mRemote;
         }

         @Override
         public int getCursor() throws RemoteException {
            // Both parcels come from the shared pool and are recycled exactly once in the finally
            // block. This also covers the early return through the default implementation.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.meizu.media.music.player.data.IPlayUnit");
               // transact returns false when the remote side did not handle code 13, and only then
               // is a set default implementation asked instead. Without a default, the code goes
               // on to read the reply.
               if(!this.mRemote.transact(13, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  result = Stub.getDefaultImpl().getCursor();
                  return result;
               }

               // readException rethrows any exception the stub wrote, so the int is read only
               // after a clean status.
               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         @Override
         public long getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            long result;
            try {
               data.writeInterfaceToken("com.meizu.media.music.player.data.IPlayUnit");
               if(!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  result = Stub.getDefaultImpl().getId();
                  return result;
               }

               reply.readException();
               // The stub writes the id with writeLong, so it must be read with readLong to keep
               // the parcel aligned.
               result = reply.readLong();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         @Override
         public String getName() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.meizu.media.music.player.data.IPlayUnit");
               if(!this.mRemote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  result = Stub.getDefaultImpl().getName();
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

         @Override
         public int getPosition() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.meizu.media.music.player.data.IPlayUnit");
               if(!this.mRemote.transact(12, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  result = Stub.getDefaultImpl().getPosition();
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

         @Override
         public String[] getSongUris() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String[] result;
            try {
               data.writeInterfaceToken("com.meizu.media.music.player.data.IPlayUnit");
               if(!this.mRemote.transact(8, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  result = Stub.getDefaultImpl().getSongUris();
                  return result;
               }

               reply.readException();
               // createStringArray rebuilds the array the stub wrote with writeStringArray and
               // returns null when a null array was written.
               result = reply.createStringArray();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         @Override
         public int getType() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.meizu.media.music.player.data.IPlayUnit");
               if(!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  result = Stub.getDefaultImpl().getType();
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

         @Override
         public boolean isLooping() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.meizu.media.music.player.data.IPlayUnit");
               IBinder remote = this.mRemote;
               // Starts false and becomes true for any nonzero reply; for example, 1 gives true
               // and 0 gives false.
               boolean value = false;
               if(!remote.transact(9, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  result = Stub.getDefaultImpl().isLooping();
                  return result;
               }

               reply.readException();
               int raw = reply.readInt();
               if(raw != 0) {
                  value = true;
               }

               result = value;
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         @Override
         public boolean isPrepared() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.meizu.media.music.player.data.IPlayUnit");
               IBinder remote = this.mRemote;
               boolean value = false;
               // The same fallback pattern as the other getters applies, here for code 10.
               if(!remote.transact(10, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  result = Stub.getDefaultImpl().isPrepared();
                  return result;
               }

               reply.readException();
               int raw = reply.readInt();
               if(raw != 0) {
                  value = true;
               }

               result = value;
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         @Override
         public boolean isRemote() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.meizu.media.music.player.data.IPlayUnit");
               IBinder remote = this.mRemote;
               boolean value = false;
               // Code 11 must match the stub case that calls isRemote.
               if(!remote.transact(11, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  result = Stub.getDefaultImpl().isRemote();
                  return result;
               }

               reply.readException();
               int raw = reply.readInt();
               if(raw != 0) {
                  value = true;
               }

               result = value;
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         @Override
         public void setId(long id) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.data.IPlayUnit");
               // Arguments follow the token in the order the stub reads them: token first, then
               // the long id.
               data.writeLong(id);
               if(!this.mRemote.transact(4, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  // On this path no remote reply was written, so the reply parcel is not read and
                  // the default implementation receives the same id.
                  Stub.getDefaultImpl().setId(id);
               } else {
                  reply.readException();
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public void setLooping(boolean looping) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.data.IPlayUnit");
               // True is sent as 1 and false as 0, and the stub maps any nonzero value back to
               // true.
               data.writeInt(looping ? 1 : 0);
               if(!this.mRemote.transact(6, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  Stub.getDefaultImpl().setLooping(looping);
               } else {
                  reply.readException();
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public void setPosition(int position) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.data.IPlayUnit");
               // The stub reads this int with readInt for code 7, so the type and order of writes
               // must stay as they are.
               data.writeInt(position);
               if(!this.mRemote.transact(7, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  Stub.getDefaultImpl().setPosition(position);
               } else {
                  reply.readException();
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public void setType(int type) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.meizu.media.music.player.data.IPlayUnit");
               data.writeInt(type);
               if(!this.mRemote.transact(5, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  // The fallback receives the same type value that was written into the request
                  // parcel.
                  Stub.getDefaultImpl().setType(type);
               } else {
                  reply.readException();
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }
      }
   }
}
