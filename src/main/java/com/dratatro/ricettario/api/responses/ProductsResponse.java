/*
 * Response carrying a list of products, readable through getProducts and null until populated.
 */
package com.dratatro.ricettario.api.responses;

import com.dratatro.ricettario.models.Product;

import java.util.ArrayList;

public class ProductsResponse extends BaseResponse {

    private ArrayList<Product> products;

    public ProductsResponse() {
    }

    public ArrayList<Product> getProducts() {
        return products;
    }
}
