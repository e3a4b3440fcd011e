package com.ralvotor.whitelabel.EPaper;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.viewerlib.OfflineStore;
import com.ralvotor.whitelabel.EPaper.coreClasses.EPaperArticle;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.BaseActivity;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.squareup.picasso.Picasso;

/**
 * The detail of one e-paper edition: its cover, title and date, and a Read button that opens the
 * edition in the viewer. Its class name also names the preference file of the e-paper screens.
 */
public class TitleDescriptionActivity extends BaseActivity {

    /** The EPaperArticle to show (Serializable). */
    public static final String EXTRA_ARTICLE = "article";

    private EPaperArticle article;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        article = (EPaperArticle) getIntent().getSerializableExtra(EXTRA_ARTICLE);
        if (article == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_title_description);
        setSupportActionBar(findViewById(R.id.toolbar));
        // The configured strip texts are removed from the title, as on the grid's covers.
        AppConfig config = AppConfig.getInstance(this);
        String title = article.getTitle().replace(config.prefixTitleToRemove, "").replace(config.suffixTitleToRemove, "");
        getSupportActionBar().setTitle(title);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.date)).setText(Helper.formatDate(article.getDate()));
        // As in the grid, a literal "false" URL means the edition has no cover.
        String imageUrl = article.getImageUrl();
        if (!"false".equals(imageUrl) && !TextUtils.isEmpty(imageUrl)) {
            Picasso.with(this)
                    .load(imageUrl)
                    .error(R.drawable.place_holder_epaper_listing)
                    .placeholder(R.drawable.place_holder_epaper_listing)
                    .into((ImageView) findViewById(R.id.iv_latest_vol_image));
        }
        findViewById(R.id.readButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEdition();
            }
        });
    }

    /** Opens the edition as the grid's read button does. */
    private void openEdition() {
        if (OfflineStore.getContext() == null)
            Helper.initViewer(getApplicationContext());
        OfflineStore.getInstance().setViewerConfig(AppConfig.getInstance(this).featureConfig.viewerConfig);
        OfflineStore.getInstance().open(this, "pdf", article.getDocumentId(), false);
    }
}
