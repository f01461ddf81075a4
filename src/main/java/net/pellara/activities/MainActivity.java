/*
 * Home screen. On creation it builds the drawer layout through the base class and asks for missing
 * permissions. It may show a rate prompt, runs an update check with two check URLs and two store
 * URLs, and schedules the reminder. It then places a SessionController fragment in the content
 * area. On start, only the first launch opens the preview pages, and each start sends a screen
 * view.
 */
package net.pellara.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.update.checker.core.UpdateChecker;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import net.pellara.Analytics;
import net.pellara.demo.R;
import net.pellara.fragments.SessionController;
import net.pellara.permissions.PermissionHelper;
import net.pellara.receivers.ReminderReceiver;
import net.pellara.storages.SettingsStorage;

public class MainActivity extends NavigationDrawerActivity {

    /**
     * monitor() records this launch for the rate library's conditions before
     * showRateDialogIfMeetsConditions decides whether the dialog appears. The button listener does
     * nothing with the chosen button.
     */
    private void showRatePromptWhenDue() {
        AppRate.with(this)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                    }
                }).monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    private void checkForUpdate() {
        UpdateChecker checker = new UpdateChecker(this);

        checker.addCheckUrl("https://dl.dropboxusercontent.com/s/qyv927q09jpvedh/pellara_updateCheck.txt");
        checker.addCheckUrl("https://dl.dropboxusercontent.com/s/uog4hb4k48hi0bt/pellaraDemo_updateCheck.txt");
        checker.setTitleText(getString(R.string.updateapp1));
        checker.setMessageText(getString(R.string.updateapp2));
        checker.setConfirmText(getString(R.string.updateapp3));
        checker.setCancelText(getString(R.string.updateapp4));
        checker.addStoreUrl("https://play.google.com/store/apps/details?id=net.pellara");
        checker.addStoreUrl("https://play.google.com/store/apps/details?id=net.pellara.demo");
        checker.setInterval(10);
        checker.start();
    }

    /**
     * The platform onCreate is called inside initLayout, which is why the missing-super-call lint
     * check is suppressed. initLayout has to run before anything here that needs the layout, the
     * drawer or the fragment container.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState, R.layout.activity_main);
        PermissionHelper permissionHelper = new PermissionHelper(this);
        permissionHelper.requestMissingPermissions();
        showRatePromptWhenDue();

        checkForUpdate();

        ReminderReceiver.scheduleReminder(this);


        // The controller fragment goes into R.id.content, which comes from activity_main set by
        // initLayout.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new SessionController()).commit();
    }

    @Override
    public void onStart() {

        // The flag is cleared before the preview is started, so the preview appears only once,
        // even if the user leaves it straight away.
        if (SettingsStorage.getInstance(this).isFirstLaunch()) {
            SettingsStorage.getInstance(this).setFirstLaunch(false);
            startActivity(new Intent(this, PreviewActivity.class));
        }

        Analytics.sendScreenView(this, MainActivity.class.getSimpleName());
        super.onStart();
    }


}
