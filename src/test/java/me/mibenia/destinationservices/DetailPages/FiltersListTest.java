/*
 * Tests the filter picker screen, which is handed a JSON array of places. The list shows each
 * place type once, tapping a type finishes the screen with RESULT_OK and returns that type, and
 * the close button finishes it with RESULT_CANCELED.
 */
package me.mibenia.destinationservices.DetailPages;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FiltersListTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startBackend(app);
    }

    private FiltersList start() {
        // Four places with three distinct types. Since "Bar" is expected at position 1, the list
        // is Restaurant, Bar, Beach, in order of first appearance.
        String places = "[{\"place_type\":\"Restaurant\"},{\"place_type\":\"Bar\"},{\"place_type\":\"Restaurant\"},{\"place_type\":\"Beach\"}]";
        return Robolectric.buildActivity(FiltersList.class, new Intent(app, FiltersList.class).putExtra("jsonArray", places)).setup().get();
    }

    @Test
    public void theTappedPlaceTypeIsReturnedAsTheFilter() {
        FiltersList filters = start();
        ListView list = filters.findViewById(R.id.filterList);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Bar", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title)).getText().toString());

        // Clicks position 1, id 1, the "Bar" row.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(true, filters.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
        assertEquals("Bar", shadowOf(filters).getResultIntent().getStringExtra("filterResult"));
    }

    @Test
    public void closingReturnsNoFilter() {
        FiltersList filters = start();
        filters.findViewById(R.id.closeFiltersButton).performClick();
        assertEquals(true, filters.isFinishing());
        // Closing returns no filter, only the canceled result code.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(filters).getResultCode());
    }
}
