package com.telteno.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageButton;

import com.telteno.care.CommonMethod;
import com.telteno.care.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The playback screen's "delete many" button. A tap when idle starts selection; a tap with files
 * checked asks to confirm and hands the checked indexes on (or cancels, clearing them); a tap with
 * none checked ends selection. Every listener added hears each event.
 */
public class RecursiveImageButton extends ImageButton {

	public interface onActionListener {
		void onDeleteActionListener(List<Integer> fileIndexList);

		void onCancelActionListener();

		void onFileSelectionListener();

		void onFileDeSelectionListener();
	}

	private final List<onActionListener> listeners = new ArrayList<onActionListener>();
	// A set, so select all after single checks holds each index once; ascending order.
	private final TreeSet<Integer> deleteFileIndexes = new TreeSet<Integer>();
	private boolean selecting = false;

	public RecursiveImageButton(Context context) {
		super(context);
		setSelecting(false);
	}

	public void addActionListener(onActionListener listener) {
		listeners.add(listener);
	}

	public void setDeleteFileIndex(int index) {
		deleteFileIndexes.add(index);
	}

	public void removeDeleteFileIndex(int index) {
		deleteFileIndexes.remove(index);
	}

	/** Drops the indexes and ends selection without telling the listeners. */
	public void reset() {
		deleteFileIndexes.clear();
		setSelecting(false);
	}

	@Override
	public boolean performClick() {
		if (!selecting) {
			setSelecting(true);
			fire(2, null);
		} else if (!deleteFileIndexes.isEmpty()) {
			new AlertDialog.Builder(getContext()).setMessage(R.string.delete_msg)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							List<Integer> indexes = new ArrayList<Integer>(deleteFileIndexes);
							deleteFileIndexes.clear();
							fire(0, indexes);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteFileIndexes.clear();
							fire(1, null);
						}
					}).show();
		} else {
			setSelecting(false);
			fire(3, null);
		}
		return super.performClick();
	}

	private void setSelecting(boolean on) {
		selecting = on;
		setImageBitmap(CommonMethod.getBitmapScale(getResources(), on ? R.drawable.delete_press : R.drawable.delete));
	}

	/** 0 delete, 1 cancel, 2 selection, 3 deselection; over a copy, as listeners add listeners. */
	private void fire(int event, List<Integer> indexes) {
		for (onActionListener l : listeners.toArray(new onActionListener[0])) {
			if (event == 0)
				l.onDeleteActionListener(indexes);
			else if (event == 1)
				l.onCancelActionListener();
			else if (event == 2)
				l.onFileSelectionListener();
			else
				l.onFileDeSelectionListener();
		}
	}
}
