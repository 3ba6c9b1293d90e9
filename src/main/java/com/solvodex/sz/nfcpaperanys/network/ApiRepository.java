/*
 * Wraps each backend call the app makes in a static method that returns an RxJava Observable. The
 * calls cover accounts, device binding, templates, feedback, uploads and update checks. Every
 * method follows one pattern: it builds a Gson JsonObject body or gathers path and query
 * arguments, then calls the matching method on RetrofitManager.getWordPressService(). The result
 * is subscribed on the io scheduler, observed on the Android main thread and composed with
 * RxRepositoryResponse.unWrap(context). The class keeps no state of its own. Three methods read
 * the stored UID when called, and the two file uploads read their file before any Observable is
 * returned.
 */
package com.solvodex.sz.nfcpaperanys.network;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvodex.sz.nfcpaperanys.Constants;
import com.solvodex.sz.nfcpaperanys.ExtKt;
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
import com.solvodex.sz.nfcpaperanys.utils.LogHelper;
import com.solvodex.sz.nfcpaperanys.utils.app.AppUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Holds static methods only, so callers never need an instance. Each call builds a fresh
 * Observable, so two calls to the same method give two independent request chains.
 */
public class ApiRepository {
    /**
     * Sends the phone number or the email under the single key "phone/email", so the server gets
     * one field whichever the user typed. The lang value comes from the device locale when this is
     * called, not from the caller.
     */
    public static Observable<LoginRequest> login(String phoneEmail, String password, Context context) {
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("phone/email", phoneEmail);
        jsonParams.addProperty("password", password);
        jsonParams.addProperty("lang", AppUtils.getLocaleLanguage());
        // Because of subscribeOn, the request runs on an io thread, and observeOn delivers results
        // and errors on the main thread, so subscribers may update views directly. The same
        // three-step chain ends every method in this class.
        return RetrofitManager.getWordPressService().login(jsonParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    /**
     * The body holds only refresh_token. A null token is sent as a JSON null, since Gson's
     * addProperty stores a null string as JsonNull.
     */
    public static Observable<TokenBean> tokenRefresh(String refreshToken, Context context) {
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("refresh_token", refreshToken);
        return RetrofitManager.getWordPressService().tokenRefresh(jsonParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    /**
     * First step of password recovery: only the phone or email is sent, under the same
     * "phone/email" key that login uses.
     */
    public static Observable<ResponseBody> getNewPwdCode(String phoneEmail, Context context) {
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("phone/email", phoneEmail);
        return RetrofitManager.getWordPressService().getNewPwdCode(jsonParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    /**
     * Sends the account key, the verification code and the new password together. Unlike
     * changePwd, no old password is included.
     */
    public static Observable<ResponseBody> foundback(String phoneEmail, String verifyCode, String newPassword, Context context) {
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("phone/email", phoneEmail);
        jsonParams.addProperty("verifycode", verifyCode);
        jsonParams.addProperty("new_password", newPassword);
        return RetrofitManager.getWordPressService().foundback(jsonParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    /**
     * Takes no arguments and builds no body; the request carries only what the shared HTTP client
     * adds to every call.
     */
    public static Observable<ResponseBody> logout(Context context) {
        return RetrofitManager.getWordPressService().logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    /**
     * Unlike login, lang is supplied by the caller here. userName goes out under the key nickname,
     * the same key that updUserInfo uses.
     */
    public static Observable<RegisterRequest> register(String userName, String email, String password, String lang, Context context) {
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("nickname", userName);
        jsonParams.addProperty("password", password);
        jsonParams.addProperty("email", email);
        jsonParams.addProperty("lang", lang);
        return RetrofitManager.getWordPressService().register(jsonParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    /**
     * Both passwords travel in one body, as old_password and new_password.
     */
    public static Observable<ResponseBody> changePwd(String oldPwd, String newPwd, Context context) {
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("old_password", oldPwd);
        jsonParams.addProperty("new_password", newPwd);
        return RetrofitManager.getWordPressService().changePwd(jsonParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    public static Observable<ModelTypeBean> getDeviceTypes(Context context) {
        return RetrofitManager.getWordPressService().getDeviceTypes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    /**
     * The argument order is rearranged here: the service method receives token first, then uid,
     * then deviceType. Any change to either signature must keep this mapping in step.
     */
    public static Observable<DeviceBean> getBindList(String uid, String token, String deviceType, Context context) {
        return RetrofitManager.getWordPressService().getBindList(token, uid, deviceType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    /**
     * Maps parameters onto the server's field names: macAdr to mac, modelId to type, remark to
     * devicename and version to ver.
     */
    public static Observable<ResponseBody> addDevice(String macAdr, String color, String remark, String modelId, String name, String version, int tags, Context context) {
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("mac", macAdr);
        jsonParams.addProperty("name", name);
        jsonParams.addProperty("type", modelId);
        jsonParams.addProperty("color", color);
        jsonParams.addProperty("devicename", remark);
        jsonParams.addProperty("ver", version);
        // tags is an int, so it is sent as a JSON number; every other field in this body is a
        // string.
        jsonParams.addProperty("tags", tags);

        return RetrofitManager.getWordPressService().addDevice(jsonParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    public static Observable<ResponseBody> createTemplate(String name, int type, String tags, String imgBase64, String xmlFile, Context context) {
        // A new 16-character random id is made on every call, so the client picks the template id.
        // Retrying after a failure therefore sends a different id each time.
        String id = AppUtils.getRandomString(16);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("id", id);
        jsonParams.addProperty("name", name);
        jsonParams.addProperty("type", type);
        jsonParams.addProperty("tags", tags);
        jsonParams.addProperty("img", imgBase64);
        jsonParams.addProperty("xml_file", xmlFile);
        return RetrofitManager.getWordPressService().createTemplate(jsonParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    /**
     * Reports the locale language, the fixed string android and the phone model for the stored
     * user.
     */
    public static Observable<ResponseBody> uploadUserDeviceMsg(Context context) {
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("language", AppUtils.getLocaleLanguage());
        jsonParams.addProperty("operate_system", "android");
        jsonParams.addProperty("machine_type", AppUtils.getPhoneModel());

        // The UID is read from local storage each time this runs, so it reflects whichever user is
        // stored at the moment of the call.
        return RetrofitManager.getWordPressService().uploadUserDeviceMsg(ExtKt.getStringData(Constants.UID), jsonParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    /**
     * Unlike createTemplate, no type or tags are sent.
     */
    public static Observable<ResponseBody> updateTemplate(String id, String name, String imgBase64, String xmlFile, Context context) {
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("id", id);
        jsonParams.addProperty("name", name);
        jsonParams.addProperty("img", imgBase64);
        jsonParams.addProperty("xml_file", xmlFile);
        // The id goes both as the service argument and inside the body.
        return RetrofitManager.getWordPressService().updateTemplate(id, jsonParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    public static Observable<BleTemplateType> getTags(Context context) {
        return RetrofitManager.getWordPressService().getTags()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    /**
     * The service takes page and pageSize before uid, so the caller's uid-first order is
     * rearranged here.
     */
    public static Observable<BleTemplate> getTemplateList(String uid, int page, int pageSize, Context context) {
        return RetrofitManager.getWordPressService().getTemplateList(page, pageSize, uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }
    /**
     * Paging works as in getTemplateList, but the list is narrowed by type instead of by uid.
     */
    public static Observable<BleTemplate> getTemplateListFilter(int page, int pageSize, String type, Context context) {
        return RetrofitManager.getWordPressService().getTemplateListFilter(page, pageSize, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    /**
     * Passes only the template id to the service; no body is built.
     */
    public static Observable<InputTemplateBean> getTemplateInputData(String id, Context context) {
        return RetrofitManager.getWordPressService().getTemplateInputData(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    public static Observable<TemplateBean> getTemplate(String id, Context context) {
        return RetrofitManager.getWordPressService().getTemplate(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    /**
     * The id argument goes to the service method beside a body that holds template_id and the
     * content array.
     */
    public static Observable<ResponseBody> saveTemplateInputData(String id, String templateId, JsonArray jsonArray, Context context) {
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("template_id", templateId);
        jsonParams.add("content", jsonArray);
        // Logs the whole body under the tag jsonData before sending, including every entry of the
        // content array.
        LogHelper.INSTANCE.i("jsonData", jsonParams.toString());
        return RetrofitManager.getWordPressService().saveTemplateInputData(id, jsonParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    /**
     * Takes only an id and sends no body, like unbind below.
     */
    public static Observable<ResponseBody> modalDel(String id, Context context) {
        return RetrofitManager.getWordPressService().modalDel(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    public static Observable<ResponseBody> unbind(String id, Context context) {
        return RetrofitManager.getWordPressService().unbind(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    /**
     * Key mapping here: name goes to devicename and remark to remark, while addDevice sends its
     * remark parameter as devicename.
     */
    public static Observable<ResponseBody> updDeviceInfo(String id, String name, String remark, Context context) {
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("devicename", name);
        jsonParams.addProperty("remark", remark);
        return RetrofitManager.getWordPressService().updDeviceInfo(id, jsonParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    /**
     * The body carries only ver, and the device is chosen by the id argument.
     */
    public static Observable<ResponseBody> updateOta(String id, String version, Context context) {
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("ver", version);
        return RetrofitManager.getWordPressService().updateOta(id, jsonParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    public static Observable<ResponseBody> updUserInfo(String nickname, Context context) {
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("nickname", nickname);
        // The UID is read from storage at call time, as in uploadUserDeviceMsg and getUserInfo.
        return RetrofitManager.getWordPressService().updUserInfo(ExtKt.getStringData(Constants.UID), jsonParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    /**
     * pictureList must not be null, because its size is read. An empty list sends picture as an
     * empty JSON array.
     */
    public static Observable<ResponseBody> setFeedback(String ftype, String ucontent, List<String> pictureList, Context context) {
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("ftype", ftype);
        jsonParams.addProperty("ucontent", ucontent);
        JsonArray jsonArray = new JsonArray();
        // Each entry is added as a JSON string in list order; for example, two entries give a
        // two-element array.
        for (int i = 0; i < pictureList.size(); i++) {
            jsonArray.add(pictureList.get(i));
        }
        jsonParams.add("picture", jsonArray);
        // Logs the full feedback body, including every picture entry, before sending.
        LogHelper.INSTANCE.i("solvodex", jsonParams.toString());
        return RetrofitManager.getWordPressService().setFeedback(jsonParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    public static Observable<ResponseBody> uploadAvatar(File file, Context context) {
        // The image is read and Base64-encoded on the calling thread before the Observable exists.
        // subscribeOn moves only the request, so a call from the main thread does this encoding on
        // the main thread.
        String base64Avatar = AppUtils.imageToBase64(file.getPath());
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("img", base64Avatar);
        return RetrofitManager.getWordPressService().uploadAvatar(jsonParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    /**
     * FileNotFoundException comes from the FileInputStream constructor at call time, so a missing
     * file fails here, before any Observable is returned.
     */
    public static Observable<ImageBean> uploadLogs(File file, Context context) throws FileNotFoundException {
        JsonObject jsonParams = new JsonObject();
        // The whole log file is turned into one string on the calling thread and sent under the
        // key logs.
        jsonParams.addProperty("logs", AppUtils.xmlToString(new FileInputStream(file)));
        return RetrofitManager.getWordPressService().uploadLogs(jsonParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    /**
     * All three values go as service arguments; no body is built.
     */
    public static Observable<OTADataMsg> otaCheck(String imageNum, String version, String bleMac, Context context) {
        return RetrofitManager.getWordPressService().otaCheck(imageNum, version, bleMac)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    public static Observable<AppUpdate> appCheck(Context context) {
        // Passes the fixed value 1 together with the locale language, while appUpgrade below sends
        // only the language.
        return RetrofitManager.getWordPressService().appCheck(1, AppUtils.getLocaleLanguage())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    /**
     * Looks up the user whose UID is stored when this is called.
     */
    public static Observable<UserMsg> getUserInfo(Context context) {
        return RetrofitManager.getWordPressService().getUserInfo(ExtKt.getStringData(Constants.UID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }

    public static Observable<AppUpdate> appUpgrade(Context context) {
        return RetrofitManager.getWordPressService().appUpgrade(AppUtils.getLocaleLanguage())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepositoryResponse.unWrap(context));
    }
}
