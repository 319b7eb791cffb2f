/*
 * Unit-tests OpiAuthenticationService with LoginSoap and InstitutionRepository mocked and injected
 * by Mockito. answer stubs both SOAP calls: getUserId with the given user id, and getUserRole with
 * the given status and roles. failure calls authenticate and returns the class of the
 * RuntimeException thrown, or null when the call succeeds. The tests cover how role statuses map
 * to exception types, which OPI roles become authorities, and how web-service failures become
 * authentication exceptions. The Silent runner keeps Mockito from failing on stubs that a test
 * leaves unused.
 */
package pl.edu.sybeto.crpd.webapp.security.opi;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.when;

import com.google.common.collect.Sets;

import java.net.SocketTimeoutException;
import java.util.Arrays;

import javax.xml.ws.WebServiceException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.springframework.security.authentication.AuthenticationServiceException;

import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.crpd.webapp.security.CrpdGrantedAuthority;
import pl.edu.sybeto.crpd.webapp.security.Role;
import pl.edu.sybeto.crpd.webapp.security.exception.AccountDisabledMessageableException;
import pl.edu.sybeto.crpd.webapp.security.exception.AuthenticationTimeoutException;
import pl.edu.sybeto.crpd.webapp.security.exception.BadCredentialsMessageableException;
import pl.edu.sybeto.crpd.webapp.security.exception.UsernameNotFoundMessageableException;
import pl.edu.sybeto.sedno.icmopi.auth.GetRoleServiceResultType;
import pl.edu.sybeto.sedno.icmopi.auth.GetUserServiceResultType;
import pl.edu.sybeto.sedno.icmopi.auth.LoginSoap;
import pl.edu.sybeto.sedno.icmopi.auth.RoleStatus;
import pl.edu.sybeto.sedno.icmopi.auth.RoleWrapper;
import pl.edu.sybeto.sedno.icmopi.auth.RolesList;

/**
 * OpiAuthenticationService's branches, with the OPI login service and the institutions mocked.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class OpiAuthenticationServiceTest {

    @Mock
    private LoginSoap loginSoap;

    @Mock
    private InstitutionRepository institutionRepository;

    @InjectMocks
    private OpiAuthenticationService service;

    @Test
    public void statusesOtherThanSuccessRejectTheUser() {
        // A null user id is rejected as an unknown user even with status OK, so an OK status alone
        // does not let a missing id through.
        answer(null, RoleStatus.OK);
        assertEquals(UsernameNotFoundMessageableException.class, failure());
        // Each answer call stubs both SOAP methods again, and the newer stubbing replaces the
        // older one.
        answer(42L, RoleStatus.NOT_EXIST);
        assertEquals(UsernameNotFoundMessageableException.class, failure());
        answer(42L, RoleStatus.USER_NOT_ACTIVE);
        assertEquals(AccountDisabledMessageableException.class, failure());
        answer(42L, RoleStatus.PASSWORD_INVALID);
        assertEquals(BadCredentialsMessageableException.class, failure());
    }

    @Test
    public void grantsKnownRolesOnlyWithTheirKnownInstitutions() {
        Institution unit = new Institution();
        unit.setCode("UP/WMI");
        when(institutionRepository.findOneByOpiId("10010")).thenReturn(unit);
        // The expected set shows the mapping. The editor role on 10010 becomes UNIVERSITY_OPERATOR
        // on the unit found. The POLON role grants nothing. The importer role on 99 grants
        // nothing, since findOneByOpiId is not stubbed for 99 and returns null. The ministry role
        // with no institute becomes MINISTRY_OPERATOR without an institution.
        answer(42L, RoleStatus.OK, role("INST_CRPD_EDYTOR_ADM", 10010L), role("INST_POLON_ADM", 10010L),
                role("INST_CRPD_IMPORTER_ADM", 99L), role("MIN_CRPD_ADM", null));
        // The result is compared as a set, so neither the order of the authorities nor repeated
        // entries are tested.
        assertEquals(Sets.newHashSet(new CrpdGrantedAuthority(Role.UNIVERSITY_OPERATOR, unit), new CrpdGrantedAuthority(Role.MINISTRY_OPERATOR)),
                Sets.newHashSet(service.authenticate("user@example.org", "secret")));
    }

    @Test
    public void serviceFailuresFailTheAuthentication() {
        // A WebServiceException caused by SocketTimeoutException must surface as
        // AuthenticationTimeoutException. The later doThrow replaces this stub, and a failure with
        // only a message must surface as the generic AuthenticationServiceException.
        doThrow(new WebServiceException(new SocketTimeoutException())).when(loginSoap).getUserId(any());
        assertEquals(AuthenticationTimeoutException.class, failure());
        doThrow(new WebServiceException("Could not send Message.")).when(loginSoap).getUserId(any());
        assertEquals(AuthenticationServiceException.class, failure());
    }

    /**
     * userId is a Long so that null can be passed. The any() matchers make the stubs answer
     * whatever credentials authenticate sends.
     */
    private void answer(Long userId, RoleStatus status, RoleWrapper... roles) {
        GetUserServiceResultType user = new GetUserServiceResultType();
        user.setId(userId);
        when(loginSoap.getUserId(any())).thenReturn(user);
        GetRoleServiceResultType result = new GetRoleServiceResultType();
        result.setStatus(status);
        result.setRoles(new RolesList());
        result.getRoles().getRole().addAll(Arrays.asList(roles));
        when(loginSoap.getUserRole(any())).thenReturn(result);
    }

    private RoleWrapper role(String name, Long instituteId) {
        RoleWrapper role = new RoleWrapper();
        role.setRoleName(name);
        role.setInstituteId(instituteId);
        return role;
    }

    /**
     * On success it returns null, so an assertEquals against an expected exception class then
     * fails.
     */
    private Class<?> failure() {
        try {
            service.authenticate("user@example.org", "secret");
            return null;
        } catch (RuntimeException e) {
            return e.getClass();
        }
    }
}
