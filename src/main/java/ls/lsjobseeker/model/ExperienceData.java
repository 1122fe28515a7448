package ls.lsjobseeker.model;

import java.io.Serializable;

/**
 * One work experience entry of the profile. Serializable, because it travels in intent extras.
 */
public class ExperienceData implements Serializable {
    private String id, industry, functional_area, role, company_name, designation, job_profile;
    private Duration duration_from, duration_to;

    /**
     * A month as its short English name ("Jan") and a four-digit year ("2019").
     */
    public static class Duration implements Serializable {
        private String month, year;

        public String getMonth() {
            return month;
        }

        public String getYear() {
            return year;
        }
    }

    public String getId() {
        return id;
    }

    public String getIndustry() {
        return industry;
    }

    public String getFunctional_area() {
        return functional_area;
    }

    public String getRole() {
        return role;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getDesignation() {
        return designation;
    }

    public String getJob_profile() {
        return job_profile;
    }

    public Duration getDuration_from() {
        return duration_from;
    }

    public Duration getDuration_to() {
        return duration_to;
    }
}
