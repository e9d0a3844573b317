// Stand-in for the SMS-verification SDK's entry point (a sign-in service stand-in): nothing to set up.
package cn.smssdk;

import android.content.Context;

public class SMSSDK {
    /** The result code of a finished verification. */
    public static final int RESULT_COMPLETE = -1;

    public static void initSDK(Context context, String appKey, String appSecret) {
    }
}
