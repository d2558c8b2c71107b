/*
 * Holds what TrafficMonitor reads on each sample: the app's UID info and the consumer whose
 * session collects samples; thread starts null.
 */
package app.net;

import java.util.concurrent.ThreadFactory;

import video.measurement.ScreenStateTriggerType;

public final class MonitorState {
    public final AppInfo uidInfo;
    public Thread thread;
    public final ScreenStateTriggerType consumer;

    public MonitorState(AppInfo appInfo, ScreenStateTriggerType screenStateTriggerType, ThreadFactory threadFactory) {
        this.uidInfo = appInfo;
        this.consumer = screenStateTriggerType;
    }
}
