package ls.lsjobseeker.model;

import java.util.ArrayList;

/**
 * A course offered for education entries, with the specializations that can be picked under it.
 */
public class CourseData {
    private String id, name;
    private ArrayList<Specialization> specialization = new ArrayList<>();

    public static class Specialization {
        private String id, name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Specialization> getSpecialization() {
        return specialization;
    }
}
