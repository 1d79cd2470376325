package me.mibenia.destinationservices.ImageUploadClasses;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import me.mibenia.destinationservices.R;

/*
 * UploadPreviewGallery allows the user to preview their selected photo in a full view which expands
 * across the screen. The image is presented in a centered position with its aspect ratio preserved.
 */

public class UploadPreviewGallery extends AppCompatActivity implements View.OnClickListener {

    /* Variables */
    private ImageButton closeButton;

    /* On Create Method */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_preview_gallery);

        /* Find views */
        TextView UserNameTextView = findViewById(R.id.user_name);
        PhotoView imagePreview = findViewById(R.id.imagePreview);
        closeButton = findViewById(R.id.closeButton);
        CircleImageView avatar = findViewById(R.id.avatar);

        /* Setup sleek text font typeface on Text View */
        Typeface SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");
        UserNameTextView.setTypeface(SLEEKB);

        /* Load up Main Delegate Info */
        SharedPreferences appData = getSharedPreferences("mainDelegate", MODE_PRIVATE);
        String photo = appData.getString("photo", null);
        if (photo != null) {
            // Without a stored photo URL, the avatar keeps its layout default.
            Picasso.get().load(photo).into(avatar);
        }
        String first_name = appData.getString("first_name", null);
        String last_name = appData.getString("last_name", null);
        // Both names go through the format resource as they are, even when a key is missing and
        // the value is null.
        UserNameTextView.setText(getString(R.string.username_concatenation, first_name, last_name));

        /* Set On Click Listeners */
        closeButton.setOnClickListener(this);

        /* Load up View */
        if (getIntent().getExtras() != null) {
            // The picker's long press supplies this path. Without it the preview stays empty, but
            // the header still loads.
            String path = getIntent().getExtras().getString("path", null);
            if (path != null) {
                /* Load Image */
                Uri URI = Uri.parse(path);
                if (URI.getPath() != null) {
                    File selectedImage = new File(URI.getPath());
                    if (selectedImage.exists()) {
                        // fit waits until PhotoView is measured and sizes the photo to its bounds.
                        // centerInside keeps the whole image with its aspect ratio.
                        Picasso.get().load(selectedImage).fit().centerInside().into(imagePreview);
                    }
                }
            }
        }

    }

    /* On Click Listener Logic */
    @Override
    public void onClick(View view) {

        /* Close the preview */
        if (view == closeButton) {
            finish();
            // The fade-out mirrors the fade-in the picker uses to open this screen.
            overridePendingTransition(R.anim.stay, R.anim.mibenia_fade_out);
        }

    }

    /* Override Method for Back Pressed */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back uses the same fade-out as the close button, so both exits look the same.
        overridePendingTransition(R.anim.stay, R.anim.mibenia_fade_out);
    }
}
