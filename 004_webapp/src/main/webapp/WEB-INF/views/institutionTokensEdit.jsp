<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="crpd" tagdir="/WEB-INF/tags" %>
<h2><spring:message code="tokens.title"/></h2>
<c:if test="${not empty lastActionInstitution}">
    <c:set var="lastName"><c:out value="${lastActionInstitution.name}"/></c:set>
    <c:if test="${not empty newGeneratedToken}">
        <p><spring:message code="tokens.generated"><spring:argument value="${lastName}"/></spring:message> <b><c:out value="${newGeneratedToken}"/></b></p>
        <p><spring:message code="tokens.generated.once"/></p>
    </c:if>
    <c:if test="${tokenDeleted}"><p><spring:message code="tokens.deleted"><spring:argument value="${lastName}"/></spring:message></p></c:if>
</c:if>
<c:if test="${empty institutionTokenRecords}"><p><spring:message code="tokens.noInstitutions"/></p></c:if>
<c:forEach items="${institutionTokenRecords}" var="record">
    <h3><c:out value="${record.university.name}"/></h3>
    <table border="1">
        <tr><th><spring:message code="institution.name"/></th><th><spring:message code="institution.code"/></th><th><spring:message code="tokens.token"/></th><th></th></tr>
        <%-- The university's buttons need a right on the university itself; the units listed are those the user holds
             the role on, among them the university itself when it is a unit too (shown once). --%>
        <crpd:institutionTokenRow institution="${record.university}" permitted="${record.tokenGenerationPermitted}"/>
        <c:forEach items="${record.basicOrgUnits}" var="unit">
            <c:if test="${unit.id != record.university.id}"><crpd:institutionTokenRow institution="${unit}" permitted="${true}"/></c:if>
        </c:forEach>
    </table>
</c:forEach>
