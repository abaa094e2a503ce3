/*
 * Hosts the recipe creation wizard: one child container shows the details, products, ingredients
 * and steps fragments in turn. Each on...Created method writes its part into the shared
 * CreateRecipeModel and replaces the child with the next step. The steps callback submits the
 * model through Bridge.createRecipe. A CreateRecipeResponse on the HTTP bus is handled by
 * onCreateRecipeResponse, and this fragment is subscribed only between onResume and onPause. The
 * model is saved in the instance state, so data from earlier steps survives recreation.
 */
package com.dratatro.ricettario.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norrovio.lib.AmProperties;
import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.activities.MainActivity;
import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.api.requests.CreateRecipeRequest;
import com.dratatro.ricettario.api.responses.CreateRecipeResponse;
import com.dratatro.ricettario.interfaces.CreateRecipeInterface;
import com.dratatro.ricettario.models.Accessory;
import com.dratatro.ricettario.models.CreateRecipeStep;
import com.dratatro.ricettario.models.Ingredient;
import com.dratatro.ricettario.models.Product;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class CreateRecipeFragment extends Fragment {

    private CreateRecipeInterface commInter;

    /**
     * Package-private; filled step by step and serialized in onSaveInstanceState, so every value
     * put into it has to be serializable.
     */
    CreateRecipeRequest.CreateRecipeModel model;

    public CreateRecipeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per wizard, and kept across recreation; each step writes its part into it.
        model = savedInstanceState != null ? (CreateRecipeRequest.CreateRecipeModel) savedInstanceState.getSerializable("model") : new CreateRecipeRequest.CreateRecipeModel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("model", model);
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_recipe, null);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The details step goes first, and later steps replace it in the same container; a
        // recreated wizard keeps the step it restored.
        if (savedInstanceState == null)
            getChildFragmentManager().beginTransaction().add(R.id.fragment_create_recipe, new CreateRecipeDetailsFragment()).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards activity results to the current child so the details step receives its image
        // picker result; the container has to hold a fragment, since findFragmentById returns null
        // otherwise.
        getChildFragmentManager().findFragmentById(R.id.fragment_create_recipe).onActivityResult(requestCode, resultCode, data);
    }

    public void onRecipeDetailsCreated(String name, String desc, File imageFile, String video, Long currentCourseId, Integer prepTimeMin, Integer restMin, Integer cookingTimeMin, Long cookingModeId, Integer forHowMany, String courseName){

        model.setTitle(name);
        model.setDescription(desc);
        model.setImage(imageFile);
        model.setVideoUrl(video);
        model.setCourseId(currentCourseId);
        model.setPreparationMinutes(prepTimeMin);
        model.setRestingMinutes(restMin);
        model.setCookingMinutes(cookingTimeMin);
        model.setPeople(forHowMany);

        // Analytics event recorded when the details step completes, before the recipe is sent: a
        // success flag, the current time in epoch milliseconds, an action and the course name.
        AmProperties amProperties = new AmProperties();
        amProperties.addProperty("Manago_cf_success", true);
        amProperties.addProperty("Manago_cf_data", new Date().getTime());
        amProperties.addProperty("Manago_cf_action", "posted");
        amProperties.addProperty("Manago_cf_recipe_category", courseName);

        // The host is cast to MainActivity, and the event is skipped when its amMonitor is null.
        if(((MainActivity)getActivity()).amMonitor != null)
            ((MainActivity)getActivity()).amMonitor.eventCustom("u_newrecipe", amProperties);


        // The single picked cooking mode is wrapped in a one-element list; if no mode was picked,
        // the list holds one null.
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(cookingModeId);
        model.setCookingModesId(ids);

        // replace removes the details step from the container, so its view fields are gone once
        // products are shown, while the model keeps the values.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_create_recipe, new CreateRecipeProductsFragment()).commit();
    }

    @Override public void onResume() {
        super.onResume();
        // Because registration lasts only while resumed, a response posted while paused is not
        // delivered to this fragment.
        KenwoodApp.getInstance().getHttpBus().register(this);
    }

    @Override public void onPause() {
        super.onPause();
        KenwoodApp.getInstance().getHttpBus().unregister(this);
    }

    public void onRecipeProductsCreated(ArrayList<Product> products, ArrayList<Accessory> accessories){
        ArrayList<Long> prodIds = new ArrayList<>();
        for (Product product: products){
            // Only ids are kept, each converted with Long.valueOf; empty selections give empty id
            // lists.
            prodIds.add(Long.valueOf(product.getId()));
        }
        ArrayList<Long> accIds = new ArrayList<>();
        for (Accessory accessory: accessories){
            accIds.add(Long.valueOf(accessory.getId()));
        }
        model.setProductsId(prodIds);
        model.setAccessoriesId(accIds);
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_create_recipe, new CreateRecipeIngredientsFragment()).commit();
    }

    public void onRecipeIngredientsCreated(ArrayList<Ingredient> ingredients){
        model.setIngredients(ingredients);
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_create_recipe, new CreateRecipeStepsFragment()).commit();
    }

    public void onRecipeStepsCreated(ArrayList<CreateRecipeStep> steps, String advice){
        model.setSteps(steps);
        model.setPreparationAdvice(advice);

        // Nothing here changes the UI; on success, the steps fragment's loading state is cleared
        // in onCreateRecipeResponse.
        Bridge.createRecipe(model);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    @Subscribe
    public void onCreateRecipeResponse(CreateRecipeResponse response) {
        if (!response.hasError()) {
            // Precondition: the container holds CreateRecipeStepsFragment, the last step shown
            // before submission; otherwise the cast throws ClassCastException.
            CreateRecipeStepsFragment fragment = (CreateRecipeStepsFragment) getChildFragmentManager().findFragmentById(R.id.fragment_create_recipe);
            fragment.hideLoading();

            if (commInter != null)
                commInter.onRecipeCreated();

        } else {
            // A null error adds an empty string to the toast rather than the text 'null'.
            String error = response.getError() != null ? "" + response.getError() : "";
            Toast.makeText(getActivity(), getString(R.string.error) + error, Toast.LENGTH_SHORT).show();
            // Unlike the toast, the log line joins the raw error, so it shows 'null' when the
            // error is absent, followed by the response code.
            Log.e("RECIPE_ERROR", "" + response.getError() + response.getResponseCode());

            // On error the host is told through onRecipeError, and only when it is still attached.
            if (commInter != null)
                commInter.onRecipeError();
        }
    }

}
