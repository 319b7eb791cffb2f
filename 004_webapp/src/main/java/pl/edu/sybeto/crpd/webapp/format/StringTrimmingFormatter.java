package pl.edu.sybeto.crpd.webapp.format;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.springframework.format.Formatter;

/**
 * Formatter registered for every String field bound from a request. Leading and trailing
 * whitespace is cut off, and a value that is empty after trimming is bound as null, so "  " and
 * "" both mean "not given".
 */
public class StringTrimmingFormatter implements Formatter<String> {

    @Override
    public String print(String object, Locale locale) {
        return object;
    }

    @Override
    public String parse(String text, Locale locale) {
        return StringUtils.trimToNull(text);
    }

}
