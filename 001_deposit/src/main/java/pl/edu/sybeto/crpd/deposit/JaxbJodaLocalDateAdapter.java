/*
 * JAXB adapter that converts between yyyy-MM-dd strings and Joda LocalDate values.
 */
package pl.edu.sybeto.crpd.deposit;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class JaxbJodaLocalDateAdapter extends XmlAdapter<String, LocalDate> {
    /**
     * Joda formatters are immutable and thread-safe, so one static instance can serve every call.
     */
    private static DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
    
    @Override
    public LocalDate unmarshal(String xmlDate) throws Exception {
        return fmt.parseLocalDate(xmlDate);
    }

    @Override
    public String marshal(LocalDate localDate) throws Exception {
        return fmt.print(localDate);
    }

}
