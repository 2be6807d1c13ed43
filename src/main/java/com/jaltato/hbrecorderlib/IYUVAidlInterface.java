/*
 * Defines a six-method Binder interface, with YUVAidlStub for the implementing side and
 * YUVAidlProxy for callers. Each proxy method writes the interface token and its arguments, then
 * makes a blocking transact with its own transaction code. It then rethrows any remote exception
 * and unmarshals the result. onTransact mirrors this: it checks the token, reads the arguments in
 * the same order, calls the abstract method and writes the reply. getParcelFileDescriptor and
 * getParcelFileLength return a file descriptor and a length, and registerCallback hands over an
 * IClientLinsener binder. startYUV, stopyYUV and setCameraID take at most one int and return
 * nothing.
 */
package com.jaltato.hbrecorderlib;

/*
 * YUV  AIDl
 */
public interface IYUVAidlInterface extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class YUVAidlStub extends android.os.Binder implements com.jaltato.hbrecorderlib.IYUVAidlInterface
  {
    /**
     * The proxy writes this as the token and enforceInterface checks it, so both processes must
     * use the same string.
     */
    private static final java.lang.String DESCRIPTOR = "com.jaltato.hbrecorderlib.IYUVAidlInterface";
    /** Construct the stub at attach it to the interface. */
    public YUVAidlStub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.jaltato.hbrecorderlib.IYUVAidlInterface interface,
     * generating a proxy if needed.
     */
    public static com.jaltato.hbrecorderlib.IYUVAidlInterface asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // A binder from this process yields the stub itself, with no marshalling; a remote one gets
      // a proxy.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.jaltato.hbrecorderlib.IYUVAidlInterface))) {
        return ((com.jaltato.hbrecorderlib.IYUVAidlInterface)iin);
      }
      return new com.jaltato.hbrecorderlib.IYUVAidlInterface.YUVAidlStub.YUVAidlProxy(obj);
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
        // The result is preceded by a presence marker: 1 followed by the descriptor, or 0 for
        // null, which the proxy reads in its readInt check.
        case TRANSACTION_getParcelFileDescriptor:
        {
          data.enforceInterface(descriptor);
          android.os.ParcelFileDescriptor _result = this.getParcelFileDescriptor();
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            // PARCELABLE_WRITE_RETURN_VALUE makes ParcelFileDescriptor close this side's
            // descriptor once it has been written into the reply.
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_getParcelFileLength:
        {
          data.enforceInterface(descriptor);
          int _result = this.getParcelFileLength();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_registerCallback:
        {
          data.enforceInterface(descriptor);
          com.jaltato.hbrecorderlib.IClientLinsener _arg0;
          // A null binder from the caller becomes a null listener here, since asInterface returns
          // null for null; otherwise a proxy or the local stub is passed on.
          _arg0 = com.jaltato.hbrecorderlib.IClientLinsener.ClientLinsenerStub.asInterface(data.readStrongBinder());
          this.registerCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_startYUV:
        {
          data.enforceInterface(descriptor);
          this.startYUV();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_stopyYUV:
        {
          data.enforceInterface(descriptor);
          this.stopyYUV();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setCameraID:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          this.setCameraID(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * The caller-side half: it holds the remote binder and turns each interface call into one
     * synchronous transaction.
     */
    private static class YUVAidlProxy implements com.jaltato.hbrecorderlib.IYUVAidlInterface
    {
      private android.os.IBinder mRemote;
      YUVAidlProxy(android.os.IBinder remote)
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
      @Override public android.os.ParcelFileDescriptor getParcelFileDescriptor() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        android.os.ParcelFileDescriptor _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(YUVAidlStub.TRANSACTION_getParcelFileDescriptor, _data, _reply, 0);
          _reply.readException();
          // Reads the stub's presence marker; descriptor data follows only when the marker is
          // nonzero, so otherwise the result is null.
          if ((0!=_reply.readInt())) {
            _result = android.os.ParcelFileDescriptor.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          // The parcels return to the pool even when transact or readException throws; the
          // exception then propagates and nothing is returned.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getParcelFileLength() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(YUVAidlStub.TRANSACTION_getParcelFileLength, _data, _reply, 0);
          _reply.readException();
          // An int result has no presence marker, so it follows the exception marker directly.
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void registerCallback(com.jaltato.hbrecorderlib.IClientLinsener callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null callback is sent as a null binder rather than failing here, and the stub turns
          // it back into null.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          mRemote.transact(YUVAidlStub.TRANSACTION_registerCallback, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void startYUV() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(YUVAidlStub.TRANSACTION_startYUV, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void stopyYUV() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(YUVAidlStub.TRANSACTION_stopyYUV, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setCameraID(int ID) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The single int follows the token, matching the single readInt in onTransact.
          _data.writeInt(ID);
          mRemote.transact(YUVAidlStub.TRANSACTION_setCameraID, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * The six codes are consecutive offsets from FIRST_CALL_TRANSACTION. Reordering them changes
     * which method each code reaches, so both processes need the same table.
     */
    static final int TRANSACTION_getParcelFileDescriptor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getParcelFileLength = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_startYUV = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_stopyYUV = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_setCameraID = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
  }
  /**
   * Each method may throw RemoteException when the transaction fails or the remote process dies.
   */
  public android.os.ParcelFileDescriptor getParcelFileDescriptor() throws android.os.RemoteException;
  public int getParcelFileLength() throws android.os.RemoteException;
  public void registerCallback(com.jaltato.hbrecorderlib.IClientLinsener callback) throws android.os.RemoteException;
  public void startYUV() throws android.os.RemoteException;
  public void stopyYUV() throws android.os.RemoteException;
  public void setCameraID(int ID) throws android.os.RemoteException;
}
