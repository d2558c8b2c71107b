package com.raltatia.sdk.framework;

/**
 * The bytes one throughput test of a given size moves down and up.
 */
class TTQoSTestObject {
    private final long bytes;

    public TTQoSTestObject(TTQoSTestSize size) {
        // SIZE_5MB gives 5 × ONE_MIB bytes, the same count each way.
        this.bytes = size.getNumberValue() * TUNumbers.ONE_MIB;
    }

    public long getBytes2Download() {
        return bytes;
    }

    public long getUploadBytes2Send() {
        return bytes;
    }
}
