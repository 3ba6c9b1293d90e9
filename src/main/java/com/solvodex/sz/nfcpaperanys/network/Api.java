/*
 * Declares the REST endpoints for a Retrofit client using RxJava 2; each method becomes one HTTP
 * request, sent when the returned Observable is subscribed. Wrapping results in Response lets
 * callers read the status code and headers, since an HTTP error status arrives as a normal
 * Response rather than an error signal. Paths starting with a slash resolve against the host of
 * the base URL, while appCheck names a full URL and bypasses it. JsonObject bodies are serialised
 * by the configured converter, so callers decide which fields they carry.
 */
package com.solvodex.sz.nfcpaperanys.network;

import com.google.gson.JsonObject;
import com.solvodex.sz.nfcpaperanys.model.bean.AppUpdate;
import com.solvodex.sz.nfcpaperanys.model.bean.BleTemplate;
import com.solvodex.sz.nfcpaperanys.model.bean.BleTemplateType;
import com.solvodex.sz.nfcpaperanys.model.bean.DeviceBean;
import com.solvodex.sz.nfcpaperanys.model.bean.ImageBean;
import com.solvodex.sz.nfcpaperanys.model.bean.InputTemplateBean;
import com.solvodex.sz.nfcpaperanys.model.bean.LoginRequest;
import com.solvodex.sz.nfcpaperanys.model.bean.ModelTypeBean;
import com.solvodex.sz.nfcpaperanys.model.bean.OTADataMsg;
import com.solvodex.sz.nfcpaperanys.model.bean.RegisterRequest;
import com.solvodex.sz.nfcpaperanys.model.bean.TemplateBean;
import com.solvodex.sz.nfcpaperanys.model.bean.TokenBean;
import com.solvodex.sz.nfcpaperanys.model.bean.user.UserMsg;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * des:api
 */
public interface Api {

    @POST("/v1/user_register")
    Observable<Response<RegisterRequest>> register(
            @Body JsonObject jsonObject);

    @POST("/v1/user_auth")
    Observable<Response<LoginRequest>> login(
            @Body JsonObject jsonObject);

    @DELETE("/v1/user_cancelled")
    Observable<Response<ResponseBody>> logout();

    /**
     * Retrofit URL-encodes userId before placing it in the path.
     */
    @GET("/v1/user/{user_id}")
    Observable<Response<UserMsg>> getUserInfo(@Path("user_id") String userId);

    @PUT("/v1/user/{user_id}")
    Observable<Response<ResponseBody>> updUserInfo(
            @Path("user_id") String userId,
            @Body JsonObject jsonObject);

    /**
     * FormUrlEncoded sends type and lang as an application/x-www-form-urlencoded body; Retrofit
     * rejects Field parameters without it.
     */
    @FormUrlEncoded
    @POST("https://updates.example/Nfc/checkApp")
    Observable<Response<AppUpdate>> appCheck(@Field("type") int type,
                                             @Field("lang") String lang);
                                             
    /**
     * Sends lang as a query parameter, unlike appCheck's form field; both parse into AppUpdate.
     */
    @GET("/v1/upgrade/check")
    Observable<Response<AppUpdate>> appUpgrade(@Query("lang") String lang);

    @GET("/v1/devices/size")
    Observable<Response<ModelTypeBean>> getDeviceTypes();

    @GET("/v1/templates/tags")
    Observable<Response<BleTemplateType>> getTags();

    /**
     * Uses the same path as getTemplateListFilter but narrows by search text. Retrofit drops a
     * query whose value is null, so a null search requests just the page.
     */
    @GET("/v1/templates/tags/{tags}")
    Observable<Response<BleTemplate>> getTemplateList(@Path("tags") int tags, @Query("page") int page, @Query("search") String search);

    /**
     * Differs from getTemplateList only by sending type instead of search.
     */
    @GET("/v1/templates/tags/{tags}")
    Observable<Response<BleTemplate>> getTemplateListFilter(@Path("tags") int tags, @Query("page") int page, @Query("type") String type);


    /**
     * All three parameters are strings, including page; any passed as null is left out of the URL.
     */
    @GET("/v1/bindings")
    Observable<Response<DeviceBean>> getBindList(
            @Query("tags") String tags,
            @Query("search") String search,
            @Query("page") String page);

    @GET("/v1/templates/{temp_id}")
    Observable<Response<TemplateBean>> getTemplate(@Path("temp_id") String id);

    @POST("/v1/user/token/refresh")
    Observable<Response<TokenBean>> tokenRefresh(
            @Body JsonObject jsonObject
    );

    /**
     * Deletes the template whose id is temp_id; the reply is left unparsed as a ResponseBody.
     */
    @DELETE("/v1/templates/{temp_id}")
    Observable<Response<ResponseBody>> modalDel(
            @Path("temp_id") String temp_id

    );

    /**
     * Creates a template by POST to the collection; updateTemplate replaces one by id with PUT.
     */
    @POST("/v1/templates")
    Observable<Response<ResponseBody>> createTemplate(@Body JsonObject jsonObject);

    @PUT("/v1/user/password/reset")
    Observable<Response<ResponseBody>> changePwd(@Body JsonObject jsonObject);

    @POST("/v1/feedback")
    Observable<Response<ResponseBody>> setFeedback(
            @Body JsonObject jsonObject);

    @POST("/v1/user/password/forgot")
    Observable<Response<ResponseBody>> getNewPwdCode(
            @Body JsonObject jsonObject);

    @POST("/v1/user/password/foundback")
    Observable<Response<ResponseBody>> foundback(
            @Body JsonObject jsonObject);

    @PUT("/v1/templates/{temp_id}")
    Observable<Response<ResponseBody>> updateTemplate(@Path("temp_id") String id, @Body JsonObject jsonObject);

    /**
     * Sends type and ver as query values alongside the device id; a null one is left out.
     */
    @GET("/v1/ota/check/{device_id}")
    Observable<Response<OTADataMsg>> otaCheck(@Path("device_id") String id, @Query(value="type") String type, @Query(value="ver")String version);

    /**
     * Reports an OTA outcome for the device; the caller builds the body.
     */
    @POST("/v1/ota/update_result/{device_id}")
    Observable<Response<ResponseBody>> updateOta(@Path("device_id") String id,
                                                 @Body JsonObject jsonObject);

    /**
     * The reply is parsed into ImageBean, not kept as a plain body.
     */
    @POST("/v1/logs")
    Observable<Response<ImageBean>> uploadLogs(@Body JsonObject jsonObject);

    @POST("/v1/user/avatar/upload")
    Observable<Response<ResponseBody>> uploadAvatar(@Body JsonObject jsonObject);

    /**
     * A binding is created at bind_mac, while unbind and updDeviceInfo address it under
     * /v1/bindings/{device_id}.
     */
    @POST("/v1/bind_mac")
    Observable<Response<ResponseBody>> addDevice(@Body JsonObject jsonObject);

    @DELETE("/v1/bindings/{device_id}")
    Observable<Response<ResponseBody>> unbind(@Path("device_id") String id);

    @PUT("/v1/bindings/{device_id}")
    Observable<Response<ResponseBody>> updDeviceInfo(
            @Path("device_id") String id,
            @Body JsonObject jsonObject);

    @POST("/v1/user/{user_id}/client_info")
    Observable<Response<ResponseBody>> uploadUserDeviceMsg(@Path("user_id") String userId,
                                                          @Body JsonObject jsonObject);

    /**
     * Pairs with saveTemplateInputData: both use the same device path, with GET reading and POST
     * writing the template input.
     */
    @GET("/v1/devices/{device_id}/template")
    Observable<Response<InputTemplateBean>> getTemplateInputData(@Path("device_id") String id);

    @POST("/v1/devices/{device_id}/template")
    Observable<Response<ResponseBody>> saveTemplateInputData(
            @Path("device_id") String id,
            @Body JsonObject jsonObject
    );
}
