package pl.edu.sybeto.crpd.webapp.institution;

/**
 * Id and name of an institution, the JSON form of one entry in the org unit lists that the
 * thesis pages load for a chosen university.
 */
public class SimpleInstitution {

    private String id;

    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
