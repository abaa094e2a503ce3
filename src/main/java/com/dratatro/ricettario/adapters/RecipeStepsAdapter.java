/*
 * Shows the numbered steps of a recipe in a list. Each row has its number, its description
 * rendered from HTML and an optional picture loaded through the application's shared Picasso
 * instance. Rows are recycled through a ViewHolder kept in the row's tag. Tapping a picture hands
 * its URL and the ImageView to an optional listener, but only for steps with a non-empty image
 * URL.
 */
package com.dratatro.ricettario.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.models.RecipeStep;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecipeStepsAdapter extends BaseAdapter {

    public interface OnStepImageClickListener {
        void onStemImageClicked(String imageUrl, ImageView image);
    }

    /**
     * The empty-list default is replaced by the constructor argument, which may be null; getCount
     * treats null as empty.
     */
    private ArrayList<RecipeStep> steps = new ArrayList<>();
    private LayoutInflater inflater;
    private Picasso picasso;
    private OnStepImageClickListener onStepImageClickListener;

    public RecipeStepsAdapter(Context context, ArrayList<RecipeStep> steps) {
        this.steps = steps;
        this.inflater = LayoutInflater.from(context);
        // The Picasso instance is fetched once and reused for every row.
        this.picasso = KenwoodApp.getInstance().getPicassoInstance();
    }

    @Override
    public int getCount() {
        return steps != null ? steps.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return steps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return steps.get(position).getId();
    }

    public void updateData(ArrayList<RecipeStep> steps){
        this.steps = steps;
        notifyDataSetChanged();
    }

    public void setOnStepImageClickListener(OnStepImageClickListener onStepImageClickListener) {
        this.onStepImageClickListener = onStepImageClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null){
            convertView = inflater.inflate(R.layout.row_recipe_step,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else
            holder = (ViewHolder) convertView.getTag();

        // Step numbers start at 1: position 0 shows "1.".
        holder.index.setText(position + 1+".");
        // The description is parsed as HTML, so markup in it is rendered rather than shown as
        // text.
        holder.text.setText(Html.fromHtml(steps.get(position).getDescription()));
        // An empty URL loads nothing, as a null one does (Picasso rejects an empty path).
        String imageUrl = steps.get(position).getImageUrl();
        picasso.load(imageUrl == null || imageUrl.isEmpty() ? null : imageUrl).into(holder.image);
        // The raw URL is kept on the image, so the click handler reads the URL of the step
        // currently shown even on a recycled row.
        holder.image.setTag(steps.get(position).getImageUrl());
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imageUrl = (String) v.getTag();
                // Steps without a picture ignore taps, so the listener never receives a null or
                // empty URL.
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    if (onStepImageClickListener != null) {
                        onStepImageClickListener.onStemImageClicked(imageUrl, (ImageView) v);
                    }
                }
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        TextView text, index;

        public ViewHolder(View convertView) {
            this.image = (ImageView) convertView.findViewById(R.id.row_recipe_step_image);
            this.text = (TextView) convertView.findViewById(R.id.row_recipe_step_text);
            this.index = (TextView) convertView.findViewById(R.id.row_recipe_step_index);
        }
    }

}
