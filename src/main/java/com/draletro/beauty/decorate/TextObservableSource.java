package com.draletro.beauty.decorate;

/**
 * Callers read the text through the h.b.y returned by observeText.
 */
public interface TextObservableSource {
    h.b.y<String> observeText();
}
