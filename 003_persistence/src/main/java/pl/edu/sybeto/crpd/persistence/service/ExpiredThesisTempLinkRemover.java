package pl.edu.sybeto.crpd.persistence.service;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.persistence.repository.ThesisTempLinkRepository;

@Service("expiredThesisTempLinkRemover")
public class ExpiredThesisTempLinkRemover {

    private static final Logger log = LoggerFactory.getLogger(ExpiredThesisTempLinkRemover.class);

    @Autowired
    private ThesisTempLinkRepository thesisTempLinkRepository;

    @Value("${thesisTempLink.validity.days}")
    private int thesisTempLinkValidityDays;

    /**
     * Links created up to the start of the day that is now minus the validity days are removed; the
     * repository covers whole days, so it is given the day before. For example, with 7 days and a
     * run on the 10th at 03:00, links created up to the 3rd at 00:00 are removed.
     */
    @Scheduled(cron = "${expiredThesisTempLinkRemoval.cron}")
    public void removeExpiredThesisTempLinks() {
        log.info("-- expiredThesisTempLinkRemoval -- start --");
        // A negative validity value moves the cutoff into the future.
        thesisTempLinkRepository.deleteAllByCreationDateLessEqualTo(DateUtils.addDays(new Date(), -thesisTempLinkValidityDays - 1));
        log.info("-- expiredThesisTempLinkRemoval -- end --");
    }
}
