<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h2><spring:message code="oaipmh.title"/></h2>
<c:forEach items="${institutionalServerChangeRequests}" var="institutionalServerChangeRequest">
    <c:set var="subject"><c:out value="${institutionalServerChangeRequest.subjectIdentification}"/></c:set>
    <p><b><spring:message code="oaipmh.changed.${institutionalServerChangeRequest.operation}"><spring:argument value="${subject}"/></spring:message></b></p>
</c:forEach>
<p><spring:message code="oaipmh.hint"/></p>
<form:form modelAttribute="serversForm" servletRelativeAction="/institutions/oaipmh" method="post">
    <table border="1">
        <tr><th><spring:message code="oaipmh.university"/></th><th><spring:message code="oaipmh.baseURL"/></th></tr>
        <c:forEach items="${serversForm.servers}" varStatus="s">
            <tr>
                <td><c:out value="${serversForm.labels[s.index]}"/>
                    <form:hidden path="labels[${s.index}]"/><form:hidden path="servers[${s.index}].institutionId"/></td>
                <td><form:input path="servers[${s.index}].baseURL" size="60"/> <form:errors path="servers[${s.index}].baseURL"/></td>
            </tr>
        </c:forEach>
    </table>
    <button type="submit"><spring:message code="oaipmh.save"/></button>
</form:form>
