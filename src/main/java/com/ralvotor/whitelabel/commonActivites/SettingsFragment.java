package com.ralvotor.whitelabel.commonActivites;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.viewerlib.OfflineStore;
import com.google.android.material.snackbar.Snackbar;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.ralvotor.whitelabel.FeedActivities.BookmarkManager;
import com.ralvotor.whitelabel.FeedActivities.ChooseLanguage;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.MenuLabels;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.config.ButtonTheme;
import com.ralvotor.whitelabel.model.config.CategoryConfig;
import com.ralvotor.whitelabel.model.config.LanguageConfig;
import com.ralvotor.whitelabel.model.config.PaywallConfig;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.helper.TrackingHelper;
import com.ralvotor.whitelabel.other.utilities.CategoryPickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The fragment is also the click listener for the footer views that bindViews wires up, so onClick
 * below tells those taps apart by view id.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Set from getActivity() at the start of onCreateView. Every dialog, tracking call and adapter
     * action reads it, so none of them may run before the view is created.
     */
    Context context;
    private RecyclerView recyclerView;
    private SettingsAdapter adapter;
    /**
     * Filled from the package manager in onCreateView before bindViews appends it to the version
     * label.
     */
    private String versionName;
    private TextView versionTV;
    private TextView copyrightTV;
    private LinearLayout brandingLayout;
    private ImageView facebookIcon, webIcon, twitterIcon;
    /**
     * These start empty so that the TextUtils.isEmpty checks in bindViews hide the matching icons
     * when the config supplies no link. onClick later parses whichever values bindViews stored.
     */
    private String facebookUrl = "", twitterUrl = "", webUrl = "";
    private BookmarkManager savedArticles;
    /**
     * Read only by the "choose categories" tap. When the system recreates the fragment through the
     * empty constructor, this stays null until onCreateView copies it back from the arguments.
     */
    private ArrayList<Section> categories;

    /**
     * The caller's list is kept as given, so the category picker works on whatever that list holds
     * at the time of the tap. It is also put in the arguments, from which a fragment that the
     * system recreates through the empty constructor reads it back.
     */
    public SettingsFragment(ArrayList<Section> categories) {
        this.categories = categories;
        Bundle args = new Bundle();
        args.putParcelableArrayList( "categories", categories );
        setArguments( args );
    }

    /**
     * The system uses this form to recreate the fragment. The categories then come only from the
     * arguments bundle that the other constructor stored.
     */
    public SettingsFragment() {
    }

    /**
     * Row order in the returned list is the on-screen order. Header rows have a null icon,
     * actionId 0 and no arrow. Action rows have an icon, actionId 1 and an arrow. The categories
     * section appears only when categoryConfig is present and enabled. The bookmarks, offline-data
     * and language rows each depend on their own config flags, while the support and about rows
     * are always added.
     */
    private ArrayList<SettingsItem> buildMenuItems() {
        ArrayList<SettingsItem> items = new ArrayList<>();
        CategoryConfig categoryConfig = AppConfig.getInstance( context ).featureConfig.generalConfig.categoryConfig;
        if ( categoryConfig != null && categoryConfig.isEnabled() ) {
            addMenuItem( items, null, categoryConfig.getTitle(), 0, false );
            addMenuItem( items, Iconify.IconValue.fa_check_square_o, MenuLabels.CHOOSE_CATEGORIES, 1, true );
        }
        addMenuItem( items, null, MenuLabels.HEADER_GENERAL, 0, false );
        addMenuItem( items, Iconify.IconValue.fa_trash, MenuLabels.CLEAR_CACHE, 1, true );
        PaywallConfig paywallConfig;
        // Any exception while walking the nested paywall config counts as "no paywall". In that
        // case the bookmarks row depends on feedEnabled alone.
        try {
            paywallConfig = AppConfig.peekInstance().featureConfig.paywallConfig;
        } catch ( Exception e ) {
            e.printStackTrace();
            paywallConfig = null;
        }
        // && binds tighter than ||, so this reads as feedEnabled || (paywallConfig present and
        // enabled). Either condition alone adds the bookmarks row.
        if ( AppConfig.getInstance( context ).feedEnabled || paywallConfig != null && paywallConfig.isEnabled() )
            addMenuItem( items, Iconify.IconValue.fa_bookmark_o, MenuLabels.CLEAR_BOOKMARKS, 1, true );
        if ( AppConfig.getInstance( context ).epaperEnabled )
            addMenuItem( items, Iconify.IconValue.fa_remove, MenuLabels.CLEAR_OFFLINE_DATA, 1, true );
        // Stays null if the lookup below throws, and a null config leaves out the language row.
        LanguageConfig languageConfig = null;
        try {
            languageConfig = AppConfig.peekInstance().featureConfig.generalConfig.languageConfig;
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        if ( languageConfig != null && languageConfig.enabled )
            addMenuItem( items, Iconify.IconValue.fa_language, MenuLabels.CHOOSE_LANGUAGE, 1, true );
        addMenuItem( items, null, MenuLabels.HEADER_SUPPORT, 0, false );
        addMenuItem( items, Iconify.IconValue.fa_mail_reply_all, MenuLabels.SEND_FEEDBACK, 1, true );
        addMenuItem( items, Iconify.IconValue.fa_share, MenuLabels.SHARE_APP, 1, true );
        addMenuItem( items, Iconify.IconValue.fa_star, MenuLabels.RATE_APP, 1, true );
        addMenuItem( items, null, MenuLabels.HEADER_ABOUT, 0, false );
        addMenuItem( items, Iconify.IconValue.fa_info, MenuLabels.ABOUT_US, 1, true );
        addMenuItem( items, Iconify.IconValue.fa_lock, MenuLabels.PRIVACY_POLICY, 1, true );
        addMenuItem( items, Iconify.IconValue.fa_file, MenuLabels.TERMS_OF_USE, 1, true );
        return items;
    }

    /**
     * Pulls the three social URLs from the already loaded AppConfig. The whole share row is hidden
     * only when all three are empty. Otherwise each icon is hidden on its own when its URL is
     * empty. For example, with only a website URL set, the row stays and shows just the web icon.
     */
    private void bindViews(View view) {
        facebookUrl = AppConfig.peekInstance().facebookPageUrl;
        twitterUrl = AppConfig.peekInstance().twitterUrl;
        webUrl = AppConfig.peekInstance().websiteUrlConfig;

        if ( TextUtils.isEmpty( facebookUrl ) && TextUtils.isEmpty( twitterUrl ) && TextUtils.isEmpty( webUrl ) ) {
            view.findViewById( R.id.shareLL ).setVisibility( View.GONE );
        }

        facebookIcon = (ImageView) view.findViewById( R.id.fbIV );
        twitterIcon = (ImageView) view.findViewById( R.id.twitIV );
        webIcon = (ImageView) view.findViewById( R.id.webIV );

        if ( TextUtils.isEmpty( facebookUrl ) ) {
            facebookIcon.setVisibility( View.GONE );
        }
        if ( TextUtils.isEmpty( twitterUrl ) ) {
            twitterIcon.setVisibility( View.GONE );
        }
        if ( TextUtils.isEmpty( webUrl ) ) {
            webIcon.setVisibility( View.GONE );
        }

        // If reading showBranding throws, the catch leaves the branding strip visible and still
        // clickable.
        brandingLayout = (LinearLayout) view.findViewById( R.id.RWBrandingLayout );
        try {
            if ( !AppConfig.getInstance( context ).featureConfig.generalConfig.showBranding ) {
                brandingLayout.setVisibility( View.GONE );
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        copyrightTV = (TextView) view.findViewById( R.id.copyrightTV );
        // The year comes from the device calendar at the moment the view is built, not from the
        // build.
        copyrightTV.setText( "© " + Calendar.getInstance().get( Calendar.YEAR ) + ", All Rights Reserved" );

        versionTV = (TextView) view.findViewById( R.id.versionTV );
        // The layout's own text acts as a prefix, and the version string read in onCreateView is
        // appended after it.
        versionTV.setText( versionTV.getText() + versionName );

        // Listeners are set even on icons hidden above. A view set to GONE cannot be tapped, so
        // only visible links reach onClick.
        facebookIcon.setOnClickListener( this );
        twitterIcon.setOnClickListener( this );
        webIcon.setOnClickListener( this );
        brandingLayout.setOnClickListener( this );
    }

    /**
     * Every row goes through this helper, so the four SettingsItem fields are always set together.
     * The title is the key that the adapter later uses to pick both the styling and the tap
     * action.
     */
    private void addMenuItem(ArrayList<SettingsItem> items, Iconify.IconValue icon, String title, int actionId, boolean hasArrow) {
        SettingsItem settingsItem;
        settingsItem = new SettingsItem();
        settingsItem.setIcon( icon );
        settingsItem.setTitle( title );
        settingsItem.setActionId( actionId );
        settingsItem.setShowArrow( hasArrow );
        items.add( settingsItem );
    }

    /**
     * Works depth first: each child is deleted before its parent, because File.delete removes only
     * empty directories. The first failed delete returns false at once, leaving the remaining
     * entries in place. The final result is that of deleting path itself. Called on the cache
     * directory, it therefore removes that directory as well as its contents.
     */
    public static boolean deleteDirectory(File path) {
        if ( path != null && path.isDirectory() ) {
            String[] children = path.list();
            for ( int i = 0; i < children.length; i++ ) {
                if ( !deleteDirectory( new File( path, children[i] ) ) ) {
                    return false;
                }
            }
        }
        return path.delete();
    }

    /**
     * "Yes" wipes the app cache directory and tracks clear_cache with 1 only when the whole
     * recursive delete succeeded. "No" cancels and tracks 0. Dismissing with back or an outside
     * tap, which setCancelable allows, tracks nothing.
     */
    private void showClearCacheDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( "Cache Data" );
        builder.setMessage( "Are you sure you want to clear your Cache" )
                .setCancelable( true ).setPositiveButton( "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                File cacheDir = context.getCacheDir();
                if ( cacheDir != null && cacheDir.isDirectory() ) {
                    boolean success = deleteDirectory( cacheDir );
                    if ( success ) {
                        TrackingHelper.getInstance( context ).trackEvent( "clear_cache", 1 );
                    }
                }
            }
        } )
                .setNegativeButton( "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        TrackingHelper.getInstance( context ).trackEvent( "clear_cache", 0 );
                    }
                } );
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reached either directly from the adapter when the storage permission is already held, or
     * from onRequestPermissionsResult once it is granted. "Yes" hands the clearing to OfflineStore
     * and tracks 1, and "No" tracks 0.
     */
    private void showClearOfflineDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( "Offline Data" );
        builder.setMessage( "Are you sure you want to clear your offline history for e-paper" )
                .setCancelable( true ).setPositiveButton( "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                OfflineStore.getInstance().clearOfflineData( context );
                TrackingHelper.getInstance( context ).trackEvent( "clear_offline_data", 1 );
            }
        } )
                .setNegativeButton( "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        TrackingHelper.getInstance( context ).trackEvent( "clear_offline_data", 0 );
                    }
                } );
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Unlike the other two dialogs, this one tracks nothing. It relies on savedArticles, which
     * onCreateView fetches from BookmarkManager.
     */
    private void showClearBookmarksDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( "Bookmarks" );
        builder.setMessage( "Are you sure you want to clear your saved articles" )
                .setCancelable( true ).setPositiveButton( "Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                savedArticles.clearAll();
                            }
                        } )
                .setNegativeButton( "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                } );
        final AlertDialog alert = builder.create();

        alert.show();

    }

    /**
     * The recipient is the configured feedbackEmail unless that is null or empty, in which case a
     * fixed fallback address is used. The subject names the configured app, and the body lists
     * device details so that the feedback arrives with the sender's setup.
     */
    private void sendFeedbackEmail() {

        Intent intent = new Intent( Intent.ACTION_VIEW );
        String to = "";
        if ( AppConfig.getInstance( context ).feedbackEmail != null &&
                !AppConfig.getInstance( context ).feedbackEmail.equals( "" ) ) {
            to = AppConfig.getInstance( context ).feedbackEmail;
        } else {
            to = "helpdesk@publisher.example";
        }

        // Supplies the model, OS version, screen resolution, manufacturer and app version that
        // fill the body lines below.
        TrackingHelper.DeviceInfo deviceInfo = new TrackingHelper.DeviceInfo( context );

        String subject = "Feedback For " + AppConfig.getInstance( context ).appName + " Android App";
        String body = "" +
                "\tDevice Info :\n" +
                "\tModel Name : " + deviceInfo.getModelName() + "\n" +
                "\tAndroid OS Version : " + deviceInfo.getOsVersion() + "\n" +
                "\tMobile Resolution : " + deviceInfo.getScreenResolution() + "\n" +
                "\tManufacturer : " + deviceInfo.getManufacturer() + "\n" +
                "\tApplication Version : " + deviceInfo.getAppVersion() + "\n\n";


        // The recipient, subject and body are joined into one mailto URI and opened with
        // ACTION_VIEW, which lets a mail app prefill the message.
        intent.setData( Uri.parse( "mailto:" + to + "?subject=" + subject + "&body=" + body ) );
		startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult( requestCode, resultCode, intent );
        if ( resultCode == Activity.RESULT_OK ) {
            switch ( requestCode ) {

                case 1: {
                    TrackingHelper.getInstance( context ).trackEvent( "share_app", 1 );
                    break;
                }

                case 2: {
                    TrackingHelper.getInstance( context ).trackEvent( "send_feedback,", 1 );
                    break;
                }
            }
        } else {
            switch ( requestCode ) {

                case 1: {
                    TrackingHelper.getInstance( context ).trackEvent( "share_app", 0 );
                    break;
                }

                case 2: {
                    TrackingHelper.getInstance( context ).trackEvent( "send_feedback,", 0 );
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
            case R.id.fbIV:
                Intent facebookIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( facebookUrl ) );
                startActivity( facebookIntent );
                break;
            case R.id.webIV:
                Intent webIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( webUrl ) );
                startActivity( webIntent );
                break;
            case R.id.twitIV:
                Intent twitterIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( twitterUrl ) );
                startActivity( twitterIntent );
                break;
            case R.id.RWBrandingLayout:
                Intent brandingIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( "http://mobi.publisher.example/" ) );
                startActivity( brandingIntent );
                break;
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate( R.layout.fragment_settings, container, false );
        // Must come first: buildMenuItems, BookmarkManager, the adapter and every later dialog
        // read this field.
        context = getActivity();
        // Covers the case where the system recreated the fragment with the empty constructor. The
        // list saved in the arguments by the other constructor is restored here.
        if ( categories == null && getArguments() != null )
            categories = getArguments().getParcelableArrayList( "categories" );
        savedArticles = BookmarkManager.getInstance( context );

        recyclerView = (RecyclerView) view.findViewById( R.id.settingRV );
        LinearLayoutManager layoutManager = new LinearLayoutManager( getActivity() );
        recyclerView.setLayoutManager( layoutManager );
        recyclerView.setNestedScrollingEnabled( false );

        // The rows are built once per view creation. Config changes made while the screen is open
        // show only after the view is recreated.
        ArrayList<SettingsItem> items = buildMenuItems();
        adapter = new SettingsAdapter( context, items );
        recyclerView.setAdapter( adapter );

        try {
            // Done before bindViews so that the version label gets a value. Screen tracking shares
            // this try, so a failed package lookup also skips the trackScreen call.
            versionName = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionName;
            TrackingHelper.getInstance( context ).trackScreen( "Setting Page", context );
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        bindViews( view );
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch ( requestCode ) {
            case 1234: {
                // If request is cancelled, the result arrays are empty.
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    showClearOfflineDialog();
                }
                return;
            }
        }
    }

    /**
     * Inner, non-static class, so its click handlers can call the fragment's dialogs, its
     * startActivity methods and its categories field directly.
     */
    public class SettingsAdapter extends RecyclerView.Adapter {
        private Context context;
        private ArrayList<SettingsItem> items;

        public SettingsAdapter(Context context, ArrayList<SettingsItem> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * The position is captured when the row is bound, and the branch is chosen by comparing
         * that row's title, ignoring case, with the MenuLabels constants in order; the first match
         * wins. Header rows get a listener too, but their header labels match none of these
         * branches, so tapping them does nothing.
         */
        private void setItemClickListener(final int position, View view)
        {
            view.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    String title = items.get( position ).getTitle();
                    if ( title.equalsIgnoreCase( MenuLabels.CLEAR_CACHE ) ) {
                        showClearCacheDialog();
                    } else if ( title.equalsIgnoreCase( MenuLabels.CLEAR_OFFLINE_DATA ) ) {
                        // Permission is requested through the fragment rather than the activity,
                        // so the answer comes back to SettingsFragment.onRequestPermissionsResult
                        // under the same code 1234.
                        if ( androidx.core.content.ContextCompat.checkSelfPermission( context, Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
                            SettingsFragment.this.requestPermissions(
                                    new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, 1234 );
                        } else {
                            showClearOfflineDialog();
                        }
                    } else if ( title.equalsIgnoreCase( MenuLabels.CLEAR_BOOKMARKS ) ) {
                        showClearBookmarksDialog();
                    } else if ( title.equalsIgnoreCase( MenuLabels.CHOOSE_LANGUAGE ) ) {
                        // Started on the adapter's context, which is the hosting activity, so no
                        // result comes back to this fragment.
                        Intent intent = new Intent( context, ChooseLanguage.class );
                        context.startActivity( intent );
                    } else if ( title.equalsIgnoreCase( MenuLabels.SEND_FEEDBACK ) ) {
                        sendFeedbackEmail();
                    } else if ( title.equalsIgnoreCase( MenuLabels.SHARE_APP ) ) {
                        Intent share = new Intent();
                        share.setAction( Intent.ACTION_SEND );
                        // The shared text is the app's share text, a newline, and then the
                        // configured Play Store link.
                        share.putExtra( Intent.EXTRA_TEXT, Helper.getAppShareText( getActivity() ) + "\n" + AppConfig.getInstance( context ).playStoreLink );
                        share.putExtra( Intent.EXTRA_SUBJECT, Helper.getShareSubject( context ) );
                        share.setType( "text/plain" );
                        Intent shareIntent = Intent.createChooser( share, "Share Using..." );
                        // Started through the fragment with code 1 so that onActivityResult can
                        // record whether the share was completed.
                        SettingsFragment.this.startActivityForResult( shareIntent, 1 );
                    } else if ( title.equalsIgnoreCase( MenuLabels.RATE_APP ) ) {
                        Intent intent = new Intent( Intent.ACTION_VIEW );
                        // An empty storePackageId opens the store page for this app's own package.
                        // Otherwise storePackageId is used as the package id.
                        if ( AppConfig.storePackageId.equalsIgnoreCase( "" ) ) {
                            intent.setData( Uri.parse( "market://details?id=" + context.getPackageName() ) );
                        } else {
                            intent.setData( Uri.parse( "market://details?id=" + AppConfig.storePackageId ) );
                        }
                        SettingsFragment.this.startActivity( intent );
                    } else if ( title.equalsIgnoreCase( MenuLabels.ABOUT_US ) ) {
                        // The about, privacy, terms and content-page rows all open
                        // ContentActivity. They differ only in the label passed in the "content"
                        // extra.
                        Intent intent = new Intent( context, ContentActivity.class );
                        intent.putExtra( "content", MenuLabels.ABOUT_US );
                        SettingsFragment.this.startActivity( intent );
                    } else if ( title.equalsIgnoreCase( MenuLabels.PRIVACY_POLICY ) ) {
                        Intent intent = new Intent( context, ContentActivity.class );
                        intent.putExtra( "content", MenuLabels.PRIVACY_POLICY );
                        SettingsFragment.this.startActivity( intent );
                    } else if ( title.equalsIgnoreCase( MenuLabels.TERMS_OF_USE ) ) {
                        Intent intent = new Intent( context, ContentActivity.class );
                        intent.putExtra( "content", MenuLabels.TERMS_OF_USE );
                        SettingsFragment.this.startActivity( intent );
                    } else if ( title.equalsIgnoreCase( MenuLabels.CONTENT_PAGE ) ) {
                        Intent intent = new Intent( context, ContentActivity.class );
                        intent.putExtra( "content", MenuLabels.CONTENT_PAGE );
                        SettingsFragment.this.startActivity( intent );
                    } else if ( title.equalsIgnoreCase( MenuLabels.CHOOSE_CATEGORIES ) ) {
                        // The picker opens only when the category list is non-null and non-empty.
                        // Otherwise the tap does nothing.
                        ButtonTheme buttonTheme = AppConfig.getInstance( context ).designConfig.buttonTheme;
                        if ( categories != null && categories.size() > 0 ) {
                            CategoryPickerDialog categoryPickerDialog =
                                    new CategoryPickerDialog( context, categories, buttonTheme );
                            categoryPickerDialog.setListener( new CategoryPickerDialog.SelectionListener() {
                                @Override
                                public void onSelectionDone() {
                                    try {
                                        // The snackbar needs the context to be an Activity that
                                        // has a content view. If the cast or the lookup throws,
                                        // the same message falls back to a Toast.
                                        Snackbar.make( ( (Activity) context )
                                                        .findViewById( android.R.id.content ),
                                                "Categories Updated Successfully", Snackbar.LENGTH_SHORT )
                                                .show();
                                    } catch ( Exception e ) {
                                        Toast.makeText( context,
                                                "Categories Updated Successfully",
                                                Toast.LENGTH_SHORT ).show();
                                        e.printStackTrace();
                                    }
                                }
                            } );
                            categoryPickerDialog.showCategoryDialog( false );
                        }
                    }
                }
            } );

        }
        
        /**
         * Every row uses the same layout, and viewType is not used to pick a different one.
         */
        public ItemViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.settings_list_item, parent, false );

            return new ItemViewHolder( view );
        }

        /**
         * The category row's label gets a span from character 19 to its end, shown at 0.75 size in
         * a dark grey. setSpan throws if MenuLabels.CHOOSE_CATEGORIES is shorter than 19
         * characters. Every other title is shown as plain text.
         */
        public void bindItemView(ItemViewHolder holder, int position) {
            String title = items.get( position ).getTitle();
            CharSequence menuText = title;
            if ( title.equalsIgnoreCase( MenuLabels.CHOOSE_CATEGORIES ) ) {
                SpannableString spannableString = new SpannableString( MenuLabels.CHOOSE_CATEGORIES );
                menuText = spannableString;
                spannableString.setSpan( new RelativeSizeSpan( 0.75f ), 19, MenuLabels.CHOOSE_CATEGORIES.length(), 0 ); // set size
                spannableString.setSpan( new ForegroundColorSpan( Color.parseColor( "#333131" ) ), 19, MenuLabels.CHOOSE_CATEGORIES.length(), 0 );// set color
            }
            holder.titleView.setText( menuText );
            Iconify.IconValue icon = items.get( position ).getIcon();
            // A null icon is how header rows are marked (see addMenuItem). Action rows show their
            // Iconify glyph drawn in near-black at action-bar size.
            if ( icon != null ) {
                holder.iconView.setVisibility( View.VISIBLE );
                IconDrawable iconDrawable = new IconDrawable( context, icon ).color( Color.parseColor( "#1b1b1b" ) ).actionBarSize();
                holder.iconView.setImageDrawable( iconDrawable );
            } else {
                // section header row
                holder.iconView.setVisibility( View.GONE );
                // The single-argument setTextSize takes sp. The row height of 130 and the margins
                // below are raw pixels.
                holder.titleView.setTextSize( 18 );
                holder.titleView.setTypeface( null, Typeface.BOLD );
                holder.titleView.setTextColor( Color.parseColor( "#212121" ) );
                holder.rowLayout.setBackgroundColor( Color.parseColor( "#e6e6e6" ) );
                holder.rowLayout.getLayoutParams().height = 130;
                RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
                marginParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
                marginParams.setMargins( 10, 0, 0, 20 );
                holder.titleView.setLayoutParams( marginParams );
            }
            // The arrow follows the showArrow flag given in addMenuItem. At present that means it
            // is shown on action rows and hidden on headers.
            if ( items.get( position ).isShowArrow()) {
                holder.arrowView.setVisibility( View.VISIBLE );
            } else {
                holder.arrowView.setVisibility( View.GONE );
            }
            // The listener is set again on every bind, so a recycled row view always acts on the
            // position it currently shows.
            setItemClickListener( position, holder.rowLayout );
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // This cast is valid because onCreateViewHolder only ever returns ItemViewHolder
            // instances.
            bindItemView( (ItemViewHolder) holder, position );
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView( parent, viewType );
        }

        /**
         * Looks up the four row views once per inflated row, so bindItemView can reach them
         * without repeating findViewById.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private ImageView iconView, arrowView;
            private RelativeLayout rowLayout;

            public ItemViewHolder(View view)
            {
                super( view );
                titleView = (TextView) view.findViewById( R.id.item );
                arrowView = (ImageView) view.findViewById( R.id.arrow_iconIV );
                iconView = (ImageView) view.findViewById( R.id.item_iconIV );
                rowLayout = (RelativeLayout) view.findViewById( R.id.itemLL );
            }
        }
    }

    /**
     * A plain row record filled by addMenuItem and read by the adapter. The adapter uses its title
     * both as the display text and as the key for styling and for choosing the tap action.
     */
    public class SettingsItem {
        Iconify.IconValue icon;
        int actionId;
        String title;
        boolean showArrow;
        public void setActionId(int actionId) {
            this.actionId = actionId;
        }

        public void setIcon(Iconify.IconValue icon) {
            this.icon = icon;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setShowArrow(boolean showArrow) {
            this.showArrow = showArrow;
        }

        public boolean isShowArrow() {
            return showArrow;
        }

        public Iconify.IconValue getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }
    }
}
