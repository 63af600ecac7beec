/*
 * Binds HIMSMenuItem rows to a list layout and reuses inflated rows through a ViewHolder kept in
 * each row's tag. Each getView call first sets text, check mark and colour from the item, then
 * lets the item's type string (none, img or seekbar) override visibility. It then enables or
 * disables the row by its data value, and finally lays out the check, seek bar and label
 * left-to-right or right-to-left according to the Language option. Seek bar rows load their range
 * and value from HimsOptionManager; when the user lets go, the new value is stored and sent
 * through PacketOptions.
 */
package com.velridor.ebotviewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.velridor.common.Converter;
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsOptionManager;
import com.velridor.common.HimsProtocolManager;
import com.velridor.common.Utils;
import com.velridor.model.HIMSMenuItem;
import com.velridor.net.PacketOptions;

import java.util.List;

public class MarkerAdapter extends BaseAdapter  {
	
	private Activity activity;
	List<HIMSMenuItem> data;
	/**
	 * Static, so constructing any new adapter replaces the inflater that all adapters use.
	 */
	private static LayoutInflater inflater = null;
	
	private int resourceId;
	
	public static View volumeSeekBar = null;

	public MarkerAdapter(Activity act, List<HIMSMenuItem> list) {
		activity = act;
		data = list;
		
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The two-argument constructor uses the list_marker_row layout; the other takes any layout
		// that has the same child ids.
		resourceId = R.layout.list_marker_row;
	}

	public MarkerAdapter(Activity act, List<HIMSMenuItem> list, int _resourceId) {
		activity = act;
		data = list;
		
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resourceId = _resourceId;
	}
	
	public int getCount() {
		return data.size();
	}

	public HIMSMenuItem getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// Ids are list positions, so they change when items are inserted or removed.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		HIMSMenuItem item = data.get(position);
		ViewHolder holder;

		// A new row is inflated and its children looked up once. A recycled row brings its holder
		// in the tag, so every property below must be set on each call or it keeps the previous
		// item's value.
		if (convertView == null) {
			vi = inflater.inflate(resourceId, null);
			holder = new ViewHolder();
			holder.check = (CheckedTextView)vi.findViewById(R.id.check);
			holder.marker= (TextView) vi.findViewById(R.id.menu); 
			holder.img = (ImageView)vi.findViewById(R.id.menu_img);
			holder.seekbar = (SeekBar)vi.findViewById(R.id.seekbar);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		holder.marker.setText(item.getMenu());
		// Items whose getRId() is 0 get no check mark; the type blocks below hide it again for
		// none and img rows.
		if(item.getRId() == 0 ) {
			holder.check.setVisibility(View.GONE);
		} else {
			holder.check.setVisibility(View.VISIBLE);
		}
		if( item.getChecked()) {
			holder.check.setChecked(true);
		}else {
			holder.check.setChecked(false);
		}
		
		// For rows whose type is not seekbar, this colour is replaced just after by the theme
		// colour list, so red or black shows only on seek bar rows.
		if( item.getRed()) {
			holder.marker.setTextColor(Color.RED);
		} else {
			holder.marker.setTextColor(Color.BLACK);
		}
		
		
		vi.setBackgroundDrawable(Utils.getBackgroundDrawable(activity));
		if(!"seekbar".equalsIgnoreCase(item.getType()))
			holder.marker.setTextColor(Utils.getTextColorlist(activity));
				
		if("none".equalsIgnoreCase(item.getType())) {
			holder.check.setVisibility(View.GONE);
			holder.seekbar.setVisibility(View.GONE);
			holder.img.setVisibility(View.GONE);
			holder.marker.setVisibility(View.VISIBLE);	
		}
		
		if("img".equalsIgnoreCase(item.getType())) {
			holder.img.setVisibility(View.VISIBLE);
			holder.check.setVisibility(View.GONE);
			holder.seekbar.setVisibility(View.GONE);
		}
		
		if("seekbar".equalsIgnoreCase(item.getType())) {
			holder.img.setVisibility(View.GONE);
			holder.seekbar.setVisibility(View.VISIBLE);
			// The label width is fixed at 400 dp, converted to pixels for the screen density.
			RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams)holder.marker.getLayoutParams();
			params.width = Converter.dpToPx(activity, 400);
			holder.marker.setLayoutParams(params);
			holder.marker.setSelected(true);
			
			// IDs 20801, 20802 and 20803 take their maximum from HIMSValues and their position
			// from the TTSVolume, TTSSpeed and TTSPitch options. Other seek bar rows take
			// getData1() only when it is above 0 and keep the bar's current maximum.
			if(item.getID() == 20801) {
				holder.seekbar.setMax(HIMSValues.OCR_VOICE_SETTING_TTSVOLUME_MAX);
				holder.seekbar.setProgress(HimsOptionManager.getIntValue("TTSVolume"));
			} else if (item.getID() == 20802) {
				holder.seekbar.setMax(HIMSValues.OCR_VOICE_SETTING_TTSSPEED_MAX);
				holder.seekbar.setProgress(HimsOptionManager.getIntValue("TTSSpeed"));
			} else if( item.getID() == 20803) {
				holder.seekbar.setMax(HIMSValues.OCR_VOICE_SETTING_TTSPITCH_MAX);
				holder.seekbar.setProgress(HimsOptionManager.getIntValue("TTSPitch"));
			} else if(item.getData1() > 0) {
				holder.seekbar.setProgress(item.getData1());
			}
			holder.seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
				// Starts from the bar's progress at the moment the listener is made and follows
				// each change, so a touch that changes nothing still sends that starting value.
				int progressChanged = holder.seekbar.getProgress();
				 @Override
				 public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				  progressChanged = progress;
				     
				 }
				 @Override
				 public void onStartTrackingTouch(SeekBar seekBar) {
				 }
				   
				 @Override
				 public void onStopTrackingTouch(SeekBar seekBar) {
					// The row is found from the bar's tag, which is set after this listener on
					// each bind, so a recycled bar acts on the item it now shows.
					int pos = Integer.parseInt(seekBar.getTag().toString());
					HIMSMenuItem item = getItem(pos);	
					if( item.getID() == 10302 ) {
						// Progress is sent as a byte, keeping only its low eight bits: 200 becomes
						// -56.
						PacketOptions.sendJoyStick(getItem(pos), (byte)progressChanged);
					} else if(item.getID() == 20801 ) {
						// Each TTS bar saves its value under the same option key it was loaded
						// from, then sends it with the protocol that HimsProtocolManager gives for
						// the item ID.
						HimsOptionManager.setData("TTSVolume", progressChanged);
						PacketOptions.sendTTS(HimsProtocolManager.getProtocol(item.getID()), (byte)progressChanged);
					} else if (item.getID() == 20802) {
						HimsOptionManager.setData("TTSSpeed", progressChanged);
						PacketOptions.sendTTS(HimsProtocolManager.getProtocol(item.getID()), (byte)progressChanged);
					} else if( item.getID() == 20803) {
						HimsOptionManager.setData("TTSPitch", progressChanged);
						PacketOptions.sendTTS(HimsProtocolManager.getProtocol(item.getID()), (byte)progressChanged);
					}				 }
			});
			
			holder.seekbar.setTag(Integer.valueOf(position));
			
		} else {
			// Rows that are not seek bars hide the bar, so a recycled row does not keep one.
			holder.seekbar.setVisibility(View.GONE);
		}
		
		// disable control skip 
		if( data.get(position).getData() == -1) {
			// A data value of -1 marks a row that cannot be selected. Any other row is enabled
			// again below, so a recycled view does not keep this state when it is reused for a
			// normal item; focusable and clickable stay off as the row layout has them.
			vi.setFocusableInTouchMode(false);
			vi.setFocusable(false);
			vi.setClickable(false);
			vi.setEnabled(false);

			holder.check.setFocusableInTouchMode(false);
			holder.check.setFocusable(false);
			holder.check.setClickable(false);
			holder.check.setEnabled(false);
			
			holder.marker.setFocusableInTouchMode(false);
			holder.marker.setFocusable(false);
			holder.marker.setClickable(false);
			holder.marker.setEnabled(false);
			
		} else {
			vi.setEnabled(true);
			holder.check.setEnabled(true);
			holder.marker.setEnabled(true);
		}
		
		//RTL
		int language = HimsOptionManager.getIntValue("Language");
		boolean isRTL = false;
		
		isRTL = (language == 26);
		
		if ( isRTL )
		{	
			// The check's parameters are read and set back unchanged before being replaced below.
			LayoutParams lp = (LayoutParams) holder.check.getLayoutParams();
			
			holder.check.setLayoutParams(lp);
			
			// The seek bar keeps its current width but moves to the left edge, at full height and
			// centred vertically.
			lp = new LayoutParams(holder.seekbar.getLayoutParams().width, LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			
			holder.seekbar.setLayoutParams(lp);
			
			lp = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.check.setLayoutParams(lp);
			
			lp = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			
			// The label sits left of the image when the image shows, otherwise at the right edge,
			// with its text aligned right.
			if ( holder.img.getVisibility() ==  View.VISIBLE )
				lp.addRule(RelativeLayout.LEFT_OF, holder.img.getId());
			else
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			holder.marker.setGravity(Gravity.RIGHT);
			holder.marker.setLayoutParams(lp);
		}
		else
		{	
			LayoutParams lp = (LayoutParams) holder.check.getLayoutParams();
			holder.check.setLayoutParams(lp);
			
			lp = (LayoutParams) holder.seekbar.getLayoutParams();
			holder.seekbar.setLayoutParams(lp);
			
			// New parameters on each bind drop any rule a recycled row got earlier; the check goes
			// to the right edge and the label to the left.
			lp = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.check.setLayoutParams(lp);

			lp = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder.marker.setGravity(Gravity.LEFT);
			holder.marker.setLayoutParams(lp);
		}
		
		return vi;
	}

	/**
	 * Child views of one row, looked up once at inflation and kept in the row's tag.
	 */
	static class ViewHolder {
		CheckedTextView		check;
		TextView			marker;
		ImageView 			img;
		SeekBar 			seekbar;
	}
}
