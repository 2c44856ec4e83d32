package com.veldano.streaming.source;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.veldano.streaming.media.R5AudioController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Frames come from the preview callback with caller-supplied buffers and are only encoded while
 * encoding is set.
 */
public class R5Camera extends R5VideoSource implements Camera.PreviewCallback {

  private byte[] callbackBuffer;
  private byte[] encodeBuffer;
  private SurfaceHolder previewHolder;
  private byte[] scratchBuffer;
  private byte[] spareBuffer;
  private int previewFrameCount = 0;
  private long startTimeMillis = 0;

  private boolean encoding = false;
  private Camera camera;

  Camera.Parameters parameters = null;

  /**
   * Constructor takes a Camera object
   * @param camera
   *              camera in which to pull captured video
   */
  public R5Camera(android.hardware.Camera camera, int width, int height) {
    this.camera = camera;
    this.width = width;
    this.height = height;
  }

  /**
   * Gets the best size for previewing based on supported sizes from the camera
   * @param width
   *            desired width
   * @param height
   *            desired height
   * @param parameters
   *            camera parameters
   */
  public static Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
    // get required aspect ratio
    float rar = width > height ? (float) width / height : (float) height / width;
    float rs, md, mn, mx, l;
    List<float[]> ratios = new ArrayList<float[]>();
    Camera.Size size = null, cur;
    // list supported sizes by camera and test each one to find the best
    List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
    int count = supportedSizes.size();
    for (int i = 0; i < count; i++) {
      cur = supportedSizes.get(i);
      // get current aspect ratio
      rs = cur.width > cur.height ? (float) cur.width / cur.height : (float) cur.height / cur.width;
      // get match
      md = 1.0f - (rar >= rs ? rar - rs : rs - rar);
      // width difference relative to the larger width
      mn = width > cur.width ? width - cur.width : cur.width - width;
      mn /= width > cur.width ? width : cur.width;
      // height difference relative to the larger height
      l = height > cur.height ? height - cur.height : cur.height - height;
      l /= height > cur.height ? height : cur.height;
      // mismatch score, lower is better
      mx = 3.0f - (md + (1.0f - mn) + (1.0f - l));
      // store ratio, dimensions, score and index
      ratios.add(new float[]{rs, cur.width, cur.height, mx, i});
    }
    // determine match based on aspect ratio and dimensions
    Collections.sort(ratios, new FloatArrayComparator());
    // get size enum index
    if (ratios.size() > 0) {
      size = supportedSizes.get((int) ratios.get(0)[4]);
    }
    // null when the camera lists no sizes; initSource then keeps the camera's own size
    return size;
  }

  /**
   * Rounds value up to the next multiple of alignment.
   */
  public int ALIGN(int value, int alignment) {
    // 100 aligned to 16 has pad 4 and becomes 112; 96 stays 96. Alignment must not be zero.
    int pad = value % alignment;
    return value + (pad != 0 ? alignment - pad : pad);
  }

  /**
   * Returns the camera currently in use
   */
  public android.hardware.Camera getCamera() {
    return camera;
  }

  @Override
  protected void initSource() {
    if (camera != null) {
      camera.setPreviewCallbackWithBuffer(this);
      Camera.Parameters params = camera.getParameters();
      parameters = params;

      // output format
      for (Integer format : params.getSupportedPreviewFormats()) {
        System.out.println("Format "+Integer.toString(format,16));

        // Only this format is selected; if the camera lacks it, the preview format stays as the
        // camera set it.
        if (ImageFormat.YV12 == format) {
          setFrameType(ImageFormat.YV12);
          params.setPreviewFormat(ImageFormat.YV12);
          break;
        }
      }
      // get best preview size in terms of smallest to largest resolution
      Camera.Size size = R5Camera.getBestPreviewSize(width, height, params);
      if (size != null) {
        Log.d("Codec", "setting size from camera negotiation " + size.width + "  <->  " + size.height);
        params.setPreviewSize(size.width, size.height);
        camera.setParameters(params);
        // Re-read after setParameters so size and bits per pixel reflect what the camera accepted.
        params = camera.getParameters();
        this.parameters = params;
        // based on bits per pixel, calculate buffer size
        final int bpp = ImageFormat.getBitsPerPixel(camera.getParameters().getPreviewFormat());
        final int frameBits = size.width * size.height * bpp;
        final int frameBytes = frameBits / 8;
        Log.d("Codec", "bpp " + bpp + " k " + frameBits + " vv" + frameBytes);
        // create the buffers
        this.width = size.width;
        this.height = size.height;

        int imgWidth = this.width;
        int imgHeight = this.height;

        int mbs = 16;
        // Callback buffers allow for rows padded to 16 bytes. At 1280x720: stride 1280, luma
        // 921600, chroma 640*720/2 = 230400 per plane, psize 1382400. encodeBuffer is the tightly
        // packed size; at 12 bits per pixel that is also 1382400.
        int stride = ALIGN(imgWidth, mbs);
        int luma = stride * imgHeight;
        int chroma = ALIGN((stride / 2), mbs) * imgHeight / 2;

        int psize = luma + chroma * 2;

        Log.d("R5Camera", "psize: " + psize);

        this.callbackBuffer = new byte[psize];
        this.spareBuffer = new byte[psize];
        this.encodeBuffer = new byte[frameBytes];

        Log.d("Codec", "Camera Configured with frame byte size of " + frameBits);

      }
    }
  }

  @Override
  public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
    if (encoding) {
      // count of frames receieved
      previewFrameCount++;
      // callback buffer must be re-added each time
      camera.addCallbackBuffer(previewFrameCount % 2 == 0 ? callbackBuffer : spareBuffer);
      // buffer from camera
      lastFrame = data;

      int mbs = 16;
      int luma = ALIGN(width, mbs) * height;
      int chromaStride = ALIGN((width / 2), mbs);
      int chroma = chromaStride * height / 2;

      // A length mismatch means padded rows; they are repacked into a scratch buffer with exactly
      // w-byte luma rows and w/2-byte chroma rows.
      if (data.length != this.encodeBuffer.length) {
        if (this.scratchBuffer == null) {
          this.scratchBuffer = new byte[this.encodeBuffer.length];
        }

        // do YUV trim here
        byte[] dst = this.scratchBuffer;
        int src = 0;
        int w = this.width;
        int h = this.height;
        int vuOff = 0;
        int p;
        // luma
        for (int i = 0; i < h; i++,src+=luma/h) {
          p = vuOff + w * i;
          System.arraycopy(data, src, dst, p, w);
        }
        // chroma rows of both planes, packed right after the luma
        vuOff += w * h;
        // h half-width rows cover both chroma planes, each h/2 rows tall, packed right after the
        // luma.
        for (int i = 0; i < h; i++,src+=chromaStride) {
          p = vuOff + w * i / 2;
          System.arraycopy(data, src, dst, p, w/2);
        }
        data = dst;
      }

      prepareFrame(data, encodeBuffer);

      final long curTime = System.currentTimeMillis();

      long timestampMs;
      if (R5AudioController.getInstance().isControllerRunning()) {
        timestampMs = R5AudioController.getInstance().getAudioSampleTime();
      } else {
        // without running audio, time is counted from the first encoded frame
        if (this.startTimeMillis == 0) {
          startTimeMillis = curTime;
        }
        timestampMs = curTime - this.startTimeMillis;
      }
      // In the fallback branch the value is milliseconds, so the factor of 1000 gives
      // microseconds; the audio branch is scaled the same way.
      encode(this.encodeBuffer, (timestampMs) * 1000, false);
    }
  }

  /**
   * Set the camera for streaming
   * @param camera
   *            the camera to set
   */
  public void setCamera(android.hardware.Camera camera) {
    this.camera = camera;
    initSource();
    // The new camera has no queued buffer, so one is queued and the alternation restarts from
    // callbackBuffer.
    if (encoding) {
      previewFrameCount = 0;
      camera.addCallbackBuffer(callbackBuffer);
    }
    // Reattaches the stored preview surface to the new camera.
    if (this.previewHolder != null) {
      try {
        camera.setPreviewDisplay(previewHolder);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Sets the target surface for the outgoing stream
   * @param holder
   *            the preview surface
   */
  @Override
  public void setPreviewDisplay(SurfaceHolder holder) {
    try {
      previewHolder = holder;
      if (camera != null) {
        camera.setPreviewDisplay(holder);
      }
    } catch (IOException e) {
      Log.e("R5Camera", "Failed to start the camera preview: " + e.getMessage());
      e.printStackTrace();
    }
  }

  @Override
  public void startEncoding() {
    // begin pulling frames
    try {
      // Only the first start queues a buffer; a second start would queue callbackBuffer twice.
      if (!encoding && camera != null) {
        // start camera pulling samples
        encoding = true;
        previewFrameCount = 0;
        camera.addCallbackBuffer(callbackBuffer);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void stopEncoding() {
    if (encoding) {
      encoding = false;
    }
    // Without audio, the next start counts timestamps from its own first frame again.
    startTimeMillis = 0;
  }

}
