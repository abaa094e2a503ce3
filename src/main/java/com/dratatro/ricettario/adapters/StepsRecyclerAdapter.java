/*
 * Feeds a RecyclerView for entering recipe steps: position 0 is a header, positions 1 to n show
 * the n steps of the list held by the adapter, and the last position is a footer with add, send
 * and hint controls. getItemViewType picks the row kind from the position, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it. Step rows write typed text straight
 * into the bound CreateRecipeStep through text watchers, so the list held here is edited in place.
 * Clicks go out through four optional listener interfaces. showLoading and hideLoading switch the
 * footer between its send button and a progress bar.
 */
package com.dratatro.ricettario.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.models.CreateRecipeStep;
import com.dratatro.ricettario.tools.ImageUtils;
import com.dratatro.ricettario.tools.MyTextWatcher;

import java.util.ArrayList;

public class StepsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied: the step watchers edit these objects, so the caller sees
     * every change. It may be null, and then only the header and footer are shown.
     */
    private ArrayList<CreateRecipeStep> steps;
    private LayoutInflater inflater;

    private OnStepDeletedListener onStepDeletedListener;
    private OnNextStepClickedListener onNextStepClickedListener;
    private OnStepAddImageListener onStepAddImageListener;
    private OnAddStepListener onAddStepListener;

    // the current hint entered in the edittext
    private String currentHint;

    /**
     * Row kinds returned by getItemViewType and switched on in onCreateViewHolder; a kind without
     * a case there would leave the holder null.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    private static final int VIEW_TYPE_STEP = 2;

    private static final int COUNT_HEADER = 1;
    private static final int COUNT_FOOTER = 1;

    /**
     * Read only when the footer binds, so a change shows only after a rebind.
     */
    private boolean isLoading = false;

    public StepsRecyclerAdapter(Context context, ArrayList<CreateRecipeStep> steps) {
        this.steps = steps;
        inflater = LayoutInflater.from(context);
    }

    // while loading, the send button in the footer is hidden and a progress bar is shown instead
    public void showLoading() {
        isLoading = true;
        // Rebinds every row, including the footer, which then reads the new flag.
        notifyDataSetChanged();
    }

    public void hideLoading() {
        isLoading = false;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case VIEW_TYPE_HEADER:
                View headerView = inflater.inflate(R.layout.header_create_recipe_steps, parent, false);
                viewHolder = new HeaderViewHolder(headerView);
                break;
            case VIEW_TYPE_FOOTER:
                View footerView = inflater.inflate(R.layout.footer_create_recipe_steps, parent, false);
                viewHolder = new FooterViewHolder(footerView);
                break;
            case VIEW_TYPE_STEP:
                View stepView = inflater.inflate(R.layout.row_create_recipe_step, parent, false);
                viewHolder = new StepViewHolder(stepView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.count.setSelected(true);
            return;
        }

        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // Listeners are set again on each bind. They check the adapter's listener field at
            // click time, so a listener registered after binding still gets the event.
            footerViewHolder.addStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAddStepListener != null)
                        onAddStepListener.onAddStep();
                }
            });
            footerViewHolder.sendRecipe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onNextStepClickedListener != null)
                        onNextStepClickedListener.onNextStepClicked();
                }
            });
            // Only one of the progress bar and the send button is visible at a time, so the send
            // button can't be clicked while loading is shown.
            if (isLoading) {
                footerViewHolder.loading.setVisibility(View.VISIBLE);
                footerViewHolder.sendRecipe.setVisibility(View.GONE);
            } else {
                footerViewHolder.loading.setVisibility(View.GONE);
                footerViewHolder.sendRecipe.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (holder instanceof StepViewHolder) {
            // one is subtracted because of the header
            CreateRecipeStep step = steps.get(position - COUNT_HEADER);
            StepViewHolder stepViewHolder = (StepViewHolder) holder;
            // Holders are recycled, so the watchers are detached before the new step's text is put
            // in and attached again afterwards; otherwise setText would run them and write into a
            // step while the row is being refilled. The tags are switched first because every
            // watcher and click handler of this holder finds its step through the view tag. For
            // example, position 3 reads steps.get(2), the third step.
            stepViewHolder.removeTextWatcher();
            stepViewHolder.editStep.setTag(step);
            stepViewHolder.editTime.setTag(step);
            stepViewHolder.editTime.setText(step.getDuration());
            stepViewHolder.editStep.setText(step.getDescription());
            stepViewHolder.addTextWatcher();
            stepViewHolder.deleteStep.setTag(step);
            stepViewHolder.takePicView.setTag(step);

            // The picture is decoded from its file on every bind of a step that has one. Without
            // one the view is hidden, so a recycled row doesn't keep the previous step's picture.
            if (step.getImageFile() != null) {
                stepViewHolder.pic.setVisibility(View.VISIBLE);
                stepViewHolder.pic.setImageBitmap(ImageUtils.decodeFile(step.getImageFile().getPath()));
            } else {
                stepViewHolder.pic.setVisibility(View.GONE);
            }

            return;
        }
    }

    /**
     * Replaces the list reference (null allowed) and refreshes every row, header and footer
     * included.
     */
    public void updateData(ArrayList<CreateRecipeStep> steps) {
        this.steps = steps;
        notifyDataSetChanged();
    }

    private int getStepsCount() {
        return steps != null ? steps.size() : 0;
    }

    @Override
    public int getItemCount() {
        // Example: 3 steps give 5 rows, and 0 steps or a null list give 2.
        return getStepsCount() + COUNT_HEADER + COUNT_FOOTER;
    }

    @Override
    public int getItemViewType(int position) {

        // Trace with 3 steps: position 0 is the header, and positions 1 to 3 satisfy position - 1
        // < 3, so they are steps. Position 4 fails that test and is the footer. With no steps,
        // position 1 gives 0 < 0, which is false, so it is the footer.
        if (position < COUNT_HEADER)
            return VIEW_TYPE_HEADER;

        // one is subtracted because of the header
        if ((position - COUNT_HEADER) < getStepsCount() && getStepsCount() > 0)
            return VIEW_TYPE_STEP;

        return VIEW_TYPE_FOOTER;

    }

    /**
     * All four setters may be called at any time; the click handlers read these fields when a
     * click happens and do nothing if the field is null.
     */
    public void setOnStepDeletedListener(OnStepDeletedListener onStepDeletedListener) {
        this.onStepDeletedListener = onStepDeletedListener;
    }

    public void setOnStepAddImageListener(OnStepAddImageListener onStepAddImageListener) {
        this.onStepAddImageListener = onStepAddImageListener;
    }

    public void setOnNextStepClickedListener(OnNextStepClickedListener onNextStepClickedListener) {
        this.onNextStepClickedListener = onNextStepClickedListener;
    }

    public void setOnAddStepListener(OnAddStepListener onAddStepListener) {
        this.onAddStepListener = onAddStepListener;
    }

    /**
     * Returns the trimmed footer text last typed, or null until the footer's edit text first
     * changes.
     */
    public String getCurrentHint() {
        return currentHint;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView count;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            count = (TextView) itemView.findViewById(R.id.register_indicator_four);
        }
    }

    /**
     * The footer's edit text is filled from currentHint only when a footer holder is created, not
     * on each bind. From then on, every change is stored back, trimmed, into currentHint.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        Button sendRecipe;
        Button addStep;
        ProgressBar loading;

        EditText currentHintEdit;

        public FooterViewHolder(View itemView) {
            super(itemView);

            sendRecipe = (Button) itemView.findViewById(R.id.footer_create_recipe_send);
            addStep = (Button) itemView.findViewById(R.id.footer_create_recipe_add_step);
            currentHintEdit = (EditText) itemView.findViewById(R.id.row_step_hint);
            loading = (ProgressBar) itemView.findViewById(R.id.footer_create_recipe_send_loading);

            // restore the hint saved in the adapter
            currentHintEdit.setText(currentHint);

            // keep the adapter's hint in sync with the edittext
            currentHintEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    currentHint = s.toString().trim();
                }
            });
        }
    }

    /**
     * The watchers and click handlers are built once per holder and stay tied to its views; the
     * step they act on is whatever the adapter last put in the view tags.
     */
    private class StepViewHolder extends RecyclerView.ViewHolder {
        EditText editStep;
        EditText editTime;
        View takePicView;
        ImageView deleteStep;
        TextWatcher tw;
        TextWatcher editTimeTextWatcher;
        ImageView pic;

        public StepViewHolder(View itemView) {
            super(itemView);

            editStep = (EditText) itemView.findViewById(R.id.row_step_desc);
            editTime = (EditText) itemView.findViewById(R.id.row_step_time);
            takePicView = itemView.findViewById(R.id.create_recipe_image_layout);
            deleteStep = (ImageView) itemView.findViewById(R.id.row_create_recipe_step_delete);
            pic = (ImageView) itemView.findViewById(R.id.create_recipe_step_image);

            deleteStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onStepDeletedListener != null)
                        onStepDeletedListener.onStepDeleted((CreateRecipeStep) v.getTag());
                }
            });

            // set the text watcher
            tw = new MyTextWatcher(editStep) {
                @Override
                public void afterTextChanged(EditText view, Editable s) {
                    // Stores the trimmed text, so leading and trailing spaces typed by the user
                    // never reach the step.
                    CreateRecipeStep step = (CreateRecipeStep) view.getTag();
                    if (step != null) step.setDescription(s.toString().trim());
                }
            };

            editTimeTextWatcher = new MyTextWatcher(editTime) {
                @Override
                public void afterTextChanged(EditText editText, Editable s) {
                    CreateRecipeStep step = (CreateRecipeStep) editText.getTag();
                    if (step != null) step.setDuration(s.toString().trim());
                }
            };

            takePicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onStepAddImageListener != null)
                        onStepAddImageListener.onStepAddImage((CreateRecipeStep) view.getTag());
                }
            });
        }

        /**
         * Called before setText during binding and paired with addTextWatcher afterwards. On a
         * holder's first bind the watchers are not yet attached, and removing them then has no
         * effect.
         */
        public void removeTextWatcher() {
            editStep.removeTextChangedListener(tw);
            editTime.removeTextChangedListener(editTimeTextWatcher);
        }

        public void addTextWatcher() {
            editStep.addTextChangedListener(tw);
            editTime.addTextChangedListener(editTimeTextWatcher);
        }
    }


    /**
     * Callbacks for the row actions. The deleted step, or the step getting an image, is the very
     * object taken from the view tag, which is an element of the list, so a listener can remove or
     * update it directly.
     */
    public interface OnStepDeletedListener {
        void onStepDeleted(CreateRecipeStep step);
    }

    public interface OnStepAddImageListener {
        void onStepAddImage(CreateRecipeStep step);
    }

    public interface OnNextStepClickedListener {
        void onNextStepClicked();
    }

    public interface OnAddStepListener {
        void onAddStep();
    }
}
