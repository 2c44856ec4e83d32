package com.veldano.streaming.source;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.veldano.streaming.media.IDataSink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Writes H.264 and AAC elementary streams into app files, then merges them into an MP4 in the
 * public Movies directory when finished.
 */
class MediaFileWriter {
	
	private static final String TAG = "R5 Video Writer";
	
	private static final String VIDEO_EXTENSION = ".h264";
	private static final String AUDIO_EXTENSION = ".aac";
	private static final String MP4_EXTENSION = ".mp4";
	
	
	private Context context;
	
	protected String baseName;
	
	private File filesDir;

	private int fileIndex = 0;
	
	private FileOutputStream videoStream;
	private FileOutputStream audioStream;
	
	protected long bytesWritten = 0;
	protected int bytesSinceCheck = 0;
	
	// Finished writing flag, set when the writer has finished, already processing the file.
	private boolean finished = false;
	
	private boolean writing = false;
	
	// The last known maximum bytes written in one check, used to help assess remaining space on disk.
	private float maxBytesSinceCheck = 0;
	
	protected String outputPath;

	
	MediaFileWriter(Context context, String name) {
		this.context = context;
		int startIndex = name.indexOf(".");
		// The name is cut at the first dot only past position 0: "clip.mp4" gives "clip", while
		// ".hidden" stays whole.
		baseName = startIndex > 0 ? name.substring(0, startIndex) : name;
		filesDir = context.getFilesDir();

	}
	
	protected String buildFilePath(String fileType) {
		// Example: baseName "clip", fileIndex 2 and ".h264" give filesDir/clip(2).h264.
		return filesDir.getAbsolutePath() + "/" +  getBaseFileName() + fileType;
	}
	
	// Triggers the finish process, which merges any tracks that have been written, and then adds
	// the generated MP4 file to the MediaScanner.
	public void finish() {
		// Already finished, ignore the call.
		if (finished) {
			return;
		}
		
		// Set before closing, so repeated calls and later writes are no-ops even if closing
		// throws.
		finished = true;

		boolean withVideo = videoStream != null;
		boolean withAudio = audioStream != null;
		
		Log.d(TAG, "Writing final file to " + getOutputPath() + "; with video? " + withVideo + ", with audio?" + withAudio + ", with size? " + bytesWritten);
		
		if (withVideo || withAudio) {
			try {
				if (withVideo) {
					videoStream.close();
					videoStream = null;
				}
				if (withAudio) {
					audioStream.close();
					audioStream = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Can't write anything if zero bytes have been written, so just ignore it.
			if (bytesWritten < 1) {
				return;
			}
			
			// An absent track gets an empty path. Mp4Finalizer reads a path only when its flag is
			// set.
			String videoPath = withVideo ? buildFilePath(VIDEO_EXTENSION) : "";
			String audioPath = withAudio ? buildFilePath(AUDIO_EXTENSION) : "";
			
			Log.d(TAG, "Writing from: " + videoPath + ", " + audioPath);
			// The merge runs on its own thread, so finish returns at once.
			(new Thread(new Mp4Finalizer(this, withVideo, videoPath, withAudio, audioPath))).start();
		}
	}
	
	/**
	 * Packets are joined into one array so the group is written in a single call with a single
	 * keyframe check.
	 */
	public void writeVideoGroup(IDataSink.PacketDataGroup pdg){
		int memsize = 0;
    	for( IDataSink.PacketData data : (List<IDataSink.PacketData>) pdg.packets ){
			memsize += data.outData.length;
		}
    	byte[] temp = new byte[memsize];
    	int index = 0;
    	for( IDataSink.PacketData data : (List<IDataSink.PacketData>) pdg.packets ){
			System.arraycopy(data.outData, 0, temp, index, data.outData.length);
			index += data.outData.length;
		}
	    writeVideo(temp, pdg.isKeyFrame());
	}
	
	// Writes audio as an aac elementary stream.
	void writeAudio(byte[] buffer) {
		// Cannot write once finished.
		if (finished) {
			return;
		}
		// If an audio file doesn't exist, find an unused file name
		// and create a new file stream to write to.
		if (audioStream == null) {
			// fileIndex advances until this track's path is unused, and the video track's too while
			// that one is not open yet. The index is shared with the video track and with finish.
			while (fileExists(AUDIO_EXTENSION) || videoStream == null && fileExists(VIDEO_EXTENSION)) {
				fileIndex++;
			}
			try {
				audioStream = new FileOutputStream(new File(buildFilePath(AUDIO_EXTENSION)));
				Log.d(TAG, "Created audio file to: " + buildFilePath(AUDIO_EXTENSION));
			} catch (IOException e) {
				Log.e(TAG, "There was a problem creating an audio file output");
				e.printStackTrace();
				// If creation fails, the data is dropped, and the next call tries again.
				return;
			}
		}
		// Write the audio data to the file.
		try {
			this.writing = true;
			audioStream.write(buffer);
			// bytesWritten counts both tracks. bytesSinceCheck accumulates until the next keyframe
			// check.
			bytesWritten += buffer.length;
			bytesSinceCheck += buffer.length;
			this.writing = false;
		} catch (IOException e) {
			Log.e(TAG, "There was a problem writing audio data");
			e.printStackTrace();
		}	
	}

	// Writes video as an h.264 elementary stream.
	void writeVideo(byte[] buffer, boolean isKeyframe) {
		// Cannot write once finished.
		if (finished) {
			return;
		}
		// Check the space remaining when keyframes arrive, approximately once per GOP.
		if (isKeyframe) {
			// Low space has finished the recording; nothing more is written.
			if (!checkDiskSpace()) return;
		}
		// If a video file doesn't exist, find an unused file name
		// and create a new file stream to write to.
		if (videoStream == null) {
			while (fileExists(VIDEO_EXTENSION) || audioStream == null && fileExists(AUDIO_EXTENSION)) {
				fileIndex++;
			}
			try {
				videoStream = new FileOutputStream(new File(buildFilePath(VIDEO_EXTENSION)));
				Log.d(TAG, "Created video file to: " + buildFilePath(VIDEO_EXTENSION));
			} catch (IOException e) {
				Log.e(TAG, "There was a problem creating a video file output");
				e.printStackTrace();
				return;
			}
		}
		// Write the video data to the file.
		try {
			this.writing = true;
			videoStream.write(buffer);
			bytesWritten += buffer.length;
			bytesSinceCheck += buffer.length;
			this.writing = false;
		} catch (IOException e) {
			Log.e(TAG, "There was a problem writing video data");
			e.printStackTrace();
		}	
	}

	public void writeAudioGroup(IDataSink.PacketDataGroup pdg){
		int memsize = 0;
    	for( IDataSink.PacketData data : (List<IDataSink.PacketData>) pdg.packets ){
			memsize += data.outData.length;
		}
    	byte[] temp = new byte[memsize];
    	int index = 0;
    	for( IDataSink.PacketData data : (List<IDataSink.PacketData>) pdg.packets ){
			System.arraycopy(data.outData, 0, temp, index, data.outData.length);
			index += data.outData.length;
		}
	    writeAudio(temp);
	}

	// Checks how much space remains on the disk, by comparing the remaining space against
	// the expected recording size.
	@SuppressWarnings("deprecation")
	protected boolean checkDiskSpace() {
		// If we already finished writing, just return false.
		if (finished) {
			return false;
		}
		// Track the largest amount of data written between two checks.
		if (bytesSinceCheck > maxBytesSinceCheck) {
			// Example: 50 MB written with a largest gap of 4 MB needs at least 54 MB available.
			maxBytesSinceCheck = bytesSinceCheck;
		}
		bytesSinceCheck = 0;
		
		// Space is measured on the volume the files are written to.
		StatFs statFs = new StatFs(filesDir.getAbsolutePath());
		// The long cast comes before multiplying: 1,000,000 blocks of 4096 bytes exceeds the int
		// range.
		long availableBytes = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
		if (availableBytes < bytesWritten + maxBytesSinceCheck) {
			// Low space finishes the recording, which stops further writes and starts the merge.
			finish();
			return false;
		} else {
			return true;
		}
	}
	
	protected boolean fileExists(String extension) {
		return new File(buildFilePath(extension)).exists();
	}
	
	protected String getBaseFileName() {
		// The index always appears, even 0: "clip(0)".
		return baseName + "(" + fileIndex + ")";
	}
	
	protected String getOutputPath() {
		// The output path is chosen once and cached. If Movies/clip.mp4 exists, the first free
		// clip(n).mp4 from n=1 is used.
		if (outputPath == null || outputPath.isEmpty()) {
			int num = 1;
			String baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
			String pathFormat = baseDir + "/" + baseName;
			
							
			if (new File(pathFormat + MP4_EXTENSION).exists()) {
				while (new File(pathFormat + "(" + num + ")" + MP4_EXTENSION).exists()) {
					num++;
				}
				pathFormat += "(" + num + ")";
			}
			
			outputPath = pathFormat + MP4_EXTENSION;
		}
		Log.d(TAG, "Setting video output path to: " + outputPath);
		return outputPath;
	}
	
	protected void scanMediaFile() {
		// outputPath is already set by the getOutputPath call in finish before the finalizer runs.
		MediaScannerConnection.scanFile(context, new String[] { outputPath }, null, null);
	}
}
