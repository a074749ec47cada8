/*
 * Empty marker class whose only package-visible constructor takes an ignored byte.
 */
package com.mivorio.dev245803.app276390;

public final class PrivateToken {
    private PrivateToken() {
    }

    PrivateToken(byte b) {
        this();
    }
}
