/*
 * Builds the four main pages on demand and remembers each shown instance, so MainActivity can push
 * one state Bundle to all of them.
 */
package unnamed;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import pl.zenteno.android.speedometer2.fragments.HistoryFragment;
import pl.zenteno.android.speedometer2.fragments.HudFragment;

/** The four pages of MainActivity: speedometer, history, settings and HUD. */
public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Filled by instantiateItem; its length is getCount, so a new page needs a bigger array and a
     * getItem case.
     */
    private final Fragment[] pages = new Fragment[4];

    @SuppressWarnings("deprecation")
    public MainPagerAdapter(FragmentManager fm) {
        // The default behaviour tells the pages of their visibility through setMenuVisibility.
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new SpeedometerFragment();
            case 1:
                return new HistoryFragment();
            case 2:
                return new SettingsFragment();
            default:
                return new HudFragment();
        }
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass hands back a fragment already in the FragmentManager, as after a restore,
        // so caching here catches those too.
        Fragment page = (Fragment) super.instantiateItem(container, position);
        pages[position] = page;
        return page;
    }

    /** Hands the state to every page whose view exists. */
    public void updateState(Bundle state) {
        // Null slots and pages without a view are skipped; every other page is cast to
        // SettingsUpdateListener.
        for (Fragment page : pages) {
            if (page != null && page.getView() != null) {
                ((SettingsUpdateListener) page).onStateChanged(state);
            }
        }
    }
}
