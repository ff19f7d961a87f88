/*
 * Gives the app's HTTP calls one shared Retrofit instance, built lazily on the first request and
 * kept for the life of the process. The server address is not fixed when that instance is built: a
 * BaseUrl callback returns the override if one is set, otherwise the resource. getCommonService
 * hands out typed services from the instance. The two helper calls, a security code by phone and a
 * password-grant token, are thin wrappers over it.
 */
package com.zensara.net;

import android.content.Context;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.zensara.xkm.R;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.vo.PublicResponseVo;

import java.util.concurrent.TimeUnit;

import retrofit.BaseUrl;
import retrofit.Call;
import retrofit.JacksonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Builds the app's Retrofit services on one OkHttp client. The server address is the string
 * resource server_base_url, read on every request; setBaseUrl overrides it (tests, runs).
 */
public class RestService {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final RestService INSTANCE = new RestService();
    /**
     * Volatile so that a value set on one thread is seen by the BaseUrl callback running on the
     * HTTP thread.
     */
    private static volatile String baseUrlOverride;

    private Retrofit retrofit;

    /** The token call, which WebService does not declare. */
    interface AuthService {
        @FormUrlEncoded
        @POST("/oauth/token")
        Call<AccessToken> getToken(@Field("grant_type") String grantType, @Field("username") String username,
                                   @Field("password") String password);
    }

    private RestService() {
    }

    public static RestService getInstance() {
        return INSTANCE;
    }

    /** Points every later request at the given address (e.g. http://127.0.0.1:8080); null restores the resource. */
    public static void setBaseUrl(String url) {
        baseUrlOverride = url;
    }

    /**
     * Synchronized so that two first callers can't build two Retrofit instances. Only the first
     * caller's context is used. The application context is kept because this object outlives any
     * Activity.
     */
    private synchronized Retrofit retrofit(Context ctx) {
        if (retrofit == null) {
            final Context context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
            OkHttpClient client = new OkHttpClient();
            // Both the read and connect timeouts are 40 seconds.
            client.setReadTimeout(40, TimeUnit.SECONDS);
            client.setConnectTimeout(40, TimeUnit.SECONDS);
            retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(new BaseUrl() {
                        @Override
                        public HttpUrl url() {
                            // Reads the field once into a local so the null check and the use see
                            // the same value even if setBaseUrl runs in between.
                            String url = baseUrlOverride;
                            return HttpUrl.parse(url != null ? url : context.getString(R.string.server_base_url));
                        }
                    })
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public <T> T getCommonService(Context ctx, Class<T> service) {
        // Each call asks Retrofit for a new proxy of the interface over the shared client.
        return retrofit(ctx).create(service);
    }

    public Call<PublicResponseVo> getCertificationCode(Context ctx, String phone) {
        return getCommonService(ctx, WebService.class).getSecurityCode(phone);
    }

    public Call<AccessToken> getAccessToken(Context ctx, String phone, String code) {
        // Sends grant_type "password", with the phone as username and the received code as
        // password.
        return getCommonService(ctx, AuthService.class).getToken("password", phone, code);
    }
}
