/*
 * Shows a one-button dialog with one of two guide texts, chosen by the isUserInstallGuide flag
 * given to the constructor. Pressing OK dismisses it, and touches outside the dialog are ignored.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;

public class GuideDialog extends Dialog {
	
	private Context context;
	private Button okButton;
	private TextView guideText;
	private boolean isUserInstallGuide;

	public GuideDialog(Activity activity, boolean isUserInstallGuide) {
		super(activity, R.style.TransparentDialog);
		setCanceledOnTouchOutside(false);
		this.isUserInstallGuide = isUserInstallGuide;
		// Kept only to look up the guide string when the views are built.
		this.context = activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_guide_install_what);
		initViews();
	}

	private void initViews() {
		okButton = (Button) findViewById(R.id.btn_guide_ok);
		guideText = (TextView) findViewById(R.id.guide_user_install_text);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// true selects the user-install guide text; false selects the text about legal installs.
		if (isUserInstallGuide) {
			guideText.setText(context.getString(R.string.guide_user_install_what));
		}else {
			guideText.setText(context.getString(R.string.guide_user_install_legal_what));
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		dismiss();
	}

}
