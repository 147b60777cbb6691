// Stand-in for Google Play services' internal AIDL interface
// com.google.android.gms.ads.identifier.internal.IAdvertisingIdService, with its Binder Stub and
// Proxy (transactions FIRST_CALL_TRANSACTION + 0..3 in declaration order).
package com.google.android.gms.ads.identifier.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAdvertisingIdService extends IInterface {

    String getAdvertisingId() throws RemoteException;

    boolean isAdTrackingLimited(boolean defaultHint) throws RemoteException;

    String generateAdvertisingId(String packageName) throws RemoteException;

    void setAdTrackingLimited(String packageName, boolean limited) throws RemoteException;

    abstract class Stub extends Binder implements IAdvertisingIdService {

        private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
        static final int TRANSACTION_getAdvertisingId = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_isAdTrackingLimited = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_generateAdvertisingId = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setAdTrackingLimited = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAdvertisingIdService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAdvertisingIdService) {
                return (IAdvertisingIdService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getAdvertisingId: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getAdvertisingId();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_isAdTrackingLimited: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isAdTrackingLimited(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_generateAdvertisingId: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = generateAdvertisingId(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_setAdTrackingLimited: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    setAdTrackingLimited(pkg, data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAdvertisingIdService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getAdvertisingId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getAdvertisingId, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isAdTrackingLimited(boolean defaultHint) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(defaultHint ? 1 : 0);
                    remote.transact(TRANSACTION_isAdTrackingLimited, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String generateAdvertisingId(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    remote.transact(TRANSACTION_generateAdvertisingId, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAdTrackingLimited(String packageName, boolean limited) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(limited ? 1 : 0);
                    remote.transact(TRANSACTION_setAdTrackingLimited, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
