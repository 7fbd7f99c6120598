// Replacement for the okhttputils library (com.zhy.http.okhttp), written for this app's callers:
// a GET request.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    public RequestCall build() {
        if (params.isEmpty()) {
            return new RequestCall(request().get().build());
        }
        HttpUrl.Builder withParams = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            withParams.addQueryParameter(param.getKey(), param.getValue());
        }
        return new RequestCall(request().url(withParams.build()).get().build());
    }
}
