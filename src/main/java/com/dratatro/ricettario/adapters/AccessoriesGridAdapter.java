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

/**
 * Grid of accessories, each with its image and name. The row id is the accessory's id. An entry
 * is null when its id is not in the app's catalogue; it shows as an empty cell with id -1.
 */
public class AccessoriesGridAdapter extends BaseAdapter {
    private ArrayList<Accessory> accessories;
    private LayoutInflater inflater;

    public AccessoriesGridAdapter(Context context, ArrayList<Accessory> accessories) {
        this.accessories = accessories;
        this.inflater = LayoutInflater.from(context);
    }

    public void updateData(ArrayList<Accessory> accessories) {
        this.accessories = accessories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return accessories == null ? 0 : accessories.size();
    }

    @Override
    public Object getItem(int position) {
        return accessories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return accessories.get(position) == null ? -1 : accessories.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_product_grid, null);
        }
        Accessory accessory = accessories.get(position);
        ((TextView) convertView.findViewById(R.id.row_product_name)).setText(accessory == null ? "" : accessory.getName());
        // A null path clears the recycled cell's image.
        KenwoodApp.getInstance().getPicassoInstance().load(accessory == null ? null : accessory.getImageUrl())
                .into((ImageView) convertView.findViewById(R.id.row_product_image));
        return convertView;
    }
}
