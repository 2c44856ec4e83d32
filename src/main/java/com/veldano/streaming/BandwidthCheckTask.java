/*
 * Runs one check of a timed download-speed measurement against a shared R5BandwidthDetection.
 * Before the timeout it tops pending downloads up to four, so throughput keeps being sampled. Once
 * the timeout has passed, it waits while any download is still pending. When none remain, it sums
 * the bits of all results, divides by the elapsed seconds, reports whole kilobits per second to
 * the listener and shuts the executor down. Each run stores the pending count in lastPendingCount,
 * which the next run reads.
 */
package com.veldano.streaming;

import java.util.Date;
import java.util.Iterator;

class BandwidthCheckTask implements Runnable {

            final R5BandwidthDetection detection;
            final Date startTime;
            final long timeoutMillis;
            final String url;

            BandwidthCheckTask(final R5BandwidthDetection bandwidthDetection, final Date st, final long timeout, final String urlToCheckFor) {
              detection = bandwidthDetection;
              startTime = st;
              timeoutMillis = timeout;
              url = urlToCheckFor;
            }

            @Override
            public void run() {
              // Elapsed milliseconds since the measurement began, used both for the timeout test
              // and as the divisor of the final speed.
              long downloadTime = new Date().getTime() - startTime.getTime();

              // check current state of downloads
              int pendingTasks = detection.pendingTaskCount();

              boolean timedOut = downloadTime >= timeoutMillis;

              if (timedOut) {
                detection.log("checkDownloadSpeed: Maybe done...");
                // Timed out but downloads still running: no result yet, and the wait message is
                // logged only when the count differs from the previous run's.
                if (pendingTasks > 0) {
                  if (pendingTasks != detection.lastPendingCount) {
                    detection.log("Waiting for " + pendingTasks + " pending download tasks to complete");
                  }
                } else {
                  detection.log("checkDownloadSpeed: Done...");
                  // complete, no pending requests
                  double downloadSpeed = 0;
                  double downloadSeconds = (downloadTime / 1000.0); // milliseconds to seconds.

                  Iterator results = detection.results.iterator();
                  detection.log("checkDownloadSpeed: Have " + detection.results.size() + " results");
                  while (results.hasNext()) {
                      R5BandwidthDetection.DownloadResult result = (R5BandwidthDetection.DownloadResult) results.next();
                      downloadSpeed += result.bits;
                  }
                  detection.log("checkDownloadSpeed: totalBits: " + downloadSpeed + " and totalTime: " + downloadSeconds);

                  // Example: results totalling 8,192,000 bits over 10,000 ms give 10.0 s, then
                  // 819,200 bits/s, then round(819,200 / 1024) = 800 Kbps reported.
                  downloadSpeed = (downloadSpeed / downloadSeconds);

                  // translate to kbps
                  int actualSpeed = (int) Math.round(downloadSpeed / 1024.0);
                  detection.log("checkDownloadSpeed finished check with bandwidth of " + actualSpeed + "Kbps");
                  detection.getListener().onSuccess(actualSpeed);
                  // Shutting the executor down after reporting stops any further checks or
                  // downloads being scheduled on it.
                  detection.executor.shutdown();
                }
              } else {
                detection.log("checkDownloadSpeed: Not done, will attempt to add more");
                // limit max pending downloads
                while (pendingTasks < 4) {
                  // lets keep bandwidth reports coming...
                  detection.log("checkDownloadSpeed: Adding task");
                  detection.addDownloadTask(url);
                  // The count is re-read after each add, so the loop stops once four tasks are
                  // pending.
                  pendingTasks = detection.pendingTaskCount();
                }
              }
              // Saved in both branches so the next run can tell whether the pending count changed.
              detection.lastPendingCount = pendingTasks;
            }
        }
