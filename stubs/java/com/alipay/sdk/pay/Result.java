// Replacement for the Alipay demo's result parser: reads resultStatus from a result string of the
// form resultStatus={...};memo={...};result={...}.
package com.alipay.sdk.pay;

public class Result {
    public String resultStatus;

    public Result(String rawResult) {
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
}
