package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of ActivityViewPagerMoveSdcard, in the order they are added. A state adapter removes
 * its fragments when the pager drops it, so the adapter built again after a move or a delete
 * shows its own new fragments with fresh lists instead of the old ones found by tag.
 */
public class MoveSdCardPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> titleList = new ArrayList<>();

    public MoveSdCardPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Must be called before the adapter is given to the pager; it does not notify the pager.
     */
    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        titleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
