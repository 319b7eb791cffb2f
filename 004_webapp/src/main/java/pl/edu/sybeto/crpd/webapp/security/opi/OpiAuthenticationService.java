/*
 * Authenticates a user against the OPI SOAP login service and turns the answer into CRPD
 * authorities. authenticate first asks for the user's id by email, then hashes the password salted
 * with that id and requests the user's roles. It maps the returned status to specific
 * authentication exceptions and converts OPI roles to CrpdGrantedAuthority objects, resolving each
 * institution through its OPI id in the local database. Web service failures become either a
 * timeout exception or an AuthenticationServiceException.
 */
package pl.edu.sybeto.crpd.webapp.security.opi;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Set;

import javax.xml.ws.WebServiceException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import pl.edu.sybeto.crpd.common.security.Md5Generator;
import pl.edu.sybeto.crpd.common.security.OpiRole;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.crpd.webapp.security.CrpdGrantedAuthority;
import pl.edu.sybeto.crpd.webapp.security.Role;
import pl.edu.sybeto.crpd.webapp.security.exception.AccountDisabledMessageableException;
import pl.edu.sybeto.crpd.webapp.security.exception.AuthenticationTimeoutException;
import pl.edu.sybeto.crpd.webapp.security.exception.BadCredentialsMessageableException;
import pl.edu.sybeto.crpd.webapp.security.exception.UsernameNotFoundMessageableException;
import pl.edu.sybeto.sedno.icmopi.auth.GetRoleRequestType;
import pl.edu.sybeto.sedno.icmopi.auth.GetRoleServiceResultType;
import pl.edu.sybeto.sedno.icmopi.auth.GetUserIdRequestType;
import pl.edu.sybeto.sedno.icmopi.auth.GetUserServiceResultType;
import pl.edu.sybeto.sedno.icmopi.auth.LoginSoap;
import pl.edu.sybeto.sedno.icmopi.auth.RoleStatus;
import pl.edu.sybeto.sedno.icmopi.auth.RoleWrapper;
import pl.edu.sybeto.sedno.icmopi.auth.RolesList;

/**
 * Service class which authenticates the user in OPI service.
 * 
 */
@Service("opiAuthenticationService")
public class OpiAuthenticationService {
    private Logger log = LoggerFactory.getLogger(OpiAuthenticationService.class);

    @Autowired
    private LoginSoap loginSoap;

    @Autowired
    private InstitutionRepository institutionRepository;

    public List<CrpdGrantedAuthority> authenticate(String username, String password) {
        // A null, empty or whitespace-only username fails here, before any remote call.
        // StringUtils.trim returns null for null, and isEmpty treats null as empty.
        if (StringUtils.isEmpty(StringUtils.trim(username))) {
            throw new UsernameNotFoundMessageableException(username);
        }

        try {
            // The user id must be fetched first because getRoleResult uses it to salt the password
            // hash.
            String userId = getUserId(username);
            GetRoleServiceResultType getRoleResult = getRoleResult(username, password, userId);
            checkAccountStatus(getRoleResult, username);
            return extractGrantedAuthorities(getRoleResult);
        } catch (WebServiceException e) {
            //In case of client side error
            if (e.getCause() instanceof SocketTimeoutException) {
                throw new AuthenticationTimeoutException();
            } else {
                throw new AuthenticationServiceException(e.getMessage(), e);
            }
        }
    }

    private String getUserId(String username) {
        GetUserIdRequestType getUserRequest = new GetUserIdRequestType();
        getUserRequest.setEmail(username);
        GetUserServiceResultType getUserResult = loginSoap.getUserId(getUserRequest);
        // A result without an id means OPI knows no such email.
        if (getUserResult.getId() == null) {
            throw new UsernameNotFoundMessageableException(username);
        }

        return getUserResult.getId().toString();
    }
    
    private GetRoleServiceResultType getRoleResult(String username, String password, String userId) {
        GetRoleRequestType getRoleRequest = new GetRoleRequestType();
        getRoleRequest.setEmail(username);
        // The hash input is password + "{" + userId + "}". For example, password "secret" with id
        // 42 hashes "secret{42}".
        String passwordHash = Md5Generator.doMd5(password + "{" + userId + "}");
        getRoleRequest.setMd5(passwordHash);
        log.debug("===> opi auth: username=" + username);
        return loginSoap.getUserRole(getRoleRequest);
    }

    private void checkAccountStatus(GetRoleServiceResultType getRoleResult, String username) {
        // Only these three statuses raise exceptions. Any other status lets authentication
        // continue to role extraction.
        if (getRoleResult.getStatus().equals(RoleStatus.NOT_EXIST)) {
            throw new UsernameNotFoundMessageableException(username);
        } else if (getRoleResult.getStatus().equals(RoleStatus.USER_NOT_ACTIVE)) {
            throw new AccountDisabledMessageableException();
        } else if (getRoleResult.getStatus().equals(RoleStatus.PASSWORD_INVALID)) {
            throw new BadCredentialsMessageableException();
        }
    }

    private List<CrpdGrantedAuthority> extractGrantedAuthorities(GetRoleServiceResultType getRoleResult) {
        // Collecting into a set drops repeated role and institution pairs, as judged by
        // CrpdGrantedAuthority's equals and hashCode.
        Set<CrpdGrantedAuthority> grantedAuthorities = Sets.newHashSet();
        RolesList roleList = getRoleResult.getRoles();
        if (roleList != null && !CollectionUtils.isEmpty(roleList.getRole())) {
            for (RoleWrapper roleWrapper : roleList.getRole()) {
                Role crpdRole = OpiRoleMapper.getCorrespondingCrpdRole(OpiRole.getOpiRole(roleWrapper.getRoleName()));
                // OPI roles with no CRPD counterpart are skipped.
                if (crpdRole == null) continue;
                Institution institution = extractInstitution(roleWrapper);
                // An institutional role is kept only when its institution was found locally.
                // Non-institutional roles are kept even with a null institution. The debug line
                // below runs whether or not the role was added.
                if (institution != null || !crpdRole.isInstitutionalRole()) grantedAuthorities.add(new CrpdGrantedAuthority(crpdRole, institution));
                log.debug("===> role added: role=" + crpdRole + ", inst=" + institution);
            }
            // The list order follows the hash set's iteration order, not the order OPI returned.
            return Lists.newArrayList(grantedAuthorities);
        } else {
            return Lists.newArrayList(); //roles are empty
        }
    }

    /**
     * Extracts from roleWrapper the opi id institution context, then searches our DB for an institution with this opi id.
     */
    private Institution extractInstitution(RoleWrapper roleWrapper) {
        Institution institution = null;
        // Roles without an institute id yield null, which drops them if they are institutional.
        if (roleWrapper.getInstituteId() != null) {
            String instOpiId = roleWrapper.getInstituteId().toString();
            institution = institutionRepository.findOneByOpiId(instOpiId);
            if (institution == null) {
                log.debug("the opi role '" + roleWrapper.getRoleName() + "' has an instutition context but no institution with opiId=" + instOpiId + " exists in crpd database");
            }
        }
        return institution;
    }

    /**
     * Lets a caller replace the injected SOAP client.
     */
    public void setLoginSoap(LoginSoap loginSoap) {
        this.loginSoap = loginSoap;
    }

}
