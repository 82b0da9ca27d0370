// Stand-in for the app's native signing library (JNI wrapper; the library is not available). It
// decodes nothing and makes no real key: EncodeKey returns its input unchanged, so nothing signed
// with it is accepted by a server; Decode returns "", which the callers treat as "no valid data".
package com.maichecode;

import android.content.Context;

public class SafeCode {
    public static String EncodeKey(Context context, String source) {
        return source == null ? "" : source;
    }

    public static String Decode(Context context, String encoded) {
        return "";
    }
}
