package com.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Small replacement for the image loader the app calls, which no registry serves:
 * with(context).load(source).into(view) shows a frame of the video file at that path, or the image
 * downloaded from an http(s) address, in the view.
 */
public class ImageLoader {

    private String source;

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(String source) {
        this.source = source;
        return this;
    }

    public void into(final ImageView view) {
        if (!source.startsWith("http://") && !source.startsWith("https://")) {
            view.setImageBitmap(ThumbnailUtils.createVideoThumbnail(source, MediaStore.Images.Thumbnails.MINI_KIND));
            return;
        }
        final String address = source;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(address).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    Log.e("ImageLoader", "image not loaded: " + e);
                }
            }
        }).start();
    }
}
