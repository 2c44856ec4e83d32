/*
 * Periodically steps a stream's video bitrate up or down according to how full its buffer is.
 * AttachStream records the initial bitrate and posts a task on a Handler every 2000 ms. Each
 * adjustBitrate run compares the buffered time with the configured buffer time, moves currentLevel
 * by one and reposts until Close sets closed.
 */
package com.veldano.streaming.source;

import android.os.Handler;
import android.util.Log;

import com.veldano.streaming.R5Stream;

public class R5AdaptiveBitrateController {

  private Runnable adjustTask;
  private boolean closed = false;
  private Handler handler;
  int currentLevel;
  int initialBitrate;
  int levelStep;
  int maxLevel;
  R5Stream stream;

  private void setLevel(int level) {

    level = Math.max(0, Math.min(this.maxLevel, level));

    int old = currentLevel;

    currentLevel = level;

    // Each level is worth initialBitrate / maxLevel. With initialBitrate 1000, levelStep is 200
    // and maxLevel is 5, so level 4 gives 800 and level 0 gives 0, which is raised to the floor of
    // 16.
    float bps = this.initialBitrate / (float)this.maxLevel;
    int rate = (int)(currentLevel * bps);

    rate = Math.max(rate, 16);

    // The source is only told when the clamped level actually changes, so repeated steps at 0 or
    // at maxLevel send nothing.
    if (old != currentLevel && stream != null) {
      this.stream.getVideoSource().setBitrate(rate);
    }

  }

  /**
   * initializes values for bitrate adjustment
   */
  private boolean initBitrate()
  {
    if (this.stream != null && this.stream.getVideoSource() != null) {
      // get initial bitrate
      this.initialBitrate = this.stream.getVideoSource().getBitrate();
      // step is at most 200
      this.levelStep = Math.min(200, this.initialBitrate / 5);
      this.maxLevel = this.initialBitrate / this.levelStep;
      // start at top level
      this.currentLevel = maxLevel;
      return true;
    } else {
      Log.d("R5ABR", "No video source found");
      return false;
    }
  }

  final void adjustBitrate()
  {
    if (stream == null) {
      return;
    }

    // Setup is retried here because AttachStream may have found no video source yet.
    if (initialBitrate == 0) {
      initBitrate();
    }

    if (initialBitrate > 0) {

      // estimate network bandwidth
      // estimation is based on buffer fill level

      // bandwidth is "low' if we reached the buffer time
      // this is an educated guess only
      float curBw = (float) this.stream.getBufferedTime() / this.stream.connection.getConfiguration().getBufferTime();

      // A buffered time above the configured buffer time lowers the level by one, and one below a
      // fifth of it raises the level by one.
      if (curBw > 1.0) {

        setLevel(currentLevel -1);

      } else if (curBw < 0.2) {

        setLevel(currentLevel +1);
      }
    }

    if (!closed) {
      handler.postDelayed(adjustTask, 2000);
    }
  }

  public void AttachStream(R5Stream stream) {
    handler = new Handler();
    this.stream = stream;
    initBitrate();
    closed = false;
    adjustTask = new BitrateUpdateTask(this);
    handler.postDelayed(adjustTask, 2000);
  }

  /**
   * Only the next repost is stopped; a run that is already queued still executes once.
   */
  public void Close() {
    closed = true;
  }


}
