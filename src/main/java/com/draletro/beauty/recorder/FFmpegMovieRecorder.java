package com.draletro.beauty.recorder;

import android.annotation.TargetApi;
import android.opengl.EGL14;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.fufilter.WaterMarkFilter;
import com.lemon.faceu.openglfilter.audio.AudioDataSink;
import com.lemon.faceu.openglfilter.audio.AudioFallbackSource;
import com.lemon.faceu.openglfilter.audio.AudioFetcher;
import com.lemon.faceu.openglfilter.audio.AudioFetcherBase;
import com.lemon.faceu.openglfilter.audio.Recorder;
import com.lemon.faceu.openglfilter.encoder.VideoEncoder;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilter;
import com.lemon.faceu.openglfilter.grab.IImageReader;
import com.lemon.faceu.openglfilter.grab.PboImageReader;
import com.lemon.faceu.openglfilter.grab.SyncEGLImageReader;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.exception.InitException;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lm.camerabase.common.FrameData;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

/**
 * Records frames read back by an image reader, and audio from an AudioFetcherBase, into one file
 * through FFmpegEncoder.
 */
@TargetApi(value = 18)
public class FFmpegMovieRecorder implements AudioDataSink, Recorder, IImageReader.ImageReaderCallback {

	static final String TAG = "FFmpegMovieRecorder";

	/** source of the recorded audio. */
	AudioFetcherBase mediaSource;
	/** set this to true if this recorder owns the media source it points at. */
	boolean ownsSource;

	/** File to write the output to. */
	File outputFile;
	/** width of the encoded video. */
	int width;
	/** height of the encoded video. */
	int height;
	/** width of preview. */
	int previewWidth;
	/** height of preview. */
	int previewHeight;

	IImageReader imageReader;
	private long firstTimeStamp = -1;

	private String watermarkPath;
	private int watermarkType;

	private FFmpegEncoder encoder;
	/**
	 * Create a recorder.
	 * 
	 * @param width
	 *            The width of frames to record (determines video size).
	 * @param height
	 *            The height of the frames to record.
	 * @param previewWidth
	 *            preview width
	 * @param previewHeight
	 *            preview height
	 * @param frameData
	 *            camera frame rotate rule.
	 */
	public FFmpegMovieRecorder(File output, FrameData frameData, int width,
							   int height, int previewWidth, int previewHeight, int frameRate, int watermarkType, String watermarkPath, AudioFetcherBase source) throws IOException {

		Logger.d(TAG, "output file :%s", output);
		this.outputFile = output;
		this.watermarkPath = watermarkPath;
		this.watermarkType = watermarkType;

		// Quarter-turn rotations swap the output width and height.
		if (frameData == FrameData.ROTATION_90
				|| frameData == FrameData.ROTATION_270) {
			this.width = height;
			this.height = width;
		} else {
			this.width = width;
			this.height = height;
		}
		// Crops the output to the preview aspect ratio by shrinking one side. For example,
		// 720x1280 with a 1080x2160 preview: 2.0 > 1.78, so width becomes 1080 * 1280 / 2160 =
		// 640.
		if (previewHeight * 1.0f / previewWidth > this.height * 1.0f
				/ this.width) {
			this.width = (int) (previewWidth * this.height * 1.0f / previewHeight);
		} else {
			this.height = (int) (previewHeight * this.width * 1.0f / previewWidth);
		}

		// round the video size down to a multiple of 16
		this.width &= ~0x1;
		this.height &= ~0x1;
		// The 16 mask also clears bit 0, e.g. 650 becomes 640 and 1000 becomes 992.
		this.width &= ~(16 - 1);
		this.height &= ~(16 - 1);

		this.previewWidth = previewWidth;
		this.previewHeight = previewHeight;

		
		if (source != null) {
			// if we already have one
			this.mediaSource = source;
			// then it has an owner.
			ownsSource = false;
		} else {
			// make one, falling back to an AudioFallbackSource
			try {
				// The sample rate and the 3 must match the values handed to the encoder below.
				this.mediaSource = new AudioFetcher(44100, 3);
			} catch (InitException e) {
				this.mediaSource = new AudioFallbackSource(44100, 3);
				e.printStackTrace();
			}
			// an owner now exists
			ownsSource = true;
		}
		
		// The source size is the preview size, so the whole preview is scaled to width x height.
		encoder = new FFmpegEncoder(output.getAbsolutePath(), frameRate, this.previewWidth, this.previewHeight, this.width, this.height, 44100, 3);
		this.mediaSource.addListener(this);
		this.mediaSource.flush();
	}

	@Override
	public void writeData(byte[] data, int length, long timeNanos,
			int channelCount) {
		
		// Audio is dropped until the first video frame sets firstTimeStamp, and so is any audio
		// stamped before it. The video value has already been divided by 1000.
		if (timeNanos >= firstTimeStamp && -1 != firstTimeStamp) {
			encoder.pushAudioData(data, length, timeNanos, channelCount);
		}
	}

	@Override
	public File getOutputFile() {
		return outputFile;
	}

	@Override
	public void startRecord() {
		// Reset so that audio waits for the first video frame of this recording.
		firstTimeStamp = -1;
		// A source passed in by the caller is started and released by its owner, not here.
		if (ownsSource) {
			mediaSource.start();
		}
	}

	@Override
	public void stopRecord() {
		Logger.d(TAG, "stopRecorder");
		if (imageReader != null) {
			imageReader.stopRecording();
			imageReader = null;
		}

		if (ownsSource) {
			mediaSource.release();
			mediaSource = null;
		} else {
			mediaSource.removeListener(this);
		}

		// The clip has ended; the file is finished later and announced by FFmpegEncodeCompletedEvent.
		EventBus.getInstance().dispatchEvent(new VideoEncoder.StopEvent(VideoEncoder.StopReason.NORMAL));
		// Releases the scaler and lets the encoder task drain its queues and finish the file.
		encoder.stop();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void setFilter(GPUImageFilter filter) {
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public Semaphore recordFrame(int cameraTextureId, long nanotime, boolean isClearFrame) {
		// Created lazily on the first frame because it needs the EGL context that is current on
		// the calling thread.
		if (imageReader == null) {
			if (StringUtils.isPboSupported(AppEnvironment.getInstance().getContext())) {
				// A null, empty or "empty" path records without a watermark.
				if (StringUtils.isNullOrEmpty(watermarkPath) || "empty".equals(watermarkPath)) {
					imageReader = new PboImageReader(new GPUImageFilter());
				}
				else {
					imageReader = new PboImageReader(new WaterMarkFilter(watermarkPath, watermarkType));
				}
			} else {
				imageReader = new SyncEGLImageReader();
			}
			imageReader.startRecording(
					EGL14.eglGetCurrentContext(), previewWidth, previewHeight);
			imageReader.setImageReaderCallback(this);
		}

		return imageReader.frameAvailable(cameraTextureId, nanotime, isClearFrame);
	}

	@Override
	public void onReadData(long timestamp, ByteBuffer srcBuffer, int width, int height, int stride, FrameData frameRotate) {
		srcBuffer.position(0);
		if(-1 == firstTimeStamp) {
			// Set from the first video frame only.
			firstTimeStamp = timestamp / 1000;
		}
		encoder.pushVideoFrame(srcBuffer, height, width, stride, timestamp / 1000000);
	}

	@Override
	public void invalidAllFrame() {
	}

	@Override
	public void onOutputSizeChanged(int width, int height) {
	}
}
