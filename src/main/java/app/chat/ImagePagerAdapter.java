/*
 * Supplies ViewPager pages that each show one full-size image, loaded with Picasso into a zoomable
 * TouchImageView. The URL is built the same way as the grid thumbnails, but with the upload path.
 * The page view itself is the key returned by instantiateItem, which isViewFromObject compares
 * against and destroyItem removes.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import hk.dravevia.android.eschool.R;
import hk.dravevia.android.eschool.ServerUrls;
import hk.dravevia.android.eschool.helper.TouchImageView;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList urls;

    public ImagePagerAdapter(Context ctx, ArrayList urls) {
        this.context = ctx;
        this.urls = urls;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageLayout = inflater.inflate(R.layout.image_pager_item, container, false);
        // The school code is read on each page creation, and "0" is used when none is stored.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String schoolCode = pref.getString("CurrentSchoolCode", "0");
        String finalUrl = ServerUrls.GALLERY_BASE_URL + schoolCode + ServerUrls.ADMIN_UPLOAD_PATH + (String) this.urls.get(position);

        final TouchImageView touchImageView = imageLayout.findViewById(R.id.network_image_view);

        Picasso.get()
                .load(finalUrl)
                .placeholder(R.drawable.student_blue)
                .into(touchImageView);

        container.addView(imageLayout, 0);

        // A page can be found by its tag; for example, position 3 gives "myview3".
        imageLayout.setTag("myview" + position);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * No pager state is restored, matching saveState returning null, so nothing of this adapter
     * survives a saved-state round trip.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
