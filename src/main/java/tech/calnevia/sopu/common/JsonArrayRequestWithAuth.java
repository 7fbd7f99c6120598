/*
 * Builds a Volley request that parses its reply as a JSON array and adds the app id and an app key
 * from AppKeyGen to the headers. The JSONObject constructor turns its argument into text and
 * passes that to the same string-body path as the String constructor.
 */
package tech.calnevia.sopu.common;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonArrayRequestWithAuth extends JsonArrayRequest {
    /**
     * A null requestBody sends no body; otherwise the text is sent as it is.
     */
    public JsonArrayRequestWithAuth(int method, String url, String requestBody, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    public JsonArrayRequestWithAuth(int method, String url, JSONObject jsonRequest, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // A null JSONObject becomes a null string, which gives the no-body case described above.
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    //重写getHeaders方法
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        //创建Map集合,通过put字段,value的方式来添加头部数据
        Map<String, String> headers = new LinkedHashMap<String, String>();

        // genAppKey runs inside getHeaders, so a key is made each time Volley asks for headers,
        // not once when the request is built.
        String appKey = AppKeyGen.genAppKey();

        headers.put("Content-type","application/json;charset=UTF-8");
        headers.put("X-APICloud-AppId", AppKeyGen.appId);
        headers.put("X-APICloud-AppKey", appKey);

        return headers;
    }
}
