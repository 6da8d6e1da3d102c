/*
 * Describes the billing calls a client makes over Binder. asInterface turns an IBinder into either
 * an object in this process or a Proxy. Each Proxy method packs its arguments into a Parcel in a
 * fixed order, sends one transaction and unpacks the reply. The descriptor, the transaction codes
 * and the argument order have to match the receiving side exactly. writeBundle holds the nullable
 * Bundle encoding that readBundle mirrors.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The Play Store's in-app billing service (billing API version 3), as its AIDL declares it, written
 * out in Java for its client: the interface, the Stub a service implements (asInterface finds it in
 * the same process) and the Proxy a client calls the Play Store's process through.
 * Every method answers with a response code (0 = OK), alone or as RESPONSE_CODE in the Bundle.
 */
public interface IInAppBillingService extends IInterface {

    /**
     * The int answer is read straight from the reply, with no presence flag in front of it.
     */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** skusBundle holds ITEM_ID_LIST; the answer holds DETAILS_LIST (one JSON string per SKU). */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** The answer holds BUY_INTENT, the PendingIntent of the purchase screen. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /** The answer holds INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST, INAPP_CONTINUATION_TOKEN. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /**
     * purchaseToken is the only string sent after apiVersion and packageName.
     */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * The constructor attaches this object under DESCRIPTOR, which lets queryLocalInterface hand
     * it back to callers in the same process.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        /**
         * Codes are numbered by method position from FIRST_CALL_TRANSACTION, so getSkuDetails is
         * FIRST_CALL_TRANSACTION + 1. Renumbering them would send calls to the wrong method on the
         * other side.
         */
        static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getSkuDetails = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder attached in this process under DESCRIPTOR is returned
         * as it is, so its calls skip marshalling. Any other binder is wrapped in a new Proxy.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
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

        /**
         * Writes a presence flag first: 1 followed by the bundle, or 0 alone for null.
         */
        static void writeBundle(Parcel parcel, Bundle bundle) {
            if (bundle == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                bundle.writeToParcel(parcel, 0);
            }
        }

        /**
         * Holds only the remote binder, and each method makes exactly one synchronous transaction.
         */
        private static class Proxy implements IInAppBillingService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends apiVersion, packageName and the given strings (and bundle) and returns the reply. */
            private Parcel call(int code, int apiVersion, String packageName, Bundle bundle, String... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // data is recycled in finally on every path. reply goes back to the caller, who
                // must recycle it (readInt and readBundle do). It is recycled here only when the
                // call fails.
                try {
                    // The token lets the receiving side check that the parcel is meant for this
                    // interface before it reads arguments.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    // Strings are written in the order given, after apiVersion and packageName.
                    // For example, getBuyIntent sends sku, type, developerPayload, and the other
                    // side reads them by position.
                    for (String arg : args) {
                        data.writeString(arg);
                    }
                    // Only getSkuDetails sends a bundle, written after its type string. The other
                    // calls pass null and send nothing for it.
                    if (code == TRANSACTION_getSkuDetails) {
                        writeBundle(data, bundle);
                    }
                    // Flag 0 makes the call block until the reply arrives.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception written into the reply, before any result is read from
                    // it.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Reads the single int result and then recycles reply, so the parcel must not be
             * touched afterwards.
             */
            private static int readInt(Parcel reply) {
                int value = reply.readInt();
                reply.recycle();
                return value;
            }

            private static Bundle readBundle(Parcel reply) {
                // A leading 0 means a null Bundle came back.
                Bundle value = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                reply.recycle();
                return value;
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
                return readInt(call(TRANSACTION_isBillingSupported, apiVersion, packageName, null, type));
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
                return readBundle(call(TRANSACTION_getSkuDetails, apiVersion, packageName, skusBundle, type));
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
                return readBundle(call(TRANSACTION_getBuyIntent, apiVersion, packageName, null, sku, type, developerPayload));
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
                return readBundle(call(TRANSACTION_getPurchases, apiVersion, packageName, null, type, continuationToken));
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
                return readInt(call(TRANSACTION_consumePurchase, apiVersion, packageName, null, purchaseToken));
            }
        }
    }
}
