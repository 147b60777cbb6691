/*
 * Modal loading dialog for installs. It shows a spinning gear and "progress of total" text, and
 * reports timing and back presses when dismissed. The show listener starts the rotation and resets
 * the start time and back count. dismiss stops the animation, reports install_time, installapp_num
 * and back_click, and then zeroes the counts. Callers set the total with setTotalCount and advance
 * it with incrementProgress.
 */
package com.pelvorix.vbox.main.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.AliveUtil;
import com.pelvorix.vbox.main.util.StatUtil;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.bellevo.ui.statistics.StatisticsManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallLoadingDialog extends Dialog {
    private ImageView gearView;
    private final TextView progressText;
    private int totalCount;
    private int progress;
    private long startTime;
    private int backClickCount;
    private Resources resources;
    private TextView waitTimeText;

    public InstallLoadingDialog(@NonNull Context context) {
        super(context, R.style.TransparentDialog);
        // The views are looked up right after the layout is set, so the fields are ready before
        // any caller updates progress.
        setContentView(R.layout.dialog_install_loading);
        gearView = (ImageView) findViewById(R.id.loading_gear);
        progressText = (TextView) findViewById(R.id.dialog_install_progress);
        waitTimeText = (TextView) findViewById(R.id.tv_waittime_guide);

        setOnShowListener(new LoadingShowListener(this));
        setOnDismissListener(new LoadingDismissListener(this));

        resources = context.getResources();
    }

    private void startRotation() {
        // A full turn around the view's centre every 2000 ms at a constant speed, restarting
        // indefinitely until clearAnimation.
        final RotateAnimation rotate = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(2000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setFillAfter(true);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);

        gearView.startAnimation(rotate);
    }

    void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        // Restarts progress at 0 for the new total, so it reads as 0 of totalCount.
        progress = 0;
        updateProgressText(progress, this.totalCount);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The report comes before the reset, so it still sees the totalCount of the session that
        // just ended.
        gearView.clearAnimation();
        reportLoadingStats();
        resetCounts();
    }

    private void reportLoadingStats() {
        try {
            JSONObject map = new JSONObject();
            // Milliseconds since onShow set startTime; a dialog shown for 3 seconds reports about
            // 3000.
            map.put("install_time", System.currentTimeMillis() - startTime);
            map.put("installapp_num", totalCount);
            map.put("back_click", backClickCount);

            StatisticsManager.getInstance().reportEvent("install_loading_page", map);
            TraceHelper.logMessage("install_loading_page");
            // New users get a second event with the same values, in addition to the general one.
            if (AliveUtil.isNewUser()) {
                StatisticsManager.getInstance().reportEvent("install_loading_page_show_new", map);
                TraceHelper.logMessage("install_loading_page_show_new");
            }

            StatUtil.report(false, "inlp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Counted for the back_click statistic and reset to 0 on every show. Counted first, since
        // the super call may dismiss the dialog, which reports the count.
        backClickCount++;
        super.onBackPressed();
    }

    public void incrementProgress() {
        // Nothing caps progress, so it can go past totalCount.
        progress++;
        updateProgressText(progress, totalCount);
    }

    public void showWaitHint() {
        waitTimeText.setVisibility(View.VISIBLE);
    }

    private void resetCounts() {
        totalCount = 0;
        progress = 0;
        updateProgressText(progress, totalCount);
    }

    private void updateProgressText(int progress, int totalCount) {
        // The format string gets progress and then total, such as 2 and 5.
        progressText.setText(resources.getString(R.string.install_loading, progress, totalCount));
    }

    /**
     * Holds the dialog through a weak reference and skips the work when the dialog is gone or no
     * longer showing.
     */
    private static class LoadingShowListener implements DialogInterface.OnShowListener {
        private final WeakReference<InstallLoadingDialog> dialogRef;

        public LoadingShowListener(InstallLoadingDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onShow(DialogInterface dialog) {
            InstallLoadingDialog installLoadingDialog = dialogRef.get();
            if (installLoadingDialog == null || !installLoadingDialog.isShowing()) {
                return;
            }

            installLoadingDialog.startRotation();
            // The timing and back count start at each show, so each showing reports its own
            // values.
            installLoadingDialog.startTime = System.currentTimeMillis();
            installLoadingDialog.backClickCount = 0;
        }
    }

    /**
     * Clears the gear animation on any dismiss, including one that comes from cancel, through a
     * weak reference that may have been cleared.
     */
    private static class LoadingDismissListener implements DialogInterface.OnDismissListener {
        private final WeakReference<InstallLoadingDialog> dialogRef;

        public LoadingDismissListener(InstallLoadingDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            InstallLoadingDialog installLoadingDialog = dialogRef.get();
            if (installLoadingDialog != null) {
                installLoadingDialog.gearView.clearAnimation();
            }
        }
    }
}
