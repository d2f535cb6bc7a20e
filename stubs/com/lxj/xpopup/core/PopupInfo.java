// Stand-in for the XPopup library (com.lxj.xpopup): the options a popup is shown with.
package com.lxj.xpopup.core;

public class PopupInfo {
    /** Whether a bottom popup may be dragged down to close it (this stand-in has no drag gesture, so only the choice is kept). */
    public Boolean enableDrag = true;
}
