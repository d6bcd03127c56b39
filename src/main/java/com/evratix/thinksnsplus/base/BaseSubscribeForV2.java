/*
 * Sorts an Rx request's outcome into callbacks: each item goes to onSuccess, an HTTP error goes to
 * onFailure with the server's message and status, and any other error goes to onException, which
 * prints it unless overridden. Completion does nothing.
 */
package com.evratix.thinksnsplus.base;

import com.google.gson.JsonParser;

import retrofit2.HttpException;
import rx.Subscriber;

/**
 * An error answer of the server (an HTTP status with a message body) reaches onFailure, any other error onException.
 */
public abstract class BaseSubscribeForV2<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (!(e instanceof HttpException)) {
            onException(e);
            return;
        }
        HttpException httpException = (HttpException) e;
        String message;
        try {
            // Example: a 422 whose body is {"message":"Name taken"} gives onFailure("Name taken",
            // 422); a missing or non-JSON body, or one without a message field, throws into the
            // catch below.
            message = JsonParser.parseString(httpException.response().errorBody().string()).getAsJsonObject()
                    .get("message").getAsString();
        } catch (Exception bodyError) {
            // Falls back to the exception's own message so the status still reaches onFailure.
            message = httpException.getMessage();
        }
        onFailure(message, httpException.code());
    }

    @Override
    public void onNext(T data) {
        onSuccess(data);
    }

    protected abstract void onSuccess(T data);

    protected void onFailure(String message, int code) {
    }

    protected void onException(Throwable throwable) {
        throwable.printStackTrace();
    }
}
