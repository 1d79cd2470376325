/*
 * Shows a searchable list of comma-separated records, drawing the second field in black and the
 * third in smaller light-gray text on one line. The adapter keeps the full list and the list
 * currently on screen, and getCount, getItem and getView all read the one on screen. The nested
 * filter builds a new list from substring matches against the full list, swaps it in and then
 * refreshes the rows.
 */
package me.mibenia.destinationservices.NormalUser.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import me.mibenia.destinationservices.R;

public class ResortsListAdapter extends BaseAdapter implements Filterable{

    private LayoutInflater inflater = null;
    private ArrayList<String> namesArray;
    /**
     * Starts as the very same list object as namesArray and is later replaced by filter results;
     * it is never modified in place here.
     */
    private ArrayList<String> mStringFilterList;
    private ValueFilter valueFilter;
    private Typeface SLEEKL;

    private class ViewHolder {
        TextView title;
    }

    public ResortsListAdapter(Context mContext, ArrayList<String> mNamesArray){
        namesArray = mNamesArray;
        mStringFilterList = mNamesArray;

        SLEEKL = Typeface.createFromAsset(mContext.getAssets(),"fonts/weblysleekuisl.ttf");

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
        // Creates the filter up front, so later getFilter calls return the same instance.
        getFilter();
    }

    @Override
    public int getCount() {
        return mStringFilterList.size();
    }

    @Override
    public Object getItem(int position) {
        return mStringFilterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.guest_resorts_list, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // Each entry must hold at least three comma-separated fields, and field 0 is not shown;
        // for "7,Alpine Lodge,Austria" the row reads "Alpine Lodge Austria", with "Austria" in
        // 20dp light gray.
        String[] resortsSplitterString = mStringFilterList.get(position).split(",");
        Spannable span = new SpannableString(resortsSplitterString[1]);
        Spannable span2 = new SpannableString(resortsSplitterString[2]);

        span.setSpan(new ForegroundColorSpan(Color.BLACK), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span2.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, span2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The size span uses dip units (true), so 20 is scaled by density, while the rest of the
        // text follows the setTextSize(16) call below.
        span2.setSpan(new AbsoluteSizeSpan(20, true),0,span2.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        holder.title.setText(span);
        holder.title.append(" ");
        holder.title.append(span2);

        holder.title.setTypeface(SLEEKL);
        holder.title.setTextSize(16);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        if(valueFilter==null) {
            valueFilter=new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Matching ignores case and checks the whole entry, hidden first field included, so
            // typing "alp" keeps "7,Alpine Lodge,Austria".
            if(constraint != null && constraint.length()>0){
                ArrayList<String> filterList=new ArrayList<String>();
                for(int i=0;i<namesArray.size();i++){
                    if ( (namesArray.get(i).toLowerCase() )
                            .contains(constraint.toString().toLowerCase()) ) {
                        filterList.add(namesArray.get(i));
                    }
                }
                results.count=filterList.size();
                results.values=filterList;
            } else {
                results.count=namesArray.size();
                results.values=namesArray;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android's Filter runs performFiltering on a worker thread and delivers its results
            // here on the UI thread, so the swap and refresh happen on the thread that owns the
            // views.
            mStringFilterList = (ArrayList<String>) results.values;
            notifyDataSetChanged();

        }
    }
}
