/*
 * Hands a received JSON object to the owning job's reportResult, along with the start time, name
 * and end time fixed when this callback was built.
 */
package app.jobs;

import org.json.JSONObject;

public final class JsonReportCallback implements callbacks.JsonCallback {
	@Override
	public void onJson(final JSONObject json) {
		owner.reportResult(json, startTime, name, endTime);
	}

	public JsonReportCallback(final DeviceReflectionJob owner, final long startTime,
			final String name, final long endTime) {
		this.owner = owner;
		this.startTime = startTime;
		this.name = name;
		this.endTime = endTime;
	}

	public final long startTime;
	public final long endTime;
	public final String name;
	public final DeviceReflectionJob owner;
}
