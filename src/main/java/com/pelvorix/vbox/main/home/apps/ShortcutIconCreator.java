/*
 * Decorates launcher shortcuts for LibAppPluginOps. getIcon draws the original icon inset onto a
 * frame background and adds a small badge in the bottom-right corner, choosing blue or green
 * artwork from a flag bit. getName ignores the source name and returns the name given at
 * construction.
 */
package com.pelvorix.vbox.main.home.apps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.FlagUtil;
import com.pelvorix.vbox.main.widgets.DimensionUtils;
import com.bellevo.ui.inf.LibAppPluginOps;

public class ShortcutIconCreator implements LibAppPluginOps.OnCreateShortcutListener {

	private Context appContext;
	private int themeFlags;
	private String shortcutName;

	public ShortcutIconCreator(Context context, int flags, String name) {
		// Stores the application context rather than the context passed in, so the creator does
		// not hold on to the caller's context.
		this.appContext = context.getApplicationContext();
		this.themeFlags = flags;
		this.shortcutName = name;
	}

	@Override
	public Bitmap getIcon(Bitmap originIcon) {
		// Flag bit 32 selects the blue frame and badge; any other flag value selects green.
		boolean isBlue = FlagUtil.hasFlag(themeFlags, 32);
		Bitmap frameBg = BitmapFactory.decodeResource(appContext.getResources(), isBlue ?
				R.drawable.img_desk_appbg_blue :
				R.drawable.img_desk_appbg_green);
		Bitmap result = Bitmap.createBitmap(frameBg.getWidth(), frameBg.getHeight(), Bitmap.Config.ARGB_8888);
		Bitmap vboxIcon = BitmapFactory.decodeResource(appContext.getResources(), isBlue ?
				R.drawable.img_desk_type_blue :
				R.drawable.img_desk_type_green);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		canvas.drawBitmap(frameBg, 0, 0, paint);
		// The inset is half of dp(9) on every side. For example, if dp(9) yields 18 pixels, a
		// 100-pixel frame receives the original icon scaled into an 82×82 area starting at (9, 9).
		int padding = DimensionUtils.dp(9) / 2;
		canvas.drawBitmap(originIcon, new Rect(0, 0, originIcon.getWidth(), originIcon.getHeight()),
				new Rect(padding, padding, frameBg.getWidth() - padding, frameBg.getHeight() - padding),
				paint);
		// The badge's right and bottom edges line up with the frame's, and the output bitmap has
		// the frame's size.
		canvas.drawBitmap(vboxIcon, frameBg.getWidth() - vboxIcon.getWidth(),
				frameBg.getHeight() - vboxIcon.getHeight(),
				new Paint());
		return result;
	}

	@Override
	public String getName(String srcName) {
		return shortcutName;
	}
}
