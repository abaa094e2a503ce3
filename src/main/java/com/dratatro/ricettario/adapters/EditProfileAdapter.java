/*
 * Maps list positions to five kinds of profile-editing rows: position 0 is the header, 1 the
 * anagraphic row, 2 the mail row, the last position the footer, and every other position a product
 * row.
 */
package com.dratatro.ricettario.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class EditProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row kind codes returned by getItemViewType; each position gets exactly one of them.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ANAGRAPHIC = 1;
    private static final int TYPE_MAIL = 2;
    private static final int TYPE_PRODUCTS = 3;
    private static final int TYPE_FOOTER = 4;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_HEADER;

        switch (position) {
            case 0:
                type = TYPE_HEADER;
                break;

            case 1:
                type = TYPE_ANAGRAPHIC;
                break;

            case 2:
                type = TYPE_MAIL;
                break;

            default:
                // From position 3 on, the footer is chosen only for the final position, as judged
                // by getItemCount. With 6 items, positions 3 and 4 are products and 5 is the
                // footer.
                type = getItemCount() - 1 == position ? TYPE_FOOTER : TYPE_PRODUCTS;
        }


        return type;
    }

    @Override
    public int getItemCount() {
        int result = 0;

        return result;
    }
}
