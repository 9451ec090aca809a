package com.example.camcorder;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds FLV byte streams: the file header with an onMetaData script tag, the H.264 sequence
 * header tag, and per-frame video and audio tags. Every tag is followed by a 4-byte size equal to
 * its 11-byte tag header plus its body, and all multi-byte fields are big-endian.
 */
public class FLVUtil {

	public static int FLV_TAG_TYPE_AUDIO = 0x08;
	public static int FLV_TAG_TYPE_VIDEO = 0x09;
	public static int FLV_TAG_TYPE_META = 0x12;
	public static int AMF_END_OF_OBJECT = 0x09;
	public static int FLV_VIDEO_FRAMETYPE_OFFSET = 4;
	/**
	 * Upper nibble is the frame type and lower nibble the codec id, so a key frame gives 0x17 and
	 * an inter frame 0x27.
	 */
	public static int FLV_FRAME_KEY =  	1 << FLV_VIDEO_FRAMETYPE_OFFSET | 7; // 7 == H264 codec
	public static int FLV_FRAME_INTER =  	2 << FLV_VIDEO_FRAMETYPE_OFFSET | 7; // 7 == H264 codec
	public static int FLV_CODECID_PCM = 0;
	public static int FLV_CODECID_H264 = 7;
	public static int AMF_DATA_TYPE_NUMBER      = 0x00;
	public static int AMF_DATA_TYPE_BOOL        = 0x01;
	public static int AMF_DATA_TYPE_STRING      = 0x02;
	public static int AMF_DATA_TYPE_OBJECT      = 0x03;
	public static int AMF_DATA_TYPE_NULL        = 0x05;
	public static int AMF_DATA_TYPE_UNDEFINED   = 0x06;
	public static int AMF_DATA_TYPE_REFERENCE   = 0x07;
	public static int AMF_DATA_TYPE_MIXEDARRAY  = 0x08;
	public static int AMF_DATA_TYPE_OBJECT_END  = 0x09;
	public static int AMF_DATA_TYPE_ARRAY       = 0x0a;
	public static int AMF_DATA_TYPE_DATE        = 0x0b;
	public static int AMF_DATA_TYPE_LONG_STRING = 0x0c;
	public static int AMF_DATA_TYPE_UNSUPPORTED = 0x0d;
	public static int TIME_BASE = 90000;

	static int VIDEO_FRAME_LIMIT = 15000;
	static int AUDIO_FRAME_LIMIT = 10000;
	/**
	 * These shared buffers are reused by every build call and are not guarded here, so callers
	 * building frames from several threads must serialise access, as the encoders do by locking
	 * the parent view.
	 */
	static ByteBuffer video_buf = ByteBuffer.allocate(VIDEO_FRAME_LIMIT);
	static ByteBuffer audio_buf = ByteBuffer.allocate(AUDIO_FRAME_LIMIT);
	
	
	static void putByte(ByteBuffer data,byte val) {
		data.put(val);
	}

	static void putByte16(ByteBuffer data,int val) {
		data.put((byte) (val >> 8));
		data.put((byte) val);
	}

	/**
	 * Writes the low 24 bits big-endian; higher bits of value are dropped, so tag sizes and
	 * timestamps above 0xFFFFFF wrap.
	 */
	static void putByte24(ByteBuffer data,int value) {
		putByte16(data,value >> 8);
		putByte(data,(byte) value);
	}

	static void putByte32(ByteBuffer data,int value) {
		data.put((byte) (value >> 24));
		data.put((byte) (value >> 16));
		data.put((byte) (value >> 8));
		data.put((byte) value);
	}

	/**
	 * Writes one byte per char with no length prefix, so only single-byte characters survive
	 * intact.
	 */
	static void putTag(ByteBuffer data,String tag) {
		for (int i = 0; i < tag.length(); i++) {
			putByte(data,(byte) tag.charAt(i));
		}
	}

	/**
	 * AMF string: 16-bit length then one byte per char. Lengths over 65535 are truncated in the
	 * prefix, and non-ASCII chars lose their high byte.
	 */
	static void putString(ByteBuffer data,String str) {
		putByte16(data,str.length());
		for (int i = 0; i < str.length(); i++) {
			putByte(data,(byte) str.charAt(i));
		}
	}

	/**
	 * Emits the AMF number marker, then the value written as an 8-byte big-endian IEEE double
	 * bit pattern. So 62.5 is written exactly, and 0 comes out as eight zero bytes.
	 */
	static void putDouble(ByteBuffer data,double d) {
		putByte(data,(byte) AMF_DATA_TYPE_NUMBER);
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.putDouble(d);
		byte[] vals = buffer.array();
		for(int i = 0; i < vals.length; i++) {
			putByte(data,vals[i]);
		}
	}


	/**
	 * Returns the 9-byte FLV header, the zero PreviousTagSize, and one metadata tag with its
	 * trailing size. The 600-byte buffer must hold all of it, or put throws
	 * BufferOverflowException.
	 */
	public static byte[] createFLV(int width, int height,int vfr,boolean has_audio){
		ByteBuffer res = ByteBuffer.allocate(600);
		putTag(res,"FLV");
		putByte(res, (byte) 1); 						// version 
		if(!has_audio) {
			putByte(res,(byte) 1);						// video only
		} else {
			putByte(res,(byte) 5);						// both audio and video
		}
		// Header length: 3 signature bytes, 1 version byte, 1 flags byte and this 4-byte field add
		// up to 9.
		putByte32(res,9); 								// data offset
		putByte32(res,0); 								// previous tag size 0
		putByte(res,(byte) FLV_TAG_TYPE_META); 		// AMF meta tag 
		
		if(!has_audio){
			// These sizes are fixed and are not derived from the bytes written below. If a
			// property is added, removed or renamed, they must be recomputed by hand.
			putByte24(res,182); 						// metadata tag size
			Log.i("", "Only video enabled");
		} else {
			putByte24(res,291); 						// metadata tag size
			Log.i("", "Both audio and video enabled");
		}
		putByte24(res,0); 								// timestamp 0
		putByte32(res,0); 								// stream ID 0
		// The measured body starts after the 11-byte tag header, which is why the trailing size
		// adds 11 back.
		int startPos = res.position();

		putByte(res,(byte) AMF_DATA_TYPE_STRING);		// tag of string type
		putString(res,"onMetaData");

		putByte(res,(byte) AMF_DATA_TYPE_MIXEDARRAY);	// metadata
		// The count must match the number of name/value pairs written below. Video-only writes 8
		// pairs (duration through filesize).
		if(!has_audio) {
			putByte32(res,7); 							// mixed-array (meta) has only 7 properties (video only)
		} else {
			putByte32(res,12);							// mixed-array (meta) has only 12 properties (with audio)
		}

		putString(res,"duration");
		putDouble(res,0); // duration // to be filled by the receiver
		 
		putString(res,"width");
		putDouble(res,width);

		putString(res,"height");
		putDouble(res,height);

		putString(res,"framerate");
		putDouble(res,vfr);

		putString(res,"videocodecid");
		putDouble(res,FLV_CODECID_H264);

		putString(res,"videodatarate");
		putDouble(res,0); // video bitrate // to be filled by the receiver
		
		if(has_audio){			// if audio is enabled
			Log.i("", "Setting audio params");
			StreamingSession streaming_session = StreamingSession.getInstance();
			putString(res,"audiodatarate"); 
			putDouble(res,62.5);
			
			putString(res,"audiosamplerate"); 
			putDouble(res,streaming_session.audio_sample_rate);
			
			putString(res,"audiosamplesize"); 
			putDouble(res,16); // audio sample size in bits
			
			putString(res,"stereo"); 
			// The AMF boolean marker precedes the raw value byte.
			putByte(res,(byte) AMF_DATA_TYPE_BOOL);
			putByte(res,(byte) 0x00); // boolean indicating whether audio is in stereo
			
			putString(res,"audiocodecid"); 
			if(streaming_session.audio_encoder == 1)
				putDouble(res,10);	// if AAC encoded
			else
				putDouble(res,2);	// otherwise MP3
		}

		putString(res,"encoder"); 
		// A string value needs its own type marker, because putString writes only the length and
		// the bytes.
		putByte(res,(byte) AMF_DATA_TYPE_STRING);
		putString(res,"Lavf52.87.1"); 

		putString(res,"filesize"); 
		putDouble(res,0); // to be filled by the receiver

		// An empty name followed by 0x09 forms the AMF object-end marker that closes the array.
		putString(res,"");
		putByte(res,(byte) AMF_END_OF_OBJECT); 
		
		int endPos = res.position();
		int tagLength = endPos - startPos;

		System.out.println("Metadata: Size: " + (tagLength + 11));
		putByte32(res,(tagLength + 11)); // tag length
		return Arrays.copyOfRange(res.array(),0,res.position());
	}
	
	
	/**
	 * Allocates space for the sequence header but returns null, so callers receive no bytes.
	 */
	public static byte[] createFLVExtradata(ArrayList<Byte> SPS, ArrayList<Byte> PPS){
		ByteBuffer res;
		int SPS_size = SPS.size();
		int PPS_size = PPS.size();
		int tag_size = 15 + SPS_size + PPS_size;
		res = ByteBuffer.allocate(tag_size);
		
		return null;
	}
	
	
	/**
	 * Same as createFLV, then appends the AVC sequence-header video tag from createVideoHeader's
	 * layout in the same 1100-byte buffer.
	 */
	public static byte[] createFLVNew(int width, int height, int vfr, boolean has_audio, byte[] sps, byte[] pps){
		ByteBuffer res = ByteBuffer.allocate(1100);
		putTag(res,"FLV");
		putByte(res, (byte) 1); 						// version
		
		if(!has_audio) {
			putByte(res,(byte) 1);						// video only
		} else {
			putByte(res,(byte) 5);						// both audio and video
		}
		
		putByte32(res,9); 								// data offset
		putByte32(res,0); 								// previous tag size 0
		putByte(res,(byte) FLV_TAG_TYPE_META); 		// AMF meta tag 
		
		if(!has_audio){
			putByte24(res,182); 							// metadata tag size with audio disabled
			Log.i("", "Only video enabled");
		} else {
			putByte24(res,291); 							// metadata tag size with audio enabled
			Log.i("", "Both audio and video enabled");
		}		
		
		putByte24(res,0); 								// timestamp 0
		putByte32(res,0); 								// stream ID 0
		int startPos = res.position();

		putByte(res,(byte) AMF_DATA_TYPE_STRING);		// tag of string type
		putString(res,"onMetaData");

		putByte(res,(byte) AMF_DATA_TYPE_MIXEDARRAY);	// metadata
		if(!has_audio) {
			putByte32(res,7); 							// mixed-array (meta) has only 7 properties (video only)
		} else {
			putByte32(res,12);							// mixed-array (meta) has only 12 properties (with audio)
		}

		putString(res,"duration");
		putDouble(res,0); // duration // to be filled by the receiver
		 
		putString(res,"width");
		putDouble(res,width);

		putString(res,"height");
		putDouble(res,height);

		putString(res,"framerate");
		putDouble(res,vfr);

		putString(res,"videocodecid");
		putDouble(res,FLV_CODECID_H264);
				
		
		putString(res,"videodatarate");
		putDouble(res,0); // video bitrate // to be filled by the receiver
		
		if(has_audio){
			Log.i("", "Setting audio params");
			StreamingSession streaming_session = StreamingSession.getInstance();
			putString(res,"audiodatarate"); 
			putDouble(res,62.5);
			
			putString(res,"audiosamplerate"); 
			putDouble(res,streaming_session.audio_sample_rate);
			
			putString(res,"audiosamplesize"); 
			putDouble(res,16); // audio sample size in bits
			
			putString(res,"stereo"); 
			putByte(res,(byte) AMF_DATA_TYPE_BOOL);
			putByte(res,(byte) 0x00); // boolean indicating whether audio is in stereo
			
			putString(res,"audiocodecid"); 
			if(streaming_session.audio_encoder == 1)
				putDouble(res,10);	// if AAC encoded
			else
				putDouble(res,2);	// otherwise MP3
		}

		putString(res,"encoder"); 
		putByte(res,(byte) AMF_DATA_TYPE_STRING);
		putString(res,"Lavf52.87.1"); 

		putString(res,"filesize"); 
		putDouble(res,0); // to be filled by the receiver

		putString(res,"");
		putByte(res,(byte) AMF_END_OF_OBJECT); 
		
		int endPos = res.position();
		int tagLength = endPos - startPos;

		System.out.println("Metadata: Size: " + (tagLength + 11));
		putByte32(res,(tagLength + 11)); // tag length
		
		// add video header	
		int SPS_size = sps.length;
		int PPS_size = pps.length;		
		// Body size: 5 bytes of video tag header, 6 fixed record bytes, and two 16-bit lengths,
		// plus the 1-byte PPS count, give 16 plus both payloads. Example: a 10-byte SPS and 4-byte
		// PPS give 30.
		int packetSize = (16 + SPS_size 	+ PPS_size);													// packet size excluding flv meta data (header size plus packet size)
		
		putByte(res,(byte) FLV_TAG_TYPE_VIDEO); 								// tag type
		putByte24(res,packetSize); 												// packet size (from here on)
		putByte24(res,0);
		putByte(res,(byte) 0);
		putByte24(res,0);
		
		// FLV_FRAME_KEY already holds codec 7, so the OR leaves 0x17 unchanged.
		byte frame_type = (byte) (FLV_FRAME_KEY | FLV_CODECID_H264);		
		putByte(res, frame_type );
		// AVC packet type 0 marks a sequence header, and the composition time that follows is 0.
		putByte(res, (byte) 0x00 );		
		putByte24(res, 0x000000);		
		putByte(res,(byte) 0x01);
		
		// sps starts
		putByte(res, sps[1]);
		putByte(res, sps[2]);
		putByte(res, sps[3]);
		putByte(res, (byte) 0xff ); 														// writing '11111111' reserved(000000) + lengthsizeminusone(11)
		putByte(res, (byte) 0xe1 ); 										// writing '11100001' for number of sps present and sps present
		putByte16(res,SPS_size);														// encode number of bytes in sps
				
		for(int i = 0; i < SPS_size; i++){
			putByte(res,(byte) sps[i]);
		}
		
		putByte(res,(byte) 0x01 );
		putByte16(res, PPS_size);
		for(int i=0;i<PPS_size;i++)
			putByte(res,(byte) pps[i]);
		
		putByte32(res,packetSize + 11);																			// total packet length	
		

		return Arrays.copyOfRange(res.array(),0,res.position());
	}
	
	
	/**
	 * Builds only the AVC sequence-header video tag with timestamp 0. The SPS and PPS together
	 * must fit within the 500-byte buffer, or put throws BufferOverflowException.
	 */
	public static byte[] createVideoHeader(byte[] sps, byte[] pps){
		ByteBuffer res = ByteBuffer.allocate(500);

		int SPS_size = sps.length;
		int PPS_size = pps.length;		
		int packetSize = 16 + SPS_size 	+ PPS_size;													// packet size excluding flv meta data (header size plus packet size)
		
		putByte(res,(byte) FLV_TAG_TYPE_VIDEO); 								// tag type
		putByte24(res,packetSize); 												// packet size (from here on)
		putByte24(res,0);
		putByte(res,(byte) 0);
		putByte24(res,0);
		
		byte frame_type = (byte) (FLV_FRAME_KEY | FLV_CODECID_H264);		
		putByte(res, frame_type );
		putByte(res, (byte) 0x00 );		
		putByte24(res, 0x000000);		
		putByte(res,(byte) 0x01);
		
		// sps starts
		putByte(res, sps[1]);
		putByte(res, sps[2]);
		putByte(res, sps[3]);
		putByte(res, (byte) 0xff ); 														// writing '11111111' reserved(000000) + lengthsizeminusone(11)
		putByte(res, (byte) 0xe1 ); 										// writing '11100001' for number of sps present and sps present
		putByte16(res, SPS_size);														// encode number of bytes in sps
				
		for(int i = 0; i < SPS_size; i++){
			putByte(res,(byte) sps[i]);
		}
		
		putByte(res,(byte) 0x01 );
		putByte16(res, PPS_size);
		for(int i=0;i<PPS_size;i++)
			putByte(res,(byte) pps[i]);
		
		putByte32(res,packetSize + 11);																			// total packet length			
		
		return Arrays.copyOfRange(res.array(),0,res.position());
	}

	public static byte[] buildVideoFrame(byte[] raw_data, boolean is_key_frame, long pts, int offset) {		
		// 21 covers the 11-byte tag header, the 5-byte video header and the 4-byte trailing size
		// plus one. Oversized frames are dropped by returning null.
		if(raw_data.length + 21 > VIDEO_FRAME_LIMIT){
			return null;
		}
		
		((Buffer) video_buf).clear();
		
		long ts = pts;
		int length = raw_data.length;
		/* frame header */
		putByte(video_buf,(byte) FLV_TAG_TYPE_VIDEO);
		putByte24(video_buf,length + 5);
		// FLV timestamps in milliseconds split into the low 24 bits and an extended high byte.
		putByte24(video_buf,(int) ts);
		putByte(video_buf,(byte) (ts >> 24));
		putByte24(video_buf,(0));       // stream id already zero
		// Frames are tagged as key or inter frames according to is_key_frame.
		putByte(video_buf,(byte) (is_key_frame ? FLV_FRAME_KEY : FLV_FRAME_INTER));                                                                                 // VideoTagHeader
		putByte(video_buf,(byte) 0x01); // AVC NALU                                                                                       // VideoTagHeader
		putByte24(video_buf, offset); // composition time
		// replace the 4-byte start code with the NAL unit length
		int nal_size = length - 4;
		byte b1 = (byte) ((nal_size & 0xff000000) >> 24);
		byte b2 = (byte) ((nal_size & 0x00ff0000) >> 16);
		byte b3 = (byte) ((nal_size & 0x0000ff00) >> 8);
		byte b4 = (byte) ((nal_size & 0x000000ff));
		putByte(video_buf,b1);
		putByte(video_buf,b2);
		putByte(video_buf,b3);
		putByte(video_buf,b4);
		for (int i = 4; i < length; i++) {
			putByte(video_buf,raw_data[i]); /* data */
		}
		// Previous tag size: 11-byte header plus the body of length+5.
		putByte32(video_buf,(length + 11 + 5));
		byte[] res = Arrays.copyOfRange(video_buf.array(),0,video_buf.position());
		return res;
	}
	
	
	/**
	 * AAC frame: 11-byte header, 0xAE marker (AAC, 44 kHz, 16-bit, stereo), packet type 1, then
	 * the data. The trailing size of length+13 equals 11 plus the length+2 body.
	 */
	public static byte[] buildAudioFrameAAC(byte[] raw_data, long pts) {
		// check if still there is space to append the current data to buffer else give null and let the caller decide what to do next
		if(raw_data.length + 17 > AUDIO_FRAME_LIMIT){
			return null;
		}else{
			((Buffer) audio_buf).clear();
		}
		
		putByte(audio_buf,(byte) FLV_TAG_TYPE_AUDIO);
		int length = raw_data.length;
		putByte24(audio_buf,length + 2);
		long ts = pts;
		putByte24(audio_buf,(int) ts);
		putByte(audio_buf,(byte) (ts >> 24));
		putByte24(audio_buf,(0));       // stream id already zero
		putByte(audio_buf,(byte) 0xAE); // AudioTagHeader
		putByte(audio_buf,(byte) 0x01); // AAC raw data
		for (int i = 0; i < length; i++) {
			putByte(audio_buf,raw_data[i]); /* data */
		}
		putByte32(audio_buf,(length + 13));
		byte[] res = Arrays.copyOfRange(audio_buf.array(),0,audio_buf.position());
		return res;
	}
	
	
	/**
	 * The encoder id picks the layout. Id 1 (AAC) adds a packet-type byte, giving body length+2
	 * and trailer length+13. Any other id gives body length+1 and trailer length+12, but only ids
	 * 2 and -1 write the marker byte, so for other ids the declared size exceeds the bytes written
	 * by one.
	 */
	public static byte[] buildAudioFrame(byte[] raw_data, long pts) {
		StreamingSession streaming_session = StreamingSession.getInstance();
		
		// check if still there is space to append the current data to buffer else give null and let the caller decide what to do next
		if(raw_data.length + 17 > AUDIO_FRAME_LIMIT){
			return null;
		}else{
			((Buffer) audio_buf).clear();
		}
		
		putByte(audio_buf,(byte) FLV_TAG_TYPE_AUDIO);
		int length = raw_data.length;
		if(streaming_session.audio_encoder == 1)
			putByte24(audio_buf,length + 2);
		else
			putByte24(audio_buf,length + 1);
		
		long ts = pts;
		putByte24(audio_buf,(int) ts);
		putByte(audio_buf,(byte) (ts >> 24));
		putByte24(audio_buf,(0));       // stream id already zero
		if(streaming_session.audio_encoder == 1)
			putByte(audio_buf, (byte) 0xAE); 
		else if(streaming_session.audio_encoder == 2)
			putByte(audio_buf, (byte) 0x2E);
		else if(streaming_session.audio_encoder == -1)
			putByte(audio_buf, (byte) 0x3E);
		if(streaming_session.audio_encoder == 1)
			putByte(audio_buf,(byte) 0x01); // AAC raw data
		
		for (int i = 0; i < length; i++) {
			putByte(audio_buf,raw_data[i]); /* data */
		}
		if(streaming_session.audio_encoder == 1)
			putByte32(audio_buf,(length + 13));
		else
			putByte32(audio_buf,(length + 12));
		byte[] res = Arrays.copyOfRange(audio_buf.array(),0,audio_buf.position());
		return res;
	}

	/**
	 * Copies only the byte at absolute index 0 of input and leaves the buffer position unchanged.
	 */
	public static byte[] list_2_bytes(ByteBuffer input) {
		byte[] res = new byte[1];
		for(int i = 0; i < res.length; i++)
			res[i] = (byte) input.get(i);
		return res;
	}
	
}
