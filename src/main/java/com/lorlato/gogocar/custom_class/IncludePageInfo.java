/*
 * Holds lists of URL substrings for several kinds of page and tells whether a given URL belongs to
 * a kind. Most kinds match when any of their substrings occurs in the URL, but reservationCancel
 * matches only when every substring occurs. An empty list matches nothing in either mode. The
 * lists are public and are filled by other code.
 */
package com.lorlato.gogocar.custom_class;

import java.util.ArrayList;

public class IncludePageInfo {

    /*
        주소 리스트에 리스트 안에 일치하는 문자열이 있는지 체크
        하나라도 일치하는 값이 있으면 true
        없으면 false
     */
    public ArrayList<String> intro = new ArrayList<>(); // 인트로 페이지
    public ArrayList<String> main = new ArrayList<>(); // 메인 페이지
    public ArrayList<String> tutorial = new ArrayList<>(); // 튜토리얼 페이지
    public ArrayList<String> reservationCancel = new ArrayList<>(); // 예약 취소
    public ArrayList<String> reservationComplete = new ArrayList<>(); // 예약 완료

    public IncludePageInfo() {
    }

    public Boolean isIncludeIntro(String url) {
        return isIncludeUrlByOr(url, intro);
    }
    public Boolean isIncludeMain(String url) {
        return isIncludeUrlByOr(url, main);
    }
    public Boolean isIncludeTutorial(String url) {
        return isIncludeUrlByOr(url, tutorial);
    }
    public Boolean isIncludeReservationCancel(String url) {
        // The one kind checked with the AND rule: all of its substrings must appear in the URL.
        return isIncludeUrlByAnd(url, reservationCancel);
    }
    public Boolean isIncludeReservationComplete(String url) {
        return isIncludeUrlByOr(url, reservationComplete);
    }

    /* or 조건으로 값이 있는지 체크 */
    private Boolean isIncludeUrlByOr(String url, ArrayList<String> substrings) {
        Boolean result = false;

        int length = substrings.size();

        for (int i = 0 ; i < length ; i++) {
            String substring = substrings.get(i);

            // Stops at the first hit, as one match is enough.
            if (url.contains(substring)) {
                result = true;
                break;
            }
        }

        return result;
    }
    /* and 조건으로 값이 있는지 체크 */
    private Boolean isIncludeUrlByAnd(String url, ArrayList<String> substrings) {
        Boolean result = false;

        int length = substrings.size();
        int checkNum = 0;

        for (int i = 0 ; i < length ; i++) {
            String substring = substrings.get(i);

            if (url.contains(substring)) {
                checkNum++;
            }
        }

        // The nonzero check makes an empty list return false; for ["cancel","done"], the URL
        // "/cancel?done" gives checkNum 2 ≥ 2, so true, while "/cancel" gives 1 < 2, so false.
        if (checkNum != 0) {
            if (checkNum >= length) {
                result = true;
            }
        }

        return result;
    }
}
