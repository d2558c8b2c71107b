package serverresponse

/**
 * Outcome of a server response test; [value] is the status stored in the result.
 */
enum class ErrorCode(val value: Int) {
    /**
     * The values are stored with results, so an entry must keep its number when others are added.
     */
    NOT_PERFORMED(0),
    COMPLETED(1),
    ERROR(2),
    TIMEOUT(3),
    DNS_ERROR(4),
    SEND_PACKET_ERROR(5),
    SOCKET_OPEN_FAILURE(6),
    CONNECTION_CHANGED(7)
}
