package kr.co.cyrivex.sigongin.worker.api.model;

/**
 * 푸시 번호 API 응답 클래스
 */
public class ResponsePushCheck extends ResponseCommon {
    /**
     * Inherits code and msg; data stays null unless filled.
     */
    public PushCheck data; // 푸시 번호 데이터
}
