/*
 * Bundles an encoder and cryptor with a UTF-8 charset and a settable sessionKeys reporter,
 * initially null.
 */
package app.crypto

import app.crash.CrashReporter
import java.nio.charset.Charset

class SecretsCryptor(val encoder: Encoder, val cryptor: Cryptor) {
    val utf8: Charset = Charset.forName("UTF-8")
    var sessionKeys: CrashReporter? = null

}
