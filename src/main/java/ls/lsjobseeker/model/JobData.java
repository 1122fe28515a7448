package ls.lsjobseeker.model;

/**
 * One job of the homescreen lists; Gson fills the fields by their JSON names.
 */
public class JobData {
    private String id, title, company_name, logo, profile_image, date, location;

    public String getId() {
        return id;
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
