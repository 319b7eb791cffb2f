/*
 * Creates and removes the per-institution access tokens. `regenerateToken` draws a random
 * alphanumeric string, stores only its `PasswordEncoder` encoding on the institution and returns
 * the plain value; the plain token is not persisted. `clearToken` loads the institution, clears
 * the token and saves.
 */
package pl.edu.sybeto.crpd.webapp.institution;

import java.security.SecureRandom;

import org.apache.commons.lang3.RandomStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;

@Service("institutionTokenGenerator")
public class InstitutionTokenGenerator {

    /**
     * One shared `SecureRandom` picks both the token length and its characters.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Autowired
    private InstitutionRepository institutionRepository;

    /**
     * Loads, generates, encodes, stores and saves, in that order. A repeat call replaces the
     * stored encoding, so any earlier token no longer matches.
     */
    public String regenerateToken(String institutionId) {
        Institution institution = institutionRepository.getOne(institutionId);
        String newToken = generateToken(institutionId);
        String encodedToken = passwordEncoder.encode(newToken);
        institution.resetToken(encodedToken);
        institutionRepository.save(institution);
        return newToken;
    }

    public void clearToken(String institutionId) {
        Institution institution = institutionRepository.getOne(institutionId);
        institution.clearToken();
        institutionRepository.save(institution);
    }

    // alphanumeric token of 12 to 17 characters
    private String generateToken(String institutionId) {
        // `nextInt(6)` yields 0 to 5, so a draw of 3 gives 15 characters. Start and end of 0 with
        // the letters and digits flags set restrict output to ASCII letters and digits.
        return RandomStringUtils.random(12+RANDOM.nextInt(6), 0, 0, true, true, null, RANDOM);
    }
}
