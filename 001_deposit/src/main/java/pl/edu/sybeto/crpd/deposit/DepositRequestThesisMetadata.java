package pl.edu.sybeto.crpd.deposit;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.joda.time.LocalDate;

/**
 * <p>
 * Java class for depositRequestThesisMetadataType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="depositRequestThesisMetadataType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.sybeto.edu.pl/crpd/deposit}title"/>
 *         &lt;element ref="{http://www.sybeto.edu.pl/crpd/deposit}defenceDate"/>
 *         &lt;element ref="{http://www.sybeto.edu.pl/crpd/deposit}author" maxOccurs="unbounded"/>
 *         &lt;element ref="{http://www.sybeto.edu.pl/crpd/deposit}supervisor" maxOccurs="unbounded"/>
 *         &lt;element ref="{http://www.sybeto.edu.pl/crpd/deposit}reviewer" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "depositRequestThesisMetadataType", propOrder = { "title", "defenceDate", "authors", "supervisors",
        "reviewers" })
@XmlRootElement(name = "depositRequestThesisMetadata")
public class DepositRequestThesisMetadata {

    @XmlElement(required = true)
    protected String title;
    @XmlElement(required = true, type = String.class)
    @XmlJavaTypeAdapter(JaxbJodaLocalDateAdapter.class)
    @XmlSchemaType(name = "date")
    protected LocalDate defenceDate;
    @XmlElement(name = "author", required = true)
    protected List<PersonType> authors;
    @XmlElement(name = "supervisor", required = true)
    protected List<PersonType> supervisors;
    @XmlElement(name = "reviewer", required = true)
    protected List<PersonType> reviewers;

    /**
     * Gets the value of the title property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * Gets the value of the defenceDate property.
     * 
     * @return possible object is {@link LocalDate }
     * 
     */
    public LocalDate getDefenceDate() {
        return defenceDate;
    }

    /**
     * Sets the value of the defenceDate property.
     * 
     * @param value
     *            allowed object is {@link LocalDate }
     * 
     */
    public void setDefenceDate(LocalDate value) {
        this.defenceDate = value;
    }

    /**
     * Gets the value of the author property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list
     * will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the author property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getAuthors().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link PersonType }
     * 
     * 
     */
    public List<PersonType> getAuthors() {
        if (authors == null) {
            authors = new ArrayList<PersonType>();
        }
        return this.authors;
    }

    /**
     * Gets the value of the supervisor property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list
     * will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the supervisor property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getSupervisors().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link PersonType }
     * 
     * 
     */
    public List<PersonType> getSupervisors() {
        if (supervisors == null) {
            supervisors = new ArrayList<PersonType>();
        }
        return this.supervisors;
    }

    /**
     * Gets the value of the reviewer property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list
     * will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the reviewer property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getReviewers().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link PersonType }
     * 
     * 
     */
    public List<PersonType> getReviewers() {
        if (reviewers == null) {
            reviewers = new ArrayList<PersonType>();
        }
        return this.reviewers;
    }

}
