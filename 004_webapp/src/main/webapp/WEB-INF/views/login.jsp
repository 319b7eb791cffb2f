<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h2><spring:message code="login.title"/></h2>
<c:set var="loginException" value="${sessionScope.SPRING_SECURITY_LAST_EXCEPTION}"/>
<c:if test="${param.error != null and not empty loginException}">
    <%-- The security/exception classes carry a loginMessages code, the local admin's wrong password is Spring's
         BadCredentialsException; other exceptions show their own text. --%>
    <c:catch><c:set var="loginErrorCode" value="${loginException.messageCode}"/><c:set var="loginErrorArguments" value="${loginException.messageArguments}"/></c:catch>
    <c:if test="${empty loginErrorCode and loginException['class'].simpleName == 'BadCredentialsException'}"><c:set var="loginErrorCode" value="loginError.badCredentials"/></c:if>
    <p><b><spring:message code="${loginErrorCode}" arguments="${loginErrorArguments}" text="${loginException.message}"/></b></p>
</c:if>
<c:if test="${param.logout != null}"><p><spring:message code="login.loggedOut"/></p></c:if>
<form action="<c:url value="/login"/>" method="post">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <p><label><spring:message code="login.username"/> <input type="text" name="username" autofocus/></label></p>
    <p><label><spring:message code="login.password"/> <input type="password" name="password"/></label></p>
    <button type="submit"><spring:message code="login.submit"/></button>
</form>
