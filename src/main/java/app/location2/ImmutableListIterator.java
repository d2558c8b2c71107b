/*
 * Base for read-only list iterators: add and set throw UnsupportedOperationException, and remove
 * does so through throwUnsupported, so subclasses supply only moving and reading.
 */
package app.location2;

import java.util.Iterator;
import java.util.ListIterator;

public abstract class ImmutableListIterator implements ListIterator, Iterator {

    @Deprecated
    public final void throwUnsupported() {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void remove() {
        throwUnsupported();
        throw null;
    }

    @Override
    @Deprecated
    public final void set(Object obj) {
        throw new UnsupportedOperationException();
    }
}
