/*
 * Turns failures into messages. throwApiCodeException maps a numeric server code to a localized
 * string resource and then throws an ApiCodeException carrying both. Two private helpers describe
 * any Throwable as a short fixed message: one for debug output, which shows the code, and one for
 * release. Both check, in order, for null, then ApiCodeException, then whether the device is
 * offline, then the exception type.
 */
package com.solvodex.sz.nfcpaperanys.network;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.NetworkOnMainThreadException;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.solvodex.sz.nfcpaperanys.App;
import com.solvodex.sz.nfcpaperanys.R;

import io.reactivex.exceptions.OnErrorNotImplementedException;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ExceptionUtils {

    /**
     * Never returns normally: every path ends in the throw at the bottom. Each listed code reads
     * the string resource named error_ plus the code through the given context; for example, 40001
     * reads R.string.error_40001.
     */
    public static void throwApiCodeException(int code, Context context) throws ApiCodeException {
        // This initial value is replaced in every branch, including the default.
        String msg = "";
        switch (code) {

            // A switch matches on value alone, so case order has no effect; 40020 sitting among
            // the lower codes changes nothing.
            case 40000:
                msg = context.getString(R.string.error_40000);
                break;
            case 40001:
                msg = context.getString(R.string.error_40001);
                break;
            case 40020:
                msg = context.getString(R.string.error_40020);
                break;
            case 40002:
                msg = context.getString(R.string.error_40002);
                break;
            case 40003:
                msg = context.getString(R.string.error_40003);
                break;
            case 40004:
                msg = context.getString(R.string.error_40004);
                break;
            case 40005:
                msg = context.getString(R.string.error_40005);
                break;
            case 40006:
                msg = context.getString(R.string.error_40006);
                break;
            case 40007:
                msg = context.getString(R.string.error_40007);
                break;
            case 40008:
                msg = context.getString(R.string.error_40008);
                break;
            case 40009:
                msg = context.getString(R.string.error_40009);
                break;
            case 40010:
                msg = context.getString(R.string.error_40010);
                break;
            case 40011:
                msg = context.getString(R.string.error_40011);
                break;
            case 40012:
                msg = context.getString(R.string.error_40012);
                break;
            case 40013:
                msg = context.getString(R.string.error_40013);
                break;
            case 40014:
                msg = context.getString(R.string.error_40014);
                break;
            case 40015:
                msg = context.getString(R.string.error_40015);
                break;
            case 40016:
                msg = context.getString(R.string.error_40016);
                break;
            case 40017:
                msg = context.getString(R.string.error_40017);
                break;
            case 40018:
                msg = context.getString(R.string.error_40018);
                break;
            case 40019:
                msg = context.getString(R.string.error_40019);
                break;
            case 40021:
                msg = context.getString(R.string.error_40021);
                break;
            case 40022:
                msg = context.getString(R.string.error_40022);
                break;
            case 40023:
                msg = context.getString(R.string.error_40023);
                break;
            case 40024:
                msg = context.getString(R.string.error_40024);
                break;
            case 40025:
                msg = context.getString(R.string.error_40025);
                break;
            case 40026:
                msg = context.getString(R.string.error_40026);
                break;
            case 40100:
                msg = context.getString(R.string.error_40100);
                break;
            case 40101:
                msg = context.getString(R.string.error_40101);
                break;
            case 40102:
                msg = context.getString(R.string.error_40102);
                break;
            case 40103:
                msg = context.getString(R.string.error_40103);
                break;
            case 40104:
                msg = context.getString(R.string.error_40104);
                break;
            case 40105:
                msg = context.getString(R.string.error_40105);
                break;
            case 40106:
                msg = context.getString(R.string.error_40106);
                break;
            case 40107:
                msg = context.getString(R.string.error_40107);
                break;
            case 40108:
                msg = context.getString(R.string.error_40108);
                break;
            case 40201:
                msg = context.getString(R.string.error_40201);
                break;
            case 40202:
                msg = context.getString(R.string.error_40202);
                break;
            case 40203:
                msg = context.getString(R.string.error_40203);
                break;
            case 40204:
                msg = context.getString(R.string.error_40204);
                break;
            case 40205:
                msg = context.getString(R.string.error_40205);
                break;
            case 40206:
                msg = context.getString(R.string.error_40206);
                break;
            case 40301:
                msg = context.getString(R.string.error_40301);
                break;
            case 40302:
                msg = context.getString(R.string.error_40302);
                break;
            case 40303:
                msg = context.getString(R.string.error_40303);
                break;
            case 40304:
                msg = context.getString(R.string.error_40304);
                break;
            case 40305:
                msg = context.getString(R.string.error_40305);
                break;
            case 40501:
                msg = context.getString(R.string.error_40501);
                break;
            // 404 is the only handled code outside the 40000 to 40501 span.
            case 404:
                msg = context.getString(R.string.error_404);
                break;
            // Unlisted codes get no localized text; for example, 50000 gives "errorCode=50000".
            default:
                msg = "errorCode=" + code;
                break;
        }
        // The thrown exception keeps both the original code and the resolved message, so callers
        // can branch on the number.
        throw new ApiCodeException(code, msg);
    }

    /**
     * For a null throwable, returns a fixed generic message. For an ApiCodeException, it shows
     * code and message; code 40001 gives "code=40001," followed by its resource text.
     */
    private static String getDescriptionForDebug(Throwable throwable) {
        if (throwable == null) {
            return "错误";
        }
        if (throwable instanceof ApiCodeException) {
            ApiCodeException e = (ApiCodeException) throwable;
            return "code=" + e.getCode() + "," + e.getMessage();
        }

        // This check runs before the type tests, so while offline every non-API exception, even a
        // JSON parse error, yields the offline message.
        if (false == NetworkUtils.isNetworkConnected(App.Companion.getInstance())) {
            return "网络未连接，请打开网络连接后重试~";
        }

        // Each branch maps one exception family to a fixed message, and anything unmatched falls
        // through to the generic text at the end.
        if (throwable instanceof UnknownHostException) {
            return "连接服务器失败~";
        } else if (throwable instanceof SocketTimeoutException) {
            return "网络超时~";
        } else if (throwable instanceof SocketException || throwable instanceof NetworkErrorException) {
            return "网络异常~";
        } else if (throwable instanceof HttpException) {
            return "网络响应异常~";
        } else if (throwable instanceof JsonSyntaxException || throwable instanceof JsonParseException) {
            return "数据解析错误~";
        } else if (throwable instanceof NetworkOnMainThreadException) {
            // Here the debug text names a network request on the main thread as the cause, while
            // the release variant shows a vaguer message for the same exception.
            return "出错，在主线程进行了网络请求~";
        } else {
            return "错误~";
        }
    }

    /**
     * For an ApiCodeException, release text returns only its message, without the code, so users
     * see the localized resource string.
     */
    private static String getDescriptionForRelease(Throwable throwable) {
        if (throwable == null) {
            return "错误";
        }
        if (throwable instanceof ApiCodeException) {
            ApiCodeException e = (ApiCodeException) throwable;
            return e.getMessage();
        }

        if (false == NetworkUtils.isNetworkConnected(App.Companion.getInstance())) {
            return "网络未连接，请打开网络连接后重试~";
        }

        if (throwable instanceof UnknownHostException) {
            // Only the release variant tests for OnErrorNotImplementedException, and it does so
            // ahead of the timeout and socket checks. In the debug variant, that exception reaches
            // the generic message.
            return "连接服务器失败~";
        } else if (throwable instanceof OnErrorNotImplementedException) {
            return "必须在主线程中执行~";
        } else if (throwable instanceof SocketTimeoutException) {
            return "网络超时~";
        } else if (throwable instanceof SocketException || throwable instanceof NetworkErrorException) {
            return "网络异常~";
        } else if (throwable instanceof HttpException) {
            return "网络响应异常~";
        } else if (throwable instanceof JsonSyntaxException || throwable instanceof JsonParseException) {
            return "数据解析错误~";
        } else if (throwable instanceof NetworkOnMainThreadException) {
            return "网络请求出现问题~";
        } else {
            return "错误~";
        }
    }

    public static String getDescription(Throwable throwable) {
        return "";
    }
}
