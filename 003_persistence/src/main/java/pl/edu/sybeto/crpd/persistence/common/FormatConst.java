/*
 * Holds the shared day.month.year pattern for binding date fields.
 */
package pl.edu.sybeto.crpd.persistence.common;

public class FormatConst {

    public static final String DATE_FORMAT_PATTERN = "dd.MM.yyyy";
}
