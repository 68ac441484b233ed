/*
 * Feeds a ViewPager from a replaceable list of WebViewFragment instances supplied by the caller;
 * it never creates fragments itself. updateData swaps the list and notifies the pager.
 * getItemPosition then keeps fragments still in the list at their new index and drops the rest.
 * instantiateItem and destroyItem reconcile the base class's cached fragments with the current
 * list, using the FragmentManager passed to the constructor.
 */
package fox.core.view;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class DynamicFragmentAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    private FragmentManager mFragmentManager;
    /**
     * The adapter's own copy of the list, so later changes to the caller's list don't affect
     * paging until updateData is called.
     */
    private List<WebViewFragment> mFragments = new ArrayList<>();

    public DynamicFragmentAdapter(FragmentManager fm, List<WebViewFragment> fragments) {
        super(fm);
        this.mFragmentManager = fm;
        // A null list leaves the adapter with no pages.
        if (fragments == null) return;
        this.mFragments.addAll(fragments);
    }

    /**
     * A null list is ignored and the current pages stay. An empty list clears all pages.
     */
    public void updateData(List<WebViewFragment> fragments){
        if (fragments == null) return;
        mFragments.clear();
        mFragments.addAll(fragments);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int i) {
        return mFragments.get(i);
    }



    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * 仍在列表中的已添加fragment返回其位置，否则返回 POSITION_NONE
     */
    @Override
    public int getItemPosition(Object object) {
        //不直接返回 POSITION_NONE
        Fragment fragment = (Fragment) object;
        // Example: after updateData reorders [A, B] to [B, A], an added A reports position 1 and
        // the pager moves it. A fragment no longer listed gets POSITION_NONE, so the pager
        // destroys it.
        if (fragment.isAdded() && mFragments.contains(object)) {
            return mFragments.indexOf(object);
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        Fragment newFragment = mFragments.get(position);
        // The base class may return a cached or restored fragment that is no longer the one listed
        // at this position. In that case the cached one is removed and the listed fragment is added
        // to the container directly.
        if (fragment != newFragment) {
            //利用新的fragment替换就的fragment
            FragmentTransaction transaction = mFragmentManager.beginTransaction().remove(fragment);
            if (!newFragment.isAdded()) {
                transaction.add(container.getId(), newFragment);
            }
            transaction.commitNowAllowingStateLoss();
            return newFragment;
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        // Listed fragments go through the base class, which keeps their state. Fragments no longer
        // listed are removed from the FragmentManager outright.
        if(mFragments.contains(fragment)){
            super.destroyItem(container, position, object);

        }else{
            mFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();;
        }

    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter saves no state of its own, so after recreation pages
        // come from the list rather than from saved fragment state.
        return null;
    }

}
