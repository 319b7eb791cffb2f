<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<h2><spring:message code="thesisTempLink.notFound.title"/></h2>
<p><spring:message code="thesisTempLink.notFound.text"/></p>
