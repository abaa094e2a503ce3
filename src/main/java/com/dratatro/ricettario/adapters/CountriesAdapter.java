package com.dratatro.ricettario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.models.Country;

import java.util.ArrayList;

/**
 * Country names for the paged country picker; row i is countries.get(i). The picker's
 * loading footer is a ListView footer view, so it is not counted here.
 */
public class CountriesAdapter extends BaseAdapter {
    private ArrayList<Country> countries;
    private LayoutInflater inflater;

    public CountriesAdapter(Context context, ArrayList<Country> countries) {
        this.countries = countries;
        this.inflater = LayoutInflater.from(context);
    }

    public void updateData(ArrayList<Country> countries) {
        this.countries = countries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return countries == null ? 0 : countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return countries.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_picker_item, null);
        }
        ((TextView) convertView.findViewById(R.id.row_picker_item_name)).setText(countries.get(position).getName());
        return convertView;
    }
}
