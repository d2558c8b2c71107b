package com.raltatia.sdk.framework;

import android.os.Build;

import java.util.Set;

/**
 * The TUVisibleCellInfo class holds information for a cell tower that was "visible" to the device
 * during testing.
 */
final class TUVisibleCellInfo {
    private final TUEnums.NETWORK_CLASS cellType;
    private final long cid;
    private final int lac;
    private final String mcc;
    private final String mnc;
    private final int registrationStatus;

    /**
     * Optional measurements start as "test not performed" and only become a real value or the
     * error code once their setter runs, so a reader can tell "never set" from "set but invalid".
     */
    private int pci = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int rfcn = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int bsic = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int psc = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int bandwidth = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int cpid = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    /**
     * Signal strength starts as the error code, not as "test not performed" like the other
     * measurements, so an unset signal strength reads as an invalid reading.
     */
    private int signalStrength = T_StaticDefaultValues.getDefaultErrorCode();
    private int asu = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int level = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int evdoSNR = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int ecio = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int gsmBER = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int ecno = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int cqi = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int ta = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int rsrp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int rsrq = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int rssnr = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int csiRsrp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int csiRsrq = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int csiSinr = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int ssRsrp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int ssRsrq = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int ssSinr = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private String cellBands = T_StaticDefaultValues.getDefaultEmptyArrayString();
    private String plmnList = T_StaticDefaultValues.getDefaultEmptyArrayString();
    private int rscp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int csgIdentity = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    /**
     * CSG restriction and cell connection status use their own enum "not performed" values, not
     * the shared default code.
     */
    private int csgRestriction = TUEnums.CSG_RESTRICTION.CSG_NOT_PERFORMED.getValue();
    private String csgHnbName = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private int cqiTableIndex = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int csiCqiTableIndex = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private String csiCqiReport = T_StaticDefaultValues.getDefaultEmptyArrayString();
    private int cellConnectionStatus = TUEnums.CELL_CONNECTION_STATUS.NOT_PERFORMED.getValue();

    /**
     * Instantiates a new TUVisibleCellInfo.
     *
     * @param cellType           the cell type
     * @param cid                the cid
     * @param lac                the lac
     * @param mcc                the mcc
     * @param mnc                the mnc
     * @param registrationStatus the registration status
     */
    public TUVisibleCellInfo(final TUEnums.NETWORK_CLASS cellType, final long cid, final int lac,
                             final String mcc, final String mnc, final int registrationStatus) {

        this.cellType = cellType;
        // The cell ID and LAC are range-checked against the cell type, so cellType must be set
        // before these calls can use it; the stored values may differ from the arguments.
        this.cid = TU_Cell_Tower.validateCIDRange(cid, cellType);
        this.lac = TU_Cell_Tower.validateLACRange(lac, cellType);
        // An MCC that fails validation is kept as the default error code string, so getMcc never
        // returns the rejected input.
        this.mcc = (!TU_Cell_Tower.isValidMCCString(mcc)) ? T_StaticDefaultValues.getDefaultErrorCodeString() : mcc;
        // MNC validity depends on the cell type, so the same MNC string can be kept for one
        // network class and replaced with the error code string for another.
        this.mnc = (!TU_Cell_Tower.isValidMNCString(mnc, cellType)) ? T_StaticDefaultValues.getDefaultErrorCodeString() : mnc;
        // The registration status is stored as given, with no range check.
        this.registrationStatus = registrationStatus;
    }

    /**
     * Sets csg hnb name.
     *
     * @param hnbName the hnb name
     */
    public void setCsgHnbName(final String hnbName) {
        // A null or empty name is stored as the error code string, so the getter never returns
        // null or an empty string.
        if (hnbName == null || hnbName.length() == 0) {
            this.csgHnbName = T_StaticDefaultValues.getDefaultErrorCodeString();
        } else {
            this.csgHnbName = hnbName;
        }
    }

    /**
     * Sets csg identity.
     *
     * @param csgIdentity the csg identity
     */
    public void setCsgIdentity(final int csgIdentity) {
        // The accepted range is 0 to 134217727, which is 2^27 - 1 (a 27-bit identity); anything
        // outside, including negatives, becomes the error code.
        if ((csgIdentity < 0) || (csgIdentity > 134217727)) {
            this.csgIdentity = T_StaticDefaultValues.getDefaultErrorCode();
        } else {
            this.csgIdentity = csgIdentity;
        }
    }

    /**
     * Sets csi rsrp.
     *
     * @param csiRSRP the csi rsrp
     */
    public void setCsiRsrp(final int csiRSRP) {
        this.csiRsrp = (!TUSignalStrength.isValidCsiRsrp(csiRSRP)) ? T_StaticDefaultValues.getDefaultErrorCode() : csiRSRP;
    }

    /**
     * Sets csi rsrq.
     *
     * @param csiRSRQ the csi rsrq
     */
    public void setCsiRsrq(final int csiRSRQ) {
        // CSI RSRQ is checked with the plain RSRQ rule, not a CSI-specific one as CSI RSRP and CSI
        // SINR are.
        this.csiRsrq = (!TUSignalStrength.isValidRsrq(csiRSRQ)) ? T_StaticDefaultValues.getDefaultErrorCode() : csiRSRQ;
    }

    /**
     * Sets csi sinr.
     *
     * @param csiSINR the csi sinr
     */
    public void setCsiSinr(final int csiSINR) {
        this.csiSinr = (!TUSignalStrength.isValidCsiSinr(csiSINR)) ? T_StaticDefaultValues.getDefaultErrorCode() : csiSINR;
    }

    /**
     * Sets rscp.
     *
     * @param rscpReported the rscp reported
     */
    public void setRscp(final int rscpReported) {
        this.rscp = !TUSignalStrength.isValidRscp(rscpReported) ? T_StaticDefaultValues.getDefaultErrorCode() : rscpReported;
    }

    /**
     * Sets rssnr. On Exynos hardware the value is always recorded as the error code.
     *
     * @param rssnrReported the rssnr reported
     */
    public void setRssnr(final int rssnrReported) {
        // The hardware name is lower-cased before the check, so "Exynos" and "EXYNOS" both match;
        // on those devices every reported value, valid or not, is replaced with the error code.
        if (!Build.HARDWARE.toLowerCase().contains("exynos")) {
            this.rssnr = !TUSignalStrength.isValidRssnr(rssnrReported) ? T_StaticDefaultValues.getDefaultErrorCode() : rssnrReported;
        } else {
            this.rssnr = T_StaticDefaultValues.getDefaultErrorCode();
        }

    }

    /**
     * Sets signal strength.
     *
     * @param dbm the dbm
     */
    public void setSignalStrength(final int dbm) {
        this.signalStrength = !TUSignalStrength.isValidDbm(dbm) ? T_StaticDefaultValues.getDefaultErrorCode() : dbm;
    }

    /**
     * Sets ss rsrp.
     *
     * @param ssRsrp the ss rsrp
     */
    public void setSsRsrp(final int ssRsrp) {
        this.ssRsrp = !TUSignalStrength.isValidSsRsrp(ssRsrp) ? T_StaticDefaultValues.getDefaultErrorCode() : ssRsrp;
    }

    /**
     * Sets ss rsrq.
     *
     * @param ssRsrq the ss rsrq
     */
    public void setSsRsrq(final int ssRsrq) {
        this.ssRsrq = !TUSignalStrength.isValidSsRsrq(ssRsrq) ? T_StaticDefaultValues.getDefaultErrorCode() : ssRsrq;
    }

    /**
     * Sets ss sinr.
     *
     * @param ssSinr the ss sinr
     */
    public void setSsSinr(final int ssSinr) {
        this.ssSinr = !TUSignalStrength.isValidSsSinr(ssSinr) ? T_StaticDefaultValues.getDefaultErrorCode() : ssSinr;
    }

    /**
     * Validates if the physical cell id (PCI) is within the valid range.
     * <p>
     * For 4G the valid range is 0 - 503, otherwise 0 - 1007. If the PCI is outside this range the
     * test result will be regarded as invalid and the default error code value will be used.
     *
     * @param pci the pci
     * @return boolean boolean
     */
    public static boolean isValidPci(final int pci, final TUEnums.NETWORK_CLASS cellType) {
        // Only the 4G class uses the 0 - 503 range; every other class, including a null cellType,
        // uses 0 - 1007. Both bounds are inclusive, e.g. 503 passes for 4G and 504 fails.
        return (cellType == TUEnums.NETWORK_CLASS._4G) ? !(pci < 0 || pci > 503) : !(pci < 0 || pci > 1007);
    }

    /**
     * Validates if the bsic is within the valid range (0 - 63).
     *
     * @param bsic the bsic
     * @return boolean boolean
     */
    public static boolean isValidBsic(final int bsic) {
        return (!(bsic < 0 || bsic > 63));
    }

    /**
     * Validates if the cpid is within the valid range (0 - 127).
     *
     * @param cpid the cpid
     * @return boolean boolean
     */
    public static boolean isValidCpid(final int cpid) {
        return !(cpid < 0 || cpid > 127);
    }

    /**
     * Validates if the psc is within the valid range (0 - 511).
     *
     * @param psc the psc
     * @return boolean boolean
     */
    public static boolean isValidPsc(final int psc) {
        return !(psc < 0 || psc > 511);
    }

    /**
     * Returns the mobile country code.
     *
     * @return the mobile country code
     */
    public String getMcc() {
        return this.mcc;
    }

    /**
     * Returns the mobile network code.
     *
     * @return the mobile network code
     */
    public String getMnc() {
        return this.mnc;
    }

    /**
     * Returns the cell ID.
     *
     * @return the cell ID
     */
    public long getCid() {
        return this.cid;
    }

    /**
     * Returns the location area code.
     *
     * @return the location area code
     */
    public int getLac() {
        return this.lac;
    }

    /**
     * Returns the signal strength.
     *
     * @return the signal strength
     */
    public int getSignalStrength() {
        return this.signalStrength;
    }

    /**
     * Returns the level.
     *
     * @return the level
     */
    public int getLevel() {
        return this.level;
    }

    /**
     * Returns the Physical cell ID.
     *
     * @return pci
     */
    public int getPci() {
        return this.pci;
    }


    /**
     * Returns the primary scrambling code (PSC). Used in UMTS
     *
     * @return the PSC
     */
    public int getPsc() {
        return this.psc;
    }


    /**
     * Returns the radio frequency channel number.
     *
     * @return the radio frequency channel number
     */
    public int getRfcn() {
        return this.rfcn;
    }


    /**
     * Returns the bandwidth.
     *
     * @return the bandwidth
     */
    public int getBandwidth() {
        return this.bandwidth;
    }

    /**
     * Returns the primary common pilot channel (CPICH). Used in UMTS.
     *
     * @return the CPID
     */
    public int getCpid() {
        return this.cpid;
    }

    /**
     * Returns the Arbitrary Strength Unit (ASU).
     *
     * @return the ASU
     */
    public int getAsu() {
        return this.asu;
    }

    /**
     * Returns the Base Station Identity Code (BSIC).
     *
     * @return the BSIC
     */
    public int getBsic() {
        return this.bsic;
    }

    /**
     * Returns the Ec/Io
     *
     * @return the Ec/Io
     */
    public int getEcio() {
        return this.ecio;
    }


    /**
     * Returns the Ec/No
     *
     * @return the Ec/No
     */
    public int getEcno() {
        return this.ecno;
    }

    /**
     * Returns the Evolution-Data Optimized Signal to Noise Ratio.
     *
     * @return evdo snr
     */
    public int getEvdoSNR() {
        return this.evdoSNR;
    }

    /**
     * Returns the Reference Signal Received Power. Used in LTE networks.
     *
     * @return the RSRP
     */
    public int getRsrp() {
        return this.rsrp;
    }

    /**
     * Returns the Reference Signal Receive Quality. Used in LTE networks.
     *
     * @return the RSRQ
     */
    public int getRsrq() {
        return this.rsrq;
    }

    /**
     * Returns the Received Signal to Noise Ratio.
     *
     * @return the RSSNR
     */
    public int getRssnr() {
        return this.rssnr;
    }

    /**
     * Returns the GSM Bit Error Rate.
     *
     * @return the GSM BER
     */
    public int getGsmBER() {
        return this.gsmBER;
    }

    /**
     * Returns the cell bands.
     *
     * @return the cell bands
     */
    public String getCellBands() {
        return this.cellBands;
    }

    /**
     * Returns the timing advance (TA).
     *
     * @return the TA
     */
    public int getTa() {
        return this.ta;
    }


    /**
     * Returns the channel quality indicator (CQI).
     *
     * @return the Channel quality indicator
     */
    public int getCqi() {
        return this.cqi;
    }

    /**
     * Returns the channel quality indicator (CQI) table index.
     *
     * @return the cqi table index
     */
    public int getCqiTableIndex() {
        return this.cqiTableIndex;
    }

    /**
     * Returns the CSI channel quality indicator table index.
     *
     * @return the Channel quality indicator CSI table index
     */
    public int getCsiCqiTableIndex() {
        return this.csiCqiTableIndex;
    }

    /**
     * Returns the CSI channel quality indicator report.
     *
     * @return the CSI CQI report
     */
    public String getCsiCqiReport() {
        return this.csiCqiReport;
    }

    /**
     * Sets the Arbitrary Strength Unit (ASU).
     *
     * @param asuReported the asu reported
     */
    public void setAsu(final int asuReported) {
        this.asu = !TUSignalStrength.isValidAsu(asuReported) ? T_StaticDefaultValues.getDefaultErrorCode() : asuReported;
    }


    /**
     * Sets the bandwidth.
     *
     * @param bandwidthReported the bandwidth reported
     */
    public void setBandwidth(final int bandwidthReported) {
        // Only Integer.MAX_VALUE is rejected; every other value, including negatives, is kept as
        // reported.
        this.bandwidth = (bandwidthReported == Integer.MAX_VALUE) ? T_StaticDefaultValues.getDefaultErrorCode() : bandwidthReported;
    }

    /**
     * Sets the BSIC.
     *
     * @param bsicReported the BSIC reported
     */
    public void setBsic(final int bsicReported) {
        this.bsic = !isValidBsic(bsicReported) ? T_StaticDefaultValues.getDefaultErrorCode() : bsicReported;
    }

    /**
     * Sets the cell bands.
     *
     * @param cellBands the cell bands array
     */
    public void setCellBands(final int[] cellBands) {
        // The array is stored as a string, so later edits to the caller's array do not change the
        // stored value.
        this.cellBands = TUUtilityFunctions.getArrayAsString(cellBands);
    }

    /**
     * Sets the cell connection status.
     *
     * @param cellConnectionStatus the cell connection status
     */
    public void setCellConnectionStatus(final int cellConnectionStatus) {
        // The connection status is stored as given, without validation.
        this.cellConnectionStatus = cellConnectionStatus;
    }

    /**
     * Sets the CPID.
     *
     * @param cpidReported the CPID reported
     */
    public void setCpid(final int cpidReported) {
        this.cpid = !isValidCpid(cpidReported) ? T_StaticDefaultValues.getDefaultErrorCode() : cpidReported;
    }

    /**
     * Sets the channel quality indicator.
     *
     * @param cqiReported the cqi reported
     */
    public void setCqi(final int cqiReported) {
        this.cqi = !TUSignalStrength.isValidCqi(cqiReported) ? T_StaticDefaultValues.getDefaultErrorCode() : cqiReported;
    }

    /**
     * Sets the channel quality indicator table index
     *
     * @param cqiTableIndex the cqi table index
     */
    public void setCqiTableIndex(final int cqiTableIndex) {
        // The table index goes through the shared signal-strength sanitizer, not a range check of
        // its own.
        this.cqiTableIndex = TUUtilityFunctions.sanitizeSignalStrengthValues(cqiTableIndex);
    }

    /**
     * Sets csg restriction.
     *
     * @param csgIndicator the csg indicator
     */
    public void setCsgRestriction(final boolean csgIndicator) {
        // Once called, the restriction is always either restricted or not restricted; only a field
        // never set stays not performed.
        this.csgRestriction = (csgIndicator) ? TUEnums.CSG_RESTRICTION.CSG_RESTRICTED.getValue() : TUEnums.CSG_RESTRICTION.CSG_NOT_RESTRICTED.getValue();
    }

    /**
     * Sets the channel quality indicator CSI report
     *
     * @param csiCqiReport the csi cqi report
     */
    public void setCsiCqiReport(final String csiCqiReport) {
        // The report string is stored as given, so null or empty input is not replaced with a
        // default.
        this.csiCqiReport = csiCqiReport;
    }

    /**
     * Sets the channel quality indicator CSI table index
     *
     * @param csiCqiTableIndex the csi cqi table index
     */
    public void setCsiCqiTableIndex(final int csiCqiTableIndex) {
        this.csiCqiTableIndex = TUUtilityFunctions.sanitizeSignalStrengthValues(csiCqiTableIndex);
    }

    /**
     * Sets the Ec/Io.
     *
     * @param ecioReported the Ec/Io reported
     */
    public void setEcio(final int ecioReported) {
        this.ecio = !TUSignalStrength.isValidEcio(ecioReported) ? T_StaticDefaultValues.getDefaultErrorCode() : ecioReported;
    }

    /**
     * Sets Ec/No.
     *
     * @param ecnoReported the Ec/No reported
     */
    public void setEcno(final int ecnoReported) {
        this.ecno = !TUSignalStrength.isValidEcno(ecnoReported) ? T_StaticDefaultValues.getDefaultErrorCode() : ecnoReported;
    }


    /**
     * Sets EVDO SNR.
     *
     * @param evdoSNRReported the evdo SNR reported
     */
    public void setEvdoSNR(final int evdoSNRReported) {
        // EVDO SNR is stored as given, with no range check.
        this.evdoSNR = evdoSNRReported;
    }

    /**
     * Sets the GSM Bit Error Rate.
     *
     * @param gsmBERReported the gsm ber reported
     */
    public void setGsmBER(final int gsmBERReported) {
        this.gsmBER = !TUConnectionInformation.isGsmBerValid(gsmBERReported) ? T_StaticDefaultValues.getDefaultErrorCode() : gsmBERReported;
    }

    /**
     * Sets level. Values outside 0 - 4 are stored as 0.
     *
     * @param level the level
     */
    public void setLevel(final int level) {
        // Out-of-range levels are stored as 0, not as the error code, so an invalid level reads
        // the same as a real level 0. For example, 5 or -1 becomes 0.
        this.level = (level < 0 || level > 4) ? 0 : level;
    }

    /**
     * Sets PCI.
     *
     * @param pci         the pci
     * @param networkType the network type
     */
    public void setPci(final int pci, final TUEnums.NETWORK_CLASS networkType) {
        // The range depends on the network type passed here, not on the cellType given to the
        // constructor.
        this.pci = !isValidPci(pci, networkType) ? T_StaticDefaultValues.getDefaultErrorCode() : pci;
    }

    /**
     * Set plmn list.
     *
     * @param plmnReported the plmn reported
     */
    public void setPlmnList(final Set<String> plmnReported) {
        this.plmnList = TUUtilityFunctions.getSetAsArrayString(plmnReported);
    }

    /**
     * Sets PSC.
     *
     * @param pscReported the psc reported
     */
    public void setPsc(final int pscReported) {
        this.psc = !isValidPsc(pscReported) ? T_StaticDefaultValues.getDefaultErrorCode() : pscReported;
    }

    /**
     * Sets the radio frequency channel number (RFCN).
     *
     * @param rfcnReported the rfcn reported
     */
    public void setRfcn(final int rfcnReported) {
        // As with bandwidth, only Integer.MAX_VALUE is turned into the error code.
        this.rfcn = (rfcnReported == Integer.MAX_VALUE) ?
                T_StaticDefaultValues.getDefaultErrorCode() : rfcnReported;
    }

    /**
     * Sets the Reference Signal Received Power. Used in LTE networks
     *
     * @param rsrpReported the rsrp reported
     */

    public void setRsrp(final int rsrpReported) {
        this.rsrp = !TUSignalStrength.isValidRsrp(rsrpReported) ? T_StaticDefaultValues.getDefaultErrorCode() : rsrpReported;
    }


    /**
     * Sets the Reference Signal Receive Quality. Used in LTE networks.
     *
     * @param rsrqReported the rsrq reported
     */
    public void setRsrq(final int rsrqReported) {
        this.rsrq = !TUSignalStrength.isValidRsrq(rsrqReported) ? T_StaticDefaultValues.getDefaultErrorCode() : rsrqReported;
    }

    /**
     * Sets the Timing Advance (TA).
     *
     * @param taReported  the ta reported
     * @param networkType the network type
     */
    public void setTa(final int taReported, final TUEnums.NETWORK_CLASS networkType) {
        // The valid TA range depends on the network type passed in.
        this.ta = !TUSignalStrength.isValidTa(taReported, networkType) ? T_StaticDefaultValues.getDefaultErrorCode() : taReported;
    }

    /**
     * Returns the cell type.
     *
     * @return the cell type
     */
    public int getCellType() {
        // The cell type is returned as its numeric id, not as the enum.
        return this.cellType.getValue();
    }


    /**
     * Returns the registration status.
     *
     * @return the registration status
     */
    public int getRegistrationStatus() {
        return this.registrationStatus;
    }

    /**
     * Returns the Received signal code power (RSCP).
     *
     * @return the RSCP
     */
    public int getRscp() {
        return this.rscp;
    }

    /**
     * Returns the csg id.
     *
     * @return the csg identity
     */
    public int getCsgIdentity() {
        return this.csgIdentity;
    }

    /**
     * Returns the csg restriction.
     *
     * @return the csg restriction
     */
    public int getCsgRestriction() {
        return this.csgRestriction;
    }

    /**
     * Returns the csg hnb (Home Node B) name.
     *
     * @return the csg hnb name
     */
    public String getCsgHnbName() {
        return this.csgHnbName;
    }


    /**
     * Returns the CSI Reference Signal Received Power (CSI RSRP).
     *
     * @return the CSI RSRP
     */
    public int getCsiRsrp() {
        return this.csiRsrp;
    }

    /**
     * Returns the CSI Reference signal received quality (CSI RSRQ).
     *
     * @return the CSI RSRQ
     */
    public int getCsiRsrq() {
        return this.csiRsrq;
    }

    /**
     * Returns the CSI SINR.
     *
     * @return the CSI SINR
     */
    public int getCsiSinr() {
        return this.csiSinr;
    }

    /**
     * Returns the SS Reference signal received power (SS RSRP).
     *
     * @return the SS RSRP
     */
    public int getSsRsrp() {
        return this.ssRsrp;
    }

    /**
     * Returns the SS Reference signal received quality (SS RSRQ).
     *
     * @return the SS RSRQ
     */
    public int getSsRsrq() {
        return this.ssRsrq;
    }

    /**
     * Returns the SS SINR.
     *
     * @return the SS SINR
     */
    public int getSsSinr() {
        return this.ssSinr;
    }

    /**
     * Return the List of Equivalent PLMNs (Public Land Mobile Networks).
     *
     * @return plmn list as a string
     */
    public String getPlmnList() {
        return this.plmnList;
    }
}
