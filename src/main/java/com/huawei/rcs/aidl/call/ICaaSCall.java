/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.huawei.rcs.aidl.call;
/**
 * Carries thirteen calls from a client to a service across processes. They register a per-app-key
 * ICaaSCallCallback, start, accept and end calls by number or session id, hand over Surfaces for
 * local preview, local video and remote video, and place or show those views. Stub.asInterface
 * gives the service object itself within one process or a Proxy otherwise. Each Proxy method
 * writes the interface token and its arguments to a Parcel and makes a blocking transact with its
 * own code. Stub.onTransact checks the token, reads the arguments back in the same order and calls
 * the method. No call returns a value, and a static fallback takes calls whose code the remote
 * side does not handle.
 */
public interface ICaaSCall extends android.os.IInterface
{
  /** Default implementation for ICaaSCall. */
  public static class Default implements com.huawei.rcs.aidl.call.ICaaSCall
  {
    @Override public void registerCallback(java.lang.String appKey, com.huawei.rcs.aidl.call.ICaaSCallCallback cb) throws android.os.RemoteException
    {
    }
    @Override public void unregisterCallback(java.lang.String appKey, com.huawei.rcs.aidl.call.ICaaSCallCallback cb) throws android.os.RemoteException
    {
    }
    @Override public void initiateVideoCall(java.lang.String number, java.lang.String appUserId, java.lang.String appKey) throws android.os.RemoteException
    {
    }
    @Override public void accept(long sessionId, int callType, java.lang.String appUserId, java.lang.String appKey) throws android.os.RemoteException
    {
    }
    @Override public void terminate(long sessionId) throws android.os.RemoteException
    {
    }
    @Override public void createLocalPreviewSurface(android.view.Surface localSurface) throws android.os.RemoteException
    {
    }
    @Override public void openLocalView() throws android.os.RemoteException
    {
    }
    @Override public void closeLocalView() throws android.os.RemoteException
    {
    }
    @Override public void createLocalVideoSurface(android.view.Surface localSurface) throws android.os.RemoteException
    {
    }
    @Override public void createRemoteVideoSurface(android.view.Surface remoteSurface) throws android.os.RemoteException
    {
    }
    @Override public void showVideoWindow(long sessionId) throws android.os.RemoteException
    {
    }
    @Override public void setRegion(int type, int left, int top, int width, int height, int layer) throws android.os.RemoteException
    {
    }
    @Override public void setVisible(int type, boolean visible) throws android.os.RemoteException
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
  public static abstract class Stub extends android.os.Binder implements com.huawei.rcs.aidl.call.ICaaSCall
  {
    private static final java.lang.String DESCRIPTOR = "com.huawei.rcs.aidl.call.ICaaSCall";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering under DESCRIPTOR lets a same-process caller get this object back from
      // asInterface, so calls skip parceling.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.huawei.rcs.aidl.call.ICaaSCall interface,
     * generating a proxy if needed.
     */
    public static com.huawei.rcs.aidl.call.ICaaSCall asInterface(android.os.IBinder obj)
    {
      // A null binder gives a null interface, so callers must check the result before use.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // Same-process case: the binder is a Stub of this interface, so its methods are called
      // directly and Surfaces and callbacks are passed as the same objects.
      if (((iin!=null)&&(iin instanceof com.huawei.rcs.aidl.call.ICaaSCall))) {
        return ((com.huawei.rcs.aidl.call.ICaaSCall)iin);
      }
      // Remote case: every call on the returned Proxy becomes a transact on obj.
      return new com.huawei.rcs.aidl.call.ICaaSCall.Stub.Proxy(obj);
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
          // A descriptor query is answered with DESCRIPTOR before any token check.
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_registerCallback:
        {
          // Throws SecurityException if the Parcel's token names another interface; every case
          // below starts this way.
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.huawei.rcs.aidl.call.ICaaSCallCallback _arg1;
          // The callback binder is wrapped so the service can call back into the client; a null
          // binder gives a null callback.
          _arg1 = com.huawei.rcs.aidl.call.ICaaSCallCallback.Stub.asInterface(data.readStrongBinder());
          this.registerCallback(_arg0, _arg1);
          // Marks success; the Proxy's readException consumes this marker before returning.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unregisterCallback:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.huawei.rcs.aidl.call.ICaaSCallCallback _arg1;
          _arg1 = com.huawei.rcs.aidl.call.ICaaSCallCallback.Stub.asInterface(data.readStrongBinder());
          this.unregisterCallback(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_initiateVideoCall:
        {
          // The three strings are read as number, appUserId, appKey, which is the order
          // initiateVideoCall writes them in the Proxy.
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          java.lang.String _arg2;
          _arg2 = data.readString();
          this.initiateVideoCall(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_accept:
        {
          // The layout is a long session id, an int call type and two strings; each read must
          // match the type and order of the Proxy's writes, or every later value is misread.
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          int _arg1;
          _arg1 = data.readInt();
          java.lang.String _arg2;
          _arg2 = data.readString();
          java.lang.String _arg3;
          _arg3 = data.readString();
          this.accept(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_terminate:
        {
          // A session id is a long here and in showVideoWindow, so it keeps all 64 bits across the
          // call.
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          this.terminate(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_createLocalPreviewSurface:
        {
          data.enforceInterface(descriptor);
          android.view.Surface _arg0;
          // The int before a Surface says whether one follows: 0 gives null, and any other value
          // means a Surface was written by writeToParcel.
          if ((0!=data.readInt())) {
            _arg0 = android.view.Surface.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.createLocalPreviewSurface(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_openLocalView:
        {
          // No arguments follow the token, so this case and closeLocalView only check it and make
          // the call.
          data.enforceInterface(descriptor);
          this.openLocalView();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_closeLocalView:
        {
          data.enforceInterface(descriptor);
          this.closeLocalView();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_createLocalVideoSurface:
        {
          data.enforceInterface(descriptor);
          android.view.Surface _arg0;
          // The same presence-flag rule applies as for the preview Surface, so a Surface sent as
          // null reaches createLocalVideoSurface as null.
          if ((0!=data.readInt())) {
            _arg0 = android.view.Surface.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.createLocalVideoSurface(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_createRemoteVideoSurface:
        {
          data.enforceInterface(descriptor);
          android.view.Surface _arg0;
          // The remote-video Surface follows the same presence-flag rule, so a Surface sent as
          // null reaches the method as null.
          if ((0!=data.readInt())) {
            _arg0 = android.view.Surface.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.createRemoteVideoSurface(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_showVideoWindow:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          this.showVideoWindow(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setRegion:
        {
          // The six ints come in the order type, left, top, width, height, layer, matching
          // setRegion in the Proxy; the values are passed on unchecked.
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
          this.setRegion(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setVisible:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          boolean _arg1;
          // A boolean travels as an int, and any non-zero value reads as true: true is written as
          // 1 and read back as true, and 0 reads as false.
          _arg1 = (0!=data.readInt());
          this.setVisible(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Binder answers unknown codes and returns false for them, and the Proxy then uses the
          // default implementation if one is set.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.huawei.rcs.aidl.call.ICaaSCall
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
      @Override public void registerCallback(java.lang.String appKey, com.huawei.rcs.aidl.call.ICaaSCallCallback cb) throws android.os.RemoteException
      {
        // Both Parcels come from a shared pool; the finally block returns them even when transact
        // or readException throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(appKey);
          // A null callback is sent as a null binder, and onTransact turns it back into a null
          // callback.
          _data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
          // Flag 0 makes this a two-way call that waits for the service's registerCallback to
          // finish.
          boolean _status = mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
          // A false status means the remote side did not handle this code; the call then goes to
          // the fallback if one is set, and otherwise continues to readException.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().registerCallback(appKey, cb);
            return;
          }
          // Rethrows here any exception the service wrote into the reply in place of
          // writeNoException.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void unregisterCallback(java.lang.String appKey, com.huawei.rcs.aidl.call.ICaaSCallCallback cb) throws android.os.RemoteException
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
      @Override public void initiateVideoCall(java.lang.String number, java.lang.String appUserId, java.lang.String appKey) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(number);
          _data.writeString(appUserId);
          _data.writeString(appKey);
          boolean _status = mRemote.transact(Stub.TRANSACTION_initiateVideoCall, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().initiateVideoCall(number, appUserId, appKey);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void accept(long sessionId, int callType, java.lang.String appUserId, java.lang.String appKey) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The long, int and two strings are written in the order the accept case in onTransact
          // reads them back.
          _data.writeLong(sessionId);
          _data.writeInt(callType);
          _data.writeString(appUserId);
          _data.writeString(appKey);
          boolean _status = mRemote.transact(Stub.TRANSACTION_accept, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().accept(sessionId, callType, appUserId, appKey);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void terminate(long sessionId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Only the session id is sent; the service decides what ending that session involves.
          _data.writeLong(sessionId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_terminate, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().terminate(sessionId);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void createLocalPreviewSurface(android.view.Surface localSurface) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Writes the presence flag 1 followed by the Surface, or just 0 for null; onTransact
          // needs this flag to know whether a Surface follows.
          if ((localSurface!=null)) {
            _data.writeInt(1);
            localSurface.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_createLocalPreviewSurface, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().createLocalPreviewSurface(localSurface);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void openLocalView() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Only the interface token is sent, since openLocalView takes no arguments.
          boolean _status = mRemote.transact(Stub.TRANSACTION_openLocalView, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().openLocalView();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void closeLocalView() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_closeLocalView, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().closeLocalView();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void createLocalVideoSurface(android.view.Surface localSurface) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The same flag-then-Surface layout as createLocalPreviewSurface is used for the local
          // video Surface.
          if ((localSurface!=null)) {
            _data.writeInt(1);
            localSurface.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_createLocalVideoSurface, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().createLocalVideoSurface(localSurface);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void createRemoteVideoSurface(android.view.Surface remoteSurface) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The remote Surface uses the same flag-then-Surface layout, so null passes through as
          // 0.
          if ((remoteSurface!=null)) {
            _data.writeInt(1);
            remoteSurface.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_createRemoteVideoSurface, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().createRemoteVideoSurface(remoteSurface);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void showVideoWindow(long sessionId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(sessionId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_showVideoWindow, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().showVideoWindow(sessionId);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setRegion(int type, int left, int top, int width, int height, int layer) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The six ints are written in parameter order, and onTransact reads them back in the
          // same order.
          _data.writeInt(type);
          _data.writeInt(left);
          _data.writeInt(top);
          _data.writeInt(width);
          _data.writeInt(height);
          _data.writeInt(layer);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setRegion, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setRegion(type, left, top, width, height, layer);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setVisible(int type, boolean visible) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(type);
          // The boolean is sent as 1 or 0, and onTransact turns any non-zero value back into true.
          _data.writeInt(((visible)?(1):(0)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setVisible, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setVisible(type, visible);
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
       * One fallback is shared by every Proxy of this interface and read through getDefaultImpl.
       */
      public static com.huawei.rcs.aidl.call.ICaaSCall sDefaultImpl;
    }
    /**
     * Each code is FIRST_CALL_TRANSACTION plus the method's position, starting at 0 here, so
     * setVisible at position 12 gets 1 + 12 = 13. Client and service must use the same numbering,
     * so inserting or reordering methods breaks calls between builds that disagree.
     */
    static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_initiateVideoCall = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_accept = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_terminate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_createLocalPreviewSurface = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_openLocalView = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_closeLocalView = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_createLocalVideoSurface = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_createRemoteVideoSurface = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_showVideoWindow = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_setRegion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_setVisible = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    /**
     * Sets the shared fallback only once: it returns false and changes nothing if a fallback is
     * already set or impl is null.
     */
    public static boolean setDefaultImpl(com.huawei.rcs.aidl.call.ICaaSCall impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    /**
     * Returns null until setDefaultImpl has stored a fallback, and each Proxy checks for that null
     * before using it.
     */
    public static com.huawei.rcs.aidl.call.ICaaSCall getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void registerCallback(java.lang.String appKey, com.huawei.rcs.aidl.call.ICaaSCallCallback cb) throws android.os.RemoteException;
  public void unregisterCallback(java.lang.String appKey, com.huawei.rcs.aidl.call.ICaaSCallCallback cb) throws android.os.RemoteException;
  public void initiateVideoCall(java.lang.String number, java.lang.String appUserId, java.lang.String appKey) throws android.os.RemoteException;
  public void accept(long sessionId, int callType, java.lang.String appUserId, java.lang.String appKey) throws android.os.RemoteException;
  public void terminate(long sessionId) throws android.os.RemoteException;
  public void createLocalPreviewSurface(android.view.Surface localSurface) throws android.os.RemoteException;
  public void openLocalView() throws android.os.RemoteException;
  public void closeLocalView() throws android.os.RemoteException;
  public void createLocalVideoSurface(android.view.Surface localSurface) throws android.os.RemoteException;
  public void createRemoteVideoSurface(android.view.Surface remoteSurface) throws android.os.RemoteException;
  public void showVideoWindow(long sessionId) throws android.os.RemoteException;
  public void setRegion(int type, int left, int top, int width, int height, int layer) throws android.os.RemoteException;
  public void setVisible(int type, boolean visible) throws android.os.RemoteException;
}
