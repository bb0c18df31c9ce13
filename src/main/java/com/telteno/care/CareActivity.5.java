package com.telteno.care;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import com.telteno.widget.RecursiveImageButton;
import com.telteno.widget.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

public class CareActivity extends Activity
    implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener,
        RecursiveImageButton.onActionListener, ResetToDefaultActivity.OnResetStatusListener
{
    private Thread thread = null;
    private Thread downloadThread = null;
    private String cl480Ip = "10.10.10.254";
    public static File file = null;
    private int currentFileIndex = 0;
    private ArrayList<File> mobileFileNameList;
    private ArrayList<File> microSdFileNameList;
    private ArrayList<File> fileNameList;
    private File microSdFileList[] = null;
    private File mobileFileList[] = null;
    private Uri uri = null;
    private FilenameFilter namefilter = null;
    private FileAdapter fileAdapter = null;
    private int playMode = 3;
    private int currentPlayType = 0;
    public static final String saveFolderPath = CareActivity.path + "/TELTENOCare";
    public static String currentSelectName = "";
    private int playbackPath = 1;
    private int playbackScreenMode = 0;
    private ByteBuffer buffer;
    private ExecutorService newCachedThreadPool = null;
    private Player1 playerView1;
    private double endTime = 0;
    private SmbFile smbFileList[] = null;
    /**
     * A value of -1 means no download pass is pending. Otherwise it holds the lowest index reached
     * by the current pass.
     */
    private int downloadFailIndex = -1;

    private TableLayout blankTable;
    private TableLayout microSDTable;
    private TableLayout mobileTable;
    private TableLayout videoControllerLayout;
    private TableLayout videoViewProgressBarTable;
    private TableLayout mRecursiveDeleteTable;
    private TableLayout gridViewProgressBarTable;
    private TableLayout deleteTable;
    private TableLayout playbackVideoTable;

    private FrameLayout fileListFrame;
    private FrameLayout playbackVideoFrame;
    private FrameLayout videoLayout;
    private FrameLayout mainMiddleLayout;

    private ImageButton play;
    private ImageButton pause;

    private TouchImageView playbackImageView;

    private GridView gridView;

    private TextView fileNameWord;

	/**
	 * This is posted from download threads to refresh the grid.
	 */
	public Runnable refreshFileAdapter = new Runnable(){
        
        @Override
		public void run(){
            fileAdapter.refreshAdapter();
        }       	                             
	};
    
	private Runnable browseMode = new Runnable(){
        
        @Override
		public void run(){
            browseMode();
        }       	                             
	}; 

    private Runnable startVideo = new Runnable(){
        
        @Override
		public void run(){
            startVideo();
        }       	                             
	};

    private boolean isReadyOpenVideo = false;
    
    public class CompratorByLastModified implements Comparator<File>{
        @Override
        public int compare(File f1, File f2){
            // The sign of the long difference is returned instead of casting it to int. A gap of
            // 4294967296 ms would cast to 0 and sort as equal. A positive result when f2 is newer
            // puts the newest file first.
            long diff = f2.lastModified() - f1.lastModified();
            if (diff > 0)
                return 1;
            else if (diff == 0)
                return 0;
            else
                return -1;
        }

        public boolean equals(Object obj){
            return true;
        }
    }

    public void getSmbFileList(String ip){
        String newDir = "/public/";
        File file = new File(saveFolderPath + "/admin");
        if (!file.exists())
            file.mkdirs();

        String sbUrl = "smb://" + getString(R.string.samba_acc) + ":" + getString(R.string.samba_pwd) + "@" + ip + "/" + newDir;

        try{
            SmbFile smbFile = new SmbFile(sbUrl);
            if (smbFile.isDirectory()) {
                smbFileList = smbFile.listFiles();
                if (smbFileList != null && smbFileList.length > 0) {
                    ArrayList<File> smbList = new ArrayList<File>();
                    microSdFileNameList = new ArrayList<File>();
                    for (int i = 0; i < smbFileList.length; i++) {
                        // Videos are listed here but only images are fetched by downloadSmbFile. A
                        // video's local File may not exist yet, and readFileSource downloads it on
                        // demand.
                        if (smbFileList[i].isFile() && (smbFileList[i].getName().contains(".jpg") || smbFileList[i].getName().contains(".avi"))){
                            // Names shorter than 17 characters are left out of the list.
                            if (smbFileList[i].getName().length() >= 17) {
                                File target = new File(saveFolderPath + "/admin/" + File.separator + smbFileList[i].getName());
                                if (!isInsideFolder(new File(saveFolderPath + "/admin"), target))
                                    continue;
                                file = target;
                                smbList.add(file);
                            }
                        }
                    }
                    // When nothing matches, microSdFileList becomes null while microSdFileNameList
                    // stays a new empty list.
                    if (smbList.size() > 0) {
                        microSdFileList = new File[smbList.size()];
                        for (int i = 0; i < smbList.size(); i++) {
                            microSdFileList[i] = smbList.get(i);
                        }
                    }
                    else
                        microSdFileList = null;

                    if (microSdFileList != null) {
                        Arrays.sort(microSdFileList, new FileSorter(5));
                        for (int i = 0; i < microSdFileList.length; i++) {
                            microSdFileNameList.add(microSdFileList[i]);
                        }
                    }
                }
            }

        }catch (MalformedURLException e) {

        }catch (SmbException e) {

        }
    }

    public void downloadSmbFile(String ip){
        String newDir = "/public/";
        FileOutputStream fos = null;
        SmbFileInputStream smbIs = null;
        byte[] buffer = new byte[8192];
        int bytes_read = 0;
        int total_byte = 0;
        boolean isDownloadFail = false;
        int downloadImageNum = 0;
        if (downloadFailIndex >= 0)
            isDownloadFail = true;
        File file = new File(saveFolderPath + "/admin");
        if (!file.exists())
            file.mkdirs();

        String sbUrl = "smb://" + getString(R.string.samba_acc) + ":" + getString(R.string.samba_pwd) + "@" + ip + "/" + newDir;

        try{
            int i;
            SmbFile smbFile = new SmbFile(sbUrl);
            if (smbFile.isDirectory()) {
                smbFileList = smbFile.listFiles();
                // downloadFailIndex falls to each index the loop reaches, so it reads 0 only after
                // a pass gets down to the first entry. An exception leaves it at the entry that
                // failed, and downloadPenguinFile calls again while it is not 0.
                downloadFailIndex = smbFileList.length - 1;                
                // Entries are walked from the last index down to 0.
                for (i = downloadFailIndex; i >= 0; i--) {
                    // If has fail and return then jump it.
                    if (isDownloadFail)
                        if (downloadFailIndex <= i)
                            continue;
                    if (downloadFailIndex > i)
                        downloadFailIndex = i;
                    if (!smbFileList[i].isFile() || !smbFileList[i].getName().contains(".jpg")) {
                        SleepThread(100);
                        continue;
                    }
                    File target = new File(saveFolderPath + "/admin/" + File.separator + smbFileList[i].getName());
                    if (!isInsideFolder(new File(saveFolderPath + "/admin"), target))
                        continue;
                    file = target;
                    // A local copy that already exists is skipped, so a repeated pass only fetches
                    // what is still missing.
                    if (!file.exists())
                        file.createNewFile();
                    else
                        continue;
                    long t3 = System.currentTimeMillis();

                    smbIs = new SmbFileInputStream(smbFileList[i]);
                    fos = new FileOutputStream(file);

                    // read returns -1 at end of stream, which ends the copy.
                    while((bytes_read = smbIs.read(buffer)) > 0) {
                        fos.write(buffer, 0, bytes_read);
                        total_byte += bytes_read;
                    }

                    smbIs.close();
                    fos.close();

                    downloadImageNum++;

                    // Refresh the list every ten downloaded images
                    if (downloadImageNum % 10 == 0) {
                        if (playbackPath == 0 && fileAdapter != null) {
                            handler.post(refreshFileAdapter);
                        }
                    }

                    SleepThread(100);
                }

                handler.post(refreshFileAdapter);
            }

        }catch (MalformedURLException e) {
            // The half-written target is deleted so the exists() check on the next pass does not
            // treat it as complete.
            if (file != null)
                file.delete();
        }catch (SmbException e) {
            if (file != null)
                file.delete();
        }catch (IOException e) {
            if (file != null)
                file.delete();
        }
        finally{
            try {
                if (smbIs != null)
                    smbIs.close();
                if (fos != null)
                    fos.close();
            }
            catch (Exception ex) {}
        }
    }

    public void downloadSmbVideoFile(String ip, String fileName){
        String newDir = "/public/";
        FileOutputStream fos = null;
        SmbFileInputStream smbIs = null;
        byte[] buffer = new byte[8192];
        int bytes_read = 0;
        int total_byte = 0;
        File file = new File(saveFolderPath + "/admin");
        if (!file.exists())
            file.mkdirs();

        String sbUrl = "smb://" + getString(R.string.samba_acc) + ":" + getString(R.string.samba_pwd) + "@" + ip + "/" + newDir;

        try{
            SmbFile smbFile = new SmbFile(sbUrl);
            if (smbFile.isDirectory()) {
                smbFileList = smbFile.listFiles();
                for (int i = 0; i < smbFileList.length; i++) {
                    // Every remote file whose name contains fileName is fetched. Unlike
                    // downloadSmbFile, an existing local copy is overwritten.
                    if (!smbFileList[i].isFile() || !smbFileList[i].getName().contains(fileName))
                        continue;
                    File target = new File(saveFolderPath + "/admin/" + File.separator + smbFileList[i].getName());
                    if (!isInsideFolder(new File(saveFolderPath + "/admin"), target))
                        continue;
                    file = target;
                    if (!file.exists())
                        file.createNewFile();
                    long t3 = System.currentTimeMillis();

                    smbIs = new SmbFileInputStream(smbFileList[i]);
                    fos = new FileOutputStream(file);

                    while((bytes_read = smbIs.read(buffer)) > 0) {
                        fos.write(buffer, 0, bytes_read);
                        total_byte += bytes_read;
                    }

                    smbIs.close();
                    fos.close();

                    long t4 = System.currentTimeMillis();
                }
            }

        }catch (MalformedURLException e) {

        }catch (SmbException e) {

        }catch (IOException e) {

        }
        finally{
            try {
                if (smbIs != null)
                    smbIs.close();
                if (fos != null)
                    fos.close();
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Both paths are made canonical so "." and ".." parts in a remote name are resolved before the
     * check. The trailing separator keeps a sibling folder such as "admin2" from passing as a
     * child of "admin". If either path cannot be resolved, the target is rejected and the caller
     * skips that entry.
     */
    private static boolean isInsideFolder(File folder, File target) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        }
        catch (IOException e) {
            return false;
        }
    }

    private void getMobileFileList() {
        File dir;

        // The folder is created on first use so that listFiles has a directory to read.
        dir = new File(saveFolderPath + "/" + currentSelectName);
        if (dir != null) {
            if (!dir.exists())
                dir.mkdirs();
        }

        mobileFileNameList = new ArrayList<File>();
        mobileFileList = dir.listFiles(namefilter);

        // Files are listed newest first.
        Arrays.sort(mobileFileList, new CompratorByLastModified());

        for (int i = 0; i < mobileFileList.length; i++) {
            mobileFileNameList.add(mobileFileList[i]);
        }
    }

    /**
     * The first decode reads only the bounds and allocates no pixels. The sample size is the
     * smaller of the two ratios, so the decoded image is not smaller than the target in either
     * dimension. Example: 1920x1080 to 160x120 gives ratios 12 and 9, so 9. The decoder rounds
     * that down to 8, giving 240x135, which extractThumbnail then fits to 160x120.
     */
    public Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 1;
        if (beWidth < beHeight) {
            be = beWidth;
        }
        else {
            be = beHeight;
        }
        // The ratio is 0 when the image is smaller than the target, e.g. 100 / 160. Any sample
        // size below 1 is raised to 1.
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        // OPTIONS_RECYCLE_INPUT recycles the intermediate full decode once the thumbnail is made.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    public Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
    
    private void browseMode(){
        playMode = 0;
        playerView1.stop();
        blankTable.setVisibility(View.GONE);
        deleteTable.setVisibility(View.GONE);
        microSDTable.setVisibility(View.VISIBLE);
        mRecursiveDeleteTable.setVisibility(View.VISIBLE);
        mobileTable.setVisibility(View.VISIBLE);
        mRecursiveDeleteTable.setVisibility(View.VISIBLE);
        // A view can have only one parent, so the frame is emptied before the same views are added
        // again. Otherwise addView throws.
        if (fileListFrame.getChildCount() > 0)
            fileListFrame.removeAllViews();
        fileListFrame.addView(gridView,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The progress table is added last so the FrameLayout draws it on top of the grid.
        fileListFrame.addView(gridViewProgressBarTable,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    
    /**
     * Returns seconds. It is built on nanoTime, so it is meaningful only as a difference between
     * two calls.
     */
    static final double getTime(){ return System.nanoTime() / 1000000000.0; }

    private void deletePenguinFile(){
            thread = new Thread() {
                public void run() {
                    // The recursive delete runs on a pool thread rather than the calling thread.
                    NewUserActivity.DeleteRecursive(new File(saveFolderPath + "/" + getString(R.string.penguin_playback_folder)));
                }
            };
            newCachedThreadPool.execute(thread);
    }

    private void downloadPenguinFile(){
        // The null check lets only one download loop run at a time. The loop clears the field
        // itself when it finishes.
        if (downloadThread == null) {
            downloadThread = new Thread() {
                public void run() {
                    while (downloadFailIndex != 0) {
                        downloadSmbFile(cl480Ip);
                    }
                    downloadFailIndex = -1;
                    downloadThread = null;
                }
            };

            // The Thread objects are handed to the pool as Runnables, so they run on a pool thread
            // and are never started themselves.
            newCachedThreadPool.execute(downloadThread);
        }
    }

    /**
     * The controller holds exactly one of the play or pause buttons at a time.
     */
    private void controllerPlayLayout(){
        if (videoControllerLayout.getChildCount() > 0)
            videoControllerLayout.removeAllViews();
        videoControllerLayout.addView(play, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void controllerPauseLayout(){
        if (videoControllerLayout.getChildCount() > 0)
            videoControllerLayout.removeAllViews();
        videoControllerLayout.addView(pause, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
    
    private void readFileSource() {
        File[] fileList;
        // Path 0 reads the device listing and any other value reads the phone folder. The name
        // list and the array are built in the same order, so one index serves both.
        if (playbackPath == 0) {
            fileNameList = microSdFileNameList;
            fileList = microSdFileList;

        }
        else {
            fileNameList = mobileFileNameList;
            fileList = mobileFileList;
        }

        playMode = 1;
        removePlayView();

        if (fileNameList.size() > 0) {
            // The index is clamped to the last entry. Example: with 3 files, index 5 becomes 2.
            if (currentFileIndex >= fileNameList.size()) {
                currentFileIndex = fileNameList.size() - 1;
            }

            fileNameWord.setText(fileNameList.get(currentFileIndex).getName());

            // Images set play type 2 and videos set play type 1.
            if (fileNameList.get(currentFileIndex).getName().contains(".jpg")) {
                currentPlayType = 2;
                uri = Uri.parse(fileList[currentFileIndex].getAbsolutePath());
                playbackImageView.setImageURI(uri);
                mainMiddleLayout.addView(playbackImageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            else {
                currentPlayType = 1;
                controllerPauseLayout();
                if (playbackScreenMode == 0) {
                    mainMiddleLayout.addView(videoLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    if (playbackPath == 1) {
                        isReadyOpenVideo = true;
                        if (playbackVideoTable.getChildCount() > 0)
                            playbackVideoTable.removeAllViews();
                        if (playbackVideoFrame.getChildCount() > 0)
                            playbackVideoFrame.removeAllViews();
                        playbackVideoTable.addView(playbackVideoFrame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        playbackVideoFrame.addView(videoViewProgressBarTable, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        videoViewProgressBarTable.setVisibility(View.INVISIBLE);
                        if (isReadyOpenVideo)
                            startVideo(fileList[currentFileIndex].getAbsolutePath());
                    }
                    else {
                        isReadyOpenVideo = true;
                        File videoFile = new File(microSdFileList[currentFileIndex].getAbsolutePath());


                        if (playbackVideoTable.getChildCount() > 0)
                            playbackVideoTable.removeAllViews();
                        if (playbackVideoFrame.getChildCount() > 0)
                            playbackVideoFrame.removeAllViews();

                        playbackVideoTable.addView(playbackVideoFrame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        playbackVideoFrame.addView(videoViewProgressBarTable, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                        // A video already downloaded plays at once. Otherwise the progress table
                        // stays visible while a pool thread fetches the file and then posts
                        // startVideo.
                        if (videoFile.exists()) {
                            videoViewProgressBarTable.setVisibility(View.INVISIBLE);

                            if (isReadyOpenVideo)
                                startVideo();
                        }
                        else {
                            // Fetch the video from the device before playing it
                            videoViewProgressBarTable.setVisibility(View.VISIBLE);
                            thread = new Thread() {
                                public void run() {
                                    sendGetSDStatusCmd();
                                    downloadSmbVideoFile(cl480Ip, fileAdapter.getFileIndexName(currentFileIndex));
                                    if (isReadyOpenVideo) {
                                        handler.post(startVideo);
                                    }
                                }
                            };
                            
                            newCachedThreadPool.execute(thread);                            
                        }
                    }
                }
                disappearVideoController(false);
            }
        }
    }
    
}
