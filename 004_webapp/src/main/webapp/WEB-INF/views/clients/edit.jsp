<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<h2><spring:message code="clients.editor"/></h2>
<%-- Posts back to the address it was opened at: /clients/new or /clients/{id}/edit. --%>
<form:form modelAttribute="dataClient" method="post">
    <p><spring:message code="clients.name"/> <form:input path="name"/> <form:errors path="name"/></p>
    <fieldset><legend><spring:message code="clients.owner"/></legend>
        <c:forEach items="name,address,city,postalCode,email,phone" var="field">
            <p><spring:message code="contact.${field}"/> <form:input path="owner.${field}"/></p>
        </c:forEach>
    </fieldset>
    <fieldset><legend><spring:message code="clients.ips"/></legend>
        <%-- One input per address and one empty more; blank ones are dropped on save. --%>
        <c:forEach begin="0" end="${fn:length(dataClient.ips)}" var="i">
            <p><form:input path="ips[${i}]"/></p>
        </c:forEach>
        <form:errors path="ips*" element="p"/>
    </fieldset>
    <button type="submit"><spring:message code="clients.save"/></button>
    <a href="<c:url value="/clients/index"/>"><spring:message code="clients.cancel"/></a>
</form:form>
