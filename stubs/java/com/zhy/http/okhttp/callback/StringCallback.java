// Replacement for the okhttputils library (com.zhy.http.okhttp), written for this app's callers:
// a callback that gets the answer body as text.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
