// Stand-in for the QQ SDK (com.tencent.tauth), not rebuilt: the outcome of a QQ call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
