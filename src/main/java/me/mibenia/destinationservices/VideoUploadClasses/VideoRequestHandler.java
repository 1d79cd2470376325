package me.mibenia.destinationservices.VideoUploadClasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

/**
 * Picasso handler that produces a frame from a local video file.
 */
public class VideoRequestHandler extends RequestHandler
{

	/**
	 * Must match the prefix PHVideosCell puts in front of each path.
	 */
	static String SCHEME_VIDEO = "video";

	private static Picasso loader;

	/**
	 * The one Picasso instance that carries this handler, shared by the video grids and pagers so
	 * that each new adapter does not build its own threads and cache.
	 */
	static synchronized Picasso loader(Context context) {
		if (loader == null) {
			loader = new Picasso.Builder(context.getApplicationContext()).addRequestHandler(new VideoRequestHandler()).build();
		}
		return loader;
	}

    @Override
	public boolean canHandleRequest(Request data) {
		String scheme = data.uri.getScheme();
		return (SCHEME_VIDEO.equals(scheme));
	}

	@Override
	public Result load(Request data, int arg1) {

		Bitmap bm = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
		return new Result(bm, Picasso.LoadedFrom.DISK);
	}

}
