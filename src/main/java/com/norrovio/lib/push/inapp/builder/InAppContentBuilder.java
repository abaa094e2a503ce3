/*
 * Fills the views of an advanced in-app screen from parsed push content. Each with-method finds
 * its target view inside the given main layout, styles it from a content object and returns the
 * builder so calls chain. A button click reports an INAPP_CALLBACK with that button's id before
 * closing the hosting activity. ConstraintSet rearranges the buttons for the chosen one- or
 * two-button layout, and the picture step decides when the screen becomes visible.
 */
package com.norrovio.lib.push.inapp.builder;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovio.helper.FontManager;
import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.R;
import com.norrovio.lib.helper.StringTools;
import com.norrovio.lib.push.AdvancedPushActionInApp;
import com.norrovio.lib.push.PushCallback;
import com.norrovio.lib.push.inapp.PushCallbackDto;
import com.norrovio.lib.push.inapp.components.ButtonAction;
import com.norrovio.lib.push.inapp.components.InAppButton;
import com.norrovio.lib.push.inapp.content.ButtonContent;
import com.norrovio.lib.push.inapp.content.ButtonsOption;
import com.norrovio.lib.push.inapp.content.CloseButton;
import com.norrovio.lib.push.inapp.content.TextContent;
import com.norrovio.model.Event;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class InAppContentBuilder {

    /**
     * The activity hosting the in-app; it supplies resources and new views and is finished when
     * the user takes an action.
     */
    private AdvancedPushActionInApp pushActionInApp;
    /**
     * Root layout that must contain every id looked up below. A missing id gives a null view and a
     * NullPointerException on its first use.
     */
    private LinearLayout mainLayout;

    public InAppContentBuilder(AdvancedPushActionInApp pushActionInApp, LinearLayout mainLayout) {
        this.pushActionInApp = pushActionInApp;
        this.mainLayout = mainLayout;
    }

    /**
     * The close button shows an icon glyph: the shape's string resource supplies the character and
     * the FontAwesome typeface draws it. Color.parseColor throws IllegalArgumentException for a
     * color string it cannot parse, such as an empty one.
     */
    public InAppContentBuilder withCloseButton(final CloseButton closeButton, final Bundle bundle, final Context context) {
        Button closeBut = (Button) mainLayout.findViewById(R.id.exitButton);
        Typeface fontAwesome = FontManager.getTypeface(pushActionInApp.getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(closeBut, fontAwesome);
        closeBut.setText(pushActionInApp.getResources().getString(closeButton.getShape().getResourceId()));
        closeBut.setTextColor(Color.parseColor(closeButton.getColor()));
        closeBut.setTextSize(20);
        closeBut.setBackgroundColor(Color.TRANSPARENT);
        closeBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DTO is built at click time from the captured bundle. The close button's own
                // id is sent, so a close is reported like any other button.
                PushCallbackDto callbackDto = new PushCallbackDto(bundle);
                AmMonitor.sendGcmActionCallbackAsync(context, callbackDto, PushCallback.ACTION_TAKEN, Event.EventType.INAPP_CALLBACK,
                        closeButton.getId());
                pushActionInApp.finish();
            }
        });
        return this;
    }

    /**
     * The title is a new TextView added to the header frame, so calling this twice stacks two
     * titles. Its text is read as HTML.
     */
    public InAppContentBuilder withTittle(TextContent titleContent) {
        TextView title = new TextView(pushActionInApp);
        title.setText(Html.fromHtml(titleContent.getText()));
        title.setTextColor(Color.parseColor(titleContent.getFontColor()));
        title.setTextSize(titleContent.getFontSize());
        // The alignment's gravity is OR-ed with CENTER_VERTICAL, which keeps the title vertically
        // centred in the header whatever its horizontal alignment.
        title.setGravity(titleContent.getAlign().getGravity() | Gravity.CENTER_VERTICAL);
        FrameLayout topLayout = (FrameLayout) mainLayout.findViewById(R.id.topLayoutHeader);
        topLayout.addView(title);
        return this;
    }

    /**
     * The background container stays hidden until the picture is ready. Picasso loads the url
     * asynchronously behind a placeholder; success reveals the container, and failure finishes the
     * activity so no half-built in-app appears. With no picture url the container is revealed at
     * once.
     */
    public InAppContentBuilder withPicture(String pictureUrl) {
        if (StringTools.hasLength(pictureUrl)) {
            ImageView pictureImage = (ImageView) mainLayout.findViewById(R.id.middleLayoutImage);
            Picasso.with(pictureImage.getContext())
                    .load(pictureUrl)
                    .placeholder(R.drawable.load_pixel)
                    .fit()
                    .centerInside()
                    .into(pictureImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            pushActionInApp.findViewById(R.id.constraintBackground).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            pushActionInApp.finish();
                        }
                    });
        } else {
            pushActionInApp.findViewById(R.id.constraintBackground).setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Unlike the title, the description reuses the existing middle text view, so a second call
     * overwrites the first.
     */
    public InAppContentBuilder withDescription(TextContent descriptionContent) {
        TextView description = (TextView) mainLayout.findViewById(R.id.middleLayoutText);
        description.setGravity(descriptionContent.getAlign().getGravity());
        description.setTextSize(descriptionContent.getFontSize());
        description.setText(Html.fromHtml(descriptionContent.getText()));
        description.setTextColor(Color.parseColor(descriptionContent.getFontColor()));
        return this;
    }

    public InAppContentBuilder withButtons(ButtonsOption buttonsOption, InAppButton inAppButton, Bundle bundle, Context context) {

        ConstraintLayout bottomLayout = (ConstraintLayout) mainLayout.findViewById(R.id.bottomLayout);
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies the layout's current constraints, so the connections below are added on
        // top of the XML ones instead of replacing them all when applied.
        constraintSet.clone(bottomLayout);

        // A layout value without a case here leaves both buttons as the XML defines them.
        switch (inAppButton) {
            case ONE_BUTTON:
                oneButtonLayoutBuild(buttonsOption, bottomLayout, constraintSet, bundle, context);
                break;
            case DOUBLE_BELOW_BUTTON:
                doubleBellowButtonResolver(buttonsOption, bottomLayout, constraintSet, bundle, context);
                break;
            case DOUBLE_BUTTON:
                doubleButtonResolver(buttonsOption, bottomLayout, constraintSet, bundle, context);
                break;
        }
        return this;
    }


    private void oneButtonLayoutBuild(ButtonsOption buttonsOption, ConstraintLayout bottomLayout, ConstraintSet constraintSet, Bundle bundle, Context context) {

        Button firstButton = (Button) bottomLayout.findViewById(R.id.firstButton);
        firstButton = buildButton(buttonsOption.getFirstButton(), firstButton, bundle, context);

        // Connecting both sides to the bottom layout centres the single button horizontally. The
        // second button is not touched in this arrangement.
        constraintSet.connect(firstButton.getId(), ConstraintSet.LEFT, bottomLayout.getId(), ConstraintSet.LEFT);
        constraintSet.connect(firstButton.getId(), ConstraintSet.RIGHT, bottomLayout.getId(), ConstraintSet.RIGHT);
        constraintSet.applyTo(bottomLayout);
    }

    private void doubleBellowButtonResolver(ButtonsOption buttonsOption, ConstraintLayout bottomLayout, ConstraintSet constraintSet, Bundle bundle, Context context) {
        Button firstButton = (Button) bottomLayout.findViewById(R.id.firstButton);
        firstButton = buildButton(buttonsOption.getFirstButton(), firstButton, bundle, context);
        Button secondButton = (Button) bottomLayout.findViewById(R.id.secondButton);
        secondButton = buildButton(buttonsOption.getSecondButton(), secondButton, bundle, context);

        // Both buttons are centred horizontally, and the second sits 15 pixels below the first,
        // giving a vertical stack.
        constraintSet.connect(firstButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(firstButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        constraintSet.connect(firstButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

        constraintSet.connect(secondButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(secondButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        constraintSet.connect(secondButton.getId(), ConstraintSet.TOP, firstButton.getId(), ConstraintSet.BOTTOM, 15);
        constraintSet.applyTo(bottomLayout);

    }

    private void doubleButtonResolver(ButtonsOption buttonsOption, ConstraintLayout bottomLayout, ConstraintSet constraintSet, Bundle bundle, Context context) {
        Button firstButton = (Button) bottomLayout.findViewById(R.id.firstButton);
        firstButton = buildButton(buttonsOption.getFirstButton(), firstButton, bundle, context);
        Button secondButton = (Button) bottomLayout.findViewById(R.id.secondButton);
        secondButton = buildButton(buttonsOption.getSecondButton(), secondButton, bundle, context);

        constraintSet.connect(firstButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(firstButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(firstButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // Linking first's right to second's left and second's left to first's right forms a
        // horizontal chain. The two buttons therefore sit side by side across the layout, each
        // vertically centred.
        constraintSet.connect(firstButton.getId(), ConstraintSet.RIGHT, secondButton.getId(), ConstraintSet.LEFT);

        constraintSet.connect(secondButton.getId(), ConstraintSet.LEFT, firstButton.getId(), ConstraintSet.RIGHT);
        constraintSet.connect(secondButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(secondButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(secondButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        constraintSet.applyTo(bottomLayout);
    }

    /**
     * Styles an existing button from its content and attaches the click behaviour for its action.
     * The same button is returned so callers can use its id in constraints.
     */
    private Button buildButton(final ButtonContent buttonContent, final Button button, final Bundle bundle, final Context context) {
        button.setText(Html.fromHtml(buttonContent.getContent().getText()));
        button.setTextColor(Color.parseColor(buttonContent.getContent().getFontColor()));
        button.setBackgroundColor(Color.parseColor(buttonContent.getColor()));
        button.setGravity(buttonContent.getContent().getAlign().getGravity());
        button.setTextSize(buttonContent.getContent().getFontSize());
        final String actionId = buttonContent.getId();
        GradientDrawable shape = new GradientDrawable();
        // The shape value scales the corner radius in steps of 5 pixels; for example, shape 2
        // gives a 10 px radius.
        shape.setCornerRadius(buttonContent.getShape() * 5);
        shape.setColor(Color.parseColor(buttonContent.getColor()));
        // setBackground exists only from API 16. On older devices the flat background color set
        // above stays and the corners are square.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(shape);
        }
        // Built once per button and captured by its click listener, so the callback carries the
        // push ids as they were when the screen was built.
        final PushCallbackDto pushCallbackDto = new PushCallbackDto(bundle);

        // An action without a case here leaves the button with no click listener.
        switch (buttonContent.getAction()) {
            // Close and custom actions behave alike: both report the button id and close the
            // in-app.
            case CLOSE:
            case CUSTOM_ACTION:
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AmMonitor.sendGcmActionCallbackAsync(context, pushCallbackDto, PushCallback.ACTION_TAKEN, Event.EventType.INAPP_CALLBACK, actionId);
                        pushActionInApp.finish();
                    }
                });
                break;
            case VOUCHER:
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The action content is copied under the label VOUCHER. The callback is
                        // sent even when no clipboard service is returned, and the activity closes
                        // either way.
                        ClipboardManager clipboard = (ClipboardManager) pushActionInApp.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText(ButtonAction.VOUCHER.toString(), buttonContent.getActionContent());
                        AmMonitor.sendGcmActionCallbackAsync(context, pushCallbackDto, PushCallback.ACTION_TAKEN, Event.EventType.INAPP_CALLBACK, actionId);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clipData);
                        }
                        pushActionInApp.finish();
                    }
                });
                break;
            case DEEP_LINK:
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AmMonitor.sendGcmActionCallbackAsync(context, pushCallbackDto, PushCallback.ACTION_TAKEN, Event.EventType.INAPP_CALLBACK, actionId);
                        // The action content is opened as a view intent before the in-app closes; a
                        // link that no installed app opens just closes it.
                        Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buttonContent.getActionContent()));
                        try {
                            pushActionInApp.startActivity(deepLinkIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        pushActionInApp.finish();
                    }
                });
                break;
        }
        return button;
    }

}
