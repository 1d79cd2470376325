/*
 * Shows one image full screen, with a user's name and round avatar above it, taken from the
 * user_name, user_photo and image extras. If any extra is missing the activity closes at once.
 * Otherwise Picasso loads both pictures, and the close button and the back key leave with the same
 * fade-out transition.
 */
package me.mibenia.destinationservices.Viewers;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import me.mibenia.destinationservices.R;

public class SingleImagePreview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_image_preview);

        String userName = null;
        String userPhoto = null;
        String image = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userName = extras.getString("user_name", null);
            userPhoto = extras.getString("user_photo", null);
            image = extras.getString("image", null);
        }

        // All three extras are required; the return keeps onCreate from touching views after
        // finish.
        if (userName == null || userPhoto == null || image == null) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.mibenia_fade_out);
            return;
        }

        ImageView mImageView = (ImageView) findViewById(R.id.image);
        ImageButton backButton = (ImageButton) findViewById(R.id.close);
        CircleImageView mPhoto = (CircleImageView) findViewById(R.id.avatar);
        TextView mTitle = (TextView) findViewById(R.id.user_name);

        // Loads the bundled font from the assets fonts folder for the name.
        mTitle.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/weblysleekuisb.ttf"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.stay, R.anim.mibenia_fade_out);
            }
        });

        // The main image fills its view and is cropped to keep its aspect ratio.
        Picasso.get()
                .load(image)
                .fit()
                .centerCrop()
                .into(mImageView);

        // The avatar is scaled to 90 by 90 pixels without cropping.
        Picasso.get()
                .load(userPhoto)
                .resize(90, 90)
                .centerInside()
                .into(mPhoto);

        mTitle.setText(userName);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same exit fade as the close button.
        overridePendingTransition(R.anim.stay, R.anim.mibenia_fade_out);
    }

}
