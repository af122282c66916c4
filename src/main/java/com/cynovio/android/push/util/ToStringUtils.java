package com.cynovio.android.push.util;

import com.cynovio.android.http.HttpResponse;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 문자열 변환 시 필요한 함수들 모음
 */
public class ToStringUtils {
    private ToStringUtils() {
    }

    /**
     * HTTP 요청에 대한 응답 시 오류 정보 내용을 문자열로 변환한다.
     *
     * @param response HTTP 응답 정보
     * @return 오류 정보 문자열
     */
    public static String httpErrorMessage(HttpResponse response) {
        String body = response.getBody();

        // A null body prints as "(empty)". For example, a 404 gives "(404) Not Found\n(empty)".
        if (body == null) {
            body = "(empty)";
        }

        return String.format(Locale.getDefault(), "(%d) %s\n%s",
                response.getCode(), response.getMessage(), body);
    }

    /**
     * Pretty-prints with a 2-space indent. A null object gives "null", and the compact form is
     * used if indenting fails.
     */
    public static String toString(JSONObject json) {
        try {
            if (null == json) {
                return JSONObject.NULL.toString();
            }

            return json.toString(2);
        } catch (JSONException e) {
            return json.toString();
        }
    }

    /**
     * Returns a JSONObject when the text parses, so it nests as an object inside other JSON.
     * Otherwise the plain string is returned, and null becomes "null".
     */
    public static Object nestedToString(Object obj) {
        if (null == obj) {
            return JSONObject.NULL.toString();
        }

        try {
            return new JSONObject(obj.toString());
        } catch (JSONException e) {
            // Invalid json string. just return original string.
            return obj.toString();
        }
    }
}
