<%@ tag pageEncoding="UTF-8" %>
<%@ attribute name="institution" required="true" type="pl.edu.sybeto.crpd.persistence.model.Institution" %>
<%@ attribute name="permitted" required="true" type="java.lang.Boolean" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%-- One row of institutionTokensEdit: an institution, its token state and, if permitted, its buttons. --%>
<tr>
    <td><c:out value="${institution.name}"/></td>
    <td><c:out value="${institution.code}"/></td>
    <td><c:choose>
        <c:when test="${institution.tokenGenerated}"><spring:message code="tokens.since"/> <fmt:formatDate value="${institution.tokenGenerationDate}" pattern="yyyy-MM-dd HH:mm"/></c:when>
        <c:otherwise><spring:message code="tokens.none"/></c:otherwise>
    </c:choose></td>
    <td><c:if test="${permitted}">
        <form action="<c:url value="/institutions/${institution.id}/token/generate"/>" method="post">
            <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
            <button type="submit"><spring:message code="tokens.generate"/></button>
        </form>
        <c:if test="${institution.tokenGenerated}">
            <form action="<c:url value="/institutions/${institution.id}/token/clear"/>" method="post">
                <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
                <button type="submit"><spring:message code="tokens.clear"/></button>
            </form>
        </c:if>
    </c:if></td>
</tr>
