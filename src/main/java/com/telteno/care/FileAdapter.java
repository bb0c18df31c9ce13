/*
 * Feeds a list view with one row per file, showing a thumbnail, a play overlay for video names and
 * an optional checkbox. A File list becomes three lists filled in step: names, absolute paths and
 * FileItem records with a checked flag. Null entries are skipped, and all three lists are indexed
 * by row position. getView reuses rows through ViewHolder, picks the image URI from the file name
 * and hands it to the application's shared image loader. Row and checkbox clicks go to listeners
 * supplied by CareActivity, which find the row through the position stored in the view's tag.
 * updateFiles, resetFileItems and the onActionListener callbacks change state without redrawing,
 * so refreshAdapter must follow them.
 */
package com.telteno.care;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telteno.widget.RecursiveImageButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends BaseAdapter implements RecursiveImageButton.onActionListener{
    private LayoutInflater inflater;
    private CareActivity careActivity = null;
    /**
     * Scratch field, reassigned to the current row's file on each getView call; it holds no state
     * between calls.
     */
    private File file;
	/**
	 * These two lists hold the name and absolute path at the same index as mFileItemList. getCount
	 * reads mListItems, so all three lists must be filled and cleared together.
	 */
	private ArrayList<String> mFileNameListItems, mListItems;
    private List<FileItem> mFileItemList;
	private static final String TAG = "FileAdapter";
	private static final boolean DEBUG = true;
	private CareActivity.FileTouchListener fileTouchListener;
    private CareActivity.FileClickListener fileClickListener;
    private CareActivity.FileCheckListener mFileCheckListener;
    /**
     * Scratch layout params, replaced for each new row before being applied.
     */
    private TableRow.LayoutParams params;
	private DisplayImageOptions options;
	private DisplayImageOptions mDisplayImageOptions;
    /**
     * Whether rows show their checkbox and pass image clicks to fileClickListener. getView reads
     * it, so a change shows only after the next redraw.
     */
    private boolean mShowCheck = false;

	/**
	 * Works like the constructor that takes isCheckBoxShow, with checkboxes hidden. A null list
	 * gives an empty adapter. Null entries are dropped, so positions shift: for example, [a, null,
	 * b] puts b at position 1.
	 */
	public FileAdapter(CareActivity careActivity, ArrayList<File> fList,
				CareActivity.FileTouchListener listener,
                CareActivity.FileClickListener fClickListener, CareActivity.FileCheckListener fCheckListener) {
        this.careActivity = careActivity;
	    fileTouchListener = listener;
        fileClickListener = fClickListener;
        mFileCheckListener = fCheckListener;
        mFileNameListItems = new ArrayList<String>();
        mListItems = new ArrayList<String>();
        mFileItemList = new ArrayList<FileItem>();
        mShowCheck = false;

        if(fList != null) {
            for(File f: fList) {
                if(f != null) {
        	        mFileNameListItems.add(f.getName());
        	        mListItems.add(f.getAbsolutePath());

                    // create mFileItemList
                    FileItem fileItem = new FileItem(f.getName(), f.getAbsolutePath(), false);
                    mFileItemList.add(fileItem);
                }
        	}
    	}

        inflater = (LayoutInflater) careActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();

		new ImageLoaderConfiguration.Builder(careActivity)
				.writeDebugLogs()
				.defaultDisplayImageOptions(options)
				.build();

		// Both caches of the shared loader are emptied whenever an adapter is built, so thumbnails
		// are read from the files again instead of from earlier copies.
		CareApplication.getImageLoader().clearMemoryCache();
		CareApplication.getImageLoader().clearDiscCache();
	}

    // constructor with last param: if the filecheckbox is shown
    public FileAdapter(CareActivity careActivity, ArrayList<File> fList,
                       CareActivity.FileTouchListener listener,
                       CareActivity.FileClickListener fClickListener, CareActivity.FileCheckListener fCheckListener,
                        boolean isCheckBoxShow) {
        this.careActivity = careActivity;
        fileTouchListener = listener;
        fileClickListener = fClickListener;
        mFileCheckListener = fCheckListener;
        mFileNameListItems = new ArrayList<String>();
        mListItems = new ArrayList<String>();
        mFileItemList = new ArrayList<FileItem>();
        // Only the starting checkbox visibility differs from the other constructor.
        mShowCheck = isCheckBoxShow;

        if(fList != null) {
            for(File f: fList) {
                if(f != null) {
                    mFileNameListItems.add(f.getName());
                    mListItems.add(f.getAbsolutePath());

                    // create mFileItemList
                    FileItem fileItem = new FileItem(f.getName(), f.getAbsolutePath(), false);
                    mFileItemList.add(fileItem);
                }
            }
        }

        inflater = (LayoutInflater) careActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        new ImageLoaderConfiguration.Builder(careActivity)
                .writeDebugLogs()
                .defaultDisplayImageOptions(options)
                .build();

        CareApplication.getImageLoader().clearMemoryCache();
        CareApplication.getImageLoader().clearDiscCache();
    }

    /**
     * Replaces all rows with the given files, dropping nulls like the constructors; a null list
     * empties the adapter. Every check state is lost because new FileItems are created, and
     * nothing is redrawn until refreshAdapter is called.
     */
    public void updateFiles(ArrayList<File> fileList) {
        mFileNameListItems.clear();
        mListItems.clear();
        mFileItemList.clear();
        if (fileList != null){
            for (File f : fileList){
                if (f != null){
                    mFileNameListItems.add(f.getName());
                    mListItems.add(f.getAbsolutePath());

                    // create mFileItemList
                    FileItem fileItem = new FileItem(f.getName(), f.getAbsolutePath(), false);
                    mFileItemList.add(fileItem);
                }
            }
        }
    }

    /**
     * Clears every checked flag without redrawing and without telling the click listener.
     */
    public void resetFileItems() {
        for(int i = 0; i < mFileItemList.size(); i++) {
            FileItem fi = mFileItemList.get(i);
            fi.setIsChecked(false);
        }
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getCount() - 1, as ArrayList.get
     * does.
     */
    public String getFileIndexName(int index) {
        return mFileNameListItems.get(index);
    }

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public Object getItem(int position) {
        // The item returned is the FileItem record, not the File or its path.
        return mFileItemList.get(position);
	}
	
	public void refreshAdapter(){
		notifyDataSetChanged();
    }

    /**
     * Marks nothing itself: each index is passed to fileClickListener.onClick with true, leaving
     * the listener to record the selection. All rows are then redrawn.
     */
    public void setSelectAll() {
        Log.d(TAG, "setSelectAll");
        for(int i = 0; i < mFileItemList.size(); i++) {
            fileClickListener.onClick(i, true);
        }
        notifyDataSetChanged();
    }

    /**
     * Mirror of setSelectAll, passing false for every index.
     */
    public void setDeSelectAll() {
        Log.d(TAG, "setDeSelectAll");
        for(int i = 0; i < mFileItemList.size(); i++) {
            fileClickListener.onClick(i, false);
        }
        notifyDataSetChanged();
    }

	public void reset(){}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with a file across updateFiles.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated and its child views are looked up once; a recycled row gets them
		// back from its tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.file_image_adapter, null);

			holder.playTable = (TableLayout) convertView.findViewById(R.id.play_table);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.play = (ImageView) convertView.findViewById(R.id.play);
            holder.progressTable = (TableLayout) convertView.findViewById(R.id.table_progress);
            holder.text = (TextView) convertView.findViewById(R.id.text_view);
            holder.check = (CheckBox) convertView.findViewById(R.id.file_checkbox);

			holder.play.setImageBitmap(CommonMethod.getBitmapScale(careActivity.getResources(),R.drawable.button_video_play));
			
			// The thumbnail is a square one fifth of VIEW_DW wide and the play icon one tenth; for
			// a VIEW_DW of 500 they are 100 and 50 pixels.
			params = new TableRow.LayoutParams(Constant.VIEW_DW / 5, Constant.VIEW_DW / 5);
			holder.image.setLayoutParams(params);
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			params = new TableRow.LayoutParams(Constant.VIEW_DW / 10, Constant.VIEW_DW / 10);
			holder.play.setLayoutParams(params);
			
			convertView.setTag(holder);
        }
        else
        	holder = (ViewHolder) convertView.getTag();
        String fileName = mFileItemList.get(position).getFileName();
        // Positions are written on every bind because a recycled row may now stand for another
        // item. The shared click listener reads them to know which file was hit.
        holder.check.setTag(position);
        holder.image.setTag(position);     // for onclick event
        Log.d(TAG, "mShowCheck:" + mShowCheck);
        if (mShowCheck) {
            holder.check.setVisibility(View.VISIBLE);
            // Images are clickable only while checkboxes are shown. setClickable(false) undoes the
            // clickability that setOnClickListener gave the view on an earlier bind.
            holder.image.setOnClickListener(fileClickListener);
        } else {
            // INVISIBLE keeps the checkbox's space, so rows keep the same layout whether or not
            // checks are shown.
            holder.check.setVisibility(View.INVISIBLE);
            holder.image.setClickable(false);
        }
        holder.check.setOnClickListener(fileClickListener);
        // The check is restored from the FileItem, so a recycled row does not keep the previous
        // item's tick.
        holder.check.setChecked(mFileItemList.get(position).isChecked());
        String imageUri;
        // The type is chosen by substring anywhere in the name, first match wins. For .h264 and
        // .mp4, the thumbnail is a png beside the video. Only the extension is replaced, e.g.
        // "/v/h264/a.h264" becomes "/v/h264/a.png".
        if(fileName.contains(".avi")){
        	// For .avi no picture is loaded: the image stays hidden and only the play overlay
        	// marks the row.
        	holder.image.setVisibility(View.INVISIBLE);
        	holder.playTable.setVisibility(View.VISIBLE);
            holder.progressTable.setVisibility(View.GONE);
            imageUri = "file:///" + mListItems.get(position);
        }else if(fileName.contains(".h264")){
        	holder.playTable.setVisibility(View.VISIBLE);
        	imageUri = "file:///" + mListItems.get(position).substring(0, mListItems.get(position).lastIndexOf("h264")) + "png";
        }else if(fileName.contains(".mp4")){
        	holder.playTable.setVisibility(View.VISIBLE);
        	imageUri = "file:///" + mListItems.get(position).substring(0, mListItems.get(position).lastIndexOf("mp4")) + "png";
        }else{
            imageUri = "file:///" + mListItems.get(position);
        	holder.playTable.setVisibility(View.GONE);
        }
        
		file = new File(mListItems.get(position));

		// Replacing "mp4" points an .mp4 row at its png thumbnail. A path with no "mp4" in it is
		// unchanged, so for other names this tests the file itself.
		File image = new File(mListItems.get(position).replace("mp4", "png"));
		if(image != null && image.exists()){
			// Loads only when the row's own file also exists and is not an .avi. The loader fills
			// holder.image later, and the callbacks below update the row.
			if(file.exists() && !imageUri.contains(".avi")){
                holder.image.setVisibility(View.VISIBLE);

                CareApplication.getImageLoader().displayImage(imageUri, holder.image, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // The progress table is hidden on failure as well as on success, so a
                        // broken image never leaves the progress view showing. The image is hidden
                        // too, so a recycled row shows no picture of its previous item.
                        holder.progressTable.setVisibility(View.GONE);
                        holder.image.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The progress table is hidden once the image arrives.
                        if (!imageUri.contains(".avi")){
                            holder.progressTable.setVisibility(View.GONE);
                        }
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						super.onLoadingCancelled(imageUri, view);
					}
				});
			} else if (imageUri.contains(".avi")){
                holder.progressTable.setVisibility(View.INVISIBLE);
            } else{
                holder.progressTable.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.INVISIBLE);
            }
		} else {
            // No thumbnail: a recycled row drops the picture and progress of its previous item.
            holder.progressTable.setVisibility(View.GONE);
            holder.image.setVisibility(View.INVISIBLE);
        }
		return convertView;
	}

    private Bitmap getFileThumbnail(File file){
        String name;
        if (!file.getName().contains(".jpg")){
            name = file.getAbsolutePath().replace("h264", "png");
        }else{
            name = file.getAbsolutePath();
        }
        Bitmap bitmap = careActivity.getImageThumbnail(name, Constant.VIEW_DW / 5, Constant.VIEW_DW / 5);
        return bitmap;
    }

    /**
     * Takes a MICRO_KIND frame from the video at uri and fits it to width by height.
     * OPTIONS_RECYCLE_INPUT frees the intermediate frame unless the result is that same bitmap.
     */
    public Bitmap getVideoThumbnail(String uri,int width,int height) {    
        return ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(uri, Thumbnails.MICRO_KIND),width, height,
                 ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

	/**
	 * Holds a row's child views, found once at inflation and kept in the row's tag, so recycled
	 * rows skip findViewById.
	 */
	public static class ViewHolder{
		private TableLayout playTable;
		private ImageView image, play;
        private TableLayout progressTable;
        private TextView text;
        private CheckBox check;
	}

    // methods implement onActionListener interface
    @Override
    public void onDeleteActionListener(List<Integer> fileIndexList) {
        Log.d(TAG, "onDeleteActionListener");
        mShowCheck = true;
    }

    @Override
    public void onCancelActionListener() {
        // Cancel also leaves checkboxes on; onFileDeSelectionListener is the only callback here
        // that hides them.
        mShowCheck = true;
    }

    @Override
    public void onFileSelectionListener() {
        mShowCheck = true;
    }

    @Override
    public void onFileDeSelectionListener() {
        Log.d(TAG, "onFileDeSelectionListener");
        mShowCheck = false;
    }

    /**
     * Per-row record of name, path and checked flag. As an inner class, each instance keeps a
     * reference to its adapter. In this adapter only isChecked changes after creation, through
     * resetFileItems.
     */
    public class FileItem {
        private String fileName;
        private String filePath;
        private boolean isChecked;

        public FileItem(String fileName, String filePath, boolean isChecked) {
            this.fileName = fileName;
            this.filePath = filePath;
            this.isChecked = isChecked;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public String getFileName() {
            return this.fileName;
        }

        public String getFilePath() {
            return this.filePath;
        }

        public boolean isChecked() {
            return this.isChecked;
        }
    }
}
