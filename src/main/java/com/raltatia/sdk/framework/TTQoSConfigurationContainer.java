/*
 * Turns a JSON array of server descriptions into a list of QoSServers value objects, one per array
 * element. Each optional key fills one field. A missing text key leaves null, and a missing
 * coordinate gets the default error code. The setters are private, so only the parser in the
 * enclosing class can fill an object, and callers read it through the getters. Any exception
 * during parsing stops the loop and is logged as a low warning, and the servers parsed before it
 * are still returned.
 */
package com.raltatia.sdk.framework;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class TTQoSConfigurationContainer {

    private static String TAG = "TTQoSQT";

    public TTQoSConfigurationContainer() {}

    public static class QoSServers {
        private String server;
        private String uploadThroughput;
        private String downloadThroughput;
        /**
         * Coordinates start at the default error code, so a server built without them carries that
         * code rather than 0.
         */
        private double latitude = T_StaticDefaultValues.getDefaultErrorCode();
        private double longitude = T_StaticDefaultValues.getDefaultErrorCode();

        @Override
        public String toString() {
            return "{" +
                    "\"server\": \"" + getServerResponseTestHost() + "\"," +
                    "\"downloadThroughput\": " + getDownloadThroughputServer() + "\"," +
                    "\"uploadThroughput\": " + getUploadThroughputServer() + "\"," +
                    "\"longitude\": " + getLongitude() + "," +
                    "\"latitude\": " + getLatitude() +
                    "}";
        }

        private void setDownloadThroughputServer(String downloadThroughput) {
            this.downloadThroughput = downloadThroughput;
        }

        private void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        private void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        private void setServer(String server) {
            this.server = server;
        }

        private void setUploadThroughputServer(String uploadThroughput) {
            this.uploadThroughput = uploadThroughput;
        }

        public String getDownloadThroughputServer() {
            return downloadThroughput;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getServerResponseTestHost() {
            return server;
        }

        public String getUploadThroughputServer() {
            return uploadThroughput;
        }
    }

    /**
     * The returned list is never null: a null array throws inside the try and yields an empty
     * list. For an array of three where the second element is not an object, getJSONObject throws
     * at index 1, so only the first server comes back.
     */
    public static ArrayList<QoSServers> getQTSeverArrayFromJSONString(JSONArray servers) {
        ArrayList<QoSServers> serverList = new ArrayList<>();

        try {
            for (int i = 0; i < servers.length(); i++) {
                JSONObject jsonObject = servers.getJSONObject(i);

                if (jsonObject != null) {
                    QoSServers ttServer = new QoSServers();

                    if(jsonObject.has("server"))
                        ttServer.setServer(jsonObject.getString("server"));
                    else ttServer.setServer(null);
                    if(jsonObject.has("downloadThroughput"))
                        ttServer.setDownloadThroughputServer(jsonObject.getString("downloadThroughput"));
                    else ttServer.setDownloadThroughputServer(null);
                    if(jsonObject.has("uploadThroughput"))
                        ttServer.setUploadThroughputServer(jsonObject.getString("uploadThroughput"));
                    else ttServer.setUploadThroughputServer(null);
                    // A latitude that is present but not readable as a number throws
                    // JSONException, which ends the whole parse rather than only this entry; the
                    // same holds for longitude below.
                    if(jsonObject.has("latitude"))
                        ttServer.setLatitude(jsonObject.getDouble("latitude"));
                    else ttServer.setLatitude(T_StaticDefaultValues.getDefaultErrorCode());
                    if(jsonObject.has("longitude"))
                        ttServer.setLongitude(jsonObject.getDouble("longitude"));
                    else ttServer.setLongitude(T_StaticDefaultValues.getDefaultErrorCode());

                    serverList.add(ttServer);
                }
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown, so a caller cannot tell a partial list
            // from a complete one.
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG,
                    " JSONException getting QT server array: " + e.getLocalizedMessage(), e);
        }
        return serverList;
    }

}
