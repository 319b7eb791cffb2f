/*
 * Contract for turning a metadata element from one namespace into ThesisMetadata.
 */
package pl.edu.sybeto.crpd.deposit.harvest;

import org.dom4j.Element;

import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;

interface MetadataExtractor {

    String namespaceURI();
    
    ThesisMetadata extractMetadata(Element dmd);
}
