// Stand-in for the QQ open SDK (com.tencent.tauth): the listener that login, share and user-info
// requests answer through.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
