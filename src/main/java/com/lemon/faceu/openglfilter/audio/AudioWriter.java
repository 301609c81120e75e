/*
 * Encodes PCM into AAC with a MediaCodec that the constructor starts. writeData copies PCM into
 * input buffers, getMediaFormat polls once for the output format, and drainData moves finished
 * samples into a MediaMuxer track. An AtomicInteger state lets release and writeData run on
 * different threads: when release arrives during a write, the write finishes its loop and frees
 * the encoder itself. drainData stops muxed timestamps from going backwards by tracking the
 * earliest time the next sample may carry.
 */
package com.lemon.faceu.openglfilter.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.lemon.faceu.openglfilter.common.FilterConstants;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioWriter implements Encoder, AudioDataSink{

    static final String MIME_TYPE = "audio/mp4a-latm";  // AAC in a LATM stream
    static final String TAG = "AudioWriter";
    private static final int STATE_IDLE = 1;
    private static final int STATE_RUNNING = 2;
    private static final int STATE_RELEASED = 3;
    /**
     * Lower bound for the next muxed sample's time, in microseconds, raised after each written
     * sample.
     */
    long nextPresentationTimeUs = 0;
    int writtenCount = 0; // for debug
    /**
     * IDLE while no write runs, RUNNING inside writeData, RELEASED once release is called; nothing
     * moves the state out of RELEASED.
     */
    private AtomicInteger state = new AtomicInteger(STATE_IDLE);

    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    MediaCodec encoder;
    int bytesPerFrame; // bytes per Ms


    public AudioWriter(int samplingRate, int channels) throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, samplingRate, channels);
        // Bit rate is samplingRate × channels × 2, so 44100 Hz mono gives 88200 bits per second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, samplingRate * channels * 2);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192 * 4);

        Logger.d(TAG, "format: " + format);
        // Integer division drops the fraction: 44100 Hz mono gives 44 × 1 × 2 = 88 bytes per
        // millisecond, and 16000 Hz stereo gives 16 × 2 × 2 = 64.
        bytesPerFrame = samplingRate / 1000 * channels * AudioConfig.BYTES_PER_SAMPLE;
        encoder = MediaCodec.createEncoderByType(MIME_TYPE);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
    }

    @Override
    public MediaFormat getMediaFormat(MediaMuxer muxer) {

        // Waits up to 50 ms for one event and returns a format only on INFO_OUTPUT_FORMAT_CHANGED;
        // every other result yields null, so the caller must poll again until a format appears.
        MediaFormat newFormat = null;
        //has output?
        int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 50000);
        if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER){
            if (FilterConstants.RECORD_VERBOSE)
                Logger.d(TAG, "no output available, spinning to await EOS");
        }
        else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat format = encoder.getOutputFormat();
            newFormat = format;
            if (FilterConstants.RECORD_VERBOSE)
                Logger.d(TAG, "encoder output format changed: " + format);
        }
        else if (encoderStatus < 0){
            if (FilterConstants.RECORD_VERBOSE)
                Logger.d(TAG, "unexcepted result from encode.dequueOutputBuffer");
        }
        if (FilterConstants.RECORD_VERBOSE)
            Logger.d(TAG, "getMediaFormat: " + newFormat);
        return newFormat;
    }

    @Override
    public void release() {
        Logger.i(TAG, "total count: " + writtenCount);
        // From IDLE no write is running, so the encoder is freed here. Otherwise getAndSet marks
        // RELEASED and frees only if a write ended between the two calls, while a running write
        // sees RELEASED at its end and frees the encoder itself. A second release does nothing.
        if(state.compareAndSet(STATE_IDLE, STATE_RELEASED)){
            releaseEncoder();
        } else if(state.getAndSet(STATE_RELEASED) == STATE_IDLE){
            releaseEncoder();
        }
    }

    private void releaseEncoder() {
        try {
            // The field is nulled after stopping so later calls skip it; failures from stop or
            // release are logged and swallowed.
            if (encoder != null) {
                encoder.stop();
                encoder.release();
                encoder = null;
            }
        } catch (Exception e) {
            Logger.e(TAG, "exception on releaseEncoder, " + e);
        }
    }

    /**
     * Writes the encoded output that is currently available to the muxer and
     * returns as soon as the encoder has nothing more to give.
     */
    @Override
    public void drainData(MediaMuxer muxer, int trackIndex, boolean endOfStream) {
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        // The loop ends only when a dequeue waits 1 ms with no output, or on an exception.
        while (true) {
            if(FilterConstants.RECORD_VERBOSE){
                Logger.d(TAG, "audio drainData");
            }
            int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 1000);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER){
                break;
            }
            else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED){
                encoderOutputBuffers = encoder.getOutputBuffers();
            }
            else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
                // The output format is expected to be taken once through getMediaFormat before
                // draining, so a format change here is treated as an error.
                throw new RuntimeException("format changed twice");
            }
            else if (encoderStatus < 0){
                Logger.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            }
            else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if(encodedData == null){
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }
                // It's usually necessary to adjust the ByteBuffer values to match BufferInfo.
                if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0){
                    Logger.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    // Codec config data is not written as a sample; zeroing size skips the write
                    // while the buffer is still released below.
                    bufferInfo.size = 0;
                }
                if(bufferInfo.size != 0){
                    // A trackIndex of -1 means no muxer track is available, so writing is refused
                    // with an exception.
                    if (trackIndex != -1)
                        encodedData.position(bufferInfo.offset);
                    else
                        throw new RuntimeException("muxer hasn't started");

                    encodedData.limit(bufferInfo.offset + bufferInfo.size);
                    // A timestamp that falls before the previous sample's computed end is raised
                    // to that end, keeping the muxer's input non-decreasing.
                    if(bufferInfo.presentationTimeUs < nextPresentationTimeUs){
                        bufferInfo.presentationTimeUs = nextPresentationTimeUs;
                    }
                    writtenCount++;
                    if(FilterConstants.RECORD_VERBOSE) {
                        Logger.d(TAG, "writeSampleData to muxer, timeUs: " + bufferInfo.presentationTimeUs);
                    }
                    muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                    // The next bound is this time plus size divided by bytesPerFrame, rounded up,
                    // as milliseconds turned into microseconds: size 371 at 88 bytes per ms gives
                    // 4 remainder 19, so 5 ms or 5000 µs.
                    nextPresentationTimeUs = bufferInfo.presentationTimeUs +
                            ((long)((bufferInfo.size / bytesPerFrame) + (bufferInfo.size % bytesPerFrame > 0 ? 1 : 0))) * 1000;
                }
                // Every dequeued buffer goes back to the codec, including config and empty ones.
                encoder.releaseOutputBuffer(encoderStatus, false);
            }
        }
    }

    /**
     * Feeds PCM data to the encoder; does nothing while another write is running
     * or after the writer was released.
     */
    @Override
    public void writeData(byte[] data, int size, long presentationTimeUs, int bytePreMS) {

        long start = System.currentTimeMillis();
        // Only one write runs at a time: a concurrent call, or any call after release, returns at
        // once and its data is dropped.
        if (!state.compareAndSet(STATE_IDLE, STATE_RUNNING))
            return;

        int offset = 0;
        if (FilterConstants.RECORD_VERBOSE){
            Logger.d(TAG, "writeData size: %d, presentationTimeUs: %d, bytePreMS: %d", size, presentationTimeUs, bytePreMS);
        }

        while (true){
            if(FilterConstants.RECORD_VERBOSE)
                Logger.d(TAG, "writeData");

            if (offset >= size){
                if(FilterConstants.RECORD_VERBOSE)
                    Logger.d(TAG, "offset > size");
                break;
            }
            if (encoder != null) {
                ByteBuffer[] inBuffers = encoder.getInputBuffers();
                int input = encoder.dequeueInputBuffer(16);
                if (-1 != input) {
                    // The chunk is the smaller of remaining bytes and buffer capacity, rounded
                    // down to whole milliseconds: 5000 left, capacity 4096, 88 bytes per ms gives
                    // 46 × 88 = 4048.
                    int cacheSize = Math.min(size - offset, inBuffers[input].capacity()) / bytePreMS  * bytePreMS;
                    // Less than one millisecond left, such as 40 bytes at 88 per ms, is sent as
                    // is; otherwise offset would never advance.
                    if (cacheSize == 0)
                        cacheSize = Math.min(size - offset, inBuffers[input].capacity());
                    inBuffers[input].position(0);
                    inBuffers[input].put(data, offset, cacheSize);
                    // The timestamp is the chunk's start plus whole milliseconds already written:
                    // after 4048 bytes at 88 per ms that is 46 ms later, so +46000 µs.
                    if (encoder != null)
                        encoder.queueInputBuffer(input, 0, cacheSize, presentationTimeUs + (offset / bytePreMS) * 1000, 0);

                    if (FilterConstants.RECORD_VERBOSE)
                        Logger.d(TAG, "write data, size: %d time: %d", cacheSize, presentationTimeUs + (offset / bytePreMS) * 1000);

                    offset += cacheSize;
                } else {
                    // No input buffer is free, so it sleeps 16 ms and retries; an interrupt is
                    // logged and the loop goes on.
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        Logger.e(TAG, "wait more data, but interrupted");
                    }
                }
            } else {
                if(FilterConstants.RECORD_VERBOSE)
                    Logger.d(TAG, "Encoder is null, end looper");
                break;
            }
        }

        // release() was called while writing: the encoder is released here instead
        if (!state.compareAndSet(STATE_RUNNING, STATE_IDLE)){
            releaseEncoder();
        }

        Logger.i(TAG, "one audio frame cost time: " + (System.currentTimeMillis() - start));
    }

    public AudioDataSink asDataSink() {
        return this;
    }
}
