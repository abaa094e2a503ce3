/*
 * Lets the signed-in user edit their profile: name, e-mail field, address, country, sex, birth
 * date, password, avatar and cover images, and four id lists of owned and desidered products and
 * accessories. onCreate copies the current user's lists and birth date into working fields and
 * requests any catalog that is not yet cached. onViewCreated then fills the form from the user and
 * wires pickers and dialogs that write into those working fields. Server responses arrive on an
 * event bus that the fragment joins only between onResume and onPause; they redraw the product and
 * accessory rows or fill in the country name. Saving sends the form and working lists in one
 * update request, and a successful reply replaces the cached and persisted user and notifies the
 * host.
 */
package com.dratatro.ricettario.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.activities.ProfileActivity;
import com.dratatro.ricettario.activities.WebViewActivity;
import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.api.responses.AccessoriesResponse;
import com.dratatro.ricettario.api.responses.CountriesResponse;
import com.dratatro.ricettario.api.responses.ProductsResponse;
import com.dratatro.ricettario.api.responses.UserUpdateResponse;
import com.dratatro.ricettario.fragments.dialogs.AccessoryPickerDialog;
import com.dratatro.ricettario.fragments.dialogs.CountryPickerDialog;
import com.dratatro.ricettario.fragments.dialogs.ProductPickerDialog;
import com.dratatro.ricettario.interfaces.EditProfileInterface;
import com.dratatro.ricettario.models.Accessory;
import com.dratatro.ricettario.models.Country;
import com.dratatro.ricettario.models.Product;
import com.dratatro.ricettario.models.User;
import com.dratatro.ricettario.tools.ImageUtils;
import com.dratatro.ricettario.tools.PersistentDataUtils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class EditProfileFragment extends Fragment {

    private TextView profileName;
    /**
     * User being edited, taken from the application singleton in onCreate and replaced by the
     * server's copy after a successful update.
     */
    private User me;
    /**
     * Working copy of the user's owned product ids, cloned in onCreate so add and delete taps
     * change only this list until a save succeeds.
     */
    private ArrayList<Long> productsOwnedIds;
    private ArrayList<Long> productsDesideredIds;
    private ArrayList<Long> accessoriesOwnedIds;
    private ArrayList<Long> accessoriesDesideredIds;
    private LinearLayout productsOwnedContainer;
    private LinearLayout productsDesideredContainer;
    private LinearLayout accessoriesOwnedContainer;
    private LinearLayout accessoriesDesideredContainer;
    /**
     * Birth date being edited, held as an instant at GMT midnight of the chosen day; null when the
     * user has none and none was picked.
     */
    private Date currentBirthDate;
    /**
     * dd/MM/yyyy formatter set to GMT in onCreate, so a GMT-midnight date prints as its own
     * calendar day in any device zone.
     */
    private SimpleDateFormat sdf;
    private Button saveButton;
    private EditText sexEdit;
    private EditText birthdayEdit;
    private EditText addressEdit;
    private EditText civicNumberEdit;
    private EditText cityEdit;
    private EditText capEdit;
    private EditText professionEdit;
    private EditText nameEdit;
    private EditText surnameEdit;
    private EditText emailEdit;
    private ProgressBar saveProgress;
    private TextView infoText;
    private TextView deleteText;
    private EditText passwordEdit;
    private EditText repeatPasswordEdit;
    private ImageView coverImage;
    private ImageView avatarImage;
    private Button goToPublic;
    private TextView editCover;
    private TextView editAvatar;
    /**
     * Image file picked for the avatar; it stays null until a pick succeeds, and it is passed to
     * the update request as is.
     */
    private File currentAvatarFile;
    private File currentCoverFile;
    /**
     * Country chosen in the picker during this session; it stays null until a selection is made,
     * and that null is what save sends.
     */
    private Long currentCountryId;
    private EditText countryEdit;
    /**
     * Sex code "m" or "f" set by the gender dialog; null until the user picks from it.
     */
    private String currentSex;
    private Button addOwnedAccessoryButton;
    private Button addDesideredAccessoryButton;
    private Button addOwnedProductsButton;
    private Button addDesideredProductsButton;
    private TextView labelProducts;
    private TextView labelAnagraphic;
    private TextView labelMail;
    private View anagraphicView;
    private View productsView;
    private View mailView;
    /**
     * Host activity cast in onAttach and cleared in onDetach, so onUserUpdated can skip
     * notification when the fragment is detached.
     */
    private EditProfileInterface commInter;
    /**
     * Request codes passed to the image picker; onActivityResult compares them to decide whether
     * the result goes to the avatar or the cover.
     */
    private static final int TAKE_AVATAR = 101;
    private static final int TAKE_COVER = 102;
    private static final int GALLERY_CODE = 1000;
    private static final int TAKE_AVATAR_GALLERY = 1101;
    private static final int TAKE_COVER_GALLERY = 1102;

    @Override
    public void onResume() {
        // Subscribing here and leaving in onPause means the @Subscribe handlers below run only
        // while the fragment is resumed.
        super.onResume();
        KenwoodApp.getInstance().getHttpBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        KenwoodApp.getInstance().getHttpBus().unregister(this);
    }

    @Subscribe
    public void onProductsResponse(ProductsResponse res) {
        // Rows are built by looking ids up in the loaded product catalog, so a successful catalog
        // load is the moment the rows can be drawn.
        if (!res.hasError()) {
            updateProductsView();
        }
    }

    @Subscribe
    public void onAccessoriesResponse(AccessoriesResponse res) {
        if (!res.hasError()) {
            updateAccessoriesView();
        }
    }

    @Subscribe
    public void onUserUpdated(UserUpdateResponse res) {
        // On success the server's user becomes the single current copy: it is cached in the
        // application singleton and persisted, then the host is told.
        if (!res.hasError()) {

            me = res.getUser();
            KenwoodApp.getInstance().setMe(me);
            PersistentDataUtils.saveCurrentUser(me);
            if(commInter != null)
                commInter.onProfileEdited();
        }else {

            // Prefers the server's message and falls back to the generic error string when it is
            // null or empty.
            if(res.getError() != null && !res.getError().isEmpty())
                Toast.makeText(getActivity(),res.getError(),Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getActivity(),getString(R.string.error),Toast.LENGTH_SHORT).show();
            // Restores the save button that the click handler hid, so the user can correct the
            // form and try again.
            saveButton.setVisibility(View.VISIBLE);
            saveProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement EditProfileInterface fails here with a
        // ClassCastException; both overloads store the same host.
        commInter = (EditProfileInterface) context;
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        commInter = (EditProfileInterface) act;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        commInter = null;
    }

    /**
     * Rebuilds both product sections from scratch: each call clears a container and adds one row
     * per id in the working list, so it is safe to call after any change. The guards test the
     * user's own lists, but the rows come from the working copies.
     */
    private void updateProductsView() {
        if (me.getOwnedProductsIds() != null) {
            productsOwnedContainer.removeAllViews();
            for (final Long id : productsOwnedIds) {
                final Product p = KenwoodApp.getInstance().findProductById(id);
                // Each row gets a fresh inflated view; the delete button carries its Product as a
                // tag so the shared click code knows which id to drop.
                View rowView = getLayoutInflater(null).inflate(R.layout.row_product, null);
                ((TextView) rowView.findViewById(R.id.row_product_name)).setText(p.getName());
                rowView.findViewById(R.id.row_product_delete).setTag(p);
                rowView.findViewById(R.id.row_product_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Product product = (Product) v.getTag();
                        // The argument is a Long object, or boxes to one, so remove(Object) is
                        // chosen and the id is removed by value, not by index; with [5, 9],
                        // tapping the row for 9 leaves [5] and redraws.
                        productsOwnedIds.remove(product.getId());
                        updateProductsView();
                    }
                });
                // Picasso loads the product picture into the row's image view asynchronously.
                KenwoodApp.getInstance().getPicassoInstance().load(p.getImageUrl()).into((ImageView) rowView.findViewById(R.id.row_product_image));
                productsOwnedContainer.addView(rowView);
            }
        }
        if (me.getDesideredProductsIds() != null) {
            productsDesideredContainer.removeAllViews();
            for (final Long id : productsDesideredIds) {
                final Product p = KenwoodApp.getInstance().findProductById(id);
                View rowView = getLayoutInflater(null).inflate(R.layout.row_product, null);
                ((TextView) rowView.findViewById(R.id.row_product_name)).setText(p.getName());
                rowView.findViewById(R.id.row_product_delete).setTag(p);
                rowView.findViewById(R.id.row_product_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Product product = (Product) v.getTag();
                        productsDesideredIds.remove(product.getId());
                        updateProductsView();
                    }
                });
                KenwoodApp.getInstance().getPicassoInstance().load(p.getImageUrl()).into((ImageView) rowView.findViewById(R.id.row_product_image));
                productsDesideredContainer.addView(rowView);
            }
        }
    }

    /**
     * Same rebuild as updateProductsView, for the two accessory sections, with ids resolved
     * through the accessory catalog.
     */
    private void updateAccessoriesView() {
        if (me.getOwnedProductsAccessoryIds() != null) {
            accessoriesOwnedContainer.removeAllViews();
            for (final Long id : accessoriesOwnedIds) {
                final Accessory p = KenwoodApp.getInstance().findAccessoryById(id);
                View rowView = getLayoutInflater(null).inflate(R.layout.row_product, null);
                ((TextView) rowView.findViewById(R.id.row_product_name)).setText(p.getName());
                rowView.findViewById(R.id.row_product_delete).setTag(p);
                rowView.findViewById(R.id.row_product_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Accessory acc = (Accessory) v.getTag();
                        accessoriesOwnedIds.remove(acc.getId());
                        updateAccessoriesView();
                    }
                });
                KenwoodApp.getInstance().getPicassoInstance().load(p.getImageUrl()).into((ImageView) rowView.findViewById(R.id.row_product_image));
                accessoriesOwnedContainer.addView(rowView);
            }
        }
        if (me.getDesideredProcutsAccessoryIds() != null) {
            accessoriesDesideredContainer.removeAllViews();
            for (final Long id : accessoriesDesideredIds) {
                final Accessory p = KenwoodApp.getInstance().findAccessoryById(id);
                View rowView = getLayoutInflater(null).inflate(R.layout.row_product, null);
                ((TextView) rowView.findViewById(R.id.row_product_name)).setText(p.getName());
                rowView.findViewById(R.id.row_product_delete).setTag(p);
                rowView.findViewById(R.id.row_product_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Accessory acc = (Accessory) v.getTag();
                        accessoriesDesideredIds.remove(acc.getId());
                        updateAccessoriesView();
                    }
                });
                KenwoodApp.getInstance().getPicassoInstance().load(p.getImageUrl()).into((ImageView) rowView.findViewById(R.id.row_product_image));
                accessoriesDesideredContainer.addView(rowView);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        me = KenwoodApp.getInstance().getMe();
        // The ArrayList clones are shallow copies of the id lists, so edits on this screen do not
        // touch the user's stored lists until a save returns a new user.
        productsOwnedIds = (ArrayList<Long>) me.getOwnedProductsIds().clone();
        productsDesideredIds = (ArrayList<Long>) me.getDesideredProductsIds().clone();
        accessoriesOwnedIds = (ArrayList<Long>) me.getOwnedProductsAccessoryIds().clone();
        accessoriesDesideredIds = (ArrayList<Long>) me.getDesideredProcutsAccessoryIds().clone();
        // Cloned for the same reason, so picking a date does not change the user's stored birth
        // date.
        currentBirthDate = me.getBirthdate() != null ? (Date) me.getBirthdate().clone() : null;
        sdf = new SimpleDateFormat("dd/MM/yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Catalogs are fetched only when the singleton holds none; their replies come back through
        // the bus handlers above.
        if (KenwoodApp.getInstance().getProducts() == null)
            Bridge.getProducts();
        if(KenwoodApp.getInstance().getAccessories() == null)
            Bridge.getAccessories(KenwoodApp.getInstance().getLastAccessoriesPage());
        if(KenwoodApp.getInstance().getCountries() == null)
            Bridge.getCountries(KenwoodApp.getInstance().getLastCountryPage());

    }

    /**
     * Fills the country field once the user's country appears among the loaded countries. If it is
     * still missing and more pages exist, it requests the page after getLastCountryPage(), so each
     * reply can trigger another request until the country is found or the pages run out.
     */
    @Subscribe
    public void onCountriesResponse(CountriesResponse res) {
        if (!res.hasError()) {
            if (me.getCountryId() != null && KenwoodApp.getInstance().findCountryById(me.getCountryId()) != null)
                countryEdit.setText(KenwoodApp.getInstance().findCountryById(me.getCountryId()).getName());
            else if (me.getCountryId() != null && KenwoodApp.getInstance().isCountryHasNextPage())
                Bridge.getCountries(KenwoodApp.getInstance().getLastCountryPage() + 1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout with no parent; all binding happens in onViewCreated.
        return inflater.inflate(R.layout.fragment_edit_profile, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        infoText = (TextView) view.findViewById(R.id.edit_profile_info);
        deleteText = (TextView) view.findViewById(R.id.edit_profile_delete);
        profileName = (TextView) view.findViewById(R.id.edit_profile_name);
        anagraphicView = view.findViewById(R.id.edit_profile_anagraphic);
        labelAnagraphic = (TextView) view.findViewById(R.id.edit_profile_anagraphic_label);
        labelMail = (TextView) view.findViewById(R.id.edit_profile_mail_label);
        labelProducts = (TextView) view.findViewById(R.id.edit_profile_products_label);
        mailView = view.findViewById(R.id.edit_profile_mail);
        productsView = view.findViewById(R.id.edit_profile_products);
        productsOwnedContainer = (LinearLayout) view.findViewById(R.id.edit_products_owned_container);
        productsDesideredContainer = (LinearLayout) view.findViewById(R.id.edit_products_desidered_container);
        accessoriesOwnedContainer = (LinearLayout) view.findViewById(R.id.edit_products_accessories_owned);
        accessoriesDesideredContainer = (LinearLayout) view.findViewById(R.id.edit_accessories_desidered_container);
        saveButton = (Button) view.findViewById(R.id.edit_profile_save);
        sexEdit = (EditText) view.findViewById(R.id.edit_profile_sex);
        saveProgress = (ProgressBar) view.findViewById(R.id.edit_profile_save_loading);
        passwordEdit = (EditText) view.findViewById(R.id.edit_profile_password);
        repeatPasswordEdit = (EditText) view.findViewById(R.id.edit_profile_password_repeat);
        coverImage = (ImageView) view.findViewById(R.id.edit_profile_cover_image);
        avatarImage = (ImageView) view.findViewById(R.id.edit_profile_avatar);
        goToPublic = (Button) view.findViewById(R.id.edit_profile_public);
        // Opens the public profile and finishes the host activity, so Back from there does not
        // return to this edit screen.
        goToPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent act = new Intent(getActivity(), ProfileActivity.class);
                startActivity(act);
                getActivity().finish();
            }
        });
        editCover = (TextView) view.findViewById(R.id.edit_profile_change_cover);
        editAvatar = (TextView) view.findViewById(R.id.edit_profile_change_avatar);
        addressEdit = (EditText) view.findViewById(R.id.edit_profile_address);
        civicNumberEdit = (EditText) view.findViewById(R.id.edit_profile_address_number);
        cityEdit = (EditText) view.findViewById(R.id.edit_profile_address_city);
        capEdit = (EditText) view.findViewById(R.id.edit_profile_address_cap);
        countryEdit = (EditText) view.findViewById(R.id.edit_profile_address_country);
        professionEdit = (EditText) view.findViewById(R.id.edit_profile_job);
        addOwnedAccessoryButton = (Button) view.findViewById(R.id.edit_profile_add_accessories_owned);
        addDesideredAccessoryButton = (Button) view.findViewById(R.id.edit_profile_add_accessories_desidered);
        addOwnedProductsButton = (Button) view.findViewById(R.id.edit_profile_add_product_owned);
        addDesideredProductsButton = (Button) view.findViewById(R.id.edit_profile_add_product_desidered);

        // The placeholders show until Picasso has loaded the user's current cover and avatar
        // images.
        KenwoodApp.getInstance().getPicassoInstance().load(me.getCoverUrl()).placeholder(R.drawable.cover_placeholder).into(coverImage);
        KenwoodApp.getInstance().getPicassoInstance().load(me.getAvatarUrl()).placeholder(R.drawable.profile_placeholder).into(avatarImage);
        addressEdit.setText(me.getAddess());
        civicNumberEdit.setText(me.getStreetNumber());
        cityEdit.setText(me.getCity());
        capEdit.setText(me.getZip());
        professionEdit.setText(me.getProfession());
        // Avatar and cover share takePic; the request code is what later tells onActivityResult
        // which image to replace.
        editAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePic(TAKE_AVATAR);
            }
        });
        editCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePic(TAKE_COVER);
            }
        });
        // Turning focus into a click opens the picker on the first tap or on keyboard focus,
        // instead of leaving the field focused but empty.
        countryEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    countryEdit.performClick();
            }
        });
        countryEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountryPickerDialog dialog = new CountryPickerDialog();
                dialog.setListener(new CountryPickerDialog.OnCountrySelectedListener() {
                    @Override
                    public void onCountrySelected(Country country) {
                        // Only a picked country sets currentCountryId; the field's text, filled
                        // elsewhere, never does.
                        countryEdit.setText(country.getName());
                        currentCountryId = country.getId();
                    }
                });
                dialog.show(getChildFragmentManager(), "dialog");
            }
        });
        if (me.getSex() != null) {
            // Any stored value other than "m" selects index 1. The genders array must list the "m"
            // entry first and the "f" entry second, matching the mapping used when saving.
            int selPos = !me.getSex().equals("m") ? 1 : 0;
            sexEdit.setText(getResources().getStringArray(R.array.genders)[selPos]);
        }
        sexEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    sexEdit.performClick();
            }
        });
        sexEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The dialog lists the genders array; index 0 maps to "m" and any other index to
                // "f", matching the mapping used when the field is filled.
                builder.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, getResources().getStringArray(R.array.genders)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selection = getResources().getStringArray(R.array.genders)[which];
                        sexEdit.setText(selection);
                        currentSex = which == 0 ? "m" : "f";
                    }
                });
                builder.show();
            }
        });
        // Each of the four add buttons opens a picker and appends the chosen id to its own working
        // list. The contains check drops duplicates, so picking an item already listed changes
        // nothing and skips the redraw.
        addOwnedAccessoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessoryPickerDialog dialog = new AccessoryPickerDialog();
                dialog.setListener(new AccessoryPickerDialog.onAccesoryPickedListener() {
                    @Override
                    public void onAccessoryPicked(Accessory acc) {
                        if (!accessoriesOwnedIds.contains(acc.getId())) {
                            accessoriesOwnedIds.add(acc.getId());
                            updateAccessoriesView();
                        }
                    }
                });
                dialog.show(getChildFragmentManager(), "dialog");
            }
        });
        addDesideredAccessoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessoryPickerDialog dialog = new AccessoryPickerDialog();
                dialog.setListener(new AccessoryPickerDialog.onAccesoryPickedListener() {
                    @Override
                    public void onAccessoryPicked(Accessory acc) {
                        if (!accessoriesDesideredIds.contains(acc.getId())) {
                            accessoriesDesideredIds.add(acc.getId());
                            updateAccessoriesView();
                        }
                    }
                });
                dialog.show(getChildFragmentManager(), "dialog");
            }
        });
        addOwnedProductsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductPickerDialog dialog = new ProductPickerDialog();
                dialog.setListener(new ProductPickerDialog.onProductSelectedListener() {
                    @Override
                    public void onProductSelected(Product p) {
                        if (!productsOwnedIds.contains(p.getId())) {
                            productsOwnedIds.add(p.getId());
                            updateProductsView();
                        }
                    }
                });
                dialog.show(getChildFragmentManager(), "dialog");
            }
        });
        addDesideredProductsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductPickerDialog dialog = new ProductPickerDialog();
                dialog.setListener(new ProductPickerDialog.onProductSelectedListener() {
                    @Override
                    public void onProductSelected(Product p) {
                        if (!productsDesideredIds.contains(p.getId())) {
                            productsDesideredIds.add(p.getId());
                            updateProductsView();
                        }
                    }
                });
                dialog.show(getChildFragmentManager(), "dialog");
            }
        });
        birthdayEdit = (EditText) view.findViewById(R.id.edit_profile_birthday);
        nameEdit = (EditText) view.findViewById(R.id.edit_profile_name_edit);
        surnameEdit = (EditText) view.findViewById(R.id.edit_profile_surname);
        emailEdit = (EditText) view.findViewById(R.id.edit_profile_mail_edit);
        nameEdit.setText(me.getFirstName());
        surnameEdit.setText(me.getLastName());
        emailEdit.setText(me.getEmail());
        birthdayEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    birthdayEdit.performClick();
            }
        });
        // Formats through the GMT formatter, so a stored 1990-03-15T00:00Z shows as 15/03/1990
        // whatever the device zone.
        if (currentBirthDate != null)
            birthdayEdit.setText(sdf.format(currentBirthDate));
        birthdayEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                int year;
                int month;
                int day;
                if (currentBirthDate != null) {
                    // Read in GMT, where the stored date is midnight of the birth day.
                    c.setTimeZone(TimeZone.getTimeZone("GMT"));
                    c.setTime(currentBirthDate);
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH);
                    day = c.get(Calendar.DAY_OF_MONTH);
                } else {
                    // With no stored date, the picker opens on today in the device's own zone.
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH);
                    day = c.get(Calendar.DAY_OF_MONTH);
                }

                // DatePicker months are zero-based like Calendar.MONTH, so values pass straight
                // through; picking 15 March gives monthOfYear 2, and sdf prints it as 03.
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        GregorianCalendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                        // The GMT zone is applied before getTimeInMillis() computes the instant,
                        // which matches the GMT read in this click handler and the GMT formatter.
                        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                        currentBirthDate = new Date(cal.getTimeInMillis());
                        birthdayEdit.setText(sdf.format(currentBirthDate));
                    }
                }, year, month, day);
                dialog.setTitle(getString(R.string.your_birthday));
                dialog.show();
            }
        });
        // The three section labels each toggle their section between VISIBLE and GONE and swap the
        // end icon to show whether it can expand or collapse.
        labelProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productsView.getVisibility() == View.VISIBLE) {
                    labelProducts.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_section, 0);
                    productsView.setVisibility(View.GONE);
                } else {
                    labelProducts.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_collapse_section, 0);
                    productsView.setVisibility(View.VISIBLE);
                }
            }
        });
        labelAnagraphic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anagraphicView.getVisibility() == View.VISIBLE) {
                    anagraphicView.setVisibility(View.GONE);
                    labelAnagraphic.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_section, 0);
                } else {
                    anagraphicView.setVisibility(View.VISIBLE);
                    labelAnagraphic.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_collapse_section, 0);
                }
            }
        });
        labelMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mailView.getVisibility() == View.VISIBLE) {
                    mailView.setVisibility(View.GONE);
                    labelMail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_section, 0);
                } else {
                    mailView.setVisibility(View.VISIBLE);
                    labelMail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_collapse_section, 0);
                }
            }
        });
        profileName.setText(me.getFullName());
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the existing paint flags and adds underlining, so
        // the two texts look like links.
        infoText.setPaintFlags(infoText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        deleteText.setPaintFlags(deleteText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent act = new Intent(getActivity(), WebViewActivity.class);
                // WebViewActivity receives the page to show under the "url" extra.
                act.putExtra("url", getString(R.string.privacy_url));
                startActivity(act);
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Rows are drawn now only if the catalogs are already cached; otherwise the bus handlers
        // draw them when the catalogs arrive.
        if (KenwoodApp.getInstance().getProducts() != null)
            updateProductsView();
        if (KenwoodApp.getInstance().getAccessories() != null)
            updateAccessoriesView();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text fields are trimmed before sending, so " Rome " is sent as "Rome".
                String name = nameEdit.getText().toString().trim();
                String surname = surnameEdit.getText().toString().trim();
                String address = addressEdit.getText().toString().trim();
                String civicNumber = civicNumberEdit.getText().toString().trim();
                String cap = capEdit.getText().toString().trim();
                String city = cityEdit.getText().toString().trim();
                String job = professionEdit.getText().toString().trim();
                String password = null;
                // A blank password field leaves password null, and that null is passed to the
                // update. A non-blank one must equal the repeat field after trimming ("abc" and
                // "abc " match); on mismatch both fields show the error and the method returns
                // before any request is sent.
                if (passwordEdit.getText() != null && !passwordEdit.getText().toString().trim().isEmpty()) {
                    if (!passwordEdit.getText().toString().trim().equals(repeatPasswordEdit.getText().toString().trim())) {
                        passwordEdit.setError(getString(R.string.password_not_corresponde));
                        repeatPasswordEdit.setError(getString(R.string.password_not_corresponde));
                        return;
                    } else {
                        passwordEdit.setError(null);
                        repeatPasswordEdit.setError(null);
                    }
                    password = passwordEdit.getText().toString().trim();
                }
                // Hiding the button blocks a second submit while the request is in flight; only
                // the error branch of onUserUpdated brings it back.
                saveProgress.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.GONE);
                // The working id lists and any picked images, country, sex and birth date go out
                // in this single request; the reply arrives as a UserUpdateResponse on the bus.
                Bridge.updateUser(name, surname, currentBirthDate,
                        address, civicNumber, cap, city, job, currentCountryId, currentSex, currentAvatarFile
                        , currentCoverFile, password, productsOwnedIds, productsDesideredIds, accessoriesOwnedIds, accessoriesDesideredIds);
            }
        });
        // Fills the country name when countries are already cached; otherwise onCountriesResponse
        // does it when a page containing the country arrives.
        if (KenwoodApp.getInstance().getCountries() != null && me.getCountryId() != null && KenwoodApp.getInstance().findCountryById(me.getCountryId()) != null)
            countryEdit.setText(KenwoodApp.getInstance().findCountryById(me.getCountryId()).getName());
    }

    /**
     * Opens the ImagePicker library for one image, with a camera option and folder view; the
     * result returns to onActivityResult under the given request code.
     */
    private void takePic(int code) {
        ImagePicker.create(this)
                .returnMode(ReturnMode.ALL)
                .folderMode(true)
                .single()
                .showCamera(true)
                .imageDirectory("Camera")
                .enableLog(false)
                .start(code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The unbraced if wraps the whole else-if chain, so nothing changes unless the picker
        // returned at least one image. Only the first image is used, and only with RESULT_OK.
        List<Image> images = ImagePicker.getImages(data);
        if (images != null && !images.isEmpty())
            if (requestCode == TAKE_AVATAR && resultCode == Activity.RESULT_OK) {
                // The file is kept for the next save; the preview shows it at once, decoded by
                // ImageUtils, without waiting for an upload.
                currentAvatarFile = new File(images.get(0).getPath());
                avatarImage.setImageBitmap(ImageUtils.decodeFile(currentAvatarFile.getPath()));
            } else if (requestCode == TAKE_COVER && resultCode == Activity.RESULT_OK) {
                currentCoverFile = new File(images.get(0).getPath());
                coverImage.setImageBitmap(ImageUtils.decodeFile(currentCoverFile.getPath()));
            } else if (requestCode == TAKE_AVATAR_GALLERY && resultCode == Activity.RESULT_OK) {
                currentAvatarFile = new File(images.get(0).getPath());
                avatarImage.setImageBitmap(ImageUtils.decodeFile(images.get(0).getPath()));
            } else if (requestCode == TAKE_COVER_GALLERY && resultCode == Activity.RESULT_OK) {
                currentCoverFile = new File(images.get(0).getPath());
                coverImage.setImageBitmap(ImageUtils.decodeFile(images.get(0).getPath()));
            }
    }
}
