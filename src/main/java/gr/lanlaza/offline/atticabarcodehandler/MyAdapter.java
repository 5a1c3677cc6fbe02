/*
 * Supplies the pages of a tabbed pager: a fresh TicketFragment for position 0, a fresh LogFragment
 * otherwise, with the page count fixed by the caller.
 */
package gr.lanlaza.offline.atticabarcodehandler;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the basket screen: tab 0 the stored tickets, tab 1 the logs.
 */
public class MyAdapter extends FragmentPagerAdapter {

    private final int totalTabs;

    public MyAdapter(Context context, FragmentManager fm, int totalTabs) {
        super(fm);
        this.totalTabs = totalTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0, even past 1 if totalTabs is larger, gets a LogFragment.
        if (position == 0) {
            return new TicketFragment();
        }
        return new LogFragment();
    }

    @Override
    public int getCount() {
        return totalTabs;
    }
}
