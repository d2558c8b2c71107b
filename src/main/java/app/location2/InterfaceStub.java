/*
 * Receiving side of a Binder interface: it registers itself under the descriptor, checks that
 * token on each user call and hands the call to dispatchCall, which subclasses override.
 */
package app.location2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceStub extends Binder implements IInterface {
    public InterfaceStub(String str) {
        // attachInterface lets queryLocalInterface with this descriptor return this object to
        // callers in the same process.
        this.attachInterface(this, str);
    }

    @Override
    public final boolean onTransact(int code, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Codes above the user call range are system transactions handled by Binder.
        if (code > 16777215) {
            if (super.onTransact(code, parcel, parcel2, i2)) {
                return true;
            }
        } else {
            parcel.enforceInterface(this.getInterfaceDescriptor());
        }
        return this.dispatchCall(code, parcel, parcel2);
    }

    public boolean dispatchCall(int i, Parcel parcel, Parcel parcel2) {
        throw null;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}
