/*
 * Converts OperatorNetwork to and from a JSON object for Moshi. fromJson matches keys by index
 * against options, skips unknown keys and rejects a null or absent networkId or name. It also
 * records in a bit mask which of the four optional strings appeared. When all four did, it calls
 * the constructor directly; otherwise it calls a cached reflective constructor that fills the
 * absent ones with their defaults. toJson writes all six fields in a fixed order.
 */
package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OperatorNetworkJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OperatorNetwork>() {
  private val options: JsonReader.Options = JsonReader.Options.of("networkId", "name", "hexColor",
      "twitterHandle", "logoUrlSmall", "logoUrlLarge")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "networkId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "name")

  /**
   * One nullable adapter serves all four optional fields, so an explicit JSON null is accepted
   * there.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "hexColor")

  @Volatile
  private var constructorRef: Constructor<OperatorNetwork>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("OperatorNetwork").append(')') }

  override fun fromJson(reader: JsonReader): OperatorNetwork {
    var networkId: Int? = null
    var name: String? = null
    var hexColor: String? = null
    var twitterHandle: String? = null
    var logoUrlSmall: String? = null
    var logoUrlLarge: String? = null
    // Starts with every bit set; bits 2 to 5 stand for the four optional parameters and are
    // cleared as each key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          networkId = intAdapter.fromJson(reader)
          if (networkId == null) {
            throw Util.unexpectedNull("networkId", "networkId", reader)
          }
        }
        1 -> {
          name = stringAdapter.fromJson(reader)
          if (name == null) {
            throw Util.unexpectedNull("name", "name", reader)
          }
        }
        2 -> {
          hexColor = nullableStringAdapter.fromJson(reader)
          // Clearing the bit marks hexColor as given even when its value is null. An explicit null
          // therefore stays null, while a missing key later gets the default empty string.
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          twitterHandle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          logoUrlSmall = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          logoUrlLarge = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
      }
    }
    reader.endObject()
    // With all four optional bits cleared, the mask is -1 with 0x3C removed, which is 0xffffffc3.
    // If only hexColor was present, the mask is 0xfffffffb and the reflective branch runs.
    return if (mask0 == 0xffffffc3.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      OperatorNetwork(
        networkId = networkId ?: throw Util.missingProperty("networkId", "networkId", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        hexColor = hexColor,
        twitterHandle = twitterHandle,
        logoUrlSmall = logoUrlSmall,
        logoUrlLarge = logoUrlLarge
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          OperatorNetwork::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also{
          this.constructorRef = it }
      // The mask's still-set bits tell the constructor which optional parameters take their
      // defaults. Bits 0 and 1 stay set, but networkId and name have no defaults and are always
      // passed.
      localConstructor.newInstance(
        networkId ?: throw Util.missingProperty("networkId", "networkId", reader),
        name ?: throw Util.missingProperty("name", "name", reader),
        hexColor,
        twitterHandle,
        logoUrlSmall,
        logoUrlLarge,
        mask0,
        /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: OperatorNetwork?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("networkId")
    intAdapter.toJson(writer, value.networkId)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("hexColor")
    // A null optional string goes through the nullable adapter, and whether its key appears then
    // depends on the writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value.hexColor)
    writer.name("twitterHandle")
    nullableStringAdapter.toJson(writer, value.twitterHandle)
    writer.name("logoUrlSmall")
    nullableStringAdapter.toJson(writer, value.logoUrlSmall)
    writer.name("logoUrlLarge")
    nullableStringAdapter.toJson(writer, value.logoUrlLarge)
    writer.endObject()
  }
}
