/*
 * Defines a file transfer session that other processes can query and control over Binder. It
 * offers getters for the id, transferred offset, name, status, path, size and reject reason, plus
 * accept, reject and cancel actions and listener registration. The stub attaches itself under its
 * descriptor and dispatches each incoming transaction code to the matching method. It writes the
 * result into the reply after writeNoException. A listener arrives as a binder and is converted
 * back into a FileTransferEventListener2, so a remote listener arrives as a proxy.
 */
package com.huawei.rcs.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FileTransferSession extends IInterface {
    
    public long getSessionId() throws RemoteException;
    
    /**
     * Served under the transaction code GET_FILE_TRANS_OFFSET.
     */
    public long getBytesTransferred() throws RemoteException;
    
    public String getFileName() throws RemoteException;
    
    public int getStatus() throws RemoteException;
    
    public boolean isResumable() throws RemoteException;
    
    public String getFilePath() throws RemoteException;
    
    public int getRejectReason() throws RemoteException;
    
    public long getFileSize() throws RemoteException;
    
    public void acceptTransfer() throws RemoteException;
    
    public void rejectTransfer() throws RemoteException;
    
    public void cancelTransfer() throws RemoteException;

    public void addListener(FileTransferEventListener2 listener) throws RemoteException;
    
    public void removeListener(FileTransferEventListener2 listener) throws RemoteException;
    
    abstract class FileTransferSessionStub extends Binder implements FileTransferSession{
        
        /**
         * attachInterface registers this object under the descriptor, so queryLocalInterface in
         * the same process returns it directly instead of a proxy.
         */
        public FileTransferSessionStub(){
            this.attachInterface(this, DESCRIPTOR);
        }
        @Override
        public IBinder asBinder(){
            // The stub is itself the Binder, so this object is what gets handed to clients.
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException{

            switch(code){

            case IBinder.INTERFACE_TRANSACTION:{
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // The result is written after writeNoException, because the caller reads the exception
            // header first and only then reads the value.
            case GET_SESSION_ID:{
                data.enforceInterface(DESCRIPTOR);
                long _result = this.getSessionId();
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            case GET_FILE_TRANS_OFFSET:{
                data.enforceInterface(DESCRIPTOR);
                long _result = this.getBytesTransferred();
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            case GET_FILE_NAME:{
                data.enforceInterface(this.DESCRIPTOR);
                String _result = this.getFileName();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case GET_FILE_TRANS_STATUS:{
                data.enforceInterface(this.DESCRIPTOR);
                int _result = this.getStatus();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            // true is written as the int 1 and false as 0, so the reading side gets it back with
            // readInt.
            case IS_FILE_TRANSFER_RESUMABLE:{
                data.enforceInterface(this.DESCRIPTOR);
                boolean _result = this.isResumable();
                reply.writeNoException();
                reply.writeInt((_result)?1:0);
                return true;
            }
            case GET_FILE_TRANS_PATH:{
                data.enforceInterface(this.DESCRIPTOR);
                String _result = this.getFilePath();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            
            case GET_FILE_TRANS_REJECT_REASON:{
                data.enforceInterface(this.DESCRIPTOR);
                int _result = this.getRejectReason();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            
            case GET_FILE_SIZE:{
                data.enforceInterface(this.DESCRIPTOR);
                long _result = this.getFileSize();
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            // Action calls return nothing, so the reply carries only the no-exception header.
            case ACCEPT_FILE_TRANSFER:{
                data.enforceInterface(DESCRIPTOR);
                this.acceptTransfer();
                reply.writeNoException();
                return true;
            }
            case REJECT_FILE_TRANSFER:{
                data.enforceInterface(DESCRIPTOR);
                this.rejectTransfer();
                reply.writeNoException();
                return true;
            }
            
            case CANCEL_FILE_TRANSFER:{
                data.enforceInterface(DESCRIPTOR);
                this.cancelTransfer();
                reply.writeNoException();
                return true;
            }
            case ADD_LISTENER:{
                data.enforceInterface(this.DESCRIPTOR);
                // The binder from the parcel is turned into a listener. A same-process listener
                // comes back as the local object, a remote one as a new proxy, and a null binder
                // as null.
                FileTransferEventListener2 listener = FileTransferEventListener2.FileTransferEventListenerStub.asInterface(data.readStrongBinder());
                this.addListener(listener);
                reply.writeNoException();
                return true;
            }
            case REMOVE_LISTENER:{
                data.enforceInterface(this.DESCRIPTOR);
                FileTransferEventListener2 listener = FileTransferEventListener2.FileTransferEventListenerStub.asInterface(data.readStrongBinder());
                // For a remote listener this is a new proxy object, not the one passed to
                // addListener, so removal has to match by the underlying binder.
                this.removeListener(listener);
                reply.writeNoException();
                return true;
            }
            
            }
            
              // Codes outside the table go to Binder's default handling.
              return super.onTransact(code, data, reply, flags);
        }
        
        /**
         * Interface token that enforceInterface checks every incoming transaction against.
         */
        private static final String DESCRIPTOR = "com.huawei.rcs.message.IFileTransferSession";   
          
        /**
         * Thirteen consecutive codes starting at FIRST_CALL_TRANSACTION; any client proxy must use
         * the same numbers and argument order.
         */
        static final int GET_SESSION_ID = IBinder.FIRST_CALL_TRANSACTION + 0;   
        static final int GET_FILE_TRANS_OFFSET = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int GET_FILE_NAME = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int GET_FILE_TRANS_STATUS = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int IS_FILE_TRANSFER_RESUMABLE = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int GET_FILE_TRANS_PATH = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int GET_FILE_TRANS_REJECT_REASON = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int GET_FILE_SIZE = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int ACCEPT_FILE_TRANSFER = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int REJECT_FILE_TRANSFER = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int CANCEL_FILE_TRANSFER = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int ADD_LISTENER = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int REMOVE_LISTENER = IBinder.FIRST_CALL_TRANSACTION + 12;

         
    }


    
}
