<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h2><spring:message code="${empty editedThesisMetadataId ? 'thesisEdit.add' : 'thesisEdit.edit'}"/></h2>
<%-- crpd.js puts the answers of the row, file and save handlers in these elements. --%>
<div id="thesisEditMessages"></div>
<div id="thesisEditMainForm"><jsp:include page="/WEB-INF/views/thesis/thesisEditMainForm.jsp"/></div>
