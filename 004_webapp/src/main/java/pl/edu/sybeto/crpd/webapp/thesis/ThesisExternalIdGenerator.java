/*
 * Builds external thesis ids as the CRPD_ prefix followed by a random UUID, so each call returns a
 * new value.
 */
package pl.edu.sybeto.crpd.webapp.thesis;

import java.util.UUID;

import org.springframework.stereotype.Service;

@Service(value = "thesisExternalIdGenerator")
public class ThesisExternalIdGenerator
{
    private String EXTERNAL_ID_PREFIX = "CRPD_";

    public String generateExternalId()
    {
        return EXTERNAL_ID_PREFIX + UUID.randomUUID();
    }
}
