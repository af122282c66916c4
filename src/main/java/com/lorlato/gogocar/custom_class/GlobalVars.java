package com.lorlato.gogocar.custom_class;

/**
 * Process-wide state shared by the managers through getInstance; fields are public and
 * unsynchronized.
 */
public class GlobalVars {

    // 메인 페이지 웹 로딩 완료 전/후 구분을 위해
    // 인트로 페이지에서 체크하여 지정한 웹 페이지로 이동
    // 메인페이지로 이동시 처리를 위해 체크 (init false 상태, 메인페이지로 이동시 true)
    // 도메인변경시 처리를 위해 체크 (init false 상태, 최초실행시 true)
    public boolean isReadyWebMain = false;
    public boolean isCallCheckReadyGoMainPage = false;
    public boolean isShowLoadingViewForReady = false;
    public boolean isShowLoadingView = false;
    public boolean isSendFcmKey = false;

    public String currAppVersion = "";
    public String fcmKey = "";
    public String deeplinkStr = null;

    static GlobalVars instance;
    public static GlobalVars getInstance() {
        if (instance == null) {
            instance = new GlobalVars();
        }

        return instance;
    }

    public int resolutionWidth = 0;
    public int resolutionHeight = 0;

    public UrlInfo urlInfo = new UrlInfo();
    public GoPageInfo goPageInfo = new GoPageInfo();
    public IncludePageInfo includePageInfo = new IncludePageInfo();

    /**
     * Fixed once per instance, so every page URL built here carries the same ver value for the
     * life of the process, while a new process gets a new one.
     */
    private String urlVersion = String.valueOf(System.currentTimeMillis());

    /**
     * The two readiness flags and the ready-to-main status are reset; loading and FCM flags keep their values.
     */
    public void initForRestartApp() {
        // onStart 될때 마다 페이지 로드 완료 후 메인 페이지로 넘어가기 위해 체크를 해야 하므로
        // 해당 플래그들 초기화 시킴
        isReadyWebMain = false;
        isCallCheckReadyGoMainPage = false;
        CheckReadyToMainManager.getInstance().setStatus(CheckReadyToMainManager.STATUS.NONE);
    }

    public String getIntroPageUrl() {
        return urlInfo.base + goPageInfo.intro + "?ver=" + urlVersion;
    }

    public String getPermissionAllowPageUrl() {
        return urlInfo.base + goPageInfo.devicePermission + "?ver=" + urlVersion;
    }

    // 결제 대기
    public String getPayReadyPageUrl() {
        return urlInfo.base + goPageInfo.payReady + "?ver=" + urlVersion;
    }
}
