/*
 * Lets a client register and unregister JobResultTestListener callbacks with a service over
 * Binder. asInterface gives callers a JobResultTestService for a binder: either the Stub itself in
 * its own process, or a Proxy2 wrapped around the binder. The proxy writes the listener's binder
 * into a Parcel under code 1 or 2. The Stub's onTransact reads that binder back, turns it into a
 * listener object, and calls registerListener or unregisterListener on the implementation. A
 * listener therefore crosses as a binder reference, and its callbacks later travel back through
 * JobResultTestListener's proxy.
 */
package app.tasks;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface
    JobResultTestService
    extends IInterface
{
    void registerListener(final JobResultTestListener listener) throws RemoteException;
    void unregisterListener(final JobResultTestListener listener);

    abstract class
        Stub
        extends Binder
        implements JobResultTestService
    {

        public static final int defaultCode = 0;

        public Stub() {
            // asInterface depends on this registration to find the Stub itself when caller and
            // service share a process.
            this.attachInterface(this, "com.raltatia.sdk.data.task.JobResultTestIBinder");
        }

        public final IBinder asBinder() {
            return (IBinder)this;
        }

        /** The service behind [binder]: this object in the same process, else a proxy to it. */
        public static JobResultTestService asInterface(final IBinder binder) {
            // A null binder gives a null service, not a proxy around nothing.
            if (binder == null) {
                return null;
            }
            // This finds the object attached in the Stub constructor only when binder belongs to
            // this process; otherwise it yields null and a proxy is built.
            final IInterface local = binder.queryLocalInterface("com.raltatia.sdk.data.task.JobResultTestIBinder");
            if (local instanceof JobResultTestService) {
                return (JobResultTestService) local;
            }
            return new Proxy2(binder);
        }

        /**
         * The parameters are code, incoming data, reply and flags. Codes 1 and 2 decode the
         * listener in the same way and differ only in the method they call.
         */
        public final boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            switch (n) {
                default: {
                    // For this code the stub writes only its descriptor string into the reply.
                    if (n != 1598968902) {
                        return super.onTransact(n, parcel, parcel2, n2);
                    }
                    parcel2.writeString("com.raltatia.sdk.data.task.JobResultTestIBinder");
                    return true;
                }
                case 2: {
                    parcel.enforceInterface("com.raltatia.sdk.data.task.JobResultTestIBinder");
                    final IBinder strongBinder = parcel.readStrongBinder();
                    JobResultTestListener onJobResultTestListener;
                    // A null binder in the parcel becomes a null listener, which is passed on to
                    // unregisterListener as is.
                    if (strongBinder == null) {
                        onJobResultTestListener = null;
                    }
                    else {
                        // A listener whose Stub lives in this process resolves to that object, so
                        // calls on it are direct; any other binder is wrapped so that calls go
                        // back across Binder.
                        final IInterface queryLocalInterface = strongBinder.queryLocalInterface("com.raltatia.sdk.data.task.OnJobResultTestListener");
                        if (queryLocalInterface != null && queryLocalInterface instanceof JobResultTestListener) {
                            onJobResultTestListener = (JobResultTestListener)queryLocalInterface;
                        }
                        else {
                            onJobResultTestListener = new JobResultTestListener.Stub.Proxy2(strongBinder);
                        }
                    }
                    this.unregisterListener(onJobResultTestListener);
                    parcel2.writeNoException();
                    return true;
                }
                case 1: {
                    parcel.enforceInterface("com.raltatia.sdk.data.task.JobResultTestIBinder");
                    final IBinder strongBinder2 = parcel.readStrongBinder();
                    JobResultTestListener onJobResultTestListener2;
                    if (strongBinder2 == null) {
                        onJobResultTestListener2 = null;
                    }
                    else {
                        final IInterface queryLocalInterface2 = strongBinder2.queryLocalInterface("com.raltatia.sdk.data.task.OnJobResultTestListener");
                        if (queryLocalInterface2 != null && queryLocalInterface2 instanceof JobResultTestListener) {
                            onJobResultTestListener2 = (JobResultTestListener)queryLocalInterface2;
                        }
                        else {
                            onJobResultTestListener2 = new JobResultTestListener.Stub.Proxy2(strongBinder2);
                        }
                    }
                    // Each call builds a new Proxy2 for a remote listener, so two calls never give
                    // the same proxy object; asBinder() returns the binder read from the parcel.
                    this.registerListener(onJobResultTestListener2);
                    parcel2.writeNoException();
                    return true;
                }
            }
        }

        /**
         * asInterface uses this for binders whose interface is not found locally.
         */
        public static final class Proxy2 implements JobResultTestService {


            public IBinder remote;

            public Proxy2(final IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            /**
             * Unlike unregisterListener, this lets RemoteException escape as declared, so callers
             * must handle it.
             */
            @Override
            public final void registerListener(final JobResultTestListener listener) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.raltatia.sdk.data.task.JobResultTestIBinder");
                    IBinder binder;
                    // A null listener is sent as a null binder, which the stub decodes back to a
                    // null listener.
                    if (listener != null) {
                        binder = listener.asBinder();
                    }
                    else {
                        binder = null;
                    }
                    // writeStrongBinder passes a live reference, so the service can later call
                    // back into the listener through it.
                    obtain.writeStrongBinder(binder);
                    // Code 1 is the stub's case that calls registerListener.
                    if (!this.remote.transact(1, obtain, obtain2, 0)) {
                        int defaultCode = Stub.defaultCode;
                    }
                    // Rethrows any exception the service side recorded in the reply.
                    obtain2.readException();
                } finally {
                    // Both parcels go back to the pool whether or not the call threw.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final void unregisterListener(final JobResultTestListener listener) {
                // The outer try exists only to catch RemoteException and rethrow it undeclared,
                // because this method has no throws clause.
                try {
                    final Parcel obtain = Parcel.obtain();
                    final Parcel obtain2 = Parcel.obtain();
                    try {
                        obtain.writeInterfaceToken("com.raltatia.sdk.data.task.JobResultTestIBinder");
                        IBinder binder;
                        if (listener != null) {
                            binder = listener.asBinder();
                        }
                        else {
                            binder = null;
                        }
                        obtain.writeStrongBinder(binder);
                        // Code 2 is the stub's case that calls unregisterListener.
                        if (!this.remote.transact(2, obtain, obtain2, 0)) {
                            final int defaultCode = Stub.defaultCode;
                        }
                        obtain2.readException();
                    } finally {
                        obtain2.recycle();
                        obtain.recycle();
                    }
                } catch (RemoteException e) {
                    throw rethrow(e);
                }
            }

            // Rethrows a checked exception without declaring it.
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The RuntimeException return type lets the call site read throw rethrow(e), while
                // the original exception is thrown unchanged.
                throw (T) thrown;
            }
        }
    }
}
