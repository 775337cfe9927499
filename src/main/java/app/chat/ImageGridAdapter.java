/*
 * Shows a grid of image thumbnails loaded with Picasso, one item per file name in urls, and
 * forwards taps on an image to the OnItemClickListener with the item's adapter position. Each
 * thumbnail URL is built from a school code stored in the default shared preferences, which is
 * read again on every bind.
 */
package app.chat;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import hk.dravevia.android.eschool.R;
import hk.dravevia.android.eschool.ServerUrls;

import java.util.ArrayList;

public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw list; each element is cast to String when the URL is built.
     */
    private ArrayList urls;
    private OnItemClickListener listener;
    private Activity activity;

    public ImageGridAdapter(Activity act, ArrayList urls, OnItemClickListener listener) {
        this.activity = act;
        this.listener = listener;
        this.urls = urls;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        View view = LayoutInflater.from(group.getContext()).inflate(R.layout.layout_img_item, group, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder imgHolder = (ImageViewHolder) holder;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        // Falls back to "0" when no school code is stored. The URL is the base URL, then the
        // school code, then the thumbnail path, then the file name at this position.
        String schoolCode = pref.getString("CurrentSchoolCode", "0");
        Log.d("phototag2", "current school code: "+schoolCode);
        String finalUrl = ServerUrls.GALLERY_BASE_URL + schoolCode + ServerUrls.ADMIN_THUMB_PATH + (String) this.urls.get(position);

        if (imgHolder.imageView != null) {
            Picasso.get()
                    .load(finalUrl)
                    .placeholder(R.drawable.student_blue)
                    .into(imgHolder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;

        private ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.network_image_view);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at tap time, so it reflects the item's current place in
            // the adapter.
            listener.onItemClick(getAdapterPosition(), v);
        }

    }
}
