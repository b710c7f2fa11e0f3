/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.huawei.rcs.aidl.auth;
/**
 * Carries three calls from a client to a service across processes: registering or unregistering an
 * ICaaSAuthCallback under an app key, and asking for authorization given a package name, app name,
 * user id and app key. A caller turns an IBinder into this interface with Stub.asInterface and
 * gets either the service object itself, when it is in the same process, or a Proxy. The Proxy
 * writes the arguments to a Parcel and sends them with a transaction code. Stub.onTransact on the
 * service side reads them back in the same order and calls the matching method. None of the calls
 * returns a value; a reply carries only a possible exception.
 */
public interface ICaaSAuth extends android.os.IInterface
{
  /** Default implementation for ICaaSAuth. */
  public static class Default implements com.huawei.rcs.aidl.auth.ICaaSAuth
  {
    @Override public void registerCallback(java.lang.String appKey, com.huawei.rcs.aidl.auth.ICaaSAuthCallback cb) throws android.os.RemoteException
    {
    }
    @Override public void unregisterCallback(java.lang.String appKey, com.huawei.rcs.aidl.auth.ICaaSAuthCallback cb) throws android.os.RemoteException
    {
    }
    @Override public void getApplicationAuth(java.lang.String appPackageName, java.lang.String appName, java.lang.String appUserId, java.lang.String appKey) throws android.os.RemoteException
    {
    }
    /**
     * No Binder stands behind this no-op object, so there is none to return.
     */
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.huawei.rcs.aidl.auth.ICaaSAuth
  {
    private static final java.lang.String DESCRIPTOR = "com.huawei.rcs.aidl.auth.ICaaSAuth";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this object when
      // the caller is in the same process, so those calls skip parceling.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.huawei.rcs.aidl.auth.ICaaSAuth interface,
     * generating a proxy if needed.
     */
    public static com.huawei.rcs.aidl.auth.ICaaSAuth asInterface(android.os.IBinder obj)
    {
      // A null binder gives a null interface rather than a Proxy, so callers must check the
      // result.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // Same-process case: the binder is a Stub of this interface, so its methods are called
      // directly.
      if (((iin!=null)&&(iin instanceof com.huawei.rcs.aidl.auth.ICaaSAuth))) {
        return ((com.huawei.rcs.aidl.auth.ICaaSAuth)iin);
      }
      // Remote case: every call on the returned Proxy becomes a transact on obj.
      return new com.huawei.rcs.aidl.auth.ICaaSAuth.Stub.Proxy(obj);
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
        // A descriptor query is answered with DESCRIPTOR without any token check.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_registerCallback:
        {
          // Checks the token written by the Proxy's writeInterfaceToken and throws
          // SecurityException if it names another interface.
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.huawei.rcs.aidl.auth.ICaaSAuthCallback _arg1;
          // The callback arrives as a binder and is wrapped, giving the caller's own object if it
          // is local or a Proxy that calls back into the client; a null binder gives a null
          // callback.
          _arg1 = com.huawei.rcs.aidl.auth.ICaaSAuthCallback.Stub.asInterface(data.readStrongBinder());
          this.registerCallback(_arg0, _arg1);
          // Marks success in the reply; the Proxy's readException consumes this marker.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unregisterCallback:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.huawei.rcs.aidl.auth.ICaaSAuthCallback _arg1;
          _arg1 = com.huawei.rcs.aidl.auth.ICaaSAuthCallback.Stub.asInterface(data.readStrongBinder());
          this.unregisterCallback(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getApplicationAuth:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          // The four strings are read as appPackageName, appName, appUserId, appKey, which is the
          // order the Proxy writes them; a change to either side's order would shift every value
          // into the wrong parameter.
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          java.lang.String _arg2;
          _arg2 = data.readString();
          java.lang.String _arg3;
          _arg3 = data.readString();
          this.getApplicationAuth(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Binder answers unknown codes and returns false for them, and the Proxy then turns to
          // the default implementation if one is set.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.huawei.rcs.aidl.auth.ICaaSAuth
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
      @Override public void registerCallback(java.lang.String appKey, com.huawei.rcs.aidl.auth.ICaaSAuthCallback cb) throws android.os.RemoteException
      {
        // Both Parcels come from a shared pool and go back through recycle in the finally block,
        // even when transact throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(appKey);
          _data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
          // Flag 0 makes this a blocking two-way call that returns only after onTransact on the
          // service side has finished.
          boolean _status = mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
          // A false status means the remote side did not handle this code; the call then goes to
          // the default implementation if one is set, and otherwise continues to readException.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().registerCallback(appKey, cb);
            return;
          }
          // Rethrows here any exception that the service wrote into the reply in place of
          // writeNoException.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void unregisterCallback(java.lang.String appKey, com.huawei.rcs.aidl.auth.ICaaSAuthCallback cb) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(appKey);
          _data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unregisterCallback(appKey, cb);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void getApplicationAuth(java.lang.String appPackageName, java.lang.String appName, java.lang.String appUserId, java.lang.String appKey) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(appPackageName);
          _data.writeString(appName);
          _data.writeString(appUserId);
          _data.writeString(appKey);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getApplicationAuth, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getApplicationAuth(appPackageName, appName, appUserId, appKey);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * One fallback is shared by every Proxy of this interface and is read through
       * getDefaultImpl.
       */
      public static com.huawei.rcs.aidl.auth.ICaaSAuth sDefaultImpl;
    }
    /**
     * Codes are FIRST_CALL_TRANSACTION plus the method's position, so getApplicationAuth is 1 + 2
     * = 3; both processes must use the same numbering, so reordering the methods breaks calls
     * between builds that disagree.
     */
    static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getApplicationAuth = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    /**
     * Sets the shared fallback only once: it returns false and changes nothing if a fallback is
     * already set or impl is null.
     */
    public static boolean setDefaultImpl(com.huawei.rcs.aidl.auth.ICaaSAuth impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.huawei.rcs.aidl.auth.ICaaSAuth getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void registerCallback(java.lang.String appKey, com.huawei.rcs.aidl.auth.ICaaSAuthCallback cb) throws android.os.RemoteException;
  public void unregisterCallback(java.lang.String appKey, com.huawei.rcs.aidl.auth.ICaaSAuthCallback cb) throws android.os.RemoteException;
  public void getApplicationAuth(java.lang.String appPackageName, java.lang.String appName, java.lang.String appUserId, java.lang.String appKey) throws android.os.RemoteException;
}
