package com.veldano.streaming;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Measures the bandwidth to a server over HTTP: downloads of a URL for a given number of seconds,
 * then uploads to it for as long, each result in Kbps through the listener. checkSpeeds does both
 * and reports onSuccess(download, upload); checkDownloadSpeed and checkUploadSpeed report
 * onSuccess(speed) to the listener that is set.
 */
public class R5BandwidthDetection {

	private static final String TAG = "R5BandwidthDetection";

	/** Bytes sent by each upload request. */
	private static final int UPLOAD_SIZE = 64 * 1024;

	public interface CallbackListener {
		void onFailure(Error error);

		void onSuccess(int downloadSpeed, int uploadSpeed);

		void onSuccess(int speed);
	}

	static class DownloadResult {
		final long bits;

		DownloadResult(long bits) {
			this.bits = bits;
		}
	}

	int lastPendingCount;

	int downloadSpeed;

	int uploadSpeed;

	Collection results = new ConcurrentLinkedQueue();

	ScheduledExecutorService executor;

	CallbackListener originalListener;

	CallbackListener uploadListener;

	private volatile CallbackListener mListener;

	private final AtomicInteger pendingTasks = new AtomicInteger();

	/**
	 * Checks the download speed, then the upload speed, each for the given seconds, and reports
	 * both to the listener.
	 */
	public void checkSpeeds(String url, double seconds, CallbackListener listener) {
		originalListener = listener;
		uploadListener = new UploadListener(this);
		setListener(new DownloadListener(this, url, seconds));
		checkDownloadSpeed(url, seconds);
	}

	/**
	 * Keeps up to 4 downloads of the URL running for the given seconds; BandwidthCheckTask checks
	 * on them every 100 ms and reports the speed.
	 */
	public void checkDownloadSpeed(String url, double seconds) {
		log("checkDownloadSpeed: " + url);
		results.clear();
		lastPendingCount = 0;
		executor = Executors.newScheduledThreadPool(5);
		executor.scheduleWithFixedDelay(new BandwidthCheckTask(this, new Date(), (long) (seconds * 1000), url), 0, 100, TimeUnit.MILLISECONDS);
	}

	/**
	 * Posts data to the URL, one request after another, for the given seconds.
	 */
	public void checkUploadSpeed(final String url, final double seconds) {
		log("checkUploadSpeed: " + url);
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newScheduledThreadPool(1);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				upload(url, seconds);
			}
		});
	}

	public CallbackListener getListener() {
		return mListener;
	}

	public void setListener(CallbackListener listener) {
		mListener = listener;
	}

	int pendingTaskCount() {
		return pendingTasks.get();
	}

	void addDownloadTask(final String url) {
		pendingTasks.incrementAndGet();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					results.add(new DownloadResult(download(url) * 8));
				} catch (Exception e) {
					fail("Download of " + url + " failed: " + e);
				} finally {
					pendingTasks.decrementAndGet();
				}
			}
		});
	}

	void log(String message) {
		Log.d(TAG, message);
	}

	void logError(String message) {
		Log.e(TAG, message);
	}

	/**
	 * Ends the check and reports the failure once.
	 */
	private synchronized void fail(String message) {
		if (!executor.isShutdown()) {
			executor.shutdownNow();
			logError(message);
			getListener().onFailure(new Error(message));
		}
	}

	private long download(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		long bytes = 0;
		try {
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes += n;
			}
			in.close();
		} finally {
			connection.disconnect();
		}
		return bytes;
	}

	private void upload(String url, double seconds) {
		byte[] data = new byte[UPLOAD_SIZE];
		long start = System.currentTimeMillis();
		long bits = 0;
		try {
			while (System.currentTimeMillis() - start < seconds * 1000) {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				try {
					connection.setDoOutput(true);
					connection.setFixedLengthStreamingMode(data.length);
					OutputStream out = connection.getOutputStream();
					out.write(data);
					out.close();
					if (connection.getResponseCode() >= 400) {
						throw new Exception("HTTP " + connection.getResponseCode());
					}
				} finally {
					connection.disconnect();
				}
				bits += data.length * 8L;
			}
		} catch (Exception e) {
			// Reported here, not through fail: after checkSpeeds' download the executor is already shut down.
			String message = "Upload to " + url + " failed: " + e;
			logError(message);
			getListener().onFailure(new Error(message));
			return;
		} finally {
			executor.shutdown();
		}
		double elapsed = (System.currentTimeMillis() - start) / 1000.0;
		int speed = (int) Math.round(bits / elapsed / 1024.0);
		log("checkUploadSpeed finished check with bandwidth of " + speed + "Kbps");
		getListener().onSuccess(speed);
	}
}
