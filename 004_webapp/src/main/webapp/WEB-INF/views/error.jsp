<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h2><spring:message code="error.title"/></h2>
<p><spring:message code="error.text"/></p>
<p><a href="<c:url value="/"/>"><spring:message code="error.home"/></a></p>
