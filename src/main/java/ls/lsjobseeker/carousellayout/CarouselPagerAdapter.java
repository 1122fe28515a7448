/*
 * Builds one membership-plan card fragment per page and, as the pager's page-change listener,
 * resizes the cards while the user swipes. getItem gives the page equal to
 * MembershipPlan.FIRST_PAGE full size and every other page 0.7. It hands the position, scale and
 * plan list to ItemFragment. onPageScrolled finds the current and next cards through the fragment
 * manager by tag and shrinks one while growing the other.
 */
package ls.lsjobseeker.carousellayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import ls.lsjobseeker.R;
import ls.lsjobseeker.activity.MembershipPlan;
import ls.lsjobseeker.model.MembershipPlanData;

public class CarouselPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    public static final float BIG_SCALE = 1.0f;
    public static final float SMALL_SCALE = 0.7f;
    /**
     * 0.3 is the span a card's scale covers during one swipe, from SMALL_SCALE 0.7 to BIG_SCALE
     * 1.0.
     */
    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;
    private MembershipPlan context;
    private FragmentManager fragmentManager;
    /**
     * getItem writes this just before passing it to ItemFragment.newInstance, so it only holds the
     * scale of the card being created.
     */
    private float scale;
    private ArrayList<MembershipPlanData> membershipPlanDatas = new ArrayList<>();

    public CarouselPagerAdapter(MembershipPlan context, FragmentManager fm, ArrayList<MembershipPlanData> membershipPlanDatas) {
        super(fm);
        fragmentManager = fm;
        this.context = context;
        this.membershipPlanDatas = membershipPlanDatas;
    }

    @Override
    public Fragment getItem(int position) {
        // make the first pager bigger than others
        try {
            if (position == MembershipPlan.FIRST_PAGE) {
                scale = BIG_SCALE;
            } else {
                scale = SMALL_SCALE;
            }
            position = position % MembershipPlan.COUNT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ItemFragment.newInstance(context, position, scale, membershipPlanDatas);
    }

    @Override
    public int getCount() {
        int count = 0;
        try {
            count = MembershipPlan.COUNT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffset >= 0f && positionOffset <= 1f) {
            try {
                // If either page's fragment or view does not exist yet, the lookup throws before
                // any scale is set, and both cards stay as they were. The last page, for example,
                // has no next page.
                CarouselLinearLayout cur = getRootView(position);
                CarouselLinearLayout next = getRootView(position + 1);
                // An offset of 0.25 gives the current card 1.0 - 0.3*0.25 = 0.925 and the next
                // card 0.7 + 0.075 = 0.775. The two meet at 0.85 halfway through the swipe.
                cur.setScaleBoth(BIG_SCALE - DIFF_SCALE * positionOffset);
                next.setScaleBoth(SMALL_SCALE + DIFF_SCALE * positionOffset);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private CarouselLinearLayout getRootView(int position) {
        return fragmentManager.findFragmentByTag(getFragmentTag(position)).getView().findViewById(R.id.root_container);
    }

    /**
     * Rebuilds the tag FragmentPagerAdapter gives each page it adds, from the pager's view id and
     * the position, so pages can be found without holding references to them.
     */
    private String getFragmentTag(int position) {
        return "android:switcher:" + context.pager.getId() + ":" + position;
    }

}
