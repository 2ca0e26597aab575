/*
 * Declares asynchronous Retrofit calls: two GETs that fetch an EventModel or a NewsModel by an id
 * placed in the path, and a form POST that registers a push id.
 */
package pl.wm.coreguide.api;

import pl.wm.coreguide.models.EventModel;
import pl.wm.coreguide.models.NewsModel;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface PushService
{
    @GET("/applications/update/event-read/app/YOUR_APP_ID/comm/42/item/{event_id}")
    public void eventPush(@Path("event_id") String event_id, Callback<EventModel> callback);

    @GET("/applications/update/news-read/app/YOUR_APP_ID/comm/42/item/{news_id}")
    public void newsPush(@Path("news_id") String news_id, Callback<NewsModel> callback);

    /**
     * Sends the application, registrationId and active values as form-encoded fields.
     */
    @FormUrlEncoded
    @POST("/api/push/register")
    void registerPush(@Field("application") String application,
                      @Field("registrationId") String registrationId,
                      @Field("active") String active, Callback<?> callback);
}
