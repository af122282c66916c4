package com.lorlato.gogocar.custom_class;

public class GoPageInfo {
    public String intro = ""; // 인트로 페이지
    public String payReady = ""; // 결제 대기
    public String devicePermission = ""; // 권한 동의

    /**
     * Fields default to empty strings so URL concatenation never inserts "null".
     */
    public GoPageInfo() {
    }
}
