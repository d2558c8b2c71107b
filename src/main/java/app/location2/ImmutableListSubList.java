/*
 * View over a window of a parent ImmutableList: it keeps the parent, a start offset and a length,
 * and maps each index by adding the offset.
 */
package app.location2;

import javax.annotation.CheckForNull;

public final class ImmutableListSubList extends ImmutableList {
    public final ImmutableList list;
    public final transient int offset;
    public final transient int length;

    @Override
    public final Object get(int index) {
        c.e_2.j(index, this.length);
        return this.list.get(index + this.offset);
    }

    @Override
    public final ImmutableList subList(int fromIndex, int toIndex) {
        c.e_2.n(fromIndex, toIndex, this.length);
        // Nested views stay one level deep: with offset 2, subList(1, 3) becomes the parent's
        // subList(3, 5).
        ImmutableList list = this.list;
        int i = this.offset;
        return list.subList(fromIndex + i, toIndex + i);
    }

    public ImmutableListSubList(ImmutableList list, int i, int i2) {
        super();
        this.list = list;
        this.offset = i;
        this.length = i2;
    }

    @Override
    public final int d() {
        // Both bounds build on the parent's e(): for offset 2 and length 3 over a
        // RegularImmutableList, e() gives 2 and d() gives 5.
        return this.list.e() + this.offset + this.length;
    }

    @Override
    public final int e() {
        return this.list.e() + this.offset;
    }

    @Override
    public final boolean j() {
        return true;
    }

    @Override
    @CheckForNull
    public final Object[] l() {
        return this.list.l();
    }

    @Override
    public final int size() {
        return this.length;
    }
}
