/*
 * Adapts a list of menu items into ListView rows. Each row shows a check mark, a text label and,
 * depending on the item's type string, an image, a checkbox switch or a seekbar. getView inflates
 * or reuses a row through a ViewHolder and applies the theme. It then picks which widgets show and
 * attaches listeners that send the chosen value through PacketOptions and store some values in
 * HimsOptionManager. The row layout is mirrored when the stored Language option marks a
 * right-to-left language. Listeners find their item again through the position stored in the
 * widget's tag.
 */
package com.velridor.ebotviewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsOptionManager;
import com.velridor.common.HimsProtocolManager;
import com.velridor.common.Utils;
import com.velridor.model.HIMSMenuItem;
import com.velridor.net.PacketOptions;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
	private Activity activity;
	private List<HIMSMenuItem> data;
	/**
	 * Static, so each new adapter replaces the inflater for every instance, and getView inflates
	 * rows through whichever activity built the latest adapter.
	 */
	static private LayoutInflater inflater = null;
	
	public MenuAdapter(Activity a, List<HIMSMenuItem> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Only swaps the list reference; the ListView redraws with the new list only after the caller
	 * calls notifyDataSetChanged.
	 */
	public void setData(List<HIMSMenuItem> list) {
		data = list;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public HIMSMenuItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public synchronized View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		final HIMSMenuItem item = data.get(position);
		ViewHolder holder;
		// Rows that were disabled are marked for recycle and inflated anew
		if(convertView == null || ((ViewHolder)vi.getTag()).recycle) {
			vi = inflater.inflate(R.layout.list_menu_row, null);
			holder = new ViewHolder();
			holder.check = (CheckedTextView)vi.findViewById(R.id.check);
			holder.text = (TextView)vi.findViewById(R.id.menu_text);
			holder.img = (ImageView)vi.findViewById(R.id.menu_img);
			if(item.getRId() == 0x2710)
				holder.img.setImageResource(item.getRId());
			holder.sw = (CheckBox)vi.findViewById(R.id.onoff);
			holder.seekbar = (android.widget.SeekBar)vi.findViewById(R.id.seekbar);
			vi.setTag(holder);
			// A freshly inflated row starts out reusable; only the OCR-disabled branch below sets
			// this flag.
			holder.recycle = false;
		} else 
			holder = ((ViewHolder) vi.getTag());
		// Background, text colours and a new checked/unchecked drawable are applied on every bind,
		// not only on inflate, so recycled rows also get them. The check mark and the switch share
		// the same StateListDrawable.
		vi.setBackgroundDrawable(Utils.getBackgroundDrawable(activity));
		holder.text.setTextColor(Utils.getTextColorlist(activity));
		StateListDrawable chkBackground = new StateListDrawable();
		chkBackground.addState(new int[] { android.R.attr.state_checked }, activity.getResources().getDrawable(R.drawable.checked));
		chkBackground.addState(new int[] { -android.R.attr.state_checked }, activity.getResources().getDrawable(R.drawable.unchecked));
		holder.check.setCheckMarkDrawable(chkBackground);
		holder.sw.setButtonDrawable(chkBackground);
		
		// The type string picks which widgets show, ignoring case. A type matching no branch
		// leaves visibility as the reused row had it.
		if("none".equalsIgnoreCase(item.getType())) {
			holder.img.setVisibility(View.GONE);
			holder.sw.setVisibility(View.GONE);
			holder.seekbar.setVisibility(View.GONE);
		} else if("check".equalsIgnoreCase(item.getType())) {
			holder.sw.setVisibility(View.VISIBLE);
			holder.img.setVisibility(View.GONE);
			holder.seekbar.setVisibility(View.GONE);
			if(item.getChecked())
				holder.sw.setChecked(true);
			else
				holder.sw.setChecked(false);
		} else if("image".equalsIgnoreCase(item.getType())) {
			holder.img.setVisibility(View.VISIBLE);
			// Only this branch hides the check mark; the other branches leave it as it was
			// inflated or reused.
			holder.check.setVisibility(View.GONE);
			holder.sw.setVisibility(View.GONE);
			holder.seekbar.setVisibility(View.GONE);
			// Item 10002 shows the contrast level as a read-only bar: the maximum is
			// HIMS_CONTRAST_MAX, the progress is the saved contrast, and all input is disabled.
			if(item.getID() == 10002) {
				holder.seekbar.setVisibility(View.VISIBLE);
				holder.seekbar.setMax(HIMSValues.HIMS_CONTRAST_MAX);
				holder.seekbar.setProgress(HimsOptionManager.getContrast());
				holder.seekbar.setClickable(false);
				holder.seekbar.setFocusable(false);
				holder.seekbar.setFocusableInTouchMode(false);
				holder.seekbar.setEnabled(false);
			}
			// When OCR is off, these rows are made inert and flagged recycle, so the next getView
			// given this view inflates a fresh, enabled row instead of reusing it.
			if(HIMSApplication.ocr_disable && (item.getID() == 20001 || item.getID() == 20002 
					   || item.getID() == 20005 || item.getID() == 20007 
					   || item.getID() == 30002)) {
				vi.setEnabled(false);
				vi.setFocusable(false);
				vi.setClickable(false);
				vi.setFocusableInTouchMode(false);
				vi.setOnClickListener(null);
				vi.setOnTouchListener(null);
				holder.recycle = true;
			}
		} else if("switch".equalsIgnoreCase(item.getType())) {
			holder.img.setVisibility(View.GONE);
			holder.seekbar.setVisibility(View.GONE);
	    	holder.sw.setVisibility(View.VISIBLE);
	    	// The listener is cleared before setChecked so that rebinding a reused row to another
	    	// item's state does not fire the previous listener and send a packet.
	    	holder.sw.setOnCheckedChangeListener(null);
	    	holder.sw.setChecked(item.getChecked());
	    	if(holder.sw != null) {
	    		holder.sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The position comes from the tag set just after this listener, so the
						// callback resolves the item the row currently shows.
						int pos = Integer.parseInt(buttonView.getTag().toString());
						HIMSMenuItem item = getItem(pos);
						// Every toggle reaches sendPack below, item 10004 included; only item
						// 10009 also stores its state under VoiceGuide.
						if(item.getID() == 10004) {
							// Ignore TTS Enable 
						} else if(item.getID() == 10009) {
							HimsOptionManager.setData("VoiceGuide", isChecked);
						}
						PacketOptions.sendPack(item, isChecked);
					}
	    		});
	    		holder.sw.setTag(position);
	    	}
		} else if("seekbar".equalsIgnoreCase(item.getType())) {
			holder.img.setVisibility(View.VISIBLE);
			holder.seekbar.setVisibility(View.VISIBLE);
			// For 10404 the bar is zero-based while the stored speed is one-based: a data1 of 5
			// gives progress 4, and releasing the bar at 4 stores and sends 5. Other items set
			// progress only when data1 is positive and keep the bar's existing maximum.
			if(item.getID() == 10404) {
				holder.seekbar.setMax(HIMSValues.HIMS_SCROLL_SPEED_MAX);
				holder.seekbar.setProgress(item.getData1() -1);
			}
			else if(item.getData1() > 0)
				holder.seekbar.setProgress(item.getData1());
			holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				// Holds the latest progress, starting from the bar's value at bind time, so a
				// release without any movement still sends that value.
				int progressChanged = holder.seekbar.getProgress();

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

					progressChanged = progress;
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

					int pos = Integer.parseInt(seekBar.getTag().toString());
					HIMSMenuItem item = getItem(pos);
					if(item.getID() == 10302)
						PacketOptions.sendJoyStick(getItem(pos), (byte)progressChanged);
					else if(item.getID() == 10404) {
						HimsOptionManager.setData("AutoScrollSpeed", progressChanged+1);
						PacketOptions.sendScrollSpeed(HimsProtocolManager.getProtocol(item.getID()), (byte)(progressChanged+1));
					}
				}
			});
			holder.seekbar.setTag(position);
		}
		
		holder.text.setText(item.getMenu());
		// Language index 26 is laid out right-to-left
		boolean rtl = (HimsOptionManager.getIntValue("Language") == 26);
		// In right-to-left mode the seekbar and switch are pinned to the left edge. The text is
		// right-aligned, placed left of the image when it is visible and at the right edge
		// otherwise.
		if(rtl) {
			// The check mark's params are read and set back unchanged, so its layout stays as
			// inflated.
			android.widget.RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams)holder.check.getLayoutParams();
			holder.check.setLayoutParams(param2);
			
			param2 = new RelativeLayout.LayoutParams(holder.seekbar.getLayoutParams().width, RelativeLayout.LayoutParams.MATCH_PARENT);
			param2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			param2.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.seekbar.setLayoutParams(param2);
			
			param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			param2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			param2.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.sw.setLayoutParams(param2);
			
			param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			if(holder.img.getVisibility() == View.VISIBLE) 
				param2.addRule(RelativeLayout.LEFT_OF, holder.img.getId());
			else
				param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.text.setGravity(Gravity.RIGHT);
			holder.text.setLayoutParams(param2);
		} else {
			// Left-to-right mode keeps the layout's own params for the check mark and the seekbar,
			// puts the switch at the right edge and left-aligns the text.
			android.widget.RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams)holder.check.getLayoutParams();
			holder.check.setLayoutParams(param2);
			
			param2 = (RelativeLayout.LayoutParams)holder.seekbar.getLayoutParams();
			holder.seekbar.setLayoutParams(param2);
			
			param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			param2.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.sw.setLayoutParams(param2);
			
			param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			param2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder.text.setGravity(Gravity.LEFT);
			holder.text.setLayoutParams(param2);
		}

		// The check mark follows the item's checked flag on every bind, whatever the item's type.
		if(item.getChecked())
			holder.check.setChecked(true);
		else
			holder.check.setChecked(false);
		// The view id is set to the position, so it follows whichever item the view is currently
		// bound to.
		vi.setId(position);
		return vi;
	}
	
	/**
	 * Per-row cache of child views kept in the row's tag; recycle marks a row that getView must
	 * inflate anew rather than reuse.
	 */
	static class ViewHolder {
		TextView text;
		ImageView img;
		CheckedTextView check;
		CheckBox sw;
		SeekBar seekbar;
		boolean recycle = false;
	}
}
