/*
 * Guards with the saved pattern. The pattern is read from ConfigManager, and a GestureContentView
 * is built in verify mode with it. A correct draw stores false under the unlock-success key and
 * finishes this activity; a wrong draw shows a red, shaking hint. The title back button and the
 * system back key both send the user to the home screen instead of past this screen.
 */
package com.pelvorix.vbox.main.home.unlockscreen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.unlockscreen.widget.GestureContentView;
import com.pelvorix.vbox.main.home.unlockscreen.widget.GestureDrawline;
import com.pelvorix.vbox.main.util.ConfigManager;

public class LockScreenActivity extends EsActivity implements View.OnClickListener {

    private TextView tipView;
    private FrameLayout gestureContainer;
    private GestureContentView contentView;

    private String phoneNumber;
    private int intentCode;

    private long lastClickTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SHOW_WHEN_LOCKED lets this window appear over the keyguard, and
        // FLAG_DISMISS_KEYGUARD dismisses a non-secure keyguard, so the pattern screen shows
        // directly.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.activity_gesture_verify);

        findViewById(R.id.title_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goHome();
                    }
                });
        findViewById(R.id.title_content).setVisibility(View.GONE);

        // Extras are read before the view is built. intentCode defaults to 0 and phoneNumber to
        // null when absent.
        readIntentParams();
        initGestureView();
    }

    private void readIntentParams() {
        phoneNumber = getIntent().getStringExtra("PARAM_PHONE_NUMBER");
        intentCode = getIntent().getIntExtra("PARAM_INTENT_CODE", 0);
    }

    private void initGestureView() {
        tipView = (TextView) findViewById(R.id.text_tip);
        gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

        String gesturePwd = ConfigManager.getInstance().getString("key_whatsapp_password_values_open", "");
        // When no pattern is saved, nothing is added to the container and contentView stays null.
        if (!TextUtils.isEmpty(gesturePwd)) {
            // Passing true with the saved pattern is the counterpart of the edit screen's false
            // and empty string. Here only the matched and mismatched callbacks do work.
            contentView = new GestureContentView(this, true, gesturePwd,
                    new GestureDrawline.PatternListener() {

                        @Override
                        public void onPatternInput(String pattern) {

                        }

                        @Override
                        public void onPatternMatched() {


                            contentView.clearDrawlineState(0L);


                            // Stores false under the unlock-success key, then finishes so the
                            // screen beneath shows again.
                            ConfigManager.getInstance().putBoolean("key_whatsapp_unlock_success", false);
                            finish();

                        }

                        @Override
                        public void onPatternMismatched() {

                            // Uses the same 1300 value as a mismatch on the edit screen, paired
                            // with the shaking red hint.
                            contentView.clearDrawlineState(1300L);



                            // Made visible on every mismatch, so the hint shows even if the layout
                            // starts it hidden.
                            tipView.setVisibility(View.VISIBLE);
                            tipView.setTextColor(getResources().getColor(R.color.color_c70c1e));
                            tipView.setText(getString(R.string.encrypt_pattern_change_not_match_message));
                            Animation shakeAnimation = AnimationUtils.loadAnimation(LockScreenActivity.this, R.anim.shake);
                            tipView.startAnimation(shakeAnimation);
                        }
                    });
            contentView.setParentView(gestureContainer);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        goHome();
    }

    /**
     * Starts the launcher with an ACTION_MAIN intent in CATEGORY_HOME. finish is not called, so
     * this activity stays in its task.
     */
    private void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }


}
