<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="sec" uri="http://www.springframework.org/security/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h2><spring:message code="thesisSearch.title"/></h2>
<sec:authorize access="hasAuthority('UNIVERSITY_OPERATOR')"><p><a href="<c:url value="/theses/add"/>"><spring:message code="thesisSearch.add"/></a></p></sec:authorize>
<c:url var="searchUrl" value="/theses/search"/>
<form:form modelAttribute="thesisSearchCriteria" action="${searchUrl}" method="get">
    <table>
        <tr><td><spring:message code="thesis.title"/></td><td><form:input path="title" size="60"/></td></tr>
        <tr><td><spring:message code="thesis.defenceDate"/></td>
            <td><form:input path="defenceDateFrom" size="10"/> &ndash; <form:input path="defenceDateTo" size="10"/> <spring:message code="date.format"/>
                <form:errors path="defenceDate*"/></td></tr>
        <c:forTokens items="author,supervisor,reviewer" delims="," var="person">
            <tr><td><spring:message code="thesisSearch.${person}"/></td>
                <td><form:input path="${person}FirstNames"/> <form:input path="${person}LastName"/>
                    <spring:message code="thesisSearch.names"/></td></tr>
        </c:forTokens>
        <tr><td><spring:message code="thesis.university"/></td>
            <td><form:select path="university" onchange="crpd.fillUnits(this, 'basicOrgUnit', '${pageContext.request.contextPath}/theses/search/universities/')">
                <form:option value=""><spring:message code="select.all"/></form:option>
                <form:options items="${universities}" itemValue="id" itemLabel="name"/></form:select></td></tr>
        <tr><td><spring:message code="thesis.basicOrgUnit"/></td>
            <td><form:select path="basicOrgUnit">
                <form:option value=""><spring:message code="select.all"/></form:option>
                <form:options items="${basicOrgUnits}" itemValue="id" itemLabel="name"/></form:select></td></tr>
        <tr><td><spring:message code="thesisSearch.sort"/></td>
            <td><select name="sort">
                <c:forTokens items="core.title,asc;core.title,desc;core.defenceDate,desc;core.defenceDate,asc" delims=";" var="sort">
                    <option value="${sort}" ${param.sort == sort ? 'selected' : ''}><spring:message code="thesisSearch.sort.${sort}"/></option>
                </c:forTokens></select></td></tr>
    </table>
    <button type="submit"><spring:message code="thesisSearch.submit"/></button>
</form:form>

<p><spring:message code="thesisSearch.found" arguments="${resultPage.totalElements}"/></p>
<c:if test="${resultPage.totalElements > 0}">
    <table border="1">
        <tr><th><spring:message code="thesis.title"/></th><th><spring:message code="thesis.authors"/></th>
            <th><spring:message code="thesis.defenceDate"/></th><th><spring:message code="thesis.university"/></th>
            <th><spring:message code="thesis.basicOrgUnit"/></th></tr>
        <c:forEach items="${resultPage.content}" var="thesis">
            <tr><td><a href="<c:url value="/theses/${thesis.id}"/>"><c:out value="${thesis.core.title}"/></a></td>
                <td><c:forEach items="${thesis.core.authors}" var="author" varStatus="s"><c:out value="${author.firstNames} ${author.lastName}"/>${s.last ? '' : ', '}</c:forEach></td>
                <td>${thesis.core.defenceDate.toString('dd.MM.yyyy')}</td>
                <td><c:out value="${thesis.core.university.name}"/></td>
                <td><c:out value="${thesis.core.basicOrgUnit.name}"/></td></tr>
        </c:forEach>
    </table>
    <%-- Pages are numbered from 1 in links (pageLink ends in "page="), from 0 in resultPage.number. --%>
    <c:set var="pageLinkHtml"><c:out value="${pageLink}"/></c:set>
    <p><spring:message code="thesisSearch.pages"/>
        <c:if test="${!resultPage.first}"><a href="${pageLinkHtml}${resultPage.number}">&laquo;</a></c:if>
        <c:forEach begin="1" end="${resultPage.totalPages}" var="i">
            <c:choose><c:when test="${i == resultPage.number + 1}"><b>${i}</b></c:when>
                <c:otherwise><a href="${pageLinkHtml}${i}">${i}</a></c:otherwise></c:choose>
        </c:forEach>
        <c:if test="${!resultPage.last}"><a href="${pageLinkHtml}${resultPage.number + 2}">&raquo;</a></c:if></p>
</c:if>
