/*
 * Hosts four tabs that each embed a whole activity: home, locations list, about and profile, in
 * that order. On creation it opens the locations tab when no favorite location is stored;
 * otherwise the first tab stays selected. When it finishes, it also finishes the MainActivity
 * instance.
 */
package com.lannezo.mobidines;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.vo.StoreLocationVo;

public class MainMenuActivity extends TabActivity {

    /**
     * Public and static so other code can reach the tab host; it holds the host of the most
     * recently created instance.
     */
    public static TabHost tabHost;
    private TabHost.TabSpec firstTabSpec;
    private TabHost.TabSpec secondTabSpec;
    private TabHost.TabSpec thirdTabSpec;
    private TabHost.TabSpec fourthTabSpec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu_tab);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);


        this.firstTabSpec = tabHost.newTabSpec("tab1");
        this.secondTabSpec = tabHost.newTabSpec("tab2");
        this.thirdTabSpec = tabHost.newTabSpec("tab3");
        this.fourthTabSpec = tabHost.newTabSpec("tab4");

        firstTabSpec.setIndicator(getResources().getString(R.string.MainMenuActivity_firstTabSpec_label),
                getResources().getDrawable(R.drawable.ic_home));
        secondTabSpec.setIndicator(getResources().getString(R.string.MainMenuActivity_secondTabSpec_label),
                getResources().getDrawable(R.drawable.ic_locations));
        thirdTabSpec.setIndicator(getResources().getString(R.string.MainMenuActivity_thirdTabSpec_label),
                getResources().getDrawable(R.drawable.ic_about));
        fourthTabSpec.setIndicator(getResources().getString(R.string.MainMenuActivity_fourthTabSpec_label),
                getResources().getDrawable(R.drawable.ic_profile));

        firstTabSpec.setContent(new Intent(this, HomeActivity.class));
        secondTabSpec.setContent(new Intent(this, LocationsListActivity.class));
        thirdTabSpec.setContent(new Intent(this, AboutActivity.class));
        fourthTabSpec.setContent(new Intent(this, ProfileActivity.class));

        tabHost.addTab(firstTabSpec);
        tabHost.addTab(secondTabSpec);
        tabHost.addTab(thirdTabSpec);
        tabHost.addTab(fourthTabSpec);

        // We check whether a favorite location was previously set
        StoreLocationVo favoriteLocation = DBManager.getInstance().getFavoriteLocation(this);

        // Index 1 is the second tab added, the locations list.
        if (favoriteLocation == null) {
            tabHost.setCurrentTab(1);
        }
    }

    @Override
    protected void onDestroy() {

        // isFinishing is false when the system destroys the activity only to recreate it, so
        // MainActivity is ended only when this activity really finishes.
        if (isFinishing()) {
            if (MainActivity.getInstance() != null ) {
                MainActivity.getInstance().finish();
            }
        }
        super.onDestroy();
    }
}
