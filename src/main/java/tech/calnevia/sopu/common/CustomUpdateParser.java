/*
 * Turns an update-check response into an XUpdate UpdateEntity. The text is parsed as a JSON array,
 * the first object's fields are copied into a CustomResult, and those values are passed through
 * the chained UpdateEntity setters.
 */
package tech.calnevia.sopu.common;

import android.util.Log;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.proxy.IUpdateParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomUpdateParser implements IUpdateParser {

    /**
     * 是否异步解析
     * 解析数据是否为耗时操作
     *
     * @return 是否异步解析
     */
    @Override
    public boolean isAsyncParser() {
        return false;
    }

    @Override
    public void parseJson(String json, IUpdateParseCallback callback) throws Exception {
    }

    @Override
    public UpdateEntity parseJson(String json) throws Exception {
        Log.e("updateJSON", json);
        // The response must be a JSON array at the top level; otherwise the JSONArray constructor
        // throws, and the exception goes to the caller.
        JSONArray jsonArr = new JSONArray(json);
        new JSONObject();
        // An empty array yields null. Only element 0 is read, and any further elements are
        // ignored.
        if (jsonArr.length() <= 0) {
            return null;
        }
        JSONObject object = jsonArr.getJSONObject(0);

        CustomResult result = new CustomResult();
        // Each getter throws JSONException when its key is missing or has the wrong type, and that
        // exception escapes to the caller, since the method declares throws Exception.
        result.hasUpdate = object.getBoolean("hasUpdate");//true or false
        result.isIgnorable = object.getBoolean("isIgnorable");//true or false
        result.versionCode = object.getInt("versionCode");
        result.versionName = object.getString("versionName");
        result.updateLog = object.getString("updateLog");
        // The download URL sits in a nested object, as in {"apk":{"url":"..."}}.
        result.apkUrl = object.getJSONObject("apk").getString("url");
        result.apkSize = 19488L;
        return new UpdateEntity()
                .setHasUpdate(result.hasUpdate)
                .setIsIgnorable(result.isIgnorable)
                .setVersionCode(result.versionCode)
                .setVersionName(result.versionName)
                .setUpdateContent(result.updateLog)
                .setDownloadUrl(result.apkUrl)
                .setSize(result.apkSize);
    }

    private void getEntity() {
    }
}
