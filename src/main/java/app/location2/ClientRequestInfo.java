/*
 * Holds the identity of a client making a request: version code, uid, package name, optional tag
 * and attribution tag, pid, an immutable module list and an optional fallback identity. It writes
 * that identity into a safe parcel. The constructor copies the given list into an immutable list,
 * so the stored modules cannot change afterwards. equals compares every field, hashCode a subset
 * of them, and toString gives a short label.
 */
package app.location2;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;

import java.util.Arrays;
import java.util.List;

import m4.AbstractSafeParcelable;

import logging.LogMessageBuilder;

import r4.ApiHelper;

public final class ClientRequestInfo extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ClientRequestInfo> CREATOR = new ClientRequestInfoCreator();
    public final int versionCode;
    public final int uid;
    public final String packageName;
    public final String tag;
    public final String attributionTag;
    public final int pid;
    public final ImmutableList modules;
    public final ClientRequestInfo fallbackInfo;

    /**
     * packageName must be non-null, since equals and toString dereference it directly; list must
     * be non-null, and a plain list must hold no null elements.
     */
    public ClientRequestInfo(int versionCode, int uid, String packageName, String tag, String attributionTag, int pid, List list, ClientRequestInfo fallbackInfo) {
        this.versionCode = versionCode;
        this.uid = uid;
        this.packageName = packageName;
        this.tag = tag;
        this.attributionTag = attributionTag;
        this.pid = pid;
        UnmodifiableIterator emptyIterator = ImmutableList.EMPTY_ITERATOR;
        ImmutableList of;
        if (list instanceof ImmutableCollection) {
            of = ((ImmutableCollection) list).toImmutableList();
            // A partial view is copied into a new array-backed list holding just its elements.
            if (of.isPartialView()) {
                Object[] array = of.toArray();
                int length = array.length;
                if (length == 0) {
                    of = RegularImmutableList.EMPTY;
                } else {
                    of = new RegularImmutableList(array, length);
                }
            }
        } else {
            Object[] array = list.toArray();
            int length = array.length;

            // Any null element aborts construction; for example, a list [a, null, b] throws
            // NullPointerException whose message carries index 1.
            for(int i = 0; i < length; ++i) {
                if (array[i] == null) {
                    throw new NullPointerException(LogMessageBuilder.format("at index ", i));
                }
            }

            // An empty list maps to the shared EMPTY instance instead of a new zero-length list.
            if (length == 0) {
                of = RegularImmutableList.EMPTY;
            } else {
                of = new RegularImmutableList(array, length);
            }
        }

        this.modules = of;
        this.fallbackInfo = fallbackInfo;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof ClientRequestInfo) {
            ClientRequestInfo other = (ClientRequestInfo)obj;
            return this.versionCode == other.versionCode && this.uid == other.uid && this.pid == other.pid && this.packageName.equals(other.packageName) && ObjectUtils.equal(this.tag, other.tag) && ObjectUtils.equal(this.attributionTag, other.attributionTag) && ObjectUtils.equal(this.fallbackInfo, other.fallbackInfo) && this.modules.equals(other.modules);
        } else {
            return false;
        }
    }

    /**
     * Hashes only versionCode, packageName, tag and attributionTag; each of these is also compared
     * in equals, so equal objects still hash alike.
     */
    public final int hashCode() {
        Object[] array = new Object[]{this.versionCode, this.packageName, this.tag, this.attributionTag};
        return Arrays.hashCode(array);
    }

    public final String toString() {
        // The initial capacity is the package name length plus the tag length plus 18; the builder
        // grows if the text is longer.
        int length = this.packageName.length() + 18;
        String tag = this.tag;
        if (tag != null) {
            length += tag.length();
        }

        StringBuilder sb = new StringBuilder(length);
        sb.append(this.versionCode);
        sb.append("/");
        sb.append(this.packageName);
        if (this.tag != null) {
            sb.append("[");
            // A tag that starts with the package name is shortened to its remainder: versionCode
            // 3, package com.app and tag com.app:sync give 3/com.app[:sync].
            if (this.tag.startsWith(this.packageName)) {
                sb.append(this.tag, this.packageName.length(), this.tag.length());
            } else {
                sb.append(this.tag);
            }

            sb.append("]");
        }

        // The attribution tag itself is not printed, only its hash in hex.
        if (this.attributionTag != null) {
            sb.append("/");
            sb.append(Integer.toHexString(this.attributionTag.hashCode()));
        }

        return sb.toString();
    }

    /**
     * Field ids 1 to 8 are written between the begin and finish header calls; pid takes id 5 and
     * attributionTag id 6, so a reader must map fields by id, not by constructor order.
     */
    public final void writeToParcel(Parcel dest, int flags) {
        int v = ApiHelper.beginHeader(20293, dest);
        ApiHelper.writeInt(dest, 1, this.versionCode);
        ApiHelper.writeInt(dest, 2, this.uid);
        ApiHelper.writeString(dest, 3, this.packageName);
        ApiHelper.writeString(dest, 4, this.tag);
        ApiHelper.writeInt(dest, 5, this.pid);
        ApiHelper.writeString(dest, 6, this.attributionTag);
        ApiHelper.writeParcelable(dest, 7, this.fallbackInfo, flags);
        ApiHelper.writeList(dest, 8, this.modules);
        ApiHelper.finishHeader(v, dest);
    }

    static {
        Process.myUid();
        Process.myPid();
    }
}
