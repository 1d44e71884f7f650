/*
 * Declares a Retrofit endpoint that POSTs to the server's message dispatcher path and returns the
 * response body as a String.
 */
package com.lannezo.mobidines.components.net;

import retrofit2.Call;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface API {

    /**
     * Every call sends this same header set, because the values are constants and the method takes
     * no parameters.
     */
    @Headers({
            "Accept-Charset", "ISO-8859-1,UTF-8,US-ASCII,UTF-16BE,windows-1252,UTF-16LE,windows-1250",
            "Accept-Encoding", "gzip",
            "Accept-Language", "en-GB,en;q=0.5",
            "Content-Length", "655",
            "Content-Type", "text/xml; charset=utf-8",
            "X-Pogo-Compressed", "0",
            "X-Pogo-MessageVersion", "2.5.0",
            "Connection", "Close",
            "Host", "api.server.example"
    })
    @FormUrlEncoded
    @POST("/PogoServer/HandHeldMessageDispatcher/")
    Call<String> getLocations();
}
