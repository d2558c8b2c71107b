/*
 * Compares the repository's cellular state with the trigger type: CONNECTED requires
 * ConnectionState.CONNECTED, and any other type requires DISCONNECTED.
 */
package app.trigger2

import app.config.ConnectionState
import app.config2.Task
import app.device.CellularConnectedStateDataSource
import app.trigger.TriggerBase

class CellularConnectedTrigger(
    private val cellularConnectedTriggerType: CellularConnectedTriggerType,
    private val dataSource: CellularConnectedStateDataSource) : TriggerBase(dataSource) {

    private val type: TriggerState = cellularConnectedTriggerType.triggerType

    override fun shouldTrigger(task: Task): Boolean {
        return if (cellularConnectedTriggerType == CellularConnectedTriggerType.CONNECTED) {
            dataSource.connectionRepository.cellularState() == ConnectionState.CONNECTED
        } else {
            dataSource.connectionRepository.cellularState() == ConnectionState.DISCONNECTED
        }
    }

    override fun getTrigger(): TriggerState = type
}
