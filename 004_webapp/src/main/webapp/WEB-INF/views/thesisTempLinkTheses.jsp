<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h2><spring:message code="thesisTempLink.theses"/></h2>
<table border="1">
    <tr><th><spring:message code="thesis.title"/></th><th><spring:message code="thesis.authors"/></th>
        <th><spring:message code="thesis.defenceDate"/></th><th><spring:message code="thesis.university"/></th>
        <th><spring:message code="thesis.basicOrgUnit"/></th></tr>
    <c:forEach items="${theses}" var="thesis">
        <tr><td><a href="${pageContext.request.contextPath}/theses/templink/${thesisTempLink.token}/${thesis.id}"><c:out value="${thesis.core.title}"/></a></td>
            <td><c:forEach items="${thesis.core.authors}" var="author" varStatus="s"><c:out value="${author.firstNames} ${author.lastName}"/>${s.last ? '' : ', '}</c:forEach></td>
            <td>${thesis.core.defenceDate.toString('dd.MM.yyyy')}</td>
            <td><c:out value="${thesis.core.university.name}"/></td>
            <td><c:out value="${thesis.core.basicOrgUnit.name}"/></td></tr>
    </c:forEach>
</table>
