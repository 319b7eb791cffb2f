/*
 * Builds ResourceSync resource lists of content files whose theses are committed, on a cron
 * schedule or on demand. The content repository passes each file to a fresh collector, which
 * gathers URLs into sets of at most Document.MAX_SIZE entries. If everything fits in one set, that
 * set is stored as the main resource list. Otherwise each full set is stored as a numbered child
 * document, and a sitemap index linking them becomes the main document.
 */
package pl.edu.sybeto.crpd.expose.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.expose.model.rs.Link;
import pl.edu.sybeto.crpd.expose.model.rs.Metadata;
import pl.edu.sybeto.crpd.expose.model.sitemaps.Document;
import pl.edu.sybeto.crpd.expose.model.sitemaps.SitemapIndex;
import pl.edu.sybeto.crpd.expose.model.sitemaps.URL;
import pl.edu.sybeto.crpd.expose.model.sitemaps.URLSet;
import pl.edu.sybeto.crpd.persistence.model.ContentFile;
import pl.edu.sybeto.crpd.persistence.repository.ThesisContentRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisMetadataRepository;

/**
 * Generates Resource List documents for content files of committed theses.
 */
@Service
public class ResourceListGenerator extends AbstractResourceSyncGenerator {
	private static final Logger log = LoggerFactory.getLogger(ResourceListGenerator.class);
	public static final String RESOURCE_LIST_FILENAME = "resourcelist.xml";
	private static final String RESOURCE_LIST_PATTERN= "resourcelist-%d-%d.xml";

	@Autowired ThesisMetadataRepository theses;

	@Autowired ThesisContentRepository contents;

	/**
	 * Defaults to true when the property is absent. When false, the cron trigger still fires but
	 * only logs.
	 */
	@Value("${generateResourceLists.scheduled:true}")
	boolean schedulingEnabled;

	@Scheduled(cron="${generateResourceLists.cron}")
	void scheduledGeneration() {
		try {
			if(schedulingEnabled) {
				log.info("Starting periodic Resource List generation");
				generateList();
			} else {
				log.info("periodic Resource List generation not run - disabled");
			}
		} catch(RuntimeException e) {
			log.error("Unexpected exception while generating Resource List", e);
		}
	}

	public void generateList() {
		contents.processFiles(new ResourceListCollector());
	}

	private URL url(Document doc) {
		return new URL(loc(doc));
	}

	private URL url(ContentFile file) {
		return new URL(loc(file), lastmod(file), Metadata.forResourceURL(file.getMd5(), file.getLength()));
	}

	private Date lastmod(ContentFile file) {
		return file.getRequestDate();
	}

	private class ResourceListCollector implements ThesisContentRepository.ContentFileHandler {
		/**
		 * All Resources included in the List document will have the same date attributed
		 */
		private final Date at = new Date();
		private final Metadata md = Metadata.forResourceList(at);
		private final Link indexLink = new Link(Link.Rel.INDEX, documentUri(RESOURCE_LIST_FILENAME));
		private final List<Link> links = Lists.newArrayList(capabilityListLink());
		private List<URL> urls = new ArrayList<>();
		private SitemapIndex index;

		@Override
		public void process(ContentFile file) {
			if(theses.findCommitted(file.getThesisMetadataId()) != null) {
				// a single URL set holds at most 50000 locations
				if(urls.size() >= Document.MAX_SIZE) {
					// The size is checked before adding, so a set is flushed only when another
					// file arrives. A list of exactly MAX_SIZE files stays a single document.
					startNextSet();
				}
				urls.add(url(file));
			}
		}

		private void startNextSet() {
			// On the first overflow the index is created and the index link is added before any
			// set is prepared. The first set and every later one are therefore given links that
			// include the index.
			if(index == null) {
				index = new SitemapIndex(RESOURCE_LIST_FILENAME, md, capabilityListLink());
				links.add(indexLink);
			}
			final Document urlset = prepareSet();
			storeChildDocument(urlset, at);
			index.add(url(urlset));
		}

		@Override
		public void finish() {
			// The last set, which may be empty, is always prepared. With no index it becomes the
			// main document under resourcelist.xml. Otherwise it is added as the final child
			// before the index is stored as the main document.
			final Document urlset = prepareSet();
			if(index == null) {
				storeMainDocument(urlset, at);
			} else {
				index.add(url(urlset));
				storeChildDocument(urlset, at);
				storeMainDocument(index, at);
			}
		}

		private Document prepareSet() {
			final Document set = new URLSet(nextFilename(), md, links, urls);
			// The buffer is replaced rather than cleared, leaving the list handed to the set
			// untouched.
			urls = new ArrayList<>();
			return set;
		}

		private int n = 0;
		private String filename = RESOURCE_LIST_FILENAME;

		private String nextFilename() {
			// Before an index exists the name stays resourcelist.xml. After that, names use the
			// run timestamp and a counter starting at 0, so at=1000 gives resourcelist-1000-0.xml,
			// then resourcelist-1000-1.xml.
			if(index != null) filename = String.format(RESOURCE_LIST_PATTERN, at.getTime(), n++);
			return filename;
		}
	}
}
