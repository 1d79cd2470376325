/*
 * Builds the rows of a ListView side drawer from one shared row layout, where each row's position
 * decides which section of that layout is shown. Row 0 is a header with back button, logo and
 * avatar, row 1 is an operator banner, row 2 is a manage-business button, row 17 is a promote
 * footer, and all other rows are icon-and-title cells. The constructor loads the fonts, the
 * inflater and a tint color once. getView then reads several SharedPreferences files on each bind
 * to choose visibility, images and labels. Taps on the header's back button and avatar go to the
 * ListView as clicks on row 0.
 */
package me.mibenia.destinationservices.Menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;

import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawerMenuAdapter extends BaseAdapter {

    /**
     * Row titles, and its size is the row count. imagesArray and notificationsArray are read with
     * the same positions, so they need entries wherever getView reaches them.
     */
    private ArrayList<String> namesArray;
    /**
     * Drawable resource ids read by position, only for icon cells (row 11 and the default branch).
     */
    private Integer[] imagesArray;
    /**
     * Badge text per row, where an empty string hides the badge. Every position needs a non-null
     * entry because getView calls equals on it.
     */
    private ArrayList<String> notificationsArray;
    /**
     * Held per instance, so it lives only as long as this adapter.
     */
    private LayoutInflater inflater = null;
    /**
     * Bold and light fonts loaded from assets once in the constructor and reused for every row.
     */
    private Typeface SLEEKB, SLEEKL;
    private Context ctx;
    private static final String FWL_COLORS = "colors";
    private static final String FWL_OPERATOR = "operator";
    /**
     * The application object, cast in the constructor, so the app's Application class must be
     * HOOHSingleton or the cast throws. Row 13 reads its language list and current language.
     */
    private HOOHSingleton singleton;

    /**
     * Opaque tint for the back button, badge and manage-business button. It is fixed at
     * construction, so later edits to the color preferences show only in a new adapter.
     */
    private int secondary_color;

    /**
     * Returns the same list passed to the constructor, so edits to its entries appear the next
     * time rows are bound.
     */
    public ArrayList<String> getNotificationsArray() {
        return notificationsArray;
    }

    public DrawerMenuAdapter(Context context, ArrayList<String> namesArrayIn, Integer[] imagesArrayIn, ArrayList<String> notificationsArrayIn) {

        namesArray = namesArrayIn;
        imagesArray = imagesArrayIn;
        notificationsArray = notificationsArrayIn;
        ctx = context;

        SLEEKB = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisb.ttf");
        SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        singleton = (HOOHSingleton) context.getApplicationContext();

        createSecondaryColor();

    }

    /**
     * Builds the tint from the r, g and b ints stored in the colors preferences, each defaulting
     * to 0. With nothing stored the tint is opaque black, and stored values 30, 144 and 255 give
     * 0xFF1E90FF.
     */
    private void createSecondaryColor() {

        SharedPreferences colorPrefs = ctx.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);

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
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder;

        View vi;

        // Inflates a fresh row and caches its child lookups in a ViewHolder tag. A recycled row
        // reuses that holder and keeps the visibility it had for an earlier position, so each
        // branch below sets the sections again.
        if (convertView == null) {

            vi = inflater.inflate(R.layout.list_drawer_menu, parent, false);

            holder = new ViewHolder();
            holder.topLayout = vi.findViewById(R.id.topLayout);
            holder.menuBackButton = vi.findViewById(R.id.menuBackButton);
            holder.menuLogo = vi.findViewById(R.id.menuLogo);
            holder.menuImages = vi.findViewById(R.id.menuImages);
            holder.cellImage = vi.findViewById(R.id.cellImage);
            holder.title = vi.findViewById(R.id.title);
            holder.notification = vi.findViewById(R.id.notification);
            holder.separator = vi.findViewById(R.id.separator);
            holder.menuAvatar = vi.findViewById(R.id.menuAvatar);
            holder.manageBusinessButton = vi.findViewById(R.id.manageBusinessButton);
            holder.bottomLayout = vi.findViewById(R.id.bottomLayout);
            holder.promoteQuestion = vi.findViewById(R.id.promoteQuestion);
            holder.promoteButton = vi.findViewById(R.id.promoteButton);
            holder.cellLayout = vi.findViewById(R.id.cellLayout);
            holder.version = vi.findViewById(R.id.version);

            vi.setTag(holder);

        } else {

            vi = convertView;
            holder = (ViewHolder) vi.getTag();

        }

        // Read on every bind, so preference changes show once the list redraws. bookings_url
        // decides whether row 5 is shown.
        final SharedPreferences settings = ctx.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
        String bookingsURL = settings.getString("bookings_url", null);

        if(position==0)
        {
            boolean isTablet = ctx.getResources().getBoolean(R.bool.isTablet);
            boolean isLandscape = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            // On a tablet in landscape, the back button and avatar are hidden. On phones the back
            // button is left as it is, and the avatar follows the stored photo below.
            if(isTablet && isLandscape)
            {
                holder.menuBackButton.setVisibility(View.GONE);
                holder.menuAvatar.setVisibility(View.INVISIBLE);
            }
            else if(isTablet)
            {
                holder.menuBackButton.setVisibility(View.VISIBLE);
                holder.menuAvatar.setVisibility(View.VISIBLE);
            }
            // On tablets the avatar becomes a square whose side is the theme's action bar height
            // in pixels.
            if(isTablet) {
                holder.menuAvatar.requestLayout();
                holder.menuAvatar.getLayoutParams().width = this.getActionBarHeight();
                holder.menuAvatar.getLayoutParams().height = this.getActionBarHeight();
            }

            holder.topLayout.setVisibility(View.VISIBLE);
            holder.menuImages.setVisibility(View.GONE);
            holder.cellLayout.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
            holder.manageBusinessButton.setVisibility(View.GONE);
            holder.bottomLayout.setVisibility(View.GONE);

            // Forwards the tap to the list's item-click handling as a click on row 0 with the
            // tapped view, so the item listener can tell the back button and the avatar apart by
            // view. The cast requires the parent to be a ListView.
            holder.menuBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((ListView) parent).performItemClick(v, position, 0);

                }});


            // The avatar is shown and loaded whenever a photo URL is stored, and both has_holiday
            // branches do the same. With no URL the avatar is INVISIBLE, so it keeps its space.
            boolean has_holiday = settings.getBoolean("has_holiday", false);
            String url = settings.getString("photo", null);
            if(has_holiday && url!=null) {
                if(!(isTablet && isLandscape)) holder.menuAvatar.setVisibility(View.VISIBLE);
                Picasso.get().load(url).into(holder.menuAvatar);
                holder.menuAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((ListView) parent).performItemClick(v, position, 0);

                    }});
            }
            else if(!has_holiday && url!=null) {
                if(!(isTablet && isLandscape)) holder.menuAvatar.setVisibility(View.VISIBLE);
                Picasso.get().load(url).into(holder.menuAvatar);
                holder.menuAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((ListView) parent).performItemClick(v, position, 0);

                    }});
            }
            else
            {
                holder.menuAvatar.setVisibility(View.INVISIBLE);
            }

        }
        // Row 1 shows only the operator banner image, whose height is set from its width further
        // down.
        if(position==1)
        {
            holder.topLayout.setVisibility(View.GONE);
            holder.menuImages.setVisibility(View.VISIBLE);
            holder.cellLayout.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
            holder.manageBusinessButton.setVisibility(View.GONE);
            holder.bottomLayout.setVisibility(View.GONE);
        }
        if(position==2)
        {
            holder.topLayout.setVisibility(View.GONE);
            holder.menuImages.setVisibility(View.GONE);
            holder.cellLayout.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);

            // The manage-business button appears only for a vendor with a stored vendor_link. If
            // either is missing, the button is hidden.
            boolean is_vendor        = settings.getBoolean("is_vendor", false);
            String vendor_link       = settings.getString("vendor_link", null);

            if(is_vendor && vendor_link!=null) {
                holder.manageBusinessButton.setTypeface(SLEEKB);
                holder.manageBusinessButton.setTextSize(13);
                holder.manageBusinessButton.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.manageBusinessButton.setVisibility(View.GONE);
            }

            holder.bottomLayout.setVisibility(View.GONE);
        }
        // Row 11 is an icon cell like the default branch, but with its separator shown.
        if(position==11)
        {
            holder.topLayout.setVisibility(View.GONE);
            holder.menuImages.setVisibility(View.GONE);
            holder.cellLayout.setVisibility(View.VISIBLE);
            holder.separator.setVisibility(View.VISIBLE);
            holder.manageBusinessButton.setVisibility(View.GONE);
            holder.bottomLayout.setVisibility(View.GONE);

            holder.title.setTypeface(SLEEKB);
            holder.title.setTextSize(13);
            holder.title.setText(namesArray.get(position));
            holder.cellImage.setImageResource(imagesArray[position]);
        }
        // Every other position is a plain icon cell. Rows 5 and 12 pass through here first and are
        // then changed by the checks below.
        if(position!=0 && position!=1 && position!=2 && position!=11 && position!=17)
        {
            holder.topLayout.setVisibility(View.GONE);
            holder.menuImages.setVisibility(View.GONE);
            holder.cellLayout.setVisibility(View.VISIBLE);
            holder.separator.setVisibility(View.GONE);
            holder.manageBusinessButton.setVisibility(View.GONE);
            holder.bottomLayout.setVisibility(View.GONE);

            holder.title.setTypeface(SLEEKB);
            holder.title.setTextSize(13);
            holder.title.setText(namesArray.get(position));
            holder.cellImage.setImageResource(imagesArray[position]);
        }
        if(position==17)
        {
            holder.topLayout.setVisibility(View.GONE);
            holder.menuImages.setVisibility(View.GONE);
            holder.manageBusinessButton.setVisibility(View.GONE);
            holder.cellLayout.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);

            boolean is_vendor        = settings.getBoolean("is_vendor", false);
            String vendor_link       = settings.getString("vendor_link", null);

            // This is the reverse of row 2: the promote section is shown for a non-vendor who
            // still has a vendor_link stored. The version label is shown in both cases.
            if(!is_vendor && vendor_link!=null) {
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.promoteButton.setTypeface(SLEEKB);
                holder.promoteButton.setTextSize(13);
                holder.promoteQuestion.setTypeface(SLEEKL);
                holder.promoteQuestion.setTextSize(13);
            }
            else
            {
                holder.bottomLayout.setVisibility(View.GONE);
            }

            holder.version.setVisibility(View.VISIBLE);
            holder.version.setTypeface(SLEEKL);
        }
        // Runs after the default branch has shown the cell, so row 5 is hidden whenever no
        // bookings_url is stored.
        if(position==5)
        {
            if(bookingsURL==null) {
                holder.cellLayout.setVisibility(View.GONE);
            }
            else
            {
                holder.cellLayout.setVisibility(View.VISIBLE);
            }
        }
        // Row 12 is always hidden, which overrides the default branch.
        if(position==12)
        {
            holder.cellLayout.setVisibility(View.GONE);
        }

        // A non-empty entry shows the badge with that text. Otherwise the badge is hidden and its
        // text cleared, so a recycled row does not keep an old count.
        if(!notificationsArray.get(position).equals("")) {
            holder.notification.setVisibility(View.VISIBLE);
            holder.notification.setText(notificationsArray.get(position));

        }
        else {
            holder.notification.setVisibility(View.GONE);
            holder.notification.setText("");

        }

        holder.menuBackButton.setColorFilter(secondary_color);
        // Wrapping and then mutating gives this view its own drawable state, so tinting the badge
        // does not recolor other views that share the same background resource.
        Drawable d = holder.notification.getBackground();
        if (d != null) {
            d = DrawableCompat.wrap(d).mutate();
            DrawableCompat.setTint(d, secondary_color);
            holder.notification.setBackground(d);
        }
        Drawable background = holder.manageBusinessButton.getBackground();
        if (background!=null)
        {
            Drawable wrappedDrawable = DrawableCompat.wrap(background);
            Drawable mutableDrawable = wrappedDrawable.mutate();
            DrawableCompat.setTint(mutableDrawable, secondary_color);
            holder.manageBusinessButton.setBackground(wrappedDrawable);
        }
        // Chooses the logo: the bundled drawable when no default_main_logo is stored, otherwise
        // main_logo if present, else the default URL. The banner below follows the same rule with
        // the operator banner keys.
        if(getMainLogoDefault()==null) {
            holder.menuLogo.setImageResource(R.drawable.menulogonew);
        }
        else
        {
            if(getMainLogo()==null)
            {
                Picasso.get().load(getMainLogoDefault()).into(holder.menuLogo);
            }
            else
            {
                Picasso.get().load(getMainLogo()).into(holder.menuLogo);
            }
        }

        if(getOperatorBannerDefault()==null) {
            holder.menuImages.setImageResource(R.drawable.menuimage1);

        }
        else
        {
            if(getOperatorBanner()==null)
            {
                Picasso.get().load(getOperatorBannerDefault()).into(holder.menuImages);
            }
            else
            {
                Picasso.get().load(getOperatorBanner()).into(holder.menuImages);
            }
        }

        // After layout, the banner's height is set to a quarter of its width, so 800 px wide gives
        // 200 px. The listener removes itself after its first call, and a new one is added on
        // every bind.
        final ViewHolder holderCopy = holder;
        ViewTreeObserver vto = holder.menuImages.getViewTreeObserver();
        if(vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    holderCopy.menuImages.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = holderCopy.menuImages.getWidth();
                    holderCopy.menuImages.getLayoutParams().height = width / 4;
                }
            });
        }

        // Reset on every bind so a recycled holder does not keep circular mode. Only row 13 turns
        // it back on, when it finds a flag.
        holder.cellImage.setDisableCircularTransformation(true);

        // Row 13 shows the current language's flag. It scans the singleton's language object for
        // the key equal to getLang() and loads that entry's flag_img string. Entries that are not
        // objects, or flags that are not strings, keep the resource icon.
        if(position==13) {
            if(this.singleton!=null)
            {
                JSONObject local_languages = singleton.getLanguages();
                if(local_languages != null) {
                    Iterator<String> keys = local_languages.keys();
                    while(keys.hasNext()) {
                        String country_code = keys.next();
                        if(country_code.equals(singleton.getLang())){
                            try {
                                Object entry = local_languages.get(country_code);
                                if (entry instanceof JSONObject) {
                                    JSONObject country = (JSONObject) entry;
                                    String flag_img = null;
                                    if(country.has("flag_img")) {
                                        Object object = country.get("flag_img");
                                        if (object instanceof String) {
                                            flag_img = (String) object;
                                        }
                                    }
                                    if(flag_img!=null) {
                                        holder.cellImage.setDisableCircularTransformation(false);
                                        Picasso.get().load(flag_img).into(holder.cellImage);
                                    }
                                }
                            }
                            catch (JSONException e)
                            {
                                // Keep the default image when the language entry can't be read
                            }
                        }
                    }
                }
            }
        }

        // Each label first tries the Localize lookup and falls back to the bundled string resource
        // when that returns null. All three labels are set on every row, even where their views
        // are hidden.
        String title_manage_business = Localize.translate(ctx, "Menu", "HOOHMenu2", "menu_manage_business");
        if(title_manage_business==null)
        {
            title_manage_business = ctx.getString(R.string.vendor_manage_business);
        }
        holder.manageBusinessButton.setText(title_manage_business);

        String title_business_question = Localize.translate(ctx, "Menu", "HOOHMenu2", "menu_business_question");
        if(title_business_question==null)
        {
            title_business_question = ctx.getString(R.string.vendor_promote_question);
        }
        holder.promoteQuestion.setText(title_business_question);

        String title_promote_business = Localize.translate(ctx, "Menu", "HOOHMenu2", "menu_promote_business");
        if(title_promote_business==null)
        {
            title_promote_business = ctx.getString(R.string.vendor_promote_business);
        }
        holder.promoteButton.setText(title_promote_business);

        return vi;

    }
    /**
     * Holds every view of the shared row layout, so findViewById runs only once per inflated row.
     */
    private static class ViewHolder {
        RelativeLayout topLayout, bottomLayout, cellLayout;
        ImageButton menuBackButton, menuAvatar;
        ImageView menuLogo, menuImages;
        CircleImageView cellImage;
        TextView title, notification, promoteQuestion, version;
        Button manageBusinessButton, promoteButton;
        View separator;
    }

    private String getOperatorBanner()
    {
        SharedPreferences operatorPrefs = ctx.getSharedPreferences(FWL_OPERATOR, Context.MODE_PRIVATE);
        return operatorPrefs.getString("operator_banner", null);
    }
    private String getOperatorBannerDefault()
    {
        SharedPreferences operatorPrefs = ctx.getSharedPreferences(FWL_OPERATOR, Context.MODE_PRIVATE);
        return operatorPrefs.getString("default_operator_banner", null);
    }
    private String getMainLogo()
    {
        SharedPreferences operatorPrefs = ctx.getSharedPreferences(FWL_OPERATOR, Context.MODE_PRIVATE);
        return operatorPrefs.getString("main_logo", null);
    }
    private String getMainLogoDefault()
    {
        SharedPreferences operatorPrefs = ctx.getSharedPreferences(FWL_OPERATOR, Context.MODE_PRIVATE);
        return operatorPrefs.getString("default_main_logo", null);
    }
    /**
     * Resolves the theme's actionBarSize attribute to pixels, giving 0 when the theme does not
     * define it. The TypedArray is recycled before returning.
     */
    private int getActionBarHeight() {
        // Calculate ActionBar height
        TypedArray styledAttributes = ctx.getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        int height = (int) styledAttributes.getDimension(0, 0.0f);
        styledAttributes.recycle();
        return height;
    }

}
