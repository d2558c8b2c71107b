/*
 * Gathers one SIM slot's details (MCC, MNC, service provider, carrier IDs, group ID level 1,
 * preferred APN, SIM state, data roaming and physical or embedded type) into a value object.
 * Fields start at the not-performed code, and each constructor overwrites what it can read. The
 * context-only constructor uses the shared TelephonyManager for slot 0. The multi-SIM constructors
 * use SubscriptionInfo when permission allows, and otherwise fall back to reflective per-slot
 * TelephonyManager calls or a subscription-bound manager. getOutput and getOpByReflection find and
 * invoke public TelephonyManager methods that take one int slot. Most failed reads end as the
 * error code string rather than an exception.
 */
package com.raltatia.sdk.framework;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;


import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * SIM Card Configuration class
 */
class TU_SIM_Config {
    /**
     * Class tag
     */
    private static final String TAG = "TU_SIM_Config";

    /** Methods executed via reflection to obtain the SIM MCC/MNC
     */
    private static final String[] MCCMNCmethods = {"getSimOperatorNumericForPhone",
            "getSimOperator", "getSimOperatorNumeric"};

    /** Methods executed via reflection to obtain the SIM Service Provider
     */
    private static final String[] SIMSPMethods = {"getSimOperatorNameForPhone",
            "getSimOperatorNameForSubscription"};

    /**
     * Type codes kept as ints in simType. NOT_PERFORMED is set before a type check and PHYSICAL or
     * ESIM comes from SubscriptionInfo.isEmbedded. ERROR comes from createSIMInfo when permission
     * exists but no SubscriptionInfo was given. UNKNOWN is the field default.
     */
    public enum SIM_TYPE {
        SIM_TYPE_UNKNOWN(0),
        SIM_TYPE_NOT_PERFORMED(1),
        SIM_TYPE_ERROR(2),
        SIM_TYPE_PHYSICAL(3),
        SIM_TYPE_ESIM(4);

        private int value;

        SIM_TYPE(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /** SIM Service provider for the SIM slot */
    private String serviceProvider = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    /** SIM Country Code for the SIM slot */
    private String mcc = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    /** SIM Network Code for the SIM slot */
    private String mnc = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    /** SIM Slot ID (starts in 0) */
    private int slotID = -1;
    /** SIM state for the SIM slot (TelephonyManager.SIM_STATE_*) */
    private int simState;
    /** SIM service type for the SIM slot (TelephonyManager.NETWORK_TYPE_UNKNOWN=0) */
    private int simServiceType;
    /**
     * The carrier fields keep the not-performed code unless a constructor reads them through a
     * TelephonyManager.
     */
    private int carrierId = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private String groupIdLevel1 = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private int specificCarrierId = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private String specificCarrierName = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    /** SIM Subscription ID */
    @SuppressLint("InlinedApi")
    private int subId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    /**
     * getAPN overwrites this in the telephony constructors; the known-values constructor sets the
     * error code.
     */
    private String apn = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private boolean hasReadPhonePermission = false;
    /**
     * -1 until read from SubscriptionInfo.getDataRoaming.
     */
    private int dataRoaming = -1;
    private int simType = SIM_TYPE.SIM_TYPE_UNKNOWN.getValue();

    /**
     * Creates a config with default values
     */
    public TU_SIM_Config() {
    }

    /**
     * Only the slot and state are set; every other field keeps its default, so the text fields
     * read as not-performed.
     */
    public TU_SIM_Config(int simState, int slotID) {
        this.slotID = slotID;
        this.simState = simState;
    }

    /**
     * Creates a config for slot 0 from the default TelephonyManager
     *
     * @param context context to get application permissions
     * @param hasReadPhonePermission read phone, state permissions available
     */
    @SuppressLint("MissingPermission")
    public TU_SIM_Config(Context context, boolean hasReadPhonePermission) {
        // If the shared manager cannot be obtained, the exception is swallowed and the calls below
        // receive null; simState then stays 0.
        TelephonyManager mobileTM = null;
        try {
            mobileTM = TUTelephonyManager.getInstance().getTelephonyManager();
        } catch (TUTelephonyManagerException e) {
        }
        String[] mccMnc = TUConnectionInformation.getSIMMCCandMNC(context, mobileTM);
        this.mcc = TUUtilityFunctions.validateMccMncFormat(mccMnc[0]);
        this.mnc = TUUtilityFunctions.validateMccMncFormat(mccMnc[1]);
        this.serviceProvider = TUConnectionInformation.getSIMServiceProvider(mobileTM);
        this.hasReadPhonePermission = hasReadPhonePermission;
        // The boolean selects the specific carrier ID, and the last argument is the API level
        // handed to the helper.
        this.carrierId = TUConnectionInformation.getCarrierId(mobileTM, false, Build.VERSION_CODES.P);
        this.specificCarrierId = TUConnectionInformation.getCarrierId(mobileTM, true, Build.VERSION_CODES.Q);
        this.specificCarrierName = TUConnectionInformation.getSpecificCarrierName(mobileTM);
        this.groupIdLevel1 = TUConnectionInformation.getGroupIdLevel1(mobileTM, hasReadPhonePermission);
        this.slotID = 0;
        this.simType = SIM_TYPE.SIM_TYPE_NOT_PERFORMED.getValue();
        if (mobileTM != null) {
            this.simState = mobileTM.getSimState();
        }
        // simState must be assigned first, because getAPN returns not-performed for an absent or
        // unknown SIM. subId is still INVALID_SUBSCRIPTION_ID (-1), so no subId/N path segment is
        // added.
        this.apn = getAPN(context, true, subId, simState);
        this.simServiceType = 7;

        int sdkInt = Build.VERSION.SDK_INT;
        // Strictly above LOLLIPOP means API 22 and later, where SubscriptionManager's slot lookup
        // exists.
        if (sdkInt > Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Without the phone permission, dataRoaming stays -1 and simType stays
                // NOT_PERFORMED.
                if (TUUtilityFunctions.checkPhonePermissionAvailability(context)) {
                    SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                    if (subscriptionManager != null) {
                        SubscriptionInfo subInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
                        if (subInfo != null) {
                            this.dataRoaming = subInfo.getDataRoaming();
                            if (sdkInt >= Build.VERSION_CODES.P) {
                                // isEmbedded needs API 28, so on levels 22 to 27 the type remains
                                // NOT_PERFORMED.
                                this.simType = subInfo.isEmbedded() ? SIM_TYPE.SIM_TYPE_ESIM.getValue() : SIM_TYPE.SIM_TYPE_PHYSICAL.getValue();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Ex getting r_data.", e);
            }
        }
    }

    /**
     * Constructor for the multi-SIM API
     *
     * @param context  context to get application permissions
     * @param mobileTM TelephonyManager
     * @param subInfo  SubscriptionInfo instance
     * @param slotID   SIM index / Slot
     * @param subId    SIM subscription ID
     * @param simState SIM Card state
     * @param simServiceType SIM Service type
     * @param hasReadPhonePermission read phone, state permissions available
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public TU_SIM_Config(Context context, TelephonyManager mobileTM,
                         SubscriptionInfo subInfo, int slotID, int subId, int simState,
                         final int simServiceType, boolean hasReadPhonePermission) {

        this.slotID = slotID;
        this.hasReadPhonePermission = hasReadPhonePermission;
        this.simState = simState;
        this.simServiceType = simServiceType;
        this.subId = subId;

        this.apn = getAPN(context, true, subId, simState);
        // This constructor never reads isEmbedded, so the type stays NOT_PERFORMED.
        this.simType = SIM_TYPE.SIM_TYPE_NOT_PERFORMED.getValue();

        // Calls getGroupIdLevel1(int) reflectively with the slot, and only for a present SIM with
        // permission; otherwise the default stays.
        if (isSIMPresent(simState) && hasReadPhonePermission) {
            this.groupIdLevel1 = getGroupIdLevel1ForSlot(mobileTM, slotID);
        }

        /* MCC/MNC/SP via Subscription Info */
        if (hasReadPhonePermission && subInfo != null) {
            try {
                initializeMCCMNC(subInfo);

                // String.valueOf turns a null display name into the text "null".
                this.serviceProvider = String.valueOf(subInfo.getDisplayName());
                this.dataRoaming = subInfo.getDataRoaming();
            } catch (Exception e) {
                // Every failure sets all three text fields to the error code, even ones already
                // filled.
                TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Error trying to retrieve SIM information from SlotID:" + slotID, e);
                this.mcc = T_StaticDefaultValues.getDefaultErrorCodeString();
                this.mnc = T_StaticDefaultValues.getDefaultErrorCodeString();
                this.serviceProvider = T_StaticDefaultValues.getDefaultErrorCodeString();
            }
        } else {
            // Without permission or SubscriptionInfo, a present SIM is read through reflective
            // per-slot calls; an absent SIM keeps the defaults.
            if (isSIMPresent(simState)) {
                /* MCC & MNC via getSimMccMnc */
                String[] simMCCandMNCfromSimOperator = getSimMccMncReflection(mobileTM, slotID);
                this.mcc = TUUtilityFunctions.validateMccMncFormat(simMCCandMNCfromSimOperator[0]);
                this.mnc = TUUtilityFunctions.validateMccMncFormat(simMCCandMNCfromSimOperator[1]);

                /* SP via Reflection */
                this.serviceProvider = getSimSpReflection(mobileTM, slotID);
            }
        }
    }

    /**
     * Per-subscription constructor for API 28 and later. SIM reads go through a manager bound to
     * subId.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public TU_SIM_Config(Context context, boolean hasReadPhonePermission, TelephonyManager mobileTM, SubscriptionInfo subInfo, int slotID, int subId, int simState, int simServiceType) {
        this.slotID = slotID;
        this.subId = subId;
        this.hasReadPhonePermission = hasReadPhonePermission;
        this.simState = simState;
        this.simServiceType = simServiceType;

        this.apn = getAPN(context, true, subId, simState);

        // Create telephony manager for that particular subscription to get SIM information from SIM
        TelephonyManager subscriptionTelephonyManager = mobileTM.createForSubscriptionId(subId);

        // With permission and SubscriptionInfo, MCC and MNC come from SubscriptionInfo. The
        // specific carrier ID and name are read from the mobileTM passed in, not the
        // subscription-bound one.
        if (hasReadPhonePermission && subInfo != null) {
            try {
                initializeMCCMNC(subInfo);

                if (subscriptionTelephonyManager != null) {
                    this.serviceProvider = TUConnectionInformation.getSIMServiceProvider(subscriptionTelephonyManager);
                    this.carrierId = TUConnectionInformation.getCarrierId(subscriptionTelephonyManager, false, Build.VERSION_CODES.P);
                    this.specificCarrierId = TUConnectionInformation.getCarrierId(mobileTM, true, Build.VERSION_CODES.Q);
                    this.specificCarrierName = TUConnectionInformation.getSpecificCarrierName(mobileTM);
                    this.groupIdLevel1 = TUConnectionInformation.getGroupIdLevel1(subscriptionTelephonyManager, hasReadPhonePermission);
                }

                // If service provider is unknown then try subInfo method
                if (this.serviceProvider.equals(T_StaticDefaultValues.getDefaultErrorCodeString())) {
                    this.serviceProvider = String.valueOf(subInfo.getDisplayName());
                }

                this.dataRoaming = subInfo.getDataRoaming();
                this.simType = subInfo.isEmbedded() ? SIM_TYPE.SIM_TYPE_ESIM.getValue() : SIM_TYPE.SIM_TYPE_PHYSICAL.getValue();

            } catch (Exception e) {
                // Any failure in this block resets MCC, MNC and provider to the error code.
                TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Error trying to retrieve SIM information from SlotID:" + slotID, e);
                this.mcc = T_StaticDefaultValues.getDefaultErrorCodeString();
                this.mnc = T_StaticDefaultValues.getDefaultErrorCodeString();
                this.serviceProvider = T_StaticDefaultValues.getDefaultErrorCodeString();
            }
        } else if (subscriptionTelephonyManager != null) {
            // Get SIM Information via TelephonyManager directly
            createSIMInfo(subscriptionTelephonyManager, hasReadPhonePermission, simServiceType);
        }
    }

    /**
     * Creates SIM Info via TelephonyManager
     *
     * @param mobileTM telephony manager for SIM card getSIMServiceProvider
     */
    private void createSIMInfo(TelephonyManager mobileTM, boolean hasReadPhonePermission, final int simServiceType) {
        // MCC and MNC
        String[] mccMnc = TUConnectionInformation.getSIMMCCandMNC(null, mobileTM);
        // The context is null here, so the values come only from the subscription-bound manager.
        this.mcc = TUUtilityFunctions.validateMccMncFormat(mccMnc[0]);
        this.mnc = TUUtilityFunctions.validateMccMncFormat(mccMnc[1]);
        //network name
        this.serviceProvider = TUConnectionInformation.getSIMServiceProvider(mobileTM);
        this.carrierId = TUConnectionInformation.getCarrierId(mobileTM, false, Build.VERSION_CODES.P);
        this.specificCarrierId = TUConnectionInformation.getCarrierId(mobileTM, true, Build.VERSION_CODES.Q);
        this.specificCarrierName = TUConnectionInformation.getSpecificCarrierName(mobileTM);
        this.groupIdLevel1 = TUConnectionInformation.getGroupIdLevel1(mobileTM, hasReadPhonePermission);
        this.hasReadPhonePermission = hasReadPhonePermission;
        // Replaces the simState passed to the constructor with the bound manager's state.
        this.simState = mobileTM.getSimState();
        this.simServiceType = simServiceType;
        // This method runs only when permission or SubscriptionInfo is missing. With permission
        // granted, SubscriptionInfo must have been null, so the type is recorded as ERROR.
        this.simType = hasReadPhonePermission ? SIM_TYPE.SIM_TYPE_ERROR.getValue() : SIM_TYPE.SIM_TYPE_NOT_PERFORMED.getValue();
    }

    /**
     * Reads the preferred APN from the telephony carriers provider. It returns not-performed above
     * API 29 or for an absent or unknown SIM. It returns the error code when the query throws,
     * yields no row, or gives a null or empty APN. Every call in this class passes true for
     * isMultiSim.
     */
    private String getAPN(Context context, boolean isMultiSim, int subId, int simState) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || !isSIMPresent(simState)){
            return T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        }

        String subIdSnippet = "";
        if (isMultiSim && subId >= 0) {
            subIdSnippet = String.format(Locale.ENGLISH,"subId/%d", subId);
        }

        String apn = T_StaticDefaultValues.getDefaultErrorCodeString();
        Cursor cursor = null;
        // Exceptions are swallowed so the error code remains; the finally block closes the cursor
        // on every path.
        try {
            cursor =
                    context.getContentResolver().query(Uri.withAppendedPath(Uri.parse("content://telephony/carriers/preferapn"), subIdSnippet), new String[]{Telephony.Carriers.APN}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                apn = cursor.getString(cursor.getColumnIndex(Telephony.Carriers.APN));
                if (apn == null || "".equals(apn)) {
                    apn = T_StaticDefaultValues.getDefaultErrorCodeString();
                }
            }
        } catch (Exception t) {
        } finally {
            TUDBUtilityFunctions.closeCursor(cursor);
        }

        return apn;
    }

    public int getCarrierId() {
        return this.carrierId;
    }

    public String getGroupIdLevel1() { return groupIdLevel1; }

    public int getSpecificCarrierId() { return this.specificCarrierId; }

    /**
     * Commas become underscores in the returned text only; the stored field keeps them.
     */
    public String getSpecificCarrierName() { return this.specificCarrierName.replaceAll(",", "_"); }

    public int getDataRoaming() { return dataRoaming; }

    public int getSimType() { return this.simType; }

    /**
     * Calls getGroupIdLevel1(int) reflectively for the slot. A null from getOutput is passed on to
     * getValidGroupIdLevel1 as is. A null manager gives the error code.
     */
    private String getGroupIdLevel1ForSlot(TelephonyManager mobileTM, int slotID) {

        String groupIdLevel1 = T_StaticDefaultValues.getDefaultErrorCodeString();

        if (mobileTM != null) {
            try {
                groupIdLevel1 = getOutput(mobileTM, "getGroupIdLevel1", slotID);
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Error#3 while obtaining SIM config for Slot:" + slotID, e);
                return T_StaticDefaultValues.getDefaultErrorCodeString();
            }
            groupIdLevel1 = TUConnectionInformation.getValidGroupIdLevel1(groupIdLevel1);
        }
        return groupIdLevel1;
    }

    /**
     * Above API 28, the string getters keep leading zeros and are format-checked. Older levels
     * convert the int getters, so an MNC of 05 becomes "5" and no check runs.
     */
    private void initializeMCCMNC(SubscriptionInfo subInfo) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            this.mcc = TUUtilityFunctions.validateMccMncFormat(SubscriptionMccCompat.getMccString(subInfo));
            this.mnc = TUUtilityFunctions.validateMccMncFormat(subInfo.getMncString());
        } else {
            this.mcc = String.valueOf(subInfo.getMcc());
            this.mnc = String.valueOf(subInfo.getMnc());
        }
    }

    /**
     * Creates a config from already known values
     * @param serviceProvider SIM Service provider
     * @param mcc SIM Country Code
     * @param mnc SIM Network Code
     * @param slotID SIM card slot
     * @param simState SIM Card state
     * @param simServiceType SIM Service type
     */
    public TU_SIM_Config(String serviceProvider, String mcc, String mnc, int slotID, int simState, int simServiceType) {
        // The APN becomes the error code. Carrier fields, subId, roaming and type keep their
        // defaults.
        this.slotID = slotID;
        this.simState = simState;
        this.simServiceType = simServiceType;
        this.mcc = TUUtilityFunctions.validateMccMncFormat(mcc);
        this.mnc = TUUtilityFunctions.validateMccMncFormat(mnc);
        this.serviceProvider = serviceProvider;
        this.apn = T_StaticDefaultValues.getDefaultErrorCodeString();
    }

    /**
     * Any state other than ABSENT or UNKNOWN counts as present, including PIN_REQUIRED or
     * NOT_READY.
     */
    private boolean isSIMPresent(int simState) {
        return !(simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_UNKNOWN);
    }

    /**
     * Calls a public no-argument method by name on obj and unboxes its result to int. Any
     * exception, including a null or non-Integer result, is logged and -1 is returned.
     */
    public static int getIntReflection(Class<?> manager, String methodName, Object obj) {
        int intValue = -1;
        Method methodToExecute;
        try {
            methodToExecute = manager.getMethod(methodName);
            intValue = (int) methodToExecute.invoke(obj);
        } catch (NoSuchMethodException e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "NoSuchMethodException in " + methodName + " Reflection method.", e);
        } catch (IllegalAccessException e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "IllegalAccessException in " + methodName + " Reflection method.", e);
        } catch (InvocationTargetException e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "InvocationTargetException in " + methodName + " Reflection method.", e);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Exception in " + methodName + " Reflection method.", e);
        }
        return intValue;
    }

    /**
     * Main method to execute reflection query
     * @param mobile     TelephonyManager instance
     * @param methodName method for reflection
     * @param slotID     SIM index / Slot
     */
    public static String getOutput(TelephonyManager mobile, String methodName, int slotID) {
        String requiredMethod = null;
        Class<?> className;
        String output = null;
        Method[] allMethods;
        Method aMethod;
        String reflectionMethod;
        Class<?>[] param;
        try {
            // Uses the runtime class of the manager; getMethods lists public methods, inherited
            // ones included.
            className = Class.forName(mobile.getClass().getName());
            allMethods = className.getMethods();
            // Only the name is kept, so a match just confirms a public method(int) exists. If the
            // name has no such overload, requiredMethod stays null and null is returned.
            for (Method allMethod : allMethods) {
                aMethod = allMethod;
                reflectionMethod = aMethod.getName();
                // only methods with a single int parameter are accepted
                if (reflectionMethod.equals(methodName)) {
                    param = aMethod.getParameterTypes();
                    if (param.length == 1) {
                        if (param[0].getName().equals("int")) {
                            requiredMethod = reflectionMethod;
                        }
                    }
                }
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Error in reflection method getOutput.", e);
        }

        // For example, getOutput(tm, "getSimOperator", 1) ends up calling tm.getSimOperator(1);
        // exceptions from that call are logged and null is returned.
        try {
            if (requiredMethod != null) {
                output = getOpByReflection(mobile, requiredMethod, slotID);
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Error in reflection method getOpByReflection.", e);
        }

        return output;
    }

    /**
     * Invokes the given int-parameter method on the TelephonyManager via reflection
     * @param mobile     TelephonyManager instance
     * @param predictedMethodName MCCMNC or ServiceProvider method via reflection
     * @param slotID     SIM index / Slot
     */
    public static String getOpByReflection(TelephonyManager mobile, String predictedMethodName, int slotID) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        String operator = null;
        Class<?> TelephonyClass = Class.forName(mobile.getClass().getName());
        Class<?>[] parameter = new Class[1];
        parameter[0] = int.class;
        // getMethod throws NoSuchMethodException when no public method(int) exists, rather than
        // returning null.
        Method getSimID = TelephonyClass.getMethod(predictedMethodName, parameter);

        Object[] obParameter = new Object[1];
        obParameter[0] = slotID;
        if (getSimID != null) {
            Object ob_phone = getSimID.invoke(mobile, obParameter);
            if (ob_phone != null) {
                // Any return type is accepted and turned into text with toString; a null result
                // stays null.
                operator = ob_phone.toString();
            }
        }
        return operator;

    }

    /**
     * method to pick right MCCMNCmethods to execute reflection
     * @param mobile TelephonyManager
     * @param slotID SIM index / Slot
     */
    private String[] getSimMccMncReflection(TelephonyManager mobile, int slotID) {
        // Tries MCCMNCmethods in order and stops at the first non-empty result. The first three
        // characters become the MCC and the rest the MNC: "310260" gives 310 and 260, and "23415"
        // gives 234 and 15. No result, or a result of three characters or fewer, gives the error
        // code for both.
        String simMCCandMNC = null;
        try {
            for (String SIMMCCandMNCmethod : MCCMNCmethods) {
                simMCCandMNC = getOutput(mobile, SIMMCCandMNCmethod, slotID);
                if (simMCCandMNC != null && simMCCandMNC.length() > 0) {
                    break;
                }
            }
            String mcc, mnc;
            mcc = (simMCCandMNC != null && simMCCandMNC.length() > 3) ? simMCCandMNC.substring(0, 3) : T_StaticDefaultValues.getDefaultErrorCodeString();
            mnc = (simMCCandMNC != null && simMCCandMNC.length() > 3) ? simMCCandMNC.substring(3) : T_StaticDefaultValues.getDefaultErrorCodeString();
            return new String[]{mcc, mnc};
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Error#1 while obtaining SIM config for Slot:" + slotID, e);
        }
        return new String[]{T_StaticDefaultValues.getDefaultErrorCodeString(), T_StaticDefaultValues.getDefaultErrorCodeString()};
    }

    /**
     * method to pick right SIMSPMethods to execute reflection
     * @param mobile TelephonyManager
     * @param slotID SIM index / Slot
     */
    private String getSimSpReflection(TelephonyManager mobile, int slotID) {

        // Tries SIMSPMethods in order and returns the first non-empty result. requiredMethod only
        // records whether any method succeeded; if none did, the error code is returned.
        String requiredMethod = null;
        String SIM_SP = null;
        try {
            for (String method : SIMSPMethods) {
                SIM_SP = getOutput(mobile, method, slotID);
                if (SIM_SP != null && SIM_SP.length() > 0) {
                    requiredMethod = method;
                    break;
                }
            }
            if (requiredMethod == null || requiredMethod.equals("")) {
                return T_StaticDefaultValues.getDefaultErrorCodeString();
            }

        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Error#2 while obtaining SIM config for Slot:" + slotID, e);
            return T_StaticDefaultValues.getDefaultErrorCodeString();
        }
        return SIM_SP;
    }

    /**
     * Getter for the APN
     *
     * @return apn with "," replaced by "_"
     */
    public String getApn() {
        return apn.replaceAll(",", "_");
    }


    /**
     * Getter for simState
     *
     * @return simState - integer describing TelephonyManager.SIM_STATE
     */
    public int getSimState() {
        return simState;
    }

    /**
     * Check if any of the readonly values changed
     * @param sim_config TU_SIM_Config
     * @return true if config is equal to the current values in the SIM
     */
    public boolean equals(TU_SIM_Config sim_config) {
        // Takes a TU_SIM_Config parameter, so it overloads rather than overrides equals; calls
        // through an Object reference use Object.equals. It compares only MCC, MNC, service
        // provider and SIM state.
        return this.mcc.equals(sim_config.getMcc()) &&
                this.mnc.equals(sim_config.getMnc()) &&
                this.serviceProvider.equals(sim_config.getServiceProvider()) &&
                this.simState == sim_config.getSimState();
    }


    /**
     * Values appear in this fixed order, so reordering moves each value's position in the output.
     */
    public String toArrayString() {
        return TUUtilityFunctions.getArrayAsArrayString(new Object[]{
                this.getServiceProvider(),
                this.getMcc(),
                this.getMnc(),
                this.getSimState(),
                this.getSimServiceType(),
                this.getCarrierId(),
                this.getGroupIdLevel1(),
                this.getSpecificCarrierId(),
                this.getSpecificCarrierName(),
                this.getApn(),
                this.getSimType()
                }
        );
    }

    @Override
    public String toString() {
        // Reads the raw fields, so commas are kept here. Slot and subId appear here but not in
        // toArrayString.
        return "SlotID: " + this.slotID + " SP: " + this.serviceProvider +
                " mcc|mnc: " + this.mcc + "|" + this.mnc +
                " SubID: " + this.subId +
                " SIM_STATE: " + this.simState +
                " SERVICE_TYPE: " + this.simServiceType+
                " APN: " + this.apn;
    }


    /**
     * Getter for serviceProvider
     *
     * @return serviceProvider with "," replaced by "_"
     */
    public String getServiceProvider() {
        return this.serviceProvider.replaceAll(",", "_");
    }

    public boolean hasReadPhonePermission() {
        return hasReadPhonePermission;
    }

    /**
     * Getter for SIM slot id
     *
     * @return int SIM index / Slot
     */
    public int getSlotID() {
        return this.slotID;
    }

    /**
     * Checks whether the MNC is a non-negative number
     *
     * @return true if the MNC as integer is not negative
     */
    public boolean isActiveState() {
        // Any MNC that is not an integer string makes parseInt throw NumberFormatException. For
        // example, "05" parses to 5 and gives true.
        return Integer.parseInt(mnc) >= 0 ;
    }

    /**
     * Getter for SIM subscription id
     *
     * @return int SIM subscription id
     */
    public int getSubId() {
        return subId;
    }

    /**
     * Getter for MCC
     *
     * @return mcc
     */
    public String getMcc() {
        return mcc;
    }


    /**
     * Getter for MNC
     *
     * @return mnc
     */
    public String getMnc() {
        return mnc;
    }

    /**
     * Getter for SIM Service Type
     *
     * @return simServiceType
     */
    public int getSimServiceType() {
        return simServiceType;
    }
}
