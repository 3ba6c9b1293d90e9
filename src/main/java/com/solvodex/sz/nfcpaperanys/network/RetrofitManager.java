/*
 * Builds a single Retrofit client for the Api interface. The private constructor sets up an
 * OkHttpClient with cookies kept in shared preferences, 10-second connect, write and read
 * timeouts, a common-parameters interceptor and a disk response cache. It then wraps that client
 * in Retrofit with Gson conversion and RxJava 2 call adapters. getInstance creates the manager on
 * its first call and reuses it afterwards. getWordPressService reads the Api through a nested
 * holder class, so the manager is only built the first time the service is requested.
 */
package com.solvodex.sz.nfcpaperanys.network;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.solvodex.sz.nfcpaperanys.App;
import com.solvodex.sz.nfcpaperanys.Constants;
import com.solvodex.sz.nfcpaperanys.utils.FileManager;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("WeakerAccess")
public class RetrofitManager {

    /*10M缓存文件*/
    private static final long RESPONSE_CACHE_SIZE = 10 * 1024 * 1024L;
    private static RetrofitManager INSTANCE;

    private Api mWordPressService;

    private RetrofitManager() {


        // The cookie jar keeps cookies in memory and in the application's shared preferences, so
        // session cookies outlive the process.
        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(),
                new SharedPrefsCookiePersistor(App.Companion.getInstance()));

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS);

        // Added as an application interceptor, so it sees each request once before OkHttp's cache
        // and network handling.
        builder.addInterceptor(new CommonParamsInterceptor());

        // The cache limit is 10 * 1024 * 1024 = 10485760 bytes.
        builder.cache(new Cache(FileManager.getHttpCacheDir("okhttp"), RESPONSE_CACHE_SIZE));

        Retrofit.Builder rBuilder = new Retrofit.Builder();
        rBuilder.client(builder.build())
                .baseUrl(Constants.URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        mWordPressService = rBuilder.build().create(Api.class);

    }

    public static RetrofitManager getInstance() {
        if (INSTANCE == null)
            INSTANCE = new RetrofitManager();
        return INSTANCE;
    }

    public static Api getWordPressService() {
        return HolderClass.W_INSTANCE;
    }

    private static final class HolderClass {
        /**
         * The JVM initialises this field when HolderClass is first touched, which happens on the
         * first getWordPressService call.
         */
        private static final Api W_INSTANCE = RetrofitManager.getInstance().mWordPressService;
    }
}
