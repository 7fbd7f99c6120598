// Replacement for the TCompress library (com.jkt.tcompress), written for this app's callers: told
// when a compression starts and, on the main thread, how it ended.
package com.jkt.tcompress;

public interface OnCompressListener<T> {
    void onCompressStart();

    void onCompressFinish(boolean success, T compressFile);
}
