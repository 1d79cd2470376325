package me.mibenia.destinationservices.DetailPages;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import me.mibenia.destinationservices.R;

/**
 * Shows one title per name, and the item id is the position. getItem returns the name itself.
 */
class FilterListAdapter extends BaseAdapter {

    private ArrayList<String> namesArray;
    /**
     * Per instance, taken from the context given to the constructor.
     */
    private LayoutInflater inflater = null;
    private Typeface SLEEKL;

    public int getCount() {
        return namesArray.size();
    }

    FilterListAdapter(Context mContext, ArrayList<String> namesArray) {
        this.namesArray = namesArray;

        this.SLEEKL = Typeface.createFromAsset(mContext.getAssets(), "fonts/weblysleekuisl.ttf");

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public Object getItem(int position) {
        return namesArray.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Create a new view into the list.
            convertView = inflater.inflate(R.layout.filter_list_custom_row, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            convertView.setTag(holder);

        } else {
            // Reuse an old view that was scrolled off the list
            holder = (ViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object
        holder.title.setText(namesArray.get(position));
        // Size and typeface are set on each bind, so a reused view always gets them.
        holder.title.setTextSize(16);
        holder.title.setTypeface(SLEEKL);

        // Return the completed view to render on screen
        return convertView;
    }

    private class ViewHolder {
        TextView title;
    }

}
