/*
 * Holds one education entry as strings, keeping both the id and the display text of course and
 * specialization side by side; with no setters or constructor, the fields can only be written
 * directly.
 */
package ls.lsjobseeker.model;

import java.io.Serializable;

/**
 * One education entry of the profile. Serializable, because it travels in intent extras.
 */
public class EducationData implements Serializable {
    /**
     * passed_in is a year kept as text, in the four-digit form that UtilCalender.sdf1 produces,
     * such as "2019"; absent fields read as null.
     */
    private String id, course_id, course_name, specialization_id, specialization, university, passed_in;

    public String getId() {
        return id;
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getSpecialization_id() {
        return specialization_id;
    }

    public String getSpecialization() {
        return specialization;
    }

    public String getUniversity() {
        return university;
    }

    public String getPassed_in() {
        return passed_in;
    }
}
