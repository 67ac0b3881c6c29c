/*
 * Holds the single, lazily built Retrofit client and the transformer every backend call goes
 * through. The transformer unwraps BaseResponse, turns a non-zero code into an APIException
 * carrying msg, runs the request on the io scheduler and delivers on the main thread.
 */
package com.weltario.tuse.net;

import com.weltario.tuse.MApp;
import com.weltario.tuse.R;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** Retrofit 实例和后台应答的统一处理 */
public class ESRetrofitUtil {

    private static Retrofit sRetrofit;

    /**
     * synchronized so that concurrent first callers build only one instance.
     */
    public static synchronized Retrofit getRetrofit() {
        if (sRetrofit == null) {
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(MApp.getInstance().getString(R.string.api_base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return sRetrofit;
    }

    /** 后台应答：code 为 0 表示成功 */
    public static class BaseResponse<T> {
        public int code;
        public String msg;
        public T data;
    }

    /** 后台返回失败 code 时抛出，message 为后台给出的提示 */
    public static class APIException extends RuntimeException {
        public final String message;

        public APIException(String message) {
            super(message);
            this.message = message;
        }
    }

    /** 取出 data，失败 code 转为 APIException；在 io 线程请求，主线程回调 */
    public static <T> ObservableTransformer<BaseResponse<T>, T> handleResult() {
        return upstream -> upstream
                .flatMap(response -> response.code == 0
                        ? Observable.just(response.data)
                        : Observable.<T>error(new APIException(response.msg)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static String getErrorMessage(Throwable e) {
        // Falls back to the throwable's own message, which may be null.
        return e instanceof APIException ? ((APIException) e).message : e.getMessage();
    }
}
