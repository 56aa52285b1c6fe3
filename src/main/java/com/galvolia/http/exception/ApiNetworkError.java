/*
 * Static helpers that turn any request failure into RetrofitException's classified form, then
 * either show its message as a short toast or hand back its numeric code or the whole classified
 * object.
 */
package com.galvolia.http.exception;

import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;

public class ApiNetworkError {

    /**
     * The context argument is not used; every code, including unlisted ones, ends in the same
     * short toast of the mapped message.
     */
    public static void toastError(Context context, Throwable e) {
        RetrofitException.ResponeThrowable responeThrowable = RetrofitException.retrofitException(e);
        switch (responeThrowable.code) {
            case RetrofitException.ERROR.SERVER_ERROR:
            case RetrofitException.ERROR.PARSE_ERROR:
            case RetrofitException.ERROR.UNKNOWN:
            case RetrofitException.ERROR.SSL_ERROR:
            case RetrofitException.ERROR.NETWORK_ERROR:
            default:
                ToastUtils.showShort(responeThrowable.message);
                break;
            case RetrofitException.ERROR.HTTP_ERROR:
                ToastUtils.showShort(responeThrowable.message);
                break;
        }
    }

    public static int getErrorCode(Throwable e) {
        RetrofitException.ResponeThrowable responeThrowable = RetrofitException.retrofitException(e);

        return responeThrowable.code;

    }

    public static RetrofitException.ResponeThrowable getResponeThrowable(Throwable e) {
        return RetrofitException.retrofitException(e);
    }
}
