package kr.co.cyrivex.sigongin.worker.api

object ApiServices {

    @JvmStatic
    val SUCCESS_CODE = "200"    // 성공 CODE
    @JvmStatic
    val SUCCESS_MSG = "OK"    // 성공 MESSAGE

    /**
     * Creates an ApiBase service against the capi base URL; the system property
     * sigongin.api.url points it at another server (the stand-in in stubs/).
     */
    @JvmStatic
    fun base(): ApiBase {
        return RetrofitAdapter.getInstance(System.getProperty("sigongin.api.url", "https://www.worker-app.example/capi/"))
            .create(ApiBase::class.java)
    }
}
