// Stand-in for the virtual-app engine's AIDL interface com.pelvorix.vbox.interfaces.Watcher: the
// badge-count callback (user, package, count), with its Binder Stub and Proxy.
package com.pelvorix.vbox.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface Watcher extends IInterface {

    void onBadgeChanged(int userId, String packageName, int count) throws RemoteException;

    abstract class Stub extends Binder implements Watcher {
        private static final String DESCRIPTOR = "com.pelvorix.vbox.interfaces.Watcher";
        static final int TRANSACTION_onBadgeChanged = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static Watcher asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof Watcher) {
                return (Watcher) local;
            }
            return new Proxy(obj);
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

        private static class Proxy implements Watcher {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onBadgeChanged(int userId, String packageName, int count) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    data.writeString(packageName);
                    data.writeInt(count);
                    remote.transact(TRANSACTION_onBadgeChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
