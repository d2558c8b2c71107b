/*
 * Wraps a serializable text value that counts as valid when it is non-null and non-empty.
 */
package video.measurement;

import android.text.TextUtils;

import java.io.Serializable;

public class ValidatedText implements Serializable {
	public String value;

	public ValidatedText(String value) {
		this.value = value;
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(this.value);
	}
}
