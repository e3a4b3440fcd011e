package com.ralvotor.whitelabel.CustomShare;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A share chooser in which one app gets its own intent: every target that takes the main intent
 * is offered, except that the named package receives the alternative intent instead.
 */
public class ShareBuilder {

    private final Activity activity;
    private Intent intent;
    private Intent targetIntent;
    private String targetPackage;

    public ShareBuilder(Activity activity) {
        this.activity = activity;
    }

    public ShareBuilder setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public ShareBuilder addTargetIntent(Intent intent, String packageName) {
        this.targetIntent = intent;
        this.targetPackage = packageName;
        return this;
    }

    public void share() {
        Intent chooser = Intent.createChooser(intent, "Share via");
        if (targetIntent != null) {
            List<ResolveInfo> targets = activity.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo info : targets) {
                if (info.activityInfo.packageName.equals(targetPackage)) {
                    Intent own = new Intent(targetIntent);
                    own.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                    ArrayList<Parcelable> initial = new ArrayList<>();
                    initial.add(own);
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initial.toArray(new Parcelable[0]));
                    chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, new ComponentName[]{own.getComponent()});
                }
            }
        }
        activity.startActivity(chooser);
    }
}
