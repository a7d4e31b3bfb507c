/*
 * Only passes its context and list to RecommendAdapter, so every tile, count and id comes from
 * there unchanged.
 */
package bravetor.videojoiner.adapter;

import android.content.Context;

import bravetor.videojoiner.parser.AppItem;

import java.util.ArrayList;

/**
 * The same tiles as RecommendAdapter, for another of the exit screen's grids.
 */
public class LikeAdapter extends RecommendAdapter {

    public LikeAdapter(Context context, ArrayList<AppItem> apps) {
        super(context, apps);
    }
}
