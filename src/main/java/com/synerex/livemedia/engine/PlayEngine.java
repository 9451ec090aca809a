/*
 * Connects a native media engine to the main activity for playback, channel preview, recording,
 * streaming and MP3 encoding. The native methods do the media work, and the Java methods report
 * engine state to the activity, hand it audio and video buffers, and supply channel URLs, surfaces
 * and decrypted links. One static instance is created by setEngine, which also runs native init.
 * Several updates are posted to the activity's UI thread, and some then block the calling thread,
 * either for a fixed sleep or until the UI finishes drawing a preview. Handler timers escalate a
 * stop from forced to kill while engineState stays nonzero.
 */
package com.synerex.livemedia.engine;

import android.os.Handler;
import android.view.SurfaceView;

import com.bridalio.Interface.IHardwareDecode;
import com.bridalio.Interface.IStreamingEngineCallback;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.subtitle.SubtitleManager;
import com.bridalio.utils.ConnectionManager;
import com.bridalio.utils.Log;
import com.bridalio.utils.Utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayEngine {
	// engine state
	public int engineState = 0;
	public int lastError = 0;
	/**
	 * Cleared before a preview update is posted and set back to true on the UI thread. The posting
	 * thread waits on lockPreviewForUpdate until it turns true or two seconds pass.
	 */
	public boolean bDrawPreviewFinish = true;
	public boolean bUpdateInterfaceFinish = true;
	final Object lockUpdate = new Object();
	final Object lockPreviewForUpdate = new Object();
	public int statePreviewEngine = 0;
	public int statusPreviewChannel = 0;
	public boolean bVideo = true;
	public int duration = 0;
	public int bit_rate = 0;
	public String videoCodec = null;
	public String audioCodec = null;
	public int widthVideo = 0;
	public int heightVideo = 0;
	// engine singleton
	public static PlayEngine engine = null;
	/**
	 * Created on the first timer call. new Handler() binds to the calling thread's Looper, so that
	 * first call must come from a thread that has one, and every timer runs on that thread.
	 */
	Handler handler = null;
	Runnable connectRun = null;
	
	/**
	 * Each runnable is created once and then reused, because removeCallbacks cancels a pending
	 * post only for the same runnable instance.
	 */
	Runnable forceStop = null;
	Runnable killStop = null;
	// related info
	float pausePostion = -1;
	private boolean bRecordHLS;
	private boolean bRecording;
	public static int previewingLayoutIndex = -1;
	public static Channel currentPreviewingChannel = null;

	/**
	 * Counts consecutive video decode results of 0. A result of 5 resets it, and reaching 200
	 * triggers the software fallback.
	 */
	public int count_hardwareDecode_error; 

	// 0 = hardware decode, 1 = OpenGL render, 2 = software render
	public static int decoding_type = 0;
       
	/**
	 * Holds the last state passed to updateInterfaceForStreamingEngine. It is recorded even when
	 * no callback is registered.
	 */
	public static int streamingEngineState = 0;  

	public IHardwareDecode hardware_decode;
	
	public MainActivity delegate;
    public static IStreamingEngineCallback streamingEngineCallback;
    public static final int STREAMING_FORMAT_HLS = 0;
    public static final int STREAMING_FORMAT_TS = 1;
	public PlayEngine()
	{}
	
	/**
	 * The no-argument constructor leaves delegate and hardware_decode null. Methods that
	 * dereference delegate therefore need this constructor.
	 */
	public PlayEngine(MainActivity delegate)
	{
		this.delegate = delegate;
		hardware_decode = new HardwareDecode();
		
	}

	public static PlayEngine getEngine()
	{
		return engine;
	}
	
	/**
	 * Replaces the singleton and calls native init with Device.bDebug and the other three flags
	 * false. getEngine returns null until this has run.
	 */
	public static void setEngine(MainActivity delegate)
	{
		engine = new PlayEngine(delegate);
		engine.init(Device.bDebug, false, false, false);
	}
	
	/**
	 * Does nothing while no engine has been set.
	 */
	public static void resetMediaInfo(){
		if (engine != null){
			engine.widthVideo = 0;
			engine.heightVideo = 0;
			engine.bit_rate = 0;
			engine.audioCodec = "...";
			engine.videoCodec = "...";
		}
	}
	
	public static void setStreamingEngineCallback(IStreamingEngineCallback callback){
		streamingEngineCallback = callback;
	}
	
	public native void init(boolean debugModule, boolean bInBulld, boolean hardWareCodec, boolean bTestVPS);
	
	public native void playStreamURL(Object[] url, String userAgentString, String range);
	public native int getDuration(String url);
    public native Object getVideoFrameFromURL(String url , int timeInSeconds , int isThumbnail);
	public native boolean isSeekable();
	public native void setHardwareAcceleration(boolean hardware_accelerate , boolean direct_rendering);
	public native void setScreenSize(int width , int height);
	public native void setStreamingFormat(int streamingFormat);
	public native String getCurrentUrl();
	public native void getThumbAndDurationVideo(String filePath, int duration, int number_thumbnails);
	public native void recordToHttpLiveStream(Object outputFile);
	public native void normalStopEngine();
	public native void disableVideo(boolean switchFlag);
	public native void forceStopEngine();
	public native void killStopEngine();
	public native void setPauseEngine(boolean paused);
	public native void seekTo(float pos);
	public native float getCurrentTime();
	public native float getCurrentDuration();
	public native void setPreviewTimeOut(int numSecond);
	public native void startPreview(long[] id,int state_preview, int state_preview_tv);
	public native void stopPreview();
	public native void startRecord(String RecoredPath,String format);
	public native void exitEngine();
	
	public String decryptLink(String inputUrl){
		String videoURL = inputUrl;
		// resolve live:// links through the server
		if (videoURL.startsWith("live://")){
			delegate.runOnUiThread(new Runnable() {
				public void run() {
					delegate.updateSatusEngine("Decrypting link...");
					
				}
			});
			
			videoURL = videoURL.replaceFirst("live", "http");
			Object tempObjDecode = ConnectionManager.connectToServer(videoURL, 60, 60);
			JSONObject json;
			JSONArray arrLinks;
			ArrayList<String> listLink = null;
			// If the response is not a String, the JSON is malformed, Result is not "Success", or
			// Links is empty, listLink stays null or empty. The http form of the URL is then used
			// as is.
			if (tempObjDecode instanceof String){
				try {
					json = new JSONObject((String) tempObjDecode);
					if (json.getString("Result").equals("Success")){
						arrLinks = json.getJSONArray("Links");
						int sizeOfLinks = arrLinks.length();
						listLink = new ArrayList<String>();
						for (int i = 0; i<sizeOfLinks; i++){
							listLink.add(arrLinks.getString(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (listLink != null && !listLink.isEmpty()){ // connect succes
				videoURL = listLink.get(0);
			}
		}
		// delegate is typed MainActivity, so this test fails only when delegate is null. In that
		// case the URL is returned without the decryptUrl stage.
		if (delegate instanceof MainActivity){
		boolean bCountine = false;
		if (videoURL != null && videoURL.contains("decryptUrl=") ){
			delegate.runOnUiThread(new Runnable() {
				public void run() {
					delegate.updateSatusEngine("Decrypting link...");
					
				}
			});
			bCountine = true;
		}
		// Each pass removes one layer through Utils.decryptLink. The first result without
		// "decryptUrl=" is returned, and a null result returns null. If engineState leaves 1
		// between passes, the loop breaks and the partly decrypted URL is returned.
		while (bCountine){
			if (engineState != 1){
				break;
			}
			String inputUrl2 = videoURL;
			videoURL = Utils.decryptLink(delegate, inputUrl2);
			Log.i("Final decrypt url = " + videoURL);
			if (videoURL == null){ // mean can't decrypt any more
				return null;
			}
			
			if (!videoURL.contains("decryptUrl=")){
				return videoURL;
			}
		}
	}
		return videoURL;
}
	
	public void initAudioFromEngine(int numOfChannels,int samplePerSecond , int bitPerSample){
		Log.i("init Audio From JNI" + numOfChannels + " " + samplePerSecond + " " + bitPerSample);
		delegate.initAudioFromEngine(numOfChannels, samplePerSecond, bitPerSample);
    }
    
    
    /**
     * obj must be a byte[] or null. A null buffer is dropped, and any other type throws
     * ClassCastException.
     */
    void updateAudioWithData(Object obj){
    	byte[] buff = (byte[] )obj;
    	if (buff != null){
    		delegate.updateAudioWithData(buff);
    	}
		
    }

    void setVideoTimerFromEngine(int interval){
    	delegate.setVideoTimer(interval);
    }
    /**
     * Casts to ByteBuffer and forwards the buffer without a null check.
     */
    public void updateScreenWithData (Object obj){
    	ByteBuffer buff = (ByteBuffer) obj;		
    	delegate.updateScreenWithData(buff);		
    }
    
    public static void updateInterfaceForStreamingEngine(int state, String ip){
    	streamingEngineState = state;
    	if(streamingEngineCallback != null)
    		streamingEngineCallback.updateInterfaceForStreamingEngine(state, ip);
    }

	
	/**
	 * Reuses errString to carry the output file path, and overwrites engineState with the
	 * recording state.
	 */
	public void updateInterfaceForRecordToHLSEngine(int state, String filePath){
		engineState = state;
		errString = filePath;
		if (delegate instanceof MainActivity){
			delegate.runOnUiThread(new Runnable() {
				public void run() {
					delegate.updateInterfaceForRecordToHLSEngine(PlayEngine.this);
				}
			});
		}
	}

	public String errString = null;
	/**
	 * The posted runnable reads these fields from PlayEngine.this when it runs, so a later update
	 * made before it runs would replace them. removeErrorDialog is stored in bVideo.
	 */
	public void updateInterfaceForEngine(int state, int error, boolean removeErrorDialog, String errStr){
		
		engineState = state;
		lastError = error;
		errString = errStr;
		bVideo = removeErrorDialog;
		
		if (delegate instanceof MainActivity){
			delegate.runOnUiThread(new Runnable() {
				public void run() {
					delegate.updateInterfaceForEngine(PlayEngine.this);
					
				}
			});
		}
		// Blocks the calling thread for 500 ms after posting, so consecutive state updates from
		// one thread are spaced at least that far apart.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	
	}
	public  void updateVideoInfomationFromEngine(int bitRate , int width, int height, String videoCodec,String audioCodec){
		Log.i("Video info: with=" + width + " height=" + height + "videoCodec=" + videoCodec);
		  
		// Integer division by 1024. For example, 2,500,000 becomes 2441.
		this.bit_rate = bitRate /1024;
		this.audioCodec = audioCodec;
		this.videoCodec = videoCodec;
		this.widthVideo = width;
		this.heightVideo = height;
		
		delegate.updateVideoSizeFromEngine(width,height);
	}
	
	public void updateMediaInfo(Object list, int lastPlayPostion, int sizeVideo, int duration, String title){
		delegate.onUpdateMediaInfoOfLocalChannel( list, lastPlayPostion, sizeVideo, duration, title);
	}

	public void updateDuration(String title, int duration){
		delegate.onUpdateDurationOfLocalChannel(title, duration);
	}
	
	public void updateBufferStatus(int health){
		delegate.updateBufferStatus(health, this);
	}
	
	public void stopDrawBitmapAndPlayAudio(){
		if (delegate instanceof MainActivity){
			delegate.stopDrawBitmapAndPlayAudio();
		}
	}


	public String getRecordingFormat(){
		return Global.recordingFormat;
	}
	/**
	 * Compares case-insensitively, and returns false if either argument is null. For example,
	 * ("Movie.MP4", "mp4") gives true.
	 */
	public boolean stringEndWith(String str , String endWith){
		if (str != null && endWith != null)
			return str.toLowerCase().endsWith(endWith.toLowerCase());
		return false;
	}
	
	public Object getSurfaceSoftwareDecode(){
		if (delegate != null)
			return delegate.getSurfaceSWDecode();
		else
			return null;
	}
	
	public void updateInterfaceForPreviewEngine(int status){
		Log.i("previewEngine in PlayEngine");
		statePreviewEngine = status;
		
		if (delegate instanceof MainActivity){
			delegate.runOnUiThread(new Runnable() {
				public void run() {
					delegate.updateInterfaceForPreviewEngine(PlayEngine.this);
					
				}
			});
		}
	}
	
	/**
	 * Hands the frame to the UI thread and then waits for it to be drawn. The data and size
	 * arguments are final so the posted runnable can capture them.
	 */
	public void updateStatusChannelForPreviewEngine(int status,final long idChannel, final Object data,final int widthPixels,final int heightPixels){
		statusPreviewChannel = status;
		final int statusChannel = status;
		
		bDrawPreviewFinish = false;
		if (delegate instanceof MainActivity){
			delegate.runOnUiThread(new Runnable() {
				public void run() {
					synchronized (lockPreviewForUpdate) {
						delegate.updateStatusChannelForPreviewEngine(statusChannel, idChannel, data,widthPixels,heightPixels);
						bDrawPreviewFinish = true;
						lockPreviewForUpdate.notify();
						}
					
				}
			});
		}
		
		// wait up to 2 seconds for the UI thread to draw the preview
		if (bDrawPreviewFinish == false){
			// The flag is checked again inside the lock. If the runnable has already finished and
			// notified, the wait is skipped. Otherwise wait releases the lock so the runnable can
			// enter, and the timeout returns silently. If delegate is null, nothing is posted and
			// the caller waits the full 2000 ms.
			synchronized (lockPreviewForUpdate) {
				if (bDrawPreviewFinish == false){
					try {
						lockPreviewForUpdate.wait(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		
	}
	
	/**
	 * Copies the channel's URLs into an Object[]. A null list gives null, and an empty list gives
	 * an empty array.
	 */
	public Object[] getListUrlOfChannel(long idChannel){
		ArrayList<String> listUrl = delegate.getListUrlOfChannel(idChannel);
		Object[] temp = null;
		
		if (listUrl == null){
			temp = null;
		}
		
		else{
			int size = listUrl.size();
			temp = new Object[size];
			for (int i = 0; i < size; i++){
				temp[i] = listUrl.get(i);
			}
			Log.i("size of array id = " + size);
		}
		return temp;
	}
	
	public String getYouTubeLink(String inputUrl){
		// Always returns null.
		return null;
	}
	
	public void updateEngineStatusBar(final String status){
		if (delegate instanceof MainActivity){
			delegate.runOnUiThread(new Runnable() {
				public void run() {
					delegate.updateSatusEngine(status);
					
				}
			});
		}
	}
	
	public void stopHardwareDecode(){
		if (hardware_decode != null){
			try {
				hardware_decode.stopHardwareDecode();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void decodeAudioUseHardware(Object data, Object extraData, int size, int channelCount){
		
		// Runs only while engineState is 2. Subtitles are refreshed on every audio packet when any
		// are available.
		if (engineState == 2 && hardware_decode != null){
			if (delegate != null) {
				if (SubtitleManager.isSubtitleAvailable()) {
					delegate.displaySubtitle();
				}
			}
			hardware_decode.audioDecode(data, extraData, size, channelCount, delegate.getAudioTrack());
		}
	}

	public void decodeVideoUseHardware(Object data, Object extraData, String mime, int w, int h, boolean direct_rendering){
		// Stays -1 if videoDecode throws anything other than IllegalStateException. That sends the
		// call to the 200 ms sleep branch and leaves the error counter unchanged.
		int stateStart = -1;
		if (engineState == 2 && hardware_decode != null){
			SurfaceView sf = delegate.getSurfaceView();
			try {
				stateStart = hardware_decode.videoDecode(data, extraData, mime, w, h, sf, direct_rendering);
			} catch (IllegalStateException e1) {
				stateStart = 6;
				e1.printStackTrace();
			} catch (Exception e){

			}
			// 5 = decoder ready, 0 = decode failed, 6 = decoder crashed
			if (stateStart == 5)
				count_hardwareDecode_error = 0;
			else if (stateStart == 0){
				count_hardwareDecode_error++;
				if (count_hardwareDecode_error >= 200){
					Log.i("show switch software decode");
					// The counter is reset, so a later fallback needs another 200 consecutive
					// failures. Hardware decoding stops first, then the UI thread switches to
					// software decoding for the current URL and replays Channel.currentChannel.
					count_hardwareDecode_error = 0;
					stopHardwareDecode();
				
					delegate.runOnUiThread(new Runnable() {
						public void run() {
							delegate.switchSoftwareDecoding(getCurrentUrl());
							delegate.playWithChannel(Channel.currentChannel);
						}
					});
				}
			}else if (stateStart == 6){
				 // A crash result of 6 falls back at once, without going through the counter.
				 stopHardwareDecode(); 
				//Switch to software decode
				
				delegate.runOnUiThread(new Runnable() {
					public void run() {
						delegate.switchSoftwareDecoding(getCurrentUrl());
						delegate.playWithChannel(Channel.currentChannel);
						
					}
				});
			}else {
				// Any other result, including 5's neighbours and -1, pauses the caller for 200 ms
				// before the next packet.
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}


       
       /**
        * The hardware flag takes priority over OpenGL: (true, any) gives 0, (false, true) gives 1,
        * and (false, false) gives 2. Both flags are then passed unchanged to the native side.
        */
       public void setHardwareAccelerationToEngine(boolean hardware_decode, boolean bOpenGL) {
    	       if (hardware_decode)
    		      decoding_type = 0;
    	       else if (bOpenGL)
    		      decoding_type = 1;
    	       else
    		       decoding_type = 2;
    	       setHardwareAcceleration(hardware_decode,bOpenGL);
       }
	
	public void runConnectTimer()
	{
		Log.i("connet timeout call");
		if (handler == null)
		{
			handler = new Handler();
		}

		if (connectRun == null)
		{
			connectRun = new Runnable()
			{
				public void run()
				{
					connectTimeout();
				}
			};
		}

		// The timeout is in seconds and postDelayed takes milliseconds, so 15 becomes 15000.
		// Calling this again without stopConnectionTimer queues another run of the same runnable.
		handler.postDelayed(connectRun, Global.connectionTimeout * 1000);
	}
	
	/**
	 * If engineState is still nonzero after 500 ms, forceStopEngine runs and the kill timer is
	 * armed for 1000 ms more, about 1.5 s in total. Each step reads engineState when it fires, so
	 * a state of 0 by then stops the escalation.
	 */
	public void runNormalStopTimer(){
		if (handler == null)
		{
			handler = new Handler();
		}

		if (forceStop == null)
		{
			forceStop = new Runnable()
			{
				public void run()
				{
					if (engineState != 0){
						forceStopEngine();
						runForceStopTimer();
					}
				}
			};
		}
		handler.postDelayed(forceStop, 500);

	}
	
	public void runForceStopTimer(){
		Log.i("runKillStopTimer");
		if (handler == null)
		{
			handler = new Handler();
		}

		if (killStop == null)
		{
			killStop = new Runnable()
			{
				public void run()
				{
					if (engineState != 0){
						killStopEngine();
					}
				}
			};
		}
		handler.postDelayed(killStop, 1000);
	}
	
	/**
	 * Cancels only a kill that is still pending; one that has already run is unaffected.
	 */
	public void removeKillThreadTimer(){
		if (handler != null && killStop != null)
		{
			handler.removeCallbacks(killStop);
		}
	}
	
	/**
	 * Cancels the pending force step, and with it the kill timer that step would have armed.
	 */
	public void removeStopTimer(){
		if (handler != null && forceStop != null)
		{
			handler.removeCallbacks(forceStop);
		}
	}
	
	public void stopConnectionTimer()
	{
		if (handler != null && connectRun != null)
		{
			handler.removeCallbacks(connectRun);
		}
	}
	
	public native void connectTimeout();
    
    
    public static native void initGLView(int view_mode, int renderingMode);
 
    public static native void nextGLFrame();
    
    public static native void setupViewPort(int screenWidth, int screenHeight, int videoWidth, int videoHeight);

// under are for ffmpeg streaming
    public static native void ffmpeg_streaming_start(String url, int format);    
    public static native void ffmpeg_write_data(byte[] data);
    public static native void engine_stop();
    public static native void engine_init();
    
 // under are for mp3 encode
    public static native void mp3_bufffer_size(int bufferSize);
    public static native void mp3_init();
    public static native void mp3_stop();
    public static native byte[] mp3_encode(short[] buffer_short);
    
    public static native void encode_file(String inputFile, String outputFile);
	public static String convertUrl(String urlStr) {
		String tempUrl = urlStr;
		if (tempUrl.startsWith("rtsp")) {
			tempUrl = "wm" + tempUrl;
		} else if (tempUrl.startsWith("mms") && !tempUrl.startsWith("mmst")) {
			tempUrl = tempUrl.replaceFirst("mms", "mmst");
		} else if (tempUrl.startsWith("mmst")) {
			tempUrl = tempUrl.replaceFirst("mmst", "mmsh");
		}
		return tempUrl;
	}
	
	public void requestRender(){
		delegate.requestRender();
	}
	
	public static native void setAudioEncodeType(int audioType);
	public boolean isbRecording() {
		return bRecording;
	}
	public boolean isbRecordHLS() {
		return bRecordHLS;
	}
	public void setbRecordHLS(boolean bRecordHLS) {
		this.bRecordHLS = bRecordHLS;
	}
	
	public void setbRecording(boolean bRecording) {
		this.bRecording = bRecording;
	}
	
	/**
	 * Only records the position and does not pause the native engine. A value of -1 means not
	 * paused, which is what isPausing tests.
	 */
	public void pauseStream(float postionPause){
		Log.i("pause = " + postionPause);
		pausePostion = postionPause;
	}
	
    public boolean isPausing(){
    	if (pausePostion != -1)
    		return true;
    	return false;
    }
    
    /**
     * Seeks to the stored position, then clears it. Calling this while not paused seeks to -1.
     */
    public void resumeStream(){
    	seekTo(pausePostion);
    	pausePostion = -1;
    }
    
    public void setPausePostion(float pausePostion) {
		this.pausePostion = pausePostion;
		// The seek goes to the static singleton engine, not necessarily to this instance.
		if (pausePostion == -1){
			engine.seekTo(-1);
		}
	}
    
}
