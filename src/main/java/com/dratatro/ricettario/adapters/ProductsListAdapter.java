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
 * Plain list adapter that shows each product's name and image. Rows are reused through a
 * ViewHolder kept in the row's tag.
 */
public class ProductsListAdapter extends BaseAdapter {
    private ArrayList<Product> products;
    private LayoutInflater inflater;

    public ProductsListAdapter(Context context, ArrayList<Product> products) {
        this.products = products;
        this.inflater = LayoutInflater.from(context);
    }

    public void updateData(ArrayList<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty. getItem and getItemId assume the list is non-null once
        // positions are requested.
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return products.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A fresh row gets its holder stored in the tag, so recycled rows skip the view
            // lookups.
            convertView = inflater.inflate(R.layout.row_product, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(products.get(position).getName());
        // Every bind reloads the image, so a recycled row shows the image of the product now at
        // this position.
        KenwoodApp.getInstance().getPicassoInstance().load(products.get(position).getImageUrl()).into(holder.image);
        return convertView;
    }

    private static class ViewHolder {
        ImageView image, delete;
        TextView text;

        public ViewHolder(View convertView) {
            image = (ImageView) convertView.findViewById(R.id.row_product_image);
            text = (TextView) convertView.findViewById(R.id.row_product_name);
            delete = (ImageView) convertView.findViewById(R.id.row_product_delete);

            // This list only displays products, so the delete icon of the shared row_product
            // layout stays hidden.
            delete.setVisibility(View.GONE);
        }
    }
}
