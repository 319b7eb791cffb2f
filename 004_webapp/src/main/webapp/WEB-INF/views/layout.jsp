<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="tiles" uri="http://tiles.apache.org/tags-tiles" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="sec" uri="http://www.springframework.org/security/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
    <meta charset="UTF-8">
    <title><spring:message code="app.title"/></title>
    <c:url var="staticUrl" value="/static"/>
    <script src="${staticUrl}/crpd.js"></script>
</head>
<body>
<div id="header">
    <b><spring:message code="app.title"/></b>
    <sec:authorize access="isAuthenticated()">
        <sec:authorize access="hasAnyAuthority('MINISTRY_OPERATOR', 'PAKA', 'UNIVERSITY_OPERATOR', 'ADMIN')">
            | <a href="<c:url value="/theses/search"/>"><spring:message code="menu.search"/></a>
        </sec:authorize>
        <sec:authorize access="hasAuthority('UNIVERSITY_OPERATOR')">
            | <a href="<c:url value="/theses/add"/>"><spring:message code="menu.add"/></a>
            | <a href="<c:url value="/theses/templink/new"/>"><spring:message code="menu.templink"/></a>
        </sec:authorize>
        <sec:authorize access="hasAuthority('UNIVERSITY_REPOSITORY_ADMIN')">
            | <a href="<c:url value="/institutions/tokens"/>"><spring:message code="menu.tokens"/></a>
            | <a href="<c:url value="/institutions/oaipmh"/>"><spring:message code="menu.oaipmh"/></a>
        </sec:authorize>
        <sec:authorize access="hasAuthority('MINISTRY_OPERATOR')">
            | <a href="<c:url value="/clients/index"/>"><spring:message code="menu.clients"/></a>
        </sec:authorize>
        <sec:authorize access="hasAuthority('ADMIN')">
            | <a href="<c:url value="/console"/>"><spring:message code="menu.console"/></a>
        </sec:authorize>
        | <sec:authentication property="name"/>
        <form action="<c:url value="/logout"/>" method="post" style="display:inline">
            <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
            <button type="submit"><spring:message code="menu.logout"/></button>
        </form>
    </sec:authorize>
</div>
<hr/>
<div id="content">
    <tiles:insertAttribute name="body"/>
</div>
<hr/>
<div id="footer"><spring:message code="app.title"/> <spring:eval expression="@exposedProperties.getProperty('crpd.version')"/></div>
</body>
</html>
