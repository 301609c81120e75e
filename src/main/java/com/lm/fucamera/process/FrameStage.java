package com.lm.fucamera.process;

import com.lm.fucamera.display.ImageProvider;

/**
 * The processor is responsible to process the input frame.
 */
public interface FrameStage {

    /**
     * Set the next processor executed after this processor.
     * @param next next processor
     */
    void setNext(FrameStage next);

    /**
     * @return the next processor set by {@link #setNext(FrameStage)}
     */
    FrameStage getNext();

    /**
     * release the resources used when process frame.
     */
    void destroy();

    /**
     * Prepare the output.
     * @param width the target render target width
     * @param height the target render target height
     */
    void prepareOutput(int width, int height);

    /**
     * Process the input frame.
     * @param frameResult the frame to be processed
     * @return the output texture id
     */
    int processFrame(ImageProvider.FrameResult frameResult);
}
