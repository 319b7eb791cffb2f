/*
 * Harvests thesis records from institutional OAI-PMH servers and saves them through the thesis
 * repository. A cron run (if enabled) or an asynchronous call walks every stored server. Each
 * server is asked for records from its last harvest date up to yesterday, page by page via
 * resumption tokens. Each record's metadata goes to the extractor registered for its XML namespace
 * and is kept only if its university's institution id matches the server's. The record's ORE map
 * is then fetched, its resources are downloaded into a temporary directory and saved with the
 * metadata, and today's date becomes the server's latest harvest date.
 */
package pl.edu.sybeto.crpd.deposit.harvest;

import com.google.common.base.Function;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.apache.commons.io.FileUtils;
import org.dom4j.Element;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.persistence.dto.UserContext;
import pl.edu.sybeto.crpd.persistence.model.InstitutionalServer;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionalServerRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisRepository;

import se.kb.oai.OAIException;
import se.kb.oai.pmh.ErrorResponseException;
import se.kb.oai.pmh.OaiPmhServer;
import se.kb.oai.pmh.Record;
import se.kb.oai.pmh.RecordsList;

@Service
public class OAIHarvester {
	private static final Logger log = LoggerFactory.getLogger(OAIHarvester.class);
	
	private static final String TMPDIR_PREFIX = "oai";
	private static final String ORE_PREFIX = "ore";
	
	/**
	 * Every thesis saved by the harvester is recorded under this one fixed user context.
	 */
	private static final UserContext USER_CTX = new UserContext("harvester", "127.0.0.1");
	
	private InstitutionalServerRepository servers;
	private ThesisRepository theses;
	/**
	 * Keyed by the namespace URI each extractor reports; built once in the constructor.
	 */
	private Map<String, MetadataExtractor> extractors; 
	
	/**
	 * Defaults to true when the property is absent, and only gates the scheduled run, not
	 * harvestAll.
	 */
	@Value("${harvestOAIServers.scheduled:true}")
	boolean schedulingEnabled;
	
	
	@Autowired
	OAIHarvester(InstitutionalServerRepository servers, ThesisRepository theses, List<MetadataExtractor> extractors) {
		this.servers = servers;
		this.theses = theses;
		this.extractors = byNs(extractors);
	}
	
	/**
	 * Maps.uniqueIndex throws IllegalArgumentException when two extractors report the same
	 * namespace, so construction fails on duplicates.
	 */
	private static Map<String, MetadataExtractor> byNs(List<MetadataExtractor> extractors) {
		return Maps.uniqueIndex(extractors, new Function<MetadataExtractor, String>() {
			@Override
			public String apply(MetadataExtractor e) {
				return e.namespaceURI();
			}
		});
	}
	
	@Scheduled(cron = "${harvestOAIServers.cron}") 
	void scheduledHarvesting() {
		if(schedulingEnabled) {
			log.info("Starting scheduled OAI harvesting");
			int total = harvestAllServers();
			log.info("Sheduled harvesting finished - {} records harvested", total);				
		} else {
			log.info("Scheduled OAI harvesting not run - disabled");
		}
	}
		
	@Async
	public Future<Integer> harvestAll() {
		return new AsyncResult<Integer>(harvestAllServers());
	}
	
	/**
	 * A failure on one server is logged and the loop moves on; that server's harvest date is not
	 * advanced, because harvest throws before saving it.
	 */
	private int harvestAllServers() {
		int total = 0;
		for(InstitutionalServer s: servers.findAll()) {
			try {
				total += harvest(s);
			} catch (Exception e) {
				log.warn("Harvesting from OAI server {} failed", s.getBaseURL(), e);
			}
		}
		return total;
	}
	
	/**
	 * from is the stored date, or null on the first run so there is no lower bound, and until is
	 * yesterday. If today is day D, this run ends at D-1 and the next run starts from D.
	 */
	private int harvest(InstitutionalServer server) throws OAIException, IOException {
		 log.info("Harvesting from OAI server {}", server.getBaseURL());
		 LocalDate today = LocalDate.now();
		 int total = harvest(server.getBaseURL(), server.getMetadataPrefix(), server.getInstitutionId(), 
				 server.getLatestHarvestDate()!=null?server.getLatestHarvestDate().toString():null, today.minusDays(1).toString());
		 server.setLatestHarvestDate(today);
		 servers.save(server);
		 log.info("Harvested {} records from OAI server {}", total, server.getBaseURL());
		 return total;
	}
	
	
	private int harvest(String baseURL, String metadataPrefix, String instId, String from, String until) throws OAIException, IOException {
		int total = 0;
		OaiPmhServer server = new OaiPmhServer(baseURL);
		RecordsList rl;
		try {
			rl = server.listRecords(metadataPrefix, from, until, null);
		} catch (ErrorResponseException e) {
			// noRecordsMatch answers a window with nothing new: an empty harvest, not a failure
			if (!ErrorResponseException.NO_RECORDS_MATCH.equals(e.getCode())) {
				throw e;
			}
			rl = null;
		}
		// After each page, a non-null resumption token fetches the next page; a null token ends
		// the loop.
		while(rl!=null) {
			for(Record r: rl.asList()) {
				// Each record gets its own temporary directory, removed in the finally block even
				// when the record is skipped.
				Path tmp = Files.createTempDirectory(TMPDIR_PREFIX);
				try {
					ThesisMetadata md = thesisMetadata(r.getMetadata());
					if(verifyAuthorization(md, instId)) {
						Element oreMap = server.getRecord(r.getHeader().getIdentifier(), ORE_PREFIX).getMetadata();
						List<Path> fs = downloadThesisContent(oreMap, tmp);
						saveThesis(md, fs);						
					}
				} catch (RuntimeException e) {
					 log.warn("Record {} is invalid, skipping it. Maybe the institution is not a basic org unit or the thesis files are not accessible?", 
							 r.getHeader().getIdentifier(), e);
				} finally {
					FileUtils.deleteDirectory(tmp.toFile());
				}
			}
			// Counts every listed record on the page, including ones rejected or skipped.
			total+=rl.size();
			rl = rl.getResumptionToken()!=null?server.listRecords(rl.getResumptionToken()):null;
		}
		return total;
	}
	
	private static boolean verifyAuthorization(ThesisMetadata md, String instId) {
		// A null anywhere in this chain raises NullPointerException, which the record loop logs as
		// an invalid record.
		if(md.getCore().getUniversity().getInstitutionId().equals(instId)) {
			return true;
		}
		log.warn("No authorization to save a thesis for {}, not a part of institution with id={}", md.getCore().getBasicOrgUnit(), instId);
		return false;		
	}
	
	private ThesisMetadata thesisMetadata(Element oaiMetadata) {
		return extractorFor(oaiMetadata.getNamespaceURI()).extractMetadata(oaiMetadata);
	}
	
	/**
	 * An unknown namespace throws IllegalArgumentException, which the record loop catches and logs
	 * before skipping the record.
	 */
	private MetadataExtractor extractorFor(String namespaceURI) {
		MetadataExtractor e = extractors.get(namespaceURI);
		if(e!=null) {
			return e;
		} else {
			throw new IllegalArgumentException("Unsupported XML namespace "+namespaceURI);
		}
	}
	
	/**
	 * The returned paths lie inside target, so they exist only until the caller deletes the
	 * temporary directory.
	 */
	private static List<Path> downloadThesisContent(Element ore, Path target) throws IOException {
		OREResourceDownloader tool = new OREResourceDownloader(target);
		tool.download(ore);
		return tool.getDownloadedResources();
	}
	
	private void saveThesis(ThesisMetadata tmd, List<Path> filePaths ) throws IOException {
		Collection<File> contentFiles = new ArrayList<>(filePaths.size());
		for(Path path: filePaths) {
			contentFiles.add(path.toFile());
		}
		theses.saveOrUpdateThesis(tmd, contentFiles ,USER_CTX);
	}
	
	
}
