/*
 * Declares the server's two JSON POST endpoints as a Retrofit interface whose calls return RxJava
 * Observables. Provider builds the working implementation for a configured host and port.
 */
package com.zalviza.estaff_caller_id.retrofit;

import com.zalviza.estaff_caller_id.retrofit.modelCheckLogin.ModelCheckLogin;
import com.zalviza.estaff_caller_id.retrofit.modelQueryContact.ModelQueryContact;
import com.zalviza.estaff_caller_id.retrofit.modelQueryContact.Phone;

import io.reactivex.Observable;

import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface GetDataRetrofit {
    String CONTENT_TYPE = "Content-Type: application/json";
    /**
     * checkLogin keeps the whole Response, so callers can read the HTTP status as well as the
     * body. queryContact emits only the parsed body.
     */
    @Headers(CONTENT_TYPE)
    @POST("/api/mobile/check_login")
    Observable<Response<ModelCheckLogin>> checkLogin(@Body JSONObject jsonObject);

    @Headers(CONTENT_TYPE)
    @POST("/api/mobile/query_contact")
    Observable<ModelQueryContact> queryContact(@Body Phone phone);
}
