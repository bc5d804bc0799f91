/*
 * Records 16-bit mono PCM from the microphone on its own thread, at 8000 Hz unless setFrequency
 * changes it. run refills tempBuffer until setRecording(false), then frees the microphone and,
 * unless setCalling(true) was called, plays the last buffer back through an AudioTrack. measure
 * takes an FFT of the first bsize samples in tempBuffer and finds the peak bin. It turns that peak
 * into a dB value and posts it as a string with what MY_MSG to the handler passed to the
 * constructor. isRecording and isCalling are volatile because another thread sets them while run
 * is looping.
 */
package kr.telsabex.VoiceCheckTest2FreeCCRR;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import java.math.BigDecimal;

import edu.princeton.cs.algorithms.Complex;
import edu.princeton.cs.algorithms.FFT;

public class Recorder   implements Runnable {
	  private static final int MY_MSG = 1;
	  short[] tempBuffer;
      Handler handle ;
 
	 
	   public  Recorder(Handler h) {
          
          setFrequency (8000 );
          setChannelConfiguration(AudioFormat.CHANNEL_CONFIGURATION_MONO);
         
    
          handle= h;
  }

	 
	     
       
	    private volatile boolean  isRecording = false;
	    private volatile boolean  isCalling = false;
	    // PCM 포맷
	    private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	    // 주파수
	    private int frequency;
	    // 채널 구성
	    private int channelConfiguration;

	    public int  getAudioEncoding() {
	        return audioEncoding ;
	    }

	
	    public int getChannelConfiguration() {
		return channelConfiguration;
	}


	    public int getFrequency() {
		return frequency;
	}


	    public boolean isRecording() {
		return isRecording;
	}

	
	 int    index=0;
	 
	
	    /**
	     * bsize must not exceed tempBuffer's 131072 samples and must suit the FFT class, which
	     * expects a power-of-two length. The scan covers bins 1 to bsize/2-1, which skips the DC
	     * bin and the mirrored upper half. Example at 8000 Hz: bsize 1024 with the peak at bin 64
	     * gives f = 64*8000/1024 = 500 Hz. If every magnitude is 0, f and A stay 0, P_rms is 0 and
	     * db stays 0.
	     */
	    public double  measure(int bsize)
	    {
	    	int max_index;
	    	double max = 0.0;
	    	  double Z  =  406.2;
	    	  double P=0.0;
	    	  double f=0.0;
	    	  double C=0.0;
	    	  double P0=2E-5;
             
	    	 	Complex x[]  = new Complex[bsize];
	    		
	    		for(int n=0;n<bsize;n++) {
	    			
	    			x[n] = new Complex(tempBuffer[n],0.0);
	    			
					}
	            
			    Complex fftResult[] = FFT.fft(x);
			    for(int n=1;n<bsize/2;n++) {
			    	
			    	C = fftResult[n].abs();
			    	if(C>max) {
			    		max =C;
			    		max_index=  n ;
			    		// The peak bin's frequency in Hz, squared in P below.
			    		f= (double) max_index * getFrequency() / bsize;
			    		
			    	}
			    	
			    	
			    }
			    
		
	  	   // Scales the peak magnitude back to a signal amplitude.
	  	   double  A= 2.0*max/bsize;
	  	     P= 2.0*Z*2.0*Math.PI*Math. PI*f*f*A*A;	      

	  	   double P_rms = Math.sqrt(Z*P);
	    	   double db = 0;
	    	   if(P_rms !=0) {
	    		   // The dB figure is divided by 10 and rounded to three decimals.
	    		   db= round(  20 *  Math.log10(P_rms/P0)/10 , 3);
	    
	    	   } 
	    	
	    	 Message msg = handle.obtainMessage(MY_MSG,   " "+db); 
     	     handle.sendMessage(msg);
   
	    	return db;
	    }

	    public double  round(double d, int decimalPlace) {
	    	  // the String constructor avoids the inexact binary value of the double
	    	  BigDecimal bd = new BigDecimal(Double.toString(d));
	    	  // ROUND_HALF_UP turns 1.2345 into 1.235 at three places.
	    	  bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
	    	  return bd.doubleValue();
	    	}
	 
	   
	    /**
	     * 녹음한 버퍼를 되돌림
	     */
	 
	    @Override
		public void run() {
	         
	          // Used as the AudioRecord buffer size in bytes and as the number of shorts read each
	          // pass, about 16.4 s of audio at 8000 Hz.
	          int bufferRecordSize =  131072;


	          AudioRecord    recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC,  getFrequency(), getChannelConfiguration(),
	                  getAudioEncoding(), bufferRecordSize);

	          tempBuffer = new short[bufferRecordSize];
	 
	          recordInstance.startRecording();

	          AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
	                    AudioFormat.ENCODING_PCM_16BIT, bufferRecordSize, AudioTrack.MODE_STREAM); //오디오 객체 생성

	          while (isRecording) {
	     
	              // Zeroing first leaves any unread tail of the buffer silent rather than holding
	              // older samples.
	              for(int i = 0; i < tempBuffer.length ; i++)
	              {
	                  tempBuffer[i] = 0;
	              }
	              // The read blocks, so isRecording is checked only between reads.
	              recordInstance.read(tempBuffer, 0, bufferRecordSize) ;
	          } 
	          // 다음 녹음을 위해 마이크를 놓아줌
	          recordInstance.stop();
	          recordInstance.release();
	          
	          audioTrack.play();
              // Samples recorded at 8000 Hz played at 5600 Hz sound at 0.7 times the speed and at
              // a lower pitch.
              audioTrack.setPlaybackRate(5600);
          	if(!isCalling) {
          	
              // Runs on the recorder thread, so Detection's join also waits for this write.
              audioTrack.write(tempBuffer, 0, bufferRecordSize);
          	}
	}
	    /**
	     * PCM 포맷의 주파수 설정
	     * 
	     * @param frequency
	     *             샘플 주파수(Hz)
	     */
	    public void setFrequency(int frequency) {
	        this.frequency =   frequency;
	    }

	    /**
	     * PCM 포맷의 채널 구성
	     * 
	     * @param channelConfiguration
	     */
	    public void setChannelConfiguration(int channelConfiguration) {
	        this.channelConfiguration = channelConfiguration;
	    }

	    /**
	     * 녹음 여부 설정
	     */
	    public void setRecording(boolean isR) {
	    	
	    	isRecording = isR ;
	    }


	    public void setCalling(boolean b) {
	         isCalling = b;
	    		
		}	
}
