/*
 * Handles a click on one of the five stars: the star's list position sets the rating, stars up to
 * it light up, and later ones turn grey.
 */
package com.pelvorix.vbox.main.rate;

import android.view.View;
import android.widget.ImageView;

import com.pelvorix.vbox.main.R;

final class StarClickListener implements View.OnClickListener {
    private final RateDialogFragment dialog;

    public static View.OnClickListener create(RateDialogFragment dialog) {
        return new StarClickListener(dialog);
    }

    private StarClickListener(RateDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        int index = dialog.starViews.indexOf(v);
        // Clicking the third star gives index 2 and rating 3, lights stars 1 to 3, and sets the
        // button to the feedback text.
        dialog.rating = index + 1;
        for (int i = 0; i < dialog.starViews.size(); i++) {
            ImageView view = dialog.starViews.get(i);
            view.setImageResource(i <= index ? R.drawable.icon_star_light : R.drawable.icon_star_grey);
        }

        // Four or five stars switch the button to the rate text, matching onRateClicked's store
        // branch.
        if (dialog.rating > 3) {
            dialog.rateButton.setText(R.string.rate_dialog_btn_text);
        } else {
            dialog.rateButton.setText(R.string.feedback);
        }
    }
}
