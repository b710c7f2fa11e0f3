/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.huawei.rcs.aidl.auth;
/**
 * Delivers one kind of call, handleEvent, from one process to another, passing an event string, an
 * optional Bundle and an app key to a callback object; this is the type that
 * ICaaSAuth.registerCallback takes. Stub.asInterface returns the local object within one process
 * and a Proxy otherwise. The Proxy writes the string, then a presence flag followed by the Bundle,
 * and then the key. onTransact reads them in that order before calling handleEvent. A fallback set
 * once with setDefaultImpl takes the call when the remote end does not handle the code.
 */
public interface ICaaSAuthCallback extends android.os.IInterface
{
  /** Default implementation for ICaaSAuthCallback. */
  public static class Default implements com.huawei.rcs.aidl.auth.ICaaSAuthCallback
  {
    @Override public void handleEvent(java.lang.String wEvent, android.os.Bundle bundle, java.lang.String appKey) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.huawei.rcs.aidl.auth.ICaaSAuthCallback
  {
    private static final java.lang.String DESCRIPTOR = "com.huawei.rcs.aidl.auth.ICaaSAuthCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Lets asInterface find this object through queryLocalInterface when caller and callback
      // share a process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.huawei.rcs.aidl.auth.ICaaSAuthCallback interface,
     * generating a proxy if needed.
     */
    public static com.huawei.rcs.aidl.auth.ICaaSAuthCallback asInterface(android.os.IBinder obj)
    {
      // A null binder, such as a null callback sent with registerCallback, gives a null callback
      // here.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.huawei.rcs.aidl.auth.ICaaSAuthCallback))) {
        return ((com.huawei.rcs.aidl.auth.ICaaSAuthCallback)iin);
      }
      return new com.huawei.rcs.aidl.auth.ICaaSAuthCallback.Stub.Proxy(obj);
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
        case TRANSACTION_handleEvent:
        {
          // Throws SecurityException if the token in the Parcel names another interface.
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          android.os.Bundle _arg1;
          // The int before the Bundle says whether one follows: 0 means null, and any other value
          // means a Bundle was written; a null Bundle sent by the Proxy therefore arrives as null.
          if ((0!=data.readInt())) {
            _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          java.lang.String _arg2;
          _arg2 = data.readString();
          this.handleEvent(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.huawei.rcs.aidl.auth.ICaaSAuthCallback
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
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
      @Override public void handleEvent(java.lang.String wEvent, android.os.Bundle bundle, java.lang.String appKey) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(wEvent);
          // The flag 1 plus the Bundle contents, or just 0 for null, is what onTransact reads to
          // decide whether to build a Bundle.
          if ((bundle!=null)) {
            _data.writeInt(1);
            bundle.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeString(appKey);
          // Flag 0 makes the call block until handleEvent on the other side returns.
          boolean _status = mRemote.transact(Stub.TRANSACTION_handleEvent, _data, _reply, 0);
          // Runs only when the remote side did not handle the code and a fallback is set.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().handleEvent(wEvent, bundle, appKey);
            return;
          }
          // Rethrows any exception the receiving side wrote into the reply.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.huawei.rcs.aidl.auth.ICaaSAuthCallback sDefaultImpl;
    }
    /**
     * This is the only method, so its code is FIRST_CALL_TRANSACTION + 0, which is 1.
     */
    static final int TRANSACTION_handleEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    /**
     * Only the first non-null impl is kept; later calls return false and leave it in place.
     */
    public static boolean setDefaultImpl(com.huawei.rcs.aidl.auth.ICaaSAuthCallback impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.huawei.rcs.aidl.auth.ICaaSAuthCallback getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void handleEvent(java.lang.String wEvent, android.os.Bundle bundle, java.lang.String appKey) throws android.os.RemoteException;
}
