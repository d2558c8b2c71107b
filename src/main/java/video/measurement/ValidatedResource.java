/*
 * Pairs a text value with a URL; it is valid only when both are non-null and non-empty.
 */
package video.measurement;

import android.text.TextUtils;

public final class ValidatedResource extends ValidatedText {
	public String url;

	public ValidatedResource(String value, String url) {
		super(value);
		this.url = url;
	}

	@Override
	public boolean isValid() {
		return super.isValid() && !TextUtils.isEmpty(this.url);
	}
}
