/*
 * Holds one membership plan as strings only, so amounts and counts must be parsed before any
 * arithmetic, and the flags must be compared as text.
 */
package ls.lsjobseeker.model;

import java.io.Serializable;

/**
 * A membership plan. The flags access_candidate_searching and is_active are "1" or "0".
 */
public class MembershipPlanData implements Serializable {
    private String plan_name, amount, type_value, type, job_post, job_apply, access_candidate_searching, is_active;

    public String getPlan_name() {
        return plan_name;
    }

    public String getAmount() {
        return amount;
    }

    public String getType_value() {
        return type_value;
    }

    public String getType() {
        return type;
    }

    public String getJob_post() {
        return job_post;
    }

    public String getJob_apply() {
        return job_apply;
    }

    /**
     * This getter name drops the underscores that its field keeps.
     */
    public String getAccessCandidateSearching() {
        return access_candidate_searching;
    }

    /**
     * Compare this with "1" using equals, not ==, because the value is a String.
     */
    public String getIs_active() {
        return is_active;
    }
}
