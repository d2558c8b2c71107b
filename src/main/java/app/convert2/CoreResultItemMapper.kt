package app.convert2

import org.json.JSONObject
import result.DeviceSnapshot

/**
 * Maps one item of a core result, a device snapshot, with its header, the way
 * [MultiTypeResultMapper] in mode 0 maps it.
 */
internal class CoreResultItemMapper : BaseResultMapper<DeviceSnapshot>() {

    override fun map(input: DeviceSnapshot): JSONObject = input.toJson()

    /**
     * Reverse goes through MultiTypeResultMapper's parser, so both mappers read a snapshot the
     * same way.
     */
    override fun reverse(input: JSONObject): DeviceSnapshot = MultiTypeResultMapper.parseNetworkInfo(input)
}
