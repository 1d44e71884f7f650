/*
 * Shows the details of the store held as selected in the app's shared data and lets the user mark
 * it as favorite, open it on a map, call it, email it on one channel, and browse the menu.
 * onCreate reads the selected store and compares its id with the favorite returned by DBManager.
 * If no favorite exists yet, the selected store is saved as the favorite first. The click
 * listeners then start other activities. selectedLocation is shared with the favorite and map
 * listeners, and phoneNumber with the call listener; all of them read these fields at click time.
 */
package com.lannezo.mobidines;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.vo.StoreLocationVo;

import java.util.ArrayList;

public class LocationDetailsActivity extends BaseActivity {

    // Control Panels
    private LinearLayout favoritesPanel = null;
    // Texts
    private TextView favoriteLocationText = null;
    // Current selected location
    private StoreLocationVo selectedLocation;
    /**
     * Starts as the placeholder string resource and is replaced only when the store has a
     * non-empty phone number.
     */
    private String phoneNumber = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.location_details_activity);
        this.setTitle(getResources().getString(R.string.LocationDetailsActivity_onCreate_title));

        // Set background
        LinearLayout layout = (LinearLayout) findViewById(R.id.location_details_activity_main_layout);
        // The background bitmap comes from the channel's own background.png asset rather than from
        // app resources.
        BitmapDrawable bd = new BitmapDrawable(getBitmapFromChannel("background.png"));
        layout.setBackgroundDrawable(bd);

        // Current selected store
        selectedLocation = getAppSharedData().getSelectedStore();
        // Check if this location is the favorite
        StoreLocationVo favLocation = DBManager.getInstance().getFavoriteLocation(this);
        // If there's no favorite, set this location as the favorite
        if (favLocation == null) {
            // Saving first means the id comparison below always matches, so on a first visit this
            // store shows as the favorite with the panel disabled.
            setAsFavoriteLocation();
            favLocation = selectedLocation;
        }
        // Set favorites panel
        favoritesPanel = (LinearLayout) findViewById(R.id.location_details_activity_favorites_panel);
        favoriteLocationText = (TextView) findViewById(R.id.location_details_activity_favorites_text);
        // The selected store's id must be non-null here, because equals is called on it.
        if (selectedLocation.getId().equals(favLocation.getId())) {
            // This location is the favorite
            favoritesPanel.setClickable(false);
            // Clicks are disabled because the store is already the favorite; the label and icon
            // switch to their favorite state.
            favoriteLocationText.setText(getResources().getString(R.string.LocationDetailsActivity_onCreate_favoriteLocationText_text));
            ImageView favoritesIcon = (ImageView) findViewById(R.id.location_details_activity_favorites_icon);
            favoritesIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.favorites_icon));
        } else {
            // This location is NOT the favorite, enable button
            favoritesPanel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Saves the store, then applies the same disabled look as the already-favorite
                    // branch, so further taps do nothing.
                    setAsFavoriteLocation();
                    favoritesPanel.setClickable(false);
                    favoriteLocationText.setText(getResources().getString(R.string.LocationDetailsActivity_onCreate_favoriteLocationText_text));
                    ImageView favoritesIcon = (ImageView) findViewById(R.id.location_details_activity_favorites_icon);
                    favoritesIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.favorites_icon));
                }
            });
        }

        TextView nameText = (TextView) findViewById(R.id.location_details_activity_location_name);
        nameText.setText(selectedLocation.getName());
        // Address button
        TextView addressText = (TextView) findViewById(R.id.location_details_activity_location_address);
        addressText.setText(selectedLocation.getFullAddress());
        addressText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The map viewer gets its locations through a static setter rather than the
                // intent, so the list must be set before startActivity; here it holds only this
                // store.
                ArrayList<StoreLocationVo> locationList = new ArrayList<StoreLocationVo>();
                locationList.add(selectedLocation);
                MapLocationViewerActivity.setLocationList(locationList);
                Intent myIntent = new Intent(LocationDetailsActivity.this, MapLocationViewerActivity.class);
                // This activity's class is passed as a Serializable extra, and oneLocation=true
                // marks the single-store case for the map screen.
                myIntent.putExtra("ACTIVITY_TO_CALL", LocationDetailsActivity.class);
                myIntent.putExtra("oneLocation", true);
                startActivity(myIntent);
            }
        });

        // Phone
        TextView phoneText = (TextView) findViewById(R.id.location_details_activity_phone_text);

        // When the store has no number, the placeholder text is shown and no call listener is
        // attached, so the row cannot be tapped to dial.
        phoneNumber = getResources().getString(R.string.LocationDetailsActivity_onCreate_phoneNumber_text);
        if (selectedLocation.getPhoneNumber() != null && selectedLocation.getPhoneNumber().length() > 0) {
            phoneNumber = selectedLocation.getPhoneNumber();

            // Callable number
            LinearLayout callPhoneRow = (LinearLayout) findViewById(R.id.location_details_activity_phone_item);
            callPhoneRow.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        // ACTION_CALL dials immediately instead of opening the dialer, and it
                        // relies on the call-phone permission.
                        callIntent.setData(Uri.parse("tel:" + phoneNumber));
                        startActivity(callIntent);
                    } catch (ActivityNotFoundException e) {
                        // No activity can handle the call, ignore
                    }
                }
            });
        }
        phoneText.setText(phoneNumber);


        // Show email address only for a specific channel
        if (ComManager.defaultChannel.equals("quarterdeck")) {
            // Email address
            TextView emailText = (TextView) findViewById(R.id.location_details_activity_email_text);
            emailText.setText("info@restaurant.example");
            LinearLayout emailRow = (LinearLayout) findViewById(R.id.location_details_activity_email_item);
            emailRow.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // ACTION_SEND with a text/html type lets any app that handles that type
                    // receive the message; the subject and body start empty.
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/html");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "info@restaurant.example");
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

                    startActivity(emailIntent);
                }
            });
        } else {
            LinearLayout emailRow = (LinearLayout) findViewById(R.id.location_details_activity_email_item);
            emailRow.setVisibility(View.GONE);
            View emailDivider = findViewById(R.id.location_details_activity_email_divider);
            emailDivider.setVisibility(View.GONE);
        }

        // Open hours
        if (selectedLocation.getOpenHours() != null && selectedLocation.getOpenHours().length() > 0) {
            // When the open hours are missing or empty, the layout's default text stays in place.
            TextView openHoursText = (TextView) findViewById(R.id.location_details_activity_location_open_hours);
            openHoursText.setText(selectedLocation.getOpenHours());
        }

        // Browse menu

        LinearLayout browseMenu = (LinearLayout) findViewById(R.id.location_details_activity_browse_menu);
        browseMenu.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = null;
                // A null ordering link opens the built-in category browser; any non-null link,
                // even an empty one, opens the custom ordering page instead.
                if (getAppSharedData().getAppOrderingLink() == null) {
                    myIntent = new Intent(LocationDetailsActivity.this, CategoriesActivity.class);
                } else {
                    myIntent = new Intent(LocationDetailsActivity.this, CustomOrderingPageActivity.class);
                }
                startActivity(myIntent);
            }
        });

        // If there's no promotion message, remove panel completely
        if (selectedLocation.getMessage() != null && selectedLocation.getMessage().trim().length() > 0) {
            // trim() makes a whitespace-only message count as none.
            TextView promotionText = (TextView) findViewById(R.id.location_details_activity_promotion_text);
            promotionText.setText(selectedLocation.getMessage());
        } else {
            LinearLayout promotionPanel = (LinearLayout) findViewById(R.id.location_details_activity_promotions_panel);
            // Removing the panel from the root layout drops it from the view tree instead of only
            // hiding it.
            layout.removeView(promotionPanel);
        }
    }

    /**
     * Persists the current selectedLocation through the DBManager singleton. It runs in onCreate
     * when no favorite exists and from the favorites panel click.
     */
    private void setAsFavoriteLocation() {
        DBManager.getInstance().saveFavoriteLocation(selectedLocation, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
