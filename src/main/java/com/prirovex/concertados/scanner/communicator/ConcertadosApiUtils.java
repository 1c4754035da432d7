/*
 * Turns stored settings into ready-to-run API calls. Every public helper builds a fresh Retrofit
 * client from the server URL in the preferences, creates the interface proxy and reads the API key
 * and event identifiers. It then returns the Call without executing it, so the caller chooses
 * between enqueue and execute. Where an endpoint has both date-scoped and event-wide variants, the
 * stored event date id decides: null or empty selects the event-wide route. Nothing is cached, so
 * changed preferences take effect on the next helper call.
 */
package com.prirovex.concertados.scanner.communicator;

import com.prirovex.concertados.scanner.config.ApplicationPreferences;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ConcertadosApiUtils {

    public static Call<Void> tokenIntrospection(ApplicationPreferences prefs) {

        Retrofit retrofit = createRetrofit(prefs);

        ConcertadosApi concertadosApi = retrofit.create(ConcertadosApi.class);

        return concertadosApi.tokenIntrospection(
                ConcertadosApi.MEDIA_TYPE_JSON,
                bearer(prefs.getApiKey()));
    }

    public static Call<List<Event>> events(ApplicationPreferences prefs) {

        Retrofit retrofit = createRetrofit(prefs);

        ConcertadosApi concertadosApi = retrofit.create(ConcertadosApi.class);

        return concertadosApi.events(
                ConcertadosApi.MEDIA_TYPE_JSON,
                bearer(prefs.getApiKey()));
    }

    /**
     * Builds the header value, so token abc123 becomes "Bearer abc123".
     */
    private static String bearer(String token) {
        return ConcertadosApi.BEARER + " " + token;
    }


    /**
     * The Gson converter maps JSON response bodies to the model classes and serializes request
     * bodies. Every endpoint path starts with a slash, so Retrofit resolves it against the host
     * root and any path in the server URL is not kept.
     */
    public static Retrofit createRetrofit(ApplicationPreferences prefs) {

        String serverUrl = prefs.getServerUrl();

        return new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static Call<List<EventDate>> dates(
            ApplicationPreferences prefs,
            String eventId) {

        String apiKey = prefs.getApiKey();

        Retrofit retrofit = createRetrofit(prefs);

        ConcertadosApi concertadosApi = retrofit.create(ConcertadosApi.class);

        return concertadosApi.dates(
                ConcertadosApi.MEDIA_TYPE_JSON,
                bearer(apiKey),
                eventId);
    }

    public static Call<List<Barcode>> barcodes(ApplicationPreferences prefs) {

        Retrofit retrofit = createRetrofit(prefs);

        String eventId = prefs.getEventId();
        String apiKey = prefs.getApiKey();
        // Null is turned into an empty string so that a single isEmpty test can choose the route
        // below.
        String eventDateId = prefs.getEventDateId() == null ? "" : prefs.getEventDateId();

        ConcertadosApi concertadosApi = retrofit.create(ConcertadosApi.class);

        if (eventDateId.isEmpty()) {
            return concertadosApi.barcodes(
                    ConcertadosApi.MEDIA_TYPE_JSON,
                    bearer(apiKey),
                    eventId);
        } else {
            return concertadosApi.barcodes(
                    ConcertadosApi.MEDIA_TYPE_JSON,
                    bearer(apiKey),
                    eventId,
                    eventDateId);
        }
    }

    /**
     * Each call posts one barcode, and the request body is built here from the plain string.
     */
    public static Call<Void> scan(ApplicationPreferences prefs, String barcode) {

        String apiKey = prefs.getApiKey();
        String eventId = prefs.getEventId();
        String eventDateId = prefs.getEventDateId();

        Retrofit retrofit = createRetrofit(prefs);

        ConcertadosApi concertadosApi = retrofit.create(ConcertadosApi.class);

        // This is the same route choice as in barcodes, written as a null-or-empty test. With a
        // date id of "7", the request goes to the /dates/7/ scans route.
        if (eventDateId == null || eventDateId.isEmpty()) {
            return concertadosApi
                    .scan(
                            ConcertadosApi.MEDIA_TYPE_JSON,
                            bearer(apiKey),
                            ConcertadosApi.MEDIA_TYPE_JSON,
                            eventId,
                            new ScanRequest(barcode));
        } else {
            return concertadosApi
                    .scan(
                            ConcertadosApi.MEDIA_TYPE_JSON,
                            bearer(apiKey),
                            ConcertadosApi.MEDIA_TYPE_JSON,
                            eventId,
                            eventDateId,
                            new ScanRequest(barcode));
        }
    }

    public static Call<List<Scan>> scans(ApplicationPreferences prefs) {

        String apiKey = prefs.getApiKey();
        String eventId = prefs.getEventId();
        String eventDateId = prefs.getEventDateId();

        Retrofit retrofit = createRetrofit(prefs);

        ConcertadosApi concertadosApi = retrofit.create(ConcertadosApi.class);

        // Reads the scans for the whole event, or for one date when a date id is stored.
        if (eventDateId == null || eventDateId.isEmpty()) {
            return concertadosApi
                    .scans(
                            ConcertadosApi.MEDIA_TYPE_JSON,
                            bearer(apiKey),
                            eventId);
        } else {
            return concertadosApi
                    .scans(
                            ConcertadosApi.MEDIA_TYPE_JSON,
                            bearer(apiKey),
                            eventId,
                            eventDateId);
        }
    }

    /**
     * Always uses the event-wide order route, so a stored event date id has no effect here.
     */
    public static Call<EventOrder> eventOrder(ApplicationPreferences prefs, String barcode) {

        String apiKey = prefs.getApiKey();

        ConcertadosApi concertadosApi = ConcertadosApiUtils.createRetrofit(prefs)
                .create(ConcertadosApi.class);

        String eventId = prefs.getEventId();
        return concertadosApi.order(
                ConcertadosApi.MEDIA_TYPE_JSON,
                ConcertadosApiUtils.bearer(apiKey),
                eventId,
                barcode);
    }
}
