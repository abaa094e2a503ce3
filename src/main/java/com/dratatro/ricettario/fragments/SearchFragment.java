/*
 * Builds a search screen with a simple page and an advanced page held in a ViewSwitcher. On the
 * simple page, the keyboard's search action sends only the text to
 * MainInterface.searchFilterSelected. On the advanced page, listeners on a time spinner, a course
 * multi-spinner, a product spinner and a video switch keep the current* fields up to date, and the
 * advanced button sends all of them with the text. Courses are always requested with
 * Bridge.getCourses, while products come from the app's cache or from Bridge.getProducts. Both
 * replies arrive through HTTP bus handlers that are registered only between onResume and onPause.
 * The buttons that switch pages copy the typed text across.
 */
package com.dratatro.ricettario.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.adapters.CourseSpinnerAdapter;
import com.dratatro.ricettario.adapters.ProductsSpinnerAdapter;
import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.api.responses.CoursesResponse;
import com.dratatro.ricettario.api.responses.ProductsResponse;
import com.dratatro.ricettario.interfaces.MainInterface;
import com.dratatro.ricettario.models.Course;
import com.dratatro.ricettario.models.Product;
import com.dratatro.ricettario.widgets.MultiSpinner;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {

    /**
     * Host that receives the chosen filters; it is set in onAttach and cleared in onDetach.
     */
    MainInterface mainInterface;

    private ViewSwitcher switcher;
    private Button showAdvancedFilterButton;
    private Button hideAdvancedFilterButton;
    private Button advancedSearchButton;

    // state
    private Integer currentMaxTime = null;
    /**
     * Each label holds the text shown for a choice and is null when the choice means no filter,
     * just as the matching value is null.
     */
    private String currentMaxTimeLabel;
    /**
     * Holds either null or TRUE, never FALSE, so an unchecked switch applies no video filter.
     */
    private Boolean currentNeedVideo = null;
    /**
     * Product id, or null when the spinner's first row is chosen.
     */
    private Long currentProductSelected = null;
    private String currentProductLabel;
    /**
     * Null until the user confirms the course picker; confirming with nothing checked gives empty
     * arrays, not null.
     */
    private long[] currentCoursesSelected = null;
    private String[] currentCoursesLabels;

    // simple search page
    private EditText      simpleSearch;

    // advanced search page
    private Spinner       realizzationTimeSpinner;
    private MultiSpinner  coursesSpinner;
    private Spinner       productsSpinner;
    private EditText      advancedSearch;
    private Switch        needVideoSwitch;

    /**
     * Both lists are shown after a leading extra row in their spinners, so spinner position p maps
     * to list index p - 1.
     */
    private ArrayList<Course> courses;
    private ArrayList<Product> products;

    private CourseSpinnerAdapter coursesAdapter;
    private ProductsSpinnerAdapter productsAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause so the bus handlers below run only while the
        // fragment is resumed.
        KenwoodApp.getInstance().getHttpBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        KenwoodApp.getInstance().getHttpBus().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement MainInterface fails here with ClassCastException.
        mainInterface = (MainInterface) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainInterface = (MainInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainInterface = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get views
        switcher = (ViewSwitcher) view.findViewById(R.id.search_switch);
        showAdvancedFilterButton = (Button) view.findViewById(R.id.simple_search_advanced_button);
        hideAdvancedFilterButton = (Button) view.findViewById(R.id.search_hide_advanced_button);

        simpleSearch = (EditText) view.findViewById(R.id.simple_search_text);

        realizzationTimeSpinner = (Spinner) view.findViewById(R.id.search_realizzation_spinner);
        coursesSpinner = (MultiSpinner) view.findViewById(R.id.search_course_spinner);

        productsSpinner = (Spinner) view.findViewById(R.id.search_product_spinner);
        advancedSearch = (EditText) view.findViewById(R.id.advanced_search_text);
        needVideoSwitch = (Switch) view.findViewById(R.id.search_video_select);
        advancedSearchButton = (Button) view.findViewById(R.id.advanced_search_button);

        // set listeners
        advancedSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mainInterface != null){
                    closeKeyboard(advancedSearch);
                    // Whitespace-only text becomes an empty string after trim and is sent as null
                    // below, so it adds no text filter.
                    String searchString = advancedSearch.getText().toString().trim();

                    long[] s = null;
                    // The single selected product is wrapped in a one-element array because the
                    // host takes an array of ids.
                    if (currentProductSelected != null) s = new long[]{currentProductSelected};

                    if (mainInterface != null) mainInterface.searchFilterSelected(searchString.isEmpty() ? null : searchString,
                            currentMaxTime,
                            currentMaxTimeLabel,
                            currentCoursesSelected,
                            currentCoursesLabels,
                            s,
                            currentProductLabel,
                            currentNeedVideo );
                }

            }
        });

        showAdvancedFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the query onto the advanced page before showing it, and
                // hideAdvancedFilterButton copies it back.
                advancedSearch.setText(simpleSearch.getText());
                switcher.showNext();
            }
        });

        hideAdvancedFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpleSearch.setText(advancedSearch.getText());
                switcher.showPrevious();
            }
        });

        simpleSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action is handled and consumed; any other action returns false
                // and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    closeKeyboard(simpleSearch);
                    String searchString = simpleSearch.getText().toString().trim();

                    // The simple search sends the trimmed text as it is (even an empty string) and
                    // no filters.
                    if (mainInterface != null) mainInterface.searchFilterSelected(searchString,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null );
                    return true;
                }
                return false;
            }
        });


        needVideoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores null instead of false so turning the switch off removes the filter rather
                // than asking for recipes without video.
                if (!isChecked) currentNeedVideo = null;
                else currentNeedVideo = isChecked;
            }
        });


        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.realizzation_time_choices, R.layout.row_spinner);
        realizzationTimeSpinner.setAdapter(adapter);
        realizzationTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps spinner positions to maximum minutes in the order of the
                // realizzation_time_choices array: 0 means no limit, and 1 to 3 mean 15, 30 and
                // 45; for example, position 2 sets 30 with the label values[2]. Any other position
                // keeps the previous value.
                switch (position){
                    case 0: currentMaxTime = null; break;
                    case 1: currentMaxTime = 15; break;
                    case 2: currentMaxTime = 30; break;
                    case 3: currentMaxTime = 45; break;
                }

                String[] values = getResources().getStringArray(R.array.realizzation_time_choices);
                currentMaxTimeLabel = position == 0 ? null : values[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Products may still be null here; the adapter gets data later through updateProductsView.
        productsAdapter = new ProductsSpinnerAdapter(getActivity(), products);
        productsSpinner.setAdapter(productsAdapter);
        productsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0){
                    currentProductSelected = null;
                    currentProductLabel = null;
                }
                else {
                    // Position 0 is the no-product row, so for example position 3 selects
                    // products.get(2).
                    currentProductSelected = products.get(position - 1).getId();
                    currentProductLabel = products.get(position - 1).getName();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // fetch data
        Bridge.getCourses();
        // Reuses the product list cached in the app singleton when present, otherwise fetches it;
        // courses are fetched every time.
        products = KenwoodApp.getInstance().getProducts();
        if (products == null) Bridge.getProducts();
        else updateProductsView();

    }

    /**
     * Hides the soft keyboard using the given view's window token; it needs the fragment to be
     * attached, since it calls getActivity().
     */
    private void closeKeyboard(View view){
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * On error the current product list and spinner are kept as they are.
     */
    @Subscribe
    public void onProductsResponse(ProductsResponse r){
        if (r.hasError()) return;
        products = r.getProducts();
        updateProductsView();
    }

    private void updateProductsView(){
        productsAdapter.updateDate(products);
    }

    @Subscribe
    public void onCoursesResponse(CoursesResponse r){
        // A new view's spinner starts with no course chosen (e.g. back from the results): so does the search.
        currentCoursesSelected = null;
        currentCoursesLabels = null;
        // Without courses the multi-spinner is left without items.
        courses = r.getCourses();
        if (courses == null) return;

        List<String> coursesStrings = new ArrayList<String>();
        // The names are added in the same order as courses, so index i of the selected array maps
        // to courses.get(i).
        for(Course s : courses) coursesStrings.add(s.getName());

        coursesSpinner.setItems(coursesStrings, getString(R.string.everything), new MultiSpinner.MultiSpinnerListener() {
            @Override
            public void onItemsSelected(boolean[] selected) {
                // Collects the checked courses; for example, selected {true, false, true} yields
                // the ids and names of courses 0 and 2.
                ArrayList<Long> selectedIds = new ArrayList<>();
                ArrayList<String> selectedLabels = new ArrayList<String>();

                for (int i=0; i<selected.length; i++) {
                    if (selected[i]){
                        selectedIds.add(courses.get(i).getId());
                        selectedLabels.add(courses.get(i).getName());
                    }
                }

                // Converts the selections to plain arrays for searchFilterSelected, preserving the
                // order of the courses list.
                currentCoursesSelected = new long[selectedIds.size()];
                for (int j=0; j<selectedIds.size(); j++) currentCoursesSelected[j] = selectedIds.get(j);

                currentCoursesLabels = new String[selectedLabels.size()];
                for (int k=0;k <selectedLabels.size(); k++){
                    currentCoursesLabels[k] = selectedLabels.get(k);
                }
            }
        });
    }
}
