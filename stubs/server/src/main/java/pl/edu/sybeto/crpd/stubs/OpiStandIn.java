/*
 * Stand-in (stubs/): the OPI SOAP services CRPD calls, the login service LoginSoap and the
 * org-unit service OpiService, published with CXF on 127.0.0.1 at /opi/auth and /opi/orgunits.
 * Each answer is computed from the request and opi-data.properties (users and the org-unit tree).
 */
package pl.edu.sybeto.crpd.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.cxf.jaxws.JaxWsServerFactoryBean;

import pl.edu.sybeto.sedno.icmopi.auth.GetRoleRequestType;
import pl.edu.sybeto.sedno.icmopi.auth.GetRoleServiceResultType;
import pl.edu.sybeto.sedno.icmopi.auth.GetUserIdRequestType;
import pl.edu.sybeto.sedno.icmopi.auth.GetUserServiceResultType;
import pl.edu.sybeto.sedno.icmopi.auth.LoginSoap;
import pl.edu.sybeto.sedno.icmopi.auth.RoleStatus;
import pl.edu.sybeto.sedno.icmopi.auth.RoleWrapper;
import pl.edu.sybeto.sedno.icmopi.auth.RolesList;
import pl.edu.sybeto.sedno.icmopi.orgunits.GetOrgUnitListRequestType;
import pl.edu.sybeto.sedno.icmopi.orgunits.GetOrgUnitListResponseType;
import pl.edu.sybeto.sedno.icmopi.orgunits.OrgUnitKindType;
import pl.edu.sybeto.sedno.icmopi.orgunits.OrgUnitListType;
import pl.edu.sybeto.sedno.icmopi.orgunits.OrgUnitType;
import pl.edu.sybeto.sedno.inter.opi.OpiService;

public class OpiStandIn implements LoginSoap, OpiService {

    private final Properties data = new Properties();

    private OpiStandIn() throws IOException {
        try (InputStream in = OpiStandIn.class.getResourceAsStream("/opi-data.properties")) {
            data.load(in);
        }
    }

    /**
     * Publishes both services on the port (0: a free one) and returns the port.
     */
    public static int start(int port) throws IOException {
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
        }
        OpiStandIn opi = new OpiStandIn();
        publish(LoginSoap.class, opi, "http://127.0.0.1:" + port + "/opi/auth");
        publish(OpiService.class, opi, "http://127.0.0.1:" + port + "/opi/orgunits");
        return port;
    }

    private static void publish(Class<?> service, Object bean, String address) {
        JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
        factory.setServiceClass(service);
        factory.setServiceBean(bean);
        factory.setAddress(address);
        factory.create();
    }

    @Override
    public GetUserServiceResultType getUserId(GetUserIdRequestType request) {
        GetUserServiceResultType result = new GetUserServiceResultType();
        String[] user = user(request.getEmail());
        if (user != null) {
            result.setId(Long.valueOf(user[0]));
        }
        return result;
    }

    @Override
    public GetRoleServiceResultType getUserRole(GetRoleRequestType request) {
        GetRoleServiceResultType result = new GetRoleServiceResultType();
        String[] user = user(request.getEmail());
        if (user == null) {
            result.setStatus(RoleStatus.NOT_EXIST);
        } else if (!Boolean.parseBoolean(user[2])) {
            result.setStatus(RoleStatus.USER_NOT_ACTIVE);
        } else if (!user[1].equals(request.getMd5())) {
            result.setStatus(RoleStatus.PASSWORD_INVALID);
        } else {
            result.setStatus(RoleStatus.OK);
            result.setRoles(new RolesList());
            for (String role : user[3].split(",")) {
                String[] nameAndInstitute = role.split(":");
                RoleWrapper wrapper = new RoleWrapper();
                wrapper.setRoleName(nameAndInstitute[0]);
                if (nameAndInstitute.length > 1) {
                    wrapper.setInstituteId(Long.valueOf(nameAndInstitute[1]));
                }
                result.getRoles().getRole().add(wrapper);
            }
        }
        return result;
    }

    /**
     * The top-level units when asked for them, else the children of the given unit, by id.
     */
    @Override
    public GetOrgUnitListResponseType getOrgUnitList(GetOrgUnitListRequestType request) {
        String parent = Boolean.TRUE.equals(request.isAllTopLevelUnits()) ? "" : String.valueOf(request.getParentOrgUnitId());
        OrgUnitListType list = new OrgUnitListType();
        for (String key : new TreeSet<>(data.stringPropertyNames())) {
            if (!key.startsWith("unit.")) {
                continue;
            }
            // code;name;kind;base unit;parent id
            String[] fields = data.getProperty(key).split(";", -1);
            if (fields[4].equals(parent)) {
                OrgUnitType unit = new OrgUnitType();
                unit.setId(Long.valueOf(key.substring("unit.".length())));
                unit.setCode(fields[0]);
                unit.setName(fields[1]);
                unit.setType(fields[2].isEmpty() ? null : OrgUnitKindType.valueOf(fields[2]));
                unit.setBaseUnit(Boolean.parseBoolean(fields[3]));
                list.getOrgUnit().add(unit);
            }
        }
        GetOrgUnitListResponseType response = new GetOrgUnitListResponseType();
        response.setOrgUnitList(list);
        return response;
    }

    private String[] user(String email) {
        String user = data.getProperty("user." + email);
        return user == null ? null : user.split(";", -1);
    }
}
