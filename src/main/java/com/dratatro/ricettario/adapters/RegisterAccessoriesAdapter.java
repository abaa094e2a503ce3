/*
 * Drives a registration grid of accessories laid out as one header, one cell per accessory, then
 * one footer holding skip and next buttons. getItemCount adds the fixed header and footer counts
 * to the list size, getItemViewType maps position 0 to the header and the last position to the
 * footer, and onBindViewHolder shifts item positions back by the header count to index the list.
 * Each cell marks its accessory as owned or desired by looking up the accessory id in two id
 * lists, and updateData replaces all three lists together before rebinding. Footer clicks are
 * forwarded to an optional FooterButtonPressListener.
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
import com.dratatro.ricettario.models.Accessory;

import java.util.ArrayList;

public class RegisterAccessoriesAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder>  {

  private static final int VIEW_TYPE_ITEM = 0;
  private static final int VIEW_TYPE_HEADER = 1;
  private static final int VIEW_TYPE_FOOTER = 2;

  /**
   * Number of fixed slots before and after the accessory cells; getItemCount and the position
   * shift in onBindViewHolder both depend on these values.
   */
  private static final int HEADER_COUNT = 1;
  private static final int FOOTER_COUNT = 1;
  private ArrayList<Accessory> accessories;
  /**
   * Ids that get the desired mask; must be non-null whenever an accessory cell is bound and its id
   * is not owned.
   */
  private ArrayList<Long> desideredIds;
  /**
   * Ids that get the owned mask; must be non-null whenever any accessory cell is bound.
   */
  private ArrayList<Long> ownedIds;
  private final LayoutInflater inflater;
  private FooterButtonPressListener footerButtonPressListener;

  public RegisterAccessoriesAdapter(Context context, ArrayList<Accessory> accessories, ArrayList<Long> ownedIds, ArrayList<Long> desideredIds) {
    this.accessories = accessories;
    inflater = LayoutInflater.from(context);
    this.desideredIds = desideredIds;
    this.ownedIds = ownedIds;
  }

  public void updateData(ArrayList<Accessory> accessories,ArrayList<Long> ownedIds, ArrayList<Long> desideredIds) {
    this.accessories = accessories;
    this.ownedIds = ownedIds;
    this.desideredIds = desideredIds;
    notifyDataSetChanged();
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
    // Not reached for the three codes getItemViewType produces.
    return null;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ItemViewHolder) {
      // Subtracting the header slot maps adapter position 1 to list index 0; with 5 accessories,
      // positions 1 to 5 read indexes 0 to 4 and position 6 is the footer.
      Accessory accessory = accessories.get(position - HEADER_COUNT);
      ((ItemViewHolder)holder).text.setText(accessory.getName());
      ((ItemViewHolder)holder).desideredMask.setVisibility(View.GONE);
      ((ItemViewHolder)holder).ownedMask.setVisibility(View.GONE);
      KenwoodApp.getInstance()
          .getPicassoInstance()
          .load(accessory.getImageUrl())
          .into(((ItemViewHolder)holder).image);
      // Owned takes precedence: an id present in both lists shows only the owned mask.
      if (ownedIds.contains(accessory.getId())) {
        ((ItemViewHolder)holder).ownedMask.setVisibility(View.VISIBLE);
      } else if (desideredIds.contains(accessory.getId())) {
        ((ItemViewHolder)holder).desideredMask.setVisibility(View.VISIBLE);
      }
    } else if (holder instanceof HeaderViewHolder) {
      ((HeaderViewHolder)holder).indicator.setSelected(true);
    } else if (holder instanceof FooterViewHolder) {
      ((FooterViewHolder)holder).skip.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The listener is read at click time, so one set after the footer was bound still
          // receives the press; with none set, the click does nothing.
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
    // Position 0 is always the header; with a null or empty list the count is 2, so position 1 is
    // the footer and no accessory cell exists.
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
    // Never below 2, because a null list counts as zero accessories and the header and footer
    // slots are always added.
    return (accessories != null ? accessories.size() : 0)
        + HEADER_COUNT + FOOTER_COUNT;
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
      indicator = (TextView) itemView.findViewById(R.id.register_indicator_three);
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
