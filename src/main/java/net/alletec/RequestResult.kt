/*
 * Models the states of a request: idle, loading, success with a byte payload, an endpoint error
 * carrying a response code, or an unknown error. The hand-written equals and hashCode give each
 * result class value semantics.
 */
package net.alletec

import java.util.Arrays

sealed class RequestResult {
    object Idle : RequestResult()
    object Loading : RequestResult()
    /**
     * Equality and hashing use the array contents, so two Success values holding copies of the
     * same bytes are equal. toString prints every byte.
     */
    class Success(val data: ByteArray = ByteArray(0)) : RequestResult() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Success) return false

            if (!data.contentEquals(other.data)) return false

            return true
        }

        override fun toString(): String {
            return "Success(data=${Arrays.toString(data)})"
        }

        override fun hashCode(): Int {
            return data.contentHashCode()
        }
    }

    class EndpointError(val responseCode: Int) : RequestResult() {
        override fun toString(): String {
            return "EndpointError(responseCode=$responseCode)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is EndpointError) return false

            if (responseCode != other.responseCode) return false

            return true
        }

        override fun hashCode(): Int {
            // The response code itself serves as the hash, so equal codes hash alike.
            return responseCode
        }
    }

    /**
     * The constructor takes an Exception but stores it as a Throwable. Equality uses the
     * throwable's own equals together with message equality.
     */
    class UnknownError(throwable: Exception? = null, val message: String = "") : RequestResult() {
        val throwable: Throwable? = throwable

        override fun toString(): String {
            return "UnknownError(throwable=$throwable, message=$message)"
        }


        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UnknownError) return false

            if (throwable != other.throwable) return false
            if (message != other.message) return false

            return true
        }

        override fun hashCode(): Int {
            var result = throwable?.hashCode() ?: 0
            result = 31 * result + message.hashCode()
            return result
        }


    }
}
