// Stand-in for SiliCompressor (com.iceteck.silicompressorr): compress(path, folder) really decodes the image
// (BitmapFactory, scaled down to at most 1280 px a side, turned upright by its EXIF orientation) and writes
// it as JPEG into the folder, returning the new file's path; compressVideo copies the video into the folder.
package com.iceteck.silicompressorr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

public class SiliCompressor {

    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    private final Context context;

    private SiliCompressor(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor(context);
    }

    /** @return the path of the new JPEG in destination, or null when the image can't be read or written. */
    public String compress(String imagePath, File destination) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = open(imagePath)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = open(imagePath)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) return null;
            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postRotate(rotation(imagePath));
            if (!matrix.isIdentity()) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            if (!destination.exists() && !destination.mkdirs()) return null;
            File out = new File(destination, "IMG_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os)) return null;
            }
            return out.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** @return the path of the copy in destinationDirectory, or null when it can't be read or written. */
    public String compressVideo(String videoFilePath, String destinationDirectory) throws URISyntaxException {
        if (videoFilePath.contains("://")) new URI(videoFilePath); // a URI must be well formed
        File folder = new File(destinationDirectory);
        if (!folder.exists() && !folder.mkdirs()) return null;
        String name = Uri.parse(videoFilePath).getLastPathSegment();
        String extension = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".mp4";
        File out = new File(folder, "VIDEO_" + System.currentTimeMillis() + extension);
        // The library re-encodes the video to a smaller one, while this stub copies the bytes
        // unchanged, so the result is as large as the source.
        try (InputStream in = open(videoFilePath); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) os.write(buffer, 0, n);
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            out.delete();
            return null;
        }
    }

    /** A plain file path, or a file:// / content:// URI. */
    private InputStream open(String pathOrUri) throws IOException {
        Uri uri = Uri.parse(pathOrUri);
        if (uri.getScheme() != null && !"file".equals(uri.getScheme())) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) throw new IOException("can't open " + pathOrUri);
            return in;
        }
        return new java.io.FileInputStream(uri.getScheme() != null ? uri.getPath() : pathOrUri);
    }

    private int rotation(String pathOrUri) {
        try (InputStream in = open(pathOrUri)) {
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
