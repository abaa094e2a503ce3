/*
 * Plain holder of a recipe's text, media links, author, course, numeric ratings and three child
 * lists, all filled through setters. Nothing is derived or checked, so each getter returns exactly
 * what was last set.
 */
package com.dratatro.ricettario.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A recipe with its author, steps, ingredients and cooking modes (see RecipeDeserializer);
 * saved whole in the shopping list, so it and all it holds are Serializable.
 */
public class Recipe implements Serializable {
    /**
     * ShoppingListUtils matches saved recipes by this id with equals, so it decides which entry
     * saveRecipe replaces and which one deleteRecipe removes.
     */
    private Long id;
    private String title;
    private String description;
    private String imageUrl;
    private String videoUrl;
    private String url;
    private String json;
    /**
     * User is Serializable as well, so a recipe saved to the shopping list keeps its author's
     * profile with it.
     */
    private User user;
    private boolean kenwoodOwner;
    /**
     * Primitive, so an unset course id is 0, while courseName stays null.
     */
    private long courseId;
    private String courseName;
    /**
     * These four ints read as 0 until their setters run, and no range is enforced here.
     */
    private int expence;
    private int portions;
    private int difficulty;
    private int likeCount;
    /**
     * Declared as ArrayList, which is Serializable, so ObjectOutputStream can write these lists
     * along with the recipe; each stays null until its setter runs.
     */
    private ArrayList<RecipeStep> steps;
    /**
     * Each Ingredient carries its own purchased flag, so the bought state travels inside the saved
     * recipe.
     */
    private ArrayList<Ingredient> ingredients;
    private ArrayList<CookingMode> cookingModes;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isKenwoodOwner() {
        return kenwoodOwner;
    }

    public void setKenwoodOwner(boolean kenwoodOwner) {
        this.kenwoodOwner = kenwoodOwner;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public int getExpence() {
        return expence;
    }

    public void setExpence(int expence) {
        this.expence = expence;
    }

    public int getPortions() {
        return portions;
    }

    public void setPortions(int portions) {
        this.portions = portions;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public ArrayList<RecipeStep> getSteps() {
        return steps;
    }

    public void setSteps(ArrayList<RecipeStep> steps) {
        this.steps = steps;
    }

    /**
     * Returns the held list itself, not a copy, so marking an ingredient purchased through it
     * changes this recipe; saving the recipe again writes that change to the shopping list.
     */
    public ArrayList<Ingredient> getIngredients() {
        return ingredients;
    }

    public void setIngredients(ArrayList<Ingredient> ingredients) {
        this.ingredients = ingredients;
    }

    public ArrayList<CookingMode> getCookingModes() {
        return cookingModes;
    }

    public void setCookingModes(ArrayList<CookingMode> cookingModes) {
        this.cookingModes = cookingModes;
    }
}
