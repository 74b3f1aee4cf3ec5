/*
 * Gives a pager one page per entry of a url list and builds each page with
 * WebViewFragment.newInstance; the list's size is the page count.
 */
package com.duowan.lol.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One WebViewFragment page per url, without toolbar; links open in a new window that shares.
 */
public class BaseWebViewFragmentAdapter extends FragmentPagerAdapter {
    private List<String> urls;

    public BaseWebViewFragmentAdapter(FragmentManager fm, List<String> urls) {
        super(fm);
        // The list is kept as given, not copied, so later changes the caller makes to it change
        // what the adapter reports.
        this.urls = urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
        // Makes the pager ask for getCount and its pages again.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return WebViewFragment.newInstance(urls.get(position), null, false, true, true, false);
    }

    @Override
    public int getCount() {
        return urls.size();
    }
}
