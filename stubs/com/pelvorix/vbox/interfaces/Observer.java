// Stand-in for the virtual-app engine's AIDL interface com.pelvorix.vbox.interfaces.Observer: told of
// a crash in a copy (type, details), with its Binder Stub.
package com.pelvorix.vbox.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface Observer extends IInterface {

    void onCrashReported(String type, String details) throws RemoteException;

    abstract class Stub extends Binder implements Observer {
        private static final String DESCRIPTOR = "com.pelvorix.vbox.interfaces.Observer";
        static final int TRANSACTION_onCrashReported = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onCrashReported) {
                data.enforceInterface(DESCRIPTOR);
                onCrashReported(data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
