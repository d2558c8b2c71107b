/*
 * Lists the events that can trigger a test, each with a fixed int code. The static block builds a
 * SparseArray from code to constant, and getTriggerFromInt looks codes up there, returning null
 * for a code with no constant.
 */
package com.raltatia.sdk.framework;

import android.util.SparseArray;

enum TNAT_SDK_TEST_TRIGGER_ENUM {
    OnStart(0),
    ConnectionChange(1),
    LocationChange(2),
    BackgroundFetch(3),
    OnStop(4),
    OnEnteringForeground(5),
    OnEnteringBackground(6),
    OnManualRequest(7),
    OnExport(8),
    OnServerResponseTimer(9),
    OnThroughputTimer(10),
    ConnectionEnd(11),
    ExportStart(12),
    VideoStart(13),
    VideoEnd(14),
    OnCallStart(15),
    OnCallEnd(16),
    OnPassiveTimer(17),
    OnSecondaryCellChange(18),
    OnArchive(19),
    OnBackgroundProcessing(20),
    OnPathReportStart(21),
    OnPathReportEnd(22),
    OnServiceStart(23);

    TNAT_SDK_TEST_TRIGGER_ENUM(int value) {
        this.value = value;
    }

    private final int value;
    private static final SparseArray<TNAT_SDK_TEST_TRIGGER_ENUM> repToEnum;

    static {
        TNAT_SDK_TEST_TRIGGER_ENUM[] values = values();
        repToEnum = new SparseArray<TNAT_SDK_TEST_TRIGGER_ENUM>(values.length);

        for (TNAT_SDK_TEST_TRIGGER_ENUM e : values) {
            // A repeated code throws while the enum class initialises, so two constants can never
            // silently share a code.
            if (repToEnum.get(e.getValue()) != null) {
                throw new RuntimeException("Duplicate representation number " + e.getValue() + " for "
                        + e.name() + ", already assigned to "
                        + repToEnum.get(e.getValue()).name());
            }
            repToEnum.put(e.getValue(), e);
        }
    }

    public int getValue() {
        return value;
    }

    public static TNAT_SDK_TEST_TRIGGER_ENUM getTriggerFromInt(int value) {
        return repToEnum.get(value);
    }
}
