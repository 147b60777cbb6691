package com.pelvorix.vbox.main.rate;

import android.view.View;
import android.widget.ImageView;

import com.pelvorix.vbox.main.R;

final class StarClickListener implements View.OnClickListener {
    private final RateDialogFragment listener;

    public static View.OnClickListener create(RateDialogFragment listener) {
        return new StarClickListener(listener);
    }

    private StarClickListener(RateDialogFragment listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Rating is the 1-based position of the tapped star; every star up to it lights and the
        // rest turn grey.
        int index = listener.starViews.indexOf(v);
        listener.rating = index + 1;
        for (int i = 0; i < listener.starViews.size(); i++) {
            ImageView view = listener.starViews.get(i);
            view.setImageResource(i <= index ? R.drawable.icon_star_light : R.drawable.icon_star_grey);
        }

        // The label matches where onRateClicked will go: the store above 3, feedback otherwise.
        if (listener.rating > 3) {
            listener.rateButton.setText(R.string.rate_dialog_btn_text);
        } else {
            listener.rateButton.setText(R.string.feedback);
        }
    }
}
