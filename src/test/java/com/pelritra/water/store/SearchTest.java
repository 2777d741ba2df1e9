/*
 * Tests the search entry screen. Each search types a query, taps search, expects the screen to
 * finish and returns the intent it started, taken from Shop.nextStarted. The test then opens a
 * fresh SearchActivity and reads the stored history through the grid's cursor. It checks repeats,
 * order, filtering while typing and clearing, so the history must survive from one activity
 * instance to the next.
 */
package com.pelritra.water.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelritra.water.store.activity.SearchActivity;
import com.pelritra.water.store.activity.SearchDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * A search must finish the screen. The intent it returns is the one that opens the results.
     */
    private static Intent search(String query) throws Exception {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_search)).setText(query);
        screen.findViewById(R.id.tv_search).performClick();
        assertTrue(screen.isFinishing());
        return Shop.nextStarted();
    }

    private static String history(GridView grid, int position) {
        // Column 1 of the history cursor holds the query text.
        return ((Cursor) grid.getAdapter().getItem(position)).getString(1);
    }

    @Test
    public void queriesAreRecordedOnceNewestFirstFilteredAndCleared() throws Exception {
        Intent results = search("凯优 净水");
        assertEquals(SearchDetailsActivity.class.getName(), results.getComponent().getClassName());
        // The Url extra is the list URL plus the query, URL-encoded in UTF-8, with the space
        // written as '+'.
        assertEquals("http://api.shop.example/v1.0/product/lists/?keywords=%E5%87%AF%E4%BC%98+%E5%87%80%E6%B0%B4",
                results.getStringExtra("Url"));
        search("飞利浦");
        // Repeating a query adds no row and does not move its entry. Three searches leave two
        // rows, and position 0 holds the second distinct query.
        search("凯优 净水");

        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        GridView history = screen.findViewById(R.id.gv_history);
        TextView tip = screen.findViewById(R.id.tv_tip);
        assertEquals(2, history.getCount());
        assertEquals("飞利浦", history(history, 0));

        // The cursor shown before typing is kept so the test can confirm that typing swaps in a
        // filtered cursor and closes the old one.
        Cursor shown = ((CursorAdapter) history.getAdapter()).getCursor();
        ((EditText) screen.findViewById(R.id.et_search)).setText("净水");
        assertTrue(shown.isClosed());
        assertEquals(1, history.getCount());
        assertEquals("凯优 净水", history(history, 0));
        // While filtering, the tip shows the results label and the clear icon is visible.
        assertEquals("搜索结果", tip.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_clear).getVisibility());

        // The clear icon restores the full two-row history and the history label. tv_clear then
        // deletes every row.
        screen.findViewById(R.id.iv_clear).performClick();
        assertEquals(2, history.getCount());
        assertEquals("搜索历史", tip.getText().toString());
        screen.findViewById(R.id.tv_clear).performClick();
        assertEquals(0, history.getCount());
    }
}
