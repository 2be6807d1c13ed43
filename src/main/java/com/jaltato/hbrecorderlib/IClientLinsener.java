/*
 * Carries a six-integer notification across a Binder boundary. The receiving side subclasses
 * ClientLinsenerStub and overrides callback. The sending side gets a ClientLinsenerProxy through
 * asInterface and calls callback on it. The proxy writes the interface token and the six ints into
 * a Parcel in argument order and transacts with TRANSACTION_callback. The stub's onTransact then
 * checks the token, reads the ints back in the same order and calls callback.
 */
package com.jaltato.hbrecorderlib;

/*
 * YUV数据回调 AIDl
 */
public interface IClientLinsener extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class ClientLinsenerStub extends android.os.Binder implements com.jaltato.hbrecorderlib.IClientLinsener
  {
    /**
     * The proxy writes this as the interface token and the stub checks it with enforceInterface,
     * so both processes must use the same string.
     */
    private static final java.lang.String DESCRIPTOR = "com.jaltato.hbrecorderlib.IClientLinsener";
    /** Construct the stub at attach it to the interface. */
    public ClientLinsenerStub()
    {
      // Registering under DESCRIPTOR lets queryLocalInterface in asInterface hand back this object
      // directly to callers in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.jaltato.hbrecorderlib.IClientLinsener interface,
     * generating a proxy if needed.
     */
    public static com.jaltato.hbrecorderlib.IClientLinsener asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // A local object is returned as is; any other binder is wrapped in a proxy that marshals
      // each call.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.jaltato.hbrecorderlib.IClientLinsener))) {
        return ((com.jaltato.hbrecorderlib.IClientLinsener)iin);
      }
      return new com.jaltato.hbrecorderlib.IClientLinsener.ClientLinsenerStub.ClientLinsenerProxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        // The six ints must be read in the order the proxy wrote them; because all of them are
        // ints, swapping two reads would silently swap the values.
        case TRANSACTION_callback:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          int _arg3;
          _arg3 = data.readInt();
          int _arg4;
          _arg4 = data.readInt();
          int _arg5;
          _arg5 = data.readInt();
          this.callback(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
          // Marks the reply as exception-free; the proxy's readException consumes this marker.
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class ClientLinsenerProxy implements com.jaltato.hbrecorderlib.IClientLinsener
    {
      private android.os.IBinder mRemote;
      ClientLinsenerProxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void callback(int Flag, int CameraId, int Width, int Hight, int Lenth, int code) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(Flag);
          _data.writeInt(CameraId);
          _data.writeInt(Width);
          _data.writeInt(Hight);
          _data.writeInt(Lenth);
          _data.writeInt(code);
          // Flags 0 make this a blocking two-way call that waits for the stub's reply.
          mRemote.transact(ClientLinsenerStub.TRANSACTION_callback, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          // Both parcels come from the shared pool and go back in finally, even when transact or
          // readException throws.
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION, and stub and proxy read this one constant.
     */
    static final int TRANSACTION_callback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public void callback(int Flag, int CameraId, int Width, int Hight, int Lenth, int code) throws android.os.RemoteException;
}
