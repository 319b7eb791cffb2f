/*
 * Spring configuration for the exposure component: it scans its package for components, defines a
 * JAXB marshaller for sitemap URL sets and indexes, and after construction writes two static
 * ResourceSync documents into the ResourceSync repository. Each document is read from a classpath
 * resource next to this class, has its ${...} placeholders filled from the environment, and is
 * stored under its file name with the current date and its capability name.
 */
package pl.edu.sybeto.crpd.expose.service;

import static pl.edu.sybeto.crpd.expose.model.rs.Metadata.Capability.CAPABILITY_LIST;
import static pl.edu.sybeto.crpd.expose.model.rs.Metadata.Capability.SOURCE_DESCRIPTION;

import com.google.common.base.Charsets;
import com.google.common.io.Resources;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;

import pl.edu.sybeto.crpd.expose.model.rs.Metadata.Capability;
import pl.edu.sybeto.crpd.expose.model.sitemaps.SitemapIndex;
import pl.edu.sybeto.crpd.expose.model.sitemaps.URLSet;
import pl.edu.sybeto.crpd.persistence.repository.ResourceSyncRepository;

/**
 * Configuration for Exposure component
 */
@Configuration
@ComponentScan
public class ExposeConfiguration {
	/**
	 * Package-visible, unlike the source description name, so code in this package can refer to
	 * the capability list document name.
	 */
	static final String CAPABILITY_LIST_FILENAME = "capabilitylist.xml";
	private static final String SOURCE_DESCRIPTION_FILENAME = "description.xml";

	@Autowired Environment env;
	@Autowired ResourceSyncRepository rsDocs;

	@Bean @Qualifier("ResourceSync")
	Jaxb2Marshaller resourceSyncMarshaller() {
		final Jaxb2Marshaller marshaller = new Jaxb2Marshaller();
		marshaller.setClassesToBeBound(new Class<?>[]{URLSet.class, SitemapIndex.class});
		return marshaller;
	}

	@PostConstruct
	void storeStaticDocuments() throws IOException {
		storeDocument(CAPABILITY_LIST_FILENAME, CAPABILITY_LIST);
		storeDocument(SOURCE_DESCRIPTION_FILENAME, SOURCE_DESCRIPTION);
	}

	private void storeDocument(String filename, Capability type) throws IOException {
		try(final OutputStream os = rsDocs.outputStream(filename, new Date(), type.name(), true)) {
			// resolveRequiredPlaceholders throws if a placeholder has no value, so startup fails
			// instead of storing unresolved text. The text is read and written as UTF-8.
			os.write(env.resolveRequiredPlaceholders(
					Resources.toString(Resources.getResource(getClass(), filename), Charsets.UTF_8))
					.getBytes(Charsets.UTF_8));
		}
	}
}
