/*
 * Serves stored thesis content files over HTTP GET. The current mapping looks a file up by the
 * file id in its path. The deprecated test mapping resolves an institution code, an external
 * thesis id and a file name to the active content file, then delegates to the same method. Missing
 * objects raise ObjectNotFoundException, which this package's exception handler maps to 404.
 */
package pl.edu.sybeto.crpd.expose.web;

import java.io.IOException;
import java.io.OutputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.context.request.WebRequest;

import pl.edu.sybeto.crpd.persistence.common.ObjectNotFoundException;
import pl.edu.sybeto.crpd.persistence.model.ContentFile;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.InstitutionCode;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisContentRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisMetadataRepository;

@Controller
public class DataController {
	/**
	 * The file id segment excludes '-', so the first hyphen separates it from the file name, which
	 * may itself contain hyphens and dots. For example, /data/files/t1/abc-report-v2.pdf gives
	 * fileId abc and filename report-v2.pdf.
	 */
	public static final String URI_TEMPLATE = "/data/files/{thesis}/{fileId:[^-]+}-{filename:.+}";
	private static final String URI_TEMPLATE_TEST_TOP = "/data/test/{topCode}/{thesisId}/{filename:.+}";
	private static final String URI_TEMPLATE_TEST_SUB = "/data/test/{topCode}/{subCode}/{thesisId}/{filename:.+}";

	@Autowired InstitutionRepository institutions;

	@Autowired ThesisMetadataRepository metadata;

	@Autowired ThesisContentRepository contents;

	@Deprecated
	@RequestMapping(method = RequestMethod.GET, value = {URI_TEMPLATE_TEST_TOP, URI_TEMPLATE_TEST_SUB})
	void testGetContent(InstitutionCode code, @PathVariable String thesisId, @PathVariable String filename, WebRequest request, OutputStream response) throws IOException {
		// this url format is deprecated
		final Institution institution = institutions.findOneByCode(code.value());
		if(institution == null) throw new ObjectNotFoundException("Institution " + code);
		final ThesisMetadata thesis = metadata.findOneByCoreBasicOrgUnitInstitutionIdAndExternalId(institution.getId(), thesisId);
		if(thesis == null) throw new ObjectNotFoundException("Thesis " + code + "/" + thesisId);
		final ContentFile file = contents.getActiveContentFile(thesis.getId(), filename);
		if(file == null) throw new ObjectNotFoundException("File " + code + "/" + thesisId + "/" + filename);
		getContent(file.getFileId(), request, response);
	}

	@RequestMapping(method = RequestMethod.GET, value = URI_TEMPLATE)
	void getContent(@PathVariable String fileId, WebRequest request, OutputStream response) throws IOException {
		final ContentFile contentFile = contents.getContentFile(fileId);
		// checkNotModified compares the file's request date with the If-Modified-Since header. If
		// the client's copy is current, it prepares a 304 response, so no body is written.
		if(request.checkNotModified(contentFile.getRequestDate().getTime())) {
			// client has up-to-date version, nothing to send
		} else {
			contents.write(contentFile.getFileId(), response);
		}
	}
}
