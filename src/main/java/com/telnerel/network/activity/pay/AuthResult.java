/*
 * Parses a raw key-value result map into string fields. The constructor copies the resultStatus,
 * result and memo entries, then splits result on '&' and extracts the user_id, auth_code and
 * result_code values, optionally stripping one surrounding pair of double quotes. Fields that are
 * not found stay null, and the getters return them as stored.
 */
package com.telnerel.network.activity.pay;

import android.text.TextUtils;

import java.util.Map;

public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;

    private String resultCode;
    private String authCode;
    private String userId;

    /**
     * A null map leaves every field null. Keys other than the three checked are ignored, and
     * removeBracket affects only the values parsed out of result.
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBracket) {
        if (rawResult == null) {
            return;
        }

        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }

        // Example: result auth_code="A1"&user_id="7" with removeBracket true gives authCode A1 and
        // userId 7, and a null result yields no parts. Matching is by prefix, so each part must be
        // the name, then '=', then the value.
        String[] resultValues = result == null ? new String[0] : result.split("&");
        for (String value : resultValues) {
            if (value.startsWith("user_id")) {
                userId = removeBrackets(getValue("user_id=", value), removeBracket);

                continue;
            }

            if (value.startsWith("auth_code")) {
                authCode = removeBrackets(getValue("auth_code=", value), removeBracket);

                continue;
            }

            if (value.startsWith("result_code")) {
                resultCode = removeBrackets(getValue("result_code=", value), removeBracket);

                continue;
            }
        }
    }
    /**
     * Removes at most one leading and one trailing double quote. Empty or null input, or a false
     * flag, returns the input unchanged.
     */
    private String removeBrackets(String orStr, boolean removeBracket) {
        if (!removeBracket || TextUtils.isEmpty(orStr)) {
            return orStr;
        }

        if (orStr.startsWith("\"")) {
            orStr = orStr.replaceFirst("\"", "");
        }

        if (orStr.endsWith("\"")) {
            orStr = orStr.substring(0, orStr.length() - 1);
        }

        return orStr;
    }

    /**
     * Only the three raw map entries are printed, not the values parsed from result.
     */
    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={"
                + memo + "};result={" + result + "}";
    }

    private String getValue(String header, String data) {
        return data.substring(header.length(), data.length());
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getUserId() {
        return userId;
    }
}
