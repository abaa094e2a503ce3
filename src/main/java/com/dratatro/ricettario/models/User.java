/*
 * Plain profile holder with a setter for every field and a getter for most. It covers names and
 * contact data, an address split into street, number, zip, city and country id, recipe counters,
 * and six lists of product, accessory and recipe ids. getFullName is the only member that builds a
 * value from other fields; every other method stores or returns a field unchanged.
 */
package com.dratatro.ricettario.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A club member as the API returns it (see UserDeserializer); kept on the device with the
 * current session, so it and all it holds are Serializable.
 */
public class User implements Serializable {
    /**
     * Boxed Long, null until setId runs; unboxing it while it is null throws NullPointerException.
     */
    private Long id;
    private String firstName;
    private String lastName;
    /**
     * Plain string; nothing here checks its format.
     */
    private String email;
    private String avatarUrl;
    private String coverUrl;
    private String biography;
    /**
     * getBirthdate returns this same Date object, so a caller that changes it changes the user,
     * and also the saved copy once the user is saved again.
     */
    private Date birthdate;
    /**
     * Stored as free text; no set of allowed values is enforced here.
     */
    private String sex;
    private String telephone;
    private String mobilePhone;
    private String addess;
    private String streetNumber;
    private String zip;
    private String city;
    /**
     * Boxed, so a user with no country holds null, while the other address parts are plain
     * strings.
     */
    private Long countryId;
    private String profession;
    /**
     * The three counters are primitive ints, so they read 0 until set. They are stored apart from
     * the id lists below, and nothing here keeps any count equal to a list's size.
     */
    private int recipesCount;
    private int likedRecipesCount;
    private int preferedRecipesCount;
    /**
     * ArrayList is Serializable, so these id lists survive PersistentDataUtils writing the user to
     * its file; each stays null until its setter runs.
     */
    private ArrayList<Long> ownedProductsIds;
    private ArrayList<Long> desideredProductsIds;
    private ArrayList<Long> ownedProductsAccessoryIds;
    private ArrayList<Long> desideredProcutsAccessoryIds;
    /**
     * Each getter returns the list itself, so adding an id through it changes this user without
     * any setter call.
     */
    private ArrayList<Long> likedRecipeIds;
    private ArrayList<Long> preferredRecipeIds;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(Date birthdate) {
        this.birthdate = birthdate;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getAddess() {
        return addess;
    }

    public void setAddess(String addess) {
        this.addess = addess;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public int getRecipesCount() {
        return recipesCount;
    }

    public void setRecipesCount(int recipesCount) {
        this.recipesCount = recipesCount;
    }

    public void setLikedRecipesCount(int likedRecipesCount) {
        this.likedRecipesCount = likedRecipesCount;
    }

    public int getPreferedRecipesCount() {
        return preferedRecipesCount;
    }

    public void setPreferedRecipesCount(int preferedRecipesCount) {
        this.preferedRecipesCount = preferedRecipesCount;
    }

    public ArrayList<Long> getOwnedProductsIds() {
        return ownedProductsIds;
    }

    public void setOwnedProductsIds(ArrayList<Long> ownedProductsIds) {
        this.ownedProductsIds = ownedProductsIds;
    }

    public ArrayList<Long> getDesideredProductsIds() {
        return desideredProductsIds;
    }

    public void setDesideredProductsIds(ArrayList<Long> desideredProductsIds) {
        this.desideredProductsIds = desideredProductsIds;
    }

    public ArrayList<Long> getOwnedProductsAccessoryIds() {
        return ownedProductsAccessoryIds;
    }

    public void setOwnedProductsAccessoryIds(ArrayList<Long> ownedProductsAccessoryIds) {
        this.ownedProductsAccessoryIds = ownedProductsAccessoryIds;
    }

    public ArrayList<Long> getDesideredProcutsAccessoryIds() {
        return desideredProcutsAccessoryIds;
    }

    public void setDesideredProcutsAccessoryIds(ArrayList<Long> desideredProcutsAccessoryIds) {
        this.desideredProcutsAccessoryIds = desideredProcutsAccessoryIds;
    }

    public ArrayList<Long> getLikedRecipeIds() {
        return likedRecipeIds;
    }

    public void setLikedRecipeIds(ArrayList<Long> likedRecipeIds) {
        this.likedRecipeIds = likedRecipeIds;
    }

    public ArrayList<Long> getPreferredRecipeIds() {
        return preferredRecipeIds;
    }

    public void setPreferredRecipeIds(ArrayList<Long> preferredRecipeIds) {
        this.preferredRecipeIds = preferredRecipeIds;
    }

    /**
     * Joins the two names with one space: first name A and last name B give "A B". String
     * concatenation turns a null part into the text null, so a missing last name gives "A null".
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }
}
