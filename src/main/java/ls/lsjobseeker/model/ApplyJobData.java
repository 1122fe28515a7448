/*
 * A read-only holder of strings for one applied job, with no setters or constructor.
 */
package ls.lsjobseeker.model;

/**
 * One row of the applied-jobs list.
 */
public class ApplyJobData {
    /**
     * Any field that was never filled stays null, and its getter then returns null, so callers
     * check before using it.
     */
    private String job_id, title, company_name, logo, profile_image, date, location;

    public String getJob_id() {
        return job_id;
    }

    public String getTitle() {
        return title;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getLogo() {
        return logo;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public String getDate() {
        return date;
    }

    public String getLocation() {
        return location;
    }
}
