package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.michael.easydialog.EasyDialog;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.mibenia.destinationservices.ChatViews.Adapter.ResortToOneChatAdapter;
import me.mibenia.destinationservices.ChatViews.Adapter.ResortUsersAdapter;
import me.mibenia.destinationservices.ChatViews.Model.ResortToOneChatFeedItem;
import me.mibenia.destinationservices.ChatViews.Model.ResortUsersFeedItem;
import me.mibenia.destinationservices.FWLAlert.MibeniaEditText;
import me.mibenia.destinationservices.FWLAlert.MibeniaHUD;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Adapter.ModeratorsAdapter;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.ModeratorsFeedItem;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;

/**
 * The activity is its own OnCheckedChangeListener, so switches can register it directly.
 */
public class GroupChat extends ActivityManagePermission implements BadgeTaskCompleted, CompoundButton.OnCheckedChangeListener {

    private Toolbar toolbar;
    private RecyclerView chatResultsView;
    private RelativeLayout typeLayout;
    private CircleImageView avatar;
    private TextView navigationSubtitle;
    private String subtitleString,
            chatroomID;
    private List<ResortToOneChatFeedItem> feedsList;
    private ResortToOneChatAdapter adapter;
    private MibeniaHUD hud;
    private MibeniaEditText sendTextField;
    private CircularProgressView spinner;


    private Typeface SLEEKB;
    private Typeface SLEEKL;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager linearLayoutManager;


    /**
     * Same value as Context.MODE_PRIVATE, keeping the preference file readable only by this app.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;

    /**
     * java.util.Timer runs its tasks on one background thread, so any view change a task makes
     * must be posted to the main thread. A cancelled Timer cannot schedule again and needs a new
     * instance.
     */
    private TimerTask timerTask;
    private Timer timer;

    private List<ResortUsersFeedItem> usersFeedsList;
    private List<ResortUsersFeedItem> usersFeedsListDisplay;
    private ResortUsersAdapter usersAdapter;
    private RecyclerView usersResultsView;
    private ImageButton sendButton,actionButton;
    private CircularProgressView sendProgress;

    /**
     * Request codes must stay distinct across this group and the one below so each returned result
     * can be told apart.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_RECORD_VIDEO = 2;
    private static final int REQUEST_TAKE_PHOTO_LIBRARY = 3;
    private static final int REQUEST_TAKE_VIDEO_LIBRARY = 4;
    private static final int REQUEST_EXTRAS = 5;

    private final int REQUEST_FETCH_RESORT_EDIT = 6;
    private final int REQUEST_FETCH_PHOTO_GALLERY_EDIT = 300;
    private final int REQUEST_FETCH_PHOTO_CAMERA_EDIT = 400;


    public EasyDialog manage_group_dialog;
    public SwitchCompat privacy_toggle_manage_group;
    public Button create_group_manage_group;
    public EditText resort_field_manage_group,group_field_manage_group;
    public CircularProgressView spinner_manage_group;


    public boolean isTablet = false;

    public int currentPage = 2;

    /**
     * Resort and photo fields start null, so readers must handle the unset case.
     */
    public String groupID,
            resort_id = null,
            resort_name = null,
            group_photo_string = null;

    private String avatarLink,
            invite_code,
            share_text,
            privacy;

    private boolean firstInit = false;
    private boolean userIsDeleting = false;
    private boolean received_is_owner = false;
    private boolean has_top_message = false;
    private boolean received_is_primary = false;

    private Spinner spinner_broadcast_manage;
    private RelativeLayout broadcastLayout,pinContainer;
    private TextView pinMessage;
    private String broadcast = "";
    private CircleImageView group_photo;
    private TextView privacy_text_view_manage_group;

    private ModeratorsAdapter moderatorsAdapter;
    /**
     * Built at construction, unlike the other lists, so it is never null before the moderators
     * adapter is set up.
     */
    private List<ModeratorsFeedItem> moderatorsFeedsList = new ArrayList<>();

    private static final String FWL_COLORS = "colors";
    private static final String API_DATA = "API";

    private int primary_color;
    private int secondary_color;


}
