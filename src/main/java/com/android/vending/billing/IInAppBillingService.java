/*
 * Declares the client side of the Play billing service's binder interface and builds each call
 * into a Parcel by hand. asInterface returns the in-process service object when the binder holds
 * one under DESCRIPTOR. Otherwise it returns a Proxy, which writes the interface token, the API
 * version and the string arguments in a fixed order, then runs transact with a fixed code and
 * reads the reply. Each reply starts with any exception the service wrote, followed by the result:
 * an int, or a flag int followed by a Bundle.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Google Play's in-app billing service (API 3) as its AIDL compiles, trimmed to the calls the app
 * makes. The transaction codes keep the AIDL's method order (isBillingSupported, getSkuDetails,
 * getBuyIntent, getPurchases, consumePurchase).
 */
public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type,
                        String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        /**
         * Token written first in every request and the key queryLocalInterface looks up, so it
         * must match the service's interface name exactly.
         */
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        /**
         * The code selects the method on the service side; a wrong offset makes the service run
         * another method with these arguments.
         */
        static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface in the same process
            // returns it directly instead of wrapping it in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /** The service itself when it runs in this process, else a proxy to the remote binder. */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                // A null binder gives a null service rather than a Proxy around nothing.
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IInAppBillingService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(type);
                    // Flag 0 makes the call synchronous: transact blocks until the service has
                    // filled the reply Parcel.
                    remote.transact(TRANSACTION_isBillingSupported, data, reply, 0);
                    // Rethrows here any exception the service wrote into the reply; it has to be
                    // read before the result, which follows it in the Parcel.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                       String developerPayload) throws RemoteException {
                // After the API version the service reads sku, type and developerPayload in
                // exactly this order, so the argument order here is fixed.
                return callForBundle(TRANSACTION_getBuyIntent, apiVersion, packageName, sku, type, developerPayload);
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type,
                                       String continuationToken) throws RemoteException {
                return callForBundle(TRANSACTION_getPurchases, apiVersion, packageName, type, continuationToken);
            }

            /** Writes the API version then the strings, in order, and reads back a Bundle. */
            private Bundle callForBundle(int code, int apiVersion, String... strings) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    for (String s : strings) {
                        data.writeString(s);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    // The service writes 1 followed by the Bundle, or 0 for no result; a reply of
                    // 0 returns null without reading further.
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
