package com.dratatro.ricettario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.models.Product;

import java.util.ArrayList;

/**
 * Spinner of product names led by an "all products" row: row 0 is the "all" text and row i is
 * products.get(i - 1).
 */
public class ProductsSpinnerAdapter extends BaseAdapter {
    private ArrayList<Product> products;
    private LayoutInflater inflater;
    private String allText;

    public ProductsSpinnerAdapter(Context context, ArrayList<Product> products) {
        this.products = products;
        this.inflater = LayoutInflater.from(context);
        this.allText = context.getResources().getString(R.string.all_products);
    }

    public void updateDate(ArrayList<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list leaves only the "all" row.
        return (products == null ? 0 : products.size()) + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? allText : products.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // row_spinner is a bare TextView, as ArrayAdapter requires of it elsewhere.
        TextView text = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.row_spinner, parent, false));
        text.setText(position == 0 ? allText : products.get(position - 1).getName());
        return text;
    }
}
