package com.cynovio.android.logger.mapper;

import com.cynovio.android.logger.LogData;

import java.util.Map;

/**
 * 로그의 첨부데이터를 만드는 인터페이스입니다.
 */
public interface LogMapper {
    /**
     * 로그에서 첨부데이터를 만듭니다.
     *
     * @param log 대상 로그
     * @return 첨부데이터
     */
    Map<String, Object> map(LogData log);
}
