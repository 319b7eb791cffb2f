/*
 * Holds the attributes of the md element, filled by factory methods that each set only what one
 * use needs: a resource list's capability and time, a change list's capability and window, an
 * index entry's window, or a resource's hash, length and change kind. Attributes left null are
 * omitted when marshalled, and the getters turn stored calendars back into Dates through Utils.
 */
package pl.edu.sybeto.crpd.expose.model.rs;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.datatype.XMLGregorianCalendar;

import pl.edu.sybeto.crpd.expose.model.Utils;

// md[@capability, @hash, @length, 
//    @at, @change,
//    @from, @until];
@XmlRootElement(name = "md")
public class Metadata {
	public enum Capability {
		@XmlEnumValue("resourcelist")
		RESOURCE_LIST,
		@XmlEnumValue("changelist")
		CHANGE_LIST,
		@XmlEnumValue("capabilitylist")
		CAPABILITY_LIST,
		@XmlEnumValue("description")
		SOURCE_DESCRIPTION,
	}

	public enum Change {
		@XmlEnumValue("created")
		CREATED,
		@XmlEnumValue("updated")
		UPDATED,
		@XmlEnumValue("deleted")
		DELETED,
	}

	@XmlAttribute private Capability capability;
	@XmlAttribute private String hash;
	@XmlAttribute private Long length;
	
	@XmlAttribute private XMLGregorianCalendar at;
	
	@XmlAttribute private Change change;
	
	@XmlAttribute private XMLGregorianCalendar from;
	@XmlAttribute private XMLGregorianCalendar until;

	Metadata() {}
	
	public static Metadata forResourceList(Date at) {
		return new Metadata(Utils.toXMLGregorianCalendar(at));
	}
	
	private Metadata(XMLGregorianCalendar at) {
		this.capability = Capability.RESOURCE_LIST;
		this.at = at;
	}
	
	public static Metadata forClosedChangeList(Date from, Date until) {
		return new Metadata(Capability.CHANGE_LIST, Utils.toXMLGregorianCalendar(from), Utils.toXMLGregorianCalendar(until));
	}

	/**
	 * Leaves until null, so the index written with it has no upper bound.
	 */
	public static Metadata forOpenChangeList(Date from) {
		return new Metadata(Capability.CHANGE_LIST, Utils.toXMLGregorianCalendar(from), null);
	}
	
	/**
	 * Copies another list's window without its capability, for the index entry that points at that
	 * list; the calendar objects are shared, not copied.
	 */
	public static Metadata forChangeListURL(Metadata md) {
		return new Metadata(null, md.from, md.until);
	}

	private Metadata(Capability capability, XMLGregorianCalendar from, XMLGregorianCalendar until) {
		this.capability = capability;
		this.from = from;
		this.until = until;
	}

	public static Metadata forResourceURL(String md5, long length) {
		return new Metadata(md5, length, null);
	}

	public static Metadata forChangeCreated(String md5, long length) {
		return new Metadata(md5, length, Change.CREATED);
	}

	public static Metadata forChangeDeleted() {
		return new Metadata(null, null, Change.DELETED);
	}

	/**
	 * A non-null hash gains the "md5:" prefix, so "abc" becomes "md5:abc"; a null hash or length
	 * leaves that attribute out.
	 */
	private Metadata(String hash, Long length, Change change) {
		this.length = length;
		this.change = change;
		if (hash != null) {
			this.hash = "md5:" + hash;
		}
	}
	
	public Date getFrom() {
		return Utils.toDate(from);
	}

	public Date getUntil() {
		return Utils.toDate(until);
	}

	public Date getAt() {
		return Utils.toDate(at);		
	}

	public Capability getCapability() {
		return capability;
	}
}
