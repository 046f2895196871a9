/*
 * Stand-in for the maker's frameworks library (com.melsatra.insta360.frameworks.model.network),
 * not served by any registry: turns an API call into the app's result data.
 *
 * pack(call, T.class) maps each InstaApiResult:
 *  - code 0: a new T built through T's (JSONObject) constructor from the answer's "data" object
 *    (an empty object when the answer has none, so the data class sees its keys as missing);
 *  - any other code: the error InstaApiError(errorCode, errorMsg, errorData = the answer's "data").
 * An HTTP error status whose body is itself an API answer with an error code is read the same
 * way; every other failure (no connection, unreadable answer, a T without such a constructor)
 * passes through unchanged, as a plain error.
 */
package com.melsatra.insta360.frameworks.model.network;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;
import rx.Observable;
import rx.exceptions.Exceptions;

public class RxNetworkHelper {

    public static <T> Observable<T> pack(Observable<InstaApiResult> call, final Class<T> clazz) {
        return call
                .onErrorResumeNext(throwable -> {
                    InstaApiResult answer = errorAnswer(throwable);
                    return answer != null ? Observable.just(answer) : Observable.<InstaApiResult>error(throwable);
                })
                .map(result -> {
                    if (result.code != 0) {
                        throw new InstaApiError(result.code, result.message, result.data);
                    }
                    return create(clazz, result.data != null ? result.data : new JSONObject());
                });
    }

    /** The API answer carried by an HTTP error status, when its body is one with an error code. */
    private static InstaApiResult errorAnswer(Throwable throwable) {
        if (!(throwable instanceof HttpException)) {
            return null;
        }
        Response<?> response = ((HttpException) throwable).response();
        ResponseBody body = response != null ? response.errorBody() : null;
        if (body == null) {
            return null;
        }
        try {
            InstaApiResult answer = InstaApiResult.parse(body.string());
            return answer.code != 0 ? answer : null;
        } catch (Exception e) {
            return null;
        } finally {
            body.close();
        }
    }

    private static <T> T create(Class<T> clazz, JSONObject data) {
        try {
            Constructor<T> constructor = clazz.getConstructor(JSONObject.class);
            return constructor.newInstance(data);
        } catch (InvocationTargetException e) {
            throw Exceptions.propagate(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " has no public (JSONObject) constructor", e);
        }
    }
}
