<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:if test="${not empty thesisForm.contentFiles}">
    <h3><spring:message code="thesisEdit.savedFiles"/></h3>
    <c:set var="editUrl" value="${pageContext.request.contextPath}/theses/edit/"/>
    <c:forEach items="${thesisForm.contentFiles}" var="file" varStatus="s">
        <c:choose>
            <c:when test="${thesisForm.isContentFileDeleted(file.fileId)}"><div><del><c:out value="${file.filename}"/></del> <spring:message code="thesisEdit.fileDeleted"/></div></c:when>
            <c:otherwise><div><c:out value="${file.filename}"/> (${file.length} B)
                <button type="button" onclick="crpd.post(this, '${editUrl}deleteContentFile?index=${s.index}', 'thesisEditSavedContentFiles')"><spring:message code="thesisEdit.deleteFile"/></button></div></c:otherwise>
        </c:choose>
    </c:forEach>
</c:if>
