/*
 * Drives a registration grid of products with one header slot first, a cell per product in between
 * and a footer with skip and next buttons last. Position handling is shared by three methods:
 * getItemCount adds both fixed slots to the list size, getItemViewType picks header for position 0
 * and footer for the last one, and onBindViewHolder removes the header offset before reading the
 * product list. Owned and desired marks come from membership of the product id in two id lists
 * that updateData replaces together with the products. Skip and next presses reach an optional
 * FooterButtonPressListener.
 */
package com.dratatro.ricettario.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.models.Product;

import java.util.ArrayList;

public class RegisterProductsAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private static final int VIEW_TYPE_ITEM = 0;
  private static final int VIEW_TYPE_HEADER = 1;
  private static final int VIEW_TYPE_FOOTER = 2;

  /**
   * Fixed slots around the product cells; changing them alters getItemCount and the index shift
   * applied when a cell is bound.
   */
  private static final int HEADER_COUNT = 1;
  private static final int FOOTER_COUNT = 1;
  private ArrayList<Product> products;
  /**
   * Product ids that show the desired mask; needs to be non-null once a product cell is bound
   * whose id is not in ownedIds.
   */
  private ArrayList<Long> desideredIds;
  /**
   * Product ids that show the owned mask; needs to be non-null as soon as any product cell is
   * bound.
   */
  private ArrayList<Long> ownedIds;
  private final LayoutInflater inflater;
  private FooterButtonPressListener footerButtonPressListener;

  public RegisterProductsAdapter(Context context, ArrayList<Product> products, ArrayList<Long> ownedIds, ArrayList<Long> desideredIds) {
    this.products = products;
    inflater = LayoutInflater.from(context);
    this.desideredIds = desideredIds;
    this.ownedIds = ownedIds;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == VIEW_TYPE_ITEM) {
      View view = inflater.inflate(R.layout.row_product_grid, null);
      return new ItemViewHolder(view);
    } else if (viewType == VIEW_TYPE_HEADER) {
      View view = inflater.inflate(R.layout.header_register_products, null);
      return new HeaderViewHolder(view);
    } else if (viewType == VIEW_TYPE_FOOTER) {
      View view = inflater.inflate(R.layout.footer_products_grid, null);
      return new FooterViewHolder(view);
    }
    // Only reachable for a view type outside the three that getItemViewType returns.
    return null;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ItemViewHolder) {
      // Adapter position minus the header slot gives the list index; with 4 products, positions 1
      // to 4 read indexes 0 to 3 and position 5 is the footer.
      Product product = products.get(position - HEADER_COUNT);
      ((ItemViewHolder)holder).text.setText(product.getName());
      ((ItemViewHolder)holder).desideredMask.setVisibility(View.GONE);
      ((ItemViewHolder)holder).ownedMask.setVisibility(View.GONE);
      KenwoodApp.getInstance()
          .getPicassoInstance()
          .load(product.getImageUrl())
          .into(((ItemViewHolder)holder).image);
      // An id found in ownedIds shows only the owned mask, even if desiredIds also holds it.
      if (ownedIds.contains(product.getId())) {
        ((ItemViewHolder)holder).ownedMask.setVisibility(View.VISIBLE);
      } else if (desideredIds.contains(product.getId())) {
        ((ItemViewHolder)holder).desideredMask.setVisibility(View.VISIBLE);
      }
    } else if (holder instanceof HeaderViewHolder) {
      ((HeaderViewHolder)holder).indicator.setSelected(true);
    } else if (holder instanceof FooterViewHolder) {
      ((FooterViewHolder)holder).skip.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The field is checked when the button is clicked rather than when bound, so setting or
          // replacing the listener later still takes effect.
          if (footerButtonPressListener != null) {
            footerButtonPressListener.onSkipPressed();
          }
        }
      });
      ((FooterViewHolder)holder).next.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (footerButtonPressListener != null) {
            footerButtonPressListener.onNextPressed();
          }
        }
      });
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Header first, footer last, products in between; a null or empty list gives a count of 2,
    // leaving position 1 as the footer.
    if (position == 0) {
      return VIEW_TYPE_HEADER;
    } else if (position == (getItemCount() - 1)) {
      return VIEW_TYPE_FOOTER;
    } else {
      return VIEW_TYPE_ITEM;
    }
  }

  @Override
  public int getItemCount() {
    // A null product list counts as zero, so the result is always at least the two fixed slots.
    return (products != null ? products.size() : 0)
        + HEADER_COUNT + FOOTER_COUNT;
  }

  public void updateData(ArrayList<Product> products, ArrayList<Long> ownedIds, ArrayList<Long> desideredIds) {
    this.products = products;
    this.ownedIds = ownedIds;
    this.desideredIds = desideredIds;
    notifyDataSetChanged();
  }

  public void setFooterButtonPressListener(FooterButtonPressListener footerButtonPressListener) {
    this.footerButtonPressListener = footerButtonPressListener;
  }

  private class FooterViewHolder extends RecyclerView.ViewHolder {
    Button skip;
    Button next;
    public FooterViewHolder(View itemView) {
      super(itemView);
      skip = (Button) itemView.findViewById(R.id.footer_products_skip);
      next = (Button) itemView.findViewById(R.id.footer_products_next);
    }
  }

  private class HeaderViewHolder extends RecyclerView.ViewHolder {
    TextView indicator;
    public HeaderViewHolder(View itemView) {
      super(itemView);
      indicator = (TextView) itemView.findViewById(R.id.register_indicator_two);
    }
  }

  private class ItemViewHolder extends RecyclerView.ViewHolder {

    ImageView image;
    TextView text;
    View ownedMask;
    View desideredMask;

    public ItemViewHolder(View itemView) {
      super(itemView);
      image = (ImageView) itemView.findViewById(R.id.row_product_image);
      text = (TextView) itemView.findViewById(R.id.row_product_name);
      desideredMask = itemView.findViewById(R.id.row_product_desidered);
      ownedMask = itemView.findViewById(R.id.row_product_owned);
    }
  }

  public interface FooterButtonPressListener {
    public void onSkipPressed();
    public void onNextPressed();
  }
}
