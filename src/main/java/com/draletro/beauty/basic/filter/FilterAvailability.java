/*
 * Declares one check that reports whether an implementer is available.
 */
package com.draletro.beauty.basic.filter;

public interface FilterAvailability {

    boolean isAvailable();

}
