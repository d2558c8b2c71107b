/*
 * Lists the kinds of execution, each with a fixed integer id that getId returns. The id is not the
 * ordinal: no constant has 8 or 9, so SET_APP_VISIBLE has ordinal 7 but id 10.
 */
package app.tasks;

public enum
    ExecutionType
{
    INITIALISE_SDK(1),
    SCHEDULE_TASK(2),
    START_MONITORING(3),
    STOP_MONITORING(4),
    INITIALISE_TASKS(5),
    RESCHEDULE_TASKS(6),
    SET_CONSENT(7),
    SET_APP_VISIBLE(10),
    POKE_SDK_AFTER_UPGRADE(11),
    SDK_TASK_CONFIG(12),
    STOP_TASK(13),
    ;

    private final int id;
    ExecutionType(final int id) {
        this.id = id;
    }

    public final int getId() {
        return id;
    }
}
