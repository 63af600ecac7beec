/*
 * Backs a list of HIMSMenuItem rows, each inflated from one layout (list_simple_row unless another
 * is passed) holding a check view and a menu text view. Each row shows the item text, and four
 * info IDs get a stored option string appended. Colors and background come from Utils. The check
 * view is always hidden. When the Language option is 26, the text is right-aligned; otherwise it
 * gets fresh left-aligned layout params.
 */
package com.velridor.ebotviewer;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velridor.common.HimsOptionManager;
import com.velridor.common.Utils;
import com.velridor.model.HIMSMenuItem;

import java.util.List;

public class DefaultAdapter extends BaseAdapter
{	
    /**
     * The inflater is static, so it is shared by all adapters, and each constructor replaces it
     * with one from its own activity.
     */
    private static LayoutInflater inflater=null;
    
    List<HIMSMenuItem> data = null;
    private Activity activity; 

    private int resourceId = R.layout.list_simple_row;

	public DefaultAdapter(Activity a, List<HIMSMenuItem> d)
	{ 
        activity = a; 
        data=d; 
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        resourceId = R.layout.list_simple_row;
	}
    
    public DefaultAdapter(Activity a, List<HIMSMenuItem> d, int resId)
	{ 
        activity = a; 
        data=d; 
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        this.resourceId = resId;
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
		// The row id is simply the list position.
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// This new holder is thrown away when a recycled view supplies its own through the tag.
		ViewHolder holder = new ViewHolder();
		
		View vi=convertView;
		
		if(convertView==null)
		{
            // Inflating with a null parent means the layout's root layout_* attributes are not
            // applied.
            vi = inflater.inflate(resourceId, null);
            
            holder.check = (CheckedTextView)vi.findViewById(R.id.check);
            holder.menu = (TextView)vi.findViewById(R.id.menu);
            
            vi.setTag(holder);
		}
        else
            holder = (ViewHolder)vi.getTag();

        HIMSMenuItem item = data.get(position);
        
		holder.check.setVisibility(View.GONE);
        
        // The text is reset from the item first, so a recycled row never keeps an earlier appended
        // value.
        holder.menu.setText(item.getMenu());
        
		// Info items show their current value after the menu text
		if(item.getID() == 10801)
        {
			// The value is joined with no separator. For example, item 10801 shows its menu text
			// followed directly by the Info_SW string.
			holder.menu.setText(holder.menu.getText() + HimsOptionManager.getStringValue("Info_SW"));
        }
        else if(item.getID() == 10802)
        {
			holder.menu.setText(holder.menu.getText() + HimsOptionManager.getStringValue("Info_SN"));
        }
        else if(item.getID() == 10803)
        {
			holder.menu.setText(holder.menu.getText() + HimsOptionManager.getStringValue("Info_Battery"));
        }
        else if(item.getID() == 10804)
        {
			holder.menu.setText(holder.menu.getText() + HimsOptionManager.getStringValue("Info_AP"));
        }
        
        vi.setBackgroundDrawable(Utils.getBackgroundDrawable(activity));
        holder.menu.setTextColor(Utils.getTextColorlist(activity));
        
        
    	// Language value 26 is the only one treated as right-to-left.
    	int val = HimsOptionManager.getIntValue("Language");

		boolean isRTL = false;
		if(val == 26)
		{
			isRTL = true;
		}

        if(isRTL)
        {
	        RelativeLayout.LayoutParams params;
	        
	        
	        params = (RelativeLayout.LayoutParams) holder.check.getLayoutParams();
	        holder.check.setLayoutParams(params);
	        holder.menu.setGravity(Gravity.RIGHT);
	        holder.menu.setLayoutParams(params);
        }
        else
        {
	        RelativeLayout.LayoutParams p;
	        RelativeLayout.LayoutParams params;
	        
	        params = (RelativeLayout.LayoutParams) holder.check.getLayoutParams();
	        holder.check.setLayoutParams(params);
	        // New params are built on every call. This undoes whatever the right-to-left branch
	        // set on a recycled row.
	        p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        holder.menu.setGravity(Gravity.LEFT);
	        holder.menu.setLayoutParams(p);
        }
        
        
        return vi;
	}

	
	/**
	 * The holder caches the two child views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder
	{
        CheckedTextView check;
        TextView menu;
	}

}
