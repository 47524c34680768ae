package kr.co.cyrivex.sigongin.worker.api.model;

/**
 * 자동로그인 체크 API 정보
 */
public class LoginCheck {
    /**
     * uno is kept as text, matching the uno query parameter.
     */
    public String uno; // 직원고유번호
    public int company_num; // 회사번호
    public int work_num; // 현장번호
    public String admin_tel; // 관리자 연락처
}
