package com.a.a.a;

/**
 * Stand-in for the XML rule library's rule (not available). A rule names an absolute element
 * path, each level "/" + "[namespaceURI]" (when namespaced) + local name, and for ATTRIBUTE rules
 * the attribute names ("url" or "[namespaceURI]local"). The parser b calls back the override that
 * fits the rule's kind.
 */
public abstract class a {
    final c type;
    final String path;
    final String[] attributeNames;

    public a(c type, String path, String... attributeNames) {
        this.type = type;
        this.path = path;
        this.attributeNames = attributeNames;
    }

    /** ATTRIBUTE: once per listed name when the element starts; value is null when absent. */
    public void a(int index, String value, Object ctx) {
    }

    /** CHARACTER: the element's text. */
    public void a(String text, Object ctx) {
    }

    /** TAG: true when the element starts, false when it ends. */
    public void a(boolean isStartTag, Object ctx) {
    }
}
