/*
 * Adapts a list of AppItem to grid tiles. The list is held by reference, not copied, and each
 * position doubles as the item id. getView inflates item_app only when no recycled tile is
 * offered.
 */
package bravetor.videojoiner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bravetor.videojoiner.R;
import bravetor.videojoiner.parser.AppItem;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The tiles of an exit screen grid: each app's icon and name.
 */
public class RecommendAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<AppItem> apps;

    public RecommendAdapter(Context context, ArrayList<AppItem> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppItem getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled tile is reused as is. Both its name and its icon are set again below, so
        // nothing of the previous app stays on it.
        View tile = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        AppItem app = apps.get(position);
        ((TextView) tile.findViewById(R.id.appName)).setText(app.getName());
        // Glide loads the icon address in the background and puts the image into the tile when it
        // arrives.
        Glide.with(context).load(app.getIcon()).into((ImageView) tile.findViewById(R.id.appIcon));
        return tile;
    }
}
