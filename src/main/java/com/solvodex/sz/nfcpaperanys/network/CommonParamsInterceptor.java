/*
 * Adds two headers to each outgoing OkHttp request while the device reports a network connection.
 * These are the stored user token, read fresh for every request, and an application id. With no
 * connection, it prints a stack trace and sends the original request unchanged.
 */
package com.solvodex.sz.nfcpaperanys.network;

import android.accounts.NetworkErrorException;

import com.solvodex.sz.nfcpaperanys.App;
import com.solvodex.sz.nfcpaperanys.Constants;
import com.solvodex.sz.nfcpaperanys.ExtKt;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonParamsInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        if (NetworkUtils.isNetworkConnected(App.Companion.getInstance())) {
            Request originalRequest = chain.request();

            Request.Builder builder = originalRequest.newBuilder();
            // header() replaces any earlier value with the same name, so a token header already
            // set on the request is overwritten.
            Request newRequest = builder
                    .header("X-SOLVODEX-USER-TOKEN", ExtKt.getStringData(Constants.TOKEN))
                    .header("X-SOLVODEX-APPLICATION-ID", "YOUR_APPLICATION_ID")
                    .build();
            return chain.proceed(newRequest);
        } else {
            // Without a connection the request goes on unchanged after logging the error
            try {
                throw new NetworkErrorException("No internet");
            } catch (NetworkErrorException e) {
                e.printStackTrace();
            }
            return chain.proceed(chain.request());
        }
    }
}
