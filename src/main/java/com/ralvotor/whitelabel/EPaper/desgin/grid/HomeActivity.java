package com.ralvotor.whitelabel.EPaper.desgin.grid;

import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvotor.whitelabel.EPaper.coreClasses.EPaperCollection;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.BaseActivity;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.other.network.ApiClient;

import org.json.JSONObject;

/**
 * The e-paper home: loads the publisher's e-paper collection and shows it as the grid of
 * EPaperHomeFragment. A collection that can't be had leaves the grid empty.
 */
public class HomeActivity extends BaseActivity {

    /**
     * True while a free title's topic subscription is on its way, so that no second one starts.
     */
    public static boolean topicSubscriptionPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epaper_home);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("E-paper");
        loadCollection();
    }

    private void loadCollection() {
        AppConfig config = AppConfig.getInstance(this);
        String url = config.getCollectionMetaUrl() + config.epaperKey;
        ApiClient.getInstance(this).requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                showCollection(response.optBoolean("status") && data != null ? new EPaperCollection(data) : null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(HomeActivity.this, AppConfig.networkUnavailableMessage, Toast.LENGTH_LONG).show();
                showCollection(null);
            }
        }, false);
    }

    private void showCollection(EPaperCollection collection) {
        if (isFinishing() || isDestroyed())
            return;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.epaperContainer, EPaperHomeFragment.newInstance(collection))
                .commitAllowingStateLoss();
    }
}
