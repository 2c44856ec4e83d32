/*
 * Runs on its own thread after recording ends. It merges the H.264 and AAC elementary-stream files
 * the writer produced into one MP4 at the writer's output path, then asks the media scanner to
 * index that path. Only tracks whose flag is set are read, and the path of an absent track is
 * never opened.
 */
package com.veldano.streaming.source;

import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class Mp4Finalizer implements Runnable {
	final MediaFileWriter writer;
	final boolean hasVideo;
	final String videoPath;
	final boolean hasAudio;
	final String audioPath;
	
	
	Mp4Finalizer(MediaFileWriter mediaFileWriter, boolean withVideo, String vidPath, boolean withAudio, String audPath) {
		writer = mediaFileWriter;
		hasVideo = withVideo;
		videoPath = vidPath;
		hasAudio = withAudio;
		audioPath = audPath;
	}

	@Override
	public void run() {
		Movie movie = new Movie();

		
		try {
			if (hasVideo) {
				movie.addTrack(new H264TrackImpl(new FileDataSourceImpl(videoPath)));
			}
			if (hasAudio) {
				movie.addTrack(new AACTrackImpl(new FileDataSourceImpl(audioPath)));
			}
			Container mp4file = new DefaultMp4Builder().build(movie);
			// getOutputPath picks the first unused name in the public Movies directory and caches
			// it in outputPath, which scanMediaFile reads later.
			FileOutputStream stream = new FileOutputStream(new File(writer.getOutputPath()));
			mp4file.writeContainer(stream.getChannel());
			stream.close();
			Log.d("R5 Video Writer", "File written");
		} catch (IOException e) {
			Log.e("R5 Video Writer", "There was a problem writing the file");
			e.printStackTrace();
		}
		// This runs after the try block whether or not building the file succeeded.
		writer.scanMediaFile();
	}
}
