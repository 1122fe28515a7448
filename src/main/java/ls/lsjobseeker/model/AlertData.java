package ls.lsjobseeker.model;

import java.io.Serializable;

/**
 * A job alert: designation is the designation id and name its text.
 */
public class AlertData implements Serializable {
    private String id, location, designation, name;

    public String getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getDesignation() {
        return designation;
    }

    public String getName() {
        return name;
    }
}
