/*
 * Pager adapter that takes its page count and page titles from the menu item list. Each page's
 * fragment is a SettingList built from the page position alone.
 */
package aoki.taka.slideshowEX.setting;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import aoki.taka.slideshowEX.setting.item.BaseItem;

import java.util.List;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one
 * of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {
    private List<BaseItem> menuList;
    public SectionsPagerAdapter(FragmentManager fm,List<BaseItem> menu) {

        super(fm);
        menuList = menu;
    }

    @Override
    public Fragment getItem(int position) {
        // The position becomes the fragment's "index" argument, which SettingList uses as the
        // category number to load.
        return SettingList.newInstance(position);
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the end of the list gives a null title instead of throwing.
        return position<menuList.size()?menuList.get(position).Title : null;
    }
}
