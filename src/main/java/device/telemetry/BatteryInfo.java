/*
 * Declares battery readings as boxed values so an implementation can return null for any reading
 * it cannot obtain.
 */
package device.telemetry;

public interface BatteryInfo {
    Long getChargeCounter();

    Long getCurrentNow();

    Boolean isPresent();

    Integer getScale();

    Long getCapacity();

    Integer getTemperature();

    Integer getVoltage();

    Integer getHealth();

    Integer getPlugged();

    String getTechnology();

    Integer getLevel();

    Long getEnergyCounter();

    Integer getStatus();
}
