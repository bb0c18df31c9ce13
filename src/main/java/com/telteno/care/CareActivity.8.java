package com.telteno.care;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import com.telteno.widget.RecursiveImageButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;

@SuppressWarnings("deprecation")
public class CareActivity extends Activity implements GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener, RecursiveImageButton.onActionListener,
        ResetToDefaultActivity.OnResetStatusListener {
    private TextView home, play_word;
    public static Activity currentActivity = null;

    private TextView user, userName;

    private int mVideoWidth;
    private int mVideoHeight;
    private static int videoStream = -1;
    public static final String saveFolderPath = path + "/TELTENOCare";

    public static String currentSelectName = "";

    public static SharedPreferences settings = null;
    public static DisplayMetrics dm = null;

    private TableLayout blankTable;
    private FrameLayout mainMiddleLayout;
    private TableLayout microSDTable;
    private TableLayout mobileTable;

    private FileCheckListener mFileCheckListener;
    private ArrayList<File> fileNameList;

    private ImageButton camera;
    private ImageButton decrease;
    private ImageButton delete;
    private TableLayout deleteTable;
    private FileClickListener fileClickListener;
    private FrameLayout fileListFrame;
    private FileTouchListener fileTouchListener;
    private FrameLayout fillLayout;
    private GridView gridView;
    private TableLayout gridViewProgressBarTable;
    private ImageButton increase;
    private ImageButton light_down;
    private ImageButton light_up;
    private FrameLayout mLayout;
    public RecursiveImageButton mRecursiveDelete;
    private ImageButton menu;
    private ArrayList<File> microSdFileNameList;
    private ArrayList<File> mobileFileNameList;
    private ImageView multiple1;
    private ImageButton play_back;
    private Player1 playerView1;
    private ImageButton rec;
    private TableLayout recWTableLayout;
    private float scale = 0.0F;
    private int mCurrentSize = 0;
    private int screenMode = 0;
    private int vHeight = 0;
    private int zoomMultipleValue = 1;
    private int zoom_second = 0;
    private Thread thread = null;
    private int surface_dw = 0;
    private int surface_dh = 0;
    private boolean isPauseActivity = false;
    private int surfaceBestFitX = 0;
    private int surfaceBestFitY = 0;
    private Dialog dialog = null;
    private boolean isDestroy = false;
    private Calendar calendar = null;
    private int secondValue = 0;
    private int minuteValue = 0;
    private int hourValue = 0;
    private int day = 0;
    private int month = 0;
    private int year = 0;
    private int currentFileIndex = 0;
    private File[] microSdFileList = null;
    private File[] mobileFileList = null;
    private FileAdapter fileAdapter = null;
    private int playMode = 3;
    private int playbackPath = 1;
    private ExecutorService newCachedThreadPool = null;
    private boolean startShowDialog = false;
    public Handler mCmdHandler = new Handler();

    // Sends the keep-alive command every 15 seconds.
    Runnable sayHiRunnable = new Runnable() {
        @Override
        public void run() {
            sendHiCmd();
            // Reposting itself keeps the loop going until onDestroy removes it.
            mCmdHandler.postDelayed(this, 15000L);
        }
    };

    private Runnable showConnectionFail = new Runnable() {
        @Override
        public void run() {
        }
    };

    private int playbackClickId = -1;

    private Runnable browseMode = new Runnable() {
        @Override
        public void run() {
            browseMode();
        }
    };

    private boolean isOpenVideo = false;
    private int clickId = -1;

    /**
     * Passing "rec" keeps record, light, camera and the video views enabled. Menu, zoom and
     * playback are disabled in every case. The argument must not be null.
     */
    private void disableAllButton(String notDisableButtonName) {

        menu.setEnabled(false);
        if (!notDisableButtonName.equals("rec")) {
            rec.setEnabled(false);
            light_up.setEnabled(false);
            light_down.setEnabled(false);
            camera.setEnabled(false);
            playerView1.setEnabled(false);
            fillLayout.setEnabled(false);
            mLayout.setEnabled(false);
        }
        increase.setEnabled(false);
        decrease.setEnabled(false);
        play_back.setEnabled(false);
    }

    /**
     * Adding and removing pick the parent by the same screenMode and mCurrentSize test. A removal
     * made after these values change targets the other layout. A view already attached to a parent
     * cannot be added again.
     */
    private void displayRecW(boolean isDisplay) {
        if (screenMode == 1 && mCurrentSize == 0) {
            if (isDisplay) {
                fillLayout.addView(recWTableLayout);
            } else {
                fillLayout.removeView(recWTableLayout);
            }
        } else {
            if (isDisplay) {
                mLayout.addView(recWTableLayout);
            } else {
                mLayout.removeView(recWTableLayout);
            }
        }
    }

    private int recRecordTime = 0;
    private Thread recordTimeThread = null;

    // Stops the recording after 600 seconds.
    private void recordTimeDelay() {
        recRecordTime = 60 * 10;
        if (recordTimeThread == null) {
            recordTimeThread = new Thread() {
                @Override
                public void run() {
                    // The loop also ends as soon as isRecord is cleared elsewhere. Clearing
                    // recordTimeThread on exit lets the next call start a new counter.
                    while (playerView1.isRecord) {
                        if (--recRecordTime < 0) {
                            playerView1.isRecord = false;
                            break;
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    recordTimeThread = null;
                }
            };
            // newCachedThreadPool must be set before the first recording starts, or this call
            // throws.
            newCachedThreadPool.execute(recordTimeThread);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only 10002 and 10003 return early. 10001 and any other result code end by posting
        // browseMode.
        if (resultCode == 10001) {
            deleteSmbFile();
        } else if (resultCode == 10002) {
            ArrayList<File> currentFileList;
            if (playbackPath == 0) {
                currentFileList = microSdFileNameList;
            } else {
                currentFileList = mobileFileNameList;
            }
            // Next file, wrapping from the last file to the first. On an empty list this sets the
            // index to 0.
            if (currentFileIndex >= currentFileList.size() - 1) {
                currentFileIndex = 0;
            } else {
                currentFileIndex += 1;
            }
            readFileSource();
            return;
        } else if (resultCode == 10003) {
            ArrayList<File> currentFileList;
            if (playbackPath == 0) {
                currentFileList = microSdFileNameList;
            } else {
                currentFileList = mobileFileNameList;
            }
            // Previous file, wrapping from the first file to the last. On an empty list this sets
            // the index to -1.
            if (currentFileIndex == 0) {
                currentFileIndex = currentFileList.size() - 1;
            } else {
                currentFileIndex -= 1;
            }
            readFileSource();
            return;
        }
        handler.post(browseMode);
    }

    /**
     * Status 2 locks the full control set, and status 3 locks only playback and menu. The record
     * icon is left alone while recording.
     */
    private void lockImage(int status) {
        if (status == 2) {
            if (!playerView1.isRecord) {
                rec.setImageBitmap(CommonMethod.getBitmapScale(
                        getResources(), R.drawable.rec_lock));
            }
            camera.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.camera_lock));
            light_up.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.light_up_lock));
            light_down.setImageBitmap(CommonMethod.getBitmapScale(
                    getResources(), R.drawable.light_down_lock));
            play_back.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.playback_lock));
            menu.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.menu_lock));
        } else if (status == 3) {
            play_back.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.playback_lock));
            menu.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.menu_lock));
        }

    }

    private void unlockImage(int status) {
        // During a recording, status 2 keeps the record, playback and menu icons in their current
        // state.
        if (status == 2) {
            if (!playerView1.isRecord) {
                rec.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                        R.drawable.rec_normal));
                play_back.setImageBitmap(CommonMethod.getBitmapScale(
                        getResources(), R.drawable.play_back));
                menu.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                        R.drawable.menu));
            }
            camera.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.camera_normal));
            light_up.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.light_up));
            light_down.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.light_down));

        } else if (status == 3) {
            play_back.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.play_back));
            menu.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.menu));
        }
    }

    protected void setBrightnessLevel(int brightness_level) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Levels 0 to 255 map onto the window range 0 to 1, so 128 gives about 0.502.
        lp.screenBrightness = Float.valueOf((float) brightness_level * (1f / 255f));
        getWindow().setAttributes(lp);
    }

    /**
     * At 2x the offset moves left by a quarter of surface_dw, and at 4x by three eighths. With
     * surface_dw 1280 that is 320 or 480 pixels, taken from the current surfaceBestFitX.
     */
    private void zoomDisplacement() {
        if (zoomMultipleValue == 1) {
            playerView1.setX(surfaceBestFitX);
        } else if (zoomMultipleValue == 2) {
            surfaceBestFitX = surfaceBestFitX - surface_dw / 4;
        } else if (zoomMultipleValue == 4) {
            surfaceBestFitX = surfaceBestFitX - surface_dw * 3 / 8;
        }
        // A surface taller than the view is centred vertically. With surface_dh 900 and vHeight
        // 720 this gives -90.
        if (surface_dh > vHeight) {
            surfaceBestFitY = -(surface_dh - vHeight) / 2;
        }
        playerView1.setX(surfaceBestFitX);
        playerView1.setY(surfaceBestFitY);
    }

    /**
     * Zoom steps forward as 1, 2, 4, then back to 1. Every press sets zoom_second back to 4.
     */
    private void increaseZoomMultiple() {
        zoom_second = 4;
        if (zoomMultipleValue == 1) {
            if (screenMode == 1 && mCurrentSize == 0) {
            }
            zoomMultipleValue = 2;
            multiple1.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.x2));
        } else if (zoomMultipleValue == 2) {
            zoomMultipleValue = 4;
            multiple1.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.x4));
        } else {
            if (screenMode == 1 && mCurrentSize == 0) {
            }
            zoomMultipleValue = 1;
            multiple1.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.x1));
        }
    }

    /**
     * Zoom steps backward as 1, 4, 2, then back to 1.
     */
    private void decreaseZoomMultiple() {
        zoom_second = 4;
        if (zoomMultipleValue == 1) {
            if (screenMode == 1 && mCurrentSize == 0) {
            }
            zoomMultipleValue = 4;
            multiple1.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.x4));
        } else if (zoomMultipleValue == 4) {
            zoomMultipleValue = 2;
            multiple1.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.x2));
        } else {
            if (screenMode == 1 && mCurrentSize == 0) {
            }
            zoomMultipleValue = 1;
            multiple1.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.x1));
        }
    }

    private void changeSurfaceSize() {
        int dw = getWindow().getDecorView().getWidth();
        int dh = getWindow().getDecorView().getHeight();
        int oriDw = dw;
        switch (mCurrentSize) {

            case 0:
                // Size 0 fits the video height to the window. A 640x480 video in a 720-pixel-high
                // window gives scale 1.5 and width 960. Other sizes keep the previous offsets and
                // only go through zoomDisplacement.
                scale = (float) dh / (float) mVideoHeight;
                dw = (int) (mVideoWidth * scale);
                if (screenMode == 0) {
                    if (Constant.VIEW_DW > dw) {
                        surfaceBestFitX = (dw - Constant.VIEW_DW) / 2;
                    } else {
                        surfaceBestFitX = (Constant.VIEW_DW - dw) / 2;
                    }
                    playerView1.setX(surfaceBestFitX);
                } else {

                    if (oriDw > dw) {
                        surfaceBestFitX = (oriDw - dw) / 2;
                    } else {
                        surfaceBestFitX = (dw - oriDw) / 2;
                    }
                    playerView1.setX(surfaceBestFitX);
                }
                surfaceBestFitY = 0;
                break;
            default:
                break;
        }
        zoomDisplacement();

    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshUI();
        currentActivity = this;
        startShowDialog = true;
        if (dm != null) setLanguage(getResources(), dm);
    }

    private void refreshUI() {
        readLanguage();
        play_word.setText(R.string.play);
        play_word.setTextColor(Color.WHITE);
        play_word.setPadding(Constant.FUNCTION_WORD_LEFT_PADDING, 0, 0, 0);
        home.setText(getString(R.string.home));
        play_word.setTextSize(Constant.FUNCTION_WORD_SIZE);
        play_word.setTypeface(Typeface.DEFAULT_BOLD);

        user.setText(getString(R.string.text_user));
        currentSelectName = settings.getString(getString(R.string.user_value), "");
        userName.setText(currentSelectName);

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (currentSelectName != null && !currentSelectName.trim().equals("")) {
            userName.setText(currentSelectName);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause, and set again elsewhere before the next intent.
        CommonMethod.isIntent = false;
        isPauseActivity = true;

    }


    @Override
    protected void onStop() {
        super.onStop();

        clickId = -1;
    }

    @Override
    protected void onDestroy() {
        // isDestroy and playMode are set before the worker threads finish. Callbacks are removed
        // before super.onDestroy, so no posted runnable runs after teardown.
        isDestroy = true;
        playMode = 3;
        finishAllThread();
        CommonMethod.isFinish = false;
        if (playerView1 != null) {
            playerView1.stop();
        }
        mCmdHandler.removeCallbacks(sayHiRunnable);
        mCmdHandler.removeCallbacks(cmdRunnable);
        handler.removeCallbacks(showConnectionFail);

        unregisterReceiver(mWifiStateChangedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUVCCamReceiver);
        super.onDestroy();

    }


    public void SleepThread(int SleepMS) {
        try {
            Thread.sleep(SleepMS);
        } catch (InterruptedException e) {

        }
    }

    public void saveImage(Bitmap bitmap, String userDefineName, int bitmapType) {
        FileOutputStream ostream;
        // Snapshots go into a folder named after the current user, which is created when it is
        // missing.
        String saveFilePath = saveFolderPath + "/" + currentSelectName;
        File savePath = new File(saveFilePath, "");
        String fname;
        if (!savePath.exists()) {
            savePath.mkdirs();
        }
        // A blank name produces a timestamp file name with year, month, day, hour, minute and
        // second joined by hyphens. One is added to the month because Calendar.MONTH counts from
        // zero.
        if (userDefineName.trim().equals("")) {
            calendar = Calendar.getInstance();
            String secondValue = CommonMethod.numberToAddZero(calendar.get(Calendar.SECOND));
            String minuteValue = CommonMethod.numberToAddZero(calendar.get(Calendar.MINUTE));
            String hourValue = CommonMethod.numberToAddZero(calendar.get(Calendar.HOUR_OF_DAY));
            String day = CommonMethod.numberToAddZero(calendar.get(Calendar.DAY_OF_MONTH));
            String month = CommonMethod.numberToAddZero(calendar.get(Calendar.MONTH) + 1);
            String year = (calendar.get(Calendar.YEAR)) + "";
            fname = year + "-" + month + "-" + day + "-" + hourValue + "-" + minuteValue
                    + "-" + secondValue + ".jpg";
        } else {
            // A user-supplied name always gets ".png", whatever bitmapType is used below.
            fname = userDefineName.trim() + ".png";

        }

        File catchFiles = new File(saveFilePath, fname);
        if (!catchFiles.exists()) {
            try {
                catchFiles.createNewFile();
            } catch (IOException e) {
            }
        }
        try {
            ostream = new FileOutputStream(catchFiles);

            // Type 1 writes PNG. Types 0 and any other value write JPEG.
            switch (bitmapType) {
                case 0:
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                    break;
                case 1:
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                    break;
                default:

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                    break;
            }
            ostream.flush();
            ostream.close();

            // JPEG snapshots are registered in the media gallery.
            if (bitmapType == 0) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, catchFiles.getAbsolutePath());
                this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(catchFiles)));
            }

        } catch (Exception e) {
        }
    }

    private boolean internetInfo() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();

        // True only when a network is active, connected and available.
        if (info == null || !info.isConnected()) {
            return false;
        } else {
            if (!info.isAvailable()) {
                return false;
            }

        }

        return true;
    }


    private void deleteSmbFile() {
        // playMode is set to 0 on both paths, but the deleteFile runnable is posted only for the
        // mobile path.
        playMode = 0;
        if (playbackPath != 0) {
            handler.post(deleteFile);
        }
    }

    private void deleteFile(List<Integer> delFileIndexList) {
        // On path 0 the work runs as one task on the pool. The mobile path deletes each index one
        // by one, in list order.
        if (playbackPath == 0) {
            Log.d("CareActivity", "delete smb begins");
            newCachedThreadPool.execute(thread);
        } else {
            Log.d("CareActivity", "delete mobile files");
            for (Integer delFileIndex : delFileIndexList) {
                deleteFile(delFileIndex.intValue());
            }
        }
    }

    public void showDeleteFileDialog(String title, String message, String leftButtonName, String rightButtonName) {
        // A non-null dialog blocks a second one from opening. Both choices reset the field so the
        // next request can show a new dialog.
        if (dialog == null) {
            AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
            dialog2.setItems(new CharSequence[]{getResources().getString(R.string.delete),
                            getResources().getString(R.string.cancel)},
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (which == 0) {
                                CommonMethod.clickVoice(CareActivity.this);
                                deleteSmbFile();
                                isOpenVideo = false;

                                dialogInterface.cancel();
                                playbackClickId = -1;
                                dialog = null;
                            } else if (which == 1) {
                                CommonMethod.clickVoice(CareActivity.this);
                                dialog.cancel();
                                dialog = null;

                            }
                        }
                    });
            // The dialog cannot be cancelled, so the user must choose delete or cancel to clear
            // it.
            dialog2.setCancelable(false);
            dialog = dialog2.create();
            dialog.show();
        }


    }

    public static int getVideoStream() {
        return videoStream;
    }

    public static void setVideoStream(int fileVvideoStreaam) {
        videoStream = fileVvideoStreaam;
    }

    public static int scaleValue(int value) {

        // The cast truncates, so 10 times 1.25 gives 12.
        return (int) (value * Constant.SCALE_VALUE);
    }

    public static int scaleTextSize(int value) {
        return (int) (value * Constant.IMAGE_SCALE_VALUE);
    }


    private void exitApp() {
        finish();

    }

    public boolean onDown(MotionEvent event) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean isYAxis = false;

        float ev1X = e1.getX();
        float ev2X = e2.getX();

        float ev1Y = e1.getY();
        float ev2Y = e2.getY();


        ArrayList<File> currentFileList;
        if (playbackPath == 0) {
            currentFileList = microSdFileNameList;
        } else {
            currentFileList = mobileFileNameList;
        }
        float valueX = Math.abs(ev1X - ev2X);
        float valueY = Math.abs(ev1Y - ev2Y);
        // A mostly vertical fling only returns true and does not change the file. A purely
        // vertical fling with equal X still reaches the reload below and replays the current file.
        if (valueY > valueX) {
            isYAxis = true;
        } else {
            // A swipe toward the left advances to the next file. Unlike the activity-result
            // navigation, a swipe stops at either end instead of wrapping.
            if (ev1X > ev2X) {

                if (currentFileIndex >= currentFileList.size() - 1) {
                    return isYAxis;
                } else {
                    currentFileIndex++;
                }
            } else if (ev1X < ev2X) {

                if (currentFileIndex == 0) {
                    return isYAxis;
                } else {
                    currentFileIndex--;
                }
            }

            // The current file is stopped before the new index is loaded.
            playbackClickId = -1;
            playerView1.stop();

            readFileSourceFromOnFlying();
        }
        return isYAxis;
    }

    public void onLongPress(MotionEvent e) {

    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {

    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    public int getMediaCount() {
        // Reports 0 until a file list exists.
        if (fileNameList != null) {
            return fileNameList.size();
        } else {
            return 0;
        }

    }

    public int getMediaCurrentIndex() {
        return currentFileIndex;
    }

    @Override
    public void onDeleteActionListener(List<Integer> recursiveDelFileIndexList) {
        Log.d("CareActivity", "onDeleteActionListener");
        for (Integer delFileIndex : recursiveDelFileIndexList) {
            Log.d("CareActivity", "Delete File Index:" + delFileIndex);
        }
        deleteFile(recursiveDelFileIndexList);

        // Views are removed before being added back, because a view can have only one parent. The
        // progress table is added after the grid so it draws on top inside the frame.
        fileListFrame.removeView(mainMiddleLayout);

        fileListFrame.removeView(gridView);
        fileListFrame.removeView(gridViewProgressBarTable);

        fileListFrame.addView(gridView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        fileListFrame.addView(gridViewProgressBarTable, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The new adapter replaces the old one and is registered with mRecursiveDelete, so later
        // delete actions reach it.
        fileAdapter = new FileAdapter(this, fileNameList, fileTouchListener, fileClickListener, mFileCheckListener, true);
        mRecursiveDelete.addActionListener(fileAdapter);
        gridView.setAdapter(fileAdapter);
        deleteTable.setVisibility(View.GONE);
        blankTable.setVisibility(View.GONE);
        microSDTable.setVisibility(View.VISIBLE);
        mRecursiveDelete.setVisibility(View.VISIBLE);
        mobileTable.setVisibility(View.VISIBLE);

        fileAdapter.resetFileItems();
        handler.post(refreshPlaybackFileAdapter);
    }

    @Override
    public void onCancelActionListener() {
        fileAdapter.resetFileItems();
        fileAdapter.refreshAdapter();
    }
}
