/*
 * Defines the transfer event callbacks and the Binder plumbing that carries them between
 * processes. A caller holding an IBinder turns it into a listener through asInterface. When the
 * object is remote, the caller gets a proxy that packs each call's arguments into a Parcel and
 * transacts it. On the receiving side, onTransact unpacks the arguments in the same order and
 * calls the matching method. The transaction codes at the end of the stub are the shared contract,
 * so proxy and stub must use identical values and argument order.
 */
package com.huawei.rcs.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FileTransferEventListener2 extends IInterface{
    
    public void onTransferAccepted(long sessionId) throws RemoteException;
    
    public void onTransferProgress(long sessionId, long currentbytes, long totalBytes) throws RemoteException;
    
    public void onTransferCompleted(long sessionId, String path) throws RemoteException;
    
    public void onTransferStopped(long sessionId) throws RemoteException;
    
    public void onTransferFailed(long sessionId, int reason) throws RemoteException;

    abstract class FileTransferEventListenerStub extends Binder implements FileTransferEventListener2 {

        /**
         * Every proxy call writes this as the interface token, and onTransact checks it with
         * enforceInterface, so a parcel built for a different interface is rejected.
         */
        private static final String DESCRIPTOR = "com.huawei.rcs.message.IFileTransferEventListener";

        /**
         * Returns null for a null binder. Returns the local object itself when queryLocalInterface
         * finds one of this type in the same process. Otherwise it wraps the binder in a new
         * proxy, so calls go through transact.
         */
        public static FileTransferEventListener2 asInterface(IBinder obj){
            if((obj == null)){
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if(((iin != null) && (iin instanceof FileTransferEventListener2))){
                return ((FileTransferEventListener2)iin);
            }
            return new FileTransferEventListenerProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException{
            
            switch(code){
            // Answers the standard descriptor query without invoking any listener method.
            case IBinder.INTERFACE_TRANSACTION:{
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case ON_TRANSFER_ACCEPTED:{
                data.enforceInterface(DESCRIPTOR);
                long arg0 = data.readLong();
                this.onTransferAccepted(arg0);
                reply.writeNoException();
                return true;
            }
            // Reads three longs in the proxy's order: session id, current bytes, total bytes.
            // Reordering either side would assign the values to the wrong parameters.
            case ON_TRANSFER_POGRESS:{
                data.enforceInterface(DESCRIPTOR);
                long arg0 = data.readLong();
                long arg1 = data.readLong();
                long arg2 = data.readLong();
                this.onTransferProgress(arg0, arg1, arg2);
                reply.writeNoException();
                return true;
            }
            case ON_TRANSFER_COMPLETED:{
                data.enforceInterface(DESCRIPTOR);
                long arg0 = data.readLong();
                String arg1 = data.readString();
                this.onTransferCompleted(arg0, arg1);
                reply.writeNoException();
                return true;
            }
            case ON_TRANSFER_STOPPED:{
                data.enforceInterface(DESCRIPTOR);
                long arg0 = data.readLong();
                this.onTransferStopped(arg0);
                reply.writeNoException();
                return true;
            }
            // The reason was written with writeInt, so it is read with readInt and not readLong.
            case ON_TRANSFER_FAILED:{
                data.enforceInterface(DESCRIPTOR);
                long arg0 = data.readLong();
                int arg1 = data.readInt();
                this.onTransferFailed(arg0, arg1);
                reply.writeNoException();
                return true;
            }
            }
            // Any code not listed above falls through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        /**
         * Client-side forwarder for a remote listener. Each method blocks on a synchronous
         * transact and then rethrows any exception the remote side reported in the reply.
         */
        private static class FileTransferEventListenerProxy implements FileTransferEventListener2 {

            private IBinder remote;

            FileTransferEventListenerProxy(IBinder remote){
                this.remote = remote;
            }

            @Override
            public IBinder asBinder(){
                return remote;
            }

            @Override
            public void onTransferAccepted(long sessionId) throws RemoteException{
                // Both parcels are taken from the pool and recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(sessionId);
                    // Flag 0 makes this a two-way call, so it waits for the remote onTransact to
                    // finish; readException then rethrows any exception that side reported.
                    remote.transact(ON_TRANSFER_ACCEPTED, data, reply, 0);
                    reply.readException();
                }finally{
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onTransferProgress(long sessionId, long currentBytes, long totalBytes) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written in the order the stub reads them back: session id, current bytes,
                    // total bytes.
                    data.writeLong(sessionId);
                    data.writeLong(currentBytes);
                    data.writeLong(totalBytes);
                    remote.transact(ON_TRANSFER_POGRESS, data, reply, 0);
                    reply.readException();
                }finally{
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void onTransferCompleted(long sessionId, String localPath) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(sessionId);
                    // localPath may be null; writeString and readString carry a null string
                    // through unchanged.
                    data.writeString(localPath);
                    remote.transact(ON_TRANSFER_COMPLETED, data, reply, 0);
                    reply.readException();
                }finally{
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void onTransferStopped(long sessionId) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(sessionId);
                    remote.transact(ON_TRANSFER_STOPPED, data, reply, 0);
                    reply.readException();
                }finally{
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void onTransferFailed(long sessionId, int reason) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(sessionId);
                    // Written as an int to match the readInt in onTransact.
                    data.writeInt(reason);
                    remote.transact(ON_TRANSFER_FAILED, data, reply, 0);
                    reply.readException();
                }finally{
                    reply.recycle();
                    data.recycle();
                }
            }

        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one per method. The proxy and
         * onTransact must agree on every value, so renumbering one side breaks calls between
         * processes that use different numbering.
         */
        static final int ON_TRANSFER_ACCEPTED = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int ON_TRANSFER_POGRESS = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int ON_TRANSFER_COMPLETED = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int ON_TRANSFER_STOPPED = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int ON_TRANSFER_FAILED = IBinder.FIRST_CALL_TRANSACTION + 4;

    }
}
