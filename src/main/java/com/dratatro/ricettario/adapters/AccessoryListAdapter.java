/*
 * Shows a list of accessories, one row per item, with each row's name and an image loaded through
 * the application's shared Picasso instance. Rows are recycled through a ViewHolder kept in each
 * row's tag. updateData swaps in a new list and redraws it. The delete icon of the shared product
 * row layout is hidden on every row.
 */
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
import com.dratatro.ricettario.models.Accessory;

import java.util.ArrayList;

public class AccessoryListAdapter extends BaseAdapter {
    private ArrayList<Accessory> accessories;
    private LayoutInflater inflater;

    public AccessoryListAdapter(Context context, ArrayList<Accessory> accessories) {
        this.accessories = accessories;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference rather than copying it, then asks the attached list to redraw.
     * Passing null shows an empty list because getCount then reports 0.
     */
    public void updateData(ArrayList<Accessory> accessories) {
        this.accessories = accessories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accessories == null ? 0 : accessories.size();
    }

    @Override
    public Object getItem(int position) {
        return accessories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the accessory's own id rather than from its position.
        return accessories.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered. Otherwise the holder kept in
        // the tag avoids repeating the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_product, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(accessories.get(position).getName());
        KenwoodApp.getInstance().getPicassoInstance().load(accessories.get(position).getImageUrl()).into(holder.image);
        return convertView;
    }

    private static class ViewHolder {
        ImageView image, delete;
        TextView text;

        public ViewHolder(View convertView) {
            image = (ImageView) convertView.findViewById(R.id.row_product_image);
            text = (TextView) convertView.findViewById(R.id.row_product_name);
            delete = (ImageView) convertView.findViewById(R.id.row_product_delete);

            // The row layout is shared with product rows, and accessories here have no delete
            // action, so the icon is hidden once when the row is built.
            delete.setVisibility(View.GONE);
        }
    }
}
