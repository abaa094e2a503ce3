/*
 * Shows one user's profile: name, biography, counts of owned products, accessories, own recipes
 * and favourite recipes, plus avatar and cover images. newInstance puts the user into the fragment
 * arguments, and onCreate reads it back, falling back to the app's signed-in user. onCreate also
 * decides whether that user is the signed-in one. onViewCreated then binds the views and wires
 * taps that open other screens, each sending an analytics event through the tracker fetched in
 * onCreate. The products, accessories and edit actions are wired only for the signed-in user's own
 * profile, while the two recipe rows open for any profile.
 */
package com.dratatro.ricettario.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.activities.EditProfileActivity;
import com.dratatro.ricettario.activities.ProductsAccessoryActivity;
import com.dratatro.ricettario.activities.ProfileRecipesActivity;
import com.dratatro.ricettario.models.User;

public class ProfileFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the serialized User and onCreate reads it back.
     */
    private static final String KEY_USER = "user";

    private TextView recipesOwnedNumber;
    private TextView recipesFavoriteNumber;
    private TextView productOwnedNumber;
    private TextView ownedAccessoriesNumber;
    private TextView nameView;
    private TextView bioName;
    private TextView recipesOfNameText;
    private ImageView coverImage;
    private ImageView avatarImage;
    private View ownedProducts;
    private View ownedAccessories;
    private View recipesView;
    private View recipesPreferredView;

    private Button editButton;

    /**
     * Profile being shown, set in onCreate and read by every binding and click listener in
     * onViewCreated.
     */
    private User user;

    /**
     * True when the shown user has the same id as the signed-in user; it gates the products,
     * accessories and edit actions.
     */
    private boolean userIsMe = false;

    private Tracker mTracker;

    /**
     * Keeps the user in the arguments Bundle so it is there again when the framework recreates the
     * fragment; passing null makes onCreate fall back to the signed-in user.
     */
    public static ProfileFragment newInstance(User user) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_USER, user);

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing arguments Bundle and a null user inside it lead to the same fallback, the
        // signed-in user from KenwoodApp.
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(KEY_USER);
            if (user == null) {
                user = KenwoodApp.getInstance().getMe();
            }
        } else {
            user = KenwoodApp.getInstance().getMe();
        }
        // getMe() is checked for null before its id is read, so with nobody signed in userIsMe is
        // false; ids are compared with equals rather than ==.
        userIsMe = KenwoodApp.getInstance().getMe() != null && user.getId().equals(KenwoodApp.getInstance().getMe().getId());

        // The tracker comes from the hosting activity's application, so the fragment must be
        // attached here; onCreateView and all click listeners use it.
        mTracker = ((KenwoodApp)getActivity().getApplication()).getDefaultTracker();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs a profile-view event on every view creation, so a recreated view is counted again.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.analytics_event_category_user))
                .setAction(getString(R.string.analytics_event_action_view_profile))
                .build());

        return inflater.inflate(R.layout.fragment_profile, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameView = (TextView) view.findViewById(R.id.profile_name);
        bioName = (TextView) view.findViewById(R.id.profile_bio);
        productOwnedNumber = (TextView) view.findViewById(R.id.profile_owned_products_number);
        ownedAccessoriesNumber = (TextView) view.findViewById(R.id.profile_owned_accessories_number);
        recipesFavoriteNumber = (TextView) view.findViewById(R.id.profile_recipes_favorite_number);
        recipesOwnedNumber = (TextView) view.findViewById(R.id.profile_recipes_owned_number);
        coverImage = (ImageView) view.findViewById(R.id.profile_cover_image);
        avatarImage = (ImageView) view.findViewById(R.id.profile_avatar);

        recipesView = view.findViewById(R.id.profile_recipes);
        recipesPreferredView = view.findViewById(R.id.profile_recipes_preferred);

        ownedProducts = view.findViewById(R.id.profile_owned_products);
        // Without this listener, tapping the products row on someone else's profile does nothing.
        if (userIsMe) {
            ownedProducts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.analytics_event_category_user))
                            .setAction(getString(R.string.analytics_event_action_user_products))
                            .build());

                    // Opens the shared list screen in products mode, given the owned product ids
                    // to show.
                    Intent i =  new Intent(getActivity(), ProductsAccessoryActivity.class);
                    i.putExtra("data_type", ProductsAccessoryFragment.DATA_TYPE_PRODUCTS);
                    i.putExtra("ids", user.getOwnedProductsIds());
                    startActivity(i);
                }
            });
        }

        ownedAccessories = view.findViewById(R.id.profile_owned_accessories);
        if (userIsMe) {
            ownedAccessories.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.analytics_event_category_user))
                            .setAction(getString(R.string.analytics_event_action_user_accessories))
                            .build());

                    // Same screen as for products, switched to accessories by the data_type extra
                    // and given the accessory ids.
                    Intent i =  new Intent(getActivity(), ProductsAccessoryActivity.class);
                    i.putExtra("data_type", ProductsAccessoryFragment.DATA_TYPE_ACCESSORIES);
                    i.putExtra("ids", user.getOwnedProductsAccessoryIds());
                    startActivity(i);
                }
            });
        }

        // Recipe rows work on any profile; the shown user is passed on so the list belongs to that
        // user.
        recipesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.analytics_event_category_user))
                        .setAction(getString(R.string.analytics_event_action_user_recipes))
                        .build());


                Intent i = new Intent(getActivity(), ProfileRecipesActivity.class);
                // The extra keys "type" and "user" equal ProfileRecipesFragment.KEY_TYPE and
                // KEY_USER, and TYPE_MINE asks for the user's own recipes.
                i.putExtra("type", ProfileRecipesFragment.TYPE_MINE);
                i.putExtra("user", user);
                startActivity(i);
            }
        });

        recipesPreferredView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.analytics_event_category_user))
                        .setAction(getString(R.string.analytics_event_action_user_favorites))
                        .build());

                Intent i = new Intent(getActivity(), ProfileRecipesActivity.class);
                // TYPE_PREFERRED switches the same screen to the user's favourite recipes.
                i.putExtra("type", ProfileRecipesFragment.TYPE_PREFERRED);
                i.putExtra("user", user);
                startActivity(i);
            }
        });


        recipesOfNameText = (TextView) view.findViewById(R.id.profile_recipes_name);
        // The recipes_owned string is used as a format, with the first name as its argument.
        recipesOfNameText.setText(String.format(getString(R.string.recipes_owned), user.getFirstName()));

        // Profile edit button, only for the current user
        editButton = (Button) view.findViewById(R.id.profile_edit);

        if (userIsMe) {
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.analytics_event_category_user))
                            .setAction(getString(R.string.analytics_event_action_edit_profile))
                            .build());

                    Intent i = new Intent(getActivity(), EditProfileActivity.class);
                    startActivity(i);
                }
            });
        } else {
            // GONE, unlike INVISIBLE, also frees the button's layout space on other users'
            // profiles.
            editButton.setVisibility(View.GONE);
        }

        // A null id list counts as 0 instead of failing on size(); for example, three ids show
        // "3".
        productOwnedNumber.setText(user.getOwnedProductsIds() == null ? "0" : "" + user.getOwnedProductsIds().size());
        ownedAccessoriesNumber.setText(user.getOwnedProductsAccessoryIds() == null ? "0" : "" + user.getOwnedProductsAccessoryIds().size());
        // Prefixing "" turns the count into text, because setText given an int would treat it as a
        // string resource id.
        recipesOwnedNumber.setText("" + user.getRecipesCount());
        recipesFavoriteNumber.setText("" + user.getPreferedRecipesCount());
        // With string concatenation, a null name or biography appears as the text null.
        nameView.setText("" + user.getFullName());
        bioName.setText("" + user.getBiography());

        // Load the avatar
        KenwoodApp.getInstance().getPicassoInstance().load(user.getAvatarUrl()).placeholder(R.drawable.profile_placeholder).into(avatarImage);

        // Load the cover
        KenwoodApp.getInstance().getPicassoInstance().load(user.getCoverUrl()).placeholder(R.drawable.cover_placeholder).into(coverImage);
    }
}
