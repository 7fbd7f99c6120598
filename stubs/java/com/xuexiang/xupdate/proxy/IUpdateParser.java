// Replacement for the XUpdate library (com.xuexiang.xupdate), written for this app's callers: turns
// the update check's answer into an UpdateEntity, directly or through the callback when
// isAsyncParser() is true.
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;

public interface IUpdateParser {
    boolean isAsyncParser();

    void parseJson(String json, IUpdateParseCallback callback) throws Exception;

    UpdateEntity parseJson(String json) throws Exception;
}
