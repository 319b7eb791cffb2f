/*
 * Builds a random test data set: two mock universities with four basic units, 196 further basic
 * units, and 10000 theses spread over all 200 units, each thesis sharing the same two generated
 * content files. With save set, the database is first wiped through DbCleaner and every
 * institution and thesis is persisted, with follow-up updates for some theses. Without save, the
 * objects are only built and logged. Parent institutions are saved before the children that
 * reference them.
 */
package pl.edu.sybeto.crpd.webapp.console;

import static com.google.common.collect.Lists.newArrayList;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.persistence.dto.UserContext;
import pl.edu.sybeto.crpd.persistence.model.CommitState;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.Person;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadataCore;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisRepository;
import pl.edu.sybeto.crpd.persistence.testUtil.DbCleaner;

@Service
public class TestDataGenerator {
  private final static Logger log = LoggerFactory.getLogger(TestDataGenerator.class);

  /**
   * opiId values of the two mock universities; TestInstitutionController looks them up by these
   * ids.
   */
  public final static int UNIVERSITY_OPI_ID_FOR_OPI_MOCK_1 = 10000;
  public final static int UNIVERSITY_OPI_ID_FOR_OPI_MOCK_2 = 10009;

  @Autowired
  private InstitutionRepository institutionRepository;

  @Autowired
  private ThesisRepository thesisRepository;

  @Autowired
  private PasswordEncoder passwordEncoder;

  @Autowired
  private DbCleaner dbCleaner;

  public void generateTestData(boolean save) {
    try {
      // Content files live in a temp directory that is deleted once all theses are created, or
      // when creating them fails.
      File tempDir = Files.createTempDir();
      try {
        // The database is cleared only when saving, so a dry run leaves existing data in place.
        if (save)
          dbCleaner.clean();
        List<File> contentFiles = createContentFiles(tempDir, 2);

        createTheses(contentFiles, save);
      } finally {
        FileUtils.deleteDirectory(tempDir);
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private void createTheses(List<File> contentFiles, boolean save) throws IOException {
    // Target total of basic units. The four basic units from the mock set are subtracted, so 196
    // random units plus those four give exactly 200.
    int numberOfBasicOrgUnits = 200;

    List<Institution> specOpiMockInstitutions = createInstitutionsForOpiMock(save);
    List<Institution> specOpiMockBasicOrgUnits = extractBasicOrgUnits(specOpiMockInstitutions);

    List<Institution> basicOrgUnits = createInstitutions(numberOfBasicOrgUnits - specOpiMockBasicOrgUnits.size(), save);
    basicOrgUnits.addAll(specOpiMockBasicOrgUnits);


    log.info("creating theses...");
    // The loop index doubles as externalId and drives the modulo patterns. Every 50th thesis (i =
    // 0, 50, ...) is PENDING, every 10th gets a second author, and save-time updates follow i % 2
    // and i % 4.
    for (int i = 0; i < 10000; i++) {
      ThesisMetadata thesisMetadata = new ThesisMetadata();
      thesisMetadata.setCommitState(i % 50 == 0 ? CommitState.PENDING : CommitState.COMMITTED);

      thesisMetadata.setExternalId(i + "");

      ThesisMetadataCore core = new ThesisMetadataCore();
      // A fresh Random picks uniformly from all 200 units, the mock ones included.
      core.setBasicOrgUnit(basicOrgUnits.get(new Random().nextInt(basicOrgUnits.size())));
      core.setAuthors(newArrayList(createPerson(i)));
      if (i % 10 == 0)
        core.addAuthor(createPerson(i)); //additional author to every 10th thesis

      core.setReviewers(newArrayList(createPerson(i), createPerson(i)));

      core.setSupervisors((i % 2 == 0) ? newArrayList(createPerson(i)) : newArrayList(createPerson(i)));


      // Title length cycles from 20 to 69 letters with i; for example, i = 73 gives 20 + 23 = 43
      // letters.
      core.setTitle(capitalize(RandomStringUtils.randomAlphabetic(20 + i % 50)));
      // randomInt is 1-based, so years fall in 2001 to 2013, months in 1 to 12 and days in 1 to
      // 28, which keeps every date valid.
      core.setDefenceDate(new LocalDate(2000 + randomInt(13), randomInt(12), randomInt(28)));


      thesisMetadata.setCore(core);

      if (save) {
        thesisRepository.saveOrUpdateThesis(thesisMetadata, contentFiles, new UserContext("testDataGenerator", "127.0.0.1"));
        generateUpdateRequests(i, thesisMetadata, contentFiles);
      }

      log.info(thesisMetadata.toString());

    }
  }

  private List<Institution> extractBasicOrgUnits(List<Institution> specInstitutions) {
    List<Institution> basicOrgUnits = newArrayList();
    for (Institution institution : specInstitutions) {
      if (institution.isBasicOrgUnit())
        basicOrgUnits.add(institution);
    }
    return basicOrgUnits;
  }

  /**
   * Both updates re-save the same object through saveOrUpdateThesis. Counting the first save, i =
   * 4 is saved three times (title, then author first names), i = 2 twice and i = 1 once.
   */
  private void generateUpdateRequests(int i, ThesisMetadata thesisMetadata, List<File> contentFiles) throws IOException {
    if (i % 2 == 0) { //let's act as user who changes title of every second thesis
      thesisMetadata.getCore().setTitle(thesisMetadata.getCore().getTitle() + " " + capitalize(RandomStringUtils.randomAlphabetic(10)));
      thesisRepository.saveOrUpdateThesis(thesisMetadata, contentFiles,
              new UserContext("testDataGenerator", "127.0.0.1"));
    }

    if (i % 4 == 0) { //let's act as user who changes author of every also fourth thesis
      thesisMetadata.getCore().getAuthors().get(0).setFirstNames(capitalize(RandomStringUtils.randomAlphabetic(10)));
      thesisRepository.saveOrUpdateThesis(thesisMetadata, contentFiles,
              new UserContext("testDataGenerator", "127.0.0.1"));
    }
  }

  private int randomInt(int max) {
    // Returns a value from 1 to max inclusive, never 0.
    return 1 + new Random().nextInt(max);
  }

  private Person createPerson(int i) {
    // The two name parts have lengths 5 + i % 5 and 7 + (i + 3) % 5; for i = 0 that is 5 and 10
    // letters.
    return new Person(capitalize(RandomStringUtils.randomAlphabetic(5 + i % 5)), capitalize(RandomStringUtils.randomAlphabetic(7 + (i + 3) % 5)));
  }

  private String capitalize(String str) {
    // Lower-casing first means only the initial letter ends up upper-case, whatever mix the random
    // letters had.
    return StringUtils.capitalize(str.toLowerCase());
  }


  private List<Institution> createInstitutionsForOpiMock(boolean save) {
    log.info("creating institutions consistent with opi-mock");
    // Two non-basic universities carry the mock opiIds. The first gets basic children 10010 and
    // 10011, and the second gets 10001 and 10002.
    Institution parent1 = createInstitution(false, UNIVERSITY_OPI_ID_FOR_OPI_MOCK_1);

    Institution parent2 = createInstitution(false, UNIVERSITY_OPI_ID_FOR_OPI_MOCK_2);

    // Parents are saved before the children that point at them.
    if (save)
      institutionRepository.save(newArrayList(parent1, parent2));

    Institution child1 = createInstitution(true, 10010);
    child1.setParentInstitution(parent1);

    Institution child2 = createInstitution(true, 10011);
    child2.setParentInstitution(parent1);


    Institution basicOrgUnit1 = createInstitution(true, 10001);
    basicOrgUnit1.setParentInstitution(parent2);

    Institution basicOrgUnit2 = createInstitution(true, 10002);
    basicOrgUnit2.setParentInstitution(parent2);

    if (save)
      institutionRepository.save(newArrayList(child1, child2, basicOrgUnit1, basicOrgUnit2));

    return newArrayList(parent1, parent2, child1, child2, basicOrgUnit1, basicOrgUnit2);
  }


  /**
   * Creates numberOfInst basic units with opiIds 0 to numberOfInst - 1, plus numberOfInst / 20
   * parent candidates. A parent picked for a child is marked non-basic. Parents are saved once
   * before children reference them and again afterwards, so the changed flag is stored.
   */
  private List<Institution> createInstitutions(int numberOfInst, boolean save) {
    List<Institution> institutions = newArrayList();

    log.info("creating parent institutions...");
    List<Institution> parentInstitutions = createParentInstitutions(numberOfInst);

    if (save)
      institutionRepository.save(parentInstitutions);

    log.info("creating basic org unit institutions...");
    for (int i = 0; i < numberOfInst; i++) {

      Institution institution = createInstitution(true, i);

      // For indices 0 to 5, this gives a parent to 0, 2, 3 and 4 but not to 1 and 5, about two
      // thirds overall.
      if (i % 2 == 0 || i % 3 == 0) {
        // If numberOfInst is below 20 there are no parents, and nextInt(0) throws
        // IllegalArgumentException.
        Institution parentInstitution = parentInstitutions.get(new Random().nextInt(parentInstitutions.size()));
        parentInstitution.setBasicOrgUnit(false);

        institution.setParentInstitution(parentInstitution);
      }

      institutions.add(institution);
    }

    if (save) {
      institutionRepository.save(parentInstitutions);
      institutionRepository.save(institutions);
    }

    return institutions;
  }

  private List<Institution> createParentInstitutions(int numberOfAllSubInst) {
    List<Institution> parentInstitutions = newArrayList();
    // With 196 sub-units this makes 196 / 20 = 9 parents with opiIds 197 to 205, placed after the
    // sub-units' 0 to 195 so the ranges don't overlap.
    for (int i = 0; i < numberOfAllSubInst / 20; i++) {
      parentInstitutions.add(createInstitution(true, numberOfAllSubInst + 1 + i));
    }
    return parentInstitutions;
  }

  private Institution createInstitution(boolean basicOrgUnit, int i) {
    Institution institution = new Institution();
    institution.setBasicOrgUnit(basicOrgUnit);
    // The code is the numeric id followed by eight random letters.
    institution.setCode(i + RandomStringUtils.randomAlphabetic(8));
    institution.setName(capitalize(RandomStringUtils.randomAlphabetic(20 + i % 50)));
    institution.setOpiId(i + "");
    // Every institution gets a token derived by PasswordEncoder from the same fixed string.
    institution.resetToken(passwordEncoder.encode("pass"));
    log.info(institution.toString());
    return institution;
  }

  private List<File> createContentFiles(File tempDir, int numberOfContentFiles) throws IOException {
    List<File> contentFiles = newArrayList();
    for (int i = 0; i < numberOfContentFiles; i++) {
      // Random eight-letter file names; each file holds 1 to 3000 random letters.
      File f = new File(tempDir, RandomStringUtils.randomAlphabetic(8) + ".txt");

      try (FileWriter writer = new FileWriter(f)) {
        writer.write(RandomStringUtils.randomAlphabetic(randomInt(3000)));
      }

      contentFiles.add(f);
    }
    return contentFiles;
  }

}
