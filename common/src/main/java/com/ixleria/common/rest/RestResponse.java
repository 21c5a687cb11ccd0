package com.ixleria.common.rest;

/**
 * The answer of a REST call: its HTTP code and the object read from its JSON body (null when
 * no type was asked for or the body was empty).
 */
public class RestResponse {

    /**
     * RestClient also builds this for a 404, always with a null result; other non-2xx codes throw
     * before this class is reached.
     */
    private final int httpReturnCode;

    private final Object resultObject;

    public RestResponse(int httpReturnCode, Object resultObject) {
        this.httpReturnCode = httpReturnCode;
        this.resultObject = resultObject;
    }

    public int getHttpReturnCode() {
        return httpReturnCode;
    }

    public Object getResultObject() {
        return resultObject;
    }
}
