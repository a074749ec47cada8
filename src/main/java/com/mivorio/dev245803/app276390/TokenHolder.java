/*
 * Holds one shared PrivateToken created when the class is first used.
 */
package com.mivorio.dev245803.app276390;

final class TokenHolder {
    public static final PrivateToken token = new PrivateToken((byte) 0);
}
