/*
 * Holds one callback, null until assigned, that receives a trigger together with its list of
 * states.
 */
package app.trigger;

import app.trigger2.BaseTrigger;
import app.trigger2.TriggerState;

import java.util.List;

public final class TestCallbackHolder {
    public Callback callback;

    public interface Callback {
        void onResult(BaseTrigger trigger, List<? extends TriggerState> list);
    }
}
