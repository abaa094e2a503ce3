/*
 * Shows countries in an AlertDialog list that loads further pages as the user scrolls, and reports
 * the tapped country to the listener set through setListener. onCreate starts from a copy of the
 * application's country cache, its last page and its next-page flag, and fetches that page from
 * Bridge only when the cache is empty. Scrolling past the loaded rows calls loadNextPage, which
 * asks for currentPageNumber + 1 and sets isLoading. onCountriesresponse replaces or appends the
 * page, updates the page state and the footer, and clears isLoading.
 */
package com.dratatro.ricettario.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.adapters.CountriesAdapter;
import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.api.responses.CountriesResponse;
import com.dratatro.ricettario.models.Country;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class CountryPickerDialog extends DialogFragment {
    private ListView list;
    private ArrayList<Country> countries;
    private CountriesAdapter adapter;
    private OnCountrySelectedListener listener;
    private int currentPageNumber = 1;
    private boolean hasNextPage = true;
    /**
     * Loading row kept at the end of the list while more pages exist. It is added in
     * onCreateDialog and added or removed after each response.
     */
    private View footerLoading;
    /**
     * True from loadNextPage until the next response, error or not, so repeated scroll events do
     * not send the same request twice.
     */
    private boolean isLoading = false;

    public interface OnCountrySelectedListener {
        void onCountrySelected(Country country);
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_product_picker, null);
        footerLoading = getActivity().getLayoutInflater().inflate(R.layout.footer_loading, null);
        list = view.findViewById(R.id.dialog_product_picker_list);

        adapter = new CountriesAdapter(getActivity(), countries);

        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(listener != null) {
                    Country country = countries.get(i);
                    listener.onCountrySelected(country);
                }
                dismiss();
            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer counts in visibleItemCount, so first + visible goes past
                // countries.size() once the footer row comes into view. Example: with 20
                // countries, first visible 12 and 9 visible rows (8 countries plus the footer), 21
                // > 20, so the next page is requested.
                if(countries != null && (firstVisibleItem + visibleItemCount) > countries.size() && hasNextPage && !isLoading) {
                    loadNextPage();
                }
            }
        });

        // The footer is added only when the state read in onCreate says more pages exist.
        if(hasNextPage) {
            list.addFooterView(footerLoading);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(getString(R.string.select_a_country));

        return builder.create();
    }

    private void loadNextPage() {
        if(isLoading)
            return;

        isLoading = true;

        Bridge.getCountries(currentPageNumber + 1);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A copy is taken, so addAll in onCountriesresponse grows this dialog's list and not the
        // app cache.
        countries = KenwoodApp.getInstance().getCountries() == null ? null : new ArrayList<>(KenwoodApp.getInstance().getCountries());
        currentPageNumber = KenwoodApp.getInstance().getLastCountryPage();
        hasNextPage = KenwoodApp.getInstance().isCountryHasNextPage();

        if(countries == null) {
            Bridge.getCountries(currentPageNumber);
        }
    }

    @Subscribe
    public void onCountriesresponse(CountriesResponse response) {
        if(!response.hasError()) {
            // A reply for the current page replaces the list; this is the first fetch when the
            // cache was empty. Any other page is appended. Example: with currentPageNumber 3, a
            // reply for page 4 is appended and currentPageNumber becomes 4.
            if(response.getMeta().getCurrentPage() == currentPageNumber) {
                countries = new ArrayList<>(response.getCountries());
            } else {
                countries.addAll(response.getCountries());
            }

            currentPageNumber = response.getMeta().getCurrentPage();
            // More pages exist until the current page equals the total. Example: page 4 of 4 gives
            // false, so the footer is removed and scrolling stops requesting.
            hasNextPage = currentPageNumber != response.getMeta().getTotalPages();

            if(hasNextPage) {
                // The footer count checks keep at most one footer attached, however many replies
                // arrive.
                if(list.getFooterViewsCount() == 0) {
                    list.addFooterView(footerLoading);
                }
            } else {
                if(list.getFooterViewsCount() > 0) {
                    list.removeFooterView(footerLoading);
                }
            }



            adapter.updateData(countries);

        }
        // Cleared even after an error, so a later scroll can request the page again.
        isLoading = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        KenwoodApp.getInstance().getHttpBus().register(this);
        // A page asked for while paused got its reply unheard: it is asked for again.
        if(isLoading)
            Bridge.getCountries(currentPageNumber + 1);
    }

    @Override
    public void onPause() {
        super.onPause();
        KenwoodApp.getInstance().getHttpBus().unregister(this);
    }

    /**
     * Plain field, not kept in the saved state, so it has to be set on each instance to receive
     * the selection.
     */
    public void setListener(OnCountrySelectedListener listener) {
        this.listener = listener;
    }
}
