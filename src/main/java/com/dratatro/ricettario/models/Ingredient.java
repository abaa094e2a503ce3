package com.dratatro.ricettario.models;

import java.io.Serializable;

/**
 * An ingredient of a recipe: JSON keys id, name and quantity. Whether it is bought is kept
 * only on the device, in the shopping list.
 */
public class Ingredient implements Serializable {
    private Long id;
    private String name;
    private String quantity;
    private boolean purchased;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
