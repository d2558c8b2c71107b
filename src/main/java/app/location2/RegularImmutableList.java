/*
 * Array-backed ImmutableList: the first length slots of elements are the contents, and the array
 * is held as given and shared with l() and with sublist views.
 */
package app.location2;

public final class RegularImmutableList extends ImmutableList {
    public static final RegularImmutableList EMPTY = new RegularImmutableList(new Object[0], 0);
    public final transient Object[] elements;
    public final transient int length;

    @Override
    public final Object get(int index) {
        c.e_2.j(index, this.length);
        Object obj = this.elements[index];
        // getClass() throws NullPointerException on a null slot, so get never returns null.
        obj.getClass();
        return obj;
    }

    public RegularImmutableList(Object[] objArr, int i) {
        this.elements = objArr;
        this.length = i;
    }

    @Override
    public final void a(Object[] objArr) {
        // Copies only length elements, so objArr needs at least that many slots.
        System.arraycopy(this.elements, 0, objArr, 0, this.length);
    }

    @Override
    public final int d() {
        return this.length;
    }

    @Override
    public final int e() {
        return 0;
    }

    @Override
    public final boolean j() {
        return false;
    }

    @Override
    public final Object[] l() {
        return this.elements;
    }

    @Override
    public final int size() {
        return this.length;
    }
}
