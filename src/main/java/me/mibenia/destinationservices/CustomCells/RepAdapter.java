/*
 * Binds a list of agent records to card rows in a RecyclerView, with one RepFeedItem per row. The
 * constructor loads a bold font from assets once and builds an opaque tint color from the "colors"
 * preferences. onBindViewHolder then fills each recycled holder with the photo, an availability
 * dot, the name, a tinted schedule button, up to five language flags (or four plus a "+N" count),
 * a localized chat button and icons for the contact fields that are set. Every tappable view in a
 * row shares one click listener. That listener forwards the item, the tapped view and the current
 * position to the RepClickListener given through setOnItemClickListener, which must be set before
 * any row is tapped.
 */
package me.mibenia.destinationservices.CustomCells;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepAdapter extends RecyclerView.Adapter<RepAdapter.CustomViewHolder> {
    /**
     * Backing list, held by reference and read on every bind and count; nothing here changes it,
     * so callers that change it must notify the adapter themselves.
     */
    private List<RepFeedItem> feedItems;
    private Context mContext;
    /**
     * Bold typeface loaded once from assets in the constructor and applied on each bind to the
     * name, the schedule button and the "+N" label.
     */
    private Typeface SLEEKB;
    /**
     * Opaque tint for the schedule and chat button backgrounds; it is fixed at construction, so
     * later changes to the preferences need a new adapter.
     */
    private int secondary_color;
    /**
     * Name of the SharedPreferences file that holds the secondary_r, secondary_g and secondary_b
     * components.
     */
    private static final String FWL_COLORS = "colors";
    /**
     * Null until setOnItemClickListener is called; the row click handler calls it with no null
     * check.
     */
    private RepClickListener onItemClickListener;

    /**
     * Does the asset and preference reads once here rather than on every bind; the list is stored
     * as given.
     */
    public RepAdapter(Context mContext, List<RepFeedItem> feedItems) {
        this.feedItems = feedItems;
        this.mContext = mContext;
        this.SLEEKB = Typeface.createFromAsset(mContext.getAssets(),  "fonts/weblysleekuisb.ttf");

        createSecondaryColor(mContext);
    }

    /**
     * Each component defaults to 0, so with no saved values the tint is opaque black; for example
     * r=0, g=128, b=255 gives 0xFF0080FF.
     */
    private void createSecondaryColor(Context c) {
        // Get colors
        SharedPreferences colors = c.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);

        int r = colors.getInt("secondary_r", 0);
        int g = colors.getInt("secondary_g", 0);
        int b = colors.getInt("secondary_b", 0);

        this.secondary_color = Color.argb(255, r, g, b);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the row's layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rep_custom_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        // Picks the item by the holder's adapter position instead of the index argument.
        final RepFeedItem feedItem = feedItems.get(customViewHolder.getAdapterPosition());

        //Render image using Picasso library
        Picasso.get().load(feedItem.getAgent_photo()).resize(160,160).into(customViewHolder.agent_image);

        // set status indicator
        if (feedItem.getAgent_availability() != null){
            // Only the exact, case-sensitive value "offline" shows the red bulb; any other
            // non-null value, including an empty string, shows green.
            if (feedItem.getAgent_availability().equals("offline")){
                Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.circle_status_red_bulb, null);
                customViewHolder.statusImage.setBackground(drawable);
            } else {
                Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.circle_status_green_bulb, null);
                customViewHolder.statusImage.setBackground(drawable);
            }
        } else {
            // Null availability restores the background the layout had when the holder was
            // created, because a recycled holder may still carry the red or green bulb from an
            // earlier row.
            customViewHolder.statusImage.setBackground(customViewHolder.defaultStatus);
        }

          // Set other text values
        customViewHolder.agent_name.setTypeface(SLEEKB);
        // The size is in sp, the unit TextView.setTextSize(float) uses.
        customViewHolder.agent_name.setTextSize(16f);
        customViewHolder.agent_name.setText(feedItem.getAgent_name());

        // view schedule
        JSONArray schedule = feedItem.getAgent_schedule();
        // Any non-null schedule, even an empty array, shows the button; its contents are not read
        // here, and only the click receiver can reach them through the item.
        if (schedule != null) {
            customViewHolder.agent_schedule.setVisibility(View.VISIBLE);
            customViewHolder.agent_schedule.setTypeface(SLEEKB);

            Drawable drawable = customViewHolder.agent_schedule.getBackground();
            if (drawable != null) {
                // mutate gives this button its own drawable state, so the tint does not spread to
                // other views sharing the same background resource; wrap lets DrawableCompat tint
                // it on older API levels.
                drawable = DrawableCompat.wrap(drawable).mutate();
                DrawableCompat.setTint(drawable, secondary_color);
                customViewHolder.agent_schedule.setBackground(drawable);
            }
            // Localize.translate is tried first with these keys, and a null result falls back to
            // the bundled view_schedule string.
            String localization = Localize.translate(mContext, "UserTabBar", "UserTabBarHome", "view_schedule");
            if (localization == null) localization = mContext.getResources().getString(R.string.view_schedule);

            customViewHolder.agent_schedule.setText(localization);
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the row.
            customViewHolder.agent_schedule.setVisibility(View.GONE);
        }

        // spoken languages
        if (feedItem.getSpoken_languages() != null) {
            // All five flag slots are hidden before filling, so a recycled row keeps no flags from
            // its previous item; the branches below reveal only the slots they fill.
            customViewHolder.flags.setVisibility(View.VISIBLE);
            customViewHolder.map_1.setVisibility(View.GONE);
            customViewHolder.map_2.setVisibility(View.GONE);
            customViewHolder.map_3.setVisibility(View.GONE);
            customViewHolder.map_4.setVisibility(View.GONE);
            customViewHolder.map_5.setVisibility(View.GONE);
            JSONArray spoken_languages = feedItem.getSpoken_languages();
            // Branches by count: 1 to 5 languages use that many slots in array order, and more
            // than 5 use four slots plus the "+N" label.
            if(spoken_languages.length() > 0) {
                if(spoken_languages.length() == 1) {
                    try {
                        // getJSONObject throws JSONException if the element is not a JSON object;
                        // the exception is only printed, and the slot stays hidden.
                        JSONObject l1_object = spoken_languages.getJSONObject(0);
                        // A flag is shown only when "flag_url" holds a string. A missing or
                        // non-string value leaves that slot hidden.
                        if(l1_object != null && l1_object.has("flag_url")) {
                            Object o = l1_object.get("flag_url");
                            if (o instanceof String) {
                                String url = (String) o;
                                // fit() waits until the slot has been measured, and centerInside
                                // scales the flag to fit inside it while keeping its aspect ratio.
                                Picasso.get().load(url).fit().centerInside().into(customViewHolder.map_1);
                                customViewHolder.map_1.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Besides repeating the earlier hiding, this hides the "+N" label, which the
                    // reset at the top of the block leaves untouched.
                    customViewHolder.map_2.setVisibility(View.GONE);
                    customViewHolder.map_3.setVisibility(View.GONE);
                    customViewHolder.map_4.setVisibility(View.GONE);
                    customViewHolder.map_5.setVisibility(View.GONE);
                    customViewHolder.more.setVisibility(View.GONE);

                } else if(spoken_languages.length() == 2) {
                    try {
                        // Both elements are fetched before any flag loads, so a non-object at
                        // index 1 also leaves slot 1 empty.
                        JSONObject l1_object = spoken_languages.getJSONObject(0);
                        JSONObject l2_object = spoken_languages.getJSONObject(1);
                        if(l1_object != null && l1_object.has("flag_url")) {
                            Object o = l1_object.get("flag_url");
                            if (o instanceof String) {
                                String url = (String) o;
                                Picasso.get().load(url).fit().centerInside().into(customViewHolder.map_1);
                                customViewHolder.map_1.setVisibility(View.VISIBLE);
                            }
                        }
                        if(l2_object != null && l2_object.has("flag_url")) {
                            Object o = l2_object.get("flag_url");
                            if (o instanceof String) {
                                String url = (String) o;
                                Picasso.get().load(url).fit().centerInside().into(customViewHolder.map_2);
                                customViewHolder.map_2.setVisibility(View.VISIBLE);
                            }
                        }
                        customViewHolder.map_3.setVisibility(View.GONE);
                        customViewHolder.map_4.setVisibility(View.GONE);
                        customViewHolder.map_5.setVisibility(View.GONE);
                        customViewHolder.more.setVisibility(View.GONE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if(spoken_languages.length() == 3) {
                    try {
                        // All elements are fetched first, as in every multi-flag branch; one bad
                        // element aborts the whole branch, so no flag shows and the "+N" label
                        // keeps the visibility it had.
                        JSONObject l1_object = spoken_languages.getJSONObject(0);
                        JSONObject l2_object = spoken_languages.getJSONObject(1);
                        JSONObject l3_object = spoken_languages.getJSONObject(2);

                        if(l1_object != null && l1_object.has("flag_url")) {
                            Object o = l1_object.get("flag_url");
                            if (o instanceof String) {
                                String url = (String) o;
                                Picasso.get().load(url).fit().centerInside().into(customViewHolder.map_1);
                                customViewHolder.map_1.setVisibility(View.VISIBLE);
                            }
                        }
                        if(l2_object != null && l2_object.has("flag_url")) {
                            Object o = l2_object.get("flag_url");
                            if (o instanceof String) {
                                String url = (String) o;
                                Picasso.get().load(url).fit().centerInside().into(customViewHolder.map_2);
                                customViewHolder.map_2.setVisibility(View.VISIBLE);
                            }
                        }
                        if(l3_object != null && l3_object.has("flag_url")) {
                            Object o = l3_object.get("flag_url");
                            if (o instanceof String) {
                                String url = (String) o;
                                Picasso.get().load(url).fit().centerInside().into(customViewHolder.map_3);
                                customViewHolder.map_3.setVisibility(View.VISIBLE);
                            }
                        }

                        customViewHolder.map_4.setVisibility(View.GONE);
                        customViewHolder.map_5.setVisibility(View.GONE);
                        customViewHolder.more.setVisibility(View.GONE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                } else if(spoken_languages.length() == 4) {
                    try {
                        JSONObject l1_object = spoken_languages.getJSONObject(0);
                        JSONObject l2_object = spoken_languages.getJSONObject(1);
                        JSONObject l3_object = spoken_languages.getJSONObject(2);
                        JSONObject l4_object = spoken_languages.getJSONObject(3);

                        if(l1_object != null && l1_object.has("flag_url")) {
                            Object o = l1_object.get("flag_url");
                            if (o instanceof String) {
                                String url = (String) o;
                                Picasso.get().load(url).fit().centerInside().into(customViewHolder.map_1);
                                customViewHolder.map_1.setVisibility(View.VISIBLE);
                            }
                        }
                        if(l2_object != null && l2_object.has("flag_url")) {
                            Object o = l2_object.get("flag_url");
                            if (o instanceof String) {
                                String url = (String) o;
                                Picasso.get().load(url).fit().centerInside().into(customViewHolder.map_2);
                                customViewHolder.map_2.setVisibility(View.VISIBLE);
                            }
                        }
                        if(l3_object != null && l3_object.has("flag_url")) {
                            Object o = l3_object.get("flag_url");
                            if (o instanceof String) {
                                String url = (String) o;
                                Picasso.get().load(url).fit().centerInside().into(customViewHolder.map_3);
                                customViewHolder.map_3.setVisibility(View.VISIBLE);
                            }
                        }
                        if(l4_object != null && l4_object.has("flag_url")) {
                            Object o = l4_object.get("flag_url");
                            if (o instanceof String) {
                                String url = (String) o;
                                Picasso.get().load(url).fit().centerInside().into(customViewHolder.map_4);
                                customViewHolder.map_4.setVisibility(View.VISIBLE);
                            }
                        }

                        customViewHolder.map_5.setVisibility(View.GONE);
                        customViewHolder.more.setVisibility(View.GONE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if(spoken_languages.length() == 5) {
                    try {
                        JSONObject l1_object = spoken_languages.getJSONObject(0);
                        JSONObject l2_object = spoken_languages.getJSONObject(1);
                        JSONObject l3_object = spoken_languages.getJSONObject(2);
                        JSONObject l4_object = spoken_languages.getJSONObject(3);
                        JSONObject l5_object = spoken_languages.getJSONObject(4);

                        if(l1_object != null && l1_object.has("flag_url")) {
                            Object o = l1_object.get("flag_url");
                            if (o instanceof String) {
                                String url = (String) o;
                                Picasso.get().load(url).fit().centerInside().into(customViewHolder.map_1);
                                customViewHolder.map_1.setVisibility(View.VISIBLE);
                            }
                        }
                        if(l2_object != null && l2_object.has("flag_url")) {
                            Object o = l2_object.get("flag_url");
                            if (o instanceof String) {
                                String url = (String) o;
                                Picasso.get().load(url).fit().centerInside().into(customViewHolder.map_2);
                                customViewHolder.map_2.setVisibility(View.VISIBLE);
                            }
                        }
                        if(l3_object != null && l3_object.has("flag_url")) {
                            Object o = l3_object.get("flag_url");
                            if (o instanceof String) {
                                String url = (String) o;
                                Picasso.get().load(url).fit().centerInside().into(customViewHolder.map_3);
                                customViewHolder.map_3.setVisibility(View.VISIBLE);
                            }
                        }
                        if(l4_object != null && l4_object.has("flag_url")) {
                            Object o = l4_object.get("flag_url");
                            if (o instanceof String) {
                                String url = (String) o;
                                Picasso.get().load(url).fit().centerInside().into(customViewHolder.map_4);
                                customViewHolder.map_4.setVisibility(View.VISIBLE);
                            }
                        }
                        if(l5_object != null && l5_object.has("flag_url")) {
                            Object o = l5_object.get("flag_url");
                            if (o instanceof String) {
                                String url = (String) o;
                                Picasso.get().load(url).fit().centerInside().into(customViewHolder.map_5);
                                customViewHolder.map_5.setVisibility(View.VISIBLE);
                            }
                        }
                        customViewHolder.more.setVisibility(View.GONE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (spoken_languages.length() > 5) {
                    try {
                        // Only indices 0 to 3 are read; later elements are counted but never
                        // inspected, so a malformed later element cannot abort this branch.
                        JSONObject l1_object = spoken_languages.getJSONObject(0);
                        JSONObject l2_object = spoken_languages.getJSONObject(1);
                        JSONObject l3_object = spoken_languages.getJSONObject(2);
                        JSONObject l4_object = spoken_languages.getJSONObject(3);

                        if(l1_object != null && l1_object.has("flag_url")) {
                            Object o = l1_object.get("flag_url");
                            if (o instanceof String) {
                                String url = (String) o;
                                Picasso.get().load(url).fit().centerInside().into(customViewHolder.map_1);
                                customViewHolder.map_1.setVisibility(View.VISIBLE);
                            }
                        }
                        if(l2_object != null && l2_object.has("flag_url")) {
                            Object o = l2_object.get("flag_url");
                            if (o instanceof String) {
                                String url = (String) o;
                                Picasso.get().load(url).fit().centerInside().into(customViewHolder.map_2);
                                customViewHolder.map_2.setVisibility(View.VISIBLE);
                            }
                        }
                        if(l3_object != null && l3_object.has("flag_url")) {
                            Object o = l3_object.get("flag_url");
                            if (o instanceof String) {
                                String url = (String) o;
                                Picasso.get().load(url).fit().centerInside().into(customViewHolder.map_3);
                                customViewHolder.map_3.setVisibility(View.VISIBLE);
                            }
                        }
                        if(l4_object != null && l4_object.has("flag_url")) {
                            Object o = l4_object.get("flag_url");
                            if (o instanceof String) {
                                String url = (String) o;
                                Picasso.get().load(url).fit().centerInside().into(customViewHolder.map_4);
                                customViewHolder.map_4.setVisibility(View.VISIBLE);
                            }
                        }
                        customViewHolder.map_5.setVisibility(View.GONE);
                        // This is the only branch that shows the "+N" label; every other count
                        // hides it.
                        customViewHolder.more.setVisibility(View.VISIBLE);

                        customViewHolder.more.setTypeface(SLEEKB);
                        customViewHolder.more.setTextSize(12f);
                        // Counts the languages not shown as flags; with 7 languages, four flags
                        // appear and the label reads "+3".
                        String extras = "+"+(spoken_languages.length()-4);
                        customViewHolder.more.setText(extras);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // An empty array hides the whole flags row.
                customViewHolder.flags.setVisibility(View.GONE);
            }

        } else {
            customViewHolder.flags.setVisibility(View.GONE);
        }

        // chat button
        String btn_txt = Localize.translate(mContext, "GuestViews", "GuestTabBarHome", "agentTextString");
        // Default used when no translation exists; the next line swaps %@ for Java's %s so
        // String.format can insert the agent name.
        if(btn_txt == null) btn_txt = "Chat with %@";
        btn_txt = btn_txt.replace("%@", "%s");

        // For example "Chat with %@" and the name "Sam" give "Chat with Sam", and a null name is
        // formatted as "null". Locale.US keeps the result independent of the device locale.
        customViewHolder.chatWithButton.setText(String.format(Locale.US, btn_txt, feedItem.getAgent_name()));

        // Same mutate-then-tint step as the schedule button, so this tint stays on this button
        // alone.
        Drawable drawable = customViewHolder.chatWithButton.getBackground();
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, secondary_color);
            customViewHolder.chatWithButton.setBackground(drawable);
        }

        // Set listener for click events
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the row was bound, so it
                // reflects later moves of the row.
                onItemClickListener.onItemClick(feedItem, v, customViewHolder.getAdapterPosition());
            }
        };

        customViewHolder.agent_image.setOnClickListener(clickListener);


        // contact options
        Boolean hasEmail = feedItem.getAgent_email() != null;
        Boolean hasPhone = feedItem.getAgent_phone() != null;
        Boolean hasFacebook = feedItem.getAgent_facebook() != null;
        Boolean hasInstagram = feedItem.getAgent_instagram() != null;
        Boolean hasTwitter = feedItem.getAgent_twitter() != null;
        Boolean hasWebsite = feedItem.getAgent_website() != null;

        // Key for each of the six contact types, mapped to whether it has a value; the loop below
        // reads it.
        HashMap<String, Boolean> contactOptions = new HashMap<>();
        contactOptions.put("email", hasEmail);
        contactOptions.put("phone", hasPhone);
        contactOptions.put("facebook", hasFacebook);
        contactOptions.put("instagram", hasInstagram);
        contactOptions.put("twitter", hasTwitter);
        contactOptions.put("website", hasWebsite);

        HashMap<String, Integer> icons = new HashMap<>();
        // Each key occurs once in contactOptions, so icons ends with one drawable per true option;
        // for example, with only email and phone set it holds two entries.
        for (Map.Entry<String, Boolean> entry: contactOptions.entrySet()) {
            String key = entry.getKey();
            Boolean value = entry.getValue();

            if (key.equals("email") && value) {
                if (!icons.containsKey(key)) {
                    icons.put(key, R.drawable.reps_email_true);
                }
            } else if (key.equals("phone") && value) {
                if (!icons.containsKey(key)) {
                    icons.put(key, R.drawable.reps_phone_true);
                }
            } else if (key.equals("facebook") && value) {
                if (!icons.containsKey(key)) {
                    icons.put(key, R.drawable.reps_facebook_true);
                }
            } else if (key.equals("instagram") && value) {
                if (!icons.containsKey(key)) {
                    icons.put(key, R.drawable.reps_instagram_true);
                }
            } else if (key.equals("twitter") && value) {
                if (!icons.containsKey(key)) {
                    icons.put(key, R.drawable.reps_twitter_true);
                }
            } else if (key.equals("website") && value) {
                if (!icons.containsKey(key)) {
                    icons.put(key, R.drawable.reps_website_true);
                }
            }
        }

        // The six slots that receive icons, in fill order; slot j gets the j-th icon, not
        // necessarily the icon its name suggests.
        ImageButton[] buttons = new ImageButton[] {
                customViewHolder.email_button, customViewHolder.phone_button, customViewHolder.facebook_button,
                customViewHolder.instagram_button, customViewHolder.twitter_button, customViewHolder.website_button
        };

        // Fill the buttons in order with the available icons; the tag identifies the contact type
        Object[] sources = icons.values().toArray();
        // Only the first sources.length buttons get an icon. The rest are cleared below.
        for (int j = 0; j < sources.length; j++) {
            // Icons come in HashMap iteration order, which is not the insertion order above, so
            // that order decides which icon lands in which slot. There are at most six icons,
            // matching the six slots, so j stays in range.
            ImageButton button = buttons[j];
            Object o = sources[j];

            if (o instanceof Integer) {
                Integer rImage = (Integer) o;

                Drawable icon = ResourcesCompat.getDrawable(mContext.getResources(), rImage, null);

                button.setImageDrawable(icon);

                // show it
                button.setAlpha(1f);
                // The tag is the icon's drawable resource id, which the click receiver can compare
                // against the reps_*_true drawables.
                button.setTag(rImage);
                button.setOnClickListener(clickListener);
            }
        }
        // Unused slots lose their icon, tag and listener, so a recycled row neither shows nor
        // responds to a previous item's contacts.
        for (int j = sources.length; j < buttons.length; j++) {
            buttons[j].setImageDrawable(null);
            buttons[j].setTag(null);
            buttons[j].setOnClickListener(null);
        }

        // Set listener for chat button

        customViewHolder.chatWithButton.setOnClickListener(clickListener);

        // Set listener for view schedule
        customViewHolder.agent_schedule.setOnClickListener(clickListener);

        // Set listener for more
        customViewHolder.more.setOnClickListener(clickListener);
    }

    /**
     * Replaces the single listener used by every row; rows bound earlier also use the new one,
     * because their click handler reads this field at tap time.
     */
    public void setOnItemClickListener(final RepClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (null != feedItems ? feedItems.size() : 0);
    }

    /**
     * Looks up the row's views once, when the holder is created, so binds don't repeat
     * findViewById.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder {
        CardView mainLayout;
        ImageView agent_image;
        View statusImage;
        Drawable defaultStatus;
        TextView agent_name;
        Button agent_schedule;
        LinearLayout flags;
        ImageButton email_button;
        ImageButton phone_button;
        ImageButton facebook_button;
        ImageButton instagram_button;
        ImageButton twitter_button;
        ImageButton website_button;
        Button chatWithButton;
        ImageButton map_1;
        ImageButton map_2;
        ImageButton map_3;
        ImageButton map_4;
        ImageButton map_5;
        TextView more;

        CustomViewHolder(View view) {
            super(view);
            this.mainLayout = (CardView) view.findViewById(R.id.mainLayout);
            this.agent_image = (ImageView) view.findViewById(R.id.agent_image);
            this.statusImage = view.findViewById(R.id.statusImage);
            // Saved before any bind changes the background; onBindViewHolder restores it when
            // availability is null.
            this.defaultStatus = this.statusImage.getBackground();
            this.agent_name = (TextView) view.findViewById(R.id.agent_name);
            this.agent_schedule = (Button) view.findViewById(R.id.agent_schedule);
            this.email_button = (ImageButton) view.findViewById(R.id.email_button);
            this.phone_button = (ImageButton) view.findViewById(R.id.phone_button);
            this.facebook_button = (ImageButton) view.findViewById(R.id.facebook_button);
            this.instagram_button = (ImageButton) view.findViewById(R.id.instagram_button);
            this.twitter_button = (ImageButton) view.findViewById(R.id.twitter_button);
            this.website_button = (ImageButton) view.findViewById(R.id.website_button);

            this.chatWithButton = (Button) view.findViewById(R.id.chatWithButton);

            // map_1 to map_5 are the flag slots and more is the "+N" label, all set by the
            // spoken-languages part of onBindViewHolder.
            this.flags = (LinearLayout) view.findViewById(R.id.flags);
            this.map_1 = (ImageButton) view.findViewById(R.id.map_1);
            this.map_2 = (ImageButton) view.findViewById(R.id.map_2);
            this.map_3 = (ImageButton) view.findViewById(R.id.map_3);
            this.map_4 = (ImageButton) view.findViewById(R.id.map_4);
            this.map_5 = (ImageButton) view.findViewById(R.id.map_5);
            this.more = (TextView) view.findViewById(R.id.more);
        }
    }
}
