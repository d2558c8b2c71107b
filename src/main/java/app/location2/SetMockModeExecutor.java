/*
 * Runs the mock-mode call on the client, taking the second argument as the task source.
 */
package app.location2;

import k4.o_2;

public final class SetMockModeExecutor implements o_2 {
    public final boolean mockEnabled;

    @Override
    public final void d(j4.a_2.e_2 client, Object obj) {
        boolean enabled = this.mockEnabled;
        o0_2 locationClient = (o0_2) client;
        h5.k_2 taskCompletionSource = (h5.k_2)obj;
        j4.a_2.f_2 clientKey = s_2.j;

        // If K accepts b5.o_2.c, the result arrives later through TaskResultHolder; otherwise
        // K(enabled) is called on the object from B() and the source is given a(null) at once.
        if (locationClient.K(b5.o_2.c)) {
            ((m1_2)locationClient.B()).m0(enabled, new TaskResultHolder(null, taskCompletionSource));
        } else {
            ((m1_2)locationClient.B()).K(enabled);
            taskCompletionSource.a(null);
        }
    }

    public SetMockModeExecutor(boolean mockEnabled) {
        this.mockEnabled = mockEnabled;
    }
}
