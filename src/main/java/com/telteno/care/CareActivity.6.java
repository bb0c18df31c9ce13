package com.telteno.care;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import com.telteno.widget.RecursiveImageButton;
import com.telteno.widget.TouchImageView;

import java.io.File;
import java.util.ArrayList;

public class CareActivity extends Activity implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, RecursiveImageButton.onActionListener, ResetToDefaultActivity.OnResetStatusListener{
	
	private String filePath = "";
	private int currentFileIndex = 0; 	//array counter
	
	private FrameLayout mainMiddleLayout;
	private FrameLayout fileListFrame;
	private TableLayout fileNameLayout;
	
	private GridView gridView;
	private TableLayout gridViewProgressBarTable;
	
	private ArrayList<File> fileNameList;
	private ArrayList<File> mobileFileNameList;			//array list of internal file name
	private File[] mobileFileList = null;					//file list(File)
	private ArrayList<File> microSdFileNameList;
	private File[] microSdFileList = null;
	
	private TextView fileNameWord;							//File name
	
	private FrameLayout videoLayout;
	private TableLayout playbackVideoTable;
	private FrameLayout playbackVideoFrame;
	private TableLayout videoViewProgressBarTable;
	
	private Uri uri=null;

	private TouchImageView playbackImageView;
	
	private boolean isVideoControllerDisplay = false;
	private boolean isRunVideoController = false;
		
	private int videoControllerDisplaySecond = 0;

	private FileAdapter fileAdapter=null;
	
	private TableLayout seekBarControllerLayout;
	private TableLayout videoControllerLayout;
	
    public RecursiveImageButton mRecursiveDelete;
    
	private int playMode = 3;					// 1 : on flying, 3 : initial mode
	private int currentPlayType = 0;			// 1 : Video,     2 : Image,		
	private int playbackPath = 1;				// 0 : MicroSD,   1 : Mobile(Initial mode)
	private int playbackScreenMode = 0;

	private TableLayout blankTable;
	private TableLayout deleteTable;
	private TableLayout microSDTable;
	private TableLayout mRecursiveDeleteTable;
	private TableLayout mobileTable;
	
	private FileTouchListener fileTouchListener;
	private FileClickListener fileClickListener;
    private FileCheckListener mFileCheckListener;
    
	private Runnable startVideo = new Runnable() {
		@Override
		public void run() {
			CareActivity.this.startVideo();
		}
	};
    
	/*------------------------------------------------------------------------
	 * Get File Source of OnFlying
	 -----------------------------------------------------------------------*/
	private void readFileSourceFromOnFlying() {
		// fileNameList becomes the same list object as mobileFileNameList, so the remove() in
		// deleteFile() also shrinks the mobile list. Both lists are indexed by currentFileIndex,
		// so they must keep the same order.
		fileNameList = mobileFileNameList;
		File[] fileList = mobileFileList;
		
		playMode = 1;
		
		//Remove views
		removePlayView();
		
		//Input value to layout
		if (fileNameList.size() > 0)
		{
			// This clamps the index after a list has shrunk. For example, with size 3 and index 3
			// the index becomes 2. On an empty list only the views are removed and nothing is
			// shown.
			if (currentFileIndex >= fileNameList.size())
			{
				currentFileIndex = fileNameList.size() - 1;
			}
			fileNameWord.setText(fileNameList.get(currentFileIndex).getName());
			
			// ".jpg" anywhere in the name means image; every other name is treated as video.
			if(fileNameList.get(currentFileIndex).getName().contains(".jpg"))
			{
				currentPlayType = 2;
				uri = Uri.parse(fileList[currentFileIndex].getAbsolutePath());	//assign the image to uri object
				playbackImageView.setImageURI(uri);						//uri -> imageView
				mainMiddleLayout.addView(playbackImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			}
			else
			{
				currentPlayType = 1;
				controllerPauseLayout();
				
				if(playbackScreenMode == 0)
				{						
					mainMiddleLayout.addView(videoLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
					// The flag is set just before its check, so stopVideo() always runs in this
					// branch.
					isReadyOpenVideo = true;
					
					if(playbackVideoTable.getChildCount() > 0) {
						playbackVideoTable.removeAllViews();
					}
					if(playbackVideoFrame.getChildCount() > 0) {
						playbackVideoFrame.removeAllViews();
					}
						
					playbackVideoTable.addView(playbackVideoFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
					
					playbackVideoFrame.addView(videoViewProgressBarTable, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
					videoViewProgressBarTable.setVisibility(View.INVISIBLE);
					
					if(isReadyOpenVideo) {
						stopVideo(fileList[currentFileIndex].getAbsolutePath());
					}
				}
				disappearVideoController(false);
			}
		}
	}	
			
	private void startVideo() {
		// The path always comes from microSdFileList, while count comes from fileNameList, so
		// currentFileIndex must be in range for both.
		String src = microSdFileList[currentFileIndex].getAbsolutePath();
		// The shared CommonMethod.intent is overwritten on every launch.
		CommonMethod.isIntent = true;
		CommonMethod.intent = new Intent(this, PlayBackActivity.class);
		CommonMethod.intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		CommonMethod.intent.putExtra("filePath", src);
		CommonMethod.intent.putExtra("count", fileNameList.size());
		CommonMethod.intent.putExtra("index", currentFileIndex);
		CommonMethod.intent.putExtra("status", 0);
		startActivityForResult(CommonMethod.intent, 0);
	}

	private boolean isReadyOpenVideo = false;
	private void startVideo(String path) {
		String src = path;
		CommonMethod.isIntent = true;
		CommonMethod.intent = new Intent(this, PlayBackActivity.class);
		CommonMethod.intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		CommonMethod.intent.putExtra("filePath", src);
		CommonMethod.intent.putExtra("count", fileNameList.size());
		CommonMethod.intent.putExtra("index", currentFileIndex);
		CommonMethod.intent.putExtra("status", 0);
		startActivityForResult(CommonMethod.intent, 0);
	}	
	
	private void stopVideo(String path) {
		String src = path;
		CommonMethod.isIntent = true;
		CommonMethod.intent = new Intent(this, PlayBackActivity.class);
		CommonMethod.intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		CommonMethod.intent.putExtra("filePath", src);
		CommonMethod.intent.putExtra("count", fileNameList.size());
		CommonMethod.intent.putExtra("index", currentFileIndex);
		// Status 7 is the only difference from startVideo(path), which sends 0.
		CommonMethod.intent.putExtra("status", 7);
		startActivityForResult(CommonMethod.intent, 0);
	}

	private void removePlayView() {
		blankTable.setVisibility(View.VISIBLE);
		deleteTable.setVisibility(View.VISIBLE);
		
		mRecursiveDeleteTable.setVisibility(View.GONE);
		microSDTable.setVisibility(View.GONE);
		mobileTable.setVisibility(View.GONE);
		
		fileListFrame.removeView(gridView);
		// addView throws if the view already has a parent, so it is removed first. Re-adding also
		// puts it on top of the frame.
		fileListFrame.removeView(mainMiddleLayout);
		fileListFrame.addView(mainMiddleLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		mainMiddleLayout.removeView(fileNameLayout);
		
		if (currentPlayType == 1)		//Video
		{
			if (playbackScreenMode == 0)
			{
				mainMiddleLayout.removeView(videoLayout);
			}
		}
		else if (currentPlayType == 2)	//Image
		{
			mainMiddleLayout.removeView(playbackImageView);
		}
	}
	
	/*------------------------------------------------------------------------
	 * Delete File
	 -----------------------------------------------------------------------*/
	private void deleteFile() {
    	// The disk delete looks the file up by index, so it must run before the list entry is
    	// removed.
    	deleteFile(currentFileIndex);
    	
    	// Unlike the guarded lookup in deleteFile(int), this throws if currentFileIndex is out of
    	// range.
    	fileNameList.remove(currentFileIndex);

    	fileListFrame.removeView(mainMiddleLayout);
    	fileListFrame.removeView(gridView);	
    	fileListFrame.removeView(gridViewProgressBarTable);
    	fileListFrame.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	fileListFrame.addView(gridViewProgressBarTable, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		fileAdapter=new FileAdapter(this, fileNameList, fileTouchListener, fileClickListener, mFileCheckListener);
        mRecursiveDelete.addActionListener(fileAdapter);
		gridView.setAdapter(fileAdapter);

		deleteTable.setVisibility(View.GONE);
		blankTable.setVisibility(View.GONE);
		microSDTable.setVisibility(View.VISIBLE);
		mRecursiveDeleteTable.setVisibility(View.VISIBLE);
		mobileTable.setVisibility(View.VISIBLE);
	}

	private void deleteFile(int fileIndex) {
		ArrayList<File> fileNameList;
		
		// 0 selects the MicroSD list; any other value selects the mobile list.
		if (playbackPath == 0)
		{
			fileNameList = microSdFileNameList;
		}
		else
		{
			fileNameList = mobileFileNameList;
		}
		
		if (fileNameList.size() > 0 && fileNameList.size() > fileIndex)
		{
			String filePath = fileNameList.get(fileIndex).getAbsolutePath();
			
			if(filePath.contains(".h264"))
			{
				// Every "h264" in the whole path is replaced, e.g. "/a/clip.h264" becomes
				// "/a/clip.png".
				File deleteFile = new File(filePath.replace("h264", "png"));
				if(deleteFile.exists())
				{
					deleteFile.delete();
				}
				// Only the bare name is passed, so the DATA column is matched against the name,
				// not the full path.
				unExportVideoFromGallery(fileNameList.get(fileIndex).getName());
			}				
			else
			{
				unExportToGallery(fileNameList.get(fileIndex));
			}
			// The gallery entry is removed before the file itself. The delete() result is ignored.
			fileNameList.get(fileIndex).delete();
		}
	}
	
	
	private void unExportVideoFromGallery(String videoName) {
		String[] projection = {MediaStore.Images.Media._ID};

		String selection = MediaStore.Images.Media.DATA + " = ?";
		String[] selectionArgs = {videoName};

		// Query the media store
		Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver contentResolver = getContentResolver();
		Cursor galleryCursor = contentResolver.query(queryUri, projection, selection, selectionArgs, null);

		// Only the first matching row is deleted; further matches stay in the media store.
		if (galleryCursor.moveToFirst()) {
		  // Get the field values
		  long idData = galleryCursor.getLong(galleryCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
		  
		  Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, idData);
		  contentResolver.delete(deleteUri, null, null);
		}
		 
		// Close the cursor
		galleryCursor.close();
	}
	
	private void unExportToGallery(File file) {
		String[] projection = {MediaStore.Images.Media._ID};

		String selection = MediaStore.Images.Media.DATA + " = ?";
		String[] selectionArgs = {file.getAbsolutePath()};

		// Query the media store
		Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver contentResolver = getContentResolver();
		Cursor galleryCursor = contentResolver.query(queryUri, projection, selection, selectionArgs, null);

		if (galleryCursor.moveToFirst()) {
		  // Get the field values
		  long idData = galleryCursor.getLong(galleryCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
		  
		  Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, idData);
		  contentResolver.delete(deleteUri, null, null);
		}
		 
		// Close the cursor
		galleryCursor.close();
	}

	/**
	 * A null argument throws on unboxing.
	 */
	private void disappearVideoController(Boolean isDisplay)
	{
		if(isDisplay)
		{
			// This is reset on every call, so repeated calls keep the controller visible longer.
			videoControllerDisplaySecond = 2;
			if(!isVideoControllerDisplay)
			{
				isVideoControllerDisplay = true;
				videoControllerLayout.bringToFront();
				videoControllerLayout.setVisibility(View.VISIBLE);
				seekBarControllerLayout.setVisibility(View.VISIBLE);
			}
			// The countdown is posted only while it is not already running, so ticks never stack.
			if (!isRunVideoController) 
			{
				isRunVideoController = true;
				handler.postDelayed(countdownVideoController, 1000L);
			}
		}
		else
		{
			// This hides at once without touching the countdown state.
			isVideoControllerDisplay = false;
			videoControllerLayout.setVisibility(View.INVISIBLE);
			seekBarControllerLayout.setVisibility(View.INVISIBLE);
		}
	}	
}
