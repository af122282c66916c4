package com.cynovio.android.push.flow;

/**
 * 작업을 정의하는 플로우 인터페이스
 */
public interface Flow {
    /**
     * 테넌트 구분자
     */
    String TENANT_SUFFIX = "#tenant=";

    /**
     * 플로우를 실행한다.
     */
    void execute();
}
