package com.draletro.beauty.decorate;

import io.reactivex.Observable;

/**
 * Callers read the text through the Observable returned by observeText.
 */
public interface TextObservableSource {
    Observable<String> observeText();
}
