/*
 * Builds the ordered list of preparation steps in a RecyclerView whose adapter reports add,
 * delete, add-photo and send actions back here. Each action edits the fragment's steps list and
 * then calls updateData, so the adapter redraws from that same list. Adding a photo records the
 * step in currentImageStep, opens the image picker, and attaches the file once onActivityResult
 * returns. Sending checks that every step has a description, hides the keyboard, switches the
 * adapter to loading and passes the steps and tips to the CreateRecipeInterface host.
 */
package com.dratatro.ricettario.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.adapters.StepsRecyclerAdapter;
import com.dratatro.ricettario.interfaces.CreateRecipeInterface;
import com.dratatro.ricettario.models.CreateRecipeStep;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The last wizard step: the preparation steps, each with text, duration and an optional photo,
 * and the tips typed in the footer. Sending shows the adapter's loading state until the parent
 * calls hideLoading.
 */
public class CreateRecipeStepsFragment extends Fragment {

    /**
     * Assigned on attach and nulled on detach; the send handler calls the host only while it is
     * set.
     */
    private CreateRecipeInterface commInter;

    private RecyclerView list;
    private StepsRecyclerAdapter adapter;

    /**
     * The adapter's text fields write straight into these CreateRecipeStep objects.
     */
    private ArrayList<CreateRecipeStep> steps = new ArrayList<>();

    /**
     * The step whose photo is being picked; the picked file arrives later in onActivityResult.
     */
    private CreateRecipeStep currentImageStep;

    /**
     * Public and empty so Android can re-create the fragment.
     */
    public CreateRecipeStepsFragment() {
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_recipe_steps, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without CreateRecipeInterface fails here with ClassCastException.
        commInter = (CreateRecipeInterface) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        commInter = (CreateRecipeInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        commInter = null;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        list = (RecyclerView) view.findViewById(R.id.create_recipe_steps_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter reads and edits the same list the fragment owns.
        adapter = new StepsRecyclerAdapter(getActivity(), steps);

        adapter.setOnAddStepListener(new StepsRecyclerAdapter.OnAddStepListener() {
            @Override
            public void onAddStep() {
                // A new step starts with null description, duration and photo, so it fails the
                // send check until text is typed.
                steps.add(new CreateRecipeStep());
                adapter.updateData(steps);
            }
        });

        adapter.setOnStepDeletedListener(new StepsRecyclerAdapter.OnStepDeletedListener() {
            @Override
            public void onStepDeleted(CreateRecipeStep step) {
                steps.remove(step);
                adapter.updateData(steps);
            }
        });

        adapter.setOnStepAddImageListener(new StepsRecyclerAdapter.OnStepAddImageListener() {
            @Override
            public void onStepAddImage(CreateRecipeStep step) {
                // Remembered across the picker round trip; only this step gets the returned image.
                currentImageStep = step;
                takePic();
            }
        });

        adapter.setOnNextStepClickedListener(new StepsRecyclerAdapter.OnNextStepClickedListener() {
            @Override
            public void onNextStepClicked() {
                // Only descriptions are checked, so duration and photo may stay empty; with two
                // steps where the second has no text, the toast shows and nothing is sent.
                boolean valid = !steps.isEmpty();
                for (CreateRecipeStep step : steps) {
                    if (step.getDescription() == null || step.getDescription().isEmpty())
                        valid = false;
                }
                if (!valid) {
                    Toast.makeText(getActivity(), getString(R.string.create_recipe_steps_missing), Toast.LENGTH_SHORT).show();
                    return;
                }

                //hide keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Closes the keyboard opened by the step fields before the list is sent.
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                // The send button stays replaced by the progress bar until the parent gets the
                // reply; the tips may be null when the footer field was never edited.
                adapter.showLoading();
                if (commInter != null)
                    commInter.onRecipeStepsCreated(steps, adapter.getCurrentHint());
            }
        });

        list.setAdapter(adapter);
    }

    /**
     * Needs onViewCreated to have run, because the adapter is created there.
     */
    public void hideLoading() {
        adapter.hideLoading();
    }

    private void takePic() {
        // Started with this fragment, so the picker's result returns to this fragment's
        // onActivityResult; single mode with the camera shown lets the user pick or shoot one
        // photo.
        ImagePicker.create(this)
                .returnMode(ReturnMode.ALL)
                .folderMode(true)
                .single()
                .showCamera(true)
                .imageDirectory("Camera")
                .enableLog(false)
                .start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // shouldHandle limits this branch to results that belong to the image picker.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {

            List<Image> images = ImagePicker.getImages(data);

            // Only the first image is used; it replaces the step's earlier photo.
            if (images != null && !images.isEmpty() && currentImageStep != null) {
                currentImageStep.setImageFile(new File(images.get(0).getPath()));
                // Redraws so the step's row shows the new photo.
                adapter.updateData(steps);
            }
        }

        // Super runs for every result, including ones the picker does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
