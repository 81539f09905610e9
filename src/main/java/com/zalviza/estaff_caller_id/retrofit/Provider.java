/*
 * Builds a GetDataRetrofit client for a given server and credentials, with an OkHttp interceptor
 * that adds HTTP Basic authentication to every request. It also builds a JSON body that carries
 * the app's language code. Each get call creates a new OkHttpClient and Retrofit instance, and
 * nothing is cached between calls.
 */
package com.zalviza.estaff_caller_id.retrofit;

import com.zalviza.estaff_caller_id.R;
import com.zalviza.estaff_caller_id.util.BaseContext;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Provider {

    /**
     * Puts the same precomputed Basic Authorization header on each outgoing request, replacing any
     * header of that name already present.
     */
    public static class BasicAuthInterceptor implements Interceptor {

        private String credentials;

        public BasicAuthInterceptor(String user, String password) {
            // The credentials are encoded once here, so credentials changed later apply only to
            // clients built afterwards.
            this.credentials = Credentials.basic(user, password);
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request authenticatedRequest = request.newBuilder()
                    .header("Authorization", credentials).build();
            return chain.proceed(authenticatedRequest);
        }

    }

    public static GetDataRetrofit get(String serverAddress, String port, String login, String password, boolean HTTPS) {
        String httpsStatus = "";
        GetDataRetrofit getDataRetrofit;
            if(HTTPS){
                httpsStatus = "s";
            }
        OkHttpClient okClient = new OkHttpClient.Builder()
                .readTimeout(3, TimeUnit.SECONDS)
                .connectTimeout(3, TimeUnit.SECONDS)
                .addInterceptor(new BasicAuthInterceptor(login, password))
                .build();
        // Retrofit throws IllegalArgumentException for a base URL it cannot parse, such as one
        // with an empty host. The catch then builds the client against a fixed fallback URL, so
        // get never returns null.
        try {

                getDataRetrofit = new Retrofit.Builder()
                 .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                 .client(okClient)
                 .baseUrl("http" + httpsStatus + "://" + serverAddress + ":" + port)
                 .addConverterFactory(GsonConverterFactory.create())
                 .build()
                 .create(GetDataRetrofit.class);

        }catch (IllegalArgumentException e){
            getDataRetrofit = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(okClient)
                    .baseUrl("https://google.com")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(GetDataRetrofit.class);
        }

        return getDataRetrofit;
    }

    /**
     * Returns {"lang": R.string.language} and needs BaseContext.baseContext to be set first. If
     * put throws, the error is printed and the object is returned empty.
     */
    public static JSONObject language(){
        JSONObject jsonObject = new JSONObject();
        try {
                jsonObject.put("lang", BaseContext.baseContext
                        .getResources().getString(R.string.language));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
