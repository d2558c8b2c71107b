package serverresponse

import android.os.Bundle
import android.os.SystemClock
import app.config.ServerResponseTestConfig
import app.jobs.ServerResponseResult
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory
import kotlin.math.abs

/**
 * The UDP side of the server response test: a sender puts numbered packets on [socket] at a fixed
 * interval, the server echoes them, and a receiver thread notes when each comes back. Times are
 * elapsedRealtime milliseconds. The waiting test is woken through this object's monitor.
 */
class ServerResponseHelper {
    /**
     * Set by the receiver when it ends and by stopReceiver. The receive loop reads it only between
     * receives, so a receive already waiting is not cut short by it.
     */
    @Volatile
    var finished = false

    /** Send time of each packet; slot 0 is -1 when sending failed, -2 when a send threw. */
    @Volatile
    var sendTimes = LongArray(1)
    var socket: DatagramSocket? = null

    /** Receiver's output: receive times, packet numbers in arrival order, and its status. */
    val results = Bundle()

    private var receiver: Thread? = null

    /** Records the send times of a [PacketSender], or its failure. */
    inner class SendCallback {
        /**
         * The sender passes the same array after filling each slot. Readers therefore see the
         * times so far, and slots not yet sent stay 0.
         */
        fun onSent(times: LongArray) {
            sendTimes = times
        }

        fun onFailed(sendError: Boolean) {
            // Replaces the array with one negative slot, which calculateStats counts as nothing
            // sent. Unlike onSent, it wakes the waiter at once.
            sendTimes = LongArray(1) { if (sendError) -2L else -1L }
            wake()
        }
    }

    /** Receives up to [packetCount] echoes of [packetSize] bytes until [testDurationMs] passes. */
    fun startReceiver(packetSize: Int, testDurationMs: Long, packetCount: Int, threadFactory: ThreadFactory) {
        // Without a socket, no thread starts and nothing calls wake.
        val socket = socket ?: return
        receiver = threadFactory.newThread {
            val receiveTimes = LongArray(packetCount)
            val indices = IntArray(packetCount)
            // At least 4 bytes, so data[0] exists even for empty packets. An echo longer than the
            // buffer is cut to its size.
            val buffer = ByteArray(maxOf(packetSize, 4))
            val end = SystemClock.elapsedRealtime() + testDurationMs
            var received = 0
            var status = ErrorCode.COMPLETED.value
            // Ends at the expected count, at the deadline, or once finished is set.
            while (received < packetCount && SystemClock.elapsedRealtime() < end && !finished) {
                val packet = DatagramPacket(buffer, buffer.size)
                try {
                    socket.receive(packet)
                } catch (e: SocketTimeoutException) {
                    // The times received so far are still stored below with this status.
                    status = ErrorCode.TIMEOUT.value
                    break
                } catch (e: Exception) {
                    status = ErrorCode.ERROR.value
                    break
                }
                // Unfilled slots stay 0, which calculateStats reads as the end of the echoes.
                receiveTimes[received] = SystemClock.elapsedRealtime()
                // The number comes from the payload because echoes can return out of order or not
                // at all.
                indices[received] = packetNumber(packet.data, packet.length)
                received++
            }
            results.putLongArray("srtest_2", receiveTimes)
            results.putIntArray("srtest_3", indices)
            results.putInt("srtest_5", status)
            // Written after the results, so a thread that reads finished as true also sees them.
            finished = true
            wake()
        }.also { it.start() }
    }

    /**
     * The loop stops before its next receive.
     */
    fun stopReceiver() {
        finished = true
        receiver?.interrupt()
    }

    /**
     * notifyAll needs the monitor held, and the waiting test waits on this same object.
     */
    private fun wake() {
        synchronized(this) {
            (this as Object).notifyAll()
        }
    }

    /** Sends [packetCount] numbered packets to [address] (the server's echo port) every [intervalMs]. */
    class PacketSender(
        private val socket: DatagramSocket?,
        private val address: InetAddress,
        private val packetSize: Int,
        private val packetCount: Int,
        private val intervalMs: Int,
        private val callback: SendCallback,
        threadFactory: ThreadFactory
    ) {
        /**
         * One thread, so packets leave in number order.
         */
        val executor: ExecutorService = Executors.newSingleThreadExecutor(threadFactory)

        fun start(): Future<*> = executor.submit {
            val socket = socket
            // No socket counts as a failure but not a send error, so slot 0 becomes -1.
            if (socket == null) {
                callback.onFailed(false)
                return@submit
            }
            val times = LongArray(packetCount)
            try {
                for (i in 0 until packetCount) {
                    val payload = ByteArray(packetSize)
                    writePacketNumber(payload, i)
                    // The time is taken before send, so each latency includes the send call.
                    times[i] = SystemClock.elapsedRealtime()
                    callback.onSent(times)
                    socket.send(DatagramPacket(payload, payload.size, address, ECHO_PORT))
                    // There is no pause after the last packet.
                    if (i < packetCount - 1) {
                        Thread.sleep(intervalMs.toLong())
                    }
                }
            } catch (e: InterruptedException) {
                // Cancelling ends quietly and keeps the send times already reported.
                return@submit
            } catch (e: Exception) {
                // Any send failure overwrites the times with the -2 marker.
                callback.onFailed(true)
            }
        }
    }

    companion object {
        /** UDP port the test servers echo on. */
        const val ECHO_PORT = 5060

        private fun writePacketNumber(payload: ByteArray, number: Int) {
            if (payload.size >= 4) {
                // Big-endian, so 258 becomes the bytes 0, 0, 1, 2.
                for (b in 0 until 4) payload[b] = (number shr (24 - 8 * b)).toByte()
            } else if (payload.isNotEmpty()) {
                // Below 4 bytes only the low byte fits, so numbers wrap at 256 (300 reads back as
                // 44).
                payload[0] = number.toByte()
            }
        }

        /**
         * The inverse of writePacketNumber. It relies on the buffer having at least one byte.
         */
        private fun packetNumber(data: ByteArray, length: Int): Int =
            if (length >= 4) {
                (0 until 4).fold(0) { acc, b -> (acc shl 8) or (data[b].toInt() and 0xFF) }
            } else {
                data[0].toInt() and 0xFF
            }

        /**
         * Latency of each echoed packet (receive time minus its send time): min, max and mean;
         * jitter, the change in latency from one echo to the next: min, max and mean. A packet that
         * comes back after a later-numbered one is discarded (out of order); a packet sent and never
         * echoed is lost.
         */
        @JvmStatic
        fun calculateStats(
            config: ServerResponseTestConfig,
            receiveTimes: LongArray,
            sendTimes: LongArray,
            packetIndices: IntArray?,
            result: ServerResponseResult
        ) {
            // Failure markers (-1, -2) and unsent zero slots are not counted.
            val sent = sendTimes.count { it > 0 }
            val latencies = ArrayList<Double>()
            var discarded = 0
            var highest = -1
            for (i in receiveTimes.indices) {
                if (receiveTimes[i] == 0L) break
                // Without indices, arrival order is taken as the packet number.
                val index = packetIndices?.getOrNull(i) ?: i
                // A number with no send slot is skipped entirely and ends up counted as lost.
                if (index !in sendTimes.indices) continue
                // Arrivals 0, 2, 1: packet 1 comes after 2 and is discarded.
                if (index < highest) {
                    discarded++
                    continue
                }
                highest = index
                // A repeated number is not below highest, so a duplicate echo adds a second
                // latency.
                latencies.add((receiveTimes[i] - sendTimes[index]).toDouble())
            }
            // Sent 10, 7 latencies and 1 discarded give 2 lost. The result is clamped because
            // duplicates can push the count below zero.
            val lost = (sent - latencies.size - discarded).coerceAtLeast(0)
            result.packetsSent = sent
            result.packetsDiscarded = discarded
            result.packetsDiscardPercent = if (sent > 0) discarded * 100.0 / sent else 0.0
            result.packetsLost = lost
            result.packetsLostPercent = if (sent > 0) lost * 100.0 / sent else 0.0
            // Success needs at least one echo and no more sends than the config asked for.
            result.success = latencies.isNotEmpty() && sent <= config.packetCount
            if (latencies.isEmpty()) return
            result.minLatency = latencies.min()
            result.maxLatency = latencies.max()
            result.avgLatency = latencies.average()
            // Latencies 40, 55, 45 give jitters 15 and 10, mean 12.5.
            val jitters = latencies.zipWithNext { a, b -> abs(b - a) }
            // A single latency yields no jitter, and the jitter fields keep their old values.
            if (jitters.isNotEmpty()) {
                result.minJitter = jitters.min()
                result.maxJitter = jitters.max()
                result.avgJitter = jitters.average()
            }
        }
    }
}
