/*
 * Declares the server calls as a Retrofit interface: each GET method becomes a request to the
 * named PHP path, with each argument sent as the query parameter its annotation names. Every call
 * returns an RxJava Single that emits one parsed response whose model extends ResponseCommon, so
 * callers can read code and msg the same way.
 */
package kr.co.cyrivex.sigongin.worker.api;

import retrofit2.http.GET;
import retrofit2.http.Query;

import io.reactivex.Single;

import kr.co.cyrivex.sigongin.worker.api.model.ResponseCommon;
import kr.co.cyrivex.sigongin.worker.api.model.ResponseLoginCheck;
import kr.co.cyrivex.sigongin.worker.api.model.ResponsePushCheck;

/**
 * A Retrofit instance must be built from this interface before any method can be called, and no
 * request is sent until the returned Single is subscribed. The push, login and token calls
 * identify the user by app_key, uno and user_type, while the two SMS calls send name and phone
 * number instead.
 */
public interface ApiBase {
    /**
     * PUSH 수신 유무 체크 API
     */
    @GET("push_check.php")
    Single<ResponsePushCheck> checkPushNumber(
            @Query("app_key") String appKey,
            @Query("uno") String uno,
            @Query("user_type") String userType
    );

    /**
     * 자동 로그인 API
     */
    @GET("login_check.php")
    Single<ResponseLoginCheck> checkLogin(
            @Query("app_key") String appKey,
            @Query("uno") String uno,
            @Query("user_type") String userType
    );

    /**
     * FCM 추가 API
     */
    @GET("fcm_register.php")
    Single<ResponseCommon> registerFCMToken(
            @Query("app_key") String appKey,
            @Query("uno") String uno,
            @Query("user_type") String userType,
            @Query("token") String fcmToken
    );

    /**
     * SMS 발송 API
     */
    @GET("SendAuthSMS.php")
    Single<ResponseCommon> sendAuthSMS(
            @Query("app_key") String appKey,
            @Query("user_type") String userType,
            @Query("login_type") String loginType,
            @Query("name") String name,
            @Query("tel_num") String tel_num
    );

    /**
     * SMS 확인 체크 API
     */
    @GET("SendAuthSMSCheck.php")
    Single<ResponseLoginCheck> checkAuthSMS(
            @Query("app_key") String appKey,
            @Query("user_type") String userType,
            @Query("login_type") String loginType,
            @Query("name") String name,
            @Query("tel_num") String tel_num,
            @Query("user_birth") String user_birth,
            @Query("auth_key") String auth_key
    );
}
