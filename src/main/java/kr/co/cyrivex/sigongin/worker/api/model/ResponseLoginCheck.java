package kr.co.cyrivex.sigongin.worker.api.model;

/**
 * 자동로그인 체크 API 응답 클래스
 */
public class ResponseLoginCheck extends ResponseCommon {
    /**
     * Inherits code and msg; data stays null unless filled.
     */
    public LoginCheck data; // 자동로그인 체크 정보
}
