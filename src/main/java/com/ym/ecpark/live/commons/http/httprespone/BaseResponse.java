/*
 * Base holder for a request outcome: a success flag, a result string and a message. The fields
 * start as false, empty and the network error text, so an instance that is never filled in reads
 * as a failure with that message. The setters declare Exception so that subclasses can parse the
 * result inside setResponseResult.
 */
package com.ym.ecpark.live.commons.http.httprespone;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    public static final String ERROR_NET_MESSAGE = "网络不给力，请稍后尝试";
    protected boolean isSuccess = false;
    protected String result = "";
    protected String message = ERROR_NET_MESSAGE;

    public void setResponseCode(boolean code) throws Exception{
        this.isSuccess = code;
    }

    public void setResponseResult(String result) throws Exception{
        this.result = result;
    }

    public void setResponseMessage(String message) throws Exception{
        this.message = message;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "isSuccess=" + isSuccess +
                ", result='" + result + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
