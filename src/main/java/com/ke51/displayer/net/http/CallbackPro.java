/*
 * Retrofit callback base that turns each result into success(body) or failure(type, code). A
 * non-null body goes to success; a missing body or any exception goes to ERROR_FORMAT with the
 * HTTP code; a transport failure goes to ERROR_NETCONNECT with code 0. Subclasses implement
 * success and may override failure and onProgress, which do nothing here.
 */
package com.ke51.displayer.net.http;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class CallbackPro<T> implements Callback<T> {

    private boolean printLog = true;

    public CallbackPro setPrintLog(boolean printLog) {
        this.printLog = printLog;
        return this;
    }

    public enum ErrorType{ERROR_NETCONNECT,ERROR_API,ERROR_FORMAT}

    public void onProgress(int total) {};

    public abstract void success(T result);


    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try {
            // A null body throws here, so the catch reports ERROR_FORMAT; an exception thrown
            // inside success also lands in that catch, and any exception from failure itself is
            // swallowed.
            response.body().toString();
            T result = response.body();
            if (result != null) {
                success(result);
            } else {
                failure(ErrorType.ERROR_FORMAT, response.code());
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                failure(ErrorType.ERROR_FORMAT, response.code());
            } catch (Exception e1) {
            }
        }
    }

    public void failure(ErrorType errorType, int httpErrorCode) {
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        failure(ErrorType.ERROR_NETCONNECT,0);
        t.printStackTrace();
    }

    private static CallbackPro mDoNothing;

}
