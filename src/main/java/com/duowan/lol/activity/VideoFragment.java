/*
 * Shows a row of text tabs above a swipeable pager of five web pages, one per entry of a
 * string-array resource. Clicking a tab and swiping a page both go through selectTab, which
 * restyles every tab and moves the pager. selectedIndex is the shared state that stops this
 * two-way link from repeating itself. The adapter is kept in a field and only gets new URLs when
 * the view is rebuilt.
 */
package com.duowan.lol.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.lol.R;
import com.duowan.lol.util.DimenUtils;
import com.duowan.lol.view.ScrollableViewPager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends BaseFragment implements View.OnClickListener {

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }
    private LinearLayout titleBar;
    private ScrollableViewPager viewPager;
    private BaseWebViewFragmentAdapter adapter;
    /**
     * -1 means no tab is styled yet, so the first selectTab(0) is never skipped.
     */
    private int selectedIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lol_fragment_video, container, false);
        titleBar = (LinearLayout) view.findViewById(R.id.ll_title_bar);
        // Every child of the title bar must be a TextView, because selectTab casts each one.
        for (int i = 0; i < titleBar.getChildCount(); i++) {
            titleBar.getChildAt(i).setOnClickListener(this);
        }
        viewPager = (ScrollableViewPager) view.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // setCurrentItem in selectTab fires this again with the same index, which the
                // guard in selectTab then ignores.
                selectTab(position);
            }
        });
        // A re-created view has fresh tabs, so the first one is styled again.
        selectedIndex = -1;
        selectTab(0);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The array needs at least five entries or indexing throws; UTF-8 is always supported in
        // Java, so the catch is not reached in practice.
        String[] menus = getResources().getStringArray(R.array.videos_menus);
        final List<String> urls = new ArrayList<String>();
        try {
            urls.add(String.format("http://videos.example/index.php?r=news/video&menu=%s", URLEncoder.encode(menus[0], "UTF-8")));
            urls.add(String.format("http://videos.example/index.php?r=news/video&menu=%s", URLEncoder.encode(menus[1], "UTF-8")));
            urls.add(String.format("http://videos.example/index.php?r=news/video&menu=%s", URLEncoder.encode(menus[2], "UTF-8")));
            urls.add(String.format("http://videos.example/index.php?r=news/video&menu=%s", URLEncoder.encode(menus[3], "UTF-8")));
            urls.add(String.format("http://videos.example/index.php?r=news/video&menu=%s", URLEncoder.encode(menus[4], "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reusing the adapter keeps its child fragments when only the view is re-created.
        if (adapter == null)
            adapter = new BaseWebViewFragmentAdapter(getChildFragmentManager(), urls);
        else
            adapter.setUrls(urls);
        // A limit of 4 on each side keeps all five pages alive at once.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int index = titleBar.indexOfChild(v);
        selectTab(index);
    }

    private void selectTab(int index) {
        if (selectedIndex != index) {
            selectedIndex = index;
            for (int i = 0; i < titleBar.getChildCount(); i++) {
                TextView tv = (TextView) titleBar.getChildAt(i);
                if (selectedIndex == i) {
                    // Pixel sizes are applied with COMPLEX_UNIT_PX so they are not scaled a second
                    // time.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getDimenPixels(getContext(), R.dimen.second_toolbar_text_focus_size));
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getDimenPixels(getContext(), R.dimen.second_toolbar_text_size));
                    tv.setTypeface(Typeface.DEFAULT);
                }
            }
            viewPager.setCurrentItem(index);
        }
    }
}
