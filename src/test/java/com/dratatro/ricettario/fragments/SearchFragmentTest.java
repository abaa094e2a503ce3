/*
 * Walks the advanced search reached from tab 4: a multi-choice courses dialog, a products spinner,
 * a preparation-time spinner, a video switch and a free text. It then checks the query string the
 * search sends and the list fragment it opens. Going back, the course choice is reset while the
 * other filters still reach the next query.
 */
package com.dratatro.ricettario.fragments;

import static com.dratatro.ricettario.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.TestApi;
import com.dratatro.ricettario.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The advanced search, from the catalogues to the filtered list. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    /**
     * Builds the JSON for one product. Only id and name vary, and the id is what the search sends
     * as product_ids[].
     */
    private static String product(long id, String name) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"abstract\":\"\",\"image\":{\"image\":{\"url\":\"/p.png\"}},\"external_url\":\"\"}";
    }

    @Test
    public void advancedSearchSendsEveryFilter() throws Exception {
        serve("/api/v1/courses.json", "{\"courses\":[{\"id\":1,\"name\":\"Antipasti\"},{\"id\":4,\"name\":\"Contorni\"},{\"id\":7,\"name\":\"Dolci\"}]}",
                "/api/v1/products.json", "{\"products\":[" + product(5, "Planetaria") + "," + product(6, "Frullatore") + "]}",
                "/api/v1/recipes.json", recipes(recipe(3, "Torta di mele")));
        MainActivity main = home();
        tab(main, 4);
        main.findViewById(R.id.simple_search_advanced_button).performClick();

        // Ticks the second and third of the three served courses, ids 4 and 7, then confirms with
        // the positive button.
        main.findViewById(R.id.search_course_spinner).performClick();
        ListView courses = laidOut(((AlertDialog) ShadowDialog.getLatestDialog()).getListView());
        assertEquals(3, courses.getCount());
        courses.performItemClick(courses.getChildAt(1), 1, 1);
        courses.performItemClick(courses.getChildAt(2), 2, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApi.runServices();
        // The spinner's single item shows the chosen course names joined by a comma.
        assertEquals("Contorni, Dolci", ((Spinner) main.findViewById(R.id.search_course_spinner)).getAdapter().getItem(0));

        Spinner products = main.findViewById(R.id.search_product_spinner);
        // Three entries for two served products. Position 2 ends up as product_ids[]=6,
        // Frullatore, in the query below.
        assertEquals(3, products.getCount());
        products.setSelection(2);
        ((Spinner) main.findViewById(R.id.search_realizzation_spinner)).setSelection(2);
        ((Switch) main.findViewById(R.id.search_video_select)).setChecked(true);
        ((EditText) main.findViewById(R.id.advanced_search_text)).setText(" torta ");
        TestApi.runServices();
        ((Button) main.findViewById(R.id.advanced_search_button)).performClick();
        TestApi.runServices();

        // Parameters appear in this order: page, q, preparation_time, each course id, each product
        // id, then video. The message prints calls if the line is missing.
        assertTrue(calls.toString(), calls.contains("GET /api/v1/recipes.json?page=1&q=torta&preparation_time=30&course_ids[]=4&course_ids[]=7&product_ids[]=6&video=true"));
        RecyclerView list = main.findViewById(R.id.receipts_recycler);
        assertEquals(2, list.getAdapter().getItemCount()); // the recipe and the footer
        // Results open as a RecipesFragment in main_frame.
        assertEquals(RecipesFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.main_frame).getClass());

        // Back on the search, the courses spinner shows all courses again, and so searches.
        main.onBackPressed();
        TestApi.runServices();
        // The course spinner falls back to its all-courses label.
        assertEquals("Tutte le portate", ((Spinner) main.findViewById(R.id.search_course_spinner)).getAdapter().getItem(0));
        main.findViewById(R.id.advanced_search_button).performClick();
        TestApi.runServices();
        // The last request drops course_ids[] but keeps the text, time, product and video filters.
        assertEquals("GET /api/v1/recipes.json?page=1&q=torta&preparation_time=30&product_ids[]=6&video=true", calls.get(calls.size() - 1));
    }
}
