package com.mivorio.dev245803.app276390;

import android.os.Environment;

/**
 * Whether the external storage holding the cached files can be read and written.
 */
final class CacheAccess {

    /**
     * A read-only mount still lets cached files be read, but not written.
     */
    static boolean canRead() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    static boolean canWrite() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
