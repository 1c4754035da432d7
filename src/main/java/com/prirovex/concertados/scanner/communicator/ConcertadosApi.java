/*
 * Describes the HTTP endpoints as a Retrofit interface. Retrofit builds an implementation whose
 * methods return unexecuted Calls, taking headers and path segments from the arguments and leaving
 * JSON bodies to the configured converter. Most endpoints come in two overloads, one scoped to a
 * whole event and one to a single date of that event, and the caller picks between them. Callers
 * supply the Accept and Authorization values themselves, built from the two constants declared
 * here.
 */
package com.prirovex.concertados.scanner.communicator;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ConcertadosApi {

    /**
     * Scheme word that goes before the API key, separated by one space, in the Authorization
     * header.
     */
    public static final String BEARER = "Bearer";
    public static final String MEDIA_TYPE_JSON = "application/json";

    /**
     * The Call is typed Void, so only the response status is of use to the caller.
     */
    @GET("/token_info")
    Call<Void> tokenIntrospection(
            @Header("Accept") String accept,
            @Header("Authorization") String authorization);

    @GET("/api/v1/events")
    Call<List<Event>> events(
            @Header("Accept") String accept,
            @Header("Authorization") String authorization);

    @GET("/api/v1/events/{id}/dates")
    Call<List<EventDate>> dates(
            @Header("Accept") String accept,
            @Header("Authorization") String authorization,
            @Path("id") String eventId);

    @GET("/api/v1/events/{id}/barcodes/scans")
    Call<List<Scan>> scans(@Header("Accept") String accept,
                           @Header("Authorization") String authorization,
                           @Path("id") String eventId);

    @GET("/api/v1/events/{id}/dates/{dateId}/barcodes/scans")
    Call<List<Scan>> scans(@Header("Accept") String accept,
                           @Header("Authorization") String authorization,
                           @Path("id") String eventId,
                           @Path("dateId") String eventDateId);

    @GET("/api/v1/events/{id}/barcodes")
    Call<List<Barcode>> barcodes(
            @Header("Accept") String accept,
            @Header("Authorization") String authorization,
            @Path("id") String eventId);

    @GET("/api/v1/events/{id}/dates/{dateId}/barcodes")
    Call<List<Barcode>> barcodes(
            @Header("Accept") String accept,
            @Header("Authorization") String authorization,
            @Path("id") String eventId,
            @Path("dateId") String eventDateId);

    /**
     * Posts the barcode wrapped in a ScanRequest. The converter writes it as a JSON object with
     * its single barcode field, which matches the Content-Type argument.
     */
    @POST("/api/v1/events/{id}/barcodes/scans")
    public Call<Void> scan(
            @Header("Accept") String accept,
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Path("id") String eventId,
            @Body ScanRequest barcode);

    @POST("/api/v1/events/{id}/dates/{dateId}/barcodes/scans")
    public Call<Void> scan(
            @Header("Accept") String accept,
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Path("id") String eventId,
            @Path("dateId") String eventDateId,
            @Body ScanRequest barcode);

    /**
     * Looks up the order that holds a barcode. This route has no date-scoped variant.
     */
    @GET("/api/v1/events/{id}/orders/barcodes/{barcode}")
    Call<EventOrder> order(@Header("Accept") String accept,
                           @Header("Authorization") String authorization,
                           @Path("id") String eventId,
                           @Path("barcode") String barcode);
}
