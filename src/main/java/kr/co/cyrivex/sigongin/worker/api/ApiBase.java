package kr.co.cyrivex.sigongin.worker.api;

import http.HttpGet;
import http.QueryParam;

import io.reactivex.Single;

import kr.co.cyrivex.sigongin.worker.api.model.ResponseCommon;
import kr.co.cyrivex.sigongin.worker.api.model.ResponseLoginCheck;
import kr.co.cyrivex.sigongin.worker.api.model.ResponsePushCheck;

/**
 * Every call sends app_key and user_type as query parameters. The push, login and FCM calls
 * identify the user by uno, while the SMS calls use name and tel_num. Each returns a Single, which
 * delivers one parsed response or one error. checkAuthSMS returns the same login data type as
 * checkLogin.
 */
public interface ApiBase {
    /**
     * PUSH 수신 유무 체크 API
     */
    @HttpGet("push_check.php")
    Single<ResponsePushCheck> checkPushNumber(
            @QueryParam("app_key") String appKey,
            @QueryParam("uno") String uno,
            @QueryParam("user_type") String userType
    );

    /**
     * 자동 로그인 API
     */
    @HttpGet("login_check.php")
    Single<ResponseLoginCheck> checkLogin(
            @QueryParam("app_key") String appKey,
            @QueryParam("uno") String uno,
            @QueryParam("user_type") String userType
    );

    /**
     * FCM 추가 API
     */
    @HttpGet("fcm_register.php")
    Single<ResponseCommon> registerFCMToken(
            @QueryParam("app_key") String appKey,
            @QueryParam("uno") String uno,
            @QueryParam("user_type") String userType,
            @QueryParam("token") String fcmToken
    );

    /**
     * SMS 발송 API
     */
    @HttpGet("SendAuthSMS.php")
    Single<ResponseCommon> sendAuthSMS(
            @QueryParam("app_key") String appKey,
            @QueryParam("user_type") String userType,
            @QueryParam("login_type") String loginType,
            @QueryParam("name") String name,
            @QueryParam("tel_num") String tel_num
    );

    /**
     * SMS 확인 체크 API
     */
    @HttpGet("SendAuthSMSCheck.php")
    Single<ResponseLoginCheck> checkAuthSMS(
            @QueryParam("app_key") String appKey,
            @QueryParam("user_type") String userType,
            @QueryParam("login_type") String loginType,
            @QueryParam("name") String name,
            @QueryParam("tel_num") String tel_num,
            @QueryParam("user_birth") String user_birth,
            @QueryParam("auth_key") String auth_key
    );
}
