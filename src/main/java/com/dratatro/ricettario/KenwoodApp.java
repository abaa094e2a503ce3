/*
 * Application subclass that builds app-wide services in onCreate and hands them out through the
 * static instance: two event buses, a Gson set up for snake_case JSON, a Picasso with a small
 * memory cache, and an analytics tracker. API requests go out by starting ClientService with the
 * request in an Intent. Because the app registers itself on httpBus, replies come back to its
 * @Subscribe methods, which cache products, paged accessories and countries, and store the push
 * token. The signed-in user is held in memory here, set through setMe (LoginActivity does this)
 * and cleared by logout along with stored credentials. getInstance and every getter return null
 * until onCreate has run.
 */
package com.dratatro.ricettario;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.api.ClientService;
import com.dratatro.ricettario.api.deserializers.AccessoryDeserializer;
import com.dratatro.ricettario.api.deserializers.ProductDeserializer;
import com.dratatro.ricettario.api.deserializers.RecipeDeserializer;
import com.dratatro.ricettario.api.deserializers.RecipeStepDeserializer;
import com.dratatro.ricettario.api.deserializers.UserDeserializer;
import com.dratatro.ricettario.api.requests.BaseRequest;
import com.dratatro.ricettario.api.responses.AccessoriesResponse;
import com.dratatro.ricettario.api.responses.CountriesResponse;
import com.dratatro.ricettario.api.responses.DeleteMobileTokenResponse;
import com.dratatro.ricettario.api.responses.MobileTokenResponse;
import com.dratatro.ricettario.api.responses.ProductsResponse;
import com.dratatro.ricettario.models.Accessory;
import com.dratatro.ricettario.models.Country;
import com.dratatro.ricettario.models.Product;
import com.dratatro.ricettario.models.Recipe;
import com.dratatro.ricettario.models.RecipeStep;
import com.dratatro.ricettario.models.User;
import com.dratatro.ricettario.network.ConnectionManager;
import com.dratatro.ricettario.push.PushUtils;
import com.dratatro.ricettario.tools.PersistentDataUtils;
import com.dratatro.ricettario.tools.PersistentPreferences;
import com.dratatro.ricettario.utils.MainBus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class KenwoodApp extends Application {
    public static final String AVATAR_CHEF_URL = "https://media.example/system/user/avatar/8/avatar_chef.png";
    /**
     * Set at the start of onCreate; static access to the running Application for classes that have
     * no Context.
     */
    private static KenwoodApp instance;
    /**
     * Static so deserializing code can reach the configured instance without a Context; null until
     * onCreate builds it.
     */
    public static Gson gson;
    private MainBus httpBus;
    private MainBus connectionBus;
    private Picasso picasso;
    private LruCache picassoCache;
    private User me;
    private Tracker mTracker;
    private ArrayList<Product> products;
    private ArrayList<Accessory> accessories;
    private ArrayList<Country> countries;
    private String versionName;

    /**
     * Paging state for the accessory and country lists; both page counters start at 1 so the first
     * page-1 reply replaces the list instead of appending.
     */
    private boolean accessoriesHasNextPage = false;
    private int lastAccessoriesPage = 1;
    private boolean countryHasNextPage = false;
    private int lastCountryPage = 1;


    public static KenwoodApp getInstance() {
        return instance;
    }

    public MainBus getHttpBus() {
        return httpBus;
    }

    public MainBus getConnectionBus() {
        return connectionBus;
    }

    /**
     * BaseRequest goes into the Intent as an extra, so it must be Parcelable or Serializable;
     * ClientService performs the call and the result is expected back on httpBus.
     */
    public void sendNetworkRequest(BaseRequest request) {
        Intent intent = new Intent(this, ClientService.class);
        intent.putExtra("request", request);
        this.startService(intent);
    }


    public String getVersionName() {
        return versionName;
    }

    public Picasso getPicassoInstance() {
        return picasso;
    }

    public void invalidatePicassoCache() {
        // Empties the in-memory bitmap cache only; Picasso's disk cache is untouched.
        picassoCache.clear();
    }

    public boolean isLikedRecipe(Long id) {
        // With no signed-in user or no id list the answer is false; contains compares by
        // Long.equals, so boxed ids match by value.
        if (me != null && me.getLikedRecipeIds() != null) {
            return me.getLikedRecipeIds().contains(id);
        } else
            return false;
    }

    public boolean isPreferredRecipe(Long id) {
        if (me != null && me.getPreferredRecipeIds() != null) {
            return me.getPreferredRecipeIds().contains(id);
        } else
            return false;
    }

    /**
     * The user is cleared and the event is sent first. Token deletion runs only when a registration
     * value is stored; that value is parsed as the token id, so a non-numeric value throws
     * NumberFormatException. The credentials are wiped in either case.
     */
    public void logout() {
        me = null;
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.analytics_event_category_auth))
                .setAction(getString(R.string.analytics_event_action_auth_logout))
                .build());
        String mobileTokenIdString = PersistentPreferences.getPreference("registered_app_version");
        if (!mobileTokenIdString.isEmpty()) {
            Bridge.deleteToken(Long.parseLong(mobileTokenIdString));
            PersistentPreferences.setPreference("registered_app_version", null);
            PersistentPreferences.setPreference("registered_token", null);
            PersistentPreferences.setPreference("registered_app_version", null);
        }
        PersistentPreferences.setPreference("auth_email", null);
        PersistentPreferences.setPreference("authToken", null);

        PersistentDataUtils.saveCurrentUser(null);
    }

    /**
     * Delivered via httpBus, on which onCreate registers this object; it clears the same two
     * credential keys that logout clears, once the token-deletion reply arrives.
     */
    @Subscribe
    public void onDeleteTokenResponse(DeleteMobileTokenResponse responseDeleteMobileToken) {
        PersistentPreferences.setPreference("auth_email", null);
        PersistentPreferences.setPreference("authToken", null);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so code run by later steps can already call getInstance.
        instance = this;
        httpBus = new MainBus();
        connectionBus = new MainBus();
        // Must precede anything that reads PersistentPreferences, including logout and the login
        // screen.
        PersistentPreferences.init(this);

        // LOWER_CASE_WITH_UNDERSCORES maps a field like currentPage to the JSON key current_page;
        // the five registered adapters take over parsing of their model types entirely.
        gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Recipe.class, new RecipeDeserializer())
                .registerTypeAdapter(User.class, new UserDeserializer())
                .registerTypeAdapter(RecipeStep.class, new RecipeStepDeserializer())
                .registerTypeAdapter(Product.class, new ProductDeserializer())
                .registerTypeAdapter(Accessory.class, new AccessoryDeserializer())
                .create();

        Picasso.Builder builder = new Picasso.Builder(this);
        // A single thread means images are fetched and decoded one at a time.
        builder.executor(Executors.newSingleThreadExecutor());
        // The limit is in bytes, 1 MiB; with RGB_565 at 2 bytes per pixel, a 512x512 bitmap takes
        // 524,288 bytes, so about two such images fit before older ones are evicted.
        picassoCache = new LruCache(1024 * 1024);
        builder.memoryCache(picassoCache);
        picasso = builder.defaultBitmapConfig(Bitmap.Config.RGB_565).build();

        // Registration makes the @Subscribe methods below receive responses posted on httpBus for
        // the app's lifetime.
        httpBus.register(this);
        // ConnectionManager is told about every connectivity change broadcast while the process
        // lives.
        registerReceiver(new ConnectionManager(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public User getMe() {
        return me;
    }

    public void setMe(User me) {
        this.me = me;
    }

    /**
     * Finds a product by id.
     */
    public Product findProductById(Long id) {
        // Linear scan; null both when the list has not loaded yet and when no item matches, and id
        // must be non-null since equals is called on it.
        if (products == null) return null;

        for (Product p : products) {
            if (id.equals(p.getId())) return p;
        }
        return null;
    }

    public Accessory findAccessoryById(Long id) {
        if (accessories == null) return null;

        for (Accessory a : accessories) {
            if (id.equals(a.getId())) return a;
        }
        return null;
    }

    public Country findCountryById(Long id) {
        if (countries == null) return null;

        for (Country c : countries) {
            if (id.equals(c.getId())) return c;
        }
        return null;
    }

    @Subscribe
    public void onProductsResponse(ProductsResponse response) {
        // A failed reply leaves the previously cached list in place.
        if (!response.hasError()) {
            products = response.getProducts();
        }
    }

    @Subscribe
    public void onAccessoriesResponse(AccessoriesResponse response) {
        if (!response.hasError()) {
            // Same page as last seen means a fresh load and replaces the list; any other page is
            // appended, e.g. with totalPages 3: page 1 replaces, page 2 appends, page 3 appends.
            if (lastAccessoriesPage == response.getMeta().getCurrentPage()) {//cleaning cached accessories
                accessories = response.getAccessories();
            } else {
                accessories.addAll(response.getAccessories());
            }
            lastAccessoriesPage = response.getMeta().getCurrentPage();
            // More pages remain until the current page equals totalPages: after page 2 of 3 this
            // is true, after page 3 false.
            accessoriesHasNextPage = lastAccessoriesPage != response.getMeta().getTotalPages();
        }

    }

    @Subscribe
    public void onCountriesResponse(CountriesResponse response) {
        if (!response.hasError()) {
            // Same rule as accessories; setLastCountryPage lets a caller set which page number
            // counts as a fresh load.
            if (lastCountryPage == response.getMeta().getCurrentPage()) {//cleaning cached countries
                countries = response.getCountries();
            } else {
                countries.addAll(response.getCountries());
            }
            lastCountryPage = response.getMeta().getCurrentPage();
            countryHasNextPage = lastCountryPage != response.getMeta().getTotalPages();
        }

    }

    @Subscribe
    public void onRegisterTokenResponse(MobileTokenResponse response) {
        if (!response.hasError()) {
            // Hands the token string and its server id to PushUtils for storage.
            PushUtils.storeToken(response.getMobileToken().getToken(), response.getMobileToken().getId());
        }
    }

    /**
     * Gets the default Tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Tracker settings come from the global_tracker XML resource.
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public ArrayList<Accessory> getAccessories() {
        return accessories;
    }

    /**
     * Same value as isAccessoriesHasNextPage.
     */
    public boolean accessoriesHasNextPage() {
        return accessoriesHasNextPage;
    }

    public void setLastCountryPage(int lastCountryPage) {
        this.lastCountryPage = lastCountryPage;
    }

    public int getLastCountryPage() {
        return lastCountryPage;
    }

    public ArrayList<Country> getCountries() {
        return countries;
    }

    public boolean isCountryHasNextPage() {
        return countryHasNextPage;
    }

    public int getLastAccessoriesPage() {
        return lastAccessoriesPage;
    }

    public boolean isAccessoriesHasNextPage() {
        return accessoriesHasNextPage;
    }
}
