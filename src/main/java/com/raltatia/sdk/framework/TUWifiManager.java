/*
 * Wraps the system WifiManager in one lazily created shared instance. getInstance refreshes the
 * cached manager when it is missing or the Context's hash code changes, and on API 31 and above
 * registers a single Wi-Fi network callback that keeps the latest WifiInfo and calls
 * checkConnectivity. releaseNetworkCallback unregisters that callback and drops the instance, so
 * the next getInstance builds a new one. Each query method turns a failure into
 * TUWifiManagerException, and a failure other than NullPointerException also clears the cached
 * manager so that the next getInstance fetches it again.
 */
package com.raltatia.sdk.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.TransportInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.List;

/**
 * Keeps a single instance wrapping the system WifiManager and, on API 31+, tracks the current
 * WifiInfo through a network callback.
 */
class TUWifiManager {
    private static final String TAG = "TUWifiManager";
    private static TUWifiManager instance;
    /**
     * Hash code of the Context last passed to getInstance, compared there to decide whether the
     * system WifiManager must be fetched again.
     */
    private int lastContext = 0;
    private ConnectivityManager connectivityManager = null;
    private ConnectivityManager.NetworkCallback networkCallback = null;
    /**
     * Written only by onCapabilitiesChanged when the transport info is a WifiInfo, so it stays
     * null until such a change arrives, and getConnectionInfo can return that null.
     */
    private WifiInfo currentWifiInfo = null;

    private WifiManager wifiManager;
    /**
     * Keeps getInstance from registering the callback twice; only releaseNetworkCallback sets it
     * back to false.
     */
    private boolean networkCallbackRegistered = false;

    /**
     * Used only by getInstance; wifiManager stays null until a non-null Context is passed.
     */
    private TUWifiManager() {

    }

    /**
     * Works only in JUnit test mode; everywhere else it throws UnsupportedOperationException, and
     * a null Context throws IllegalArgumentException.
     */
    @SuppressLint("WifiManagerPotentialLeak")
    public TUWifiManager(Context context) {
        if (!TNAT_INTERNAL_Globals.isJUnitTest()) {
            throw new UnsupportedOperationException();
        } else {
            if (context == null) {
                throw new IllegalArgumentException();
            }
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }

    }

    @SuppressLint("WifiManagerPotentialLeak")
    public static TUWifiManager getInstance(Context context) {
        // The instance is created even when the Context is null, so callers can receive one with
        // no WifiManager; hasWifiManager reports that case.
        if (instance == null) {
            instance = new TUWifiManager();
        }
        if (context == null) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "null Context passed to getInstance", null);
        } else {
            try {
                // Refetches on the first call, after a failed query has cleared the field, or when
                // a different Context hash arrives. Example: getScanResults throws a
                // non-null-pointer exception, wifiManager becomes null, and the next getInstance
                // with the same Context fetches a new manager.
                if (instance.wifiManager == null || instance.lastContext != context.hashCode()) {
                    instance.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                }
                instance.lastContext = context.hashCode();

                // The NetworkCallback constructor that takes FLAG_INCLUDE_LOCATION_INFO exists
                // only from API 31, so lower levels skip the callback and rely on WifiManager
                // alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (instance.networkCallback == null) {
                        instance.networkCallback = new ConnectivityManager.NetworkCallback(ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {
                            @Override
                            public void onAvailable(@NonNull Network network) {
                                super.onAvailable(network);
                                checkConnectivity();
                            }

                            @Override
                            public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
                                // Only Wi-Fi transport info updates the cached WifiInfo; other
                                // transport info is ignored and checkConnectivity is not called
                                // for it.
                                TransportInfo transportInfo = networkCapabilities.getTransportInfo();
                                if (transportInfo instanceof WifiInfo) {
                                    instance.currentWifiInfo = (WifiInfo) transportInfo;
                                    checkConnectivity();
                                }
                            }

                            @Override
                            public void onLost(@NonNull Network network) {
                                super.onLost(network);
                                checkConnectivity();
                            }
                        };

                    }
                    // Fetched once and kept until releaseNetworkCallback clears it.
                    if (instance.connectivityManager == null) {
                        instance.connectivityManager = context.getSystemService(ConnectivityManager.class);
                    }
                    if (!instance.networkCallbackRegistered) {
                        NetworkRequest networkRequest = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
                        instance.connectivityManager.registerNetworkCallback(networkRequest, instance.networkCallback);
                        // Set only after registerNetworkCallback returns, so if registration
                        // throws, the flag stays false and the next getInstance tries again.
                        instance.networkCallbackRegistered = true;
                    }

                }

            } catch (Exception e) {
                // Any setup failure is logged and the instance is still returned, possibly without
                // a manager or a registered callback.
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG,
                        "Exception in TUWifimanager.getInstance() " + e.getMessage(), e);
            }
        }
        return instance;
    }

    @SuppressLint("NewApi")
    public static void releaseNetworkCallback() {
        if (instance == null) {
            return;
        }
        ConnectivityManager connMgr = instance.connectivityManager;
        // No ConnectivityManager means no callback was registered (below API 31, or setup never
        // reached it), so there is nothing to unregister.
        if (connMgr == null) {
            instance = null;
            return;
        }
        // Fields are cleared before the instance is dropped, so a caller still holding the old
        // object sees no callback and no ConnectivityManager.
        connMgr.unregisterNetworkCallback(instance.networkCallback);
        instance.connectivityManager = null;
        instance.networkCallback = null;
        instance.networkCallbackRegistered = false;
        instance = null;
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    private static void checkConnectivity() {
        // Acts only above API 33 and only while the background check reports the SDK in the
        // background; otherwise every callback event is ignored.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU && TNAT_SDK_BackgroundCheck.isBackground()) {
            TULog.utilitiesLog(TUBaseLogCode.INFO.low, TAG, "NETWORK CALLBACK RECEIVED - HANDLE CONNECTION", null);
            TNAT_SDK_Helper.handleNotSameConnection();
        }
    }

    public WifiInfo getConnectionInfo() throws TUWifiManagerException {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // When STA concurrency for local-only connections is supported, the
                // callback-tracked WifiInfo is returned instead of WifiManager.getConnectionInfo.
                if (wifiManager.isStaConcurrencyForLocalOnlyConnectionsSupported()) {
                    return currentWifiInfo;
                }

            }
            return wifiManager.getConnectionInfo();
        } catch (NullPointerException e) {
            throw new TUWifiManagerException("Either a system WifiManager could not be retrieved, or NPE was thrown by a WifiManager function");
        } catch (Exception e) {
            // Make sure we null wifiManager so that it does (hopefully) retrieve a non-stale instance next time.
            wifiManager = null;
            // The exception class is matched by its name text, so any class whose name contains
            // DeadSystemException gets the dead-system message.
            if (e.getClass().toString().contains("DeadSystemException")) {
                throw new TUWifiManagerException("DeadSystemException was thrown by TUWifimanager.");
            } else {
                throw new TUWifiManagerException("An Exception was thrown by TUWifimanager. Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Returns the support state of the 2.4GHz, 5GHz, 6GHz and 60GHz bands (in that order) as an
     * array string. Bands that cannot be checked on this API level stay NOT_PERFORMED.
     *
     * @return the bands supported as an array string
     */
    @SuppressLint("DefaultLocale")
    public String getDeviceWifiBandsSupported() throws TUWifiManagerException {
        // Slot order is 2.4 GHz, 5 GHz, 6 GHz, 60 GHz; every slot starts as NOT_PERFORMED and is
        // overwritten only where the API level allows the check.
        int[] wifiBandSupport = new int[4];
        wifiBandSupport[0] = TUEnums.WIFI_BAND_SUPPORT.NOT_PERFORMED.getValue();
        wifiBandSupport[1] = TUEnums.WIFI_BAND_SUPPORT.NOT_PERFORMED.getValue();
        wifiBandSupport[2] = TUEnums.WIFI_BAND_SUPPORT.NOT_PERFORMED.getValue();
        wifiBandSupport[3] = TUEnums.WIFI_BAND_SUPPORT.NOT_PERFORMED.getValue();

        // Below API 21 all four slots are returned as NOT_PERFORMED.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // no further checks for lower APIs
            return TUUtilityFunctions.getArrayAsString(wifiBandSupport);
        }

        try {
            // 21+ 5GHz
            wifiBandSupport[1] = wifiManager.is5GHzBandSupported() ? TUEnums.WIFI_BAND_SUPPORT.SUPPORTED.getValue() : TUEnums.WIFI_BAND_SUPPORT.UNSUPPORTED.getValue();

            // 30+ 6GHz
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // no further checks for lower APIs
                return TUUtilityFunctions.getArrayAsString(wifiBandSupport);
            } else {
                // Example: on API 30 the 5 GHz and 6 GHz slots are filled, while the 2.4 GHz and
                // 60 GHz slots stay NOT_PERFORMED.
                wifiBandSupport[2] = wifiManager.is6GHzBandSupported() ? TUEnums.WIFI_BAND_SUPPORT.SUPPORTED.getValue() : TUEnums.WIFI_BAND_SUPPORT.UNSUPPORTED.getValue();
            }

            // 31+ 2.4GHz and 60GHz
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                wifiBandSupport[0] = wifiManager.is24GHzBandSupported() ? TUEnums.WIFI_BAND_SUPPORT.SUPPORTED.getValue() : TUEnums.WIFI_BAND_SUPPORT.UNSUPPORTED.getValue();
                wifiBandSupport[3] = wifiManager.is60GHzBandSupported() ? TUEnums.WIFI_BAND_SUPPORT.SUPPORTED.getValue() : TUEnums.WIFI_BAND_SUPPORT.UNSUPPORTED.getValue();
            }
        } catch (NullPointerException e) {
            throw new TUWifiManagerException("Either a system WifiManager could not be retrieved, or NPE was thrown by a WifiManager function");
        } catch (Exception e) {
            // Make sure we null wifiManager so that it does (hopefully) retrieve a non-stale instance next time.
            wifiManager = null;
            if (e.getClass().toString().contains("DeadSystemException")) {
                throw new TUWifiManagerException("DeadSystemException was thrown by TUWifimanager.");
            } else {
                throw new TUWifiManagerException("An Exception was thrown by TUWifimanager. Exception: " + e.getMessage());
            }
        }
        return TUUtilityFunctions.getArrayAsString(wifiBandSupport);
    }

    @SuppressLint("MissingPermission")
    public List<ScanResult> getScanResults() throws TUWifiManagerException {
        try {
            // Any list the system returns is passed through unchanged; failures map to the same
            // exceptions as the other queries.
            return wifiManager.getScanResults();
        } catch (NullPointerException e) {
            throw new TUWifiManagerException("Either a system WifiManager could not be retrieved, or NPE was thrown by a WifiManager function");
        } catch (Exception e) {
            // Make sure we null wifiManager so that it does (hopefully) retrieve a non-stale instance next time.
            wifiManager = null;
            if (e.getClass().toString().contains("DeadSystemException")) {
                throw new TUWifiManagerException("DeadSystemException was thrown by TUWifimanager.");
            } else {
                throw new TUWifiManagerException("An Exception was thrown by TUWifimanager. Exception: " + e.getMessage());
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    public boolean is6GHzBandSupported() throws TUWifiManagerException {

        try {
            // Callers must be on API 30 or higher, as the annotation requires.
            return wifiManager.is6GHzBandSupported();
        } catch (NullPointerException e) {
            throw new TUWifiManagerException("Either a system WifiManager could not be retrieved, or NPE was thrown by a WifiManager function");
        } catch (Exception e) {
            // Make sure we null wifiManager so that it does (hopefully) retrieve a non-stale instance next time.
            wifiManager = null;
            if (e.getClass().toString().contains("DeadSystemException")) {
                throw new TUWifiManagerException("DeadSystemException was thrown by TUWifimanager.");
            } else {
                throw new TUWifiManagerException("An Exception was thrown by TUWifimanager. Exception: " + e.getMessage());
            }
        }
    }

    /**
     * False when no non-null Context ever reached getInstance or when a failed query cleared the
     * manager.
     */
    public boolean hasWifiManager() {
        if (this.wifiManager != null) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Test-only injection point; outside JUnit mode it throws UnsupportedOperationException before
     * changing the field.
     */
    public void setWifiManager(WifiManager wifiManager) {
        if (!TNAT_INTERNAL_Globals.isJUnitTest()) {
            throw new UnsupportedOperationException();
        }

        this.wifiManager = wifiManager;
    }

}
