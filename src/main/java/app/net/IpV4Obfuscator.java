/*
 * Gives the superclass an escaped-dot split regex, since a bare '.' matches any character, and
 * '.'.
 */
package app.net;

import app.privacy.IpObfuscator;

public final class IpV4Obfuscator extends IpObfuscator {
    @Override
    public final String splitPattern() {
        return "\\.";
    }

    @Override
    public final String separator() {
        return ".";
    }
}
