/*
 * Fetches one image off the UI thread, stores it in a disk cache keyed by its URL, and shows it,
 * or an error icon, in the given ImageView. execute(url) runs doInBackground, which loads the
 * image through SimpleImageLoader and caches it. onPostExecute then sets the view.
 */
package ren.ebang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import ren.ebang.R;

public class AsyncImageLoader extends AsyncTask<String, Void, Bitmap> {

    private ImageView image;
    private DiskLruCache mDiskCache = null;
    private static final int DISK_MAX_SIZE = 1024 * 1024 * 32;

    public AsyncImageLoader(ImageView image, Context context) {
        this.image = image;
        // The cache is a cacheDir folder at the root of external storage. It is capped at
        // DISK_MAX_SIZE, which is 1024 * 1024 * 32 = 33,554,432 bytes.
        mDiskCache = DiskLruCache.openCache(new File(Environment
                .getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "cacheDir"), DISK_MAX_SIZE);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = SimpleImageLoader.getBitmap(params[0]);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
        } catch (IOException e) {
            // An IOException returns null, which onPostExecute turns into the error icon.
            e.printStackTrace();
            return null;
        }

        if (bitmap != null) {
            // Only non-null bitmaps reach the cache, keyed by the URL in params[0].
            addBitmapToDiskCache(params[0], bitmap);
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            image.setImageResource(R.drawable.icon_error);
        }
    }

    /**
     * Writes to the disk cache, and only when the url is not already cached.
     */
    private void addBitmapToDiskCache(String url, Bitmap bitmap) {
        if (bitmap != null && getBitmapFromDiskCache(url) == null) {
            mDiskCache.put(url, bitmap);
        }
    }

    public Bitmap getBitmapFromDiskCache(String url) {

        return mDiskCache.get(url);

    }
}
