/*
 * Plays one audio track bundled in the app's assets and shows a slide for each time range of the
 * track, keeping a thumbnail Gallery, an ImageSwitcher and a SeekBar in step. onCreate opens and
 * starts the MediaPlayer, then starts a runnable that every 500 ms reads the play position,
 * updates the seek bar and time label, and switches the slide when the position leaves the current
 * slide's range. A fling, a gallery selection or the timer changes the page; each sets nowImage
 * and seeks the player to that slide's start time. The static stopPosition carries the resume
 * point between pause, resume, the play button and page changes, and videoState records whether
 * playback should run.
 */
package com.belrevex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.IOException;

public class SoundBookActivity extends Activity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
    /**
     * Index of the slide on screen, shared by the timer, the gallery listener and the fling
     * handlers; it stays -1 until playback starts successfully in onCreate and sets it to 0.
     */
    public int nowImage = -1;
    /**
     * Thumbnail resources for the gallery, index-aligned with mImageIds, mStartTimes and
     * mEndTimes, so all four arrays must keep the same length (10).
     */
    private Integer[] mThumbIds = {
        R.drawable.thumb_img_0001,
        R.drawable.thumb_img_0002,
        R.drawable.thumb_img_0003,
        R.drawable.thumb_img_0004,
        R.drawable.thumb_img_0005,
        R.drawable.thumb_img_0006,
        R.drawable.thumb_img_0007,
        R.drawable.thumb_img_0008,
        R.drawable.thumb_img_0009,
        R.drawable.thumb_img_0010
    };
    private Integer[] mImageIds = { 
    		R.drawable.img_0001,
    		R.drawable.img_0002 ,
    		R.drawable.img_0003,
    		R.drawable.img_0004,
    		R.drawable.img_0005,
    		R.drawable.img_0006,
    		R.drawable.img_0007,
    		R.drawable.img_0008,
    		R.drawable.img_0009,
    		R.drawable.img_0010 
   };
    
    /**
     * Start of each slide's range in milliseconds of track time; every page change seeks the
     * player to this value.
     */
    private Integer[] mStartTimes = { 
    		0,
    		0,
    		0,
    		0,
    		0,
    		0,
    		0,
    		0,
    		0,
    		0
   };
   
    /**
     * End of each slide's range in milliseconds; the last entry, 9999*1000 = 9,999,000 ms, sets
     * the end of the final slide's range.
     */
    private Integer[] mEndTimes = { 
    		0,
    		0,
    		0,
    		0,
    		0,
    		0,
    		0,
    		0,
    		0,
    		(9999*1000)
   };
    
    public TextView timetextView;
    private SeekBar mediaSeekBar;
	ImageAdapter imageAdapter;
    private ImageSwitcher mSwitcher;
    
    // 동영상 처리 변수
    
    String path = "m2muofficeintro.mp3";
    AssetFileDescriptor afd;
	MediaPlayer mediaPlayer;
	/**
	 * Resume point in milliseconds. It is static, so it outlives a single instance, which is why
	 * onDestroy resets it to 0.
	 */
	private static int stopPosition = 0;
	private static int startPosition = 0;
	RelativeLayout controlPannel;
	Gallery gallery;
	private ImageButton bPlay = null;
	/**
	 * True while the track should be playing; the timer updates the UI only while it is true, and
	 * onResume restarts playback only when it is.
	 */
	private static boolean videoState = false;
    @SuppressLint("HandlerLeak")
    private Handler handler;
    private Runnable timeUpdater;
	
    // 볼륨 변수
	private AudioManager audio;
    
    // 음악 정지시 change관련 처리 변수
	private boolean valOnItemSelected = true;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.soundbook_main);
        

        //화면 꺼짐 방지
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        //볼륨 제어 선언
		audio = (AudioManager)getSystemService(Context. AUDIO_SERVICE );
		
        controlPannel = (RelativeLayout) findViewById(R.id.controlPannel);
       
        // assets 에서 가져오기
        try{
            // If the asset can't be opened, afd stays null and the next block throws; its catch
            // swallows the error, so videoState stays false and nowImage stays -1.
            afd = getAssets().openFd(path);
        }catch(IOException e){
            e.printStackTrace();
        }
        mediaPlayer = new MediaPlayer();
        
		try{
			mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
			afd.close();
			// prepare() blocks until the track is ready, so start() can follow directly on the
			// same thread.
			mediaPlayer.prepare();
			mediaPlayer.start();
			
			// 뷰 상태 1:재생  0: 정지
			videoState = true;
			// 이미지 상태 -1:정지
			nowImage = 0;
			
		}catch(Exception e){
			e.printStackTrace();
		}   
       
	 // 음악 재생 범위 작동(그래프)
	 bPlay = (ImageButton) findViewById(R.id.bPlay);
	 timetextView = (TextView) findViewById(R.id.timetextView);
	 mediaSeekBar = (SeekBar) findViewById(R.id.mediaSeekBar);
   
   	   mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 

   		   public void onStopTrackingTouch(SeekBar seekBar){
   			   
   		   }

   		   public void onStartTrackingTouch(SeekBar seekBar){
   			   
   		   }

   		   // Only user drags seek, because the timer's own setProgress calls arrive with fromUser
   		   // false. The timer sets max to the duration, so progress 30000 of max 120000 maps to
   		   // 30000/120000*120000 = 30000 ms.
   		   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
   			   if(fromUser){
   				// seekBar(변화되는 값 * 타임라인 표시(최대-최소) 나누어서 길이 표시); 
   				mediaPlayer.seekTo((int) (progress*1.0 / seekBar.getMax() * mediaPlayer.getDuration()));
   				// Storing the same position lets a later play press resume from where the user
   				// dragged while paused.
   				stopPosition = (int) (progress*1.0 / seekBar.getMax() * mediaPlayer.getDuration());
   				seekBar.setProgress(progress);
   			   }
		   }
	   });
	   
	   bPlay.setOnClickListener(new View.OnClickListener() {
	    	@Override
	        public void onClick(View v) {
	    		// Pause saves the current position, and play seeks back to it before start(), so
	    		// playback resumes at the point where it stopped.
	    		if(videoState){        			
	    			mediaPlayer.pause();
	    			bPlay.setImageResource(R.drawable.play);
	    			stopPosition = mediaPlayer.getCurrentPosition();
	    			videoState = false;
	    			
	    		}else{
	    			mediaPlayer.seekTo(stopPosition);
	    			mediaPlayer.start();
	    			
	    			// 음악 재실행 시 진행 표시 업데이트 실행
	    			videoState = true;
	    			// Running the updater here refreshes the seek bar and time label at once,
	    			// without waiting for the next tick.
	    			timeUpdater.run();
	    			bPlay.setImageResource(R.drawable.pause);
	    			stopPosition = mediaPlayer.getCurrentPosition();
	    		}
	        }
	    });
	   	
    	handler = new Handler();
    	// Polls every 500 ms for the life of the activity; the repost at the end runs even while
    	// paused, and onDestroy removes it.
    	timeUpdater = new Runnable(){
	        public void run(){
	        	if(videoState){
	        		startPosition = mediaPlayer.getCurrentPosition();       		
	        		mediaSeekBar.setMax(mediaPlayer.getDuration());
		         	mediaSeekBar.setProgress(startPosition);
		         	
		         	// 재생이 진행 중이고  재생위치가 연속되지 않을경우
		         	if((mStartTimes[nowImage] - startPosition - 1000 > 0)||(mEndTimes[nowImage] - startPosition + 1000 < 0)){
		         		
		         		 // 재생 위치 구간에 있는 이미지 검색
				         for (int i = 0; i < mImageIds.length; i++ ){
				        	 
				               // Checks for a page change with 1000 ms of tolerance on each side
				               // of the current range. For a range of 10000–20000 ms and a
				               // position of 25000, 20000-25000+1000 = -4000 < 0, so the loop
				               // picks the first slide whose range strictly contains the position;
				               // at 20500 the result is 500 and the page stays.
				               if((mStartTimes[i] - startPosition < 0) && (mEndTimes[i] - startPosition > 0)){
				            	   
				            	   // imageChange_TIME seeks to the slide's start and selects it in
				            	   // the gallery; clearing valOnItemSelected makes the next
				            	   // onItemSelected seek to stopPosition rather than recompute it.
				            	   try{
				            		   // 이미지 변경
				            		   imageChange_TIME(i);
				            		   
				                   // 클릭 명령과 중복 작동으로 이시간읠 가감한다.
				                   valOnItemSelected = false;
				            	   }catch(Exception e){
				            		   
				            	   }
				            	   // Stopping at the first match allows at most one page change
				            	   // per tick.
				            	   break; 
				            	   
				               }
				         }
				         
		         	}
		         
		        // The label shows position/duration as mm:ss and is refreshed on every tick while
		        // playing.
		        timetextView.setText(getHmsTime(startPosition)+"/" + getHmsTime(mediaPlayer.getDuration()));
	        	}
	        	handler.postDelayed(this, 500);		     
	        }
	    };
	     timeUpdater.run();
	    
	   /******************************************/
       // 슬라이드 설정 //
      /*****************************************/
       
        // 화면 이미지 전환
        mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
        // The ImageSwitcher calls makeView to build the image views it alternates between.
        mSwitcher.setFactory(this);
        /*** 페이드 인 페이드 아웃 처리***/
        mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

		// A tap toggles the gallery and the control panel together; showing them also schedules an
		// auto-hide 5 s later. Returning false leaves the event unconsumed.
		mSwitcher.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (gallery.getVisibility() == View.GONE) {
		                gallery.setVisibility(View.VISIBLE);
		                controlPannel.setVisibility(View.VISIBLE);
		                scheduleHide();
					}
					else {
						controlPannel.setVisibility(View.GONE);
						gallery.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});
		
		imageAdapter = new ImageAdapter(this);
        gallery = (Gallery) findViewById(R.id.gallery);
        // With this set, onItemSelected also fires while the gallery is being flung, so the slide
        // follows the scroll.
        gallery.setCallbackDuringFling(true); //item선택중에 변화된다.
        gallery.setAdapter(imageAdapter);
        gallery.setOnItemSelectedListener(this);
        // Hides the controls 5 s after start; this must come after gallery is assigned, because
        // scheduleHide posts to it.
        scheduleHide();
        gallery.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewRemoved(View parent, View child) {
                
            }   
            
            public void onChildViewAdded(View parent, View child) {
                    // Forces each newly added thumbnail to redraw.
                    child.invalidate();
            }
        });
        
        // Horizontal flings faster than 1000 px/s turn the page: a leftward fling (negative
        // velocity) goes to the next page and a rightward one to the previous. Returning false
        // leaves the event for the views as well, so the gallery still scrolls.
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
        			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        				if(Math.abs(velocityX) > 1000) {
                
						// gallery 슬라이드에도 작동된다.
        					if (velocityX < 0) {
        						imageChange_NEXT();
                        
        					} else if (velocityX > 0) {
        						imageChange_PREV();
                        
        					}
					}
                
        				return false;
        			}
        });
    } // onCreate(Bundle) END
    
	/*************************************/
    // 음악 상태에 따른 표현시간 확장
    /************************************/  
    
    public String getHmsTime( long milis ) {
		// Converts to whole seconds, raising anything under 1 to 1, then formats as
		// minutes:seconds. 125000 ms gives t = 125, 125/60 = 2 and 125%60 = 5, so "02:05"; 0 ms
		// shows "00:01".
		long t = milis / 1000 ;
    		if(t < 1){
    		t = 1;
    	}
		StringBuffer hms = new StringBuffer( 50 );
		hms.append(getRightString( t/60)).append( ":" );
		t %= 60 ;
		hms.append(getRightString(t)).append( "" );
		return hms.substring( 0 );
	}
	
	/*************************************/
    // 두 자리 문자열로 변환
    /************************************/  
	public String getRightString( long l) {
		// Pads to two digits by prefixing "00" and keeping the last two characters: 5 becomes
		// "005" and then "05", while 125 becomes "00125" and then "25".
		int r = ( int )l;	
		String rString = "00" + r;
		int len = rString.length();
		
		return rString.substring(len-2, len);
	}

    /*
     * Image, Thumb Image Change
     */
    public void imageChange_TIME(int selected) {
        // Takes any index without a bounds check, shows it in the switcher, adapter and gallery,
        // then seeks the player to the slide's start time.
        nowImage = selected;
        stopPosition = mStartTimes[nowImage];           
        mSwitcher.setImageResource(mImageIds[nowImage]);
        imageAdapter.setSelectedPosition(nowImage);
        imageAdapter.notifyDataSetChanged();
        gallery.setSelection(nowImage,false);
        mediaPlayer.seekTo(stopPosition);
    }
	
    public void imageChange_PREV() {
    	// At the first page only a toast appears; otherwise the method steps back one page with
    	// the same steps as imageChange_TIME.
    	if (nowImage <=0){
        	Toast.makeText(this, "First Page!", Toast.LENGTH_SHORT).show();
        	
        }else {
            nowImage--;
            stopPosition = mStartTimes[nowImage];           
            mSwitcher.setImageResource(mImageIds[nowImage]);
            imageAdapter.setSelectedPosition(nowImage);
            imageAdapter.notifyDataSetChanged();
            gallery.setSelection(nowImage,false);
            mediaPlayer.seekTo(stopPosition);
        }
    }
    
    public void imageChange_NEXT() {
    	// The last valid index is mImageIds.length-1 (9); going past it shows a toast instead.
    	if (nowImage >= (mImageIds.length-1)){
        	Toast.makeText(this, "Last Page!", Toast.LENGTH_SHORT).show();
        	
        }else {
            nowImage++;
            stopPosition = mStartTimes[nowImage];           
            mSwitcher.setImageResource(mImageIds[nowImage]);
            imageAdapter.setSelectedPosition(nowImage);
            imageAdapter.notifyDataSetChanged();
            gallery.setSelection(nowImage,false);
            mediaPlayer.seekTo(stopPosition);
           }
    }
    
    /***************************************************************
     * After BACKKEY (player pause)
     ***************************************************************/	
    @Override
    public void onPause() { 
	    super.onPause();
	    // The position is saved before pausing so onResume can seek back to it. videoState is left
	    // unchanged, so a track that was playing starts again on resume.
	    stopPosition = mediaPlayer.getCurrentPosition();
	    mediaPlayer.pause();
    }
    
    @Override
    public void onResume() { 
    	super.onResume();
    	mediaPlayer.seekTo(stopPosition);
    	if(videoState ){
    		mediaPlayer.start();
    	}
    }
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	// The poller is removed before release() because its run() reads from the player.
    	handler.removeCallbacks(timeUpdater);
    	mediaPlayer.release();
    	// Resets the static resume point so the next instance starts from the beginning.
    	stopPosition = 0;
	}
    
    /*******************************
     * Gallery thumbnail adapter
     *******************************/  
    public class ImageAdapter extends BaseAdapter {
        /**
         * Stored by each page change; getView draws every thumbnail the same way and does not read
         * it.
         */
        int mSelectedPosition = -1;
        public ImageAdapter( Context c ) {
    	mContext = c;	
        }
        public  int  getCount() {
        return mThumbIds.length;
        }
        public  Object getItem(int position) {
    	 return position;
        }
        public  long getItemId(int position) {
    	 return position;
        }
        public View getView( int position, View convertView, ViewGroup parent) {
		
    	ImageView imageView;
    	// Reuses a recycled view when the gallery supplies one, to avoid creating a new ImageView
    	// per item.
    	if (convertView != null ) {
    		imageView = (ImageView) convertView;
    	} else {
    		imageView = new ImageView(mContext);
    	}
    	imageView.setImageResource(mThumbIds[position]);
    	imageView.setAdjustViewBounds( true );
    	imageView.setLayoutParams(new Gallery.LayoutParams(
    	ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ));
    	// 사진 사이즈 조절
    	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	
    	return imageView;
        }
        
        public void setSelectedPosition(int position) {
    	 mSelectedPosition = position;
        }
        
        private Context mContext;
    }
    
    /**
     * Runs for gallery taps and flings and for setSelection calls. It normally seeks to the chosen
     * slide's start; after a timer-driven change has cleared valOnItemSelected, it seeks to the
     * stored stopPosition once and sets the flag back to true.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { //PREV/NEXT VIEW
    	nowImage = position;
		
		mSwitcher.setImageResource(mImageIds[position]);
		imageAdapter.setSelectedPosition(position);
		imageAdapter.notifyDataSetChanged();
		
		// 음악 정지시 change관련 처리 
		if(valOnItemSelected){
			stopPosition = mStartTimes[nowImage];
			mediaPlayer.seekTo(stopPosition);
		}else{
			mediaPlayer.seekTo(stopPosition);
			valOnItemSelected = true;
		}
    }
    
    public void onNothingSelected(AdapterView<?> parent) {
    }
     
    /**
     * Each view fills the switcher, keeps its aspect ratio when scaled and has a transparent
     * background, so the fade shows through.
     */
    public View makeView() {
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
        		 ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        return imageView;
    }
    
    private Runnable hideControls;
    /**
     * Cancels any pending hide before posting a new one 5 s ahead, so repeated taps restart the
     * countdown instead of stacking hides.
     */
    private void scheduleHide() {
        gallery.removeCallbacks(hideControls);
        gallery.postDelayed(hideControls = new Runnable() {
            public void run() {
                controlPannel.setVisibility(View.GONE);
                gallery.setVisibility(View.GONE);
            }
        }, 5 * 1000);
    }
    
    GestureDetector mGestureDetector;
    
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the gesture detector first; because onFling returns false, events
        // still reach the normal views.
        if (mGestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
	
    /**
     * Back Key push
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and the volume keys adjust the music stream with the system
        // volume UI. It returns true for every key, so no key reaches default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	finish();
                break;
                
          //볼륨 조절
            case KeyEvent.KEYCODE_VOLUME_UP:
            	audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager. ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            	break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            	audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager. ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            break;
            
            	
        }

        return true;
    }
    
}
