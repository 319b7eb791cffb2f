package pl.edu.sybeto.crpd.persistence.model;

/**
 * Institution code bound from the {topCode} and optional {subCode} URI variables. A unit code is
 * the top code and the sub code joined by "/", as InstitutionsUpdater writes it.
 */
public class InstitutionCode {

    private String topCode;

    private String subCode;

    public void setTopCode(String topCode) {
        this.topCode = topCode;
    }

    public void setSubCode(String subCode) {
        this.subCode = subCode;
    }

    /**
     * "top" when there is no sub code, "top/sub" otherwise.
     */
    public String value() {
        if (subCode == null || subCode.isEmpty()) {
            return topCode;
        }
        return topCode + "/" + subCode;
    }

    @Override
    public String toString() {
        return value();
    }

}
