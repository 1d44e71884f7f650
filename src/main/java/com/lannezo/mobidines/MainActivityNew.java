/*
 * Shows the selected channel's store locations as a list, with a banner pager of trending items
 * above it. On each resume it reads the device position through GPSTracker and posts an XML
 * location search with Volley. The reply goes to urlPostRequestCompleted, which parses it and
 * hands the list to populateList on the UI thread. populateList fills in distances and sorts when
 * a position is known, builds one row per store, then calls getTrendingInfo. That JSON reply fills
 * the pager and starts the Timer that rotates its pages. closeWaitScreen is called from the
 * trending callbacks and from the location error callback.
 */
package com.lannezo.mobidines;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.ui.CustomPagerAdapter;
import com.lannezo.mobidines.components.ui.maps.GPSTracker;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.components.vo.base.TrendingItemInfo;
import com.lannezo.mobidines.components.xml.PogoMessageParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kxml2.io.KXmlParser;

public class MainActivityNew extends BaseActivity {

    /**
     * Recreated on every resume; its coordinates seed currentLocation before the search is sent.
     */
    private GPSTracker gpsTracker;
    /**
     * Built in getLocationsOfChannel as Android-<model>-<product>, plus /<os.version> when that
     * property exists. The request's getHeaders reads it later, when Volley sends it.
     */
    private String userAgent;

    private LinearLayout parentList;

    /**
     * Parsed store list from the latest search; populateList may fill in distances and reorder it
     * in place.
     */
    private ArrayList<StoreLocationVo> locationList;

    private ViewPager trendingPager;
    private LinearLayout trendingSection;

    private TextView trendingTitle;
    private ImageView about, profile, trendingImage;
    private CustomPagerAdapter adapter;
    /**
     * Count of trending pages; RemindTask wraps to page 0 after index pages_number - 1.
     */
    private int pages_number = 1;
    /**
     * Page rotation timer. pageSwitcher cancels any old one before starting a new one, and onPause
     * cancels it.
     */
    private Timer timer;

    /**
     * Device position used for store distances; latitude and longitude of 0 mark no fix, and
     * populateList then skips distances and sorting.
     */
    private Location currentLocation = new Location("" );
    /**
     * Counts failed location requests across calls; the fifth failure resets it to 0 and cancels
     * requests tagged locations.
     */
    private int locationReqFails = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, false);

        setContentView(R.layout.main_menu_new_layout);
        parentList = (LinearLayout) findViewById(R.id.locations_list);
        this.trendingPager = (ViewPager) findViewById(R.id.vp_trendingPager);
        this.trendingSection = (LinearLayout) findViewById(R.id.ll_trendingSection);
        this.trendingTitle = (TextView) findViewById(R.id.tv_trending_location_name);
        this.about = (ImageView) findViewById(R.id.iv_about);
        this.profile = (ImageView) findViewById(R.id.iv_profile);

        // The chained call is not null-checked, so a selected channel must already be present in
        // the shared app data.
        this.trendingTitle.setText(getAppSharedData().getSelectedChannel().getChannelName());

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // Sets the pager height from the screen width with a fixed ratio so banners keep their
        // shape. For example, a 1080 px wide screen gives 1080 / 2.22552 = 485.27, truncated to
        // 485 px.
        if (width > 0) {
            double bannersRatio = 2.22552;
            int bannersHeight = (int) (width / bannersRatio);
            ViewGroup.LayoutParams params = this.trendingPager.getLayoutParams();
            params.height = bannersHeight;
            trendingPager.setLayoutParams(params);
        }

        // Listeners
        this.about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivityNew.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        this.profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivityNew.this, ProfileActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Posts an XML formSearch message through ComManager with call id 0. The header carries the
     * selected channel's user name, password, code and version, and the body is a location search
     * form built with empty fields.
     */
    private void searchLocations(String storeIdSearchString, Double latitude, Double longitude) {


        Log.e("MainActivityNew", "Get location list" );

        showWaitScreen();

        PogoMessageParser messageParser = getMessageParser();

        String formSearch = "";
        formSearch += "<tns:PogoMessage xmlns:tns=\"http://www.menu-service.example/ComMessageSchema\" >";
        formSearch += messageParser.buildHeaderMessage("formSearch",
                getAppSharedData().getSelectedChannel().getChannelUserName(),
                getAppSharedData().getSelectedChannel().getChannelPassword(),
                getAppSharedData().getSelectedChannel().getChannelCode(),
                getAppSharedData().getSelectedChannel().getChannelVersion());
        formSearch += "<MessageBody>";
        formSearch += messageParser.buildLocationSearchFormMessage("", "", "", "", false);
        formSearch += "</MessageBody>";
        formSearch += "</tns:PogoMessage>";

        ComManager.getInstance().doAsyncPostURL(formSearch, this, 0, null, true, true);
    }

    /**
     * Sends the same formSearch request as searchLocations, but builds the whole XML by hand, adds
     * device id, model and OS version to the header, and posts it with Volley. Distances are
     * computed locally in populateList from currentLocation.
     */
    private void getLocationsOfChannel(String storeIdSearchString, Double latitude, Double longitude) {


        showWaitScreen();
        Log.e("MainActivityNew", "Get location list" );

        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(this);
        // The pogo.search.url system property overrides the endpoint; otherwise the built-in
        // default is used.
        final String url = System.getProperty("pogo.search.url", "https://api.menu-service.example/MessageServer/HandHeldMessageDispatcher");

        String deviceModel, deviceAndroidVersion, deviceName;
        deviceName = Build.MODEL;
        deviceModel = "Android-" + deviceName + "-" + Build.PRODUCT;
        // ANDROID_ID is only a starting value; the telephony block below replaces it on every
        // path.
        String deviceId = android.provider.Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        String appId = ComManager.appID;
        deviceAndroidVersion = System.getProperty("os.version");
        userAgent = deviceModel;
        String channelCode = getAppSharedData().getSelectedChannel().getChannelCode();
        // A missing os.version leaves the user agent without a version suffix and sends an empty
        // DeviceOSVersion.
        if (deviceAndroidVersion == null) {
            deviceAndroidVersion = "";
        } else {
            userAgent = userAgent + "/" + deviceAndroidVersion;
        }
        // The header field keeps at most six characters: 3.18.71-perf becomes 3.18.7, while the
        // user agent keeps the full string.
        if (deviceAndroidVersion.length() > 6)
            deviceAndroidVersion = deviceAndroidVersion.substring(0, 6);

        // Any exception from the lookup, including one from MainActivity.getInstance or
        // getDeviceId, falls back to Android-UNIDENTIFIED. A usable id is sent with an Android-
        // prefix.
        try {
            TelephonyManager mTelephonyMgr;
            mTelephonyMgr = (TelephonyManager) MainActivity.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = mTelephonyMgr.getDeviceId();
            if (deviceId != null && deviceId.trim().length() > 0) {
                deviceId = "Android-" + deviceId;
            } else {
                deviceId = "Android-UNIDENTIFIED";
            }

        } catch (Exception e) {
            deviceId = "Android-UNIDENTIFIED";
        }
        if (deviceId == null || deviceId.trim().equals("")) {
            deviceId = "Android-UNIDENTIFIED";
        }
        // The message has the formSearch layout. The header holds channel credentials, app and
        // device data, and a push context with channel code and version. The body is a
        // LocationSearchForm with every field empty.
        String temp = "";
        temp += "<tns:PogoMessage xmlns:tns=\"http://www.menu-service.example/ComMessageSchema\" >";
        temp += "<MessageHeader>";
        temp += "<clsId>formSearch</clsId>";
        temp += "<uName>" + getAppSharedData().getSelectedChannel().getChannelUserName() + "</uName>";
        temp += "<pwd>" + getAppSharedData().getSelectedChannel().getChannelPassword() + "</pwd>";
        temp += "<appId>" + appId + "</appId>";
        temp += "<appVersion>1.0.0</appVersion>";
        temp += "<deviceId>" + deviceId + "</deviceId>";
        temp += "<DeviceModel>" + deviceModel + "</DeviceModel>";
        temp += "<DeviceOSVersion>" + deviceAndroidVersion + "</DeviceOSVersion>";
        temp += "<pushMessageCtx>";
        temp += "<channelCode>" + getAppSharedData().getSelectedChannel().getChannelCode() + "</channelCode>";
        temp += "<channelVersion>" + getAppSharedData().getSelectedChannel().getChannelVersion() + "</channelVersion>";
        temp += "</pushMessageCtx>";
        temp += "</MessageHeader>";
        temp += "<MessageBody>";
        temp += "<LocationSearchForm>";
        temp += "<StoreName/>";
        temp += "<Address></Address>";
        temp += "<City></City>";
        temp += "<ZipCode></ZipCode>";
        temp += "<State/>";
        temp += "<Country/>";
        temp += "<StoreID></StoreID>";
        temp += "</LocationSearchForm>";
        temp += "</MessageBody>";
        temp += "</tns:PogoMessage>";


        // Copied to a final local so the anonymous request's getBody can read it.
        final String requestBody= temp;

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Success hands the raw XML to urlPostRequestCompleted with call id 0, the
                        // same handler the activity overrides below.
                        urlPostRequestCompleted(response, 0, MainActivityNew.this);


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this only after the retry policy below has run out, so each
                // increment is one fully failed request.
                Log.e("Volley", "Get locations request didn't work!");
                closeWaitScreen();
                locationReqFails++;

                // The check is for exactly 5, so the counter cycles. After five failures it
                // returns to 0 and any queued locations requests on this queue are cancelled; no
                // new request is started here.
                if (locationReqFails == 5) {
                    locationReqFails = 0;
                    queue.cancelAll("locations");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built when Volley sends the request, so userAgent must be set before
                // queue.add, as it is above.
                Map<String, String>  params = new HashMap<>();
                params.put("Accept-Charset","ISO-8859-1,UTF-8,US-ASCII,UTF-16BE,windows-1252,UTF-16LE,windows-1250");
                params.put("Accept-Encoding","gzip");
                params.put("Accept-Language","en-GB,en;q=0.5");
                params.put("User-Agent",userAgent);
                params.put("X-Pogo-Compressed", "0");
                params.put("X-Pogo-MessageVersion", "2.5.0");
                params.put("Connection" , "Close");
                params.put("Host" , "api.menu-service.example");


                return params;

            }
            @Override
            public String getBodyContentType() {
                // Declares UTF-8 to match the encoding getBody uses.
                return "text/xml; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // If UTF-8 were unsupported the request would go out with no body. Java
                    // requires every platform to support UTF-8.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // The tag lets the error listener cancel these requests as a group.
        stringRequest.setTag("locations" );

        // Each attempt may wait 90 seconds, and up to 5 retries follow the first try, with the
        // timeout grown by the default backoff multiplier. An unreachable server can therefore
        // keep the wait screen up for many minutes before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Responses are never served from Volley's cache, so each resume gets a fresh list.
        stringRequest.setShouldCache(false);



        // Add the request to the RequestQueue.
        queue.add(stringRequest);


    }


    /**
     * Fetches trending items as JSON from the pogo.trending.url property or its default, plus
     * <channel code>/trending, and loads them into the banner pager. A status other than OK leaves
     * the section as it was. An empty data array or malformed JSON hides the whole trending
     * section.
     */
    private void getTrendingInfo() {

        Log.e("MainActivityNew", "Get trending info" );

        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(this);
        final String url = System.getProperty("pogo.trending.url", "http://203.0.113.10:8080/mobidines/api/v1/") + getAppSharedData().getSelectedChannel().getChannelCode()+"/trending";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The wait screen opened by getLocationsOfChannel is closed here, once the
                        // last request of the chain has answered.
                        closeWaitScreen();

                        try {
                            JSONObject respJson = new JSONObject(response);


                            String status = respJson.getString("status");

                            if (status.equals("OK")) {
                                JSONArray trendingItems = respJson.getJSONArray("data");

                                if(trendingItems.length() > 0) {
                                    ArrayList<TrendingItemInfo> items = new ArrayList<>();
                                    for (int i = 0; i < trendingItems.length(); i++) {
                                        JSONObject oneItem = trendingItems.getJSONObject(i);
                                        // Each item needs text, imageUrl, id and active. A missing
                                        // key throws JSONException, which hides the section even
                                        // if earlier items parsed.
                                        TrendingItemInfo item = new TrendingItemInfo(oneItem.getString("text"),
                                                oneItem.getString("imageUrl"),
                                                oneItem.getInt("id"),
                                                oneItem.getBoolean("active"));
                                        items.add(item);
                                    }

                                    // Set before the timer starts so RemindTask wraps at the right
                                    // page.
                                    pages_number = items.size();

                                    adapter = new CustomPagerAdapter(MainActivityNew.this, items);
                                    trendingPager.setAdapter(adapter);

                                    // Starts rotation every 3 seconds, replacing any earlier
                                    // timer.
                                    pageSwitcher(3);

                                    Log.e("MainActivityNew", "Trending info received and set");

                                }

                                else {
                                    trendingSection.setVisibility(View.GONE);
                                }
                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                            trendingSection.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the wait screen is closed; the trending section keeps whatever it showed
                // before.
                Log.e("Volley", "That didn't work!");
                closeWaitScreen();
            }
        });
        // Add the request to the RequestQueue.
        queue.add(stringRequest);


    }

    /**
     * Handles the location search reply and returns true only when the list parsed. An ERROR
     * status whose text says the search returned no results shows a warning and still loads
     * trending; other errors go to BaseActivity. A normal reply is parsed into locationList and
     * rendered by populateList on the UI thread.
     */
    @Override
    public boolean urlPostRequestCompleted(String response, int callId, Object callerObject) {

        boolean result = false;

        Log.e("MainActivityNew", "Locations received");

        if (response.indexOf("<MessageStatus>ERROR</MessageStatus>") > 0) {
            int index = response.indexOf("Your search returned no results");
            if (index > 0) {
                String warn2 = getResources().getString(R.string.LocationsListActivity_urlPostRequestCompleted_warn2);
                showAlert(warn2);
                getTrendingInfo();
            } else {
                super.urlPostRequestCompleted(response, callId, callerObject);
            }

        } else {
            PogoMessageParser messageParser = getMessageParser();
            KXmlParser responseXml = null;
            // A parser creation failure shows the exception message and returns false without
            // loading trending, unlike the parse failure below.
            try {
                responseXml = messageParser.createParser(response);
            } catch (Exception e1) {
                showAlert(e1.getMessage());
                return result;

            }
            try {
                // Row removal is queued to the UI thread ahead of populateList's runnable, so old
                // rows are gone before new ones are added.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parentList.removeAllViews();
                    }
                });
                // The previous list object is emptied before the reference is replaced by the
                // newly parsed one.
                if (locationList != null)
                    locationList.clear();

                locationList = messageParser.parseStoreLocationsMessage(responseXml);
            } catch (Exception e) {
                showAlert(e.getMessage());
                getTrendingInfo();

                return result;
            }


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("MainActivityNew", "Locations list parsed");
                    populateList();
                }
            });

            result = true;
        }

        return result;
    }

    /**
     * Builds the location rows in parentList and must run on the UI thread. With a known position
     * it first stores each store's distance in miles and sorts nearest first. A null or empty list
     * shows a red not-found message instead, and both paths end by calling getTrendingInfo.
     */
    private void populateList() {

        LayoutInflater in = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        if (locationList != null && locationList.size() > 0) {
            getBitmapFromChannel("restaurant_marker.png");
            BitmapFactory.decodeResource(this.getResources(), R.drawable.restaurant_closed);



            // Zero coordinates are the no-fix marker set in onResume, so distances are not
            // computed and the parsed order is kept.
            if(currentLocation.getLatitude() != 0 && currentLocation.getLongitude() != 0) {

                for (int i = 0; i < locationList.size(); i++) {

                    StoreLocationVo location = locationList.get(i);

                    Location storeLoc = new Location("");
                    storeLoc.setLatitude(Double.valueOf(location.getLatitude()));
                    storeLoc.setLongitude(Double.valueOf(location.getLongitude()));

                    // meters to miles
                    float distance = (currentLocation.distanceTo(storeLoc) / 1609);

                    // Locale.US forces a period decimal separator so orderLocations can parse the
                    // string back with Double.valueOf. For example, 3218 m gives 3218 / 1609 =
                    // 2.0, stored as 2.0.
                    locationList.get(i).setDistance(String.format(Locale.US, "%.1f", distance));
                }

                orderLocations(locationList);

            }

            for (int i = 0; i < locationList.size(); i++) {

                final StoreLocationVo location = locationList.get(i);

                // Inflated without a parent and added with addView later; the tag carries the
                // store so the click handler can read it back.
                final View view = in.inflate(R.layout.location_item, null);

                view.setTag(location);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onListClick((StoreLocationVo) v.getTag());
                    }
                });


                // Text before the first comma is the street, and the rest plus the distance forms
                // the second line. For example, 12 Main St, Springfield, IL gives 12 Main St and "
                // Springfield, IL, 2.0 mi" with its leading space. Without a comma the whole
                // address is the street and the second line shows only the distance.
                String[] parts = location.getFullAddress().split(",");
                String adrressStreet;
                String adrressCityStateZip;

                if (parts.length > 1) {
                    adrressStreet = parts[0];
                    adrressCityStateZip = location.getFullAddress().replace(adrressStreet + ",", "");
                    adrressCityStateZip = adrressCityStateZip + ", " + location.getDistance() + " mi";

                }

                else{
                    adrressStreet = location.getFullAddress();
                    adrressCityStateZip = location.getDistance() + " mi";
                }

                Log.e("Location", "TO show distance: " + location.getDistance());


                TextView locationName = (TextView) view.findViewById(R.id.tv_location_name);
                locationName.setText(location.getName());

                TextView locationStreet = (TextView) view.findViewById(R.id.tv_location_street);
                locationStreet.setText(adrressStreet);

                TextView locationDistance = (TextView) view.findViewById(R.id.tv_location_address);
                locationDistance.setText(adrressCityStateZip);


                // Rows with no promotion message hide the promo section.
                if (location.getMessage() != null) {
                    TextView promotionText = (TextView) view.findViewById(R.id.tv_locationPromo);
                    promotionText.setText(location.getMessage());
                } else {
                    LinearLayout promotionLayout = (LinearLayout) view.findViewById(R.id.ll_promoSection);
                    promotionLayout.setVisibility(view.GONE);
                }
                parentList.addView(view);


            }

            Log.e("MainActivityNew", "Locations list populated" );

            getTrendingInfo();




        } else {
            TextView txtNoFound = new TextView(this);
            txtNoFound.setGravity(Gravity.CENTER);
            txtNoFound.setPadding(4, 4, 4, 4);
            txtNoFound.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            txtNoFound.setTextColor(Color.parseColor("#EF0000"));
            txtNoFound.setText(getResources().getString(R.string.LocationsListActivity_populateList_txtNoFound_text));

            parentList.addView(txtNoFound);

            getTrendingInfo();
        }
    }

    /**
     * The selection is passed through shared app data, not as an intent extra.
     */
    private void onListClick(StoreLocationVo selectedLocation) {

        Intent myIntent = new Intent(this, LocationDetailsActivity.class);

        getAppSharedData().setSelectedStore(selectedLocation);
        startActivity(myIntent);
    }

    /**
     * Sets a ListView's height to the sum of its visible items' measured heights plus the dividers
     * between them. For example, 3 rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304. A
     * list without an adapter is left unchanged.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }


        int desiredWidth = android.view.View.MeasureSpec.makeMeasureSpec(listView.getWidth(), android.view.View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each returned view is fed back as the convertView for the next position, so
            // measuring can reuse one view.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(
                    desiredWidth,
                    android.view.View.MeasureSpec.UNSPECIFIED );

            // Rows that are not visible add no height, but the divider term still counts every
            // item.
            if (view.getVisibility() == View.VISIBLE) {
                totalHeight += view.getMeasuredHeight();
            }

        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Cancels any running timer, because a cancelled Timer cannot take new tasks, then starts a
     * fresh one. It fires RemindTask at once and then every seconds × 1000 ms, so 3 gives a 3000
     * ms period.
     */
    public void pageSwitcher(int seconds) {
        if (this.timer != null)
            this.timer.cancel();
        this.timer = new Timer(); // At this line a new Thread will be created
        this.timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000); // delay
        // in
        // milliseconds
    }

    // this is an inner class...
    private class RemindTask extends TimerTask {

        /**
         * Runs on the Timer thread, so the page change is posted to the UI thread. The pager
         * advances one page and wraps from the last: with pages_number 3 it cycles 0, 1, 2, 0.
         */
        @Override
        public void run() {

            // As the TimerTask run on a seprate thread from UI thread we have
            // to call runOnUiThread to do work on UI thread.

            runOnUiThread(new Runnable() {

                public void run() {
                    if (trendingPager.getCurrentItem() < pages_number - 1) {
                        trendingPager.setCurrentItem(trendingPager.getCurrentItem()+ 1);
                    } else {
                        trendingPager.setCurrentItem(0);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops rotation while paused. In this class it restarts only when getTrendingInfo
        // succeeds again after the search sent by onResume.
        if (this.timer != null)
            this.timer.cancel();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // A new tracker is made on each resume so this search uses a fresh position.
        this.gpsTracker = new GPSTracker(MainActivityNew.this);

        Log.e("MainActivity" , "OnResume !!!");

        // With a fix the coordinates are stored and the search sent. Without one the settings
        // prompt is shown and the position set to 0, 0, so populateList skips distances, and the
        // search is sent anyway.
        if(this.gpsTracker.canGetLocation()){

            double latitude = this.gpsTracker.getLatitude();
            double longitude = this.gpsTracker.getLongitude();

            Log.e("Location" , "Lat: " + latitude + ", long: " + longitude);

            this.currentLocation.setLatitude(latitude);
            this.currentLocation.setLongitude(longitude);
            getLocationsOfChannel(null, latitude, longitude);
        }else{
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gpsTracker.showSettingsAlert();

            Log.e("Location" , "Not available!!!");

            this.currentLocation.setLatitude(0);
            this.currentLocation.setLongitude(0);

            this.getLocationsOfChannel(null,null,null);
        }
    }

    /**
     * Sorts in place by ascending numeric distance; each distance string must parse as a double,
     * as the US-formatted values from populateList do.
     */
    private void orderLocations(ArrayList<StoreLocationVo> listToSort){
        Collections.sort(listToSort, new Comparator<StoreLocationVo>() {
            public int compare(StoreLocationVo location1, StoreLocationVo location2) {
                return Double.compare(Double.valueOf(location1.getDistance()), Double.valueOf(location2.getDistance()));
            }
        });
    }
}
