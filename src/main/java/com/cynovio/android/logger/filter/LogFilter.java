package com.cynovio.android.logger.filter;

import com.cynovio.android.logger.LogData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 조건에 따른 로그 필터링을 제공하는 클래스입니다.
 */
public abstract class LogFilter {
    /**
     * 통과
     */
    public static final int ACCEPT = 0;
    /**
     * 거절
     */
    public static final int DENY = 1;

    /**
     * Marks int values meant to be ACCEPT or DENY; with SOURCE retention it is checked only by
     * tools reading source and is gone at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FilterResult {
    }


    private final String name;
    /**
     * Not final and not volatile, so setEnabled may change it after construction with no
     * cross-thread visibility guarantee.
     */
    private boolean enabled;


    /**
     * 로그 필터의 이름표와 활성화 여부를 설정합니다.
     *
     * @param name    이름표
     * @param enabled 활성화 여부
     */
    public LogFilter(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    /**
     * 로그 필터의 이름표를 반환합니다.
     *
     * @return 이름표
     */
    public String getName() {
        return name;
    }

    /**
     * 로그 필터의 활성화 여부를 설정합니다.
     *
     * @param enabled 활성화 여부
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 로그 필터가 활성화되었는지 확인합니다.
     *
     * @return 활성 여부를 확인합니다.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 로그를 필터링합니다.
     *
     * @param log 필터링할 로그
     * @return 필터링 결과
     */
    public abstract @FilterResult int filter(LogData log);
}
