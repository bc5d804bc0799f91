/*
 * Runs one microphone session per touch while the screen alternates between two layouts. A
 * touch-down with no active session builds a Recorder that is given mhandle, runs it on thread th,
 * and starts a watcher thread. The watcher waits on mutex for up to five seconds, clears the
 * recorder's recording flag, joins th and then clears isRunning. Pausing or pressing Back during a
 * session sets the recorder's calling flag before clearing its recording flag, so the recorder
 * stops without playing back. isRunning is shared by the UI thread and the watcher thread.
 */
package kr.telsabex.VoiceCheckTest2FreeCCRR;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

public class Detection extends Activity {
	  private static final int MY_MSG = 1;
	  String filename;
	  Recorder recorderInstance ;
	  private Button start_button;
  	  Thread th;
  	  private volatile boolean isRecording = true;
  	 /**
  	  * Guards against a second session. It is set on the UI thread and cleared by the watcher
  	  * thread after th ends, so it is volatile.
  	  */
  	 private volatile boolean isRunning = false;
Thread  thread;
	 TextView tv;
	 /**
	  * Used only for the watcher's timed wait.
	  */
	 Object mutex = new Object();
	 /**
	  * Counts layout swaps; its parity picks the layout.
	  */
	 int  i=0;
	  @Override
		public boolean onTouchEvent(MotionEvent event) { 
			int action = event.getAction(); 
			
			
			switch (action) 
			{ 
				case MotionEvent.ACTION_DOWN : 
			
					// Touches during a session are ignored; once the watcher clears isRunning, the
					// next touch starts a fresh session.
					if(!isRunning) {
					isRunning = true;
					start_scan();  // 한번만 시작
					}
					break;
				default :
				
			}
			// Returning true for every action consumes all touches.
			return true;
		}

     boolean isPaused = false;
     // when press home key
     @Override
     protected void onResume() {
     	super.onResume();
     	if (isPaused) {
     		
     		isPaused = false;
     	}

     }

     @Override
     protected void onPause() {
     	super.onPause();
     	// isPaused makes the stop run once per pause; onResume clears it.
     	if (!isPaused) {
     		// onPause 호출 시 처리할 루틴
     		if(isRunning) {
     		// Calling is set before recording is cleared, so it is already visible when the run
     		// loop exits and playback is skipped.
     		recorderInstance.setCalling(true);
     		recorderInstance.setRecording(false);
     	
     		// Lets a touch after resuming start a new session.
     		isRunning = false;
     		}
     		isPaused = true;

     	}
     }
    
    
      @Override
      public boolean  onKeyDown(int keyCode,  KeyEvent event) { 
   
    	    AudioManager mAudioManager =  (AudioManager)  getSystemService( Context.AUDIO_SERVICE);  
    	   
		 // Both volume keys act on STREAM_MUSIC, the stream the recorder's AudioTrack plays on,
		 // and the event still reaches super.
		 if((keyCode== KeyEvent.KEYCODE_VOLUME_DOWN )) { 
			 mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,  AudioManager.FLAG_SHOW_UI );		 
    	    }
		 else if((keyCode== KeyEvent.KEYCODE_VOLUME_UP )) { 
			 mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,  AudioManager.FLAG_SHOW_UI );		 
    	    }
		 else if(keyCode == KeyEvent.KEYCODE_BACK)  {//Back
		
		 		  
		      // Back during a session stops the recorder the same way onPause does and finishes.
		      // Otherwise super.onKeyDown applies the default Back handling.
		      if(isRunning) {
		    	 
		  	    recorderInstance.setCalling(true);
		  	    recorderInstance.setRecording(false);
		  	 
		  	    isRunning = false;
		  	    finish();
		  
		      }
			
		 }
		
		return super.onKeyDown(keyCode, event);
    	}

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.main);
     
      // Starts the layout loop; the message what is 0, matching removeMessages below.
      mHandler.sendEmptyMessage(0);
  }

  @Override
  protected void onDestroy() {
      super.onDestroy();
      // Removes the pending self-posted message so the swap loop stops with the activity.
      mHandler.removeMessages(0);
  }
  
  /**
   * Swaps layouts every 500 ms and reposts itself until onDestroy removes it.
   * Example: i=0 shows main1, i=1 shows main, i=2 main1 again.
   */
  Handler mHandler = new Handler(){ 
	   @Override 
	   public void handleMessage(Message msg) 
	   { 

	     if(i % 2 == 0){//짝수면 첫번째 이미지를 보여줌. 
	        setContentView(R.layout.main1); 
	     }else{//홀수면 두번째 이미지를 보여줌. 
	        setContentView(R.layout.main); 
	     } 
	     i++; 
	     mHandler.sendEmptyMessageDelayed(0, 500); 
	   } 
	  };
  
  
  /**
   * Built during construction on the UI thread, so the dB strings that Recorder.measure posts are
   * handled on the UI thread.
   */
  public Handler  mhandle = new Handler(){
		 @Override
		 public void handleMessage(Message msg) 
	     { 


	          switch(msg.what) 
	          { 
	           case MY_MSG: 
	            	 break;
	                
	            
	                  default: 
	                      super.handleMessage(msg); 
	                      break; 
	          } 
	     } 
		};
     private void start_scan() {
      
              // Each session gets a new Recorder, and it replaces the one that onPause and Back
              // act on.
              recorderInstance = new Recorder(mhandle);
       	
		recorderInstance.setCalling(false);
	           
              
                // The flag must be true before th starts, or run skips its loop and goes straight
                // to playback.
                recorderInstance.setRecording(true);
                th =     new Thread(recorderInstance);
                th.start();
			 thread = new Thread(new Runnable(){            
	             @Override            
	             public void run(){            
	                         // 최대 5초 동안 녹음한 뒤 중지
	                         synchronized (mutex) {
	        					
	        					try {
	        						// wait releases mutex while waiting and returns after about
	        						// 5000 ms, or earlier if notified.
	        						mutex.wait(5000);
	        					} catch (InterruptedException e) {
	        						e.printStackTrace();
	        					}
	        				}
		                    
	                            	// The recorder notices this only after its current blocking
	                            	// read returns.
	                            	recorderInstance.setRecording(false);
	                             	 
	                             			try {
	                                          // isRunning is cleared only after th ends, including
	                                          // its playback write, so a new touch cannot open a
	                                          // second recorder while this one runs.
	                                          th.join();
	                                          isRunning = false;
	                                         } catch (InterruptedException e) {
	                                        
	                                         }
	             }
	             }    ) ;
				
			thread.start();
		}

	  
 
}
