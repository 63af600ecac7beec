/*
 * Feeds a list of ColorItem rows to an AdapterView, showing each item's title and a sample text in
 * its letter and background colors. getView reuses recycled rows through a ViewHolder kept in the
 * row's tag, so the TextViews are looked up only when a row is first inflated.
 */
package com.velridor.ebotviewer;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velridor.common.Utils;
import com.velridor.model.ColorItem;

import java.util.List;

public class ColorAdapter extends BaseAdapter {
	private Activity activity;
    private List<ColorItem> data;
    /**
     * Static and reassigned by every constructor, so all instances use the inflater from the most
     * recently passed activity.
     */
    private static LayoutInflater inflater=null;
    
    public ColorAdapter(Activity a, List<ColorItem> colorList) {
        activity = a;
        data=colorList;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ColorItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are the list positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
        if(convertView==null) {
            vi = inflater.inflate(R.layout.list_color_row, null);
            
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView)vi.findViewById(R.id.select);
            holder.color = (TextView)vi.findViewById(R.id.color);
            holder.divider = (TextView)vi.findViewById(R.id.divider);            
            vi.setTag(holder);
        }
        
        ViewHolder holder = (ViewHolder) vi.getTag();
        ColorItem item = data.get(position);
        
        // A null entry yields a null view instead of a filled row.
        if (item == null) {        	
        	return null;        	
        }
        // The title gets its marquee background and text colors from Utils on every bind,
        // including for reused rows.
        holder.title.setBackgroundDrawable(Utils.getMarqueeBackgroundDrawable(activity));
    	holder.title.setTextColor(Utils.getMarqueeTextColorlist(activity));
        holder.title.setSelected(true);	/* for scroll */
        holder.title.setText(item.getTitle());
        holder.color.setText(item.getText());
        holder.color.setTextColor(item.getLetterColor());
        holder.color.setBackgroundColor(item.getBGColor());
        holder.color.setGravity(Gravity.CENTER);
        return vi;
	}
	
	static class ViewHolder {
        TextView title;
        TextView color;
        TextView divider;
	}
}
