package com.a.a.a;

/**
 * Stand-in for the XML rule library's node kind (not available): a rule fires on the element
 * itself, on its attributes or on its text.
 */
public enum c {
    TAG, ATTRIBUTE, CHARACTER
}
