/*
 * Plain holder of one catalogue product: id, name, description, image URL and page URL, each set
 * through its setter and read back unchanged.
 */
package com.dratatro.ricettario.models;

/**
 * A product of the catalogue (see ProductDeserializer).
 */
public class Product {
    /**
     * Boxed Long, so a product whose id was never set reads as null rather than zero.
     */
    private Long id;
    private String name;
    private String description;
    private String imageUrl;
    private String url;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
