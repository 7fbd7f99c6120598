/*
 * Serves the update library's two network calls through OkHttpUtils and passes each outcome to the
 * library's callback. asyncGet turns every parameter into a string and sends the query with the
 * APICloud app id and a key from AppKeyGen.genAppKey(), computed again on each call. download
 * fetches a file without those headers. It reports the start, then progress, then either the error
 * or the saved file.
 */
package tech.calnevia.sopu.common;

import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 版本更新网络请求服务：用OkHttpUtils检查版本（带APICloud验证Header）和下载安装包
 */
public class OKHttpUpdateHttpService implements IUpdateHttpService {

    @Override
    public void asyncGet(String url, Map<String, Object> params, final Callback callBack) {
        Map<String, String> query = new HashMap<>();
        // String.valueOf turns a null value into the text "null" rather than failing.
        for (Map.Entry<String, Object> param : params.entrySet()) {
            query.put(param.getKey(), String.valueOf(param.getValue()));
        }
        OkHttpUtils.get().addHeader("X-APICloud-AppId", AppKeyGen.appId)
                .addHeader("X-APICloud-AppKey", AppKeyGen.genAppKey())
                .url(url)
                .params(query)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callBack.onError(e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The raw response text goes to the library unparsed.
                        callBack.onSuccess(response);
                    }
                });
    }

    @Override
    public void download(String url, String path, String fileName, final DownloadCallback callback) {
        // Unlike asyncGet, this request carries no APICloud headers.
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(path, fileName) {
                    @Override
                    public void onBefore(Request request, int id) {
                        callback.onStart();
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // progress and total are forwarded unchanged.
                        callback.onProgress(progress, total);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onError(e);
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        callback.onSuccess(response);
                    }
                });
    }
}
