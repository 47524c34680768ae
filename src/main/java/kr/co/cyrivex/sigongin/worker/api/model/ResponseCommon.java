/*
 * Holds the code and msg pair that the response models share; both default to empty strings rather
 * than null.
 */
package kr.co.cyrivex.sigongin.worker.api.model;

public class ResponseCommon {
    public String code = "";
    public String msg = "";

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return msg;
    }

    public ResponseCommon() {

    }

    public ResponseCommon(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
