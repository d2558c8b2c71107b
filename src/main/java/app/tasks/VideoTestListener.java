/*
 * Sends video test callbacks to a remote listener over Binder. In Proxy2, onVideoResult passes a
 * VideoResourceData both ways under code 1, and onVideoComplete sends only the interface token
 * under code 2. The Stub class holds the proxy and a shared default code.
 */
package app.tasks;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import video.VideoResourceData;

public interface
    VideoTestListener
    extends IInterface
{
    void onVideoResult(VideoResourceData data) throws RemoteException;
    void onVideoComplete();

    abstract class Stub
        extends Binder
        implements VideoTestListener
    {
        public static final int defaultCode = 0;

        /**
         * Each method writes the token and any data to a pooled parcel, makes a two-way transact
         * call on remote, checks the reply for a remote exception, and recycles both parcels.
         */
        public static final class Proxy2 implements VideoTestListener {

            public IBinder remote;

            public Proxy2(IBinder r) {
                this.remote = r;
            }

            @Override

            public final void onVideoComplete() {
                try {
                    final Parcel data = Parcel.obtain();
                    final Parcel reply = Parcel.obtain();
                    try {
                        // No arguments follow the token; the receiver learns the event from code 2
                        // alone.
                        data.writeInterfaceToken("com.raltatia.sdk.data.task.OnVideoTestListener");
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
             * Declares RemoteException, so it needs no rethrow, unlike onVideoComplete.
             */
            @Override

            public final void onVideoResult(final VideoResourceData data) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.raltatia.sdk.data.task.OnVideoTestListener");
                    // The 1 before the object is a presence flag, the same non-zero form the reply
                    // is checked with below.
                    obtain.writeInt(1);
                    data.writeToParcel(obtain, 0);
                    if (!this.remote.transact(1, obtain, obtain2, 0)) {
                        final int defaultCode = Stub.defaultCode;
                    }
                    obtain2.readException();
                    // A non-zero int means the remote side wrote the object back, and
                    // readFromParcel then overwrites data in place so the caller sees the
                    // listener's changes. A zero leaves data as it was sent.
                    if (obtain2.readInt() != 0) {
                        data.readFromParcel(obtain2);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }


            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            // Rethrows a checked exception without declaring it.
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The cast is erased, so the caught exception is thrown unchanged without being
                // declared.
                throw (T) thrown;
            }
        }
    }

}
