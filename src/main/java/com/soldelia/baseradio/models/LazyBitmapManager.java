/*
 * Loads station logos into list image views. Each address is looked up first in an in-memory LRU
 * cache, then in a file under the cache folder, then downloaded over HTTP. The file and download
 * steps run on one background thread, and the bitmap is posted back to the main thread. Because
 * list rows are recycled, each view remembers the last address it asked for, and a result is
 * applied only if it still matches.
 */
package com.soldelia.baseradio.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.soldelia.baseradio.utils.data.DatabaseManager;
import com.soldelia.baseradio.utils.misc.Misc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Station logos by address: memory cache, then a file of the cache folder, then the download.
 */
public class LazyBitmapManager {
    private static LazyBitmapManager instance;

    /**
     * No sizeOf override, so the limit counts entries: up to 100 bitmaps, whatever their size.
     */
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(100);
    /**
     * One worker thread, so logos load one at a time in the order requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    // ultimo endereco pedido por view (as linhas da lista sao recicladas); so na thread principal
    private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

    public static synchronized LazyBitmapManager getInstance() {
        if (instance == null) {
            instance = new LazyBitmapManager();
        }
        return instance;
    }

    public void loadStationBitmap(int nid, final ImageView view, final Bitmap.CompressFormat format) {
        // Uses the no-argument getInstance, so DatabaseManager must already have been created with
        // a Context.
        Station station = DatabaseManager.getInstance().station_load(nid);
        // With no station or an empty logo address, the view keeps whatever image it already
        // shows.
        if (station == null || station.getLogo_webp().equals("")) {
            return;
        }

        final String address = Misc.add_domain(station.getLogo_webp());
        // Recorded before the cache check, so a result still pending for this view's earlier
        // address is dropped when it arrives.
        wanted.put(view, address);

        Bitmap bitmap = memory.get(address);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return;
        }

        // The file name comes from the address's hash in hex, so the same address always maps to
        // the same file across runs.
        final File file = new File(view.getContext().getCacheDir(), "logo_" + Integer.toHexString(address.hashCode()));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(address, file, format);
                if (bitmap == null) {
                    return;
                }
                // LruCache synchronizes its operations, so filling it from the worker thread is
                // allowed.
                memory.put(address, bitmap);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, where wanted is read and written.
                        if (address.equals(wanted.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String address, File file, Bitmap.CompressFormat format) {
        // A file that exists but fails to decode falls through to a fresh download.
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                return bitmap;
            }
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null) {
                OutputStream out = new FileOutputStream(file);
                // The downloaded image is re-encoded in the requested format at quality 90 before
                // it is saved.
                bitmap.compress(format, 90, out);
                out.close();
            }
            return bitmap;
        } catch (Exception e) {
            // Any failure gives null, and the caller then leaves the view unchanged.
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
