/*
 * Holds the candidate's fields as strings, read-only once filled; any field the reply leaves out
 * reads as null.
 */
package ls.lsjobseeker.model;

/**
 * The signed-in candidate as the login and viewprofile replies give it.
 */
public class UserData {
    /**
     * user_id has no getter, so the id is read from the stored "user_id" preference instead.
     */
    private String user_id, token, first_name, last_name, email_address, profile_image, gender, location;

    public String getToken() {
        return token;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail_address() {
        return email_address;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public String getGender() {
        return gender;
    }

    public String getLocation() {
        return location;
    }
}
