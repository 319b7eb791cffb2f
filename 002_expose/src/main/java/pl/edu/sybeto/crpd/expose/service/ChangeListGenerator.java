/*
 * Writes change lists covering committed deposit requests made since the previous list, and keeps
 * an index of recent lists. Each run reads the stored index, or failing that the resource list's
 * time, to find where the last window ended. It then collects created and deleted file entries
 * from later requests and, if enough have built up, stores them as a new closed list plus a
 * rewritten index. A request's changes come from comparing its files with those of the latest
 * earlier request for the same thesis.
 */
package pl.edu.sybeto.crpd.expose.service;

import com.google.common.base.Function;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.oxm.Unmarshaller;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.expose.model.rs.Link;
import pl.edu.sybeto.crpd.expose.model.rs.Metadata;
import pl.edu.sybeto.crpd.expose.model.sitemaps.Document;
import pl.edu.sybeto.crpd.expose.model.sitemaps.SitemapIndex;
import pl.edu.sybeto.crpd.expose.model.sitemaps.URL;
import pl.edu.sybeto.crpd.expose.model.sitemaps.URLSet;
import pl.edu.sybeto.crpd.persistence.common.ObjectNotFoundException;
import pl.edu.sybeto.crpd.persistence.model.CommitState;
import pl.edu.sybeto.crpd.persistence.model.ContentFile;
import pl.edu.sybeto.crpd.persistence.model.ThesisDepositRequest;
import pl.edu.sybeto.crpd.persistence.repository.ThesisDepositRequestRepository;

@Service
public class ChangeListGenerator extends AbstractResourceSyncGenerator {
	private final static Logger log = LoggerFactory.getLogger(ChangeListGenerator.class);
	private static final int SIZE_LIMIT = Document.MAX_SIZE;

	/**
	 * UP_TO_LIMIT fetches the oldest MAX_SIZE requests in creation order; PREV fetches only the
	 * newest matching request.
	 */
	private static final PageRequest 
		UP_TO_LIMIT = new PageRequest(0, Document.MAX_SIZE, Sort.Direction.ASC, "creationDate"),
		PREV = new PageRequest(0, 1, Sort.Direction.DESC, "creationDate");

	private static final String CHANGE_LIST_FILENAME = "changelist.xml";
	private final static String CHANGE_LIST_PATTERN = "changelist-%d.xml";

	private final static long PROCESSING_LIMIT = TimeUnit.MINUTES.toMillis(1); // deposits newer than this are left for a later run
	/**
	 * A run with too few changes is skipped unless its window opened at least MAX_WAIT ago; index
	 * entries whose window ended more than MAX_AGE ago are dropped.
	 */
	private final static long MAX_WAIT = TimeUnit.DAYS.toMillis(7);
	private final static int MIN_CHANGES = 100;
	private final static long MAX_AGE = TimeUnit.DAYS.toMillis(365);

	@Autowired
	@Qualifier("ResourceSync")
	Unmarshaller unmarshaller;

	@Autowired
	ThesisDepositRequestRepository requests;

	@Value("${generateChangeLists.scheduled:true}")
	boolean schedulingEnabled;

	/**
	 * Failures are logged here rather than propagated, and setting generateChangeLists.scheduled
	 * to false turns the run into a no-op.
	 */
	@Scheduled(cron = "${generateChangeLists.cron}")
	void scheduledGeneration() {
		try {
			if (schedulingEnabled) {
				log.info("Starting periodic Change List generation");
				generateList(MIN_CHANGES);
			} else {
				log.info("periodic Change List generation not run - disabled");
			}
		} catch (RuntimeException | IOException e) {
			log.error("Unexpected exception while generating Change List", e);
		}
	}

	/**
	 * With the scheduled minimum of 100, 40 changes in a window opened three days ago are skipped,
	 * but the same 40 after eight days are written; a caller passing 0 writes whenever at least
	 * one change exists.
	 */
	public void generateList(int minChanges) throws IOException {
		SitemapIndex currIndex = currentIndex();
		Date from = from(currIndex);
		if (from == null) {
			log.info("Skipping Change List generation, no baseline.");
			return;
		}

		List<URL> urls = findChanges(from);
		int changeCount = urls.size();
		long age = System.currentTimeMillis() - from.getTime();
		if (urls.isEmpty() || (changeCount < minChanges && age < MAX_WAIT)) {
			log.info("Skipping Change List generation, only {} changes since {}", changeCount, from);
			return;
		}
		
		// The file name carries the window start in epoch milliseconds, and the list ends at the
		// last entry's time, which the next run reads back as its start.
		URLSet newList = new URLSet(String.format(CHANGE_LIST_PATTERN, from.getTime()), 
				Metadata.forClosedChangeList(from, urls.get(urls.size() - 1).getLastmod()),
				listLinks(),
				urls);
		
		storeChildDocument(newList, from);

		storeNewIndex(currIndex, newList);
	}

	/**
	 * Keeps old entries whose window ends within the last 365 days, appends the new list and dates
	 * the index from the earliest kept entry; one entry is always appended, so the stored index is
	 * never empty when from reads its last entry.
	 */
	private void storeNewIndex(SitemapIndex old, URLSet newChanges) {
		List<URL> newurls = new ArrayList<>();
		if (old != null) {
			Date oldest = new Date(System.currentTimeMillis() - MAX_AGE);
			List<URL> urls = old.getSitemaps();
			for (URL url : urls) {
				if (url.getMetadata().getUntil().after(oldest)) {
					newurls.add(url);
				}
			}
		}
		newurls.add(url(newChanges));

		Date from = newurls.get(0).getMetadata().getFrom();
		SitemapIndex newIndex = new SitemapIndex(CHANGE_LIST_FILENAME, 
				Metadata.forOpenChangeList(from),
				capabilityListLink());
		newIndex.addAll(newurls);

		storeMainDocument(newIndex, from);
	}

	private List<URL> findChanges(Date from) {
		List<URL> urls = new ArrayList<>();
		Date to = new Date(System.currentTimeMillis() - PROCESSING_LIMIT);

		boolean overflow = false;
		List<ThesisDepositRequest> reqs = requests.findByCreationDateBetween(from, to, UP_TO_LIMIT);
		// A full page means more requests may follow, so the result counts as cut off even when
		// fewer URLs were collected.
		overflow = reqs.size() == UP_TO_LIMIT.getPageSize();

		for (ThesisDepositRequest req : reqs) {
			if (req.getCommitState() != CommitState.COMMITTED) {
				continue;
			}
			urls.addAll(listChanges(req));
			if (urls.size() >= SIZE_LIMIT) {
				overflow = true;
				break;
			}
		}

		// If all entries share one timestamp, for example one request with more changes than the
		// limit, trimming empties the list and generateList skips the run.
		if (overflow) {
			trim(urls);
			if (urls.isEmpty())
				log.error("Cannot generate a Change List");
		}

		return urls;
	}

	// drops the tail beyond the limit plus all trailing entries sharing the last removed timestamp
	private void trim(List<URL> urls) {
		// With 50,003 entries atLeast is 3; after those three go, removal continues while entries
		// share the last removed time, so no request is split and the list ends before that
		// timestamp. With at most MAX_SIZE entries, the last timestamp group is still removed.
		int atLeast = Math.max(1, urls.size() - SIZE_LIMIT);
		Date prev = null;
		ListIterator<URL> it = urls.listIterator(urls.size());
		while (it.hasPrevious()) {
			URL u = it.previous();
			if (atLeast <= 0 && !u.getLastmod().equals(prev)) {
				break;
			}
			it.remove();
			prev = u.getLastmod();
			atLeast--;
		}
	}

	private URL url(Document list) {
		return new URL(loc(list), Metadata.forChangeListURL(list.getMetadata()));
	}

	/**
	 * A missing index means no change list was written yet; null makes from fall back to the
	 * resource list.
	 */
	private SitemapIndex currentIndex() throws IOException {
		try (InputStream in = rsDocuments.findOneAsResource(CHANGE_LIST_FILENAME).getInputStream()) {
			return (SitemapIndex) unmarshaller.unmarshal(new StreamSource(in));
		} catch (ObjectNotFoundException e) {
			return null;
		}
	}
	
	/**
	 * Null when no resource list exists, which makes generateList skip for lack of a baseline.
	 */
	private Date resourceListDate() throws IOException {
		try (InputStream in = rsDocuments.findOneAsResource(ResourceListGenerator.RESOURCE_LIST_FILENAME).getInputStream()) {
			Document document = (Document) unmarshaller.unmarshal(new StreamSource(in));
			return document.getMetadata().getAt();
		} catch (ObjectNotFoundException e) {
			return null;
		}
	}

	private Date from(SitemapIndex index) throws IOException {
		if (index != null) {
			List<URL> maps = index.getSitemaps();
			return maps.get(maps.size() - 1).getMetadata().getUntil();
		} else {
			return resourceListDate();
		}
	}

	private List<URL> listChanges(ThesisDepositRequest req) {
		return new Changes(req).listChanges();
	}

	private List<Link> listLinks() {
		return Arrays.asList(capabilityListLink(), new Link(Link.Rel.INDEX, documentUri(CHANGE_LIST_FILENAME)));
	}

	/**
	 * Compares files by id: a file only in the earlier request is deleted and one only in this
	 * request is created, so earlier {a, b} and current {b, c} give deleted a, then created c.
	 * Files present in both yield no entry, and every entry is dated with this request's creation
	 * time.
	 */
	private class Changes {
		private Date lastmod;
		private Map<String, ContentFile> prev, curr;

		private Changes(ThesisDepositRequest req) {
			this.lastmod = req.getCreationDate();
			this.prev = byId(previousContentFiles(req));
			this.curr = byId(currentContentFiles(req));
		}

		/**
		 * Maps.uniqueIndex throws when two files share an id, which aborts the whole run.
		 */
		private Map<String, ContentFile> byId(List<ContentFile> fs) {
			return Maps.uniqueIndex(fs, new Function<ContentFile, String>() {
				@Override
				public String apply(ContentFile f) {
					return f.getFileId();
				}
			});
		}

		private List<URL> listChanges() {
			List<URL> urls = new ArrayList<>();
			urls.addAll(deleted());
			urls.addAll(created());
			return urls;
		}

		private Collection<? extends URL> created() {
			List<URL> urls = new ArrayList<>();
			for (ContentFile cf : curr.values()) {
				if (!prev.containsKey(cf.getFileId())) {
					urls.add(new URL(loc(cf), lastmod, Metadata.forChangeCreated(cf.getMd5(), cf.getLength())));
				}
			}
			return urls;
		}

		private Collection<? extends URL> deleted() {
			List<URL> urls = new ArrayList<>();
			for (ContentFile cf : prev.values()) {
				if (!curr.containsKey(cf.getFileId())) {
					urls.add(new URL(loc(cf), lastmod, Metadata.forChangeDeleted()));
				}
			}
			return urls;
		}

		private List<ContentFile> currentContentFiles(ThesisDepositRequest req) {
			return req.getContentFiles();
		}

		/**
		 * With no earlier request, every current file counts as created.
		 */
		private List<ContentFile> previousContentFiles(ThesisDepositRequest req) {
		// latest earlier request for the same thesis: sort by creation date desc, take first
		List<ThesisDepositRequest> reqs = requests
				.findByThesisMetadataIdAndCreationDateLessThan(req.getThesisMetadataId(), req.getCreationDate(), PREV);

		if (!reqs.isEmpty()) {
			return reqs.get(0).getContentFiles();
		} else {
			return Collections.emptyList();
		}
	}
		
	}
}
