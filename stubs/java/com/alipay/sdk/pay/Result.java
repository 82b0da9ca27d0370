// Replacement for the Alipay demo's result parser: reads resultStatus from a result string of the
// form resultStatus={...};memo={...};result={...}.
package com.alipay.sdk.pay;

public class Result {
    public String resultStatus;
    private final String raw;

    public Result(String rawResult) {
        raw = rawResult;
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            String p = part.trim();
            if (p.startsWith("resultStatus={") && p.endsWith("}")) {
                resultStatus = p.substring("resultStatus={".length(), p.length() - 1);
            }
        }
    }

    /** The result string as the SDK gave it (the page receives it as sdkResult). */
    @Override
    public String toString() {
        return raw;
    }
}
