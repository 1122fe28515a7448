package ls.lsjobseeker.model;

/**
 * A document stored on the profile. type is "image" for pictures.
 */
public class CertificateData {
    private String id, document, type;

    public String getId() {
        return id;
    }

    public String getDocument() {
        return document;
    }

    public String getType() {
        return type;
    }
}
