package com.veldano.streaming.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldano.streaming.R5Stream;

import java.util.Timer;

/**
 * Stacks the stream's SurfaceView, a GLSurfaceView used only for subscribing streams, and an
 * optional debug TextView, in the order they are added.
 */
public class R5VideoView extends FrameLayout {
    private static final String TAG = "R5VideoView";
    
    R5Stream stream;
    GLSurfaceView glView;
    private SurfaceView surfaceView;
    TextView debugTextView;
    private Timer debugTimer;
    /**
     * Read only when a surface is created, so changing it later does not move surfaces that
     * already exist.
     */
    private boolean zOrderOnTop = false;
    private boolean initialized = false;
    private RendererWrapper renderer;
    boolean debugViewShown = false;

    /**
     * Create the video view
     * 
     * @param context
     */
    public R5VideoView(Context context) {
        super(context);
    }

    /**
     * Create the video view
     * 
     * @param context
     * @param attrs
     */
    public R5VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Create the video view and initialize the GL view
     * 
     * @param context
     * @param mode
     */
    public R5VideoView(Context context, R5Stream.StreamMode mode) {
        super(context);
        // No stream exists yet, so the GL view's renderer draws nothing until one is attached.
        initGlView();
    }

    /**
     * Create the video view and attach the stream
     * 
     * @param context
     * @param stream
     */
    public R5VideoView(Context context, R5Stream stream) {
        super(context);
        attachStream(stream);
    }

    private void addSurfaceView() {
        surfaceView = new SurfaceView(getContext());
        surfaceView.setZOrderOnTop(zOrderOnTop);
        // Index -1 appends the child, so views added later draw above it.
        addView(surfaceView, -1);
    }

    //initialize GL stuff
    final void initGlView() {
        if (glView == null) {
            glView = new GLSurfaceView(getContext());
            // Requests an OpenGL ES 2.0 context with 8-bit RGBA and no depth or stencil buffer.
            glView.setEGLContextClientVersion(2);
            glView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
            glView.setZOrderOnTop(zOrderOnTop);
            addView(glView, -1);
        }
        // GLSurfaceView accepts setRenderer only once, and needs it before its surface is created,
        // so the renderer is created with the GL view; it gets the stream when there is one.
        if (renderer == null) {
            renderer = new RendererWrapper();
            glView.setRenderer(renderer);
            renderer.attachStream(stream);
        }
    }

    /**
     * Position of the video layers above other layers
     * 
     * @return
     */
    public boolean getZOrderOnTop() {
        return zOrderOnTop;
    }

    private void startDebugTimer() {
        if (debugTimer != null) {
            debugTimer.cancel();
        }
        if (debugTextView != null) {
            removeView(debugTextView);
            debugTextView = null;
        }

        debugTimer = new Timer();
        // The first tick comes after 250 ms, then every 250 ms.
        debugTimer.scheduleAtFixedRate(new DebugTimerTask(this, this), 250, 250);
    }

    /**
     * Attach stream to the video view
     * 
     * @param stream
     */
    public void attachStream(R5Stream stream) {
        this.stream = stream;
        if (renderer != null) {
            renderer.attachStream(stream);
        }

        if (this.stream != null) {
            // A stream attached again, or another one, keeps the surface that is already there.
            if (surfaceView == null) addSurfaceView();
            this.stream.setView(surfaceView);
            // Only subscribing streams get the GL renderer; other modes draw only through the
            // SurfaceView.
            if (stream.getStreamMode() == R5Stream.StreamMode.Susbscribe && (glView == null || renderer == null)) {
                initGlView();
            }
            startDebugTimer();
        } else {
            // Detaching with null stops the debug updates.
            if (debugTimer != null) {
                debugTimer.cancel();
            }
            debugTimer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Debug updates stopped by a detach start again.
        if (stream != null && debugTimer == null) startDebugTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (debugTimer != null) {
            debugTimer.cancel();
        }
        debugTimer = null;
    }

    /**
     * Changes position of the video layers above other layers
     * 
     * @param zOrderOnTop
     */
    public void setZOrderOnTop(boolean zOrderOnTop) {
        this.zOrderOnTop = zOrderOnTop;
    }

    /**
     * Set the rotation of the surface showing the stream
     * 
     * @param degree - rotation degree
     */
    public void setStreamRotation(float degree) {
        // surfaceView exists only after attachStream has been called with a non-null stream. The
        // fraction is dropped, so 89.9 becomes 89.
        surfaceView.setRotation((int) degree);
    }

    /**
     * Show debug info view
     * 
     * @param state boolean value with debug view mode
     */
    public void showDebugView(boolean state) {
        // Takes effect on the next debug timer tick, within about 250 ms.
        debugViewShown = state;
    }
}
