/*
 * Rebuilds an n0_2 from a parcel by reading tagged fields up to the end position from m4.b_2.p,
 * then building the object from whatever was found. Fields may come in any order, absent ones keep
 * their defaults (0, null or the empty list), and ids other than 1 to 8 go to m4.b_2.o.
 */
package app.location2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class ClientRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = m4.b_2.p(parcel);
        z0_2 emptyIterator = ImmutableList.EMPTY_ITERATOR;
        List immutableList2 = RegularImmutableList.EMPTY;
        String str1 = null;
        String str2 = null;
        String str3 = null;
        n0_2 parcelable = null;
        int i = 0;
        int i2 = 0;
        int i3 = 0;
        // Each header int carries the field id in its low 16 bits, which the char cast keeps.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch ((char) header) {
                case 1:
                    i = m4.b_2.l(header, parcel);
                    break;
                case 2:
                    i2 = m4.b_2.l(header, parcel);
                    break;
                case 3:
                    str1 = m4.b_2.c(header, parcel);
                    break;
                case 4:
                    str2 = m4.b_2.c(header, parcel);
                    break;
                case 5:
                    i3 = m4.b_2.l(header, parcel);
                    break;
                case 6:
                    str3 = m4.b_2.c(header, parcel);
                    break;
                case 7:
                    parcelable = m4.b_2.b(parcel, header, n0_2.CREATOR);
                    break;
                case 8:
                    immutableList2 = m4.b_2.e(parcel, header, i4.d_2.CREATOR);
                    break;
                default:
                    m4.b_2.o(header, parcel);
                    break;
            }
        }
        m4.b_2.f(end, parcel);
        // The argument order differs from the ids: field 6 goes fifth, field 5 sixth, field 8
        // seventh and field 7 last.
        return new n0_2(i, i2, str1, str2, str3, i3, immutableList2, parcelable);
    }

    @Override
    public final Object[] newArray(int size) {
        return new n0_2[size];
    }
}
