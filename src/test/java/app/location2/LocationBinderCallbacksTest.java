/*
 * Feeds hand-built binder parcels to ResultNotifier.onTransact and checks how its
 * TaskCompletionSource is settled. It also round-trips a PendingLocationUpdate through a Parcel.
 * resultCall writes the interface token, the int 1 that AIDL places before a non-null parcelable,
 * and a StatusResult. transact rewinds the data, sends transaction code 1 and recycles both
 * parcels whatever happens.
 */
package app.location2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.BadParcelableException;
import android.os.Parcel;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The fused-location callback stubs settle their tasks from the status a binder call carries, and
 * the update registration parcel reads back as written.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationBinderCallbacksTest {
    /**
     * Written at the head of every call parcel as its interface token.
     */
    private static final String DESCRIPTOR =
            "com.google.android.gms.location.internal.IFusedLocationProviderCallback";

    private static Parcel resultCall(Status status) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        // In AIDL's layout, 1 marks that a non-null parcelable follows.
        data.writeInt(1);
        new StatusResult(status).writeToParcel(data, 0);
        return data;
    }

    private static void transact(ResultNotifier notifier, Parcel data) throws Exception {
        // Writing leaves the position at the end of the data, so it is rewound before onTransact
        // reads from the start.
        data.setDataPosition(0);
        Parcel reply = Parcel.obtain();
        try {
            // Code 1 with flags 0 is an ordinary two-way call. A reply parcel is supplied even
            // though no test reads it.
            notifier.onTransact(1, data, reply, 0);
        } finally {
            // Recycling happens in finally, so both parcels are released even when onTransact
            // throws, as in unreadArgumentsAreRejected.
            data.recycle();
            reply.recycle();
        }
    }

    @Test
    public void successStatusCompletesTaskWithValue() throws Exception {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        transact(new ResultNotifier(Boolean.TRUE, source), resultCall(Status.RESULT_SUCCESS));
        assertTrue(source.getTask().isSuccessful());
        // assertSame requires the exact Boolean instance given to the constructor, not just an
        // equal value.
        assertSame(Boolean.TRUE, source.getTask().getResult());
    }

    @Test
    public void failedStatusFailsTaskWithApiException() throws Exception {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        transact(new ResultNotifier(Boolean.TRUE, source), resultCall(Status.RESULT_TIMEOUT));
        assertFalse(source.getTask().isSuccessful());
        ApiException error = (ApiException) source.getTask().getException();
        // The ApiException carries the code from the status in the parcel. Status.RESULT_TIMEOUT
        // becomes CommonStatusCodes.TIMEOUT.
        assertEquals(CommonStatusCodes.TIMEOUT, error.getStatusCode());
    }

    @Test
    public void unreadArgumentsAreRejected() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        Parcel data = resultCall(Status.RESULT_SUCCESS);
        // An extra int after the status leaves unread data in the parcel, and the call is expected
        // to throw BadParcelableException.
        data.writeInt(7);
        assertThrows(BadParcelableException.class,
                () -> transact(new ResultNotifier(null, source), data));
        // The throw happens before the task is settled, so the task stays incomplete.
        assertFalse(source.getTask().isComplete());
    }

    @Test
    public void updateRegistrationReadsBackWithoutTagOnNewPlatforms() {
        Parcel parcel = Parcel.obtain();
        // Request id 3 with the tag "tag" and the attribution tag "attribution". The three other
        // arguments are null.
        new PendingLocationUpdate(3, null, null, null, "tag", "attribution").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PendingLocationUpdate read = PendingLocationUpdate.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(3, read.requestId);
        // Under the SDK level Robolectric runs here, the tag written as "tag" reads back as null,
        // while the attribution tag survives.
        assertNull(read.tag);
        assertEquals("attribution", read.attributionTag);
    }
}
