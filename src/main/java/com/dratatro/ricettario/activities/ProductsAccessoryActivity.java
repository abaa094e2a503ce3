/*
 * Shows the signed-in user's products or accessories. The ids and data type come from intent
 * extras and are handed to a ProductsAccessoryFragment, and the title uses the user's first name
 * with a matching heading.
 */
package com.dratatro.ricettario.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.fragments.ProductsAccessoryFragment;

import java.util.ArrayList;

public class ProductsAccessoryActivity extends TrackedActivity {

    public static final String KEY_IDS = "ids";
    public static final String KEY_DATA_TYPE = "data_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_accessory);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ArrayList ids = (ArrayList) getIntent().getSerializableExtra(KEY_IDS);
        // Without the extra, dataType is -1.
        int dataType = getIntent().getIntExtra(KEY_DATA_TYPE, -1);
        ProductsAccessoryFragment fragment = ProductsAccessoryFragment.newInstance(dataType, ids);
        // The fragment is added only on first creation; after a configuration change the manager
        // restores the earlier one, and the instance built above goes unused.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.products_accessory_main, fragment).commit();
        String title;
        // 0 = products, anything else = accessories
        if (dataType == ProductsAccessoryFragment.DATA_TYPE_PRODUCTS) {
            title = String.format(getString(R.string.products_of), KenwoodApp.getInstance().getMe().getFirstName());
        } else {
            title = String.format(getString(R.string.accessories_of), KenwoodApp.getInstance().getMe().getFirstName());
        }
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
