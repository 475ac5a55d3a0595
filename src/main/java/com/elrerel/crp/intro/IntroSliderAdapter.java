/*
 * Supplies ViewPager pages from an ordered list of layout resources, inflating each page when the
 * pager asks for it and removing it when the pager drops it. The adapter never notifies the pager
 * of changes, so every put call has to come before setAdapter.
 */
package com.elrerel.crp.intro;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrerel.crp.R;

import java.util.ArrayList;
import java.util.List;

class IntroSliderAdapter extends PagerAdapter {

    private List<Integer> introPageLayout = new ArrayList<>();

    public void put(int resId) {
        introPageLayout.add(resId);
    }

    @Override
    public int getCount() {
        return introPageLayout.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int layoutResId = introPageLayout.get(position);
        View layout = LayoutInflater.from(container.getContext()).inflate(layoutResId, container, false);

        // Layouts that contain this view have its text re-parsed as HTML, so markup in the
        // layout's string renders styled; layouts without it skip this step.
        TextView htmlRendered = layout.findViewById(R.id.need_color_converter);
        if(htmlRendered != null) {
            String text = htmlRendered.getText().toString();
            htmlRendered.setText(Html.fromHtml(text));
        }

        // The pager expects instantiateItem to attach the page itself; destroyItem undoes this
        // attachment.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the inflated view itself as the page key, so an identity
        // comparison matches a view to its page.
        return view == object;
    }
}
