/*
 * Builds Retrofit service implementations that all point at one HTTP base URL, which is fixed when
 * the manager is constructed. The host and port come from system properties, with defaults. Each
 * create call makes a new Retrofit with a Gson converter and an RxJava2 call adapter. It also
 * makes a new OkHttpClient that logs at BASIC level.
 */
package com.elrerel.crp.retrofit;

import android.support.annotation.NonNull;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    /**
     * Computed once in the constructor, so changing the properties later does not affect this
     * manager.
     */
    private final HttpUrl baseUrl;

    public RetrofitManager() {
        baseUrl = getBaseUrl();
    }

    private HttpUrl getBaseUrl() {
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
        // crp.api.host and crp.api.port point the app at another server, such as a local stand-in.
        urlBuilder.scheme("http").host(System.getProperty("crp.api.host", "203.0.113.10"))
                .port(Integer.parseInt(System.getProperty("crp.api.port", "8280")));
        return urlBuilder.build();
    }

    public <T> T create(Class<T> service) {
        return create(baseUrl, service);
    }

    /**
     * Nothing is shared between calls: every service gets its own Retrofit and its own
     * OkHttpClient.
     */
    private <T> T create(HttpUrl baseUrl, Class<T> service) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(service);
    }

    @NonNull
    private OkHttpClient getHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(getLogInterceptor());
        return builder.build();
    }

    private HttpLoggingInterceptor getLogInterceptor() {
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        // BASIC logs only the request line and the response code and size, not headers, so the
        // Authorization token is not written to the log.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return logInterceptor;
    }
}
