/*
 * Checks that ThesisTempLinkIdsParser splits id text at the configured separators, trims every
 * piece, drops blank pieces and duplicates, and returns an empty set for null.
 */
package pl.edu.sybeto.crpd.webapp.thesis.templink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Sets;

import org.junit.Test;

public class ThesisTempLinkIdsParserTest {

    @Test
    public void idsAreSplitAtEachSeparatorTrimmedAndDistinct() {
        ThesisTempLinkIdsParser parser = new ThesisTempLinkIdsParser();
        // as the setting "thesisTempLinkGeneration.thesisMetadataIds.separators=, ; \n" gives them
        parser.setSeparators(new String[] { ",", ";", "\n" });
        // Split at ",", ";" and "\n", the input gives " a", " b", "\r", "c", "", "", "a ", "", "
        // ". Trimming removes "\r" and the spaces, the blank pieces are dropped, and the repeated
        // a collapses, leaving {a, b, c}.
        assertEquals(Sets.newHashSet("a", "b", "c"), parser.parseThesisMetadataIds(" a, b;\r\nc\n\n;a ,, "));
        assertTrue(parser.parseThesisMetadataIds(" ,;\n").isEmpty());
        assertTrue(parser.parseThesisMetadataIds(null).isEmpty());
    }
}
