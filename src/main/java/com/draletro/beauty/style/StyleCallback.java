/*
 * Empty interface with no methods; implementing it adds no behavior.
 */
package com.draletro.beauty.style;

public interface StyleCallback {
}
