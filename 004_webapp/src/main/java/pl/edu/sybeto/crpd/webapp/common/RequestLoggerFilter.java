/*
 * Servlet filter that times each request through the rest of the chain and logs the duration, a
 * rough requests-per-second figure and, when the session holds a Spring Security context, the user
 * name. Start times go into a shared concurrent queue. Each request first drops entries older than
 * ten seconds and then adds its own, and the rate is the remaining count divided by ten. init must
 * run before doFilter because it creates the queue.
 */
package pl.edu.sybeto.crpd.webapp.common;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.context.SecurityContext;

/**
 * Logs the URI from served request.
 */

public class RequestLoggerFilter implements Filter {
    private Logger logger = LoggerFactory.getLogger(RequestLoggerFilter.class);

    /**
     * Start timestamps in the order added, so the head is the oldest and expiry can stop at the
     * first recent entry.
     */
    private ConcurrentLinkedQueue<Long> rpsQueue;


    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        rpsQueue = new ConcurrentLinkedQueue<>();
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        long startTime = System.currentTimeMillis();
        pollRequestsOlderThanTenSecond(startTime);
        rpsQueue.add(startTime);

        HttpServletRequest request = (HttpServletRequest) req;
        HttpSession session = request.getSession(false);
        // getSession(false) reads an existing session without creating one for anonymous requests.
        SecurityContext sc = session != null ? (SecurityContext) session.getAttribute("SPRING_SECURITY_CONTEXT") : null;


        chain.doFilter(request, response);


        long stopTime = System.currentTimeMillis();
        // Pads the millisecond count to at least three characters so short durations line up in
        // the log.
        String delta = StringUtils.rightPad((stopTime - startTime) + "", 3);

        String user = "";
        if(sc != null && sc.getAuthentication() != null) {
            user = ", user: " + sc.getAuthentication().getName();
        }

        logger.info("<--- request processed in " + delta + " millis, rps: " + getRps() + ", URI:" + request.getRequestURI() + user + " --->");
    }

    private void pollRequestsOlderThanTenSecond(long now) {
        Long oldest;
        // Example: with now = 20000, an entry at 9500 (10500 ms old) is removed, while one at
        // 10000 (exactly 10000 ms old) stays.
        while((oldest = rpsQueue.peek()) != null && now - oldest > 10000) {
            rpsQueue.poll();
        }
    }

    private String getRps() {
        if(rpsQueue.size() < 1) {
            return "<0.1";
        }
        // Example: 23 start times in the window give 23 / 10.0 = 2.3, rounded half-up to one
        // decimal; 5 give 0.5.
        BigDecimal d =  new BigDecimal(rpsQueue.size() / 10.0);
        d = d.setScale(1, RoundingMode.HALF_UP);
        return StringUtils.rightPad(""+d, 2);
    }

    @Override
    public void destroy() {

    }
}
