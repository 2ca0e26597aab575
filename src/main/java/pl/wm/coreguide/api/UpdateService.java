/*
 * Declares an asynchronous GET that passes all three values in the path and returns an
 * UpdateResult.
 */
package pl.wm.coreguide.api;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface UpdateService
{
    @GET("/applications/update/check/app/{md5Hex}/time/{database_version}/comm/{id_comm}")
    void isUpdateDatabase(@Path("md5Hex") String md5Hex, @Path("database_version") String database_version, @Path("id_comm") String id_comm, Callback<UpdateResult> callback);

    class UpdateResult
    {
        /**
         * This field stays false when the response lacks it.
         */
        boolean check;

        public boolean isUpdateAvaiable()
        {
            return check;
        }
    }
}
