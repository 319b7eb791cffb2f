<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h2><spring:message code="console.title"/></h2>
<c:if test="${not empty result}"><p><b><c:out value="${result}"/></b></p></c:if>
<form action="<c:url value="/console/harvestOAIPMH"/>" method="post">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <button type="submit"><spring:message code="console.harvest"/></button>
</form>
<form action="<c:url value="/console/updateInstitutions"/>" method="post">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <button type="submit"><spring:message code="console.updateInstitutions"/></button>
</form>
<c:if test="${testDataGenerationAllowed}">
    <h3><spring:message code="console.test"/></h3>
    <form action="<c:url value="/console/generateTestData"/>" method="post">
        <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
        <button type="submit" name="save" value="true"><spring:message code="console.generateTestData.save"/></button>
        <button type="submit" name="save" value="false"><spring:message code="console.generateTestData.noSave"/></button>
    </form>
    <form action="<c:url value="/console/generateResourceList"/>" method="post">
        <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
        <button type="submit"><spring:message code="console.generateResourceList"/></button>
    </form>
    <form action="<c:url value="/console/generateChangeList"/>" method="post">
        <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
        <button type="submit"><spring:message code="console.generateChangeList"/></button>
    </form>
    <p><a href="<c:url value="/testInstitutions"/>"><spring:message code="console.testInstitutions"/></a></p>
</c:if>
