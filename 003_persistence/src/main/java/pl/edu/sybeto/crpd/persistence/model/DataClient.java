package pl.edu.sybeto.crpd.persistence.model;

import com.google.common.collect.Lists;

import java.util.List;

import org.hibernate.validator.constraints.NotBlank;
import org.springframework.data.annotation.TypeAlias;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A client allowed to fetch data, recognised by the IP addresses of its requests. The name is
 * unique. New clients start enabled. QDataClient is written by hand, so renaming a property here
 * needs the same change there.
 */
@Document
@TypeAlias("dataClient")
public class DataClient extends PersistentObject {

    private static final long serialVersionUID = 1L;

    private String name;

    private boolean enabled = true;

    private List<String> ips = Lists.newArrayList();

    private Contact owner;

    @NotBlank
    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @IPAddressFormat
    public List<String> getIps() {
        return ips;
    }

    public Contact getOwner() {
        return owner;
    }

    public void toggleEnabled() {
        enabled = !enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIps(List<String> ips) {
        this.ips = ips;
    }

    public void setOwner(Contact owner) {
        this.owner = owner;
    }

}
