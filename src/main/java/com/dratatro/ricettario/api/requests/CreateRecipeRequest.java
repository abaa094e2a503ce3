/*
 * Builds a multipart POST to the recipes URL from a CreateRecipeModel. The constructor calls the
 * model's toParams once and copies the resulting key/value map into the inherited params, while
 * getBody gives null because the data travels as params. toParams flattens the model into
 * bracketed keys such as recipe[title]. It turns each ingredient and each step into a
 * MultipartModel and passes the id lists under keys ending in [].
 */
package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.api.responses.CreateRecipeResponse;
import com.dratatro.ricettario.api.responses.MultipartModel;
import com.dratatro.ricettario.models.CreateRecipeStep;
import com.dratatro.ricettario.models.Ingredient;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CreateRecipeRequest extends BaseRequest {

    private CreateRecipeModel model;

    public CreateRecipeRequest(CreateRecipeModel model) {
        super();
        this.model = model;

        setUrl(Urls.RECIPES);
        setMethod("POST");
        setIsMultipartBody(true);

        // This copies the model's values at construction, so setting a model field afterwards does
        // not alter the request. The id lists are put by reference, so changing their contents in
        // place still would.
        HashMap<String, Object> params = model.toParams();
        getParams().putAll(params);

        setReturnType(CreateRecipeResponse.class);
    }

    @Override
    public String getBody() {
        return null;
    }

    /**
     * Holds the form data for a new recipe, filled through its setters and read out through
     * toParams. Most fields may be left null, but ingredients and steps must be set before
     * toParams runs.
     */
    public static class CreateRecipeModel implements Serializable {
        private String title;
        private String description;
        private File image;
        private String videoUrl;
        private Long courseId;
        private Integer preparationMinutes;
        private Integer restingMinutes;
        private ArrayList<Ingredient> ingredients;
        private Integer people;
        private ArrayList<Long> cookingModesId;
        private Integer cookingMinutes;
        private ArrayList<Long> productsId;
        private ArrayList<Long> accessoriesId;
        private ArrayList<CreateRecipeStep> steps;

        private String preparationAdvice;
        private ArrayList<Long> dietsId;
        private ArrayList<Long> allergiesId;
        private ArrayList<Long> specialOccasionsId;

        private ArrayList<String> seasons;

        /**
         * Maps each field onto its server key. Null values are still stored as entries, since
         * HashMap accepts them; restingMinutes is the exception and is left out entirely when
         * null. ingredients and steps must be non-null, because both loops below iterate them
         * directly and would throw on null.
         */
        public HashMap<String, Object> toParams() {
            HashMap<String, Object> params = new HashMap<>();

            params.put("recipe[title]", title);
            params.put("recipe[abstract]", description);
            params.put("recipe[image]", image);
            params.put("recipe[video_url]", videoUrl);
            params.put("recipe[course_id]", courseId);
            params.put("recipe[preparation_minutes]", preparationMinutes);
            if (restingMinutes != null) {
                params.put("recipe[resting_minutes]", restingMinutes);
            }

            // Each ingredient becomes a MultipartModel holding its id as a string and its
            // quantity. An id of 42 becomes "42" through string concatenation.
            ArrayList<MultipartModel> ingredientsMultipartList = new ArrayList<>();
            for (Ingredient i : ingredients) {
                MultipartModel m = new MultipartModel();
                m.setValue("id", i.getId() + "");
                m.setValue("quantity", i.getQuantity());
                ingredientsMultipartList.add(m);
            }
            params.put("recipe[ingredients][]", ingredientsMultipartList);

            params.put("recipe[people]", people);
            params.put("recipe[cooking_mode_ids][]", cookingModesId);
            params.put("recipe[cooking_minutes]", cookingMinutes);
            // Accessory ids go under product_accessory_ids and product ids under product_ids, so
            // the two lists must not be swapped when keys are edited.
            params.put("recipe[product_accessory_ids][]", accessoriesId);
            params.put("recipe[product_ids][]", productsId);

            // Each step becomes a MultipartModel with its description and duration. The image key
            // is set only when the step has a file, so steps without a picture carry no image
            // entry at all.
            ArrayList<MultipartModel> stepsMultipartList = new ArrayList<>();
            for (CreateRecipeStep s : steps) {
                MultipartModel model = new MultipartModel();
                model.setValue("description", s.getDescription());
                if (s.getImageFile() != null) {
                    model.setValue("image", s.getImageFile());
                }
                model.setValue("duration", s.getDuration());
                stepsMultipartList.add(model);
            }

            params.put("recipe[recipe_steps][]", stepsMultipartList);

            params.put("recipe[preparation_advice]", preparationAdvice);
            params.put("recipe[diet_ids][]", dietsId);
            params.put("recipe[allergy_ids][]", allergiesId);
            params.put("recipe[special_occasion_ids][]", specialOccasionsId);
            // Seasons are sent as a list of strings, unlike the other lists, which hold Long ids.
            params.put("recipe[seasons][]", seasons);

            return params;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public File getImage() {
            return image;
        }

        public void setImage(File image) {
            this.image = image;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public Long getCourseId() {
            return courseId;
        }

        public void setCourseId(Long courseId) {
            this.courseId = courseId;
        }

        public Integer getPreparationMinutes() {
            return preparationMinutes;
        }

        public void setPreparationMinutes(Integer preparationMinutes) {
            this.preparationMinutes = preparationMinutes;
        }

        public Integer getRestingMinutes() {
            return restingMinutes;
        }

        public void setRestingMinutes(Integer restingMinutes) {
            this.restingMinutes = restingMinutes;
        }

        public ArrayList<Ingredient> getIngredients() {
            return ingredients;
        }

        public void setIngredients(ArrayList<Ingredient> ingredients) {
            this.ingredients = ingredients;
        }

        public Integer getPeople() {
            return people;
        }

        public void setPeople(Integer people) {
            this.people = people;
        }

        public ArrayList<Long> getCookingModesId() {
            return cookingModesId;
        }

        public void setCookingModesId(ArrayList<Long> cookingModesId) {
            this.cookingModesId = cookingModesId;
        }

        public Integer getCookingMinutes() {
            return cookingMinutes;
        }

        public void setCookingMinutes(Integer cookingMinutes) {
            this.cookingMinutes = cookingMinutes;
        }

        public ArrayList<Long> getProductsId() {
            return productsId;
        }

        public void setProductsId(ArrayList<Long> productsId) {
            this.productsId = productsId;
        }

        public ArrayList<Long> getAccessoriesId() {
            return accessoriesId;
        }

        public void setAccessoriesId(ArrayList<Long> accessoriesId) {
            this.accessoriesId = accessoriesId;
        }

        public ArrayList<CreateRecipeStep> getSteps() {
            return steps;
        }

        public void setSteps(ArrayList<CreateRecipeStep> steps) {
            this.steps = steps;
        }

        public String getPreparationAdvice() {
            return preparationAdvice;
        }

        public void setPreparationAdvice(String preparationAdvice) {
            this.preparationAdvice = preparationAdvice;
        }

        public ArrayList<Long> getDietsId() {
            return dietsId;
        }

        public void setDietsId(ArrayList<Long> dietsId) {
            this.dietsId = dietsId;
        }

        public ArrayList<Long> getAllergiesId() {
            return allergiesId;
        }

        public void setAllergiesId(ArrayList<Long> allergiesId) {
            this.allergiesId = allergiesId;
        }

        public ArrayList<Long> getSpecialOccasionsId() {
            return specialOccasionsId;
        }

        public void setSpecialOccasionsId(ArrayList<Long> specialOccasionsId) {
            this.specialOccasionsId = specialOccasionsId;
        }

        public ArrayList<String> getSeasons() {
            return seasons;
        }

        public void setSeasons(ArrayList<String> seasons) {
            this.seasons = seasons;
        }
    }
}
