/*
 * Wraps another value adapter so that a JSON null token is consumed and returned as a Java null,
 * while any other token is read by the delegate.
 */
package adapters;

import javax.annotation.Nullable;

import json.ValueAdapter;
import json.ValueReader;

/**
 * Null safe decoder.
 */
public final class NullSafeAdapter<T> extends ValueAdapter<T> {
	@Override
	@Nullable public T read(final ValueReader reader) {
		if (reader.peek() == ValueReader.Token.NULL) {
			reader.nextNull();
			return null;
		}
		return delegate.read(reader);
	}

	@Override
	public String toString() {
		return delegate + ".nullSafe()";
	}

	public final ValueAdapter<T> delegate;

	public NullSafeAdapter(final ValueAdapter<T> delegate) {
		this.delegate = delegate;
	}
}
