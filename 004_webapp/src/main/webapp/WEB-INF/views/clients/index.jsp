<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h2><spring:message code="clients.title"/></h2>
<c:if test="${not empty dataClientChangeRequest}">
    <c:set var="subject"><c:out value="${dataClientChangeRequest.subjectName}"/></c:set>
    <p><b><spring:message code="clients.changed.${dataClientChangeRequest.operation}"><spring:argument value="${subject}"/></spring:message></b></p>
</c:if>
<p><a href="<c:url value="/clients/new"/>"><spring:message code="clients.new"/></a></p>
<table border="1">
    <tr><th><spring:message code="clients.name"/></th><th><spring:message code="clients.owner"/></th><th><spring:message code="clients.ips"/></th><th><spring:message code="clients.enabled"/></th><th></th></tr>
    <c:forEach items="${dataClientList}" var="client">
        <tr>
            <td><c:out value="${client.name}"/></td>
            <td><c:out value="${client.owner.name}"/><br/><c:out value="${client.owner.email}"/> <c:out value="${client.owner.phone}"/></td>
            <td><c:forEach items="${client.ips}" var="ip"><c:out value="${ip}"/><br/></c:forEach></td>
            <td><spring:message code="clients.enabled.${client.enabled}"/></td>
            <td><a href="<c:url value="/clients/${client.id}/edit"/>"><spring:message code="clients.edit"/></a>
                <form action="<c:url value="/clients/${client.id}/toggle"/>" method="post">
                    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
                    <button type="submit"><spring:message code="clients.toggle.${client.enabled}"/></button>
                </form></td>
        </tr>
    </c:forEach>
</table>
