/*
 * Keeps the newest I420 frame in one byte array. update fills it on the caller's thread, and
 * onDrawFrame reads it on the GL thread, both under this object's lock. Each draw uploads the Y, U
 * and V planes into three single-channel textures on units 0 to 2. A fragment shader then
 * recombines them into RGB on a full-view quad that the vertex shader scales and shifts.
 * onSurfaceCreated switches to render-on-demand, so every setter calls requestRender.
 */
package com.zaldefen.bikewificam.views.gl;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws I420 frames through a GLES 2 shader that turns YUV into RGB, scaled and moved as asked.
 */
public class GlRenderer implements GLSurfaceView.Renderer {
    /**
     * Scale is applied before translation, so scale 2 with uTrans 0 stretches the quad to -2..2
     * and only its middle half stays on screen.
     */
    private static final String VERTEX_SHADER = "attribute vec2 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "uniform vec2 uScale;\n"
            + "uniform vec2 uTrans;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = vec4(aPosition * uScale + uTrans, 0.0, 1.0);\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";
    /**
     * Each texture is single-channel, so .r is the byte over 255. U and V are recentred by 0.5 and
     * combined with the common full-range BT.601 coefficients, and luma is used without an offset.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D sY;\n"
            + "uniform sampler2D sU;\n"
            + "uniform sampler2D sV;\n"
            + "void main() {\n"
            + "  float y = texture2D(sY, vTexCoord).r;\n"
            + "  float u = texture2D(sU, vTexCoord).r - 0.5;\n"
            + "  float v = texture2D(sV, vTexCoord).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
            + "}\n";
    /** A quad over the whole view: x, y, then texture s, t. */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 1f,
            1f, -1f, 1f, 1f,
            -1f, 1f, 0f, 0f,
            1f, 1f, 1f, 0f};

    private final GLSurfaceView glView;
    private final FloatBuffer quad;
    private final int[] textures = new int[3];
    private int program;
    private int videoWidth;
    private int videoHeight;
    private byte[] frame;
    private float scale = 1.0f;
    private float transX;
    private float transY;

    /**
     * userType is the build's user type; every type draws the same picture.
     */
    public GlRenderer(GLSurfaceView glView, int userType) {
        this.glView = glView;
        // Four bytes per float. GL client-side vertex data needs a direct buffer in native order,
        // and position(0) rewinds it after the put.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    /**
     * Takes a copy of an I420 frame of width x height and asks for it to be drawn.
     */
    public void update(ByteBuffer yuv, int width, int height) {
        synchronized (this) {
            // Y is width*height bytes and each chroma plane is a quarter of that: 640x480 gives
            // 307200 + 2*320*240 = 460800.
            int size = width * height + 2 * (width / 2) * (height / 2);
            if (frame == null || frame.length != size) {
                frame = new byte[size];
            }
            // Reads from the buffer's start whatever its position, and leaves the position at
            // size. A buffer holding fewer than size bytes makes get throw
            // BufferUnderflowException.
            yuv.position(0);
            yuv.get(frame, 0, size);
            videoWidth = width;
            videoHeight = height;
        }
        glView.requestRender();
    }

    public void scaleTo(float scale) {
        this.scale = scale;
        glView.requestRender();
    }

    /**
     * Moves the picture's centre to x, y in view coordinates (-1 to 1).
     */
    public void transTo(float x, float y) {
        transX = x;
        transY = y;
        glView.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // Linear filtering without mipmaps, plus clamp-to-edge wrapping, keeps the textures
            // complete in GLES 2 even when plane sizes are not powers of two.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Rows are tightly packed. With the default 4-byte alignment, a plane whose width is not a
        // multiple of 4, such as a 161-pixel chroma row, would be read skewed.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        // The lock stops update from replacing or rewriting the frame mid-upload. Textures are
        // re-sent on every draw, including draws asked for only by a scale or a move.
        synchronized (this) {
            if (frame == null) {
                return;
            }
            int chromaWidth = videoWidth / 2;
            int chromaHeight = videoHeight / 2;
            int ySize = videoWidth * videoHeight;
            // Planes follow I420 order: for 640x480, U starts at 307200 and V at 307200 + 76800 =
            // 384000.
            uploadPlane(0, "sY", 0, videoWidth, videoHeight);
            uploadPlane(1, "sU", ySize, chromaWidth, chromaHeight);
            uploadPlane(2, "sV", ySize + chromaWidth * chromaHeight, chromaWidth, chromaHeight);
        }
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uScale"), scale, scale);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uTrans"), transX, transY);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        quad.position(0);
        // A stride of 16 bytes is one x, y, s, t record. Positions start at float 0 and texture
        // coordinates at float 2 of the shared buffer.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        // The four corners (bottom-left, bottom-right, top-left, top-right) form two triangles. t
        // is 0 at the top, so the first stored row is drawn at the top.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void uploadPlane(int unit, String sampler, int offset, int width, int height) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
        // One byte per texel. The wrapped buffer's position is the plane offset, which is where
        // the Android binding starts reading width*height bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frame, offset, width * height));
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, sampler), unit);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
