/*
 * Singleton facade over the Retrofit Api interface. Each public method reads the current token,
 * calls the matching endpoint with it in a token header, and composes ESRetrofitUtil.handleResult.
 * Callers therefore get the unwrapped data on the main thread, or an APIException.
 */
package com.weltario.tuse.net;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.weltario.tuse.common.UserDataCacheManager;
import com.weltario.tuse.entity.UserInfo;
import com.weltario.tuse.entity.UserMemberInfo;
import com.weltario.tuse.net.ESRetrofitUtil.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/** 后台接口，以当前用户的 token 请求，结果在主线程回调 */
public class EnpcryptionRetrofitWrapper {

    private static final EnpcryptionRetrofitWrapper INSTANCE = new EnpcryptionRetrofitWrapper();

    /**
     * Endpoints are relative to the base URL, and each returns the raw BaseResponse envelope that
     * handleResult unwraps.
     */
    interface Api {
        @GET("user/info")
        Observable<BaseResponse<UserInfo>> getUserInfo(@Header("token") String token);

        @GET("user/member")
        Observable<BaseResponse<UserMemberInfo>> getUserMemberInfo(@Header("token") String token);

        /**
         * Form-encoded, so the Field value is sent in the POST body.
         */
        @FormUrlEncoded
        @POST("user/nickname")
        Observable<BaseResponse<UserInfo>> updateNickname(@Header("token") String token, @Field("nickname") String nickname);

        @FormUrlEncoded
        @POST("feedback")
        Observable<BaseResponse<String>> feedback(@Header("token") String token, @Field("content") String content);

        @POST("pay/order")
        Observable<BaseResponse<PayReq>> createOrder(@Header("token") String token);
    }

    public static EnpcryptionRetrofitWrapper getInstance() {
        return INSTANCE;
    }

    private Api getApi() {
        // A new proxy is created for every call, while the Retrofit client itself is shared.
        return ESRetrofitUtil.getRetrofit().create(Api.class);
    }

    private String getToken() {
        // Read per request, so a token saved after login applies to the next call. When none is
        // stored the value is null, and Retrofit leaves the header out.
        return UserDataCacheManager.getInstance().getToken();
    }

    public Observable<UserInfo> getUserInfo() {
        // The returned Observable is cold: nothing is sent until it is subscribed.
        return getApi().getUserInfo(getToken()).compose(ESRetrofitUtil.handleResult());
    }

    public Observable<UserMemberInfo> getUserMemberInfo() {
        return getApi().getUserMemberInfo(getToken()).compose(ESRetrofitUtil.handleResult());
    }

    public Observable<UserInfo> updateNickname(String nickname) {
        return getApi().updateNickname(getToken(), nickname).compose(ESRetrofitUtil.handleResult());
    }

    public Observable<String> feedback(String content) {
        return getApi().feedback(getToken(), content).compose(ESRetrofitUtil.handleResult());
    }

    public Observable<PayReq> createOrder() {
        return getApi().createOrder(getToken()).compose(ESRetrofitUtil.handleResult());
    }
}
