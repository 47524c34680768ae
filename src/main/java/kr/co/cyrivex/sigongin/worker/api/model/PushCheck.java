package kr.co.cyrivex.sigongin.worker.api.model;

/**
 * 푸시 번호 API 정보
 */
public class PushCheck {
    /**
     * The push number stays a String and is never parsed here.
     */
    public String num; // 푸시 번호
}
