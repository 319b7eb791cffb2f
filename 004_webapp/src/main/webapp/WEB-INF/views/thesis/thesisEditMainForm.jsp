<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- The editor's form, also answered alone by the save handler with its errors. Each section sets
     its own nested path, so the sections can be answered alone too. --%>
<form action="<c:url value="/theses/save"/>" method="post" enctype="multipart/form-data" onsubmit="return crpd.saveThesis(this)">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}" data-header="${_csrf.headerName}"/>
    <spring:nestedPath path="thesisForm">
        <table>
            <tr><td><spring:message code="thesis.title"/> *</td><td><form:input path="title" size="80"/> <form:errors path="title"/></td></tr>
            <tr><td><spring:message code="thesis.defenceDate"/> *</td>
                <td><form:input path="defenceDate" size="10"/> <spring:message code="date.format"/> <form:errors path="defenceDate"/></td></tr>
            <tr><td><spring:message code="thesis.university"/> *</td>
                <td><form:select path="university" onchange="crpd.fillUnits(this, 'basicOrgUnit', '${pageContext.request.contextPath}/theses/edit/universities/')">
                    <form:option value=""/><form:options items="${universities}" itemValue="id" itemLabel="name"/></form:select>
                    <form:errors path="university"/></td></tr>
            <tr><td><spring:message code="thesis.basicOrgUnit"/> *</td>
                <td><form:select path="basicOrgUnit"><form:option value=""/><form:options items="${basicOrgUnits}" itemValue="id" itemLabel="name"/></form:select>
                    <form:errors path="basicOrgUnit"/></td></tr>
        </table>
    </spring:nestedPath>
    <div id="thesisEditAuthors"><jsp:include page="thesisEditAuthors.jsp"/></div>
    <div id="thesisEditSupervisors"><jsp:include page="thesisEditSupervisors.jsp"/></div>
    <div id="thesisEditReviewers"><jsp:include page="thesisEditReviewers.jsp"/></div>
    <div id="thesisEditSavedContentFiles"><jsp:include page="thesisEditSavedContentFiles.jsp"/></div>
    <spring:nestedPath path="thesisForm">
        <p><spring:message code="thesisEdit.newFiles"/> <input type="file" name="files" multiple/> <form:errors path="files" element="div"/></p>
    </spring:nestedPath>
    <button type="submit"><spring:message code="thesisEdit.save"/></button>
</form>
