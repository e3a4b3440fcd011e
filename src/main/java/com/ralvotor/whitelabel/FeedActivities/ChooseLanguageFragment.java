/*
 * Shows a header row and a list of languages, lets the user pick one, and on the go button
 * downloads a new app configuration before restarting into the main screen. onCreateView builds
 * the views through initViews and reads the stored selection position. It then gives the adapter a
 * blank header item followed by the language items from Helper. Tapping a language stores its code
 * and display name and moves savedLanguagePosition, which the adapter uses to highlight that row.
 * The go button calls fetchAppConfig only when a network is available. On success it saves the
 * position, replaces the stored config, resets the application and push state, and calls
 * navigateToMain.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.ralvotor.whitelabel.awsPush.PushManager;
import com.ralvotor.whitelabel.awsPush.subscriber.PushSubscriber;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.AppConfigSplashScreen;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.NewsDataStore;
import com.ralvotor.whitelabel.other.Textviews.TextLayoutCache;
import com.ralvotor.whitelabel.other.network.ApiClient;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.helper.TrackingHelper;
import com.ralvotor.whitelabel.other.utilities.WhitelabelApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChooseLanguageFragment extends Fragment {
    private View rootView;

    /**
     * getItemViewType gives the row at adapter position 0 view type 0 (header) and every other row
     * view type 1.
     */
    private int itemViewType = 1;
    private int headerViewType = 0;
    private RecyclerView recyclerView;
    private ImageView logoImageView;
    private AppConfig appConfig;
    private KProgressHUD progressHud;

    TextView goButton;
    /**
     * Adapter position of the chosen language. The default 1 is the first language, because
     * position 0 holds the header item. fetchAppConfig stores this value once a response arrives.
     */
    int selectedPosition = 1;
    /**
     * Row that the adapter draws in bold. Each tap sets it equal to selectedPosition.
     */
    private int savedLanguagePosition=1;


    /**
     * Dismisses the HUD if it is showing and starts MainActivityNewDesign. finishAffinity then
     * closes this activity and the ones below it in the task that share its affinity.
     */
    private void navigateToMain(){
        if (progressHud != null && progressHud.isShowing())
            progressHud.dismiss();

        Intent intent = new Intent(getContext(), MainActivityNewDesign.class);
        getContext().startActivity(intent);
        ((Activity)getContext()).finishAffinity();
    }


    /**
     * Shows the HUD, then requests the config URL through ApiClient. A successful response always
     * ends in navigateToMain, which also dismisses the HUD. This holds whether status is true or
     * false, and also when reading the JSON throws. On a request error the HUD is dismissed, a
     * message is shown and the user stays on this screen.
     */
    private void fetchAppConfig(){
        progressHud.show();
        appConfig = AppConfig.getInstance(getContext());
        ApiClient.getInstance(getContext())
                .requestJson(Helper.getConfigUrl(getContext()), new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                JSONObject mainObject = (JSONObject) response;
                                try {
                                    // Clears the stored breaking news data so data from the
                                    // previous language is not reused.
                                    Helper.savePreference(getContext(), NewsDataStore.class.getSimpleName(), "BREAKING_NEWS_SAVED_DATA", "");
                                    // Written under the key that onCreateView reads back, so the
                                    // next visit opens with this row highlighted.
                                    Helper.savePreference(getContext(), ChooseLanguage.class.getName(), "SELECTED_LANGUAGE_POSITION", selectedPosition);
                                    Boolean status = mainObject.getBoolean("status");
                                    if (status) {
                                        // Order matters here. The layout cache is cleared and the
                                        // current subscriber is disabled before
                                        // PushManager.instance is nulled, because updatePushState
                                        // reaches the subscriber through PushManager.getInstance.
                                        TextLayoutCache.cache = null;
                                        updatePushState(false);
                                        PushManager.instance = null;

                                        // The data object is parsed into the shared AppConfig,
                                        // kept as a string in preferences, and then
                                        // AppConfig.saveFiles runs, all before the application is
                                        // refreshed.
                                        JSONObject dataObject = mainObject.getJSONObject("data");
                                        appConfig.parseConfig(dataObject.toString());
                                        Helper.savePreference(getContext(), "AppConfig", "AppConfigData", dataObject.toString());
                                        AppConfig.saveFiles();

                                        resetApplication();

                                        // Enables push on whatever PushManager.getInstance returns
                                        // after the reset. If there is no manager or subscriber,
                                        // nothing happens.
                                        updatePushState(true);
                                    }
                                    // Also reached when status is false, so the user moves on even
                                    // though the config was not replaced.
                                    navigateToMain();
                                } catch (Exception e) {
                                    // Any JSON or preference failure still leaves the screen,
                                    // which also closes the HUD.
                                    navigateToMain();
                                }
                            }
                        }
                        , new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                if (progressHud != null && progressHud.isShowing())
                                    progressHud.dismiss();
                                // The message depends on whether the device is offline at the time
                                // of the error. A Toast is the fallback when the Snackbar cannot
                                // be made.
                                if (!Helper.isNetworkAvailable(getContext())) {
                                    try {
                                        Snackbar.make(rootView.findViewById(android.R.id.content),
                                                "No Internet Connection",
                                                Snackbar.LENGTH_SHORT)
                                                .show();
                                    } catch (Exception e) {
                                        Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT)
                                                .show();
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        Snackbar.make(rootView.findViewById(android.R.id.content),
                                                "Some thing went wrong",
                                                Snackbar.LENGTH_SHORT)
                                                .show();
                                    } catch (Exception e) {
                                        Toast.makeText(getContext(), "Some thing went wrong", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        , false);
    }

    /**
     * Sets the subscriber's enabled flag and does nothing when there is no manager or no
     * subscriber. Exceptions at either level are printed and swallowed, so a push failure cannot
     * interrupt the config switch in fetchAppConfig.
     */
    private void updatePushState(boolean enabled){
        try {
            PushSubscriber pushSubscriber = null;
            PushManager pushManager = PushManager.getInstance();
            if (pushManager != null) {
                pushSubscriber = pushManager.getSubscriber();
            }
            if (pushSubscriber != null) {
                try {
                    pushSubscriber.setEnabled(enabled);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the application object to refresh once the new config is in place. It is skipped when
     * no instance exists.
     */
    private void resetApplication() {
        WhitelabelApplication instance = WhitelabelApplication.getInstance();
        if (instance != null) {
            instance.refresh();

        }

    }

    /**
     * Finds the go button, logo and list, and loads the configured banner logo with Picasso only
     * when its URL is non-empty. It also builds the HUD that fetchAppConfig shows. It must run
     * before the rest of onCreateView, which uses these fields.
     */
    private void initViews(){
        goButton=rootView.findViewById(R.id.goTV);
        logoImageView = rootView.findViewById(R.id.logoImageView);
        String bannerLogoUrl = AppConfig.getInstance(getContext()).bannerLogo;
        if (bannerLogoUrl != null && !TextUtils.isEmpty(bannerLogoUrl))
            Picasso.with(getContext())
                    .load(bannerLogoUrl)
                    .placeholder(R.drawable.splash_text)
                    .into(logoImageView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.chooseLanguageRV);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The HUD can be cancelled, so the user may close it while the request is still running.
        // The response handler only dismisses it if it is still showing.
        progressHud = KProgressHUD.create((Activity)getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setDetailsLabel("")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_choose_language, container, false);
        initViews();
        Helper.savePreference(getContext(), AppConfigSplashScreen.class.getName(), "multiplesites", true);
        // Falls back to 1, the first language row, when no position has been stored yet.
        savedLanguagePosition=Helper.getPrefInt(getContext(),ChooseLanguage.class.getName(),"SELECTED_LANGUAGE_POSITION",1);
        selectedPosition=savedLanguagePosition;

        try {
            // Tracking errors are ignored so they cannot stop the screen from being built.
            TrackingHelper.getInstance(getContext()).trackScreen("ChooseLanguage", getContext());
        } catch (Exception e) {
        }
        languages.clear();

        // A blank LanguageItem is inserted at index 0 so that adapter position 0 is the header and
        // language positions start at 1. For example, with three languages the list has four
        // entries and valid selections are 1 to 3.
        languages = Helper.getLanguageItems();
        languages.add(0,new LanguageItem());
        recyclerView.setAdapter(new LanguageAdapter(languages, getContext()));

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Config is fetched only when online. Otherwise a no-connection message is shown,
                // while the language code and name already saved on tap stay in preferences.
                if(Helper.isNetworkAvailable(getContext())) {
                    fetchAppConfig();
                }else{
                    try {
                        Snackbar.make(view.findViewById(android.R.id.content),
                                "No Internet Connection",
                                Snackbar.LENGTH_SHORT)
                                .show();
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT)
                                .show();
                        e.printStackTrace();
                    }
                }

            }
        });

        return rootView;
    }

    /**
     * Replaced in onCreateView by Helper's language list with a header item at index 0.
     */
    ArrayList<LanguageItem> languages=new ArrayList<LanguageItem>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Draws the header row at position 0 and one clickable row per language after it. It reads and
     * writes the fragment's position fields directly, so a tap in the list changes what
     * fetchAppConfig later saves.
     */
    public class LanguageAdapter extends RecyclerView.Adapter {

        private ArrayList<LanguageItem> languages;
        private Context context;

        public LanguageAdapter(ArrayList<LanguageItem> languages, Context context) {
            this.languages = languages;
            this.context=context;
        }

        public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int i) {

            View view;
            // Here i is the view type from getItemViewType, not a position.
            if (i == headerViewType) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_grid_language, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_chooselanguage, parent, false);
            }
            // The holder gets the view type so it only looks up the text view that this layout
            // contains.
            return new LanguageViewHolder(view,context,i);
        }

 public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindViewHolder((LanguageViewHolder) holder, i);
        }


        public int getItemCount() {
            return languages.size() ;
        }

        public int getItemViewType(int position) {
            if (position == 0) {
                return headerViewType;
            } else {
                return itemViewType;
            }
        }

        /**
         * Header rows only get bold text. Item rows get the display name and are styled by
         * comparing their position with savedLanguagePosition.
         */
        private void bindViewHolder(final LanguageViewHolder viewHolder, int i) {
            int viewType = getItemViewType(i);
            final LanguageItem item=languages.get(i);
            if (viewType == headerViewType) {
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/choose_language.ttf");
                viewHolder.headerText.setTypeface(null, Typeface.BOLD);

            }
            else {

                viewHolder.languageText.setText(item.getDisplayName());

                // For example, with a stored position of 2 the second language row is bold and
                // every other row is normal and dark gray.
                if(i==savedLanguagePosition){

                    viewHolder.languageText.setTypeface(null, Typeface.BOLD);
                    // The selected text is black for one specific package name and white for all
                    // others.
                    if(getContext().getPackageName()!=null && getContext().getPackageName().equalsIgnoreCase("com.ralvotor.whitelabel.siasat")){
                        viewHolder.languageText.setTextColor(Color.BLACK);
                    }else {
                        viewHolder.languageText.setTextColor(Color.WHITE);
                    }

                }else{
                    viewHolder.languageText.setTypeface(null, Typeface.NORMAL);
                    viewHolder.languageText.setTextColor(Color.DKGRAY);
                }


                viewHolder.languageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // getAdapterPosition reads the row's position at tap time instead of the i
                        // captured when the row was bound.
                        selectedPosition=viewHolder.getAdapterPosition();
                        // The code and display name are stored at once. The position is stored
                        // only later, when fetchAppConfig gets a response.
                        Helper.savePreference(getContext(), ChooseLanguage.class.getName(), "SELECTED_LANGUAGE_KEY", languages.get(selectedPosition).getCode());
                        Helper.savePreference(getContext(), ChooseLanguage.class.getName(), "selected_language_value", languages.get(selectedPosition).getDisplayName());
                        savedLanguagePosition=selectedPosition;
                        // Rebinds every row so the old highlight is cleared and the new one is
                        // drawn.
                        notifyDataSetChanged();

                    }
                });
            }
        }

        /**
         * Sets headerText for the header type and languageText otherwise. The other field stays
         * null, so binding code must check the view type before using either.
         */
        public class LanguageViewHolder extends RecyclerView.ViewHolder {
            private TextView  languageText,headerText;
            private Context viewContext;
            public LanguageViewHolder(View itemView, Context context, int viewType) {
                super(itemView);
                viewContext=context;
                if (viewType == headerViewType) {
                    headerText=(TextView)itemView.findViewById(R.id.text);}

                else {
                    languageText = (TextView)
                            itemView.findViewById(R.id.languageRB);
                }
            }

        }
    }
    Handler handler=new Handler();


}
