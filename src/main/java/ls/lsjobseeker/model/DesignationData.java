package ls.lsjobseeker.model;

/**
 * A designation offered for job alerts.
 */
public class DesignationData {
    private String id, name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
