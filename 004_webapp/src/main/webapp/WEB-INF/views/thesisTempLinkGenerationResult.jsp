<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<h2><spring:message code="thesisTempLink.title"/></h2>
<%-- thesisTempLink is a flash attribute: a reload of this page no longer has it. --%>
<c:if test="${not empty thesisTempLink}">
    <c:set var="link" value="${webappBaseUrl}/theses/templink/${thesisTempLink.token}"/>
    <p><spring:message code="thesisTempLink.result"/> <a href="<c:out value="${link}"/>"><c:out value="${link}"/></a></p>
</c:if>
<p><spring:message code="thesisTempLink.validUntil"/> <fmt:formatDate value="${thesisTempLinkValidityDate}" pattern="dd.MM.yyyy HH:mm"/></p>
<p><a href="<c:url value="/theses/templink/new"/>"><spring:message code="thesisTempLink.another"/></a></p>
