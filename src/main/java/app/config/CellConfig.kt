package app.config

/**
 * Which NR cells count (by NR-ARFCN range) and how fresh a cell reading must be.
 */
data class CellConfig(val minNrarfcn: Long, val maxNrarfcn: Long, val freshnessMs: Long)
