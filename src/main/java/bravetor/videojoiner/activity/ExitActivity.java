/*
 * Shows an exit screen that asks the user to confirm leaving, offers a link to rate the app in the
 * store and lists promoted apps in up to three grids. In onCreate the views are bound first. Then
 * refreshApps either fetches the list through AppLoader, whose onAppsLoaded callback keeps it in
 * AppData.exitApps, or, with no network, parses a cached JSON string from AppStore. Each of these
 * paths ends in splitApps, which clears the three backing lists and slices the apps by position
 * into the grids through setRecyclerView. Grid taps read the same lists to open each app's URL,
 * and a connectivity receiver is registered in onResume and unregistered in onPause.
 */
package bravetor.videojoiner.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bravetor.videojoiner.R;
import bravetor.videojoiner.adapter.AwesomeAdapter;
import bravetor.videojoiner.adapter.LikeAdapter;
import bravetor.videojoiner.adapter.RecommendAdapter;
import bravetor.videojoiner.parser.AppData;
import bravetor.videojoiner.parser.AppItem;
import bravetor.videojoiner.parser.AppLoader;
import bravetor.videojoiner.parser.AppStore;
import bravetor.videojoiner.parser.NetworkChangeReceiver;
import bravetor.videojoiner.view.ExpandableGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends AppCompatActivity implements AppLoader.AppLoadListener {

    private AppStore appStore;
    AppLoader appLoader;
    ExpandableGridView recommendGrid;
    ExpandableGridView awesomeGrid;
    ExpandableGridView likeGrid;
    /**
     * Backing lists given to the three adapters; each grid's click listener reads the item at the
     * tapped position from the matching list.
     */
    ArrayList<AppItem> recommendApps;
    ArrayList<AppItem> awesomeApps;
    ArrayList<AppItem> likeApps;
    /**
     * recommendCount and awesomeCount are exclusive end indexes into the full list; splitApps sets
     * them before setRecyclerView reads them, and totalCount is recorded only when there are more
     * than ten apps.
     */
    int recommendCount;
    int awesomeCount;
    int totalCount;
    BroadcastReceiver networkReceiver;
    private TextView noButton, yesButton, rateButton;
    private TextView recommendTitle;
    private TextView awesomeTitle;
    private TextView likeTitle;
    private LinearLayout appsLayout;

    //Setting data into the grids with adapters
    private void setRecyclerView(boolean showRecommendGrid,
                                 boolean showAwesomeGrid,
                                 boolean showLikeGrid, ArrayList<AppItem> apps) {

        // Items 0 up to recommendCount go to the first grid; the parent layout is made visible
        // only on this branch, and every call from splitApps takes it.
        if (showRecommendGrid) {
            appsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < recommendCount; i++) {
                recommendApps.add(apps.get(i));
                Log.d("size", "setRecyclerView: " + recommendApps.size());
            }

            final RecommendAdapter recommendAdapter = new RecommendAdapter(ExitActivity.this,
                    recommendApps);
            // runOnUiThread runs setAdapter at once when already on the UI thread and posts it
            // otherwise; the visibility changes after it run directly on the calling thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    recommendGrid.setAdapter(recommendAdapter);
                }
            });
            recommendGrid.setVisibility(View.VISIBLE);
            recommendTitle.setVisibility(View.VISIBLE);
        } else {
            recommendGrid.setVisibility(View.GONE);
            recommendTitle.setVisibility(View.GONE);
        }
        if (showAwesomeGrid) {
            // Starts at 6 because the first six items already went to the recommend grid;
            // splitApps enables this grid only when recommendCount is 6, so with 8 apps this grid
            // gets items 6 and 7.
            for (int i = 6; i < awesomeCount; i++) {
                awesomeApps.add(apps.get(i));
                Log.d("size", "setRecyclerView: " + awesomeApps.size());
            }

            final AwesomeAdapter awesomeAdapter = new AwesomeAdapter(ExitActivity.this,
                    awesomeApps);
            runOnUiThread(new Runnable() {
                public void run() {
                    awesomeGrid.setAdapter(awesomeAdapter);
                }
            });
            awesomeGrid.setVisibility(View.VISIBLE);
            awesomeTitle.setVisibility(View.VISIBLE);
        } else {
            awesomeGrid.setVisibility(View.GONE);
            awesomeTitle.setVisibility(View.GONE);
        }
        if (showLikeGrid) {
            // Takes every item from index 10 to the end, and is reached only with more than ten
            // apps, so 14 apps put items 10 to 13 here.
            for (int i = 10; i < apps.size(); i++) {
                likeApps.add(apps.get(i));
                Log.d("size", "setRecyclerView: " + likeApps.size());
            }

            final LikeAdapter likeAdapter = new LikeAdapter(ExitActivity.this,
                    likeApps);
            runOnUiThread(new Runnable() {
                public void run() {
                    likeGrid.setAdapter(likeAdapter);
                }
            });
            likeGrid.setVisibility(View.VISIBLE);
            likeTitle.setVisibility(View.VISIBLE);
        } else {
            likeGrid.setVisibility(View.GONE);
            likeTitle.setVisibility(View.GONE);
        }
    }

    //splitting the app list across the three grids
    private void splitApps(ArrayList<AppItem> apps) {
        // Clearing first stops a second call, as when both refreshApps and onAppsLoaded split a
        // list, from appending duplicates to the grids.
        recommendApps.clear();
        awesomeApps.clear();
        likeApps.clear();
        // Worked split: 4 apps fill only the recommend grid with items 0 to 3; 8 apps give
        // recommend 0 to 5 and awesome 6 to 7; 14 apps give recommend 0 to 5, awesome 6 to 9 and
        // like 10 to 13. An empty list lands here with recommendCount 0 and an empty recommend
        // adapter.
        if (apps.size() < 6) {
            recommendCount = apps.size();
            setRecyclerView(true, false, false, apps);

        } else {
            recommendCount = 6;
            if (apps.size() <= 10) {
                awesomeCount = apps.size();
                setRecyclerView(true, true, false, apps);
            } else {
                awesomeCount = 10;
                totalCount = apps.size();
                setRecyclerView(true, true, true, apps);
            }

        }
    }

    private void initViews() {
        noButton = (TextView) findViewById(R.id.btnNo);
        yesButton = (TextView) findViewById(R.id.btnYes);
        rateButton = (TextView) findViewById(R.id.btnRate);

        recommendGrid = (ExpandableGridView) findViewById(R.id.gvAppList);
        recommendGrid.setExpanded(true);

        awesomeGrid = (ExpandableGridView) findViewById(R.id.gvAppList1);
        awesomeGrid.setExpanded(true);

        likeGrid = (ExpandableGridView) findViewById(R.id.gvAppList2);
        likeGrid.setExpanded(true);

        recommendTitle = (TextView) findViewById(R.id.tv_recomm_app);
        awesomeTitle = (TextView) findViewById(R.id.tv_awsm_app);
        likeTitle = (TextView) findViewById(R.id.tv_like_app);

        // Titles and the app layout start hidden and appear only when setRecyclerView has data for
        // them, so an offline start with no cache shows just the buttons.
        recommendTitle.setVisibility(View.GONE);
        awesomeTitle.setVisibility(View.GONE);
        likeTitle.setVisibility(View.GONE);

        appsLayout = (LinearLayout) findViewById(R.id.loutApps);

        appsLayout.setVisibility(View.GONE);
        // The lists are created here, before refreshApps runs in onCreate, because splitApps
        // clears them and needs them non-null.
        recommendApps = new ArrayList<>();
        awesomeApps = new ArrayList<>();
        likeApps = new ArrayList<>();

        rateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the store page for this app's own package id; if no activity can handle
                // the link, a toast is shown instead of a crash.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK together with CLEAR_TASK starts the viewer in its own fresh task rather
                // than on top of this screen.
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only this path sets RESULT_OK, so the launching activity can tell a confirmed
                // exit from the No button, which finishes without setting a result.
                setResult(Activity.RESULT_OK);
                finish();

            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the given enter animation replaces the default
                // closing transition.
                overridePendingTransition(R.anim.enter_transition, 0);
            }
        });
    }

    private void loadApps() {
        appLoader.fetchApps(this, AppData.appsUrl);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when an active network is connected or connecting and the Wi-Fi or
        // mobile network is connected or connecting as well; no active network gives false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isNetworkAvailable = false;
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            NetworkInfo wifiNetworkInfo = connectivityManager.
                    getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetworkInfo = connectivityManager.
                    getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((mobileNetworkInfo != null && mobileNetworkInfo.isConnectedOrConnecting())
                    || (wifiNetworkInfo != null && wifiNetworkInfo.isConnectedOrConnecting())) {
                isNetworkAvailable = true;
            }
        }
        return isNetworkAvailable;
    }

    private void loadCachedApps() {
        // Offline path: reads the JSON saved under "exit_json", and a null or empty string leaves
        // the grids hidden.
        String serializedAppsString = appStore.getString("exit_json");
        if (!TextUtils.isEmpty(serializedAppsString)) {
            try {
                JSONObject jsonObject = new JSONObject(serializedAppsString);
                // The apps must sit in a "data" array; a missing key or malformed JSON is only
                // printed, and an empty array skips splitting so nothing is shown.
                JSONArray onlineApps = jsonObject.getJSONArray("data");
                if (onlineApps.length() != 0) {
                    splitApps(appLoader.parseApps(onlineApps));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onAppsLoaded(final ArrayList<AppItem> apps) {
        // Null or empty results are ignored, so the grids keep what an earlier split gave them; a
        // non-empty list is kept in AppData.exitApps for refreshApps to reuse.
        if (apps != null && apps.size() > 0) {
            AppData.exitApps = apps;
            splitApps(apps);
        }
    }

    /**
     * Empty results need no handling; the grids stay as they were.
     */
    @Override
    public void onAppsEmpty(ArrayList<AppItem> apps) {

    }

    public void refreshApps() {
        // With a network a fetch is started, and a list already held in AppData.exitApps is shown
        // at once while the new result comes back through onAppsLoaded; if none is held, fetchApps
        // is requested again. Without a network only the cached JSON is used.
        if (isNetworkAvailable()) {
            loadApps();
            if (AppData.exitApps.size() > 0) {
                splitApps(AppData.exitApps);
            } else {
                loadApps();
            }
        } else {
            loadCachedApps();
        }
    }

    /**
     * Back is swallowed, so the screen closes only through the Yes or No buttons or a launched
     * link.
     */
    @Override
    public void onBackPressed() {
        // Disable Back button
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        getSupportActionBar().hide();
        appLoader = new AppLoader();
        appStore = AppStore.getInstance(this);
        initViews();
        // refreshApps must run after initViews because splitApps uses the lists and views set up
        // there.
        refreshApps();
        recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Connectivity is checked again on each tap, and position i reads the URL from
                // recommendApps, the list this grid's adapter was built from.
                if (isNetworkAvailable()) {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(recommendApps.get(i).getUrl()));
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ExitActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        awesomeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                if (isNetworkAvailable()) {
                    // Same pattern as the recommend grid, indexing awesomeApps.
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(awesomeApps.get(i).getUrl()));
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ExitActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        likeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                if (isNetworkAvailable()) {
                    // Same pattern again, indexing likeApps.
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(likeApps.get(i).getUrl()));
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ExitActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume; each resume creates a new receiver, and this
        // unregisters the one from the latest resume.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver gets this activity and listens for connectivity changes only between
        // onResume and onPause.
        networkReceiver=new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
