package pl.edu.sybeto.crpd.webapp.thesis;

/**
 * JSON body returned by a successful thesis save: the address the editor page should go to next,
 * e.g. {"url":"/crpd/theses/123"}.
 */
public class Redirect {

    private String url;

    public Redirect(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
