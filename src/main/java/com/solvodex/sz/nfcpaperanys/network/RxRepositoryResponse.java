/*
 * Provides RxJava transformers for Retrofit Response streams. unWrap emits the response body and
 * verify re-emits the whole Response. For non-2xx replies, both parse the error body as JSON and
 * pass its errcode to ExceptionUtils. Both subscribe on the io scheduler and deliver on the
 * Android main thread. delayInterval spaces out items that arrive too close together.
 */
package com.solvodex.sz.nfcpaperanys.network;

import android.content.Context;

import com.google.gson.Gson;
import com.solvodex.sz.nfcpaperanys.model.bean.ErrorRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.Timed;

import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import retrofit2.Response;

@SuppressWarnings("WeakerAccess")
public class RxRepositoryResponse {

	/**
	 * Sends non-success replies to the error path, then emits the body. A null body is replaced by
	 * an empty ResponseBody cast to T.
	 */
	@SuppressWarnings("Guava")
    private static <T> Observable<T> unWrap(Observable<Response<T>> observable, Context context) {
        return observable.flatMap((Function<Response<T>, Observable<T>>) tResponse -> {
            if (!tResponse.isSuccessful()) {
                // errorBody() can be read only once, and string() consumes the whole stream.
                String errorBody = tResponse.errorBody().string();
                // The error body must be JSON that maps to ErrorRequest. Anything else makes Gson
                // throw inside flatMap, which becomes an onError.
                int errcode = new Gson().fromJson(errorBody, ErrorRequest.class).getErrcode();
                ExceptionUtils.throwApiCodeException(errcode, context);
            }
            if (tResponse.body() != null) {
                return Observable.just(tResponse.body());
            } else {
                // A reply with no content (204) emits an empty ResponseBody, the type of the
                // endpoints that return no data; RxJava 2 rejects null items.
                return Observable.just((T) ResponseBody.create(null, new byte[0]));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

	@SuppressWarnings("Guava")
    public static <T> ObservableTransformer<Response<T>, T> unWrap(Context context) {
        return tObservable -> unWrap(tObservable, context);
    }

	/**
	 * Raw Response is used so the transformer fits calls whose body type the caller does not need.
	 */
	@SuppressWarnings({"Guava", "rawtypes"})
	public static ObservableTransformer<Response, Response> verify(Context context) {
        return tObservable -> verify(tObservable, context);
    }

    /**
     * Works like unWrap but keeps the Response itself, leaving headers and body to the subscriber.
     */
    private static Observable<Response> verify(Observable<Response> observable, Context context) {
        return observable.flatMap((Function<Response, Observable<Response>>) response -> {
            if (!response.isSuccessful()) {
                String errorBody = response.errorBody().string();
                int errcode = new Gson().fromJson(errorBody, ErrorRequest.class).getErrcode();
                ExceptionUtils.throwApiCodeException(errcode, context);
            }
            return Observable.just(response);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /*距上一次发射不足 time 毫秒时，延迟补足剩余时间再发射*/
    @SuppressWarnings("Guava")
	public static <T> ObservableTransformer<T, T> delayInterval(long time) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> tObservable) {
                // timeInterval pairs each item with the milliseconds since the previous upstream
                // item, or since subscription for the first.
                return tObservable.timeInterval()
                        .flatMap((Function<Timed<T>, ObservableSource<T>>) tTimed -> {
                            // With time = 500, an item arriving 200 ms after the previous one is
                            // held for 300 ms. One arriving after 700 ms passes straight through.
                            if (tTimed.time() < time) {
                                return Observable.just(tTimed.value()).delay(time - tTimed.time(), TimeUnit.MILLISECONDS);
                            } else {
                                return Observable.just(tTimed.value());
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
