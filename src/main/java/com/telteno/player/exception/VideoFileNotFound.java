package com.telteno.player.exception;

/**
 * Thrown when the video file to play can't be opened.
 */
public class VideoFileNotFound extends Exception {
	public VideoFileNotFound(String message) {
		super(message);
	}
}
