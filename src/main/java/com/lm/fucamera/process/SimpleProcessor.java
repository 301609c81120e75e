package com.lm.fucamera.process;

import com.lm.fucamera.display.RenderTarget;

/**
 * Adds nothing to ChainedProcessor. Subclasses supply the processing.
 */
public abstract class SimpleProcessor extends ChainedProcessor {

    /**
     * @param renderHost the call back to do render
     */
    public SimpleProcessor(RenderTarget renderHost) {
        super(renderHost);
    }

}
