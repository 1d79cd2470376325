/*
 * Feeds a RecyclerView with the same row layout as the ListView menu, tinting icons and chevrons
 * with a color read once from the colors preferences. Each bind sets the text, icon, tints and
 * separator. It also wires one listener to the title, icon, main layout and row, which reports the
 * row's current adapter position to the NewMoreClickListener set on this adapter.
 */
package me.mibenia.destinationservices.Menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.mibenia.destinationservices.R;

public class NewMoreAdapter extends RecyclerView.Adapter<NewMoreAdapter.CustomViewHolder> {

    private ArrayList<String> namesArray;
    /**
     * Parallel to namesArray and read at the same index, though getItemCount counts only
     * namesArray.
     */
    private ArrayList<Integer> imagesArray;
    private Typeface SLEEKL;
    /**
     * Must be set through setOnItemClickListener before any row is tapped, since a tap with none
     * set throws NullPointerException.
     */
    private NewMoreClickListener onItemClickListener;
    private static final String FWL_COLORS = "colors";
    private int secondary_color;

    public NewMoreAdapter(Context context, ArrayList<String> namesArrayIn, ArrayList<Integer> imagesArrayIn) {
        namesArray = namesArrayIn;
        imagesArray = imagesArrayIn;
        SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");
        createSecondaryColor(context);
    }

    private void createSecondaryColor(Context context) {

        SharedPreferences colorPrefs = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);

        // Channels default to 0, giving opaque black when no color is stored.
        secondary_color  = Color.argb(255, colorPrefs.getInt("secondary_r", 0), colorPrefs.getInt("secondary_g", 0), colorPrefs.getInt("secondary_b", 0));

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_tab_bar_more, parent, false);
        return new CustomViewHolder(view);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView cellImage, chevron;
        RelativeLayout mainLayout;
        View separator;
        CustomViewHolder(final View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            separator = itemView.findViewById(R.id.separator1);
            cellImage = itemView.findViewById(R.id.cellImage);
            chevron = itemView.findViewById(R.id.chevron);
            mainLayout = itemView.findViewById(R.id.mainLayout);
        }
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, @SuppressLint("RecyclerView") int index) {

        // Bound from the index passed in; the click listener reads the holder's current position.
        final int position = index;
        holder.title.setTypeface(SLEEKL);
        holder.title.setText(namesArray.get(position));
        holder.cellImage.setImageResource(imagesArray.get(position));
        holder.cellImage.setColorFilter(secondary_color);
        holder.chevron.setColorFilter(secondary_color);

        // Hide the separator under the last row
        if(position==namesArray.size()-1)
        {
            holder.separator.setVisibility(View.GONE);
        }
        else
        {
            holder.separator.setVisibility(View.VISIBLE);
        }

        //Handling click for all views
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the reported index follows inserts and moves made since
                // binding. NO_POSITION, which a holder can report while being removed, is ignored.
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(current);
                }
            }
        };

        holder.title.setOnClickListener(onClickListener);
        holder.cellImage.setOnClickListener(onClickListener);
        holder.mainLayout.setOnClickListener(onClickListener);
        holder.itemView.setOnClickListener(onClickListener);
    }

    public NewMoreClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(NewMoreClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return namesArray!=null ? namesArray.size() : 0;
    }
}
