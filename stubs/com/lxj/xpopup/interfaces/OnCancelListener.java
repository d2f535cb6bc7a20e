// Stand-in for the XPopup library (com.lxj.xpopup): the cancel button's callback.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
