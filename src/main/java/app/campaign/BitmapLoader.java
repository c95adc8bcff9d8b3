package app.campaign;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a campaign icon into the held ImageView. It keeps a one-file disk cache under
 * cacheDir/image_cache, and its input is {url, cache file name}.
 */
public final class BitmapLoader extends AsyncTask {

    public final ImageViewHolder myHolder;

    public BitmapLoader(ImageViewHolder holder) {
        super();
        myHolder = holder;
    }

    /** This doInBackground gets called via an Asynctask.execute call in CampaignLoader.onPostExecute */
    @Override
    public final Object doInBackground(Object[] cookie) {
        Bitmap map = null;
        String[] input = (String[]) cookie;
        String url = input[0];
        String cacheFilename = input[1];

        //can be null if view goes out of scope
        ImageView iv = (ImageView) myHolder.view.get();

        if (null == iv) {
            return map;
        }

        //create default cache dir if needed
        File cacheDir = new File(iv.getContext().getCacheDir(), "image_cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        File cacheFile = new File(cacheDir, cacheFilename);

        // On a cache hit the image is decoded from disk. An unreadable file decodes to null, which
        // leaves the view unchanged.
        if (cacheFile.exists()) {
            //image exists in cache
            //read it from the file
            map = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            return map;
        } else {
            //evict all files from the cache directory
            File[] files = cacheDir.listFiles();
            // On a miss every cached file is deleted first, so only the latest image is ever kept.
            if (files != null) {
                for (File evictedFile : files) {
                    if (evictedFile.isFile()) {
                        evictedFile.delete();
                    }
                }
            }

            //file not cached, fetch it from the server and then write to local cache
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setDoInput(true);
                urlConnection.connect();
                InputStream is = urlConnection.getInputStream();

                //decode the image
                map = BitmapFactory.decodeStream(is);

                // The image is stored re-encoded as PNG, not as the downloaded bytes. PNG ignores
                // the quality value. A body that is no image writes no cache file.
                if (map != null) {
                    FileOutputStream cacheFileOutputStream = new FileOutputStream(cacheFile);
                    map.compress(Bitmap.CompressFormat.PNG, 100, cacheFileOutputStream);
                    cacheFileOutputStream.flush();
                    cacheFileOutputStream.close();
                }

                return map;
            } catch (Exception e) {
            }

            // Any failure returns null, so the view keeps its current image.
            return map;
        }
    }

    /** This onPostExecute gets called via an Asynctask.execute call in CampaignLoader.onPostExecute */
    @Override
    public final void onPostExecute(Object data) {
        Bitmap bitmap = (Bitmap) data;

        if (null != bitmap) {
            //can be null if view goes out of scope
            ImageView iv = (ImageView) myHolder.view.get();
            if (null != iv) {
                iv.setImageDrawable(new BitmapDrawable(iv.getContext().getResources(), bitmap));
            }
        }
    }
}
