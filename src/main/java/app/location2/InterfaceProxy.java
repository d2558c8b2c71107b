/*
 * Caller side of a Binder interface: it holds the remote binder and its descriptor, builds request
 * parcels tagged with that descriptor, sends them and checks each reply for a remote exception.
 * Each send method recycles the request parcel it is given, so callers must not reuse it
 * afterwards.
 */
package app.location2;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceProxy implements IInterface {
    public final int kind;
    public final IBinder remote;
    public final String descriptor;

    /**
     * Writes the descriptor as the interface token, which the receiving InterfaceStub checks with
     * enforceInterface before dispatching.
     */
    public final Parcel obtainParcelWithToken() {
        switch (kind) {
            case 0:
                Parcel parcel = Parcel.obtain();
                parcel.writeInterfaceToken(descriptor);
                return parcel;
            default:
                Parcel tokenParcel = Parcel.obtain();
                tokenParcel.writeInterfaceToken(descriptor);
                return tokenParcel;
        }
    }

    /**
     * Returns the reply parcel for the caller to read and recycle; if readException rethrows a
     * remote runtime exception, the reply is recycled here first.
     */
    public final Parcel transactAndRecycle(int code, Parcel parcel) throws RemoteException {
        switch (kind) {
            case 0:
                Parcel obtain = Parcel.obtain();
                try {
                    remote.transact(code, parcel, obtain, 0);
                    obtain.readException();
                    return obtain;
                } catch (RuntimeException e) {
                    obtain.recycle();
                    throw e;
                } finally {
                    // The request is recycled on every exit, success or failure.
                    parcel.recycle();
                }
            default:
                Parcel obtain2 = Parcel.obtain();
                try {
                    remote.transact(code, parcel, obtain2, 0);
                    obtain2.readException();
                    return obtain2;
                } catch (RuntimeException e2) {
                    obtain2.recycle();
                    throw e2;
                } finally {
                    parcel.recycle();
                }
        }
    }

    @Override
    public final IBinder asBinder() {
        switch (kind) {
            case 0:
                return remote;
            default:
                return remote;
        }
    }

    /**
     * Passes flags 0, so the call waits for the remote side to finish; the reply is only checked
     * for an exception, then both parcels are recycled.
     */
    public final void transactOneway(int code, Parcel parcel) throws RemoteException {
        switch (kind) {
            case 0:
                Parcel obtain = Parcel.obtain();
                try {
                    remote.transact(code, parcel, obtain, 0);
                    obtain.readException();
                    return;
                } finally {
                    parcel.recycle();
                    obtain.recycle();
                }
            default:
                Parcel obtain2 = Parcel.obtain();
                try {
                    remote.transact(code, parcel, obtain2, 0);
                    obtain2.readException();
                    return;
                } finally {
                    parcel.recycle();
                    obtain2.recycle();
                }
        }
    }

    /**
     * The int becomes kind, which picks the switch branch in each method.
     */
    public InterfaceProxy(IBinder iBinder, String str, int i) {
        this.kind = i;
        this.remote = iBinder;
        this.descriptor = str;
    }
}
