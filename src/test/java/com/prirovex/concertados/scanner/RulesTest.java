/*
 * Calls static helpers and manager queries directly, with no screen: EAN-13 extraction, check
 * digit and padding, the local check that counts scans against tickets, and the path each API call
 * is built with. The managers write to the same database that AppTestSupport resets before every
 * test. The API calls are only built, never sent, so the server sees no request.
 */
package com.prirovex.concertados.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prirovex.concertados.scanner.communicator.Barcode;
import com.prirovex.concertados.scanner.communicator.ConcertadosApiUtils;
import com.prirovex.concertados.scanner.config.ApplicationPreferences;
import com.prirovex.concertados.scanner.config.ApplicationPreferencesAdapter;
import com.prirovex.concertados.scanner.fragments.TicketsFragment;
import com.prirovex.concertados.scanner.manager.BarcodesManager;
import com.prirovex.concertados.scanner.manager.ScansManager;
import com.prirovex.concertados.scanner.model.EAN13Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;

/** The rules the jobs rest on: barcode input, the offline check and the endpoint choice. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestSupport {

    private static String path(Call<?> call) {
        // Call.request() builds the OkHttp request without sending it; the encoded path leaves out
        // host and query, so the stored server URL plays no part.
        return call.request().method() + " " + call.request().url().encodedPath();
    }

    @Test
    public void extractsThirteenCharactersFromScannerInput() {
        // A leading character and a trailing CR/LF are dropped, leaving thirteen digits; twelve
        // digits and a space are padded with one leading zero; with letters at both ends the
        // thirteen digits between are kept; five digits are padded with eight zeros; a lone
        // newline gives an empty string.
        assertEquals("1234567890123", EAN13Barcode.extractBarcode("X1234567890123\r\n"));
        assertEquals("0123456789012", EAN13Barcode.extractBarcode("123456789012 "));
        assertEquals("1234567890123", EAN13Barcode.extractBarcode("A1234567890123X"));
        assertEquals("0000000012345", EAN13Barcode.extractBarcode("12345"));
        assertEquals("", EAN13Barcode.extractBarcode("\n"));
    }

    @Test
    public void checksTheEan13CheckDigit() {
        // For 4006381333931 the first twelve digits, weighted 1 and 3 in turn, sum to 89, and (10
        // - 89 mod 10) mod 10 = 1 matches the last digit; ending in 2 fails, as do twelve digits
        // or a letter.
        assertTrue(EAN13Barcode.isValidEAN13Barcode("4006381333931"));
        assertFalse(EAN13Barcode.isValidEAN13Barcode("4006381333932"));
        assertFalse(EAN13Barcode.isValidEAN13Barcode("400638133393"));
        assertFalse(EAN13Barcode.isValidEAN13Barcode("40063813339A1"));
        assertTrue(EAN13Barcode.isValidEAN13Barcode("0000000000000"));
    }

    @Test
    public void padsTypedInputOnlyWhenPaddingMakesAValidEan13() {
        // 0000000012348 has a correct check digit, so 12348 is padded; 0000000012345 would not, so
        // 12345 comes back as typed; thirteen digits with a wrong check digit are left alone.
        assertEquals("0000000012348", EAN13Barcode.padLeft("12348"));
        assertEquals("12345", EAN13Barcode.padLeft("12345"));
        assertEquals("4006381333932", EAN13Barcode.padLeft("4006381333932"));
        assertEquals("", EAN13Barcode.padLeft(""));
        assertNull(EAN13Barcode.padLeft(null));
        // sanitizeInput first drops every space, tab and line break, leaving 12348, which then
        // pads as above.
        assertEquals("0000000012348", TicketsFragment.sanitizeInput(" 123 4\t8\r\n"));
    }

    @Test
    public void offlineCheckCountsScansAgainstTicketsWithTheSameBarcode() {
        BarcodesManager barcodes = BarcodesManager.get(context);
        // Two tickets share barcode 777, so two scans of it are allowed before the check answers
        // 409.
        barcodes.insertBarcode("E1", "", new Barcode("777", "Box"));
        barcodes.insertBarcode("E1", "", new Barcode("777", "Web"));

        // 404 for a barcode with no ticket; 201 while scans of 777 are fewer than its two tickets;
        // 409 once two scans match.
        assertEquals(404, barcodes.localMessageCodeForBarcode("778"));
        assertEquals(201, barcodes.localMessageCodeForBarcode("777"));
        ScansManager.get(context).insertScan("key1", "777");
        assertEquals(201, barcodes.localMessageCodeForBarcode("777"));
        ScansManager.get(context).insertScan("key1", "777");
        assertEquals(409, barcodes.localMessageCodeForBarcode("777"));
    }

    @Test
    public void aStoredEventDateChoosesTheDateScopedEndpoints() {
        ApplicationPreferences prefs = new ApplicationPreferencesAdapter(
                context.getSharedPreferences(ApplicationPreferences.PREFS, Context.MODE_PRIVATE));
        prefs.setEventId("E1");

        // A null and an empty date id both choose the event-level paths.
        for (String none : new String[]{null, ""}) {
            prefs.setEventDateId(none);
            assertEquals("GET /api/v1/events/E1/barcodes", path(ConcertadosApiUtils.barcodes(prefs)));
            assertEquals("POST /api/v1/events/E1/barcodes/scans", path(ConcertadosApiUtils.scan(prefs, "1")));
            assertEquals("GET /api/v1/events/E1/barcodes/scans", path(ConcertadosApiUtils.scans(prefs)));
        }
        prefs.setEventDateId("D1");
        assertEquals("GET /api/v1/events/E1/dates/D1/barcodes", path(ConcertadosApiUtils.barcodes(prefs)));
        assertEquals("POST /api/v1/events/E1/dates/D1/barcodes/scans", path(ConcertadosApiUtils.scan(prefs, "1")));
        assertEquals("GET /api/v1/events/E1/dates/D1/barcodes/scans", path(ConcertadosApiUtils.scans(prefs)));
        // The order lookup stays at event level even with a date stored.
        assertEquals("GET /api/v1/events/E1/orders/barcodes/1", path(ConcertadosApiUtils.eventOrder(prefs, "1")));
    }
}
