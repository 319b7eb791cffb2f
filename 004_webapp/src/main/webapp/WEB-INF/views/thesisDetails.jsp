<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="sec" uri="http://www.springframework.org/security/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%-- ThesisEditController leaves these flags in the session after a save; shown once. --%>
<c:if test="${sessionScope.thesisJustAdded}"><p><b><spring:message code="thesisDetails.added"/></b></p><c:remove var="thesisJustAdded" scope="session"/></c:if>
<c:if test="${sessionScope.thesisJustUpdated}"><p><b><spring:message code="thesisDetails.updated"/></b></p><c:remove var="thesisJustUpdated" scope="session"/></c:if>
<c:set var="core" value="${thesisMetadata.core}"/>
<h2><c:out value="${core.title}"/></h2>
<c:choose>
    <c:when test="${empty thesisTempLink}">
        <sec:authorize access="hasAuthority('UNIVERSITY_OPERATOR')">
            <spring:eval expression="@thesisAccessDecisionVoter.isThesisEditGranted(thesisMetadata)" var="editGranted"/>
            <c:if test="${editGranted}"><p><a href="<c:url value="/theses/${thesisMetadata.id}/edit"/>"><spring:message code="thesisDetails.edit"/></a></p></c:if>
        </sec:authorize>
        <c:set var="filesUrl" value="${pageContext.request.contextPath}/theses/${thesisMetadata.id}/contentFiles/"/>
    </c:when>
    <c:otherwise>
        <p><a href="<c:url value="/theses/templink/${thesisTempLink.token}"/>"><spring:message code="thesisDetails.tempLinkTheses"/></a></p>
        <c:set var="filesUrl" value="${pageContext.request.contextPath}/theses/templink/${thesisTempLink.token}/${thesisMetadata.id}/contentFiles/"/>
    </c:otherwise>
</c:choose>
<table>
    <tr><th><spring:message code="thesis.id"/></th><td>${thesisMetadata.id}</td></tr>
    <tr><th><spring:message code="thesis.externalId"/></th><td><c:out value="${thesisMetadata.externalId}"/></td></tr>
    <tr><th><spring:message code="thesis.defenceDate"/></th><td>${core.defenceDate.toString('dd.MM.yyyy')}</td></tr>
    <tr><th><spring:message code="thesis.university"/></th><td><c:out value="${core.university.name}"/></td></tr>
    <tr><th><spring:message code="thesis.basicOrgUnit"/></th><td><c:out value="${core.basicOrgUnit.name}"/></td></tr>
    <c:forTokens items="authors,supervisors,reviewers" delims="," var="persons">
        <tr><th><spring:message code="thesis.${persons}"/></th>
            <td><c:forEach items="${core[persons]}" var="person" varStatus="s"><c:out value="${person.firstNames} ${person.lastName}"/>${s.last ? '' : ', '}</c:forEach></td></tr>
    </c:forTokens>
</table>

<h3><spring:message code="thesisDetails.files"/></h3>
<ul>
    <c:forEach items="${contentFiles}" var="file">
        <li><a href="${filesUrl}${file.fileId}"><c:out value="${file.filename}"/></a> (${file.length} B)</li>
    </c:forEach>
</ul>

<h3><spring:message code="thesisDetails.history"/></h3>
<table border="1">
    <tr><th><spring:message code="thesisDetails.history.date"/></th><th><spring:message code="thesisDetails.history.user"/></th>
        <th><spring:message code="thesisDetails.history.address"/></th></tr>
    <tr><td><fmt:formatDate value="${lastDepositRequest.creationDate}" pattern="dd.MM.yyyy HH:mm:ss"/></td>
        <td><c:out value="${lastDepositRequest.username}"/></td><td><c:out value="${lastDepositRequest.requesterIp}"/></td></tr>
    <c:forEach items="${oldDepositRequests}" var="deposit">
        <tr><td><fmt:formatDate value="${deposit.creationDate}" pattern="dd.MM.yyyy HH:mm:ss"/></td>
            <td><c:out value="${deposit.username}"/></td><td><c:out value="${deposit.requesterIp}"/></td></tr>
    </c:forEach>
</table>
