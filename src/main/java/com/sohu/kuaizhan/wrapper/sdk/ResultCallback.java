/*
 * Adapts Retrofit's two callbacks to three abstract hooks. Each outcome is wrapped in a Runnable
 * and posted to a Handler on the main looper, so the subclass hook runs on the main thread
 * whatever thread Retrofit answers on. The check for a 2xx answer also happens inside the posted
 * Runnable.
 */
package com.sohu.kuaizhan.wrapper.sdk;

import android.os.Handler;
import android.os.Looper;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns a call's outcome into onSuccess (a 2xx body), onResponseFailure (any other answer) or
 * onRequestFailure (no answer), each run on the main thread.
 */
public abstract class ResultCallback<T> implements Callback<T> {

    /**
     * Bound to the main looper explicitly, so posts land on the main thread whichever thread
     * constructs the callback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    protected abstract void onSuccess(T data);

    protected abstract void onRequestFailure(Throwable t);

    protected abstract void onResponseFailure(ResponseBody responseBody);

    @Override
    public void onResponse(Call<T> call, final Response<T> response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // isSuccessful means a code from 200 to 299: a 404 or 500 goes to
                // onResponseFailure with the error body, while a 204 reaches onSuccess with a null
                // body.
                if (response.isSuccessful()) {
                    onSuccess(response.body());
                } else {
                    onResponseFailure(response.errorBody());
                }
            }
        });
    }

    @Override
    public void onFailure(Call<T> call, final Throwable t) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onRequestFailure(t);
            }
        });
    }
}
