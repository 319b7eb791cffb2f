package pl.edu.sybeto.crpd.webapp.thesis;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the links of the search result pages.
 */
public final class PageLinkGenerator {

    /**
     * Name of the page number parameter, the default of Spring Data's
     * PageableHandlerMethodArgumentResolver.
     */
    static final String PAGE_PARAM = "page";

    private PageLinkGenerator() {
        throw new IllegalStateException("may not be instantiated");
    }

    /**
     * Returns the request URI with the request's query string, less any page parameter, ending in
     * "page=" so that the page number can be appended, e.g. a request for
     * /crpd/theses/search?title=x&page=2 gives /crpd/theses/search?title=x&page= . The other
     * parameters are kept as they came, still URL-encoded.
     */
    public static String generateSearchPageBaseLink(HttpServletRequest request) {
        StringBuilder link = new StringBuilder(request.getRequestURI()).append('?');
        String queryString = request.getQueryString();
        if (StringUtils.isNotEmpty(queryString)) {
            for (String param : queryString.split("&")) {
                if (param.isEmpty() || isPageParam(param)) {
                    continue;
                }
                link.append(param).append('&');
            }
        }
        return link.append(PAGE_PARAM).append('=').toString();
    }

    private static boolean isPageParam(String param) {
        return param.equals(PAGE_PARAM) || param.startsWith(PAGE_PARAM + "=");
    }
}
