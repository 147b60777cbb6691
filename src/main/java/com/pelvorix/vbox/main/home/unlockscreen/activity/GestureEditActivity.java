/*
 * Lets the user set an unlock pattern by drawing it twice. The first valid draw is remembered and
 * shown on the indicator, and a second draw must match it before the pattern is stored. Each draw
 * arrives through the listener handed to GestureContentView, and its onPatternInput callback
 * drives the two steps using the firstPattern and isFirstInput fields. On a match, the pattern and
 * an enabled flag are written to ConfigManager and the activity finishes. The title back button
 * finishes without saving.
 */
package com.pelvorix.vbox.main.home.unlockscreen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.unlockscreen.widget.GestureContentView;
import com.pelvorix.vbox.main.home.unlockscreen.widget.GestureDrawline;
import com.pelvorix.vbox.main.home.unlockscreen.widget.LockIndicator;
import com.pelvorix.vbox.main.util.ConfigManager;
import com.pelvorix.vbox.main.util.CustomToast;

public class GestureEditActivity extends EsActivity implements View.OnClickListener {

    private LockIndicator lockIndicator;
    private TextView tipView;

    private FrameLayout gestureContainer;
    private GestureContentView contentView;

    private String tempPassword = null;
    /**
     * True until the first valid pattern is accepted. After that, every valid draw is treated as a
     * confirmation, including draws that follow a mismatch.
     */
    private boolean isFirstInput = true;
    /**
     * Pattern from the first valid draw; each confirmation draw is compared to it with equals.
     */
    private String firstPattern = null;
    private String pendingPattern = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gesture_edit);

        // Leaving through the back button discards a half-entered pattern, because nothing is
        // written to ConfigManager until the confirmation matches.
        findViewById(R.id.title_back).setOnClickListener(
                GestureEditFinishListener.create(this));
        ((TextView) findViewById(R.id.title_content))
                .setText(R.string.setting_unlock_screen);

        initViews();

    }

    private void initViews() {

        lockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);

        tipView = (TextView) findViewById(R.id.text_tip);

        gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

        // Built with false and an empty string, whereas LockScreenActivity passes true and the
        // saved pattern. Here only onPatternInput does work; the matched and mismatched callbacks
        // are empty.
        contentView = new GestureContentView(this, false, "",
                new GestureDrawline.PatternListener() {

                    @Override
                    public void onPatternInput(String pattern) {
                        // A too-short draw leaves isFirstInput and firstPattern as they were, so
                        // in either step it only shows the length hint and lets the user retry.
                        if (!isValidPattern(pattern)) {
                            tipView.setTextColor(getResources().getColor(R.color.color_c70c1e));
                            tipView.setText(getString(R.string.encrypt_pattern_change_length));
                            contentView.clearDrawlineState(0L);
                        } else {

                            if (isFirstInput) {
                                firstPattern = pattern;
                                // Shows the first pattern on the small indicator so the user can
                                // see what to repeat.
                                updateIndicator(pattern);
                                tipView.setTextColor(getResources().getColor(R.color.color_F98F12));
                                tipView.setText(getString(R.string.encrypt_pattern_change_confirm_message));
                                contentView.clearDrawlineState(0L);
                            } else {
                                // The confirmation must equal firstPattern exactly, as a string.
                                if (pattern.equals(firstPattern)) {
                                    CustomToast.showToast(GestureEditActivity.this, getString(R.string.encrypt_pattern_change_saved_message), Toast.LENGTH_SHORT);
                                    contentView.clearDrawlineState(0L);


                                    // Both keys are written: the enabled flag and the pattern
                                    // itself, which LockScreenActivity later reads and verifies
                                    // against.
                                    ConfigManager.getInstance().putBoolean("key_whatsapp_password_setting_open", true);
                                    ConfigManager.getInstance().putString("key_whatsapp_password_values_open", pattern);

                                    finish();
                                } else {
                                    tipView.setTextColor(getResources().getColor(R.color.color_c70c1e));
                                    tipView.setText(getString(R.string.encrypt_pattern_diff_last));
                                    Animation shakeAnimation = AnimationUtils.loadAnimation(GestureEditActivity.this, R.anim.shake);
                                    tipView.startAnimation(shakeAnimation);
                                    // Clears with 1300 here instead of the 0 used on the other
                                    // paths, while the red hint shakes. firstPattern is kept, so
                                    // the next draw is compared to the same pattern.
                                    contentView.clearDrawlineState(1300L);
                                }
                            }
                            // Runs after both branches. Once a first valid pattern exists, the
                            // screen stays in confirm mode, and a mismatch does not restart from
                            // step one.
                            isFirstInput = false;
                        }
                    }

                    @Override
                    public void onPatternMatched() {

                    }

                    @Override
                    public void onPatternMismatched() {

                    }
                });
        contentView.setParentView(gestureContainer);

        // Starts the indicator empty before anything is drawn.
        updateIndicator("");
    }

    private void updateIndicator(String pattern) {

        lockIndicator.setPath(pattern);
    }

    @Override
    public void onClick(View v) {

    }

    private boolean isValidPattern(String pattern) {
        // Valid means non-null, non-empty and at least four characters. For example, "0125" passes
        // and "012" fails.
        if (!TextUtils.isEmpty(pattern) && pattern.length() >= 4) {
            return true;
        }

        return false;
    }

}
