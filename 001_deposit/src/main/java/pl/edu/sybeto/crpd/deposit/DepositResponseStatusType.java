package pl.edu.sybeto.crpd.deposit;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for depositResponseStatusType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * 
 * <pre>
 * &lt;simpleType name="depositResponseStatusType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="OK"/>
 *     &lt;enumeration value="ERROR"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "depositResponseStatusType")
@XmlEnum
public enum DepositResponseStatusType {

    OK, ERROR;

    public String value() {
        return name();
    }

    public static DepositResponseStatusType fromValue(String v) {
        return valueOf(v);
    }

}
