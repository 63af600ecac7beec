/*
 * Shows ImageItem entries as grid cells, each with a numbered title, a bitmap and, if enabled at
 * construction, a selected or unselected marker. Rows are recycled through a ViewHolder stored in
 * each row's tag. Select-all rewrites every item's flag and redraws, and clearBmp frees every
 * item's bitmap before emptying the list.
 */
package com.velridor.ebotviewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velridor.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends ArrayAdapter<ImageItem> {

	private Context context;
	private int layoutResourceId;
	private List<ImageItem> data = new ArrayList<ImageItem>();
	/**
	 * Fixed at construction. When false, getView never touches the two marker views, so they keep
	 * the visibility the row layout gives them.
	 */
	private boolean showCheckImg;

	public GridViewAdapter(Context context, int layoutResourceId, List<ImageItem> data, boolean checkImage) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		showCheckImg = checkImage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ImageItem item = data.get(position);

		ViewHolder holder = null;

		if (row == null) {
			// The context must be an Activity, because its inflater is reached by a cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.imageTitle = (TextView) row.findViewById(R.id.text);
			holder.image = (ImageView) row.findViewById(R.id.image);
			holder.selectedImage = (ImageView) row.findViewById(R.id.selected);
			holder.unSelectImage = (ImageView) row.findViewById(R.id.unselected);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// The one-based position goes before the title, so position 0 with title "cat" shows
		// "(1)cat".
		holder.imageTitle.setText("("+(position+1)+")"+item.getTitle());
		holder.image.setImageBitmap(item.getImage());
		
		if (showCheckImg) {
			if (item.getSelected()) {
				holder.selectedImage.setVisibility(View.VISIBLE);
				holder.unSelectImage.setVisibility(View.GONE);
			} else {
				holder.unSelectImage.setVisibility(View.VISIBLE);
				holder.selectedImage.setVisibility(View.GONE);
			}
		}
		
		return row;
	}

	static class ViewHolder {
		TextView imageTitle;
		ImageView image;
		ImageView selectedImage;
		ImageView unSelectImage;
	}

	/**
	 * Overwrites the selected flag on every item, then notifies so visible cells redraw their
	 * markers.
	 */
	public void setlectAll(boolean select) {
		for (int i = 0; i < data.size(); i++) {
			ImageItem item = data.get(i);
			item.setSelected(select);
		}
		notifyDataSetChanged();	
	}

	/**
	 * Returns the adapter's own list object, so changes made through it act on the grid's items.
	 */
	public List<ImageItem> getItem() {
		return data;
	}
	
	/**
	 * Recycles each non-null bitmap, then empties the list; no redraw is requested here.
	 */
	public void clearBmp() {
		for(ImageItem item : data) {
			Bitmap bmp = item.getImage();
			if(bmp != null) {
				bmp.recycle();
			}
		}
		
		data.clear();
	}
}
