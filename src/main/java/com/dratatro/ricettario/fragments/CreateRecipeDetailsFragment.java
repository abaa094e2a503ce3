/*
 * First step of the recipe creation wizard: it collects a title, description, video link, course,
 * cooking mode, timings, servings and a photo, validates them, and hands them to the host through
 * CreateRecipeInterface.onRecipeDetailsCreated. Course and cooking mode are chosen in dialogs
 * whose callbacks store the selected ids in fields. The photo comes from ImagePicker, whose result
 * arrives in onActivityResult and sets currentImageFile. The Next button reads every field only at
 * click time and stops at the first invalid one, so the host is called only once all mandatory
 * values parse and a photo is set.
 */
package com.dratatro.ricettario.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.fragments.dialogs.CookingModePickerDialog;
import com.dratatro.ricettario.fragments.dialogs.SingleCoursePickerDialog;
import com.dratatro.ricettario.interfaces.CreateRecipeInterface;
import com.dratatro.ricettario.models.CookingMode;
import com.dratatro.ricettario.models.Course;
import com.dratatro.ricettario.tools.ImageUtils;

import java.io.File;
import java.util.List;

public class CreateRecipeDetailsFragment extends Fragment {

    /**
     * Host activity, cast in onAttach and cleared in onDetach; the Next handler checks it for
     * null, so a click after detach calls nothing.
     */
    private CreateRecipeInterface commInter;

    private EditText nameEdit;
    private EditText descEdit;
    private EditText videoEdit;
    private EditText courseEdit;
    private EditText preparationEdit;
    private EditText restEdit;
    private EditText cookingEdit;
    private EditText peopleNumberEdit;
    private EditText modeEdit;
    private Button nextButton;

    private View imageView;

    private TextView imageFileText;
    private ImageView finalImage;

    /**
     * Photo chosen through the picker; it stays null until onActivityResult receives at least one
     * image, and Next refuses to proceed while it is null.
     */
    private File currentImageFile;

    /**
     * Set only by the course dialog callback; it stays null when no course was picked, and Next
     * then passes it on as null.
     */
    private Long currentCourseId ;
    /**
     * Set only by the cooking mode dialog callback; it stays null when no mode was picked.
     */
    private Long currentCookingModeId;

    /**
     * Name of the picked course, passed along with the details next to its id.
     */
    private String currentCourseName;

    public CreateRecipeDetailsFragment() {
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root gets no layout parameters from the
        // container.
        return inflater.inflate(R.layout.fragment_create_recipe_details, null);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads cast the host to CreateRecipeInterface, so the field is set
        // whichever one the framework calls; a host that does not implement the interface fails
        // here with ClassCastException.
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

        view.findViewById(R.id.create_recipe_indicator_one).setSelected(true);

        initViews(view);

        // Tapping an unfocused EditText first gives it focus rather than a click, so gaining focus
        // is turned into a click and the picker opens in either case.
        courseEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    courseEdit.performClick();
            }
        });

        courseEdit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                SingleCoursePickerDialog dialog = new SingleCoursePickerDialog();

                dialog.setOnCourseSelectedListener(new SingleCoursePickerDialog.OnCourseSelectedListener() {
                    @Override
                    public void onCourseSelected(Course course) {
                        // Id and name are stored from the same Course; the name also fills the
                        // field so the user sees the choice.
                        currentCourseId = course.getId();
                        courseEdit.setText(course.getName());
                        currentCourseName = course.getName();
                    }
                });

                // Shown through the child fragment manager, so the dialog is tied to this
                // fragment's lifecycle.
                dialog.show(getChildFragmentManager(), "dialog");
            }
        });

        modeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    modeEdit.performClick();
            }
        });

        modeEdit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                CookingModePickerDialog dialog = new CookingModePickerDialog();

                dialog.setOnCookingModeSelectedListener(new CookingModePickerDialog.OnCookingModeSelectedListener() {
                    @Override
                    public void onCookingModeSelected(CookingMode cookingMode) {
                        modeEdit.setText(cookingMode.getName());
                        // Only the id is kept; the name is just shown in the field.
                        currentCookingModeId = cookingMode.getId();
                    }
                });

                dialog.show(getChildFragmentManager(), "dialog");
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                takePic();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                // Values are read and trimmed at click time, so surrounding spaces never reach the
                // host and a field of only spaces counts as empty.
                String name = nameEdit.getText().toString().trim();
                String desc = descEdit.getText().toString().trim();
                String video = videoEdit.getText().toString().trim();
                String preparation = preparationEdit.getText().toString().trim();
                String rest = restEdit.getText().toString().trim();
                String cooking = cookingEdit.getText().toString().trim();
                String peopleNum = peopleNumberEdit.getText().toString().trim();

                // Checks run in a fixed order (name, description, preparation, cooking, servings,
                // then photo) and return at the first failure, so only one error shows at a time;
                // each field that passes has its old error cleared.
                if (name.isEmpty()) {
                    setError(nameEdit);
                    return;
                } else {
                    nameEdit.setError(null);
                }

                if (desc.isEmpty()) {
                    setError(descEdit);
                    return;
                } else {
                    descEdit.setError(null);
                }

                Integer preparationInt;
                if (preparation.isEmpty()) {
                    setError(preparationEdit);
                    return;
                } else {
                    try {
                        // Example: '25' gives 25, while '25 min' throws NumberFormatException and
                        // is reported like an empty field; parseInt accepts a leading sign, so
                        // '-5' passes.
                        preparationInt = Integer.parseInt(preparation);
                    } catch (NumberFormatException pe) {
                        setError(preparationEdit);
                        return;
                    }
                    preparationEdit.setError(null);
                }

                Integer cookingInt;
                if (cooking.isEmpty()) {
                    setError(cookingEdit);
                    return;
                } else {
                    try {
                        cookingInt = Integer.parseInt(cooking);
                    } catch (NumberFormatException pe) {
                        setError(cookingEdit);
                        return;
                    }
                    cookingEdit.setError(null);
                }

                Integer peopleNumInt;
                if (peopleNum.isEmpty()) {
                    setError(peopleNumberEdit);
                    return;
                } else {
                    try {
                        peopleNumInt = Integer.parseInt(peopleNum);
                    } catch (NumberFormatException pe) {
                        setError(peopleNumberEdit);
                        return;
                    }
                    peopleNumberEdit.setError(null);
                }

                // rest time is optional: left null when missing or not a number
                Integer restInt = null;
                // Integer.parseInt also throws on the empty string, so an untouched field ends up
                // null without a separate emptiness check.
                try {
                    restInt = Integer.parseInt(rest);
                } catch (NumberFormatException pe) {
                }

                // The photo is checked last, and its error is set on the label text because there
                // is no input field for it.
                if (currentImageFile == null) {

                    setError(imageFileText);
                    return;
                }

                //hide keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the host is called, so it does not stay over the
                // next step.
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                // The host receives the validated values; restInt, currentCourseId and
                // currentCookingModeId may be null here.
                if (commInter != null)
                    commInter.onRecipeDetailsCreated(name, desc, currentImageFile, video,  currentCourseId, preparationInt ,restInt, cookingInt, currentCookingModeId, peopleNumInt, currentCourseName);
            }
        });
    }

    private void setError(TextView view){
        // The same mandatory-field message is used for empty input and for input that does not
        // parse.
        view.setError(getString(R.string.mandatory_field));
    }


    private void takePic() {
        // Configures a single-image pick with folder browsing and camera capture allowed; the
        // chosen image comes back through onActivityResult, which the parent wizard forwards to
        // the child in its container.
        ImagePicker.create(this) // Activity or Fragment
                .returnMode(ReturnMode.ALL)
                .folderMode(true)
                .single()
                .showCamera(true)
                .imageDirectory("Camera")
                .enableLog(false)
                .start();
    }

    private void initViews(View view) {
        nameEdit = (EditText) view.findViewById(R.id.create_recipe_title);
        descEdit = (EditText) view.findViewById(R.id.create_recipe_desc);
        videoEdit = (EditText) view.findViewById(R.id.create_recipe_video);
        courseEdit = (EditText) view.findViewById(R.id.create_recipe_course);
        preparationEdit = (EditText) view.findViewById(R.id.create_recipe_preparation_minutes);
        restEdit = (EditText) view.findViewById(R.id.create_recipe_rest_minutes);
        cookingEdit = (EditText) view.findViewById(R.id.create_recipe_cooking_minutes);
        peopleNumberEdit = (EditText) view.findViewById(R.id.create_recipe_for_number);
        modeEdit = (EditText) view.findViewById(R.id.create_recipe_mode);
        nextButton = (Button) view.findViewById(R.id.create_recipe_send_button);

        finalImage = (ImageView) view.findViewById(R.id.create_recipe_final_image);
        // The whole image layout is the tap target, while finalImage shows the preview and
        // imageFileText carries the missing-photo error.
        imageView = view.findViewById(R.id.create_recipe_image_layout);
        imageFileText = (TextView) view.findViewById(R.id.create_recipe_details_image);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // shouldHandle filters out results that belong to other requests, so those pass straight
        // to super.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {

            // Get a list of picked images
            List<Image> images = ImagePicker.getImages(data);

            // Only the first image is used; a null or empty list leaves any earlier photo and
            // preview in place.
            if (images != null && !images.isEmpty()) {
                finalImage.setImageBitmap(ImageUtils.decodeFile(images.get(0).getPath()));

                // Preview and file come from the same path, so the image shown is the one Next
                // will send.
                currentImageFile = new File(images.get(0).getPath());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
