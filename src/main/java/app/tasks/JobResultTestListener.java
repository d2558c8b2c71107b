/*
 * Carries task progress callbacks across a Binder connection: start, finish, status, error, and
 * results received or saved, each keyed by a task string. Stub is the receiving side: its
 * onTransact reads the arguments from the incoming Parcel and calls the matching abstract method.
 * Proxy2 is the sending side: each method writes the interface token and its arguments to a
 * Parcel, then makes a two-way transact call on the remote binder under a fixed code. Both sides
 * must agree on each code and on the order of the strings, because the Parcel carries no field
 * names.
 */
package app.tasks;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface
    JobResultTestListener
    extends IInterface
{
    void onStart(final String task);
    void onFinish(final String task);

    void onError(final String task, final String extra, final String appData);
    void onResultReceived(final String task, final String extra, final String appData);
    void onResultSaved(final String task, final String extra, final String appData);
    void onStatus(final String task, final String extra);

    /**
     * Subclasses supply the six callbacks, and the Binder base class hands incoming calls to
     * onTransact below.
     */
    abstract class Stub
        extends Binder
        implements JobResultTestListener
    {
        public static final int defaultCode = 0;

        /**
         * attachInterface lets queryLocalInterface with this same descriptor return this object
         * within its own process, so callers there use it directly instead of through a proxy.
         */
        public Stub() {
            this.attachInterface(this, "com.raltatia.sdk.data.task.OnJobResultTestListener");
        }

        @Override
        public final IBinder asBinder() {
            // The Stub is itself the binder, so this instance is what another process receives a
            // reference to.
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each handled case first checks the token, then reads the strings in the order the
            // proxy wrote them and calls the callback. It then writes a no-exception marker, so
            // the proxy's readException returns normally.
            switch (code)
            {
                // For this code only the descriptor string is written back; there is no token
                // check and no callback.
                case 1598968902:
                    reply.writeString("com.raltatia.sdk.data.task.OnJobResultTestListener");
                    return true;
                case 6 : {
                    // enforceInterface throws SecurityException when the caller's token differs
                    // from this descriptor, so a parcel meant for another interface never reaches
                    // onError.
                    data.enforceInterface("com.raltatia.sdk.data.task.OnJobResultTestListener");
                    // readString gives null where the sender wrote null, so every callback can
                    // receive null strings.
                    String task = data.readString();
                    String extra = data.readString();
                    String appData = data.readString();
                    this.onError(task, extra, appData);
                    reply.writeNoException();
                    return true;
                }
                // The proxy writes only task and extra under code 5, so only two strings are read
                // here.
                case 5 : {
                    data.enforceInterface("com.raltatia.sdk.data.task.OnJobResultTestListener");
                    String task = data.readString();
                    String extra = data.readString();
                    this.onStatus(task, extra);
                    reply.writeNoException();
                    return true;
                }
                case 4 : {
                    data.enforceInterface("com.raltatia.sdk.data.task.OnJobResultTestListener");
                    String task = data.readString();
                    String extra = data.readString();
                    String appData = data.readString();
                    this.onResultSaved(task, extra, appData);
                    reply.writeNoException();
                    return true;
                }
                case 3 : {
                    data.enforceInterface("com.raltatia.sdk.data.task.OnJobResultTestListener");
                    String task = data.readString();
                    String extra = data.readString();
                    String appData = data.readString();
                    this.onResultReceived(task, extra, appData);
                    reply.writeNoException();
                    return true;
                }
                // Codes 2 and 1 carry only the task string.
                case 2 : {
                    data.enforceInterface("com.raltatia.sdk.data.task.OnJobResultTestListener");
                    String task = data.readString();
                    this.onFinish(task);
                    reply.writeNoException();
                    return true;
                }
                case 1 : {
                    data.enforceInterface("com.raltatia.sdk.data.task.OnJobResultTestListener");
                    String task = data.readString();
                    this.onStart(task);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code goes to Binder's own onTransact handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Stands in for a listener that lives behind remote. JobResultTestService.Stub wraps an
         * incoming listener binder in it whenever that binder has no local interface in this
         * process.
         */
        public static final class Proxy2 implements JobResultTestListener {

            /**
             * Every call is sent through this binder. The field is public and not final, so
             * assigning it sends later calls elsewhere.
             */
            public IBinder remote;

            public Proxy2(IBinder r) {
                this.remote = r;
            }

            /**
             * Sent under code 3, which the stub dispatches to onResultReceived, with task, extra
             * and appData in that order.
             */
            @Override
            public final void onResultReceived(final String task, final String extra, final String appData) {
                try {
                    // Both parcels are taken from the pool and returned by recycle in the finally
                    // block, even if transact or readException throws.
                    final Parcel data = Parcel.obtain();
                    final Parcel reply = Parcel.obtain();
                    try {
                        // This token goes first because the receiving side's enforceInterface
                        // reads and checks it before any argument.
                        data.writeInterfaceToken("com.raltatia.sdk.data.task.OnJobResultTestListener");
                        data.writeString(task);
                        data.writeString(extra);
                        data.writeString(appData);

                        // Flags of 0 make this a two-way call, so the thread waits until the
                        // remote onTransact has filled reply.
                        if (!this.remote.transact(3, data, reply, 0)) {
                            final int defaultCode = Stub.defaultCode;
                        }

                        // readException rethrows any exception the remote side wrote into reply;
                        // after writeNoException it returns without effect.
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    // RemoteException is checked but these interface methods do not declare it, so
                    // rethrow passes the same exception on unwrapped.
                    throw rethrow(e);
                }
            }

            /**
             * Same layout as onResultReceived, but code 4 makes the stub call onResultSaved.
             */
            @Override
            public final void onResultSaved(final String task, final String extra, final String appData) {
                try {
                    final Parcel data = Parcel.obtain();
                    final Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.raltatia.sdk.data.task.OnJobResultTestListener");
                        data.writeString(task);
                        data.writeString(extra);
                        data.writeString(appData);

                        if (!this.remote.transact(4, data, reply, 0)) {
                            final int defaultCode = Stub.defaultCode;
                        }

                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw rethrow(e);
                }
            }

            /**
             * Writes only the task string, under code 2.
             */
            @Override
            public final void onFinish(final String task) {
                try {
                    final Parcel data = Parcel.obtain();
                    final Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.raltatia.sdk.data.task.OnJobResultTestListener");
                        data.writeString(task);
                        if (!this.remote.transact(2, data, reply, 0)) {
                            final int defaultCode = Stub.defaultCode;
                        }
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw rethrow(e);
                }
            }

            /**
             * Code 6 with three strings, which the stub reads back as task, extra and appData.
             */
            @Override
            public final void onError(final String task, final String extra, final String appData) {
                try {
                    final Parcel data = Parcel.obtain();
                    final Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.raltatia.sdk.data.task.OnJobResultTestListener");
                        data.writeString(task);
                        data.writeString(extra);
                        data.writeString(appData);

                        if (!this.remote.transact(6, data, reply, 0)) {
                            final int defaultCode = Stub.defaultCode;
                        }

                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw rethrow(e);
                }
            }

            /**
             * Code 1 with only the task string.
             */
            @Override
            public final void onStart(final String task) {
                try {
                    final Parcel data = Parcel.obtain();
                    final Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.raltatia.sdk.data.task.OnJobResultTestListener");
                        data.writeString(task);
                        if (!this.remote.transact(1, data, reply, 0)) {
                            final int defaultCode = Stub.defaultCode;
                        }
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw rethrow(e);
                }
            }

            /**
             * Code 5 with task and extra only, matching the two reads in the stub.
             */
            @Override
            public final void onStatus(final String task, final String extra) {
                try {
                    final Parcel data = Parcel.obtain();
                    final Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.raltatia.sdk.data.task.OnJobResultTestListener");
                        data.writeString(task);
                        data.writeString(extra);
                        if (!this.remote.transact(5, data, reply, 0)) {
                            final int defaultCode = Stub.defaultCode;
                        }
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw rethrow(e);
                }
            }

            /**
             * Returns the remote binder, not this proxy, so handing the proxy to another call
             * passes the original binder on.
             */
            public final IBinder asBinder() {
                return this.remote;
            }

            // Rethrows a checked exception without declaring it.
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // Erasure turns the cast into a no-op, so the original exception object is thrown
                // as is. The RuntimeException return type lets callers write throw rethrow(e),
                // which the compiler treats as ending the method.
                throw (T) thrown;
            }
        }
    }
}
