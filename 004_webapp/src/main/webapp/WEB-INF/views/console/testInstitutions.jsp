<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h2><spring:message code="testInstitutions.title"/></h2>
<c:forEach items="${universities}" var="university">
    <h3><c:out value="${university.name}"/></h3>
    <p><spring:message code="institution.code"/>: <c:out value="${university.code}"/>, <spring:message code="institution.opiId"/>: <c:out value="${university.opiId}"/></p>
    <table border="1">
        <tr><th><spring:message code="institution.unit"/></th><th><spring:message code="institution.code"/></th><th><spring:message code="institution.opiId"/></th></tr>
        <c:forEach items="${basicOrgUnits[university.id]}" var="unit">
            <tr><td><c:out value="${unit.name}"/></td><td><c:out value="${unit.code}"/></td><td><c:out value="${unit.opiId}"/></td></tr>
        </c:forEach>
    </table>
</c:forEach>
