/*
 * Tests the order screen opened with a barcode extra: a 13-character barcode is looked up at the
 * order endpoint with the stored key and the answer fills the ticket layout; a barcode of another
 * length sends no request, and an unknown barcode, answered 404, brings up the generic error alert
 * while the processing layout stays up.
 */
package com.prirovex.concertados.scanner;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OrderScreenTest extends AppTestSupport {

    private EventOrderActivity activity;

    private void start(String barcode) {
        // Event E1 makes the order path /api/v1/events/E1/orders/barcodes/ followed by the
        // barcode, and key1 becomes the Bearer header.
        storeSettings("key1", "E1", "Gala");
        Intent intent = new Intent(context, EventOrderActivity.class)
                .putExtra(EventOrderActivity.EXTRA_BARCODE, barcode);
        // setup takes the screen through create, start and resume, and the lookup begins from
        // there.
        activity = Robolectric.buildActivity(EventOrderActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOrderOfAThirteenCharacterBarcode() throws Exception {
        // The answer is registered before the screen starts because the request goes out as soon
        // as it does.
        respond("GET /api/v1/events/E1/orders/barcodes/1111111111116", 200, "{"
                + "\"eventName\":\"Gala\",\"eventDate\":\"31 Dec\",\"eventDateOpening\":\"19:00\","
                + "\"eventDateStart\":\"20:00\",\"locationName\":\"Hall\",\"priceBundleName\":\"Adult\","
                + "\"priceBundlePrice\":\"30.00\",\"priceBundleTax\":\"6.30\",\"priceBundleTaxPercentage\":\"21%\","
                + "\"priceBundleDistributionCost\":\"1.50\",\"quantity\":\"2\",\"name\":\"Ann Lee\","
                + "\"mobile\":\"555 0100\",\"email\":\"ann@example.org\","
                + "\"barcodes\":[\"1111111111116\",\"2222222222222\"]}");
        start("1111111111116");

        // The ticket layout turning visible marks the answer as handled; the processing layout is
        // hidden by then, as the next checks show.
        waitFor(() -> activity.findViewById(R.id.linear_layout_ticket).getVisibility() == View.VISIBLE);
        assertEquals("Bearer key1", takeRequest().getHeader("Authorization"));
        assertEquals(View.GONE, activity.findViewById(R.id.linear_layout_processing).getVisibility());
        assertEquals("Gala", text(R.id.eventNameTextView));
        assertEquals("31 Dec", text(R.id.eventDateTextView));
        // Opening, start, distribution cost and quantity get a label in front of the value; the
        // other fields show the bare value.
        assertEquals("Opening: 19:00", text(R.id.eventDateOpeningTextView));
        assertEquals("Start: 20:00", text(R.id.eventDateStartTextView));
        assertEquals("Hall", text(R.id.locationNameTextView));
        assertEquals("Adult", text(R.id.priceBundleNameTextView));
        assertEquals("30.00", text(R.id.priceBundlePriceTextView));
        assertEquals("6.30", text(R.id.priceBundleTaxTextView));
        assertEquals("21%", text(R.id.priceBundleTaxPercentageTextView));
        assertEquals("Distribution costs: 1.50", text(R.id.priceBundleDistributionCostTextView));
        assertEquals("Quantity: 2", text(R.id.quantityTextView));
        assertEquals("Ann Lee", text(R.id.nameTextView));
        assertEquals("555 0100", text(R.id.telephoneTextView));
        assertEquals("ann@example.org", text(R.id.emailTextView));
        ListView list = activity.findViewById(android.R.id.list);
        // Both barcodes of the order are listed, in the order the JSON gives them.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2222222222222", list.getAdapter().getItem(1));
    }

    @Test
    public void anotherLengthFetchesNothing() {
        // Five characters: the length check stops the lookup before any request, so processing
        // stays visible and the ticket hidden.
        start("12345");
        // Idling first runs anything posted during start before the request count is read.
        ShadowLooper.idleMainLooper();

        assertEquals(0, server.getRequestCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_layout_processing).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_layout_ticket).getVisibility());
    }

    @Test
    public void anUnknownOrderAlerts() {
        // No answer is registered for this path, so the dispatcher returns 404.
        start("9999999999999");

        assertEquals("Something went wrong. Check the connection and the server URL.", alertMessage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_layout_processing).getVisibility());
    }
}
