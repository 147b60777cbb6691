/*
 * Lets the user pick one of five colour swatches in a grid and reports the chosen position to a
 * ColorSelectListener. initViews builds one ColorItem per drawable name, in name order, and marks
 * the one whose index equals selectedColor. The same colorItems list is shared by ColorAdapter,
 * which draws it, and ColorItemClickListener, which changes the selection and asks the adapter to
 * redraw. Confirm scans that list for a selected item, then either calls back and dismisses or
 * shows a toast and stays open.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class ColorChooseDialog extends Dialog implements View.OnClickListener {
	
	private Activity activity;
	private Button confirmButton;
	private Button cancelButton;
	private GridView colorGrid;
	
	/**
	 * Index into the swatch list that starts checked; a value outside 0 to 4 leaves every swatch
	 * unchecked at first.
	 */
	public int selectedColor;
	
	
	/**
	 * One entry per colour name, in the same order, so a grid position is also the colour index
	 * handed to the callback.
	 */
	private List<ColorItem> colorItems = new ArrayList<ColorChooseDialog.ColorItem>();
	
	private String[] colorNames;
	/**
	 * Holds -1 until a confirm finds a selected item.
	 */
	private int selectedIndex = -1;
	private ColorAdapter colorAdapter;
	private ColorSelectListener callback;

	public ColorChooseDialog(Activity activity, ColorSelectListener callback, int selectedColor) {
		super(activity, R.style.TransparentDialog);
		this.activity = activity;
		this.callback = callback;
		this.selectedColor = selectedColor;
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_app_color);
		initViews();
	}
	
	
	private void initViews() {
		confirmButton = (Button) findViewById(R.id.btn_confirm_choose_color);
		cancelButton = (Button) findViewById(R.id.btn_cancel_choose_color);
		colorGrid = (GridView) findViewById(R.id.choose_color_app_grid);
		
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// The order here fixes the index mapping: green 0, red 1, yellow 2, blue 3, purple 4.
		colorNames = new String[] {"choose_color_green_oval", "choose_color_red_oval", "choose_color_yellow_oval",
								"choose_color_blue_oval", "choose_color_purple_oval"};
		
		for (int i = 0; i < colorNames.length; i++) {
			ColorItem item = new ColorItem();
			// getIdentifier returns 0 when no drawable has that name. The item is still added,
			// with no icon and left unselected, so that later positions keep their indexes.
			int id = activity.getResources().getIdentifier(colorNames[i], "drawable", activity.getPackageName());
			if (id != 0) {
				item.setIcon(activity.getResources().getDrawable(id));
				if (selectedColor == i) {
					item.setSelected(true);
				}else {
					item.setSelected(false);
				}
				
			}
			colorItems.add(item);
		}
		
		colorAdapter = new ColorAdapter(activity, colorItems);
		colorGrid.setAdapter(colorAdapter);
		colorGrid.setOnItemClickListener(new ColorItemClickListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm_choose_color:
			// If several items were selected the last one would win, but the grid click handler
			// keeps at most one selected.
			for (int i = 0; i < colorItems.size(); i++) {
				if (colorItems.get(i).isSelected()) {
					selectedIndex = i;
				}
			}
			// With nothing selected, the dialog shows a toast and stays open, so the callback only
			// ever receives a real index.
			if (selectedIndex != -1) {
				callback.onColorSelected(selectedIndex);
				dismiss();
			}else {
				showToast(activity.getString(R.string.color_choose_empty_toast));
			}
			
			break;
			
		case R.id.btn_cancel_choose_color:
			dismiss();
			break;
			
		
		}
		
	}
	
	
	
	private void showToast(String message) {
		CustomToast.showToast(activity, message, Toast.LENGTH_SHORT);
	}
	
	public class ColorItem {
		private Drawable icon;
		private boolean selected;
		public Drawable getIcon() {
			return icon;
		}
		public void setIcon(Drawable icon) {
			this.icon = icon;
		}
		public boolean isSelected() {
			return selected;
		}
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
		
		
	}
	
	public interface ColorSelectListener {
		void onColorSelected(int checkedItem);
	}
	
	public class ColorAdapter extends BaseAdapter {

		private List<ColorItem> items;
		private LayoutInflater inflater;
		
		public ColorAdapter(Context context, List<ColorItem> items) {
			this.items = items;
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// A null list shows an empty grid rather than throwing.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ColorViewHolder viewHolder = null;
			
			// A recycled view already carries its holder in its tag, so only new views are
			// inflated and looked up.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.app_color_choose_grid_item, null);
				viewHolder = new ColorViewHolder();
				viewHolder.colorImage = (ImageView) convertView.findViewById(R.id.add_sort_imageView);
				viewHolder.checkImage = (ImageView) convertView.findViewById(R.id.add_sort_function_state);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ColorViewHolder) convertView.getTag();
			}
			
			ColorItem colorItem = items.get(position);
			viewHolder.colorImage.setImageDrawable(colorItem.getIcon());
			
			
			// The check mark uses GONE rather than INVISIBLE, so an unselected cell reserves no
			// space for it.
			if (colorItem.isSelected()) {
				viewHolder.checkImage.setVisibility(View.VISIBLE);
			}else {
				viewHolder.checkImage.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		class ColorViewHolder {
			public ImageView colorImage;
			public ImageView checkImage;
		}

	}
	
	class ColorItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// This toggles the tapped item and clears every other item. For example, if item 2 is
			// selected and item 4 is tapped, item 2 is cleared and item 4 is set. Tapping 4 again
			// clears it, so confirm then shows the toast.
			for (int i = 0; i < colorItems.size(); i++) {
				if (i == position) {
					if (colorItems.get(position).isSelected()) {
						colorItems.get(position).setSelected(false);
					}else {
						colorItems.get(position).setSelected(true);
					}
				}else {
					colorItems.get(i).setSelected(false);
				}
				colorAdapter.notifyDataSetChanged();
			}
		}
	}

}
