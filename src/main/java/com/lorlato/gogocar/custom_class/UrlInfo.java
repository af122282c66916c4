package com.lorlato.gogocar.custom_class;

/**
 * Every url starts as an empty string, never null, until it is set.
 */
public class UrlInfo {
    public String base = ""; // 웹 기본 url
    public String cloudfrontCommon = ""; // cdn 공통 url
    public String aosStore = ""; // 스토어 url
    public String loading = ""; // 로딩 이미지 url

    public UrlInfo() {
    }
}
