/*
 * Generic one-method contract that binds the implementer to a view of type VIEW.
 */
package com.draletro.beauty.uimodule.common;

public interface ViewBinder<VIEW> {
    void bind(VIEW view);
}
