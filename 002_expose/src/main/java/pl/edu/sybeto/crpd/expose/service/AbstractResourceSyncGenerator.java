/*
 * Base for the services that write ResourceSync documents: it builds absolute URIs by expanding
 * controller templates against the configured base URL, and marshals a document into the stream
 * the repository opens for it. Subclasses build a Document and pass it to storeMainDocument or
 * storeChildDocument, which differ only in the flag handed to the repository; any failure is
 * rethrown as an unchecked exception naming the file.
 */
package pl.edu.sybeto.crpd.expose.service;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.regex.Pattern;

import javax.xml.transform.stream.StreamResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.oxm.Marshaller;
import org.springframework.web.util.UriComponentsBuilder;

import pl.edu.sybeto.crpd.expose.model.rs.Link;
import pl.edu.sybeto.crpd.expose.model.sitemaps.Document;
import pl.edu.sybeto.crpd.expose.web.DataController;
import pl.edu.sybeto.crpd.expose.web.ResourceSyncController;
import pl.edu.sybeto.crpd.persistence.model.ContentFile;
import pl.edu.sybeto.crpd.persistence.repository.ResourceSyncRepository;

abstract class AbstractResourceSyncGenerator {

	@Value("${webappBaseUrl}")
	String baseUri;

	@Autowired
	ResourceSyncRepository rsDocuments;

	@Autowired
	@Qualifier("ResourceSync")
	Marshaller marshaller;
	
	protected Link capabilityListLink() {
		return new Link(Link.Rel.UP, documentUri(ExposeConfiguration.CAPABILITY_LIST_FILENAME));
	}
	
	protected void storeMainDocument(Document doc, Date start) {
		doStoreDocument(doc, start, true);
	}

	protected void storeChildDocument(Document doc, Date start) {
		doStoreDocument(doc, start, false);
	}
	
	protected String documentUri(String filename) {
		return expandUri(ResourceSyncController.URI_TEMPLATE, filename);
	}

	protected String loc(Document doc) {
		return documentUri(doc.getFilename());
	}

	protected String loc(ContentFile file) {
		return expandUri(DataController.URI_TEMPLATE, 
				file.getThesisMetadataId(), 
				file.getFileId(),
				sanitizedFilename(file));
	}

	/**
	 * Any character other than an ASCII letter, digit, underscore or dot becomes an underscore, so
	 * "my thesis (v2).pdf" becomes "my_thesis__v2_.pdf".
	 */
	private static final Pattern SANITIZE_RE = Pattern.compile("[^\\w.]");
	
	private String sanitizedFilename(ContentFile file) {
		return SANITIZE_RE.matcher(file.getFilename()).replaceAll("_");
	}
	
	/**
	 * The values fill the template's variables in the order given.
	 */
	private String expandUri(String tmpl, Object... vals) {
		return UriComponentsBuilder.fromUriString(baseUri + tmpl).buildAndExpand(vals).toString();
	}

	/**
	 * The repository receives the filename, the start date and the capability name, such as
	 * CHANGE_LIST; the metadata and its capability must be set, and a NullPointerException raised
	 * while opening the stream is wrapped like any other failure.
	 */
	private void doStoreDocument(Document doc, Date start, boolean isMain) {
		try (OutputStream os = rsDocuments.outputStream(doc.getFilename(), start, doc.getMetadata().getCapability().name(), isMain)) {
			marshaller.marshal(doc, new StreamResult(os));
		} catch (RuntimeException | IOException e) {
			throw new StoreFailedException(doc, e);
		}
	}

	private static class StoreFailedException extends RuntimeException {
		private static final long serialVersionUID = 4516722422361056242L;
		
		private StoreFailedException(Document doc, Exception e) {
			super("Error storing " + doc.getFilename(), e);
		}
	}
}
