package tech.calnevia.sopu.common;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/*
    加了Header验证的自定义String请求对象
 */
public class StringRequestWithAuth extends StringRequest {

    /**
     * Creates a new request with the given method.
     * @param method 请求方法,如GET,POST等
     * @param url URL地址
     * @param listener 监听器
     * @param errorListener 错误监听器
     */
    public StringRequestWithAuth(int method, String url,
                                 Response.Listener<String> listener,
                                 Response.ErrorListener errorListener) {
        // Same as StringRequest; the auth headers come from getHeaders.
        super(method, url, listener, errorListener);
    }

    /**
     * Creates a new GET request.
     * @param url URL地址
     * @param listener 监听器
     * @param errorListener 错误监听器
     */
    public StringRequestWithAuth(String url,
                                 Response.Listener<String> listener,
                                 Response.ErrorListener errorListener) {
        // Shortcut for a GET request.
        super(Request.Method.GET, url, listener, errorListener);
    }

    /**
     * 添加验证
     * @throws AuthFailureError
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        //定义Header
        Map<String, String> mHeaders = new LinkedHashMap<String, String>();


        //APICloud AppKey计算
        String APICloudAppKey  = AppKeyGen.genAppKey();


        //设置Header信息:定义Header
        mHeaders.put("HTTP.CONTENT_TYPE", "utf-8");
        //APICloud AppID
        mHeaders.put("X-APICloud-AppId", AppKeyGen.appId);
        //APICloud AppKey
        mHeaders.put("X-APICloud-AppKey", APICloudAppKey);



        // The headers are built fresh on each call, so every call gets a newly generated AppKey.
        // LinkedHashMap keeps the headers in insertion order.
        return mHeaders;
    }




    /**
     * [消息体内容转码]
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {


        String parsed;
        try {
            // The body is always decoded as UTF-8, whatever charset the Content-Type header
            // declares.
            parsed = new String(response.data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }

        // Cache entries still follow the response's own cache headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

}
