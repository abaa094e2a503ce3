/*
 * Feeds a RecyclerView with one row per recipe plus a trailing loading footer. getItemCount
 * reports the recipe count plus one, getItemViewType marks the last position as the footer,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills either a recipe row
 * or the footer's progress bar. The footer spinner follows hasLoader, which setHasLoader changes
 * before rebinding everything, and updateData swaps the recipe list the same way.
 */
package com.dratatro.ricettario.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.models.Recipe;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecipesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * View type codes compared in onCreateViewHolder; the footer code is what getItemViewType
   * returns for the last position.
   */
  private static final int TYPE_ITEM = 1;
  private static final int TYPE_FOOTER = 0;
  private String chefKenwoodString;
  private ArrayList<Recipe> recipes;
  private LayoutInflater inflater;
  private Picasso picasso;
  /**
   * Read only when the footer is bound, so assigning it directly does not refresh the spinner,
   * while setHasLoader does by rebinding all rows.
   */
  public boolean hasLoader = false;
  private boolean scrolling = false;

  public RecipesAdapter(Context context, ArrayList<Recipe> recipes) {
    chefKenwoodString = context.getString(R.string.chef_kenwood);
    this.recipes = recipes;
    inflater = LayoutInflater.from(context);
    picasso = KenwoodApp.getInstance().getPicassoInstance();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == TYPE_ITEM) {
      View view = inflater.inflate(R.layout.row_receipt, null);
      VHItem vh = new VHItem(view);
      return vh;
    }
    View view = inflater.inflate(R.layout.footer_loading, null);
    VHFooter footer = new VHFooter(view);
    return footer;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    if (holder instanceof VHItem) {
      VHItem item = (VHItem) holder;
      item.text.setText(recipes.get(position).getTitle());
      // Recipes with the Kenwood owner flag show the fixed chef string and chef avatar URL instead
      // of the recipe user's name and avatar.
      if (!recipes.get(position).isKenwoodOwner()) {
        item.name.setText(recipes.get(position).getUser().getFullName());
        // Avatar and recipe images are neither read from nor written to Picasso's memory cache
        // (NO_CACHE, NO_STORE), so every bind loads them again.
        picasso.load(recipes.get(position).getUser().getAvatarUrl())
            .placeholder(R.drawable.profile_placeholder)
            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
            .into(item.avatar);
      } else {
        item.name.setText(chefKenwoodString);
        picasso.load(Urls.AVATAR_CHEF).into(item.avatar);
      }
      // fit and centerCrop scale the recipe image to the background view's measured size and crop
      // whatever overflows it.
      picasso.load(recipes.get(position).getImageUrl())
          .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
          .fit()
          .centerCrop()
          .into(item.background);
    } else if (holder instanceof VHFooter) {
      if (hasLoader) {
        ((VHFooter)holder).progress.setVisibility(View.VISIBLE);
      } else {
        ((VHFooter)holder).progress.setVisibility(View.INVISIBLE);
      }
    }
  }

  public void setHasLoader(boolean status) {
    hasLoader = status;
    notifyDataSetChanged();
  }

  public void updateData(ArrayList<Recipe> recipes) {
    this.recipes = recipes;
    notifyDataSetChanged();
  }

  @Override
  public int getItemViewType(int position) {
    // The final position is always the footer; with 3 recipes the count is 4, positions 0 to 2 are
    // recipe rows and position 3 is the footer.
    if (getItemCount() - 1 == position) {
      return TYPE_FOOTER;
    }
    return TYPE_ITEM;
  }

  public void setScrolling(boolean scrolling) {
    this.scrolling = scrolling;
  }

  @Override
  public int getItemCount() {
    // A null or empty list yields 0, so neither a footer nor a spinner is shown; otherwise one
    // extra slot is added for the footer.
    return (recipes != null && recipes.size() != 0)
        ? recipes.size() + 1 : 0;
  }

  public static class VHItem extends RecyclerView.ViewHolder {

    TextView text;
    TextView name;
    ImageView avatar;
    ImageView background;

    public VHItem(View itemView) {
      super(itemView);

      text = (TextView) itemView.findViewById(R.id.row_receipt_text);
      avatar = (ImageView) itemView.findViewById(R.id.row_receipt_avatar);
      name = (TextView) itemView.findViewById(R.id.row_receipt_name);
      background = (ImageView) itemView.findViewById(R.id.row_recipe_background);
    }

  }

  class VHFooter extends RecyclerView.ViewHolder {

    ProgressBar progress;

    public VHFooter(View itemView) {
      super(itemView);
      progress = (ProgressBar) itemView.findViewById(R.id.footer_loader);
    }
  }
}
