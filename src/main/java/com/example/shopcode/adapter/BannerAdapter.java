/*
 * Feeds a ViewPager an endless run of pages that repeat the images of a supplied ImageView list.
 * getCount reports Integer.MAX_VALUE, and instantiateItem builds a fresh ImageView for each page
 * and loads into it the drawable of the list entry at the wrapped index. destroyItem removes that
 * page view again.
 */
package com.example.shopcode.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.List;

public class BannerAdapter extends PagerAdapter {

    private List<ImageView> mList;

    Context context;
    public BannerAdapter(Context context, List<ImageView> mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE pages make the pager behave as if it never reaches an end.
        return Integer.MAX_VALUE; }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is all
        // that is needed.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);

        // the page count is unbounded, so wrap the position into the list
        Glide.with(context).load(mList.get(position%mList.size()).getDrawable()).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
