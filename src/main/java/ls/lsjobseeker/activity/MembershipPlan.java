/*
 * Fetches the plan list once, in onCreate, and on success hands it to CarouselPagerAdapter. That
 * adapter is registered as both the pager's adapter and its page-change listener. The public
 * static COUNT is overwritten with each successful load, and FIRST_PAGE chooses where the pager
 * opens. Because both are static, their values are shared by every instance of this screen and any
 * other code that reads them.
 */
package ls.lsjobseeker.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import ls.lsjobseeker.R;
import ls.lsjobseeker.carousellayout.CarouselPagerAdapter;
import ls.lsjobseeker.model.MembershipPlanData;
import ls.lsjobseeker.networkcall.IResult;
import ls.lsjobseeker.networkcall.VolleyService;
import ls.lsjobseeker.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The membership plans, loaded from the backend and shown as a carousel of ItemFragment cards.
 */
public class MembershipPlan extends FragmentActivity implements View.OnClickListener {
    /**
     * The page shown first and built at full size.
     */
    public static int FIRST_PAGE = 0;
    /**
     * The number of plans loaded, which is the number of pages.
     */
    public static int COUNT = 0;
    public ViewPager pager;
    Context context;
    ArrayList<MembershipPlanData> planList = new ArrayList<>();
    private Gson gson = new Gson();
    private VolleyService mVolleyService;
    private IResult resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_plan);
        context = this;
        pager = findViewById(R.id.pager);
        findViewById(R.id.ivBack).setOnClickListener(this);
        initCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://jobportal.example/apps/candidates/getmembershipplans", new HashMap<String, String>(), HomeActivity.TOKEN);
    }

    private void initCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    String message = jsonObject.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        planList.clear();
                        JSONArray plans = jsonObject.getJSONArray("response_data");
                        for (int i = 0; i < plans.length(); i++) {
                            planList.add(gson.fromJson(plans.getJSONObject(i).toString(), MembershipPlanData.class));
                        }
                        // COUNT is refreshed before the adapter is built and then sets the
                        // offscreen limit. For example, three plans give COUNT 3, which keeps all
                        // three pages alive. With no plans COUNT is 0, which ViewPager raises to
                        // its minimum of 1.
                        COUNT = planList.size();
                        CarouselPagerAdapter adapter = new CarouselPagerAdapter(MembershipPlan.this, getSupportFragmentManager(), planList);
                        pager.setAdapter(adapter);
                        // The adapter receives page changes only through this registration,
                        // separate from setAdapter.
                        pager.addOnPageChangeListener(adapter);
                        pager.setOffscreenPageLimit(COUNT);
                        // The pager opens on FIRST_PAGE, which is 0 unless other code changes the
                        // static.
                        pager.setCurrentItem(FIRST_PAGE);
                    } else {
                        // On a non-success status no adapter is set, so the pager stays empty.
                        SettingActivity.showFailure(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(context, error.toString());
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            finish();
        }
    }
}
