/*
 * Supplies ListView rows that each show a title in the light font, an icon given by resource id,
 * and a chevron. The icon and chevron are tinted with one color, read once from the colors
 * preferences in the constructor and applied on every bind. Rows are recycled through a ViewHolder
 * kept as the view tag.
 */
package me.mibenia.destinationservices.Menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import me.mibenia.destinationservices.R;

public class MoreTabBarAdapter extends BaseAdapter {

    private ArrayList<String> namesArray;
    /**
     * Parallel to namesArray, since position i uses name i and image i, so it must be at least as
     * long.
     */
    private ArrayList<Integer> imagesArray;
    /**
     * Inflater from the context this adapter was created with.
     */
    private LayoutInflater inflater = null;
    private Typeface SLEEKL;
    private static final String FWL_COLORS = "colors";

    private int secondary_color;

    public MoreTabBarAdapter(Context context, ArrayList<String> namesArrayIn, ArrayList<Integer> imagesArrayIn) {

        namesArray = namesArrayIn;
        imagesArray = imagesArrayIn;

        SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        createSecondaryColor(context);

    }

    private void createSecondaryColor(Context context) {

        SharedPreferences colorPrefs = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);

        // Each channel defaults to 0, so with no stored color the icons and chevrons are tinted
        // opaque black.
        secondary_color  = Color.argb(255, colorPrefs.getInt("secondary_r", 0), colorPrefs.getInt("secondary_g", 0), colorPrefs.getInt("secondary_b", 0));

    }

    @Override
    public int getCount() {
        return namesArray.size();
    }

    @Override
    public Object getItem(int position) {
        return namesArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder;

        View vi;

        // Inflates a row only when no recycled view is given, otherwise reuses the holder from its
        // tag. The title, icon and tints are all bound again below.
        if (convertView == null) {

            vi = inflater.inflate(R.layout.list_tab_bar_more, parent, false);

            holder = new ViewHolder();
            holder.title = vi.findViewById(R.id.title);
            holder.cellImage = vi.findViewById(R.id.cellImage);
            holder.chevron = vi.findViewById(R.id.chevron);

            vi.setTag(holder);

        } else {

            vi = convertView;
            holder = (ViewHolder) vi.getTag();

        }

        holder.title.setText(namesArray.get(position));
        holder.title.setTypeface(SLEEKL);
        holder.cellImage.setImageResource(imagesArray.get(position));
        holder.cellImage.setColorFilter(secondary_color);
        holder.chevron.setColorFilter(secondary_color);

        return vi;

    }

    private class ViewHolder {
        TextView title;
        ImageView cellImage, chevron;

    }

}
