/*
 * Shows a step-by-step user guide, one picture and caption at a time, from entries listed in the
 * asset "Quick Guide/list.txt". onCreate binds the views and starts a background task that parses
 * the list into mQuideGuideInfoList. When the task finishes, it shows the total and the first
 * entry on the UI thread. After that, onClick moves mQuideGuideImgIndex back and forth. The flags
 * mCanBePrev and mCanBeNext, kept in step with the button images, keep the index within the list.
 */
package com.telteno.care;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "UserGuideActivity";
	private static final boolean DEBUG = true;
	private static final String QUIDE_GUIDE_LIST_NAME = "list1.txt";
	public static String path = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String mQuideGuidePath = path + "/TELTENOCare/QuideGuide";
	private ImageView mBtnPrevious;
	private ImageView mBtnNext;
	private ImageView mBtnReturn;
	private ImageView mQuideGuideImg;
	private TextView mPhotoDecpt;
	private TextView mPhotoTotalNum;
	private TextView mPhotoNumIndex;
	private File[] mQuideGuideImages;
	private boolean mCanBePrev;
	private boolean mCanBeNext;
	//用户使用指南信息
	private QuideGuideInfo[] mQuideGuideInfo;
	/**
	 * Filled by the background task, then read on the UI thread from onPostExecute onward, where
	 * the click handlers index into it.
	 */
	private List<QuideGuideInfo> mQuideGuideInfoList = new ArrayList<QuideGuideInfo>();
	/**
	 * Zero-based position of the entry on screen; the page number shown is this plus one.
	 */
	private int mQuideGuideImgIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_quide_activity);
		mBtnPrevious = (ImageView)findViewById(R.id.btn_previous);
		mBtnNext = (ImageView)findViewById(R.id.btn_next);
		mBtnReturn = (ImageView)findViewById(R.id.btn_return);
		mQuideGuideImg = (ImageView)findViewById(R.id.quide_guide_img);
		mPhotoDecpt = (TextView)findViewById(R.id.photo_decpt);
		mPhotoTotalNum = (TextView)findViewById(R.id.photo_total_num);
		mPhotoNumIndex = (TextView)findViewById(R.id.photo_num_index);
		mBtnPrevious.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mBtnReturn.setOnClickListener(this);
		// The task object is created with the activity, and an AsyncTask can be executed only
		// once.
		mGetQuideGuideFilesTask.execute(mQuideGuidePath);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (DEBUG) Log.d(TAG, "onDestroy");
		// cancel(true) also interrupts the worker, but doInBackground checks isCancelled only
		// before it starts reading.
		if (!mGetQuideGuideFilesTask.isCancelled()){
			mGetQuideGuideFilesTask.cancel(true);
		}
	}
	
	private AsyncTask<String, Integer, Long> mGetQuideGuideFilesTask = new AsyncTask<String, Integer, Long>(){
		/**
		 * 当前线程执行之前
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (DEBUG) Log.d(TAG, "onPreExecute");
		}
		/**
		 * 运行在异步线程
		 */
		@Override
		protected Long doInBackground(String... params) {
			// Stays 0 if the task was cancelled before starting, which makes onPostExecute treat
			// the guide as empty.
			Long quideGuideFilesAmount = 0L;
			if (DEBUG) Log.d(TAG, "doInBackground");
			if(!isCancelled()){
				
				try (InputStream quideInfoLists = UserGuideActivity.this.getAssets().open("Quick Guide/list.txt");
					BufferedReader br = new BufferedReader(new InputStreamReader(quideInfoLists))) {
					String line;
					while ((line = br.readLine()) != null) {
						// Each line has the form "description=fileName". For example, "Power
						// on=step1.png" gives info "Power on" and name "step1.png". Text after a
						// second "=" is dropped. A line without both parts, such as a blank one, is skipped.
						String[] s = line.split("=");
						if (s.length < 2) continue;
						if (DEBUG) Log.d(TAG, "info:"+s[0]+" file Name:"+s[1]);
						QuideGuideInfo info = new QuideGuideInfo(s[0], s[1]);
						mQuideGuideInfoList.add(info);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Counts whatever lines were parsed before any read error, so a partly read list
				// still shows its first entries.
				quideGuideFilesAmount = (long)mQuideGuideInfoList.size();
			}
			return quideGuideFilesAmount;
		}
		/**
		 * 更新，运行在UI线程
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (DEBUG) Log.d(TAG, "onProgressUpdate");
		}
		/**
		 * 当前异步线程任务执行结束，运行在UI线程
		 */
		@Override
		protected void onPostExecute(Long result) {
			
			mPhotoTotalNum.setText(""+result);
			mBtnPrevious.setImageDrawable(getResources().getDrawable(R.drawable.btn_prev_disable));
			mCanBePrev = false;
			// Example: with three entries the total shows 3, next is allowed and entry 0 is shown
			// as page 1. With one entry it is shown but next stays off. With none nothing is drawn
			// and both flags are false.
			if (result == 0) {
				mBtnNext.setImageDrawable(getResources().getDrawable(R.drawable.btn_next_disable));
				mCanBeNext = false;
			} else if (result > 1) {
				mCanBeNext = true;
				showImageInfo(mQuideGuideInfoList.get(0), 1);
			} else if (result == 1) {
				mCanBeNext = false;
				showImageInfo(mQuideGuideInfoList.get(0), 1);
			}
				
		}
	};
	/**
	 * One guide entry: a caption plus either a File or an asset file name, depending on the
	 * constructor. The task uses the name form, so getFile returns null for those entries.
	 */
	private class QuideGuideInfo{
		private String info;
		private File file;
		private String name;
		public QuideGuideInfo(String info, File file){
			this.info = info;
			this.file = file;
		}
		public QuideGuideInfo(String info, String name) {
			this.info = info;
			this.name = name;
		}
		public File getFile(){
			return file;
		}
		
		public String getInfo() {
			return info;
		}
		
		public String getName() {
			return name;
		}
	}
	@SuppressWarnings("deprecation")
	private void showImage(File file){
		Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
		mQuideGuideImg.setImageDrawable(drawable);
		
	}
	
	/**
	 * Sets the caption and the 1-based page number, then decodes the asset "Quick Guide/" plus the
	 * entry's name. If that asset cannot be opened, the caption and number still change but the
	 * earlier picture stays.
	 */
	private void showImageInfo(QuideGuideInfo quideGuideInfo, int index) {
		String fileName = quideGuideInfo.getName();
		String info = quideGuideInfo.getInfo();
		mPhotoDecpt.setText(info);
		mPhotoNumIndex.setText(""+index);
		AssetManager am = UserGuideActivity.this.getAssets();
		Bitmap tupian;
		try {
			try (InputStream guidePage = am.open("Quick Guide/"+fileName)) {
				tupian = BitmapFactory.decodeStream(guidePage);
			}
			mQuideGuideImg.setImageBitmap(tupian);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.btn_previous:
			// Example with three entries at index 1: previous moves to index 0, shows page 1 and
			// re-enables next. It then disables previous because the start is reached.
			if (mCanBePrev) {
				if (mQuideGuideImgIndex != 0) {
					int index = --mQuideGuideImgIndex;
					showImageInfo(mQuideGuideInfoList.get(index), index+1);
					mBtnPrevious.setImageDrawable(getResources().getDrawable(R.drawable.btn_prev));
					if (!mCanBeNext) {
						mCanBeNext = true;
						mBtnNext.setImageDrawable(getResources().getDrawable(R.drawable.btn_next));
					}
					if (mQuideGuideImgIndex == 0) {
						mBtnPrevious.setImageDrawable(getResources().getDrawable(R.drawable.btn_prev_disable));
						mCanBePrev = false;
					}
				}
			}

			break;
		case R.id.btn_next:
			// Example with three entries at index 0: next moves to index 1, shows page 2 and
			// enables previous. A second press reaches index 2 and page 3, and disables next
			// because the index equals size minus one.
			if (mCanBeNext) {
				if (mQuideGuideImgIndex != mQuideGuideInfoList.size() - 1) {
					int index = ++mQuideGuideImgIndex;
					showImageInfo(mQuideGuideInfoList.get(index),index+1);
					mBtnNext.setImageDrawable(getResources().getDrawable(R.drawable.btn_next));
					if (!mCanBePrev) {
						mCanBePrev = true;
						mBtnPrevious.setImageDrawable(getResources().getDrawable(R.drawable.btn_prev));
					}
					if (mQuideGuideImgIndex == mQuideGuideInfoList.size()-1) {
						mBtnNext.setImageDrawable(getResources().getDrawable(R.drawable.btn_next_disable));
						mCanBeNext = false;
					}
				}
			}

			break;
		case R.id.btn_return:
			finish();
			break;
		default:
			break;
		}
	}

}
