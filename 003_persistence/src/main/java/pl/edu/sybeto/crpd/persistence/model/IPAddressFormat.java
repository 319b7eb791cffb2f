/*
 * Marker annotation with no members, allowed only on methods and retained at run time so that
 * reflection can find it.
 */
package pl.edu.sybeto.crpd.persistence.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface IPAddressFormat {
}
