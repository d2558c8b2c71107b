package app.buffer

import okio.Buffer
import okio.Options
import okio.Segment

object BufferUtil {
    @JvmField
    val HEX_DIGITS =
            "0123456789abcdef".toByteArray()

    /**
     * Reads the line that ends at index `newline` and consumes its terminator,
     * which is either `\n` or `\r\n`.
     */
    @JvmStatic
    fun readUtf8Line(source: Buffer, newline: Long): String {
        // The `newline > 0` check keeps `newline - 1` in range. A '\r' is dropped only when it
        // sits right before '\n'. For "ab\r\n" with newline = 3, this reads "ab" and skips 2
        // bytes.
        return if (newline > 0 && source[newline - 1] == '\r'.toByte()) {
            // Read everything until '\r\n', then skip the '\r\n'.
            val result = source.readUtf8(newline - 1)
            source.skip(2)
            result
        } else {
            // Read everything until '\n', then skip the '\n'.
            val result = source.readUtf8(newline)
            source.skip(1)
            result
        }
    }

    /**
     * Returns the index of the option in `options` that is a prefix of the bytes in `source`,
     * or -1 if there is none. If `source` runs out before a decision can be made and
     * `selectTruncated` is true, returns -2.
     */
    @JvmStatic
    fun selectPrefix(source: Buffer, options: Options, selectTruncated: Boolean): Int {
        // With an empty buffer no byte can decide. It returns -2 if the caller asked about
        // truncation, otherwise -1.
        val head = source.head ?: return if (selectTruncated) -2 else -1

        var s: Segment? = head
        var data = head.data
        var offset = head.pos
        var limit = head.limit

        val trie = options.trie
        var trieOffset = 0
        var result = -1

        // Each pass handles one scan or select node of the trie.
        whileLoop@ while (true) {
            // Each node starts with two ints: the node kind or size, then the option index that
            // ends at this node, or -1 if none.
            val scanOrSelect = trie[trieOffset++]
            val possibleResult = trie[trieOffset++]
            if (possibleResult != -1) {
                // This keeps the longest option matched so far. It is returned if a later byte
                // fails to match.
                result = possibleResult
            }

            val nextStep: Int

            // The bytes ran out before this node. A longer option could still match, so the answer
            // is decided after the loop.
            if (s == null) {
                break@whileLoop
            } else if (scanOrSelect < 0) {
                // Scan: take multiple bytes from the buffer and the trie, looking for any mismatch.
                val scanByteCount = -1 * scanOrSelect
                // A negative value means a scan of that many literal bytes. For -3, it compares
                // trie[trieOffset] through trie[trieOffset + 2].
                val lastScanByte = trieOffset + scanByteCount
                while (true) {
                    val byte = data[offset++].toInt() and 0xff
                    if (byte != trie[trieOffset++]) return result // Fast-path miss.
                    val scanComplete = trieOffset == lastScanByte
                    // Segments form a circular list. Arriving back at head means every byte has
                    // been read.
                    if (offset == limit) {
                        s = s!!.next!!
                        data = s.data
                        offset = s.pos
                        limit = s.limit
                        if (s === head) {
                            if (!scanComplete) {
                                break@whileLoop // Exhausted in the middle of a scan.
                            }
                            s = null // Exhausted right after the scan; the next node decides.
                        }
                    }
                    if (scanComplete) {
                        nextStep = trie[trieOffset]
                        break
                    }
                }

            } else {
                // Select: take one byte from the buffer and find a match in the trie.
                val selectChoiceCount = scanOrSelect
                val byte = data[offset++].toInt() and 0xff
                val selectLimit = trieOffset + selectChoiceCount
                while (true) {
                    if (trieOffset == selectLimit) return result
                    if (byte == trie[trieOffset]) {
                        // The next steps follow the choice bytes in the same order, so each sits
                        // selectChoiceCount ints after its byte.
                        nextStep = trie[trieOffset + selectChoiceCount]
                        break
                    }
                    trieOffset++
                }
                if (offset == limit) {
                    s = s.next!!
                    data = s.data
                    offset = s.pos
                    limit = s.limit
                    if (s === head) {
                        s = null // Buffer exhausted.
                    }
                }
            }

            // A non-negative step is a complete option index. A negative step is the negated trie
            // offset of the next node.
            if (nextStep >= 0) return nextStep
            trieOffset = -nextStep
        }

        // With selectTruncated, -2 says more data could change the answer.
        if (selectTruncated) return -2
        return result
    }
}
