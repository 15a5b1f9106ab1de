/*
 * Encodes rendered video frames and PCM audio into a movie file on its own looper thread.
 * startEncoding starts that thread, waits for run() to create the EncoderHandler and opens a
 * MediaMuxer2; later calls such as startRecording, onFrameAvailable and markSyncTime post numbered
 * messages to that handler. Video comes from a shared SurfaceTexture, is drawn by an AudioRenderer
 * into an EGL window surface over the muxer's input surface and drained into the muxer, while
 * audio arrives as PCM through the sink methods or as bytes through onAudio. Once stopAudio and
 * onVideoEnd have both counted, every GL and muxer resource is released and the result is reported
 * or the file scanned.
 */
package com.fennezo.editor.videostar.decode;

import android.graphics.SurfaceTexture;
import android.media.MediaScannerConnection;
import android.opengl.EGLContext;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.obnevex.multimedia.core.AudioFilter;
import com.obnevex.multimedia.muxer.MediaMuxer2;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.audio.AudioSink;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar.encoder.AudioRenderer;
import com.fennezo.editor.videostar.encoder.PcmSink;
import com.fennezo.editor.videostar.notificationcentre.NotificationCenter;
import com.fennezo.editor.videostar.opengl.EglCore;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar.opengl.SurfaceRenderer;
import com.fennezo.editor.videostar.opengl.WatermarkRenderer;
import com.fennezo.editor.videostar.render.Orientation;
import com.fennezo.editor.videostar_framework.render.TimeSmoother;

import java.io.File;
import java.util.HashMap;

class  MovieEncoder implements AudioSink, PcmSink, Runnable{
	static final String tag = MovieEncoder.class.getSimpleName();
	final DecoderCallback callback;

	/**
	 * Static, so shared by all instances; set in onFrameAvailable only before the first video
	 * timestamp is captured.
	 */
	private static SurfaceTexture surfaceTexture;

	
	private MediaMuxer2 mediaMuxer;

    private EglCore eglCore;
    private SurfaceRenderer windowSurface;

    private AudioRenderer renderer;

	private int textureId;

	/**
	 * Set under lock by run() once the handler exists; posting methods check it so no message goes
	 * to a null handler.
	 */
	private boolean ready;
	private boolean running;
	private final Object lock = new Object();
	private volatile EncoderHandler handler;
	private String outputPath;

	private int filterIndex;

	private boolean configured = false;

	/**
	 * -1 means no origin yet: the first video or audio timestamp becomes zero and later ones are
	 * offsets from it.
	 */
	private long baseVideoTimestamp = -1;
	private long baseAudioTimestamp = -1;
	private int frameRate;
    /**
     * System.nanoTime() from markSyncTime; -1 lets renderSurfaceFrame draw every frame.
     */
    private long nextFrameTime = -1;

    private  WatermarkRenderer overlay;

    private boolean overlayEnabled;

    /**
     * Static count of finished streams, reset in startEncoding and compared with
     * expectedStopCount, which the constructor sets to 2.
     */
    private static int stopCount = 0;

    private static int expectedStopCount;

    private boolean cancelled;

    /**
     * Audio effect asked for before the renderer exists; prepareEncoder applies it and clears it.
     */
    private int pendingEffectId = -1;

	private final VideoTransform transformer;
	/**
	 * Matrices reused for every frame, filled by the SurfaceTexture and VideoTransform.
	 */
	private final float[] textureMatrix = new float[16];
	private final float[] displayMatrix = new float[16];
	private final float[] viewMatrix = new float[16];

    /**
     * Conversion buffer of 16-bit samples, reallocated whenever the input byte length is not twice
     * its length.
     */
    private short[] audioSamples  = new short[2048];

    MovieEncoder(DecoderCallback callback, VideoTransform _transform){

    	expectedStopCount = 2;

    	this.transformer = _transform;
    	this.callback = callback;
        timeScaler = new TimeSmoother(1);
    }

    private long adjustTimestamp(long timestamp){
        return timeScaler.smooth(timestamp);
    }

    /**
     * Releases surface, renderer and EGL core in that order, builds a new core on the given
     * context and rebinds the existing window surface to it. The new renderer gets frame rate 0.
     */
    private void recreateEncoder(EGLContext mEglContext) throws GlException {
        windowSurface.releaseEglSurface();
        renderer.release(false);
        eglCore.release();

        eglCore=  new EglCore(mEglContext, 1);
        windowSurface.recreate(eglCore);
        windowSurface.makeCurrent();

        frameRate = 0;
        renderer = new AudioRenderer(frameRate,this, 100);
        renderer.setOrientation(Orientation.fromDegrees(filterIndex));

    }
	
	 /**
	  * Needs openOutput to have created mediaMuxer first. It resets the video origin so the
	  * session starts at zero, wraps the muxer's input surface in an EGL window surface and builds
	  * the renderer once, applying any pending audio effect before the filters. An exception is
	  * only logged.
	  */
	 private void prepareEncoder(EGLContext sharedContext, int width, int height, int bitRate, int mediaFps,
                                 HashMap<String, Object> filters){

	     try {
             baseVideoTimestamp = -1;
             nextFrameTime = -1;
             mediaMuxer.prepare(width, height, bitRate);
             eglCore = new EglCore(sharedContext, 1);
             Surface inputSurface = mediaMuxer.getInputSurface();

             windowSurface = new SurfaceRenderer(eglCore, inputSurface, true);
             windowSurface.makeCurrent();

             frameRate = mediaFps;
             if (renderer == null) {
                 renderer = new AudioRenderer(frameRate, this, 100);
                 renderer.setOrientation(Orientation.fromDegrees(filterIndex));

                 if (pendingEffectId != -1 ){

                     HashMap<String, Object> effect = EffectCatalog.getAudioFilterById(pendingEffectId);
                     renderer.applyAudioEffect(effect);
                     pendingEffectId = -1;
                 }
                 renderer.applyFilter(filters);

                 if (null != callback) {
                     callback.onDecoderStarted();
                 }
             }

         }catch (Exception e){
	         Log.e(tag, "prepareEncoder failed");
	         e.printStackTrace();
         }

        frameRate = mediaFps;
         // Runs again when the try block threw before creating the renderer, so setSize
         // below has a renderer when this constructor succeeds.
         if (renderer == null) {
             renderer = new AudioRenderer(frameRate, this, 100);
             renderer.setOrientation(Orientation.fromDegrees(filterIndex));

             if (pendingEffectId != -1 ){

                 HashMap<String, Object> effect = EffectCatalog.getAudioFilterById(pendingEffectId);
                 renderer.applyAudioEffect(effect);
                 pendingEffectId = -1;
             }
             renderer.applyFilter(filters);

             if (null != callback) {
                 callback.onDecoderStarted();
             }
         }

        renderer.setSize(width, height);
	
	 }

	void feedAudio(AudioFilter audioFilter){
		if (null != renderer)
			renderer.setAudioFilter(audioFilter);
	}
	

    private void setEffectParams(HashMap<String, Object> filterParams){
		if (null != renderer)
			renderer.applyFilter(filterParams);
	}

	@Override
	public void onAudio(byte[] data, long timestamp, long normalized) {
		if (ready){
			if (baseAudioTimestamp == -1)
				baseAudioTimestamp = timestamp;

			writeAudioSamples(data, (timestamp - baseAudioTimestamp) * 1000);
		}
	}

    /**
     * Two bytes make one sample: 4096 bytes fit the 2048-sample buffer, while 3000 bytes
     * reallocate it to 1500.
     */
    void processAudioSamples(byte[] input, long timestamp, short[] second) {
        if (null != renderer) {
            if (audioSamples.length * 2 != input.length){
                Log.d(tag, "VizmatoNative: sample size changed to " + input.length);
                audioSamples = new short[input.length / 2];
            }
            AudioProcessor.bytesToShorts(input, audioSamples);
            renderer.onPcm(audioSamples, timestamp, second);
        }
    }

    @Override
    public void onPcmBytes(short[] input, long timestamp, byte[] second) {
        if (null != renderer) {

	        // Only the second stream arrives as bytes; it is converted into audioSamples and
	        // passed as shorts.
	        if (second != null) {
		        if (audioSamples.length * 2 != second.length) {
			        audioSamples = new short[second.length / 2];
		        }
		        renderer.onPcm(input, timestamp, AudioProcessor.bytesToShorts(second, audioSamples));
	        } else{
		        renderer.onPcm(input, timestamp, null);
	        }
        }
    }

    @Override
    public void onPcm(short[] input, long timestamp, short[] second) {
        if (null != renderer) {
            renderer.onPcm(input, timestamp, second);
        }
    }

    private void writeAudioSamples(byte[] input, long timestamp){
		if (mediaMuxer != null){
			mediaMuxer.writeAudio(input, timestamp);
		}
	}
	
	/**
	 * Rebases the timestamp to the first frame and draws the texture with the rotation from
	 * VideoTransform. The flipped path passes the texture matrix and a flipped display matrix, the
	 * other path a transformed texture matrix and the rotation matrix. The overlay is drawn after
	 * the frame and before the swap so it lands on top, and drain(false) collects output without
	 * ending the stream. Errors skip the frame.
	 */
	void renderFrame(long timestamp){
		try {
            if(baseVideoTimestamp == -1)
                baseVideoTimestamp = timestamp;

            timestamp = timestamp - baseVideoTimestamp;

            surfaceTexture.getTransformMatrix(textureMatrix);

            if (renderer.isFlipped()) {
                transformer.applyRotation(GlUtils.IDENTITY_MATRIX, viewMatrix);
                transformer.applyFlippedTransform(viewMatrix, displayMatrix, true);
                renderer.drawFrame(textureId, textureMatrix, displayMatrix);
            } else {
                transformer.applyRotation(GlUtils.IDENTITY_MATRIX, viewMatrix);
                transformer.applyTransform(textureMatrix, displayMatrix);
                renderer.drawFrame(textureId, displayMatrix, viewMatrix);
            }
            windowSurface.setPresentationTime(timestamp);
            if(overlay != null && overlayEnabled)
                overlay.draw();
            windowSurface.swapBuffers();
            mediaMuxer.drain(false);
        }catch(Exception e){
			e.printStackTrace();
		}
	}
	


	/**
	 * Runs once per session; checkAllStopped clears configured. The overlay covers the whole
	 * output size.
	 */
	void setupConfig(EncoderConfig msg){
		if (!configured){
			prepareEncoder(msg.sharedContext, msg.width, msg.height, msg.bitRate, msg.mediaFps, msg.filters);
			overlay = new WatermarkRenderer();
			overlay.setSurfaceSize(0,0,msg.width,msg.height);
			configured = true;
		}
	}

	private void openOutput(File outPath){
        cancelled = false;
		// The listener lets the muxer consult the callback before writing.
		mediaMuxer = new MediaMuxer2(outPath, new EncoderListener(this));
	}

	final void storeTextureId(int i) {
		textureId = i;
	}

	final void setFilterMode(int filterId) {
		if (null != renderer) {
			renderer.applyVideoId(filterId);
		}
	}

	/**
	 * Counts audio as one of the streams checkAllStopped waits for.
	 */
	final void stopAudio() {
		mediaMuxer.stopAudio();
        stopCount++;
        Log.e(tag, "stop audio");
        checkAllStopped();
	}

    /**
     * Clears any pending effect; without a renderer the id is kept for prepareEncoder, and an id
     * the catalog doesn't know changes nothing.
     */
    final void updateAudioEffect(int effectId){
        pendingEffectId = -1;

        Log.i(tag, "handleUpdateAudioEffect " + effectId);
        HashMap<String, Object> filters = EffectCatalog.getAudioFilterById(effectId);
        if (null == renderer){
            pendingEffectId = effectId;
            Log.i(tag, "effect manager null" + pendingEffectId);
        }else{
            if (null != filters) {
                renderer.applyAudioEffect(filters);
            }
        }
    }

	/**
	 *  Obtain SurfaceTexture updated by opengl
	 */
	final void updateTexImage(){
		if (surfaceTexture != null){
			surfaceTexture.updateTexImage();
		}
	}

	/**
	 * Passes the text overlay mode to the effect renderer.
	 */
	final void setParameter(int value) {
		if (renderer != null) {
			renderer.setVideoScale(value);
		}
	}

	/**
	 * Render current texture buffer to encoder
	 */
    final void renderSurfaceFrame(){
        // Draws only when no sync time is set or the marked time is not before the texture's
        // timestamp; otherwise the call does nothing.
        if(nextFrameTime == -1 || nextFrameTime >= surfaceTexture.getTimestamp())
            try{
                long timestamp = surfaceTexture.getTimestamp();
                if(baseVideoTimestamp == -1)
                    baseVideoTimestamp = timestamp;
                // The offset from the first frame is scaled by the speed set in setSpeedMode.
                timestamp = adjustTimestamp(timestamp - baseVideoTimestamp);
                surfaceTexture.getTransformMatrix(textureMatrix);
                renderer.drawTexture(textureId, textureMatrix);
                windowSurface.setPresentationTime(timestamp);
                windowSurface.swapBuffers();
                mediaMuxer.drain(false);
            }catch(Exception e){
                e.printStackTrace();
            }
    }

	final void onVideoEnd(){
		try {
            // drain(true) ends the video stream, then video counts as finished.
            mediaMuxer.drain(true);
        }catch(Exception e){
            e.printStackTrace();
        }
        stopCount++;
        checkAllStopped();
	}

    /**
     * The exact-equality test makes the release run once, at the second stop. It finishes the
     * muxer, allows setupConfig again and posts message 5.
     */
    private void checkAllStopped() {
        if (stopCount == expectedStopCount) {
            mediaMuxer.drain(true);
            configured = false;
            releaseResources();
            handler.sendMessage(handler.obtainMessage(5));
        }
    }

    /**
     * Releases surface, renderer, EGL core and overlay, nulling each so later calls skip them,
     * then the muxer.
     */
    private void releaseResources() {

        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        if (renderer != null) {
            renderer.release(false);
            renderer = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        if(overlay != null) {
            overlay.release();
            overlay = null;
        }
        mediaMuxer.release();
        // A cancelled encode reports onMovieComplete with no path and the file is not scanned.
        if (cancelled) {
            if (callback != null)
                callback.onMovieComplete(null, null);
        } else
            scanSavedFile();
    }
	
	/**
	 * Posts the notice on the main thread and has MediaScannerConnection index outputPath, with
	 * ScanCompleteListener getting the result.
	 */
	private void scanSavedFile(){
        NotificationCenter.getInstance().postNotificationOnMainThread("saving complete");

        MediaScannerConnection.scanFile(DZDazzleApplication.getAppContext(),
                new String[] {outputPath}, null, new ScanCompleteListener(this));

	}

	@Override
	public void onFinished() {
		stopAudio();
	}

	public void setFilterIndex(int firstVisibleItem) {
		filterIndex = firstVisibleItem;
	}

    void setEffectValue(int key, float value){
        renderer.setOrientation(Orientation.fromDegrees(key), value);
    }

    void queueAudioMessage(int msgType, AudioFilter param){
        if (handler != null) {
            // Sent as two messages in order, the type first and then the filter.
            handler.sendMessage(handler.obtainMessage(15, Integer.valueOf(msgType)));
            handler.sendMessage(handler.obtainMessage(16, param));
        }
    }

    /**
	 * Queues a render message for the frame with the given timestamp.
	 */
    void onFrameAvailable(SurfaceTexture surfaceTexture, long timestamp) {
		// obtainMessage carries only two int arguments, so the timestamp times 1000 is split into
		// high and low 32 bits; e.g. 5,000,000,000 gives 1 and 705,032,704.
		if (ready) {
			surfaceTexture.getTransformMatrix(textureMatrix);
			
            if (baseVideoTimestamp == -1)
				this.surfaceTexture = surfaceTexture;

			timestamp = timestamp * 1000;
			long ts = timestamp;

			int tshi = (int) (ts >> 32);
			int tslo = (int) (ts & 0xFFFFFFFF);
			
			handler.sendMessage(handler.obtainMessage(14, tshi,tslo));
		}
		
	}

	/**
	 * Queues the start of encoding with the given configuration.
	 */
	void startRecording(EncoderConfig msg) {
		if (ready){
			baseVideoTimestamp = -1;
            nextFrameTime = -1;
            // The map holds the config under Config and its mediaFps under Filter, posted as
            // message 0.
            HashMap<String, Object> encParams = new HashMap<String, Object>();
            encParams.put("Config", msg);
            encParams.put("Filter", msg.mediaFps);
            handler.sendMessage(handler.obtainMessage(0, encParams));
		}
	}

	void startEncoding(File outFile) {
		outputPath = outFile.getAbsolutePath();

		// Starts the looper thread and blocks until run() has created the handler; ready is tested
		// and waited on under the lock, so run()'s notify can't fall between the two.
		if (!running){
			new Thread(this,  "DZMovieEncoder").start();
			running = true;
			synchronized (lock) {
				while (!ready) {
					try {
						lock.wait();
					} catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
					}
				}
			}
            // outputPath changes on every call, but the thread start, these resets and the output
            // open happen only when not running.
            baseAudioTimestamp = -1;
			stopCount = 0;

			openOutput(outFile);
		}
	}

	@Override
	public void run() {
		Looper.prepare();
		synchronized (lock) {
	        handler = new EncoderHandler(this);
			ready = true;
	        lock.notify();
		}
        Looper.loop();
  
        // Looper.loop() returns only after the looper quits; clearing these lets a later
        // startEncoding start a new thread.
        running = false;
        
        ready = false;
        handler = null;
	}

    void setOverlayEnabled(boolean enabled) {
       overlayEnabled = enabled;
    }

    void markSyncTime(){
        // Sets the limit renderSurfaceFrame compares against, then posts message 1.
        nextFrameTime = System.nanoTime();
        if(handler != null)
            handler.sendMessage(handler.obtainMessage(1));
    }

    public void setTexture(int textureId) {
        if (ready)
            storeTextureId(textureId);
    }

    void onFrameDone(){
        if(ready)
            handler.sendMessage(handler.obtainMessage(11));
    }

    void sendEffectMessage(int videoEffect){
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(6, Integer.valueOf(videoEffect)));
    }

    void markCancelled(){
        // Read in releaseResources to report a null result instead of scanning the file.
        cancelled = true;
    }

    void applyAudioEffect(int effectId){
        updateAudioEffect(effectId);
    }

    int createTexture(){
        // Needs the renderer, so only valid after prepareEncoder.
        return renderer.createTexture();
    }

    private TimeSmoother timeScaler;
    void setSpeedMode(int mode){
        // Modes 49 and 50 select smoother modes 2 and 0; any other value selects 1. The renderer,
        // which must exist, gets the raw mode.
        switch (mode){
            case 49:
                timeScaler.setMode(2);
                break;
            case 50:
                timeScaler.setMode(0);
                break;
            default:
                timeScaler.setMode(1);
        }
        renderer.setSpeedMode(mode);
    }

    @Override
    public void onPcmEnd() {
        if (renderer != null){
            // Passes end of PCM input to the renderer so it can flush what it holds.
            renderer.flush();
        }
    }
}
