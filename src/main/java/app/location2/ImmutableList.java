/*
 * Read-only, random-access List base that reads elements through size() and get(i), which
 * subclasses supply. Every mutating method throws UnsupportedOperationException, null is never
 * found, and subList returns views that keep a reference to the parent instead of copying
 * elements.
 */
package app.location2;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import javax.annotation.CheckForNull;

public abstract class ImmutableList extends y0_2 implements List, RandomAccess {
    /**
     * Shared iterator handed out for every empty list, so empty lists allocate none.
     */
    public static final z0_2 EMPTY_ITERATOR = new z0_2(RegularImmutableList.EMPTY, 0);

    @Override
    public final boolean equals(@CheckForNull Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof List)) {
            return false;
        }
        List list = (List) obj;
        int size = size();
        if (size != list.size()) {
            return false;
        }
        // With random access both lists are compared position by position through w0_2.l.
        if (list instanceof RandomAccess) {
            for (int i = 0; i < size; i++) {
                if (!w0_2.l(get(i), list.get(i))) {
                    return false;
                }
            }
            return true;
        }
        // Otherwise both are walked in step; the loop stops at the first pair w0_2.l rejects, and
        // a match needs both iterators to run out together.
        z0_2 listIterator = listIterator(0);
        Iterator it = list.iterator();
        do {
            if (!listIterator.b()) {
                return !it.hasNext();
            }
        } while (it.hasNext() && w0_2.l(listIterator.d(), it.next()));
        return false;
    }

    @Override
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public ImmutableList subList(int fromIndex, int toIndex) {
        c.e_2.n(fromIndex, toIndex, size());
        int newSize = toIndex - fromIndex;
        // Example: on a size-5 list, subList(0, 5) returns this, subList(2, 2) returns EMPTY and
        // subList(1, 4) returns a view with offset 1 and length 3.
        if (newSize == size()) {
            return this;
        }
        if (newSize == 0) {
            return RegularImmutableList.EMPTY;
        }
        return new ImmutableListSubList(this, fromIndex, newSize);
    }

    @Override
    public final z0_2 listIterator(int index) {
        c.e_2.l(index, size());
        if (isEmpty()) {
            return EMPTY_ITERATOR;
        }
        return new z0_2(this, index);
    }

    @Override
    public void a(Object[] objArr) {
        // Copies into objArr from slot 0, so it needs at least size() slots; RegularImmutableList
        // replaces this with one arraycopy.
        int size = size();
        for (int i = 0; i < size; i++) {
            objArr[i] = get(i);
        }
    }

    @Override
    @Deprecated
    public final void add(int i, Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean addAll(int i, Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean contains(@CheckForNull Object obj) {
        return indexOf(obj) >= 0;
    }

    @Override
    @Deprecated
    public final ImmutableList f() {
        return this;
    }

    @Override
    public final int hashCode() {
        // Same formula as List.hashCode: for [a, b] the result is 31 * (31 + a.hashCode()) +
        // b.hashCode().
        int iHashCode = 1;
        for (int i = 0; i < size(); i++) {
            iHashCode = iHashCode * 31;
            iHashCode += get(i).hashCode();
        }
        return iHashCode;
    }

    @Override
    public final z0_2 i_4() {
        return listIterator(0);
    }

    @Override
    public final int indexOf(@CheckForNull Object obj) {
        // A null argument always gives -1, as in lastIndexOf, so contains(null) is false.
        if (obj == null) {
            return -1;
        }
        int size = size();
        for (int i = 0; i < size; i++) {
            if (obj.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public final int lastIndexOf(@CheckForNull Object obj) {
        if (obj == null) {
            return -1;
        }
        // Scans from the end so the highest matching index is returned.
        for (int size = size() - 1; size >= 0; size--) {
            if (obj.equals(get(size))) {
                return size;
            }
        }
        return -1;
    }

    @Override
    @Deprecated
    public final Object remove(int i) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final Object set(int i, Object obj) {
        throw new UnsupportedOperationException();
    }
}
