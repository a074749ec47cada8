/*
 * Declares an empty final class with no members or behaviour.
 */
package com.mivorio.dev245803.app276390;

public final class ArticleHelper {
}
