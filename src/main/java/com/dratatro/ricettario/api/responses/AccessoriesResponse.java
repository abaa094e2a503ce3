/*
 * Response holding a list of accessories in the field productAccessories, read back through
 * getAccessories, with no setter.
 */
package com.dratatro.ricettario.api.responses;

import com.dratatro.ricettario.models.Accessory;

import java.util.ArrayList;

public class AccessoriesResponse extends BaseResponse {

    private ArrayList<Accessory> productAccessories;

    public AccessoriesResponse() {
    }

    public ArrayList<Accessory> getAccessories() {
        return productAccessories;
    }
}
