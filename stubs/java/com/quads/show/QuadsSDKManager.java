// Stand-in for the Quads ad SDK (com.quads.show), not rebuilt: nothing is loaded, so there is
// nothing to release.
package com.quads.show;

public class QuadsSDKManager {
    private static final QuadsSDKManager INSTANCE = new QuadsSDKManager();

    public static QuadsSDKManager getInstance() {
        return INSTANCE;
    }

    public void destroy() {
    }
}
