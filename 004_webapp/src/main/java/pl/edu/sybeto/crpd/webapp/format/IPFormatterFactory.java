/*
 * Supplies a Spring formatter for `String` fields annotated with `IPAddressFormat`, and the same
 * instance serves as both printer and parser. Printing returns the value unchanged. Parsing
 * accepts only text shaped like an IPv4 or IPv6 literal and returns `InetAddress`'s canonical text
 * for it; anything else raises `IllegalArgumentException`, which Spring reports as a binding
 * error.
 */
package pl.edu.sybeto.crpd.webapp.format;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.springframework.format.AnnotationFormatterFactory;
import org.springframework.format.Formatter;
import org.springframework.format.Parser;
import org.springframework.format.Printer;

import pl.edu.sybeto.crpd.persistence.model.IPAddressFormat;

public class IPFormatterFactory implements AnnotationFormatterFactory<IPAddressFormat>, Formatter<String> {

    /**
     * A loose shape check: four dot-separated groups of one to three digits. Octet ranges are not
     * checked here.
     */
    private final static Pattern MAYBE_IPv4 = Pattern.compile("(\\d{1,3}\\.){3}\\d{1,3}");
    
    /**
     * Hex digits and colons only, with at least two colons; matching ignores case, so "FE80::1"
     * passes.
     */
    private final static Pattern MAYBE_IPv6 = Pattern.compile("[\\da-f:]*:[\\da-f:]*:[\\da-f:]*", Pattern.CASE_INSENSITIVE);
    
    private static final Set<Class<?>> TYPES = new HashSet<Class<?>>();
    static {
        TYPES.add(String.class);
    }
    
    @Override
    public Set<Class<?>> getFieldTypes() {
        return TYPES;
    }
    
    @Override
    public Printer<?> getPrinter(IPAddressFormat annotation, Class<?> fieldType) {
        return this;
    }

    @Override
    public Parser<?> getParser(IPAddressFormat annotation, Class<?> fieldType) {
        return this;
    }

    @Override
    public String print(String addr, Locale l) {
        return addr;
    }
    
    @Override
    public String parse(String text, Locale l) {
        try {
            // Text must fully match one of the two shapes, so host names such as "localhost" are
            // rejected here before `InetAddress` sees them.
            if(!MAYBE_IPv4.matcher(text).matches() && !MAYBE_IPv6.matcher(text).matches()) {
                throw new IllegalArgumentException("Invalid Address "+ text);
            }
            // Returns the canonical literal form. For example, "::1" becomes "0:0:0:0:0:0:0:1".
            return InetAddress.getByName(text).getHostAddress();
        } catch (UnknownHostException e) {
            // The checked lookup failure is rethrown with the same message as a failed shape
            // check.
            throw new IllegalArgumentException("Invalid Address "+ text);    
        }
    }

}
