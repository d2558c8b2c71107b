/*
 * Holds this process's UID, captured at construction, plus a running flag.
 */
package app.net;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AppInfo {
    public final int uid = android.os.Process.myUid();
    public AtomicBoolean running;
}
