/*
 * Loops on its own thread, taking YUV frames from the parent CameraView's queue and feeding each
 * to an AVCEncoder, sleeping 10 ms when the queue is empty. Once streaming_started is false or
 * encoding throws, it stops the encoder and exits, leaving any queued frames.
 */
package com.example.camcorder;

import android.util.Log;

public class VideoEncodingTask implements Runnable{
	CameraView parent;
	AVCEncoder encoder;
	public VideoEncodingTask(CameraView parent)
		{
			this.parent = parent;
			encoder = new AVCEncoder();
			// Static field, so every AVCEncoder sees this parent.
			AVCEncoder.parent = parent;
			
		}
	@Override
	public void run()
	{
		Log.i("","Get frame and encode");
		while(true)
		{
			if (parent.streaming_started)
			{
				
				if (parent.frameYUVBuffer.size() > 0)
				{
					byte[] data = parent.frameYUVBuffer.poll();
					try
					{
						encoder.processEncoding(data);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						encoder.stop();
						Log.i("","Error while encoding video, stop");
						parent.handleErrorInEncodeProccess();
						break;
					}
				}
				else
					try
					{
						Thread.sleep(10);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
			}
			else
			{
				Log.i("","Stop video encoding thread, remain "+parent.frameYUVBuffer.size() +" frames");
				encoder.stop();
				break;
			}
		}
		
		
	}

}
