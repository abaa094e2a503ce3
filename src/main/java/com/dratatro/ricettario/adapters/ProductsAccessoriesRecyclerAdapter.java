/*
 * Builds the product and accessory step of recipe creation as one RecyclerView list in five
 * sections: a header, the products, an intermediate row with an add-product button, the
 * accessories, and a footer with add-accessory and next buttons. getItemViewType and getItemCount
 * work out each position's section from the two list sizes. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills rows and routes clicks to optional listeners. The
 * adapter never edits the lists itself: additions and removals are reported to the listeners, and
 * new lists are shown through updateData, which redraws every row.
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

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.models.Accessory;
import com.dratatro.ricettario.models.Product;

import java.util.ArrayList;

public class ProductsAccessoriesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The header, intermediate and footer rows are always present, so an adapter with no products
     * or accessories still has three rows.
     */
    private static final int COUNT_HEADER = 1, COUNT_FOOTER = 1, COUNT_INTERMEDIATE = 1;
    private static final int VIEW_TYPE_HEADER = 0, VIEW_TYPE_PRODUCT = 1, VIEW_TYPE_ACCESSORY = 2, VIEW_TYPE_INTERMEDIATE = 3, VIEW_TYPE_FOOTER = 4;

    private OnAddProductsClickListener onAddProductsClickListener;
    private OnAddAccessoryClickListener onAddAccessoryClickListener;
    private OnRemoveProductsListener onRemoveProductsListener;
    private OnRemoveAccessoryListener onRemoveAccessoryListener;
    private OnNextStepClickedListener onNextStepClickedListener;
    private LayoutInflater inflater;

    private ArrayList<Product> products;
    private ArrayList<Accessory> accessories;

    public ProductsAccessoriesRecyclerAdapter(Context context, ArrayList<Product> products, ArrayList<Accessory> accessories) {
        this.inflater = LayoutInflater.from(context);
        this.products = products;
        this.accessories = accessories;
    }

    /**
     * Replaces both lists at once and redraws everything. This also re-evaluates whether the
     * footer's next button is enabled.
     */
    public void updateData(ArrayList<Product> products, ArrayList<Accessory> accessories) {
        this.products = products;
        this.accessories = accessories;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;

        // Products and accessories share the same row layout but get separate holder types, so
        // onBindViewHolder can tell which list to read from.
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                view = inflater.inflate(R.layout.header_create_recipe_products, parent, false);
                holder = new HeaderViewHolder(view);
                break;

            case VIEW_TYPE_PRODUCT:
                view = inflater.inflate(R.layout.row_product, parent, false);
                holder = new ProductViewHolder(view);
                break;

            case VIEW_TYPE_ACCESSORY:
                view = inflater.inflate(R.layout.row_product, parent, false);
                holder = new AccessoryViewHolder(view);
                break;

            case VIEW_TYPE_INTERMEDIATE:
                view = inflater.inflate(R.layout.intermediate_create_recipe_products, parent, false);
                holder = new IntermediateViewHolder(view);
                break;

            case VIEW_TYPE_FOOTER:
                view = inflater.inflate(R.layout.footer_create_recipe_products, parent, false);
                holder = new FooterViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).text.setSelected(true);

        }else if (holder instanceof ProductViewHolder) {
            ProductViewHolder pvh = (ProductViewHolder) holder;
            // Products start right after the header, so position 1 is product 0.
            pvh.textView.setText(products.get(position - COUNT_HEADER).getName());
            // The delete icon carries the product in its tag, so the click reports the product
            // shown when tapped, even after the row is recycled.
            pvh.delete.setTag(products.get(position - COUNT_HEADER));
            pvh.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRemoveProductsListener != null)
                        onRemoveProductsListener.onRemoveProductsClicked((Product)v.getTag());
                }
            });

        }else if (holder instanceof FooterViewHolder) {
            // Next is enabled only when at least one product is present; accessories alone do not
            // enable it.
            if (getProcutsSize() > 0)
                ((FooterViewHolder) holder).nextStep.setEnabled(true);
            else ((FooterViewHolder) holder).nextStep.setEnabled(false);

            FooterViewHolder fvh = (FooterViewHolder) holder;
            // Listeners are set again on each bind and check the listener fields at click time, so
            // a listener set later still takes effect.
            fvh.nextStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onNextStepClickedListener != null)
                        onNextStepClickedListener.onNextStepClicked();
                }
            });

            fvh.addAccessory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAddAccessoryClickListener != null)
                        onAddAccessoryClickListener.onAddAccessoryClicked();
                }
            });

        }else if (holder instanceof AccessoryViewHolder) {
            AccessoryViewHolder avh = (AccessoryViewHolder) holder;
            // The accessory index skips the header, the products and the intermediate row.
            // Position 5 with 2 products gives 5 - 1 - 1 - 2 = accessory 1.
            avh.textView.setText(accessories.get(position - COUNT_HEADER - COUNT_INTERMEDIATE - getProcutsSize()).getName());
            // Tagged with the same accessory as the text, so a removal reports exactly the row
            // shown.
            avh.delete.setTag(accessories.get(position - COUNT_HEADER - COUNT_INTERMEDIATE - getProcutsSize()));
            avh.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRemoveAccessoryListener != null)
                        onRemoveAccessoryListener.onRemoveAccessoryClicked((Accessory)v.getTag());
                }
            });

        }else if (holder instanceof IntermediateViewHolder) {
            ((IntermediateViewHolder) holder).addProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intermediate row's button only asks the host to add products; nothing
                    // else in that row is bound.
                    if (onAddProductsClickListener != null) {
                        onAddProductsClickListener.onAddProductsClicked();
                    }
                }
            });
        }
    }

    /**
     * A null product list counts as zero, so the layout collapses to header, intermediate row,
     * accessories and footer.
     */
    private int getProcutsSize() {
        return products != null ? products.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int result = VIEW_TYPE_HEADER;

        // Sections are tested in order. With 2 products and 1 accessory, position 0 is the header,
        // 1 and 2 are products, 3 is the intermediate row, 4 is the accessory and 5 is the footer.
        if (position < COUNT_HEADER) {
            result = VIEW_TYPE_HEADER;
        } else if (getProcutsSize() > 0 && position - COUNT_HEADER < getProcutsSize()) {
            result = VIEW_TYPE_PRODUCT;
        } else if (position - (getProcutsSize() + COUNT_HEADER) < COUNT_INTERMEDIATE) {
            result = VIEW_TYPE_INTERMEDIATE;
        } else if (getAccessoriesSize() > 0 && position - (getProcutsSize() + COUNT_HEADER + COUNT_INTERMEDIATE) < getAccessoriesSize()) {
            result = VIEW_TYPE_ACCESSORY;
        } else {
            result = VIEW_TYPE_FOOTER;
        }

        return result;
    }

    private int getAccessoriesSize() {
        return accessories != null ? accessories.size() : 0;
    }

    @Override
    public int getItemCount() {
        // With 2 products and 1 accessory this gives 1 + 1 + 1 + 2 + 1 = 6 rows, matching the
        // positions getItemViewType maps.
        return COUNT_HEADER + COUNT_FOOTER + COUNT_INTERMEDIATE + getProcutsSize() + getAccessoriesSize();
    }

    /**
     * Every listener is optional; a null one makes the matching button do nothing.
     */
    public void setOnAddProductsClickListener(OnAddProductsClickListener listener) { this.onAddProductsClickListener = listener; }
    public void setOnAddAccessoryClickListener(OnAddAccessoryClickListener listener) {this.onAddAccessoryClickListener = listener; }
    public void setOnRemoveProductsListener(OnRemoveProductsListener listener) { this.onRemoveProductsListener = listener; }
    public void setOnRemoveAccessoryListener(OnRemoveAccessoryListener listener) { this.onRemoveAccessoryListener = listener; }
    public void setOnNextStepClickedListener(OnNextStepClickedListener listener) { this.onNextStepClickedListener = listener; }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            text = (TextView)itemView.findViewById(R.id.create_recipe_indicator_two);
            // The header's step indicator is enabled when built and marked selected on each bind.
            text.setEnabled(true);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        Button addAccessory, nextStep;

        public FooterViewHolder(View itemView) {
            super(itemView);

            nextStep = (Button)itemView.findViewById(R.id.footer_create_recipe_next_step);
            addAccessory = (Button)itemView.findViewById(R.id.footer_create_recipe_add_accessory);
        }
    }

    private class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView delete;

        public ProductViewHolder(View itemView) {
            super(itemView);

            textView = (TextView)itemView.findViewById(R.id.row_product_name);
            delete = (ImageView)itemView.findViewById(R.id.row_product_delete);
        }
    }

    private class AccessoryViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView delete;
        public AccessoryViewHolder(View itemView) {
            super(itemView);

            textView = (TextView)itemView.findViewById(R.id.row_product_name);
            delete = (ImageView)itemView.findViewById(R.id.row_product_delete);
        }
    }

    private class IntermediateViewHolder extends RecyclerView.ViewHolder {
        Button addProduct;
        public IntermediateViewHolder(View itemView) {
            super(itemView);

            addProduct = (Button)itemView.findViewById(R.id.edit_profile_add_product_desidered);
        }
    }

    /**
     * Callbacks through which the host adds or removes products and accessories and moves on.
     * Removal callbacks receive the model object taken from the delete icon's tag.
     */
    public interface OnAddProductsClickListener {
        void onAddProductsClicked();
    }

    public interface OnAddAccessoryClickListener {
        void onAddAccessoryClicked();
    }

    public interface OnRemoveProductsListener {
        void onRemoveProductsClicked(Product p);
    }

    public interface OnRemoveAccessoryListener {
        void onRemoveAccessoryClicked(Accessory a);
    }

    public interface OnNextStepClickedListener {
        void onNextStepClicked();
    }
}
