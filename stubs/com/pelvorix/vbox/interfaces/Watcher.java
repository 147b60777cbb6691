// Stand-in for the virtual-app engine's AIDL interface com.pelvorix.vbox.interfaces.Watcher: the
// badge-count callback (user, package, count), with its Binder Stub.
package com.pelvorix.vbox.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface Watcher extends IInterface {

    void onBadgeChanged(int userId, String packageName, int count) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no asInterface or Proxy, so a remote binder
     * cannot be wrapped as a Watcher.
     */
    abstract class Stub extends Binder implements Watcher {
        private static final String DESCRIPTOR = "com.pelvorix.vbox.interfaces.Watcher";
        static final int TRANSACTION_onBadgeChanged = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onBadgeChanged) {
                data.enforceInterface(DESCRIPTOR);
                onBadgeChanged(data.readInt(), data.readString(), data.readInt());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
