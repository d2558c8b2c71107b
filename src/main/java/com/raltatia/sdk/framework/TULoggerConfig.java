/*
 * Immutable settings for one SDK's logger: it keeps the passed identifiers and versions and
 * derives its log locations from them. The directory is the app files dir plus
 * TLogs/<sdkReportingName>/, and it holds <sdkReportingName>.tdinfo and <sdkReportingName>.tlog.
 * All fields are set once in the constructor.
 */
package com.raltatia.sdk.framework;

import android.content.Context;


import java.io.File;

class TULoggerConfig {
    private static final String DINFOSUFFIX = ".tdinfo";
    private static final String LOGFOLDERNAME = "TLogs";
    private static final String LOGSUFFIX = ".tlog";
    private final Context context;
    private final String dbVer;
    private final String deploymentKey;
    private final String gps_version;
    private final File mainDeviceInfoFile;
    private final File mainLogDirectory;
    private final File mainLogFile;
    private final String sdkReportingName;
    private final String sdkVer;

    public final Context getContext() {
        return this.context;
    }

    public final String getDbVer() {
        return this.dbVer;
    }

    public final String getDeploymentKey() {
        return this.deploymentKey;
    }

    public final String getGPSVersion() {
        return this.gps_version;
    }

    public File getMainDeviceInfoFile() {
        return this.mainDeviceInfoFile;
    }

    public final File getMainLogDirectory() {
        return this.mainLogDirectory;
    }

    public final File getMainLogFile() {
        return this.mainLogFile;
    }

    public final String getSdkReportingName() {
        return this.sdkReportingName;
    }

    public final String getSdkVer() {
        return this.sdkVer;
    }

    public TULoggerConfig(Context context, String deploymentKey, String sdkReportingName, String sdkVer, String dbVer, String gps_version) {
        this.context = context;
        this.deploymentKey = deploymentKey;
        this.sdkReportingName = sdkReportingName;
        this.sdkVer = sdkVer;
        this.dbVer = dbVer;
        this.gps_version = gps_version;
        // The directory must be derived before the two files, which are placed inside it. Building
        // File objects here does not create anything on disk.
        this.mainLogDirectory = deriveMainLogDirectory();
        this.mainDeviceInfoFile = new File(this.mainLogDirectory, sdkReportingName + DINFOSUFFIX);
        this.mainLogFile = new File(this.mainLogDirectory, sdkReportingName + LOGSUFFIX);
    }

    private File deriveMainLogDirectory() {
        // For a files dir of /x and a name of sdk, this gives /x/TLogs/sdk/.
        return new File(this.context.getFilesDir().getAbsolutePath() + "/" + LOGFOLDERNAME + "/" + this.sdkReportingName + "/");
    }

    @Override // java.lang.Object
    public String toString() {
        // The text leaves out the Context and the derived files. Because equals and hashCode
        // compare this text, configs with equal strings but different Contexts count as equal.
        StringBuilder buff = new StringBuilder("TULC: [deploymentKey=");
        buff.append(this.deploymentKey);
        buff.append(", sdkReportingName=");
        buff.append(this.sdkReportingName);
        buff.append(", sdkVer=");
        buff.append(this.sdkVer);
        buff.append(", dbVer=");
        buff.append(this.dbVer);
        buff.append(", gps_version=");
        return buff.append(this.gps_version).append("]").toString();
    }

    @Override // java.lang.Object
    public int hashCode() {
        return toString().hashCode();
    }

    @Override // java.lang.Object
    public boolean equals(Object object) {
        // Null and non-TULoggerConfig objects never match. Otherwise the two toString texts are
        // compared, which keeps equals consistent with hashCode.
        if (object == null) {
            return false;
        }
        if (!(object instanceof TULoggerConfig)) {
            return false;
        }
        TULoggerConfig other = (TULoggerConfig) object;
        return toString().equals(other.toString());
    }
}
