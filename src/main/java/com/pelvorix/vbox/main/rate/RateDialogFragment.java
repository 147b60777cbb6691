/*
 * Shows a five-star rating dialog with a short animation: after layout, a hand image flies along a
 * curve toward the button area and taps, then the stars light up one by one while two ripples
 * expand. The stars become clickable only when the last star's bounce ends, with rating preset to
 * five. After that, StarClickListener changes the rating and the button text. The button sends
 * ratings above three to the store page and lower ones to feedback. Counters in ConfigManager
 * decide whether to show the dialog at all, and the show listener records that it appeared.
 */
package com.pelvorix.vbox.main.rate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.AnimationListenerAdapter;
import com.pelvorix.vbox.main.util.AppCloneUtils;
import com.pelvorix.vbox.main.util.ConfigManager;
import com.pelvorix.vbox.main.util.StatUtil;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.widgets.DimensionUtils;
import com.bellevo.ui.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

public class RateDialogFragment extends DialogFragment {

    /**
     * Package-private so the listener classes in this package can read and change these fields.
     */
    Button rateButton;
    ImageView handView;
    /**
     * Stays 0 until the star animation finishes, so a button press before then counts as a low
     * rating and opens feedback.
     */
    int rating;
    List<ImageView> starViews;
    private ImageView rippleFirst;
    private ImageView rippleSecond;

    public static void showIfNeeded(AppCompatActivity activity, boolean isFromHome) {
        // A finishing activity is skipped so no fragment is added to an activity being torn down.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!shouldShowRateDialog(isFromHome)) {
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(new RateDialogFragment(), null);
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state. executePendingTransactions then runs it at once instead of on a later pass of the
        // main loop.
        transaction.commitAllowingStateLoss();

        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // requestFeature has to come before the dialog's content is set, which is why it runs
        // first here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setOnShowListener(RateDialogShowListener.getInstance());
        getDialog().setCanceledOnTouchOutside(false);

        final View root = inflater.inflate(R.layout.dialog_rate, container);

        root.findViewById(R.id.rate_dialog_close).setOnClickListener(CloseClickListener.create(this));
        rateButton = root.findViewById(R.id.rate_dialog_btn);
        rateButton.setOnClickListener(RateButtonClickListener.create(this));
        rippleFirst = root.findViewById(R.id.rate_click_ripple_first);
        rippleSecond = root.findViewById(R.id.rate_click_ripple_second);
        handView = root.findViewById(R.id.rate_hand);
        // stars
        starViews = new ArrayList<>();
        // List order is rating order: index 0 is one star, and StarClickListener maps a click at
        // index i to rating i + 1.
        starViews.add((ImageView) root.findViewById(R.id.rate_star_1));
        starViews.add((ImageView) root.findViewById(R.id.rate_star_2));
        starViews.add((ImageView) root.findViewById(R.id.rate_star_3));
        starViews.add((ImageView) root.findViewById(R.id.rate_star_4));
        starViews.add((ImageView) root.findViewById(R.id.rate_star_5));


        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.color_transparent);
        window.setAttributes(window.getAttributes());


        // The hand path needs the window positions of views, which exist only after layout. So the
        // animation waits for the first global layout, then removes the listener so it runs once.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // add animation
                animateHand();
                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        return root;
    }

    private void animateHand() {
        int[] endPosition = new int[2];
        rippleFirst.getLocationInWindow(endPosition);
        // The end point is the first ripple's window position moved 30 dp right. The start keeps
        // the hand's x but takes the ripple's y, so the curve begins and ends at the same height.
        endPosition[0] += DimensionUtils.dp(30);
        int[] startPosition = new int[2];
        handView.getLocationInWindow(startPosition);
        startPosition[1] = endPosition[1];
        int offsetX = endPosition[0] - startPosition[0] + DimensionUtils.dp(30);  // 水平方向偏移量

        Path path = new Path();
        path.moveTo(startPosition[0], startPosition[1]);
        // The control point sits halfway across offsetX and 40 dp above the line, which bends the
        // path into an arc. Example with dp(30) giving 30 px: start x 100 and end x 300 give
        // offsetX 230, and integer halving puts the control point at x 215.
        path.quadTo(startPosition[0] + offsetX / 2, startPosition[1] - DimensionUtils.dp(40), endPosition[0], endPosition[1]);
        PathMeasure pathMeasure = new PathMeasure(path, false);
        float[] currentPosition = new float[2];
        ValueAnimator pathAnim = ValueAnimator.ofFloat(0f, 1f);
        pathAnim.setInterpolator(new LinearInterpolator());
        pathAnim.setDuration(600);
        pathAnim.addUpdateListener(HandPathUpdateListener.create(this, pathMeasure, currentPosition));
        // When the 600 ms linear flight ends, the tap animation starts, so the steps run in
        // sequence.
        pathAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animateHandTap();
            }
        });
        pathAnim.start();
    }

    private void animateHandTap() {
        float offset = DimensionUtils.dp(1);
        // A 100 ms nudge from 1 dp down to 1 dp up looks like a tap, since positive translation
        // moves the view down.
        ObjectAnimator tapAnim = ObjectAnimator.ofFloat(handView, View.TRANSLATION_Y, offset, -1 * offset);
        tapAnim.setInterpolator(new AccelerateInterpolator());
        tapAnim.setDuration(100);
        tapAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // tap end

                // show stars
                showStars();
                // scale ripple
                animateRipple(rippleFirst, 0);
                // The second ripple starts 500 ms after the first, so the two expand as staggered
                // rings.
                animateRipple(rippleSecond, 500);

                // disappear hand
                ObjectAnimator transX = ObjectAnimator.ofFloat(handView, View.TRANSLATION_X, new float[]{handView.getTranslationX() + DimensionUtils.dp(30)});
                ObjectAnimator transY = ObjectAnimator.ofFloat(handView, View.TRANSLATION_Y, new float[]{DimensionUtils.dp(25)});
                ObjectAnimator alpha = ObjectAnimator.ofFloat(handView, View.ALPHA, new float[]{0});
                // Over one second the hand slides 30 dp further right, settles 25 dp down and
                // fades to fully transparent, all at once.
                AnimatorSet animatorSet = new AnimatorSet();  //组合动画
                animatorSet.setDuration(1000);  //设置动画时间
                animatorSet.playTogether(transX, transY, alpha); //设置动画
                animatorSet.start();    //启动
            }
        });
        tapAnim.start();
    }

    /**
     * click rate button
     */
    final void onRateClicked() {
        dismissAllowingStateLoss();
        // Ratings of four or five open the store listing for this app's package. Three or fewer,
        // including the default 0 left by an early click, go to feedback instead.
        if (rating > 3) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName()));
            // A device with no app to handle the link throws ActivityNotFoundException; it is
            // caught, so the click just ends after the dismiss.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // 未找到应用商店应用
            }
        } else {
            AppCloneUtils.showFeedback(getActivity());
        }
        // Click reporting runs in both branches, after the navigation attempt.
        StatisticsManager.getInstance().reportEvent("rate_dialog_click", "click");
        TraceHelper.logMessage("rate_dialog_click");
        StatUtil.report(false, "radc");
    }

    private void animateRipple(final ImageView rippleView, long delay) {
        // The ripple grows from 0.3 to full scale while its alpha rises from 0.5 to 1 and falls to
        // 0. Both run for 1500 ms after the given delay.
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(0.3f, 1f);
        scaleAnim.addUpdateListener(RippleScaleUpdateListener.create(rippleView));
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0.5f, 1f, 0f);
        alphaAnim.addUpdateListener(RippleAlphaUpdateListener.create(rippleView));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1500);
        animatorSet.setStartDelay(delay);
        animatorSet.playTogether(scaleAnim, alphaAnim);
        animatorSet.start();
    }

    private void showStars() {
        // All star animations are started together here; the stagger comes from each one's start
        // offset.
        for (int i = 0; i < starViews.size(); i++) {
            animateStar(i);
        }
    }


    private void animateStar(final int i) {
        // Skips the star if the fragment was detached before the tap ended, since getContext would
        // then return null.
        if (!isAdded()) {
            return;
        }
        final ImageView view = starViews.get(i);
        view.setImageResource(R.drawable.icon_star_light);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rate_star_show);
        animation.setDuration(300);
        animation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // After the show animation, a 200 ms bounce scales the star up to 1.3 and back to
                // 1.
                ValueAnimator anim = ValueAnimator.ofFloat(1f, 1.3f, 1f);
                anim.setDuration(200);
                anim.addUpdateListener(StarScaleUpdateListener.create(view));
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Only the last star's bounce enables clicks, so no star responds while
                        // the sequence is still running.
                        if (i == starViews.size() - 1) {
                            View.OnClickListener listener = StarClickListener.create(RateDialogFragment.this);
                            for (ImageView view : starViews) {
                                // Sets rating to five to match all stars being lit before any
                                // click. It is set on every pass of the loop, but always to the
                                // same value.
                                rating = 5;
                                view.setOnClickListener(listener);
                            }
                        }
                    }
                });
                anim.start();
            }

        });
        // Each star is delayed 300 ms times its index: star 1 starts at 0 ms and star 5 at 1200
        // ms.
        animation.setStartOffset(300 * i);
        view.startAnimation(animation);
    }

    public static boolean shouldShowRateDialog(boolean fromHome) {
        int cloudrateCount = ConfigManager.getInstance().getInt("cloudrateCount");
        int rateCount = ConfigManager.getInstance().getInt("rateCount");
        int launchDualAppCount;
        // Showing is allowed only while cloudrateCount exceeds rateCount. The show listener copies
        // cloudrateCount into rateCount, so each rise in the cloud value allows one more showing.
        if (cloudrateCount > rateCount) {
            launchDualAppCount = ConfigManager.getInstance().getInt("launchDualAppCount");
            int launchhomeCount = ConfigManager.getInstance().getInt("launchhomeCount");
            // Any of three cases then allows the dialog: at least one dual-app launch with exactly
            // five home launches; dual-app launches equal to cloudlaunchAppCount; or a call from
            // home within seven days of the first home launch.
            if (launchDualAppCount > 0 && launchhomeCount == 5) {
                return true;
            } else if (launchDualAppCount == ConfigManager.getInstance().getInt("cloudlaunchAppCount")) {
                return true;
            }else if (fromHome) {
                long homeFirstlaunchTime = ConfigManager.getInstance().getLong("homeFirstlaunchTime");
                long currentTime = System.currentTimeMillis();
                // 1000*60*60*24*7 is 604,800,000 ms, seven days, which still fits in an int. The
                // result is true only when the gap is at most that and launchhomeCount is exactly
                // 5, and Math.abs treats a clock set backwards the same way.
                return !(Math.abs(currentTime - homeFirstlaunchTime) > 1000 * 60 * 60 * 24 * 7 || launchhomeCount != 5);
            }
        } else {
            // This branch only logs the two counters and falls through to return false.
            EsLog.d("RateDialogFragment", "alreay show rate or config 0 :[%1$s , %2$s]  ", cloudrateCount, rateCount);
        }
        return false;
    }
}
