/*
 * Plays a streamed video next to a picture book, keeping a large page image and a thumbnail
 * gallery in step with playback. Each page owns a time window given by parallel arrays. A 200 ms
 * self-reposting loop, timeUpdater, updates the seek bar and time label and switches pages when
 * the position leaves the current window. User page changes, made through a gallery pick or a
 * horizontal fling, seek the video to the page's start time. The static stopPosition and
 * videoState fields are shared by these listeners and the lifecycle methods. stopPosition marks
 * the last seek target, and the loading spinner stays until playback passes it.
 */
package com.belrevex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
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
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

/**
 * Serves as the gallery's selection listener and as the factory for the page switcher's image
 * views.
 */
public class VideoBookActivity extends Activity implements AdapterView.OnItemSelectedListener,ViewSwitcher.ViewFactory
{
	private static MediaController mediaController = null;
	
	/**
	 * These are static, so the values outlive this instance. onDestroy resets stopPosition and
	 * videoState, so a new instance does not poll a page before the gallery has selected one.
	 */
	private static int stopPosition = 0;
	/**
	 * Latest playback position in ms, read by timeUpdater; imageChange_TIME copies it into
	 * stopPosition.
	 */
	private static int startPosition = 0;
	/**
	 * Set by playVideo from the display width; the height keeps a 16:9 ratio.
	 */
	private static int screenWidth = 0;
	private static long screenHeight = 0;
	private static int videoHeight = 0;
	
	/**
	 * True while playback runs; set in onPrepared and by a play press, cleared by a pause press
	 * and on completion. timeUpdater does nothing while it is false.
	 */
	private static boolean videoState = false;
	
	public static String videoPath = null;
	
	public TextView textView;
	private TextView homeTitle = null;
	
	/**
	 * Both are read from string resources in onCreate to build the stream address.
	 */
	private static String mediaHost = ""; 
	private static String mediaDomain = "";
	
	private VideoView mainVideo = null;
	private ImageButton bPlay = null;
	private SeekBar videoSeekBar;
	
	 Gallery gallery; 
	 ImageAdapter imageAdapter;
	
	private AudioManager audio;
	
	private ImageSwitcher mSwitcher;
	
	private Handler handler;
    private Runnable timeUpdater; 
    public ProgressBar progress;
    
    /**
     * Index of the shown page in the parallel page arrays; -1 until a page is first selected.
     */
    public int nowImage = -1;
    
    /**
     * False for one selection after timeUpdater changes the page, so onItemSelected keeps the
     * current position instead of jumping to the page start.
     */
    private boolean valOnItemSelected = true;

    // define gesture detector
    GestureDetector mGestureDetector; 
    
	/**
	 * One thumbnail per page; index i of all four page arrays describes the same page.
	 */
	private Integer[] mThumbIds = {
			// 동화컨텐츠 썸네일 입력
			  R.drawable.thumb_img_0001, R.drawable.thumb_img_0002, R.drawable.thumb_img_0003, R.drawable.thumb_img_0004, R.drawable.thumb_img_0005
			, R.drawable.thumb_img_0006, R.drawable.thumb_img_0007, R.drawable.thumb_img_0008, R.drawable.thumb_img_0009, R.drawable.thumb_img_0010
	};
	
	private Integer[] mImageIds = {
			// 동화컨텐츠 이미지 입력
			  R.drawable.img_0001,R.drawable.img_0002,R.drawable.img_0003,R.drawable.img_0004,R.drawable.img_0005
			, R.drawable.img_0006,R.drawable.img_0007,R.drawable.img_0008,R.drawable.img_0009,R.drawable.img_0010
	};
	
	/**
	 * Page start and end times in ms. timeUpdater picks the page whose window strictly contains
	 * the position, so the last end time must lie beyond the end of playback.
	 */
	private Integer[] mStartTimes = {
			// 동화컨텐츠 이미지 시작시간 입력(ms)
			  0,0,0,0,0
			, 0,0,0,0,0
	};
	
	private Integer[] mEndTimes = {
			// 동화컨텐츠 이미지 종료시간 입력(ms) 동화컨텐츠 플레이 시간을 넘도록 처리
			  0,0,0,0,0
			, 0,0,0,0,9999000
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
       super.onCreate(savedInstanceState);

       requestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.videobook_main);
       
       // Keeps the display on while this activity is in front.
       getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

       mediaHost = getResources().getString(R.string.mediaHostNmae);
       mediaDomain = getResources().getString(R.string.mediaDomainNmae);
       
       // 동화컨텐츠 플레이할 path 입력, 호스트는 문자열 리소스에서 가져옴
       videoPath = "http://"+mediaHost+"."+mediaDomain+":1935/vod/ExampleCompany/Demo/Intro/ubookintro.mp4/ubookintro.m3u8";
      
       // 제목 영역 설정
       homeTitle = (TextView)findViewById(R.id.title_home);
       homeTitle.setVisibility(View.VISIBLE);
       homeTitle.setText("M2M uOffice Intro");
       
       // Found before playVideo runs, because playVideo makes the spinner visible.
       progress = (ProgressBar) findViewById(R.id.videoPB);
       progress.setVisibility(View.INVISIBLE);
       
       // Must be found before playVideo, which sizes this view and sets its source.
       mainVideo =(VideoView) findViewById(R.id.videoView);
       
       // 동화 플레이
       playVideo();
	
       audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	
       bPlay = (ImageButton)findViewById(R.id.bPlay);
       textView = (TextView)findViewById(R.id.textView1);
      
       videoSeekBar = (SeekBar)findViewById(R.id.videoSeekBar);
       videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
       {
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            	
            }
  
            public void onStartTrackingTouch(SeekBar seekBar) 
            {
            	progress.setVisibility(View.VISIBLE);
            }
 
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            	if (fromUser)
            	{
            		// Maps the bar to a time; e.g. progress 30000 of max 60000 on a 60000 ms video
            		// seeks to 30000 ms.
            		mainVideo.seekTo((int)(progress*1.0 / seekBar.getMax() * mainVideo.getDuration()));
            		// Recording the target keeps the spinner up until playback passes it.
            		stopPosition =  (int)(progress*1.0 / seekBar.getMax() * mainVideo.getDuration());
                   	seekBar.setProgress(progress);
            	}
            }
       });
	
       bPlay.setOnClickListener(new View.OnClickListener() 
       {
            public void onClick(View v)
            {
            	if (videoState) {
            		mainVideo.pause();
            		bPlay.setImageResource(R.drawable.play);
            		// Saved so that the next play press resumes from here.
            		stopPosition = mainVideo.getCurrentPosition();
            		videoState = false;
            	} else {
            		mainVideo.seekTo(stopPosition);
            		mainVideo.start();
            		videoState = true;
            		
            		progress.setVisibility(View.VISIBLE);
            		// Runs an update pass at once rather than waiting for the next tick.
            		timeUpdater.run();
            		bPlay.setImageResource(R.drawable.pause);
            		stopPosition =  mainVideo.getCurrentPosition();
            	}
            }
       });
       
       handler = new Handler();
	   // Repeats every 200 ms for the life of the activity, keeping the seek bar and label in sync
	   // and following the video across page windows.
	   timeUpdater = new Runnable() 
	   {
		   public void run() 
		   {
				if(videoState)
				{
					startPosition = mainVideo.getCurrentPosition();
					
					videoSeekBar.setMax(mainVideo.getDuration());
					videoSeekBar.setProgress(startPosition);
					
					// Rescans only when the position is more than 1000 ms outside the current
					// window; e.g. with start 10000 and end 20000, a position of 8500 gives 10000
					// - 8500 - 1000 = 500 > 0 and rescans, while 9500 does not.
					if (mStartTimes[nowImage] - startPosition -1000 > 0 || 
						mEndTimes[nowImage] - startPosition +1000 < 0) 
					{
						for (int i = 0; i < mImageIds.length; i++) 
						{
							// The bounds are strict, so a position exactly at a start or end time
							// matches no page.
							if ((mStartTimes[i]-startPosition <  0) && 
							    (mEndTimes[i]-startPosition > 0)) 
							{
								try {
									 imageChange_TIME(i);
									 // Makes the following onItemSelected seek to the saved
									 // current position rather than to the page start.
									 valOnItemSelected = false;
								} catch (Exception e) {
									
								}
								
								// Stops at the first matching page.
								break;
							}
						}
					}
					
				 	// Shows position and duration, each as mm:ss.
				 	textView.setText(getHmsTime(startPosition) + "/" + getHmsTime(mainVideo.getDuration()));
				 	
					// 동화 로딩
					if (startPosition > stopPosition ) 
					{
						// Once playback passes the last seek target, the spinner goes and the
						// video trades the fixed 16:9 size from playVideo for full width with
						// wrapped height.
						progress.setVisibility(View.GONE);
						RelativeLayout.LayoutParams paramsVVL  = (RelativeLayout.LayoutParams) mainVideo.getLayoutParams();
						paramsVVL.width = RelativeLayout.LayoutParams.MATCH_PARENT;
						paramsVVL.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
						mainVideo.setLayoutParams(paramsVVL);
					}
				}
				handler.postDelayed(this, 200);  // 0.2초간격으로 스레드 실행
			}
         };
         // Starts the loop, which idles until onPrepared sets videoState.
         timeUpdater.run();
         
		 mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		 // The factory supplies the ImageViews that the switcher fades between.
		 mSwitcher.setFactory(this);
		 mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		 mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out)); 	
         mSwitcher.setOnTouchListener(new View.OnTouchListener() 
         {
		        // 터치할 때마다 갤러리 표시 전환
			    public boolean onTouch(View v, MotionEvent event) 
			    {
			    	// Only ACTION_DOWN toggles the gallery; returning false leaves the event
			    	// unconsumed.
			    	if(event.getAction() == MotionEvent.ACTION_DOWN)
			    	{
			    		// Each show cancels the pending hide and posts a new 5 s one.
			    		if(gallery.getVisibility()== View.GONE ) 
			    		{
			            	gallery.setVisibility(View.VISIBLE);
			            	scheduleHide();
			        	} 
			    		else 
			    		{
			        		gallery.setVisibility(View.GONE);
			        	}
			    	}
			        return false;
			    }
		 });
		 
		 // The gallery must be assigned before scheduleHide, which posts on it.
		 imageAdapter = new ImageAdapter(this); 
		 gallery = (Gallery) findViewById(R.id.gallery);
		 gallery.setCallbackDuringFling(true);
		 gallery.setAdapter(imageAdapter);
		 gallery.setOnItemSelectedListener(this);
		 // The gallery starts visible and hides after 5 s.
		 scheduleHide();
		 gallery.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() 
		 {
						public void onChildViewRemoved(View parent, View child) {}
						
						public void onChildViewAdded(View parent, View child) 
						{
							// Forces each newly added thumbnail view to redraw.
							child.invalidate();
						}
				});
		    
		 // Fed from dispatchTouchEvent, so it sees touches before any child view does.
		 mGestureDetector = new GestureDetector(this,
			new GestureDetector.SimpleOnGestureListener() 
		    {
		        @Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
		        {
		            // Only flings faster than 1000 px/s along x turn pages; a leftward (negative)
		            // fling goes to the next page, a rightward one to the previous.
		            if (Math.abs(velocityX) > 1000) 
		            {
		                if (velocityX < 0) 
		                {
		                	imageChange_NEXT();
		                } 
		                else if (velocityX > 0)
		                {
		                	imageChange_PREV();
		                }
		            }
		            // Returning false leaves the fling marked as not handled.
		            return false;
		        }
		    }
		);
	 }
	
	/**
	 * Switches to page t without moving playback: stopPosition becomes the current position, and
	 * the seek targets that same point.
	 */
	public void imageChange_TIME(int t) 
	{
		nowImage = t;
		mSwitcher.setImageResource(mImageIds[nowImage]);
		imageAdapter.setSelectedPosition(nowImage);
		imageAdapter.notifyDataSetChanged();
	    // Moves the gallery without animation; the selection change then reaches onItemSelected.
	    gallery.setSelection(nowImage,false);
	    
		stopPosition = startPosition;
		mainVideo.seekTo(stopPosition);
	}
	
	/**
	 * Moves back one page and sets stopPosition to its start time; the seek itself happens in
	 * onItemSelected. The nowImage<=0 test also covers -1, before any page is selected.
	 */
	public void imageChange_PREV() 
	{
		// At the first page nothing changes.
		if (nowImage<=0)
		{
			Toast.makeText(VideoBookActivity.this, "First Page!", Toast.LENGTH_SHORT).show();
		}
		else
		{
			nowImage--;
			stopPosition =  mStartTimes[nowImage];
			mSwitcher.setImageResource(mImageIds[nowImage]);
			imageAdapter.setSelectedPosition(nowImage);
			imageAdapter.notifyDataSetChanged();
		    gallery.setSelection(nowImage,false);
		}
	}
	
	/**
	 * Mirror of imageChange_PREV; at the last index, 9 for ten pages, a toast shows instead.
	 */
	public void imageChange_NEXT() 
	{
		if (nowImage >= mImageIds.length-1) 
		{
			Toast.makeText(VideoBookActivity.this, "Last Page!", Toast.LENGTH_SHORT).show();
		} 
		else 
		{
			nowImage++;
			stopPosition =  mStartTimes[nowImage];
			mSwitcher.setImageResource(mImageIds[nowImage]);
			imageAdapter.setSelectedPosition(nowImage);
			imageAdapter.notifyDataSetChanged();
		    gallery.setSelection(nowImage,false);
		}
	}
	
	 @Override
	 public boolean dispatchTouchEvent(MotionEvent ev)
	 {
	     // Every touch goes through the gesture detector first; normal dispatch is skipped only
	     // when the detector reports the event handled.
	     return mGestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
	 }
	 
	 /**
	  * Runs for user picks and for the setSelection calls in the page methods.
	  */
	 public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 
	 {
		 nowImage = position;
		 progress.setVisibility(View.VISIBLE);
		 
		 mSwitcher.setImageResource(mImageIds[position]);
		
		 // set selected position on gallery adapter
		 imageAdapter.setSelectedPosition(position);
		 imageAdapter.notifyDataSetChanged();
		 // A user pick seeks to the page's start time; a page change from timeUpdater seeks to the
		 // saved current position and re-arms the flag for the next pick.
		 if (valOnItemSelected){
			 stopPosition =  mStartTimes[nowImage];
			 mainVideo.seekTo(stopPosition);
		 }else{
			 mainVideo.seekTo(stopPosition);
			 valOnItemSelected = true;
		 }
	 }

	 public void onNothingSelected(AdapterView<?> parent) {}
	
	 /* define image view**/
	 public View makeView() 
	 {
		 // Each page image fills the switcher's frame and is scaled to fit inside it.
		 ImageView i = new ImageView(this);
	     i.setBackgroundColor(Color.TRANSPARENT);
		 i.setScaleType(ImageView.ScaleType.FIT_CENTER);
	     i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	     return i;
	 }
	 
	 private Runnable hideGallery;
	 private void scheduleHide() 
	 {
		 // Cancels any pending hide, so only the latest 5000 ms countdown runs.
		 gallery.removeCallbacks(hideGallery);
		 gallery.postDelayed(hideGallery = new Runnable() 
		 {
			  public void run() 
			  {
				  gallery.setVisibility(View.GONE);
	          }
	     }, 5000);
	 }	
	 
	 /**
	  * Supplies one thumbnail per page; both item and id are simply the position.
	  */
	 public class ImageAdapter extends BaseAdapter 
	 {
		  int mSelectedPosition = -1;
	      public ImageAdapter(Context c) 
	      { 
	    	  mContext = c; 
	      }
	      
	      public int getCount() 
	      { 
	    	  return mThumbIds.length;
	      }
	
	      public Object getItem(int position) 
	      { 
	    	  return position; 
	      }
	
	      public long getItemId(int position)
	      {
	    	  return position;
	      }
	
	      public View getView(int position, View convertView, ViewGroup parent) 
	      {
	    	  ImageView imageView;
	          // Reuses a recycled view when the gallery passes one in.
	          if (convertView != null) 
	          {
	              imageView =(ImageView)convertView;
	          }
	          else 
	          {
	              imageView = new ImageView(mContext);
	          }
	          imageView.setImageResource(mThumbIds[position]);
	          imageView.setAdjustViewBounds(true);
	          imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,Gallery.LayoutParams.WRAP_CONTENT));
	          imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	          return imageView;
	      }
	      
	      public void setSelectedPosition(int p) 
	      {
	    	  mSelectedPosition = p;
	      }
	      private Context mContext;
	 }
	  // 시간 구하기
	  public String getHmsTime(long milis) 
	  {
		 // Whole seconds, raised to at least 1, so 0 ms shows as 00:01; e.g. 125000 ms gives 125
		 // s, shown as 02:05.
		 long v = milis/1000;
		 if(v<1) v =1;
		 StringBuffer sb = new StringBuffer(50);
		 // Minutes are not split into hours, and only two digits are kept, so 100 minutes shows as
		 // 00.
		 sb.append(getRightString(v/60)).append(":");
		 sb.append(getRightString(v%60)).append("");
		 return sb.substring(0);
	  }
	   // 숫자를 두 자리 문자열로 맞추기
	  public String getRightString(long l) 
	  {
		 // Left-pads by prefixing "00" and keeping the last two characters: 5 becomes "005", then
		 // "05".
		 int i = (int)l;
		 String st = "00"+i;
		 int len = st.length();
		 return st.substring(len-2, len);
	  }
	 
    public void playVideo() 
    {
    	try 
    	{
            // Sizes the video to the screen width with a 16:9 height; e.g. a width of 1080 gives
            // 1080 * 9 / 16 = 607 after integer division.
            Display display = getWindowManager().getDefaultDisplay();  
            screenWidth = display.getWidth();
            screenHeight  = screenWidth * 9 / 16;
            videoHeight = (int)screenHeight;
            
            RelativeLayout.LayoutParams paramsVVL  = (RelativeLayout.LayoutParams) mainVideo.getLayoutParams();
            paramsVVL.width = screenWidth;
            paramsVVL.height = videoHeight;
            
            mainVideo.setLayoutParams(paramsVVL);
            
            mediaController = new MediaController(VideoBookActivity.this);
            mediaController.setAnchorView(mainVideo);
            // The view gets no media controller, so bPlay and videoSeekBar drive playback.
            mainVideo.setMediaController(null);
            mainVideo.setVideoURI(Uri.parse(videoPath));
            mainVideo.setKeepScreenOn(true);
            // Stays visible until timeUpdater sees playback pass stopPosition.
            progress.setVisibility(View.VISIBLE);
            
            mainVideo.requestFocus();
            // Starting playback here sets videoState, which wakes timeUpdater.
            mainVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                    {
                        public void onPrepared(MediaPlayer mediaPlayer)
                        {
                        	if( mainVideo != null)
                        	{
	                        	if (!mainVideo.isPlaying()) 
	                            {
	                            	mainVideo.start();
	                            	videoState = true;
	                            }
	                        }
                        }
                     }
           );
            
           // The activity stays open at the end; clearing videoState freezes the bar and lets the
           // next play press start again.
           mainVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
           {
        	   public void onCompletion(MediaPlayer arg0)
        	   {
        		   progress.setVisibility(View.GONE);
        		   videoState = false;
        	   }
           });
        } 
    	catch (Exception e) 
    	   {
    		   // On a setup failure the activity stays open with the exception text shown.
    		   progress.setVisibility(View.GONE);
    		   Toast.makeText(VideoBookActivity.this, "Video Play Error :" + e.toString(), Toast.LENGTH_SHORT).show();
    	   }
      }
      
      /**
       * Returns false, so the activity itself consumes no touch.
       */
      public boolean onTouchEvent(MotionEvent ev)
      {
    	  return false;
      }
      
      /**
       * Saves the position and pauses; onResume seeks back and restarts only if videoState is
       * still true.
       */
      public void onPause()
      {
    	super.onPause();
  		stopPosition = mainVideo.getCurrentPosition(); //stopPosition is a int
  		mainVideo.pause();
      }
      
      public void onResume()
      {
  	    super.onResume();
      	mainVideo.seekTo(stopPosition);
      	if(videoState) 
      	{
      		mainVideo.start();
      	}
      }
	  
	  @Override 
	  protected void onDestroy() 
	  {
		super.onDestroy();
		// Stops the 200 ms loop so it no longer reads the views.
		handler.removeCallbacks(timeUpdater);
		stopPosition = 0;
		videoState = false;
	  }
	  
	  @Override 
	  public boolean onKeyDown(int keyCode, KeyEvent event) 
	  {
		// Consumes every key; the back key only finishes, and onDestroy then resets the shared
		// state.
		switch (keyCode)
		{
		  case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		    break;
	
		  case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		    break;	
		  case KeyEvent.KEYCODE_BACK:
			// 백버튼 처리
		    finish();
		    break;
		}
		return true;
	  }
}
