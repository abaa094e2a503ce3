/*
 * Shows one recipe as a list view: a header, a header body and a footer hold the recipe summary,
 * and an info tab and a preparation tab switch the rows between no steps and the recipe steps. The
 * recipe comes either from the arguments or, fetched by id in onViewCreated, from the details
 * response handled by onRecipeDetailsResponse; either way updateView fills the views. Menu items
 * toggle the shopping list, liked and preferred state. Like and prefer requests go through Bridge,
 * and their results come back as Otto events while the fragment is resumed, each replacing the
 * stored current user. The host activity gets callbacks through RecipeDetailsInterface, held only
 * between attach and detach.
 */
package com.dratatro.ricettario.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.activities.ProfileActivity;
import com.dratatro.ricettario.adapters.RecipeStepsAdapter;
import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.api.responses.AddToLikeResponse;
import com.dratatro.ricettario.api.responses.AddToPreferResponse;
import com.dratatro.ricettario.api.responses.RecipeDetailsResponse;
import com.dratatro.ricettario.api.responses.RemoveRecipeFromLikedResponse;
import com.dratatro.ricettario.api.responses.RemoveRecipeFromPreferredResponse;
import com.dratatro.ricettario.fragments.dialogs.VocalStepsDialog;
import com.dratatro.ricettario.interfaces.RecipeDetailsInterface;
import com.dratatro.ricettario.models.Recipe;
import com.dratatro.ricettario.models.RecipeStep;
import com.dratatro.ricettario.models.User;
import com.dratatro.ricettario.tools.ExceptionHandler;
import com.dratatro.ricettario.tools.PersistentDataUtils;
import com.dratatro.ricettario.tools.ShoppingListUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecipeDetailsFragment extends Fragment
{
    /**
     * Argument keys for a serialized recipe and for a recipe id; each factory below stores one or
     * the other.
     */
    private static final String KEY_RECIPE = "recipe";
    private static final String KEY_RECIPE_ID = "recipe_id";

    private Button preparation;
    private Button info;
    private View footer;
    private View headerBody;
    private View header;
    /**
     * Host callbacks, set in onAttach and cleared in onDetach, so this is null outside that
     * window, which is why most callers check it.
     */
    private RecipeDetailsInterface inter;
    private Picasso picasso;
    /**
     * Null until the arguments hold a recipe or a details response arrives; menu handling returns
     * early while it is null.
     */
    private Recipe recipe;
    /**
     * Read with getLong, so it is 0 when the fragment was built from a recipe rather than an id.
     */
    private Long recipeId;

    private TextView userName;
    private ImageView image;
    private ImageView avatar;
    private TextView titleText;
    private TextView likesNumber;
    private ImageView difficultyImage;
    private ImageView priceImage;
    private TextView category;
    private TextView description;
    private View userInfoView;
    private ListView list;
    private Button shareButton;
    private TextView cookingModeText;
    private TextView portionsText;
    private ImageView videoImage;
    private ImageView footerLike;
    /**
     * Steps of the current recipe, given to the adapter only when the preparation tab is chosen.
     */
    private ArrayList<RecipeStep> steps;
    private Button vocalButton;

    /**
     * Set when the options menu is inflated; onOptionsItemSelected compares item ids against
     * these, so the menu must exist before a selection.
     */
    private MenuItem shoppingItem;
    private MenuItem preferItem;
    private MenuItem likeItem;
    private RecipeStepsAdapter adapter;

    private Tracker mTracker;

    /**
     * Create a new Fragment instance
     *
     * @param recipe recipe to be showed
     * @return fragment with the recipe data
     */
    public static RecipeDetailsFragment newInstance( final Recipe recipe )
    {
        // The recipe is stored as a Serializable in the arguments bundle, which the fragment keeps
        // when it is re-created.
        final Bundle bundle = new Bundle();
        bundle.putSerializable( KEY_RECIPE, recipe );
        final RecipeDetailsFragment fragment = new RecipeDetailsFragment();
        fragment.setArguments( bundle );
        return fragment;
    }

    /**
     * Create a new fragment instance with a recipe id
     *
     * @param recipeId recipe id
     * @return fragment with recipe id
     */
    public static RecipeDetailsFragment newInstace( final Long recipeId )
    {
        // Only the id is stored; the details are requested from the server once the view exists.
        final Bundle bundle = new Bundle();
        bundle.putLong( KEY_RECIPE_ID, recipeId );
        final RecipeDetailsFragment fragment = new RecipeDetailsFragment();
        fragment.setArguments( bundle );
        return fragment;
    }

    @Override
    public void onCreate( final Bundle savedInstanceState )
    {
        //catch all the uncaught exceptions
        Thread.setDefaultUncaughtExceptionHandler( new ExceptionHandler() );

        super.onCreate( savedInstanceState );
        picasso = KenwoodApp.getInstance().getPicassoInstance();
        if( getArguments() != null )
        {
            // Both keys are read whichever factory was used: a missing recipe gives null and a
            // missing id gives 0.
            recipe = ( Recipe ) getArguments().getSerializable( KEY_RECIPE );
            if ( recipe != null )
            {
                steps = recipe.getSteps();
            }
            recipeId = getArguments().getLong( KEY_RECIPE_ID );
        }

        setHasOptionsMenu( true );

        // getActivity() is available here because onCreate runs after onAttach.
        mTracker = ( ( KenwoodApp ) getActivity().getApplication() ).getDefaultTracker();
    }

    @Override
    public void onCreateOptionsMenu( final Menu menu, final MenuInflater inflater )
    {
        super.onCreateOptionsMenu( menu, inflater );
        inflater.inflate( R.menu.recipe_details, menu );
        likeItem = menu.findItem( R.id.menu_recipe_details_like );
        preferItem = menu.findItem( R.id.menu_recipe_details_prefer );
        shoppingItem = menu.findItem( R.id.menu_recipe_details_shopping );

        // Without a recipe the items keep the icons from the menu resource; once details arrive,
        // updateView invalidates the menu and this runs again with the recipe.
        if ( recipe == null )
        {
            return;
        }

        // Each icon shows the current state, so any toggle must invalidate the menu for the icon
        // to change.
        if ( KenwoodApp.getInstance().isLikedRecipe( recipe.getId() ) )
        {
            likeItem.setIcon( R.drawable.like_recipe_selected );
        }
        else
        {
            likeItem.setIcon( R.drawable.like_recipe );
        }

        if ( KenwoodApp.getInstance().isPreferredRecipe( recipe.getId() ) )
        {
            preferItem.setIcon( R.drawable.favorite_recipe_selected );
        }
        else
        {
            preferItem.setIcon( R.drawable.favorite_recipe );
        }

        if ( ShoppingListUtils.hasRecipe( recipe ) )
        {
            shoppingItem.setIcon( R.drawable.shopping_list_selected );
        }
        else
        {
            shoppingItem.setIcon( R.drawable.shopping_list );
        }
    }

    @Override
    public boolean onOptionsItemSelected( final MenuItem item )
    {
        // Until the details arrive there is no recipe to act on.
        if ( recipe == null )
        {
            // Returning true consumes the click, so no other handler acts on it either.
            return true;
        }

        //if is shopping list
        if ( item.getItemId() == shoppingItem.getItemId() )
        {
            // The shopping list needs no login, so it is handled before the signed-in check below.
            if ( ShoppingListUtils.hasRecipe( recipe ) )
            {
                //if the recipe is in the shopping list we delete the recipe
                ShoppingListUtils.deleteRecipe( recipe );
                if ( inter != null )
                {
                    inter.onShoppingList( recipe, false );
                }
            }
            else
            {
                ShoppingListUtils.saveRecipe( recipe );
                if ( inter != null )
                {
                    inter.onShoppingList( recipe, true );
                }
            }

            if ( inter != null )
            {
                // Rebuilds the menu so onCreateOptionsMenu swaps the shopping icon.
                inter.invalidateOptionsMenu();
            }

            return true;
        }

        // Like and prefer need a signed-in user; without one, a dialog offers signup and the click
        // is consumed.
        if ( KenwoodApp.getInstance().getMe() == null )
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
            builder.setMessage( getString( R.string.you_must_be_logged ) );
            builder.setPositiveButton( getString( R.string.register ), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( final DialogInterface dialog, final int which )
                {
                    inter.showSignup();
                }
            } );
            builder.show();
            return true;
        }
        else
        {
            if ( item.getItemId() == likeItem.getItemId() )
            {
                // The request only goes out here; the icon and the stored user change in the
                // response handlers below. The host is told the intended new state at once.
                if ( KenwoodApp.getInstance().isLikedRecipe( recipe.getId() ) )
                {
                    Bridge.removeRecipeFromLiked( recipe.getId() );
                    if ( inter != null )
                    {
                        inter.onFavorite( recipe, false );
                    }
                }
                else
                {
                    Bridge.addRecipeToLiked( recipe.getId() );
                    if ( inter != null )
                    {
                        inter.onFavorite( recipe, true );
                    }
                }
            }
            else if ( item.getItemId() == preferItem.getItemId() )
            {
                // Unlike the like toggle, the host gets no callback here; only the response
                // handler changes state.
                if ( KenwoodApp.getInstance().isPreferredRecipe( recipe.getId() ) )
                {
                    Bridge.removeRecipeFromPreferred( recipe.getId() );
                }
                else
                {
                    Bridge.addRecipeToPreferred( recipe.getId() );
                }
            }
        }

        // Like, prefer and any other item reach the superclass, which returns false for unhandled
        // items by default.
        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Otto delivers events only to registered subscribers, so responses posted between onPause
        // and the next onResume do not reach this fragment.
        KenwoodApp.getInstance().getHttpBus().register( this );
    }

    @Override
    public void onPause()
    {
        super.onPause();
        KenwoodApp.getInstance().getHttpBus().unregister( this );
    }

    //bus functions
    @Subscribe
    public void onRemoveRecipeFromLikedResponse( final RemoveRecipeFromLikedResponse response )
    {
        // Error responses are ignored, so the icons stay as they were.
        if ( !response.hasError() )
        {
            // Storing the user comes first, so the liked check below reflects the app state after
            // the returned user is saved.
            saveNewUser( response.getUser() );

            if ( inter != null )
            {
                inter.invalidateOptionsMenu();
            }

            // Only reached after a like request, which can start only once a recipe was set by the
            // menu or by updateView.
            if ( KenwoodApp.getInstance().isLikedRecipe( recipe.getId() ) )
            {
                footerLike.setImageResource( R.drawable.ic_likes_selected );
            }
            else
            {
                footerLike.setImageResource( R.drawable.ic_likes );
            }
        }
    }

    @Subscribe
    public void onRecipeDetailsResponse( final RecipeDetailsResponse response )
    {
        if ( !response.hasError() )
        {
            // Replaces any recipe from the arguments and keeps the steps field in step with it.
            this.recipe = response.getRecipe();
            if ( recipe != null )
            {
                steps = recipe.getSteps();
            }
            // Fills the views bound in onViewCreated; this handler runs only while resumed, so
            // those fields are already set.
            updateView();
        }
    }

    @Subscribe
    public void onAddToLikedResponse( final AddToLikeResponse response )
    {
        if ( !response.hasError() )
        {
            saveNewUser( response.getUser() );

            if ( inter != null )
            {
                inter.invalidateOptionsMenu();
            }

            if ( KenwoodApp.getInstance().isLikedRecipe( recipe.getId() ) )
            {
                footerLike.setImageResource( R.drawable.ic_likes_selected );
            }
            else
            {
                footerLike.setImageResource( R.drawable.ic_likes );
            }
        }
    }

    @Subscribe
    public void onRemoveRecipeFromPreferredResponse( final RemoveRecipeFromPreferredResponse response )
    {
        if ( !response.hasError() )
        {
            // Prefer has no footer icon, so only the menu is refreshed.
            saveNewUser( response.getUser() );

            if ( inter != null )
            {
                inter.invalidateOptionsMenu();
            }
        }
    }

    @Subscribe
    public void onAddToPreferredResponse( final AddToPreferResponse response )
    {
        if ( !response.hasError() )
        {
            saveNewUser( response.getUser() );

            if ( inter != null )
            {
                inter.invalidateOptionsMenu();
            }

            // Only the add-to-preferred result is reported to analytics; removing a preferred
            // recipe sends no event.
            mTracker.send( new HitBuilders.EventBuilder().setCategory( getString( R.string.analytics_event_category_recipe ) ).setAction( getString( R.string.analytics_event_action_add_favorites ) ).build() );
        }
    }

    //other fuinctions
    private void saveNewUser( final User user )
    {
        // Sets the in-memory user and also saves it, so both copies hold the user the server
        // returned.
        KenwoodApp.getInstance().setMe( user );
        PersistentDataUtils.saveCurrentUser( user );
    }

    @Nullable
    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        // One analytics event per view creation, so a fragment brought back from the back stack
        // counts again.
        mTracker.send( new HitBuilders.EventBuilder().setCategory( getString( R.string.analytics_event_category_recipe ) ).setAction( getString( R.string.analytics_event_action_single_recipe ) ).build() );

        // These three layouts are inflated with a null root and stay detached until updateView
        // adds them to the list; onViewCreated looks up their child views.
        header = inflater.inflate( R.layout.header_recipe_details, null );
        footer = inflater.inflate( R.layout.footer_recipe_details, null );
        headerBody = inflater.inflate( R.layout.header_recipe_details_body, null );
        return inflater.inflate( R.layout.fragment_recipe_details, null );
    }

    //fragment functions
    @Override
    public void onAttach( final Context context )
    {
        super.onAttach( context );
        // The host must implement RecipeDetailsInterface; any other context makes this cast throw
        // ClassCastException.
        inter = ( RecipeDetailsInterface ) context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        inter = null;
    }

    private void updateView()
    {
        // Redraws the menu so its icons can read the now-known recipe. Called from onViewCreated
        // or the details response, both after the view fields are bound.
        inter.invalidateOptionsMenu();

        // A child of this fragment, replaced each time the view is filled, so there is only ever one.
        getChildFragmentManager().beginTransaction().replace( R.id.recipe_details_content, IngredientsFragment.newInstance( recipe ) ).commit();

        vocalButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( final View view )
            {
                if ( inter != null )
                {
                    inter.onRead( recipe );
                }

                // The tag "dialog" is the one onActivityResult uses to find this dialog and
                // forward voice results to it.
                VocalStepsDialog.newInstance( recipe ).show( getChildFragmentManager(), "dialog" );
                mTracker.send( new HitBuilders.EventBuilder().setCategory( getString( R.string.analytics_event_category_recipe ) ).setAction( getString( R.string.analytics_event_action_voice_command ) ).build() );
            }
        } );

        footerLike.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( final View v )
            {
                // The same toggle as the menu like item, but with no login check and no host
                // callback; the icon updates in the response handlers.
                if ( KenwoodApp.getInstance().isLikedRecipe( recipe.getId() ) )
                {
                    Bridge.removeRecipeFromLiked( recipe.getId() );
                }
                else
                {
                    Bridge.addRecipeToLiked( recipe.getId() );
                }
            }
        } );

        if ( KenwoodApp.getInstance().isLikedRecipe( recipe.getId() ) )
        {
            footerLike.setImageResource( R.drawable.ic_likes_selected );
        }
        else
        {
            footerLike.setImageResource( R.drawable.ic_likes );
        }

        userInfoView = header.findViewById( R.id.recipe_details_user_info );
        // The profile click is wired only when the owner flag is false, the same case in which the
        // user's name and avatar are shown below.
        if ( !recipe.isKenwoodOwner() )
        {
            userInfoView.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( final View v )
                {
                    final Intent intent = new Intent( getActivity(), ProfileActivity.class );
                    intent.putExtra( "user", recipe.getUser() );
                    startActivity( intent );
                }
            } );
        }

        shareButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( final View v )
            {
                if ( inter != null )
                {
                    inter.onShare( recipe );
                }

                shareIntent( recipe.getUrl() );
                mTracker.send( new HitBuilders.EventBuilder().setCategory( getString( R.string.analytics_event_category_recipe ) ).setAction( getString( R.string.analytics_event_action_share ) ).build() );
            }
        } );
        // The adapter starts with no steps, matching the info tab that is selected below.
        adapter = new RecipeStepsAdapter( getActivity(), null );
        list.setAdapter( adapter );
        // Order matters: header is the first header view, headerBody the second, and footer sits
        // at the end. The tab handlers rely on a count of 2 meaning headerBody is present.
        list.addHeaderView( header );
        list.addFooterView( footer );
        list.addHeaderView( headerBody );

        adapter.setOnStepImageClickListener( new RecipeStepsAdapter.OnStepImageClickListener()
        {
            @Override
            public void onStemImageClicked( final String imageUrl, final ImageView imageView )
            {
                inter.showRecipeStepImage( imageUrl, imageView );
            }
        } );

        // Concatenating with an empty string passes a CharSequence; passing the number alone would
        // pick setText(int) and treat it as a string resource id.
        likesNumber.setText( "" + recipe.getLikeCount() );
        description.setText( recipe.getDescription() );
        category.setText( recipe.getCourseName() );

        info.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( final View view )
            {
                if ( inter != null )
                {
                    inter.onInfo( recipe );
                }

                info.setSelected( true );
                preparation.setSelected( false );

                adapter.updateData( null );

                // Re-adds the body only if the preparation tab removed it: the count is 1 after
                // removal, 1 < 2 adds it back to give 2, and a second info click sees 2 and adds
                // nothing.
                if ( list.getHeaderViewsCount() < 2 )
                {
                    list.addHeaderView( headerBody );
                }
            }
        } );

        preparation.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( final View view )
            {
                if ( inter != null )
                {
                    inter.onSteps( recipe );
                }

                info.setSelected( false );
                preparation.setSelected( true );

                adapter.updateData( steps );

                // Drops the body so step rows follow the main header directly; a second click sees
                // a count of 1 and does nothing.
                if ( list.getHeaderViewsCount() > 1 )
                {
                    list.removeHeaderView( headerBody );
                }
            }
        } );

        // by default we start with the info section.
        info.setSelected( true );

        titleText.setText( recipe.getTitle() );
        // When the owner flag is set, a fixed name string is shown; otherwise the owning user's
        // full name is shown.
        userName.setText( recipe.isKenwoodOwner() ? getString( R.string.chef_kenwood ) : recipe.getUser().getFullName() );

        // The play image appears only for a non-null, non-empty video URL, which opens in whatever
        // app handles ACTION_VIEW for it.
        if ( recipe.getVideoUrl() != null && !recipe.getVideoUrl().isEmpty() )
        {
            videoImage.setVisibility( View.VISIBLE );
            videoImage.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( final View v )
                {
                    //watch the url
                    final Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( recipe.getVideoUrl() ) );
                    startActivity( i );
                }
            } );
        }
        else
        {
            videoImage.setVisibility( View.GONE );
        }
        // Only the first cooking mode is shown; with none, the text is left as the layout set it.
        if ( recipe.getCookingModes() != null && recipe.getCookingModes().size() > 0 )
        {
            cookingModeText.setText( recipe.getCookingModes().get( 0 ).getName() );
        }
        // Expense and difficulty map 10 and 20 to their own icons and every other value to the 30
        // icon; for example, an expense of 15 shows the 30 price icon.
        priceImage.setImageResource( recipe.getExpence() == 10 ? R.drawable.ic_price_10 : recipe.getExpence() == 20 ? R.drawable.ic_price_20 : R.drawable.ic_price_30 );
        difficultyImage.setImageResource( recipe.getDifficulty() == 10 ? R.drawable.ic_difficulty_10 : recipe.getDifficulty() == 20 ? R.drawable.ic_difficulty_20 : R.drawable.ic_difficulty_30 );

        // portions_text is a format string filled with the portion count.
        portionsText.setText( String.format( getString( R.string.portions_text ), recipe.getPortions() ) );

        // Picasso loads each image in the background and sets it on the view when done.
        picasso.load( recipe.getImageUrl() ).into( image );
        //check if is kenwood

        if ( recipe.isKenwoodOwner() )
        {
            picasso.load( Urls.AVATAR_CHEF ).into( avatar );
        }
        else
        {
            // The placeholder shows until the user's avatar has loaded.
            picasso.load( recipe.getUser().getAvatarUrl() ).placeholder( R.drawable.profile_placeholder ).into( avatar );
        }
    }

    @Override
    public void onViewCreated( final View view, @Nullable final Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        // Only the list lives in the fragment's root view; every other field comes from the
        // detached header, body and footer inflated in onCreateView.
        list = ( ListView ) view.findViewById( R.id.recipe_details_list );
        titleText = ( TextView ) header.findViewById( R.id.header_recipe_title );
        image = ( ImageView ) header.findViewById( R.id.recipe_details_image );
        userName = ( TextView ) header.findViewById( R.id.recipe_details_name );
        avatar = ( ImageView ) header.findViewById( R.id.recipe_details_avatar );
        info = ( Button ) header.findViewById( R.id.header_recipe_info );
        preparation = ( Button ) header.findViewById( R.id.header_recipe_preparation );
        likesNumber = ( TextView ) footer.findViewById( R.id.footer_recipe_likes );
        category = ( TextView ) headerBody.findViewById( R.id.header_recipe_category );
        description = ( TextView ) headerBody.findViewById( R.id.header_recipe_description );
        portionsText = ( TextView ) headerBody.findViewById( R.id.header_recipe_portions );
        cookingModeText = ( TextView ) headerBody.findViewById( R.id.header_recipe_cooking_mode );
        shareButton = ( Button ) footer.findViewById( R.id.footer_recipe_details_share_button );
        difficultyImage = ( ImageView ) headerBody.findViewById( R.id.header_recipe_difficulty );
        priceImage = ( ImageView ) headerBody.findViewById( R.id.header_recipe_price );
        vocalButton = ( Button ) header.findViewById( R.id.header_recipe_vocal );
        footerLike = ( ImageView ) footer.findViewById( R.id.footer_recipe_details_like );
        videoImage = ( ImageView ) header.findViewById( R.id.header_recipe_video );

        // A recipe from the arguments fills the view at once; otherwise the id is sent to the
        // server and onRecipeDetailsResponse fills it later.
        if ( recipe != null )
        {
            updateView();
        }
        else
        {
            //we query the server to ge the recipe
            Bridge.getRecipeDetails( recipeId );
        }
    }

    @Override
    public void onActivityResult( final int requestCode, final int resultCode, final Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        //re send vocal results to the vocal dialog
        final Fragment fragment = getChildFragmentManager().findFragmentByTag( "dialog" );
        if ( fragment != null )
        {
            // Passes the result on unchanged; with no dialog showing, it is dropped.
            fragment.onActivityResult( requestCode, resultCode, data );
        }
    }

    //share intent
    private void shareIntent( final String text )
    {
        // Plain-text share through a system chooser; the only caller passes the recipe URL.
        final Intent sendIntent = new Intent();
        sendIntent.setAction( Intent.ACTION_SEND );
        sendIntent.setType( "text/plain" );
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET marks the chosen activity to be cleared when its
        // task is reset.
        sendIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET );
        sendIntent.putExtra( Intent.EXTRA_SUBJECT, getString( R.string.share_recipt ) );
        sendIntent.putExtra( android.content.Intent.EXTRA_TEXT, text );
        startActivity( Intent.createChooser( sendIntent, getString( R.string.how_do_you_want_share ) ) );
    }
}
