package com.duowan.lol.activity;

/**
 * Hero page fragment; WebViewFragment tests its parent for this type when opening links.
 */
public class MineHeroFragment extends BaseFragment {
}
