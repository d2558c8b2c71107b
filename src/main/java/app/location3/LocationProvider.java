/*
 * Contract for a source of device locations: set a listener, then start and stop updates, and read
 * the last fix and request settings.
 */
package app.location3;

import app.config.DeviceLocation;
import app.location.LocationSettings;

public interface LocationProvider {

  DeviceLocation getLastLocation();

  LocationSettings getRequest();

  void setListener(LocationListener listener);

  void start();

  void stop();

  /**
   * Callback through which a provider reports errors as text or delivers each new location.
   */
  interface LocationListener {

    void onError(String errorMessage);

    void onLocationChanged(DeviceLocation location);
  }
}
