package ls.lsjobseeker.model;

import java.io.Serializable;

/**
 * A cover letter. Serializable, because it travels in intent extras.
 */
public class CoverLetterData implements Serializable {
    private String id, title, description;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
