package com.telteno.care;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.telteno.widget.MultiDeSelectImageButton;
import com.telteno.widget.MultiSelectImageButton;
import com.telteno.widget.RecursiveImageButton;
import com.telteno.widget.TouchImageView;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class CareActivity extends Activity 
		                  implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, RecursiveImageButton.onActionListener, ResetToDefaultActivity.OnResetStatusListener {

	private ImageButton return_main;
	private ImageButton delete;
	private int currentFileIndex = 0;
	
	private TableLayout videoControllerLayout;
	private TableLayout tableLayout;
	private TableLayout playbackVideoTable;
	private TableLayout videoViewProgressBarTable;
	private TableLayout deleteProgressBarTable;
	
	private LinearLayout playBackLayout;
	private LinearLayout buttonLinear;

	private FrameLayout videoLayout;
	private FrameLayout playbackVideoFrame;
	private ImageButton play;
	private ImageButton pause;
	
	private TableRow tableRow;
	
	private TextView play_word;
	
	private FrameLayout mainMiddleLayout;
	private TableLayout mainTable;
	private FrameLayout fileListFrame;
	
	private TableLayout deleteTable;
	private TableLayout returnTable;
	
	private TableLayout fileNameLayout;
	private TextView fileNameWord;
	
	private TableLayout seekBarControllerLayout;
	
	private TextView currentVideoTime;
	private TextView totalVideoTime;
	private SeekBar     seekBar;
	
	private TableLayout blankTable;
	
	private TableLayout microSDTable;
	private TableLayout mobileTable;

	private TableLayout mRecursiveDeleteTable;
	
	public RecursiveImageButton mRecursiveDelete;

	private MultiSelectImageButton mMultiSelectButton;
	private MultiDeSelectImageButton mMultiDeSelectButton;
	private FileCheckListener mFileCheckListener;
	
	private ImageButton next;
	private ImageButton previous;
	
    private FilenameFilter namefilter = null;
    
    private String [] localFilter = {".h264",".jpg",".avi",".mp4"};
    
    private GestureDetector mGestureDetector = null;
	
	private MyVideoView   video;
	private TouchImageView playbackImageView;
	private ViewFlipper   mViewFlipper;
	
	private GridView gridView;
	private TableLayout  gridViewProgressBarTable;
	private ProgressBar  gridViewProgressBar;
	private ProgressBar  videoViewProgressBar;
	private ProgressBar  deleteViewProgressBar;

	private ArrayList<File>   microSdFileNameList;

	private FileClickListener fileClickListener;
	private FileTouchListener fileTouchListener;
	
	private String  errorStr = "";

	private SmbFile [] smbFileList = null;

	
	/**
	 * Builds every view of the playback screen and wires the listeners; each view made here is
	 * added to exactly one parent below.
	 */
	private void playbackLayoutInit(){
		
		playbackVideoFrame = new FrameLayout(this);
		videoViewProgressBarTable = new TableLayout(this);
		videoViewProgressBar = new ProgressBar(this);
		videoViewProgressBarTable.setGravity(Gravity.CENTER);
		videoViewProgressBarTable.addView(videoViewProgressBar, new TableRow.LayoutParams(scaleValue(100), scaleValue(100)));
		
		deleteViewProgressBar = new ProgressBar(this);
		deleteProgressBarTable = new TableLayout(this);
		deleteProgressBarTable.addView(deleteViewProgressBar, new TableRow.LayoutParams(scaleValue(100), scaleValue(100)));
        
		fileClickListener = new CareActivity.FileClickListener();
		fileTouchListener = new CareActivity.FileTouchListener();
		
		mFileCheckListener = new CareActivity.FileCheckListener();

		// Accepts a name that contains any of the listed extensions anywhere, not only at the end,
		// so "a.jpg.bak" passes. The match is case-sensitive, so "A.JPG" fails.
		namefilter=new FilenameFilter() {
            @Override
            public boolean accept(File dir, final String filename) {
            	boolean bIsMatched=false;
            	for(int i=0;i< localFilter.length;i++)
            	{
            		if(filename.indexOf(localFilter[i])!=-1)
            		{
            		   return true;
            		}
            	}
            	return bIsMatched;
            }
        };

		playBackLayout = new LinearLayout(this);
		buttonLinear = new LinearLayout(this);
		tableLayout = new TableLayout(this);
		videoControllerLayout = new TableLayout(this);
	    playbackVideoTable = new TableLayout(this);
		tableRow = new TableRow(this);
		
		TableLayout control_word_table = new TableLayout(this);
		TableLayout return_play_table = new TableLayout(this);
		play_word = new TextView(this);
		play = new ImageButton(this);
		pause = new ImageButton(this);
		returnTable = new TableLayout(this);
		return_main = new ImageButton(this);	
		blankTable   = new TableLayout(this);
		deleteTable  = new TableLayout(this);
		mRecursiveDeleteTable = new TableLayout(this);
		delete = new ImageButton(this);
		mRecursiveDelete = new RecursiveImageButton(this);
		mRecursiveDelete.addActionListener(this);
		next  = new ImageButton(this);
		previous = new ImageButton(this);
		video = new MyVideoView(this);
		
		mainMiddleLayout = new FrameLayout(this);
		mainTable = new TableLayout(this);
		fileListFrame = new FrameLayout(this);
		videoLayout = new FrameLayout(this);
		playbackImageView = new TouchImageView(this);
		
		mViewFlipper = new ViewFlipper(this);
		// The detector reports to this activity through its OnGestureListener and
		// OnDoubleTapListener methods.
		mGestureDetector = new GestureDetector(this.getApplicationContext(),this);
		
		playbackImageView.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
			
			@Override
			public void onMove() {
				playbackImageView.getScrollPosition();
				playbackImageView.getZoomedRect();
				playbackImageView.getCurrentZoom();
				playbackImageView.isZoomed();
			}
		});
		
		
		fileNameLayout = new TableLayout(this);
		fileNameWord = new TextView(this);
		seekBarControllerLayout = new TableLayout(this);
		seekBar = new SeekBar(this);
		currentVideoTime = new TextView(this);
		totalVideoTime = new TextView(this);
		
		gridViewProgressBarTable = new TableLayout(this);
		gridViewProgressBar = new ProgressBar(this);
		gridView = new GridView(this);
		microSDTable = new TableLayout(this);
		mobileTable  = new TableLayout(this);
		
		gridView.setGravity(Gravity.CENTER);
    	gridView.setHorizontalSpacing(3);
        gridView.setVerticalSpacing(3);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setNumColumns(5);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView arg0, View view, int position, long id) {
        		// The tapped grid position becomes currentFileIndex before readFileSource runs.
        		currentFileIndex = position;
        		
    			  readFileSource();
        	}
        });

        gridViewProgressBarTable.setGravity(Gravity.CENTER);
        gridViewProgressBarTable.addView(gridViewProgressBar, new TableRow.LayoutParams(scaleValue(100), scaleValue(100)));
        
		mMultiSelectButton = new MultiSelectImageButton(this);
		mMultiDeSelectButton = new MultiDeSelectImageButton(this);
		// GONE removes these buttons from the column's layout until they are shown, unlike next
		// and previous below, which stay INVISIBLE and keep their space.
		mMultiSelectButton.setVisibility(View.GONE);
		mMultiDeSelectButton.setVisibility(View.GONE);
		mMultiSelectButton.setBackgroundColor(Color.BLACK);
		mMultiDeSelectButton.setBackgroundColor(Color.BLACK);
		
        microSDTable.setGravity(Gravity.CENTER);
        mobileTable.setGravity(Gravity.CENTER);
        microSDTable.addView(mMultiSelectButton, new TableRow.LayoutParams(scaleValue(150),scaleValue(150)));
        mobileTable.addView(mMultiDeSelectButton, new TableRow.LayoutParams(scaleValue(150),scaleValue(150)));
        
		next.setVisibility(View.INVISIBLE);
		previous.setVisibility(View.INVISIBLE);
		
		play.setBackgroundColor(Color.TRANSPARENT);
		pause.setBackgroundColor(Color.TRANSPARENT);
		tableLayout.setBackgroundColor(Color.BLACK);
	
		returnTable.setGravity(Gravity.CENTER);
		returnTable.setBackgroundColor(Color.YELLOW);
		returnTable.addView(return_main, new TableRow.LayoutParams(scaleValue(150), scaleValue(150)));
		return_main.setBackgroundColor(Color.BLACK);
		
		deleteTable.addView(delete, new TableRow.LayoutParams(scaleValue(150), scaleValue(150)));
        deleteTable.setGravity(Gravity.CENTER);
		delete.setBackgroundColor(Color.BLACK);
		
		mRecursiveDeleteTable.addView(mRecursiveDelete, new TableRow.LayoutParams(scaleValue(150), scaleValue(150)));
		mRecursiveDeleteTable.setGravity(Gravity.CENTER);
		mRecursiveDelete.setBackgroundColor(Color.BLACK);
		
		
		next.setBackgroundColor(Color.BLACK);
		previous.setBackgroundColor(Color.BLACK);
		
		deleteTable.setVisibility(View.GONE);
		blankTable.setVisibility(View.GONE);
		// CommonMethod.bitmap is one shared field, so each decoded image must be scaled and set on
		// its button before the next decode overwrites it.
		CommonMethod.bitmap=BitmapFactory.decodeResource(this.getResources(),
				R.drawable.play);
		play.setImageBitmap(CommonMethod.imageScale(CommonMethod.bitmap));
		
	    CommonMethod.bitmap=BitmapFactory.decodeResource(this.getResources(),
				R.drawable.pause);
		pause.setImageBitmap(CommonMethod.imageScale(CommonMethod.bitmap));
		
		CommonMethod.bitmap=BitmapFactory.decodeResource(this.getResources(),
				R.drawable.return_btn);
		return_main.setImageBitmap(CommonMethod.imageScale(CommonMethod.bitmap));
		
		CommonMethod.bitmap=BitmapFactory.decodeResource(this.getResources(),
				R.drawable.delete);
		delete.setImageBitmap(CommonMethod.imageScale(CommonMethod.bitmap));
		
		CommonMethod.bitmap=BitmapFactory.decodeResource(this.getResources(),
				R.drawable.next);
		next.setImageBitmap(CommonMethod.imageScale(CommonMethod.bitmap));
		
		CommonMethod.bitmap=BitmapFactory.decodeResource(this.getResources(),
				R.drawable.previous);
		previous.setImageBitmap(CommonMethod.imageScale(CommonMethod.bitmap));

		play_word.setText(R.string.play);
		play_word.setTextColor(Color.WHITE);

		// The same click listener and touch listener are shared by these views, and
		// FileTouchListener compares view ids, so each id must stay distinct.
		return_main.setId(1);
		delete.setId(2);
		next.setId(3);
		previous.setId(4);
		play.setId(5);
		pause.setId(6);
		videoControllerLayout.setId(7);
		videoLayout.setId(9);
		playbackImageView.setId(10);
		mMultiSelectButton.setId(11);
		mMultiDeSelectButton.setId(12);
		
		play_word.setPadding(Constant.FUNCTION_WORD_LEFT_PADDING, 0, 0, 0);
		play_word.setTextSize(Constant.FUNCTION_WORD_SIZE);
		play_word.setTypeface(Typeface.DEFAULT_BOLD);
		
		fileNameWord.setBackgroundColor(R.drawable.file_name_bk);
		fileNameWord.setTypeface(Typeface.DEFAULT_BOLD);
		fileNameWord.setTextSize(Constant.RESET_TO_DEFAULT_WARNING_CONTENT_WORD_SIZE);
		
		tableRow.addView(fileNameWord);
		tableRow.setGravity(Gravity.LEFT);
		fileNameLayout.addView(tableRow);
		fileNameLayout.setGravity(Gravity.TOP);
		
		videoControllerLayout.setGravity(Gravity.CENTER);
		
        // A fresh row is needed because the first row already has fileNameLayout as its parent,
        // and a view can have only one parent.
        tableRow = new TableRow(this);
		currentVideoTime.setText("00:00:00");
		totalVideoTime.setText("00:00:00");
		tableRow.addView(currentVideoTime, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
		// Multiply before dividing to keep integer precision; a VIEW_DW of 900 gives a seek bar
		// 600 wide.
		tableRow.addView(seekBar, new TableRow.LayoutParams(Constant.VIEW_DW*2/3, TableRow.LayoutParams.WRAP_CONTENT));
		tableRow.addView(totalVideoTime, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
		tableRow.setGravity(Gravity.CENTER);
		tableRow.setBackgroundColor(R.drawable.file_name_bk);
		
		seekBarControllerLayout.addView(tableRow);
		seekBarControllerLayout.setGravity(Gravity.BOTTOM);
		
		control_word_table.setBackgroundColor(Color.BLACK);
		return_play_table.setBackgroundColor(Color.BLACK);
		buttonLinear.setBackgroundColor(Color.BLACK);
		play_word.setGravity(Gravity.CENTER);
		play_word.setPadding(0, Constant.FUNCTION_WORD_TOP_PADDING, 0, 0);
		control_word_table.addView(play_word,new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT,Constant.FUNCTION_WORD_HEIGHT));
		playBackLayout.addView(control_word_table,new LinearLayout.LayoutParams(
				Constant.CONTROL_DW/2,LayoutParams.MATCH_PARENT));
		
		videoLayout.addView(playbackVideoTable, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		videoLayout.addView(videoControllerLayout);
				
		playBackLayout.addView(mainTable, new LinearLayout.LayoutParams(Constant.VIEW_DW, LinearLayout.LayoutParams.MATCH_PARENT));
		
		mainTable.addView(fileListFrame, new LinearLayout.LayoutParams(Constant.VIEW_DW, LinearLayout.LayoutParams.MATCH_PARENT));
		
		fileListFrame.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Added after the grid, so in the FrameLayout the progress table is drawn on top of the
		// file grid.
		fileListFrame.addView(gridViewProgressBarTable, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		
		TableLayout blank_line = new TableLayout(this);
		buttonLinear.addView(blank_line, new LinearLayout.LayoutParams(scaleValue(20), scaleValue(45)));
		// Each button column entry is scaleValue(300)/2 wide, with small blank tables between
		// entries as spacers.
		buttonLinear.addView(returnTable,
					           new TableRow.LayoutParams(scaleValue(300)/2, LayoutParams.WRAP_CONTENT));
		
		buttonLinear.addView(blankTable,  new LinearLayout.LayoutParams(scaleValue(20), scaleValue(20)));
		buttonLinear.addView(deleteTable,
		           new TableRow.LayoutParams(scaleValue(300)/2, LayoutParams.WRAP_CONTENT));
		
		TableLayout blank_line11 = new TableLayout(this);
		buttonLinear.addView(blank_line11,  new LinearLayout.LayoutParams(scaleValue(20), scaleValue(20)));
		buttonLinear.addView(microSDTable,
		           new TableRow.LayoutParams(scaleValue(300)/2, LayoutParams.WRAP_CONTENT));
		
		TableLayout blank_line12 = new TableLayout(this);
		buttonLinear.addView(blank_line12,  new LinearLayout.LayoutParams(scaleValue(20), scaleValue(20)));
		buttonLinear.addView(mobileTable,
		           new TableRow.LayoutParams(scaleValue(300)/2, LayoutParams.WRAP_CONTENT));
		
		TableLayout blank_line2 = new TableLayout(this);
		buttonLinear.addView(blank_line2,  new LinearLayout.LayoutParams(scaleValue(20), scaleValue(20)));
		buttonLinear.addView(mRecursiveDeleteTable,
		           new TableRow.LayoutParams(scaleValue(300)/2, LayoutParams.WRAP_CONTENT));
		buttonLinear.setOrientation(LinearLayout.VERTICAL);
		buttonLinear.setGravity(Gravity.CENTER_HORIZONTAL);
		
		return_play_table.addView(buttonLinear,new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		playBackLayout.addView(return_play_table,new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				
		PlaybackTouchListener playback_touch_listener = new PlaybackTouchListener();
		return_main.setOnTouchListener(playback_touch_listener);
		delete.setOnTouchListener(playback_touch_listener);
		next.setOnTouchListener(playback_touch_listener);
		previous.setOnTouchListener(playback_touch_listener);
		
		PlaybackClickListener playback_listener = new PlaybackClickListener();
		return_main.setOnClickListener(playback_listener);
		mMultiSelectButton.setOnClickListener(playback_listener);
		mMultiDeSelectButton.setOnClickListener(playback_listener);
		delete.setOnClickListener(playback_listener);
		next.setOnClickListener(playback_listener);
		previous.setOnClickListener(playback_listener);
		play.setOnClickListener(playback_listener);
		pause.setOnClickListener(playback_listener);
		videoControllerLayout.setOnClickListener(playback_listener);
		videoControllerLayout.setOnTouchListener(playback_touch_listener);
		videoLayout.setOnClickListener(playback_listener);

	}
		

	private TextView mLightLevel;

	/**
	 * The item's position must be stored as an Integer tag on the checkbox; any other tag type
	 * fails the cast.
	 */
	public class FileCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
				int itemPosition = (Integer)buttonView.getTag();
				FileAdapter.FileItem fileItem = (FileAdapter.FileItem)fileAdapter.getItem(itemPosition);
				fileItem.setIsChecked(true);
		}
	}

	/**
	 * Lets one file view at a time handle a press. filePlaybackClickId holds the id of the pressed
	 * view, or -1 when none is held.
	 */
	public class FileTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean bRet = false;
			// another file view is already being touched
			if(filePlaybackClickId >= 0){
				if (v.getId() != filePlaybackClickId ) {
	   				return true;
				}
	   		}
			if(event.getAction() == MotionEvent.ACTION_DOWN){
	   			//set click Id
	   			filePlaybackClickId = v.getId();
			}else{
	   			// Dragging outside the pressed view releases the hold. Events inside it leave the
	   			// id set.
	   			if(isTouchMoveOutImage(event.getX(),event.getY(),v)){
	   				filePlaybackClickId = -1;
	   			}
			}

			// Returns false for the held view, so its normal click handling still runs.
			return bRet;
		}
					

	}
		
	/**
	 * Turns milliseconds into "HH:MM:SS". For example, 3,725,000 ms gives 3725 s, which is 62
	 * minutes or 1 hour 2 minutes, plus 5 s, so "01:02:05". Hours do not wrap, so 100 hours or
	 * more prints three or more digits.
	 */
	public String ShowTime(int time)  
    {  
        
        time /= 1000;  
        int minute = time / 60;  
        int hour = minute / 60;  
        int second = time % 60;  
        minute %= 60; 
        
        return String.format("%02d:%02d:%02d", hour, minute, second);  
    }

	
	/**
	 * The coordinates are relative to v. A point exactly on the right or bottom edge still counts
	 * as inside.
	 */
	private boolean isTouchMoveOutImage(float ontouchImageX, float ontouchImageY, View v){
		return ontouchImageX < 0 || 
					ontouchImageX > v.getWidth() ||
					ontouchImageY < 0 || 
					ontouchImageY > v.getHeight();
	}

	
	@Override
	public void onResetStatus(int status) {
		// Only status 0 resets the light level text; other statuses change nothing here.
		if(status == 0) 
		{

			mLightLevel.setText("5");
			
		} 
	}

	/**
	 * Deletes the share file whose name matches entry deleteIndex of microSdFileNameList. It
	 * matches by name, not by position in the share listing.
	 */
	public void deleteSmbFile(String ip, int deleteIndex) {
		String newDir = "/public/";
		String sbUrl = "smb://" + getString(R.string.samba_acc) + ":" + getString(R.string.samba_pwd) + "@" + ip + "/"
				+ newDir;
		try {
			SmbFile shareDir = new SmbFile(sbUrl);
			if (shareDir.isDirectory()) {
				smbFileList = shareDir.listFiles();
				Log.e("==smbFileList.length==:" + smbFileList.length,
						"==deleteIndex==:" + deleteIndex + " ,==microSdFileNameList.size()==:"
						+ microSdFileNameList.size());
				// Both the share listing and the local list must be longer than deleteIndex.
				// Otherwise nothing is deleted.
				if (smbFileList.length > deleteIndex && microSdFileNameList.size() > deleteIndex) {
					String deleteFileName = microSdFileNameList.get(deleteIndex).getName();
					for (int i = 0; i < smbFileList.length; i++) {
						if (smbFileList[i].getName().equals(deleteFileName)) {
							smbFileList[i].delete();
							// Only the first file with a matching name is deleted.
							return;
						}
					}
					return;
				}
			}
		} catch (MalformedURLException e) {
			// errorStr is written before message 21 is queued, so it is already set when that
			// message is handled.
			errorStr = new String(e.getMessage());
			handler.sendEmptyMessage(21);
			return;
		} catch (SmbException smbe) {
			errorStr = new String(smbe.getMessage());
			handler.sendEmptyMessage(21);
			return;
		} finally {
			// refresh the file list whatever the outcome
			handler.post(deleteFile);
		}
	}

	/**
	 * Deletes, for each index, the share file named like that entry of microSdFileNameList. Each
	 * index must be below microSdFileNameList.size(), because no bounds check is made here. Unlike
	 * deleteSmbFile, no deleteFile refresh is posted afterwards.
	 */
	public void deleteSmbFiles(String ip, List<Integer> delFileIndexList) {
		Log.d("CareActivity", "deleteSmbFiles");
		String newDir = "/public/";
		String sbUrl = "smb://" + getString(R.string.samba_acc) + ":" + getString(R.string.samba_pwd) + "@" + ip + "/"
				+ newDir;
		try {
			SmbFile shareDir = new SmbFile(sbUrl);
			if (shareDir.isDirectory()) {
				smbFileList = shareDir.listFiles();
				// The array is copied into a resizable list so a matched file can be removed.
				// Later indexes then skip files already handled.
				List<SmbFile> smbFileList_ = new ArrayList<>(Arrays.asList(smbFileList));
				for (Integer integer : delFileIndexList) {
					int i = integer;
					Log.d("CareActivity", "file index:" + i);
					Log.d("CareActivity", "microSdFilenameList size:" + microSdFileNameList.size());
					String deleteFileName = microSdFileNameList.get(i).getName();
					Log.d("CareActivity", "file name to be deleted:" + deleteFileName);
					for (SmbFile smbFile : smbFileList_) {
						Log.d("CareActivity", "all files in smb:" + smbFile.getName());
					}
					for (SmbFile smbFile : smbFileList_) {
						Log.d("CareActivity", "name:" + smbFile.getName());
						if (smbFile.getName().equals(deleteFileName)) {
							Log.d("CareActivity", "deleted init");
							// leaving the loop right after removal keeps the iterator safe
							smbFileList_.remove(smbFile);
							smbFile.delete();
							Log.d("CareActivity", "deleted ok");
							break;
						}
					}
				}
			} else {
				// When the share path is not a directory, nothing is deleted and no error message
				// is sent.
				Log.d("CareActivity", "not dir");
			}
		} catch (MalformedURLException e) {
			Log.d("CareActivity", "==MalformedURLException==" + e.getMessage());
			errorStr = new String(e.getMessage());
			handler.sendEmptyMessage(21);
		} catch (SmbException smbe) {
			Log.d("CareActivity", "==SmbException==" + smbe.getMessage());
			errorStr = new String(smbe.getMessage());
			handler.sendEmptyMessage(21);
		}
	}

	/**
	 * Same deletion as deleteSmbFile, but it posts no deleteFile refresh. Refreshing is left to
	 * the caller.
	 */
	public void deleteSmbFile1(String ip, int deleteIndex) {
		Log.d("CareActivity", "deleteSmbFile1 index:" + deleteIndex);
		String newDir = "/public/";
		String sbUrl = "smb://" + getString(R.string.samba_acc) + ":" + getString(R.string.samba_pwd) + "@" + ip + "/"
				+ newDir;
		try {
			SmbFile shareDir = new SmbFile(sbUrl);
			if (shareDir.isDirectory()) {
				smbFileList = shareDir.listFiles();
				Log.e("==smbFileList.length==:" + smbFileList.length,
						"==deleteIndex==:" + deleteIndex + " ,==microSdFileNameList.size()==:"
						+ microSdFileNameList.size());
				if (smbFileList.length > deleteIndex && microSdFileNameList.size() > deleteIndex) {
					String deleteFileName = microSdFileNameList.get(deleteIndex).getName();
					for (int i = 0; i < smbFileList.length; i++) {
						if (smbFileList[i].getName().equals(deleteFileName)) {
							smbFileList[i].delete();
							return;
						}
					}
					return;
				}
			}
		} catch (MalformedURLException e) {
			errorStr = new String(e.getMessage());
			handler.sendEmptyMessage(21);
		} catch (SmbException smbe) {
			errorStr = new String(smbe.getMessage());
			handler.sendEmptyMessage(21);
		}
	}

}
