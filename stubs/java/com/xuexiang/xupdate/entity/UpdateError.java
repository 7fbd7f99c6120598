// Replacement for the XUpdate library (com.xuexiang.xupdate), written for this app's callers: a
// failure of the update flow, with the step where it happened as its code.
package com.xuexiang.xupdate.entity;

public class UpdateError extends Throwable {
    public static final int CHECK_FAILED = 2000;
    public static final int PARSE_FAILED = 2001;
    public static final int NO_NEW_VERSION = 2002;
    public static final int DOWNLOAD_FAILED = 4000;
    public static final int INSTALL_FAILED = 5000;

    private final int code;

    public UpdateError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
