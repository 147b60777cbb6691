/*
 * Plays a timed speed-up animation and then switches to a result screen. On create it shows a
 * rocket GIF and posts finishRunnable for 4500 ms later. It also records the available memory.
 * When showProcessNames is set, it asks ClientManager to kill processes and starts a Timer that
 * shows each process name in turn. showFinishState sends the local broadcast
 * "update_kill_process", swaps the layouts, calls the callback and, with names shown, displays the
 * memory gained. The back key dismisses only after boosting ends. Dismissal removes pending posts
 * and cancels the timer.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.vbox.client.manager.ClientManager;
import com.pelvorix.vbox.main.R;
import com.bellevo.ui.statistics.StatisticsManager;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SpeedUpDialog extends Dialog {
	
	private Activity activity;
	private GifImageView speedUpImage;
	private TextView processNameText;
	private RelativeLayout finishAnimLayout;
	private RelativeLayout runningAnimLayout;
	private TextView titleText;
	private TextView releaseMemoryText;
	private RelativeLayout finishCleanLayout;
	private Button finishButton;
	private ImageView closeButton;
	
	/**
	 * Bound to the looper of the thread that builds the dialog, so runnables posted from the Timer
	 * thread update the views on that thread.
	 */
	private Handler handler = new Handler();
	private RelativeLayout whiteListLayout;
	
	/**
	 * Runs on its own thread and only writes currentProcessName. Every view change goes through
	 * handler.
	 */
	Timer progressTimer;
	
	/**
	 * Next position in processNames to show. Once it reaches the list size, further ticks do
	 * nothing.
	 */
	private int processIndex = 0;
	
	/**
	 * Stays true until showFinishState runs. While it is true, back presses stop the name timer
	 * but do not dismiss.
	 */
	private boolean boosting = true;
	
	private boolean showProcessNames;
	
	private List<String> processNames;
	private String currentProcessName;
	private SpeedUpCallback callback;
	
	/**
	 * Available memory before killing, compared with the value read again at finish.
	 */
	private long startMemory;

	public SpeedUpDialog(Activity activity, boolean showProcessNames, List<String> processNames, SpeedUpCallback callback) {
		super(activity, R.style.TransparentDialog);
		this.activity = activity;
		this.showProcessNames = showProcessNames;
		this.processNames = processNames;
		this.callback = callback;
		setCanceledOnTouchOutside(false);
		// Pending posts and the name timer must not fire after dismissal, because they touch the
		// views and callback of a closed dialog.
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				removeRunnables();
				if (progressTimer != null) {
					progressTimer.cancel();
					progressTimer = null;
				}
			}
		});
	}
	
	
	
	private Runnable finishRunnable;
	private Runnable updateRunnable;
	
	/**
	 * Returns early until initRunnables has run. Removing first keeps at most one finish pending.
	 */
	private void scheduleFinish() {
		if (finishRunnable == null) {
			return;
		}
		handler.removeCallbacks(finishRunnable);
		handler.postDelayed(finishRunnable, 4500);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_add_speed);
		// initRunnables must come before initViews, because initViews schedules finishRunnable and
		// starts the timer that posts updateRunnable.
		initRunnables();
		initViews();
		setOnKeyListener(keyListener);
	}
	
	private void initRunnables() {
		finishRunnable = new Runnable() {
			
			@Override
			public void run() {
				showFinishState();
			}
		};
		// Posted once per timer tick to show the current process name.
		updateRunnable = new Runnable() {
			
			@Override
			public void run() {
				// currentProcessName is written on the Timer thread and read here on the handler's
				// thread.
				processNameText.setText(currentProcessName);
			}
		};
	}
	
	
	/**
	 * Returns false, so the key event is not consumed and the dialog's own key handling still
	 * runs.
	 */
	private OnKeyListener keyListener = new OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					stopAndDismiss();
				}
			}
			return false;
		}
	};
	
	private void initViews() {
		speedUpImage = (GifImageView) findViewById(R.id.speed_up_img);
		processNameText = (TextView) findViewById(R.id.speed_up_process_name);
		finishAnimLayout = (RelativeLayout) findViewById(R.id.finish_anim_rl);
		// Starts in the running state. The finish, close, white-list and finish-clean views stay
		// hidden until showFinishState shows some of them.
		finishAnimLayout.setVisibility(View.GONE);
		runningAnimLayout = (RelativeLayout) findViewById(R.id.running_anim_rl);
		runningAnimLayout.setVisibility(View.VISIBLE);
		closeButton = (ImageView) findViewById(R.id.dialog_speed_up_succe_close);
		closeButton.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.speed_up_title);
		titleText.setText(activity.getString(R.string.speed_up));
		releaseMemoryText = (TextView) findViewById(R.id.clean_success_release_memory);
		whiteListLayout = (RelativeLayout) findViewById(R.id.white_list_rl);
		whiteListLayout.setVisibility(View.GONE);
		finishCleanLayout = (RelativeLayout) findViewById(R.id.finish_clean_up_rl);
		finishCleanLayout.setVisibility(View.GONE);
		finishButton = (Button) findViewById(R.id.btn_clean_up_finish);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		whiteListLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, WhiteListShowActivity.class);
				activity.startActivity(intent);
				dismiss();
			}
		});
		
		finishButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		try {
			// If the GIF cannot be loaded, the error is printed and the image stays empty, but the
			// finish is still scheduled below.
			GifDrawable progressDrawable = new GifDrawable(activity.getResources(), R.drawable.rocket);
			progressDrawable.setLoopCount(5);
			speedUpImage.setImageDrawable(progressDrawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The finish always fires 4500 ms after the views are set up, whether or not names are
		// shown.
		scheduleFinish();
		
		AppInfoHelper appInfoHelper = AppInfoHelper.getInstance();
		startMemory = appInfoHelper.getAvailableMemory(activity);
		
		if (showProcessNames) {
			processNameText.setVisibility(View.VISIBLE);
			// Processes are killed before the name animation starts.
			ClientManager.getInstance().killProcesses(null);
			startProcessAnimation(processNames);
		}else {
			processNameText.setVisibility(View.GONE);
		}
		
	}
	
	
	
	private void startProcessAnimation(final List<String> processNames) {
		// Splits the same 4500 ms across the names. For example, 5 names give a 900 ms period,
		// with names at 0, 900, 1800, 2700 and 3600 ms. processNames must hold at least one name,
		// since its size is the divisor.
		long period = 4500 / processNames.size();
		if (progressTimer == null) {
			progressTimer = new Timer();
		}
		progressTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (processIndex < processNames.size()) {
					currentProcessName = processNames.get(processIndex);
					handler.post(updateRunnable);
					handler.sendEmptyMessage(0);
					processIndex++;
				}
				
			}
		}, 0, period);
	}
	
	private void showFinishState() {
		LocalBroadcastManager instance = LocalBroadcastManager.getInstance(activity);
		Intent intent = new Intent();
		intent.setAction("update_kill_process");
		instance.sendBroadcast(intent);
		
		runningAnimLayout.setVisibility(View.GONE);
		finishAnimLayout.setVisibility(View.VISIBLE);
		finishCleanLayout.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.GONE);
		titleText.setText(activity.getString(R.string.accelerated_completion));
		if (callback != null) {
			callback.onFinish();
		}
		try {

			// Cleared before the GIF load, so even if that load throws, a later back press still
			// dismisses.
			boosting = false;
			GifDrawable finishDrawable = new GifDrawable(activity.getResources(), R.drawable.finish);
			speedUpImage.setImageDrawable(finishDrawable);
			
			StatisticsManager.getInstance().reportEvent("boost_result_dialog_show");
			
			if (showProcessNames) {
				releaseMemoryText.setVisibility(View.VISIBLE);
				AppInfoHelper appInfoHelper = AppInfoHelper.getInstance();
				long endmemory = appInfoHelper.getAvailableMemory(activity);
				// Negative differences become 0. For example, 800 MB at start and 950 MB at end
				// shows 150 MB, but 950 then 800 shows 0.
				long releaseMemory = endmemory - startMemory > 0 ? endmemory - startMemory : 0;
				String pattern = activity.getString(R.string.release_memory_size);
				// Puts the size formatted by AppInfoHelper into the string resource pattern.
				pattern = MessageFormat.format(pattern, appInfoHelper.formatSize(releaseMemory, activity));
				releaseMemoryText.setText(pattern);
			}else {
				releaseMemoryText.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Both runnables are null-checked, because dismissal can happen before onCreate has created
	 * them.
	 */
	private void removeRunnables() {
		if (finishRunnable != null) {
			handler.removeCallbacks(finishRunnable);
		}
		if (updateRunnable != null) {
			handler.removeCallbacks(updateRunnable);
		}
	}
	
	/**
	 * Before the finish this only stops the name timer, so a back press cannot cut the animation
	 * short. After the finish it dismisses.
	 */
	public void stopAndDismiss() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (!boosting) {
			dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		stopAndDismiss();
	}
	
	/**
	 * Called once from showFinishState, after the layouts switch and before the result GIF is
	 * loaded.
	 */
	public interface SpeedUpCallback {
		void onFinish();
	}
}
