// Stand-in for the HX ad SDK (com.qq.e.o.ads.v2), not rebuilt: the reason an ad did not load.
package com.qq.e.o.ads.v2.error;

public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return errorCode + " " + errorMsg;
    }
}
