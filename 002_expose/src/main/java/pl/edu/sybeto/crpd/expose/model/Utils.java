/*
 * Converts between Date and the XMLGregorianCalendar type the JAXB models use for timestamps,
 * through one DatatypeFactory created when the class loads.
 */
package pl.edu.sybeto.crpd.expose.model;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public final class Utils { 
	private Utils() {}
	private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

	private static final DatatypeFactory datatypeFactory = newDatatypeFactory();

	private static DatatypeFactory newDatatypeFactory() {
		try {
			return DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The calendar is set to GMT, so every emitted timestamp carries a zero offset whatever the
	 * server's default zone.
	 */
	public static XMLGregorianCalendar toXMLGregorianCalendar(Date timestamp) {
		GregorianCalendar gc = new GregorianCalendar(GMT);
		gc.setTime(timestamp);
		return datatypeFactory.newXMLGregorianCalendar(gc);
	}

	/**
	 * The instant is kept; the zone stored in the value only changes how it is written, not the
	 * resulting Date.
	 */
	public static Date toDate(XMLGregorianCalendar timestamp) {
		return timestamp.toGregorianCalendar().getTime();
	}

}
