/*
 * Shows a vertical list of four preset problem subjects and a free-text box, and passes the choice
 * to AppCloneUtils.submitFeedback. Submit first reports a click event to three channels:
 * StatisticsManager, TraceHelper and StatUtil. It then reads the adapter's selected items and the
 * typed text, submits them and dismisses. Cancel only dismisses. show() reports a display event to
 * the same three channels after the dialog appears.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.adapters.FeedbackSubjectAdapter;
import com.pelvorix.vbox.main.home.models.FeedbackItem;
import com.pelvorix.vbox.main.util.AppCloneUtils;
import com.pelvorix.vbox.main.util.StatUtil;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.bellevo.ui.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

public class FeedbackDialog extends Dialog implements View.OnClickListener {
	
	private Activity activity;
	private RecyclerView problemList;
	private EditText descriptionEdit;
	private Button submitButton;
	private Button cancelButton;
	
	private LinearLayoutManager layoutManager;
	private List<FeedbackItem> problems;
	private FeedbackSubjectAdapter problemAdapter;

	public FeedbackDialog(Activity activity) {
		super(activity, R.style.TransparentDialog);
		this.activity = activity;
		// The back key and outside taps do not close it, so the user has to press submit or
		// cancel.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_feedback);
		initViews();
	}

	private void initViews() {
		problemList = (RecyclerView) findViewById(R.id.rv_feedback_prob);
		descriptionEdit = (EditText) findViewById(R.id.et_desc);
		submitButton = (Button) findViewById(R.id.btn_feedback);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		
		layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		problemList.setLayoutManager(layoutManager);
		// Adds the dp20 dimension as a gap above every row except the first.
		problemList.addItemDecoration(new SpacingDecoration(activity.getResources().getDimensionPixelOffset(R.dimen.dp20)));
		problems = buildProblems();
		problemAdapter = new FeedbackSubjectAdapter(activity, problems);
		problemList.setAdapter(problemAdapter);
		// Item clicks need no handling here, because submit reads the selection from the adapter
		// through getSelected.
		problemAdapter.setItemClickListener(new FeedbackSubjectAdapter.ItemClickListener() {
			
			@Override
			public void onItemClick(View v, int position) {
			}
		});
		
		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_feedback:
			StatisticsManager.getInstance().reportEvent("feedback_dialog_click");
			TraceHelper.logMessage("feedback_dialog_click");
			StatUtil.report(false, "fddc");
			// Nothing is checked here, so an empty selection or empty text is still submitted.
			List<FeedbackItem> feedbackItems = problemAdapter.getSelected();
			String description = descriptionEdit.getText().toString();
			AppCloneUtils.submitFeedback(activity, feedbackItems, description);
			dismiss();
			break;
			
		case R.id.btn_cancel:
			dismiss();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * The first two subjects carry only a title. The last two also carry a second explanatory
	 * string.
	 */
	private List<FeedbackItem> buildProblems() {
		List<FeedbackItem> items = new ArrayList<>();
		items.add(new FeedbackItem(activity.getResources().getString(R.string.cannot_log_in_apps)));
		items.add(new FeedbackItem(activity.getResources().getString(R.string.cannot_open_added_apps)));
		items.add(new FeedbackItem(activity.getResources().getString(R.string.os_8), activity.getResources().getString(R.string.os_8_not_adapt)));
		items.add(new FeedbackItem(activity.getResources().getString(R.string.battery_consumption), activity.getResources().getString(R.string.battery_consumption_reason)));
		return items;
	}
	
	
	private class SpacingDecoration extends RecyclerView.ItemDecoration {
		
		private int spacing;
		
		public SpacingDecoration(int spacing) {
			this.spacing = spacing;
		}
		
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			int itemPosition = parent.getChildPosition(view);
			// Position 0 gets no top offset, so spacing appears only between rows, not above the
			// list.
			if (itemPosition == 0) {
				return;
			}
			outRect.top = this.spacing;
		}
	}
	
	@Override
	public void show() {
		// The statistics are reported only after super.show() returns, so each display is counted
		// once per show call.
		super.show();
		StatisticsManager.getInstance().reportEvent("feedback_dialog_show");
		TraceHelper.logMessage("feedback_dialog_show");
		StatUtil.report(false, "fdds");
	}

}
