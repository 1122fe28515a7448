/*
 * Shows one membership plan as a scalable card in the carousel. newInstance packs the position,
 * starting scale and whole plan list into the arguments. onCreateView reads them back, inflates
 * the card and fills its text views from the plan at that position. It shows the "current" label
 * only for the active plan and applies the starting scale to root_container, which the pager
 * adapter resizes during swipes. onCreate also fills a display-metrics object from the activity's
 * window.
 */
package ls.lsjobseeker.carousellayout;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ls.lsjobseeker.R;
import ls.lsjobseeker.activity.MembershipPlan;
import ls.lsjobseeker.model.MembershipPlanData;

public class ItemFragment extends Fragment {
    private static final String POSITION = "position";
    private static final String SCALE = "scale";
    private static final String PLANS = "plans";

    public static Fragment newInstance(MembershipPlan context, int pos, float scale, ArrayList<MembershipPlanData> membershipPlanDatas) {
        Bundle b = new Bundle();
        b.putInt(POSITION, pos);
        b.putFloat(SCALE, scale);
        b.putSerializable(PLANS, membershipPlanDatas);
        // Position, scale and the plan list travel in the arguments bundle, so a card that the
        // system restores after killing the process still has its plan. They are read back in
        // onCreateView.
        return Fragment.instantiate(context, ItemFragment.class.getName(), b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs while the fragment is attached, so getActivity is set here.
        getWidthAndHeight();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container there is nothing to show the card in, so no view is built.
        if (container == null) {
            return null;
        }

        // The position must be a valid index into the plan list. A position past its end throws
        // here.
        int position = getArguments().getInt(POSITION);
        float scale = getArguments().getFloat(SCALE);
        // This is an unchecked cast back to the list type that newInstance stored under PLANS.
        ArrayList<MembershipPlanData> membershipPlanDatas = (ArrayList<MembershipPlanData>) getArguments().getSerializable(PLANS);

        LinearLayout card = (LinearLayout) inflater.inflate(R.layout.row_membership, container, false);

        TextView tvPlanType = card.findViewById(R.id.tvPlanType);
        TextView tvPrice = card.findViewById(R.id.tvPrice);
        TextView tvValidity = card.findViewById(R.id.tvValidity);
        TextView tvJobPost = card.findViewById(R.id.tvjobPost);
        TextView tvSearch = card.findViewById(R.id.tvSearch);
        TextView tvActive = card.findViewById(R.id.tvActive);
        TextView tvResume = card.findViewById(R.id.tvResume);
        CarouselLinearLayout root = card.findViewById(R.id.root_container);

        tvPlanType.setText(membershipPlanDatas.get(position).getPlan_name());
        tvPrice.setText(membershipPlanDatas.get(position).getAmount());
        // The text is the validFor string, two spaces, the value, a space and the unit. For
        // example, value 6 and type months give "<validFor>  6 months".
        tvValidity.setText(getResources().getString(R.string.validFor) + "  " + membershipPlanDatas.get(position).getType_value() + " " + membershipPlanDatas.get(position).getType());
        tvJobPost.setText(getResources().getString(R.string.job_post_post) + " " + membershipPlanDatas.get(position).getJob_post());
        tvResume.setText(membershipPlanDatas.get(position).getJob_apply() + " " + getResources().getString(R.string.job_apply));

        // Flags arrive as strings. Only "1" selects the yes text, and any other value selects no.
        // A null flag throws here.
        if (membershipPlanDatas.get(position).getAccessCandidateSearching().equals("1")) {
            tvSearch.setText(R.string.access_candidate_searching_yes);
        } else {
            tvSearch.setText(R.string.access_candidate_searching_no);
        }
        // The label uses GONE rather than INVISIBLE, so the card of an inactive plan keeps no
        // empty space for it.
        if (membershipPlanDatas.get(position).getIs_active().equals("1")) {
            tvActive.setText(getResources().getString(R.string.current_apply));
            tvActive.setVisibility(View.VISIBLE);
        } else {
            tvActive.setVisibility(View.GONE);
        }
        // This is the starting size only. CarouselPagerAdapter.onPageScrolled later rescales the
        // same root_container while the user swipes.
        root.setScaleBoth(scale);
        return card;
    }

    private void getWidthAndHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

}
