package biz.renvania.directuslib.directus;

import android.content.Context;

import biz.renvania.directuslib.directus.api.DirectusApi;
import biz.renvania.directuslib.directus.debug.HttpDebugInterceptor;

import java.util.concurrent.TimeUnit;

import mobi.alriro.collagequick.utils.ServerHosts;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The connection to one Directus server: a Retrofit instance over OkHttp with the Gson converter,
 * built for the given base URL (which must end in "/"), handing out the DirectusApi the
 * repositories and services call. The base URL goes through ServerHosts, so the one setting that
 * names the stand-in on this machine redirects it.
 */
public class DirectusClient {

    private final String baseUrl;
    private final DirectusApi api;
    // "type token" sent as the Authorization header once setAuthToken was called.
    private volatile String authorization;

    public DirectusClient(Context context, String baseUrl) {
        this.baseUrl = baseUrl;
        DirectusRuntimeConfig.init(context);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(chain -> authorization == null
                        ? chain.proceed(chain.request())
                        : chain.proceed(chain.request().newBuilder().header("Authorization", authorization).build()))
                .addInterceptor(new HttpDebugInterceptor())
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerHosts.map(baseUrl))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        this.api = retrofit.create(DirectusApi.class);
    }

    /** The API of this server. */
    public DirectusApi getApi() {
        return api;
    }

    /** Signs every later request with the token, e.g. setAuthToken("abc", "Bearer"). */
    public void setAuthToken(String token, String type) {
        authorization = type + " " + token;
    }

    /** The base URL as the caller gave it. */
    public String getBaseUrl() {
        return baseUrl;
    }
}
