/*
 * Keeps the 10 most recent log messages in an 11-slot ring. addNewLog writes at pointer.
 * updatePointer then moves pointer forward, wrapping after slot 10, and moves firstMsgPointer so
 * that the span from first to last holds at most 10 messages. extractErrorLog returns them oldest
 * first and empties the buffer.
 */
package com.raltatia.sdk.framework;

import java.util.ArrayList;
import java.util.List;

class TULogBuffer {
    private static final int MAX_ELEMENTS_FOR_FILE_WRITE = 10;
    private static final int MAX_LOG_LENGTH = 11;
    private boolean isOverFlow;
    private int pointer;
    private int lastMsgPointer = 0;
    private int firstMsgPointer = 0;
    private boolean isEmpty = true;
    private String[] logMessages = new String[11];

    public TULogBuffer() {
        this.isOverFlow = false;
        this.pointer = 0;
    }

    public void addNewLog(String newMessage) {
        this.logMessages[this.pointer] = newMessage;
        this.isEmpty = false;
        updatePointer();
    }

    public List<String> extractErrorLog() {
        List<String> errorLog = new ArrayList<>();
        if (isEmpty()) {
            return errorLog;
        }
        int first = this.firstMsgPointer;
        int wrapIndex = 0;
        // After 12 messages, slots 0 to 10 hold messages 1 to 11 and slot 0 is then overwritten by
        // message 12, leaving first at 2 and last at 0. The wrap branch returns slots 2 to 10 and
        // then 0, which are messages 3 to 12.
        if (first < this.lastMsgPointer) {
            for (int index = first; index < this.lastMsgPointer + 1; index++) {
                errorLog.add(this.logMessages[index]);
            }
        } else if (first > this.lastMsgPointer) {
            for (int index = first; index < 11; index++) {
                errorLog.add(this.logMessages[index]);
            }
            while (wrapIndex < this.lastMsgPointer + 1) {
                errorLog.add(this.logMessages[wrapIndex]);
                wrapIndex++;
            }
        } else if (first == 0 && this.lastMsgPointer == 0) {
            errorLog.add(this.logMessages[0]);
        }
        // Only the pointers are reset, so old strings remain in the array until they are
        // overwritten.
        resetBuffer();
        return errorLog;
    }

    public void resetBuffer() {
        this.pointer = 0;
        this.lastMsgPointer = 0;
        this.firstMsgPointer = 0;
        this.isEmpty = true;
        this.isOverFlow = false;
    }

    public boolean isEmpty() {
        return this.isEmpty;
    }

    private void updatePointer() {
        int updatedPointer = this.pointer;
        this.lastMsgPointer = updatedPointer;
        if (this.isOverFlow) {
            this.isOverFlow = false;
            this.firstMsgPointer++;
        } else {
            int updatedFirstMsgPointer = this.firstMsgPointer;
            if (updatedFirstMsgPointer <= updatedPointer) {
                // Until slot 9 is written the offset is negative and first stays 0. Writing slot 9
                // or 10 moves first to the written slot minus 9.
                int pointerOffset = (updatedPointer + 1) - 10;
                if (pointerOffset >= 0) {
                    this.firstMsgPointer = pointerOffset;
                }
            } else {
                // Reached when first lies past the wrapped write position, and first becomes the
                // written slot plus 2. For example, writing slot 1 with first at 2 moves first to
                // 3.
                int positiveOffset = (updatedPointer + 1) + 11;
                this.firstMsgPointer = positiveOffset - 10;
            }
        }
        if (this.firstMsgPointer == 11) {
            this.firstMsgPointer = 0;
        }
        if (updatedPointer == 10) {
            this.pointer = 0;
            this.isOverFlow = true;
            return;
        }
        this.pointer = updatedPointer + 1;
    }
}
