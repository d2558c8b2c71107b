/*
 * Reports whether the cell info source currently sees a cell of the radio technology named by the
 * trigger type. LTE, GSM and CDMA scan the listed cell infos and stop at the first entry of the
 * matching class. NR defers to the source's hasNrCell check. WCDMA additionally requires the
 * source's capabilities to report WCDMA support. If the data source has no cell info source, every
 * branch falls through to false.
 */
package app.trigger2

import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import app.config2.Task
import app.device.CellDataSource
import app.trigger.TriggerBase

class CellTrigger(
    private val triggerType: CellTriggerType,
    private val dataSource: CellDataSource): TriggerBase(dataSource) {

    private val type: TriggerState = triggerType.triggerType

    override fun shouldTrigger(task: Task): Boolean {
        when (triggerType) {
            CellTriggerType.LTE_CELL -> {
                // The return inside let leaves shouldTrigger directly; the block is skipped only
                // when cellInfoSource is null, so LTE with no source reaches the final return
                // false, and an empty cellInfos list also yields false.
                dataSource.cellInfoSource?.let { cellMonitoringListener ->
                    var hasLteCell = false
                    for (info in cellMonitoringListener.cellInfos()) {
                        if (info is CellInfoLte) {
                            hasLteCell = true
                            break
                        }
                    }
                    return hasLteCell
                }
            }
            CellTriggerType.NR_CELL -> {
                // NR presence is not found by scanning cellInfos here; hasNrCell decides it
                // entirely.
                dataSource.cellInfoSource?.let { cellMonitoringListener ->
                    return cellMonitoringListener.hasNrCell()
                }
            }
            CellTriggerType.GSM_CELL -> {
                dataSource.cellInfoSource?.let { cellMonitoringListener ->
                    var hasGsmCell = false
                    for (info in cellMonitoringListener.cellInfos()) {
                        if (info is CellInfoGsm) {
                            hasGsmCell = true
                            break
                        }
                    }
                    return hasGsmCell
                }
            }
            CellTriggerType.CDMA_CELL -> {
                dataSource.cellInfoSource?.let { cellMonitoringListener ->
                    var hasCdmaCell = false
                    for (info in cellMonitoringListener.cellInfos()) {
                        if (info is CellInfoCdma) {
                            hasCdmaCell = true
                            break
                        }
                    }
                    return hasCdmaCell
                }
            }
            CellTriggerType.WCDMA_CELL -> {
                dataSource.cellInfoSource?.let { cellMonitoringListener ->
                    var hasWcdmaCell = false
                    for (info in cellMonitoringListener.cellInfos()) {
                        // The support check runs once per cell info inside the loop; when WCDMA is
                        // unsupported, no entry can match, so a list holding a CellInfoWcdma still
                        // yields false.
                        if (cellMonitoringListener.capabilities.isWcdmaSupported()) {
                            if (info is CellInfoWcdma) {
                                hasWcdmaCell = true
                                break
                            }
                        }
                    }
                    return hasWcdmaCell
                }
            }
        }
        // Reached only when cellInfoSource is null, since every branch returns inside its let
        // block.
        return false
    }

    override fun getTrigger(): TriggerState = type
}
