/*
 * Gives the superclass a colon split regex and a ':' separator for IPv6 address text.
 */
package app.net;

import app.privacy.IpObfuscator;

public final class IpV6Obfuscator extends IpObfuscator {
    @Override
    public final String splitPattern() {
        return "\\:";
    }

    @Override
    public final String separator() {
        return ":";
    }
}
