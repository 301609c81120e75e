/*
 * Declares one check that reports whether an implementer is valid.
 */
package com.draletro.beauty.basic.filter;

public interface FilterValidity {

    boolean isValid();

}
