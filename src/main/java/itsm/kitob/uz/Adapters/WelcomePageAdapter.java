/*
 * Gives a ViewPager two welcome slides, each inflated from the same layout and filled with a
 * heading and a description string resource chosen by page position. The pager asks for pages to
 * be created and destroyed as they come near or go out of view, and each page view serves as its
 * own key.
 */
package itsm.kitob.uz.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import itsm.kitob.uz.R;

public class WelcomePageAdapter extends PagerAdapter {
    /**
     * Parallel to slideDescs by index. getCount uses only this array's length, so slideDescs needs
     * at least as many entries.
     */
    private int[] slideHeadings = {
            R.string.text_first_start_page,
            R.string.text_second_start_page
    };

    private int[] slideDescs = {
            R.string.text_first_start_page_sub,
            R.string.text_second_start_page_sub
    };

    Context context;
    LayoutInflater layoutInflater;

    public WelcomePageAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        return slideHeadings.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        // The root of layout_slide must be a RelativeLayout, or the cast in destroyItem throws.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The inflater is fetched again for each page, so the field only ever holds the most
        // recent one.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_slide, container, false);
        TextView slideHeading = view.findViewById(R.id.text_heading);
        TextView slideDesc = view.findViewById(R.id.text_desc);

        // These are resource ids, so setText(int) looks up the localized string for the position.
        slideHeading.setText(slideHeadings[position]);
        slideDesc.setText(slideDescs[position]);
        // The adapter must attach the page itself, because the pager does not add the returned
        // object to the container.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout)object);
    }
}
