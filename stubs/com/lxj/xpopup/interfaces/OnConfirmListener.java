// Stand-in for the XPopup library (com.lxj.xpopup): the confirm button's callback.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
