// Stand-in for the UnionPay payment control (com.unionpay): no UnionPay payment happens here. As
// the real control does, startPay answers through the Activity's onActivityResult (request code 10)
// with "pay_result" in the extras; that answer is testResult, which is "fail" (unpaid) unless a
// test sets it ("success" also carries "result_data", "cancel" is the user backing out).
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;
    public static final int REQUEST_CODE = 10;

    /** The pay_result the next startPay answers with. Only tests set it. */
    public static String testResult = "fail";

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        if (!(context instanceof Activity)) return PLUGIN_VALID;
        final Activity activity = (Activity) context;
        final Intent data = new Intent().putExtra("pay_result", testResult);
        if ("success".equalsIgnoreCase(testResult)) {
            try {
                data.putExtra("result_data", new JSONObject()
                        .put("sign", "")
                        .put("data", "pay_result=success&tn=" + orderInfo)
                        .toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        // Answered after startPay returns, as the control's screen would be, so the caller can
        // register for the result first.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod(
                            "onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    // Unlike a real result, this arrives without the Activity being paused or
                    // resumed around it, and it runs even if the Activity has finished.
                    onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return PLUGIN_VALID;
    }
}
