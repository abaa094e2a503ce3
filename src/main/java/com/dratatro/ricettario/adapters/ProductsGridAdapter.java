package com.dratatro.ricettario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.models.Product;

import java.util.ArrayList;

/**
 * Grid of products, each with its image and name. The row id is the product's id. An entry is
 * null when its id is not in the app's catalogue; it shows as an empty cell with id -1.
 */
public class ProductsGridAdapter extends BaseAdapter {
    private ArrayList<Product> products;
    private LayoutInflater inflater;

    public ProductsGridAdapter(Context context, ArrayList<Product> products) {
        this.products = products;
        this.inflater = LayoutInflater.from(context);
    }

    public void updateData(ArrayList<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return products.get(position) == null ? -1 : products.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_product_grid, null);
        }
        Product product = products.get(position);
        ((TextView) convertView.findViewById(R.id.row_product_name)).setText(product == null ? "" : product.getName());
        // A null path clears the recycled cell's image.
        KenwoodApp.getInstance().getPicassoInstance().load(product == null ? null : product.getImageUrl())
                .into((ImageView) convertView.findViewById(R.id.row_product_image));
        return convertView;
    }
}
