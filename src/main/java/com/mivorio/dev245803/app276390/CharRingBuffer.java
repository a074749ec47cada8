/*
 * Fixed-capacity circular char buffer. head indexes the first char, size counts the stored chars,
 * and mask wraps indices, which works because the array length is a power of two. Adding at either
 * end overwrites the char at the other end once the buffer is full, so the contents act as a
 * sliding window of the latest chars. endsWith tests the newest chars, and toString copies them
 * out in order.
 */
package com.mivorio.dev245803.app276390;

import java.util.NoSuchElementException;

public final class CharRingBuffer {
    int head;

    int size;

    final char[] buffer;

    int mask;

    // Constructs a new RingBuffer of the specified capacity. The capacity gets
    // rounded up to the next power of two to make index arithmetic efficient.
    public CharRingBuffer(final int capacity) {
        // Requested capacities below 4, including zero and negatives, get 4 slots.
        int c = 4;
        if (capacity >= 4) {
            // Bit smearing fills every bit below the highest set bit. For capacity 5: 4 is 0b100,
            // which becomes 0b111 = 7, and adding 1 gives 8. For capacity 8: 7 stays 7, giving 8,
            // so exact powers of two are kept.
            final int roundToPowOfTwo = capacity - 1;
            final int roundToPowOfTwo_2 = roundToPowOfTwo | roundToPowOfTwo >>> 1;
            final int roundToPowOfTwo_4 = roundToPowOfTwo_2 | roundToPowOfTwo_2 >>> 2;
            final int roundToPowOfTwo_8 = roundToPowOfTwo_4 | roundToPowOfTwo_4 >>> 4;
            final int roundToPowOfTwo_16 = roundToPowOfTwo_8 | roundToPowOfTwo_8 >>> 8;
            c = (roundToPowOfTwo_16 | roundToPowOfTwo_16 >>> 16) + 1;
        }
        this.buffer = new char[c];
        // With a power-of-two length, "& mask" equals modulo. For a length of 8, the mask is 7 and
        // -1 & 7 = 7.
        this.mask = this.buffer.length - 1;
    }

    // Returns the remaining free space of this RingBuffer.
    public final int available() {
        return this.buffer.length - this.size;
    }

    // The head of the RingBuffer moves by one towards the start. This location
    // is filled.
    public final void addFirst(final char ch) {
        // From head 0, the head moves back to the last slot. When the buffer is full, size stays
        // the same and the new char overwrites the old last char.
        this.head = this.head - 1 & this.mask;
        this.buffer[this.head] = ch;
        if (this.size != this.buffer.length) {
            ++this.size;
        }
    }

    public final boolean endsWith(final CharSequence suffix) {
        if (this.size >= suffix.length()) {
            final int len = suffix.length();
            final int curPos = this.head;
            // p starts at the first of the last len chars. For a capacity of 8, head 6, size 4 and
            // a suffix of length 2, p = 8, and the chars read are at 8 & 7 = 0 and 9 & 7 = 1.
            for (int p = this.size - suffix.length() + curPos, i = 0; i < len; ++i) {
                if (this.buffer[p + i & this.mask] != suffix.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final boolean endsWith(final char[] suffix) {
        if (this.size >= suffix.length) {
            final int len = suffix.length;
            final int curPos = this.head;
            for (int p = this.size - suffix.length + curPos, i = 0; i < len; ++i) {
                if (this.buffer[p + i & this.mask] != suffix[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Throws NoSuchElementException when the buffer is empty.
     */
    public final char removeFirst() {
        if (this.size == 0) {
            throw new NoSuchElementException();
        }
        final char result = this.buffer[this.head];
        this.head = this.head + 1 & this.mask;
        --this.size;
        return result;
    }

    public final boolean addLast(final char ch) {
        // When the buffer is full, tail equals head, so the oldest char is overwritten and head
        // moves forward to the next oldest.
        final int tail = this.head + this.size & this.mask;
        this.buffer[tail] = ch;
        if (this.size == this.buffer.length) {
            this.head = this.head + 1 & this.mask;
        } else {
            ++this.size;
        }
        return true;
    }

    public final char peekFirst() {
        // Returns char 0 when the buffer is empty, which cannot be told apart from a stored '\0'.
        return this.size == 0 ? (char) 0 : this.buffer[this.head];
    }

    public final char peekLast() {
        return this.size == 0 ? (char) 0 : this.buffer[this.head + this.size - 1 & this.mask];
    }

    @Override
    public final String toString() {
        final char[] result = new char[this.size];
        if (this.size > 0) {
            final int tail = this.head + this.size & this.mask;
            // When the data does not wrap it is copied once. A full buffer with head 0 has tail 0
            // and is caught by the next branch.
            if (this.head < tail) {
                System.arraycopy(this.buffer, this.head, result, 0, this.size);
            } else if (this.head == 0) {
                System.arraycopy(this.buffer, 0, result, 0, this.size);
            } else if (this.head >= tail) {
                final int firstlen = this.buffer.length - this.head;
                System.arraycopy(this.buffer, this.head, result, 0, firstlen);
                System.arraycopy(this.buffer, 0, result, firstlen, tail);
            }
        }
        return new String(result);
    }
}
