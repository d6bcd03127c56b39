/*
 * Keeps the running Application reachable statically, and it lazily creates the app's shared
 * AuthRepository and Retrofit. getContext returns the instance only once onCreate has run, so code
 * such as DynamicRepository's field setup must run after that. createService builds Retrofit once
 * from the server_url string and makes each service from it, so all services share one base
 * address and the io scheduler.
 */
package com.evratix.thinksnsplus.base;

import android.app.Application;

import com.evratix.thinksnsplus.R;
import com.evratix.thinksnsplus.data.source.repository.AuthRepository;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.schedulers.Schedulers;

public class AppApplication extends Application {
    private static AppApplication sContext;
    private AuthRepository mAuthRepository;
    private Retrofit mRetrofit;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    public static AppApplication getContext() {
        return sContext;
    }

    public AuthRepository getAuthRepository() {
        // Created on first use and then reused, so every later caller gets the same instance.
        if (mAuthRepository == null) {
            mAuthRepository = new AuthRepository(this);
        }
        return mAuthRepository;
    }

    /**
     * A service of the app's server (the server_url setting). Its requests run on the io scheduler by themselves.
     */
    public <T> T createService(Class<T> service) {
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder().baseUrl(getString(R.string.server_url))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return mRetrofit.create(service);
    }
}
