/*
 * Passes GLSurfaceView render callbacks on to an attached R5Stream, and clears the colour and
 * depth buffers when none is attached. It remembers the last surface size, so a stream attached
 * later is told about the surface and its size at once, in the same created-then-changed order GL
 * uses.
 */
package com.veldano.streaming.view;

import android.opengl.GLSurfaceView;

import com.veldano.streaming.R5Stream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RendererWrapper implements GLSurfaceView.Renderer {
    protected R5Stream stream = null;
    /**
     * Zero until the first onSurfaceChanged, so a stream attached before then is given a 0 by 0
     * size.
     */
    protected int width;
    protected int height;
    public boolean debugView = false;
    private long lastDrawTime = System.currentTimeMillis();

    /**
     * Attach stream to the renderer
     */
    public void attachStream(R5Stream stream) {
        this.stream = stream;

        // Attaching null only detaches, and later frames are cleared instead of drawn.
        if (this.stream != null) {
            this.stream.on_surface_created();
            this.stream.on_surface_changed(width, height);
        }
    }

    /**
     * Request to draw a frame
     */
    @Override
    public void onDrawFrame(GL10 gl) {

        lastDrawTime = System.currentTimeMillis();

        if (stream != null) {
            stream.on_draw_frame();
        } else {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        }

    }

    /**
     * Set size for renderer and apply to the stream
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        this.width = width;
        this.height = height;

        if (stream != null) {
            stream.on_surface_changed(width, height);
        }
        // The viewport covers the whole new surface, from 0,0 to width by height.
        gl.glViewport(0, 0, width, height);
    }

    /**
     * Initialized surface
     */
    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        if (stream != null) {
            stream.on_surface_created();
        }
    }
}
