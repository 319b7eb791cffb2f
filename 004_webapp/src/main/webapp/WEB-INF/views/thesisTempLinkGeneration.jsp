<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h2><spring:message code="thesisTempLink.title"/></h2>
<c:url var="generateUrl" value="/theses/templink/new/generate"/>
<form:form modelAttribute="thesisTempLinkGenerationForm" action="${generateUrl}" method="post">
    <p><spring:message code="thesisTempLink.ids"/></p>
    <form:textarea path="thesisMetadataIds" rows="10" cols="60"/>
    <form:errors path="thesisMetadataIds" element="div"/>
    <p><button type="submit"><spring:message code="thesisTempLink.generate"/></button></p>
</form:form>
