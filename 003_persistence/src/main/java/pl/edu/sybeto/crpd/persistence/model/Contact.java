/*
 * Serializable bean for a contact's name, postal address, email and phone. Each field has a plain
 * getter and setter and no checks, so any of them may be null.
 */
package pl.edu.sybeto.crpd.persistence.model;

import java.io.Serializable;

/**
 * Contact details of the owner of a DataClient, embedded in it.
 */
public class Contact implements Serializable {

    /**
     * A fixed version id. Changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String name;

    private String address;

    private String city;

    private String postalCode;

    private String email;

    private String phone;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
