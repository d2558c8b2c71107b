/*
 * Turns a list of telephony NetworkRegistrationInfo entries into a JSON array string with one
 * object per entry. Each object holds domain, transport, registration, roaming, access technology,
 * services and cell identity. The NR state is read by reflection. An entry whose put throws
 * JSONException is left out, so the array can be shorter than the input, and an empty list gives
 * [].
 */
package network;

import android.annotation.SuppressLint;
import android.telephony.NetworkRegistrationInfo;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public final class RegistrationJsonSerializer {
    /**
     * The for-each loop throws NullPointerException if the list itself is null.
     */
    public static String serialize(List<NetworkRegistrationInfo> networkRegInfoList) {
        JSONArray jsonArr = new JSONArray();
        for (NetworkRegistrationInfo regInfo : networkRegInfoList) {
            try {
                JSONObject regInfoJson = new JSONObject();
                regInfoJson.put("domain", regInfo.getDomain());
                regInfoJson.put("transport_type", regInfo.getTransportType());
                regInfoJson.put("registration_state", regInfo.isRegistered());
                regInfoJson.put("roaming_type", regInfo.isRoaming());
                regInfoJson.put("access_network_technology", regInfo.getAccessNetworkTechnology());
                regInfoJson.put("available_services", regInfo.getAvailableServices());
                regInfoJson.put("cell_identity", regInfo.getCellIdentity());
                Integer nrState;
                try {
                    Class<?> regInfoClass;
                    String regInfoClassName = regInfo.getClass().getName();
                    try {
                        regInfoClass = Class.forName(regInfoClassName);
                    } catch (ClassNotFoundException e) {
                        regInfoClass = null;
                    }
                    // Any reflective failure, including the null class from the catch above, lands
                    // in the outer catch and leaves nrState null.
                    Method getNrState = regInfoClass.getMethod("getNrState");
                    getNrState.setAccessible(true);
                    nrState = (Integer) getNrState.invoke(regInfo);
                } catch (Exception ignored) {
                    nrState = null;
                }
                // JSONObject.put with a null value removes the key, so an entry without an NR
                // state has no nr_state field at all.
                regInfoJson.put("nr_state", nrState);
                jsonArr.put(regInfoJson);
            } catch (JSONException ignored) {
            }
        }
        return jsonArr.toString();
    }
}
