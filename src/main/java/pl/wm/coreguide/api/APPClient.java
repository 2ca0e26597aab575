/*
 * Builds one Retrofit RestAdapter when the class is first used and shares the PushService and
 * UpdateService proxies created from it through static getters. Both proxies use the same endpoint
 * and OkHttp client.
 */
package pl.wm.coreguide.api;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class APPClient
{

    public static final String WCTag = "GO";
    private static PushService PUSH_SERVICE;
    private static UpdateService UPDATE_SERVICE;
    private static final String API_URL = "http://api.example";

    static
    {
        setupRestClient();
    }

    /**
     * The class cannot be instantiated, because all its state and methods are static.
     */
    private APPClient()
    {
    }

    public static PushService getPushService()
    {
        return PUSH_SERVICE;
    }

    public static UpdateService getUpdateService() { return UPDATE_SERVICE; }
    private static void setupRestClient()
    {
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(API_URL);
        builder.setLogLevel(RestAdapter.LogLevel.NONE);
        // Requests wait at most 5 seconds to connect and 8 seconds between reads, and logging is
        // off.
        seHttpClient(builder);
        RestAdapter restAdapter = builder.build();
        PUSH_SERVICE = restAdapter.create(PushService.class);
        UPDATE_SERVICE = restAdapter.create(UpdateService.class);
    }

    private static void seHttpClient(RestAdapter.Builder builder)
    {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(8000, TimeUnit.MILLISECONDS);
        okHttpClient.setConnectTimeout(5000, TimeUnit.MILLISECONDS);
        builder.setClient(new OkClient(okHttpClient));
    }

}
