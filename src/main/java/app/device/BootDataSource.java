/*
 * Trigger source for device boot: reports DEVICE_BOOT_TRIGGER as its type and a one-element list
 * holding DEVICE_BOOT as its states.
 */
package app.device;

import java.util.List;

import app.trigger2.BaseTrigger;
import app.trigger2.LocationTrigger;
import app.trigger2.TriggerState;

import kotlin.collections.CollectionsKt;

public final class BootDataSource extends BaseTrigger {

    /**
     * Public and not final, so getTriggerType returns whatever was last assigned here.
     */
    public LocationTrigger trigger;
    public final List<TriggerState> types;

    @Override
    public final LocationTrigger getTriggerType() {
        return this.trigger;
    }

    @Override
    public final List<TriggerState> getTriggerStates() {
        return this.types;
    }

    public BootDataSource() {
        this.trigger = LocationTrigger.DEVICE_BOOT_TRIGGER;
        // Kotlin's single-element listOf gives a fixed-size list.
        this.types = CollectionsKt.listOf(TriggerState.DEVICE_BOOT);
    }
}
