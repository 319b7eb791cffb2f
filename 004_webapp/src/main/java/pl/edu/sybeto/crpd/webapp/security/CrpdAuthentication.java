/*
 * Holds a signed-in user's name and a list of role authorities, some of them scoped to an
 * institution, and answers role and institution queries over that list. The query methods build on
 * one another: getAuthorities(roles) filters by role, getInstitutions collects the institutions of
 * that filtered list, and hasInstitutionalRole, hasRole and hasAnyRole test those results. Each
 * role query throws IllegalArgumentException when given an empty roles array.
 */
package pl.edu.sybeto.crpd.webapp.security;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.security.core.Authentication;
import org.springframework.util.CollectionUtils;

import pl.edu.sybeto.crpd.persistence.model.Institution;

public class CrpdAuthentication implements Authentication{

    private static final long serialVersionUID = 1L;
    
    private List<CrpdGrantedAuthority> authorities = Lists.newArrayList();
    
    /**
     * Starts as true; only setAuthenticated changes it.
     */
    private boolean authenticated = true;
    
    private String username;

    public CrpdAuthentication(String username, List<CrpdGrantedAuthority> authorities){
        this.authorities = authorities;
        this.username = username;
    }

    @Override
    public String getName() {
        return username;
    }

    @Override
    public List<CrpdGrantedAuthority> getAuthorities() {
        // Returns a Guava immutable copy, so callers cannot change the stored list through the
        // result.
        return ImmutableList.copyOf(authorities);
    }

    public List<CrpdGrantedAuthority> getAuthorities(Role... roles) {
        Preconditions.checkArgument(!ArrayUtils.isEmpty(roles));
        List<CrpdGrantedAuthority> authorities = Lists.newArrayList();
        for(CrpdGrantedAuthority authority: getAuthorities()) {
            // Matching is by role only, so an authority with a given role passes whatever
            // institution it is scoped to.
            if (ArrayUtils.contains(roles, authority.getRole())) {
                authorities.add(authority);
            }
        }
        return authorities;
    }
    
    public Set<Institution> getInstitutions(Role... roles) {
        Preconditions.checkArgument(!ArrayUtils.isEmpty(roles));
        Set<Institution> institutions = Sets.newHashSet();
        List<CrpdGrantedAuthority> authorities = getAuthorities(roles);
        for(CrpdGrantedAuthority authority: authorities) {
            Institution institution = authority.getInstitution();
            // General authorities carry no institution and are skipped, so asking only for
            // non-institutional roles yields an empty set.
            if (institution != null) {
                institutions.add(institution);
            }
        }
        return institutions;
    }

    public boolean hasInstitutionalRole(Institution institution, Role... roles) {
        Collection<Institution> institutions = getInstitutions(roles);
        for(Institution inst: institutions) {
            // Matches by Institution equality; e.g. with authorities (UNIVERSITY_OPERATOR, A) and
            // (ADMIN, none), asking for A with UNIVERSITY_OPERATOR returns true, while asking for
            // B returns false.
            if (inst.equals(institution)) {
                return true;
            }
        }
        return false;
    }
    
    public boolean hasRole(Role role) {
        // True when at least one authority has this role, at any institution or none.
        return !CollectionUtils.isEmpty(getAuthorities(role));
    }
    
    public boolean hasAnyRole(Role... roles) {
        return !CollectionUtils.isEmpty(getAuthorities(roles));
    }

    /**
     * No password or extra details are kept; getPrincipal returns the same username as getName.
     */
    public Object getCredentials() {
        return null;
    }

    public Object getDetails() {
        return null;
    }

    @Override
    public String getPrincipal() {
        return username;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) throws IllegalArgumentException {
        this.authenticated = authenticated;
    }
}
