package ls.lsjobseeker.model;

/**
 * A skill named on a job.
 */
public class SkillData {
    private String name;

    public String getName() {
        return name;
    }
}
