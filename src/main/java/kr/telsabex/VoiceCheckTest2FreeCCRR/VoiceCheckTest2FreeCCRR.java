/*
 * Shows the result layout and opens Detection on each touch-down. It handles the volume and Back
 * keys itself.
 */
package kr.telsabex.VoiceCheckTest2FreeCCRR;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

public class VoiceCheckTest2FreeCCRR extends Activity  {

	// 상수 선언
		static final int RESULT = 1;
		static final String INPUT_DATA = "InputData";
	Button btn;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.result); 
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		int action = event.getAction(); 
	
		
		switch (action) 
		{ 
			case MotionEvent.ACTION_DOWN : 
				Intent intent2 = new Intent(getApplicationContext(), Detection.class);
				// Each touch-down starts another Detection on top of this activity.
				startActivity(intent2);
			 
				break;
			default :
			
		}
		return true;
	}
	@Override
	public boolean  onKeyDown(int keyCode,  KeyEvent event) { 
   
	    AudioManager mAudioManager =  (AudioManager)  getSystemService( Context.AUDIO_SERVICE);  
	   
	 // Volume keys adjust STREAM_MUSIC, the stream Recorder plays back on, and return true so the
	 // default handling is skipped.
	 if((keyCode== KeyEvent.KEYCODE_VOLUME_DOWN )) { 
		 mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,  AudioManager.FLAG_SHOW_UI );		 
return true;
	    }
	 else if((keyCode== KeyEvent.KEYCODE_VOLUME_UP )) { 
		 mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,  AudioManager.FLAG_SHOW_UI );		 
return true;
	    }
	 else if(keyCode == KeyEvent.KEYCODE_BACK)  {//Back
	 	 
		 // Back finishes this activity.
		 finish();
		
	 }
	
// Returning true consumes every other key as well, so super.onKeyDown is never called.
return true;
	}

	
	
}
