package pl.edu.sybeto.crpd.webapp.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public final class IpAddressExtractor {

    /**
     * Set by a proxy in front of the application: "client, proxy1, proxy2".
     */
    private static final String X_FORWARDED_FOR = "X-Forwarded-For";

    private IpAddressExtractor() {
        throw new IllegalStateException("may not be instantiated");
    }

    /**
     * Returns the address of the client that sent the request: the first address of the
     * X-Forwarded-For header when the request came through a proxy that set it, otherwise the
     * remote address of the connection.
     */
    public static String extractClientIp(HttpServletRequest request) {
        String firstAddress = StringUtils.trimToNull(StringUtils.substringBefore(request.getHeader(X_FORWARDED_FOR), ","));
        return firstAddress != null ? firstAddress : request.getRemoteAddr();
    }
}
