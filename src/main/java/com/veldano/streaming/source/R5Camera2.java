/*
 * Feeds camera2 frames into the video source pipeline. The constructor picks a YUV_420_888 output
 * size no larger than the requested one and opens a two-image ImageReader on it. initSource builds
 * one record-template request with continuous autofocus, a centred crop and a frame duration, then
 * opens a capture session that targets the reader surface and, when one is set, a preview surface.
 * Changing the preview surface, the device or the request builder reruns initSource, so a new
 * session is created with the current targets. startEncoding and stopEncoding only toggle the
 * encoding flag and reset the frame timestamp.
 */
package com.veldano.streaming.source;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Build;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class R5Camera2 extends R5VideoSource {

  boolean encoding;
  long frameTimestamp;
  ByteBuffer frameBuffer;
  byte[] frameData;
  CameraCaptureSession captureSession;
  CameraDevice cameraDevice;
  CaptureRequest.Builder requestBuilder;
  CaptureRequest captureRequest;

  private ImageReader.OnImageAvailableListener imageListener = new CameraImageListener(this);
  private Surface previewSurface;
  private CameraCharacteristics characteristics;
  private ImageReader imageReader;

  /**
   * Constructor takes a camera device
   * @param cameraDevice
   *              camera in which to pull captured video
   * @param characteristics
   *              characteristics of that camera
   */
  public R5Camera2(android.hardware.camera2.CameraDevice cameraDevice,
        android.hardware.camera2.CameraCharacteristics characteristics, int width, int height) {
    this.cameraDevice = cameraDevice;
    this.characteristics = characteristics;
    StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
    Size[] sizes = map.getOutputSizes(ImageFormat.YUV_420_888);
    Size best = getBestPreviewSize(sizes, width, height);
    setFrameType(ImageFormat.YV12);
    this.imageReader = ImageReader.newInstance(best.getWidth(), best.getHeight(), ImageFormat.YUV_420_888, 2);
    // With a null handler, ImageReader delivers the listener callbacks on the calling thread's
    // looper.
    this.imageReader.setOnImageAvailableListener(this.imageListener, null);
    this.width = best.getWidth();
    this.height = best.getHeight();
  }

  final void setPreviewSurface(Surface surface) {
    // The old preview target is removed first so the builder does not keep sending frames to a
    // surface that is being replaced or cleared.
    if (requestBuilder != null && previewSurface != null) requestBuilder.removeTarget(previewSurface);
    previewSurface = surface;
    initSource();
  }

  private Rect computeCropRegion() {
      CameraCharacteristics chars = this.characteristics;
      StreamConfigurationMap map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
      Size[] sizes = map.getOutputSizes(ImageFormat.YUV_420_888);
      Size best = getBestPreviewSize(sizes, width, height);
      Size pixel = chars.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
      // The chosen size is centred on the sensor pixel array: a 4000x3000 sensor with a 1280x720
      // size gives an offset of 1360,1140 and a crop from 1360,1140 to 2640,1860.
      int posX = (pixel.getWidth() - best.getWidth()) / 2;
      int posY = (pixel.getHeight() - best.getHeight()) / 2;
      // If the size exceeds the sensor on either axis, the full active array is cropped instead.
      if (posX < 0 || posY < 0) {
          return chars.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
      } else {
          // centre the output size on the sensor
          Rect active = new Rect(0, 0, best.getWidth(), best.getHeight());
          active.offset(posX, posY);
          return active;
      }
  }

  public static Size getBestPreviewSize(Size[] sizes, int width, int height) {

      // Without a size list, the requested size is returned as is.
      if (sizes == null) return new Size(width, height);

      Size curSize = null;
      int count = sizes.length;
      // The largest-area size that fits both bounds is kept, and the first one wins on equal area.
      // For sizes 1920x1080, 1280x720 and 640x480, a 1280x720 request picks 1280x720 and an
      // 800x600 request picks 640x480.
      for (int i = 0; i < count; i++) {
          // only sizes that fit within the requested bounds
          if (sizes[i].getWidth() <= width && sizes[i].getHeight() <= height) {
              if (curSize != null) {
                  int d1 = curSize.getWidth() * curSize.getHeight();
                  int d2 = sizes[i].getWidth() * sizes[i].getHeight();
                  if (d2 > d1) {
                      curSize = sizes[i];
                  }
              } else {
                  curSize = sizes[i];
              }
          }
      }
      // When none fits, the smallest supported size is used.
      if (curSize == null) {
          for (Size size : sizes) {
              if (curSize == null || size.getWidth() * size.getHeight() < curSize.getWidth() * curSize.getHeight()) curSize = size;
          }
      }
      if (curSize != null) Log.d("Codec", "" + curSize.getWidth() + "  X<->X  " + curSize.getHeight());
      return curSize;
  }

  /**
   * Returns the camera currently in use
   */
  public CameraDevice getCamera() {
      return cameraDevice;
  }

  @Override
  protected void initSource()
  {
      if (cameraDevice != null) {
          try {
              // The request is built only once; later calls just add targets and open a new
              // session (setPreviewSurface removes the old preview target). setCamera clears the
              // builder to force a rebuild for the new device.
              if (requestBuilder == null) {
                  this.requestBuilder = this.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                  this.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                  this.requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, computeCropRegion());
                  // setup frame rate
                  Long targetMinFrameDuration = 1000000000L / this.framerate;
                  StreamConfigurationMap map = this.characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                  long ynMinFrameDuration = map.getOutputMinFrameDuration(ImageFormat.YUV_420_888, new Size(getWidth(), getHeight()));
                  // The longer of the two durations is used because the sensor cannot run faster
                  // than its minimum. At 30 fps the target is 33,333,333 ns, but a size whose
                  // minimum is 50,000,000 ns keeps 50 ms.
                  targetMinFrameDuration = ynMinFrameDuration > targetMinFrameDuration ? ynMinFrameDuration : targetMinFrameDuration;
                  this.customFrameHandled = true;
                  this.requestBuilder.set(CaptureRequest.SENSOR_FRAME_DURATION, targetMinFrameDuration);
              }
              ArrayList<Surface> surfaces = new ArrayList<>();
              if (this.previewSurface != null) {
                  surfaces.add(this.previewSurface);
                  this.requestBuilder.addTarget(this.previewSurface);
              }
              surfaces.add(this.imageReader.getSurface());
              // The reader surface is always a target, so frames reach the image listener even
              // without a preview.
              this.requestBuilder.addTarget(this.imageReader.getSurface());
              // Each call opens a new session with the current surfaces, and
              // CaptureSessionCallback receives the outcome.
              this.cameraDevice.createCaptureSession(surfaces, new CaptureSessionCallback(this), null);
          } catch (Exception ex) {
              ex.printStackTrace();
          }
      }
  }

  /**
   * Set the camera for streaming
   * @param camera
   *            the camera to set
   */
  public void setCamera(CameraDevice camera, CameraCharacteristics characteristics) {
      this.cameraDevice = camera;
      this.characteristics = characteristics;
      // Without an existing builder nothing is rebuilt here; the new device is used the next time
      // initSource runs.
      if (this.requestBuilder != null) {
          this.requestBuilder =  null;
          initSource();
      }
  }

  public void setCaptureRequestBuilder(CaptureRequest.Builder builder) {
    // A supplied builder replaces the built one. Because it is non-null, initSource skips building
    // and uses it as given, and a new session is opened only if a builder already existed.
    boolean called = this.requestBuilder != null;
    this.requestBuilder = builder;
    if (called) {
      initSource();
    }
  }

  /**
   * Sets the target surface for the outgoing stream
   * @param holder
   *            the preview surface
   */
  @Override
  public void setPreviewDisplay(SurfaceHolder holder) {
    // A null holder detaches an existing preview surface, and the session is reopened with the
    // reader surface alone.
    if (holder == null && this.previewSurface != null) {
      setPreviewSurface(null);
      return;
    }
    // Nothing changes when both are null or when the holder wraps the current surface.
    if (this.previewSurface == null && holder == null || (holder.getSurface() == this.previewSurface)) {
      return;
    }
    // surface is not ready yet, wait for the holder callback
    if (holder.isCreating()) {
      holder.addCallback(new SurfaceHolderCallback(this));
    } else {
      setPreviewSurface(holder.getSurface());
    }
  }

  @Override
  public void startEncoding() {
    this.encoding = true;
  }

  @Override
  public void stopEncoding() {
    encoding = false;
    // The timestamp is cleared along with the flag, so a later startEncoding does not inherit it.
    this.frameTimestamp = 0;
  }

}
