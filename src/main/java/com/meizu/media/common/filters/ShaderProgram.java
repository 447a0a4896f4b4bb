/*
 * Wraps a GLES 2.0 program that draws one textured quad. The constructor compiles and links the
 * two shader sources and looks up the fixed names a_position, a_texcoord, tex_sampler, utexMatrix
 * and uMVPMatrix. Callers then run beginScene, which binds the program and uploads the vertex
 * attributes and both matrices, then setRenderTarget, setViewport and setHostValue, and finally
 * endScene, which draws. mIsRendering, set only by a successful beginScene, gates those later
 * calls. Vertex and matrix setters only change stored state, so their effect appears at the next
 * beginScene.
 */
package com.meizu.media.common.filters;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 渲染shader的包装类
 */
public class ShaderProgram {
    private static final int FLOAT_SIZE_BYTES = 4;

    /**
     * Type codes chosen by setHostValue; the plain INT and FLOAT codes expect a boxed Integer or
     * Float, the others an int[], a float[] or, for SAMPLER_2D, a RenderTexture.
     */
    public static final int HOST_VALUE_TYPE_INT = 1;
    public static final int HOST_VALUE_TYPE_INT_VEC1 = 2;
    public static final int HOST_VALUE_TYPE_INT_VEC2 = 3;
    public static final int HOST_VALUE_TYPE_INT_VEC3 = 4;
    public static final int HOST_VALUE_TYPE_INT_VEC4 = 5;

    public static final int HOST_VALUE_TYPE_FLOAT = 6;
    public static final int HOST_VALUE_TYPE_FLOAT_VEC1 = 7;
    public static final int HOST_VALUE_TYPE_FLOAT_VEC2 = 8;
    public static final int HOST_VALUE_TYPE_FLOAT_VEC3 = 9;
    public static final int HOST_VALUE_TYPE_FLOAT_VEC4 = 10;

    public static final int HOST_VALUE_TYPE_MAT2 = 11;
    public static final int HOST_VALUE_TYPE_MAT3 = 12;
    public static final int HOST_VALUE_TYPE_MAT4 = 13;

    public static final int HOST_VALUE_TYPE_SAMPLER_2D = 14;

    /**
     * Four clip-space x,y pairs, (-1,-1), (1,-1), (-1,1), (1,1), which as a triangle strip form
     * two triangles covering the whole viewport; used when no position vertices were set.
     */
    public static final float POS_VERTICES[] = new float[]{
            -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f
    };

    /**
     * Texture pairs matched by index with POS_VERTICES: (-1,-1) gets (1,1), (1,-1) gets (1,0),
     * (-1,1) gets (0,1) and (1,1) gets (0,0), so s falls as screen y rises and t falls as screen x
     * rises.
     */
    public static final float TEX_VERTICES[] = new float[]{
            1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f
    };

    /**
     * Zero when no program was created or after tearDown; the vertex setters and beginScene do
     * nothing then.
     */
    protected int mProgram;
    protected int mPosCoordHandle;
    protected int mTexCoordHandle;
    protected int mTexSamplerHandle;
    protected int mTexMatrixHandle;
    protected int mMVPMatrixHandle;
    protected FloatBuffer mPosVertices; // 模型视图空间顶点数组
    protected FloatBuffer mTexVertices; // 纹理坐标顶点数组，OpenGL纹理坐标以左下为(0,0)点
    /**
     * Column-major 4x4 matrices, identity after a successful construction, replaced by the setters
     * and uploaded only in beginScene.
     */
    protected float mMVPMatrix[] = new float[16];
    protected float mTexMatrix[] = new float[16];
    /**
     * True only between a successful beginScene and the next beginScene or tearDown; endScene
     * leaves it set.
     */
    protected boolean mIsRendering = false;
    /**
     * Next texture unit for sampler host values; beginScene resets it to 1 so unit 0 stays with
     * setRenderTarget.
     */
    protected int mAttachTextureCount = 0;

    /**
     * Compile or link failures throw out of the constructor; if glCreateProgram returns 0 the
     * handles stay 0 and beginScene always returns false.
     */
    public ShaderProgram(String vertexShaderCode, String fragmentShaderCode) {
        mProgram = createProgram(vertexShaderCode, fragmentShaderCode);
        if (mProgram != 0) {
            mPosCoordHandle = GLES20.glGetAttribLocation(mProgram, "a_position");
            mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "a_texcoord");
            mTexSamplerHandle = GLES20.glGetUniformLocation(mProgram, "tex_sampler");
            mTexMatrixHandle = GLES20.glGetUniformLocation(mProgram, "utexMatrix");
            mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
            Matrix.setIdentityM(mMVPMatrix, 0);
            Matrix.setIdentityM(mTexMatrix, 0);
        }
    }

    /**
     * Returns 0 without compiling if glCreateShader fails; on a compile error it reads the info
     * log before deleting the shader, because the log cannot be read once the shader is deleted,
     * and throws with it.
     */
    protected static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                String info = GLES20.glGetShaderInfoLog(shader);
                GLES20.glDeleteShader(shader);
                throw new RuntimeException("Could not compile shader " + shaderType + ":" + info);
            }
        }
        return shader;
    }

    /**
     * A fragment compile failure deletes the vertex shader before rethrowing, and a link failure
     * deletes the program and both shaders; when glCreateProgram returns 0 both shaders are still
     * deleted and 0 is returned.
     */
    protected static int createProgram(String vertexShader, String fragmentShader) {
        int vertexId = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fragId;
        try {
            fragId = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        } catch (RuntimeException e) {
            GLES20.glDeleteShader(vertexId);
            throw e;
        }
        int programId = GLES20.glCreateProgram();
        if (programId != 0) {
            GLES20.glAttachShader(programId, vertexId);
            checkGlError("glAttachShader vertexShaderHandle");
            GLES20.glAttachShader(programId, fragId);
            checkGlError("glAttachShader fragmentShaderHandle");
            GLES20.glLinkProgram(programId);

            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                String info = GLES20.glGetProgramInfoLog(programId);
                GLES20.glDeleteProgram(programId);
                GLES20.glDeleteShader(vertexId);
                GLES20.glDeleteShader(fragId);
                throw new RuntimeException("Could not link program: " + info);
            }
        }
        // After a link, deleting attached shaders only flags them in GL; they are freed together
        // with the program.
        GLES20.glDeleteShader(vertexId);
        GLES20.glDeleteShader(fragId);
        return programId;
    }

    /**
     * numFloat is bytes per float, so eight floats allocate 32 bytes; the buffer is direct and in
     * native order because GL reads it as client memory, and its position is reset to 0 so reading
     * starts at the first float.
     */
    protected static FloatBuffer createVerticesBuffer(float[] vertices, int numFloat) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * numFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) buffer.put(vertices)).position(0);
        return buffer;
    }

    /**
     * Throws on the first error glGetError reports, so at most one error is consumed per call; any
     * further queued errors stay for the next check.
     */
    protected static void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != 0) {
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    public void tearDown() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
        mIsRendering = false;
    }

    /**
     * 设置顶点坐标
     */
    public void setPosVertices(float[] vertices) {
        if (mProgram != 0) {
            mPosVertices = createVerticesBuffer(vertices, FLOAT_SIZE_BYTES);
        }
    }

    /**
     * 设置纹理顶点
     */
    public void setTexVertices(float[] vertices) {
        if (mProgram != 0) {
            mTexVertices = createVerticesBuffer(vertices, FLOAT_SIZE_BYTES);
        }
    }

    /**
     * Copies the first 16 values; null or shorter arrays are ignored without notice, and the
     * matrix reaches the shader only at the next beginScene.
     */
    public void setTexMatrix(float[] matrix) {
        if (matrix != null && matrix.length >= mTexMatrix.length) {
            System.arraycopy(matrix, 0, mTexMatrix, 0, mTexMatrix.length);
        }
    }

    public void setMVPMatrix(float[] matrix) {
        if (matrix != null && matrix.length >= mMVPMatrix.length) {
            System.arraycopy(matrix, 0, mMVPMatrix, 0, mMVPMatrix.length);
        }
    }

    public void setViewport(int x, int y, int width, int height) {
        if (mIsRendering) {
            GLES20.glViewport(x, y, width, height);
            checkGlError("glViewport");
        }
    }

    /**
     * Clears the flag first, so a missing program or a GL error thrown part way leaves rendering
     * off; position and texture buffers fall back to the full-screen defaults when unset.
     */
    public boolean beginScene() {
        mIsRendering = false;
        if (mProgram != 0) {
            GLES20.glUseProgram(mProgram);
            checkGlError("glUseProgram");

            if (mPosVertices == null) {
                mPosVertices = createVerticesBuffer(POS_VERTICES, FLOAT_SIZE_BYTES);
            }
            if (mTexVertices == null) {
                mTexVertices = createVerticesBuffer(TEX_VERTICES, FLOAT_SIZE_BYTES);
            }
            GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTexVertices);
            GLES20.glEnableVertexAttribArray(mTexCoordHandle);
            GLES20.glVertexAttribPointer(mPosCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mPosVertices);
            GLES20.glEnableVertexAttribArray(mPosCoordHandle);
            checkGlError("vertex attribute setup");

            // transpose must be false in GLES 2.0, and the arrays are already column-major.
            GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
            checkGlError("glUniformMatrix4fv");
            GLES20.glUniformMatrix4fv(mTexMatrixHandle, 1, false, mTexMatrix, 0);
            checkGlError("glUniformMatrix4fv");
            mAttachTextureCount = GLES20.GL_TEXTURE1 - GLES20.GL_TEXTURE0;
            mIsRendering = true;
        }
        return mIsRendering;
    }

    /**
     * Binds the texture to unit 0 and points tex_sampler at it, making it the shader's main input;
     * no framebuffer is touched.
     */
    public void setRenderTarget(RenderTexture texture) {
        if (mIsRendering && texture != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            checkGlError("glActiveTexture");
            GLES20.glBindTexture(texture.getTarget(), texture.getTexture());
            checkGlError("glBindTexture");
            GLES20.glUniform1i(mTexSamplerHandle, 0);
        }
    }

    /**
     * Draws the four stored vertices as a strip of two triangles; rendering stays on, so more host
     * values and draws can follow before the next beginScene.
     */
    public void endScene() {
        if (mIsRendering) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            checkGlError("glDrawArrays");
        }
    }

    /**
     * Does nothing unless rendering with a non-empty name and a non-null value. A missing uniform
     * yields location -1, which GL ignores. Array counts come from the length: FLOAT_VEC3 with 7
     * floats sends 2 vectors and drops the last float. A value of the wrong Java type throws
     * ClassCastException, and unknown type codes do nothing.
     */
    public void setHostValue(String name, int type, Object value) {
        if (mIsRendering && name != null && !name.equals("") && (value != null)) {
            int location = GLES20.glGetUniformLocation(mProgram, name);
            switch (type) {
                case HOST_VALUE_TYPE_INT:
                    GLES20.glUniform1i(location, (int)value);
                    break;

                case HOST_VALUE_TYPE_INT_VEC1: {
                    int val[] = (int[]) value;
                    GLES20.glUniform1iv(location, val.length, val, 0);
                }
                break;

                case HOST_VALUE_TYPE_INT_VEC2: {
                    int val[] = (int[]) value;
                    GLES20.glUniform2iv(location, val.length / 2, val, 0);
                }
                break;

                case HOST_VALUE_TYPE_INT_VEC3: {
                    int val[] = (int[]) value;
                    GLES20.glUniform3iv(location, val.length / 3, val, 0);
                }
                break;

                case HOST_VALUE_TYPE_INT_VEC4: {
                    int vec[] = (int[]) value;
                    GLES20.glUniform4iv(location, vec.length / 4, vec, 0);
                }
                break;

                case HOST_VALUE_TYPE_FLOAT:
                    GLES20.glUniform1f(location, (float)value);
                    break;

                case HOST_VALUE_TYPE_FLOAT_VEC1: {
                    float val[] = (float[]) value;
                    GLES20.glUniform1fv(location, val.length, val, 0);
                }
                break;

                case HOST_VALUE_TYPE_FLOAT_VEC2: {
                    float val[] = (float[]) value;
                    GLES20.glUniform2fv(location, val.length / 2, val, 0);
                }
                break;

                case HOST_VALUE_TYPE_FLOAT_VEC3: {
                    float val[] = (float[]) value;
                    GLES20.glUniform3fv(location, val.length / 3, val, 0);
                }
                break;

                case HOST_VALUE_TYPE_FLOAT_VEC4: {
                    float vec[] = (float[]) value;
                    GLES20.glUniform4fv(location, vec.length / 4, vec, 0);
                }
                break;

                case HOST_VALUE_TYPE_MAT2: {
                    float val[] = (float[]) value;
                    GLES20.glUniformMatrix2fv(location, val.length / 4, false, val, 0);
                }
                break;

                case HOST_VALUE_TYPE_MAT3: {
                    float mat[] = (float[]) value;
                    GLES20.glUniformMatrix3fv(location, mat.length / 9, false, mat, 0);
                }
                break;

                case HOST_VALUE_TYPE_MAT4: {
                    float mat[] = (float[]) value;
                    GLES20.glUniformMatrix4fv(location, mat.length / 16, false, mat, 0);
                }
                break;

                // Each sampler takes the next unit, starting at 1 after beginScene: the first goes
                // to unit 1, the second to unit 2, and the uniform is set to that unit number.
                case HOST_VALUE_TYPE_SAMPLER_2D: {
                    RenderTexture rt = (RenderTexture) value;
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + mAttachTextureCount);
                    checkGlError("glActiveTexture");
                    GLES20.glBindTexture(rt.getTarget(), rt.getTexture());
                    checkGlError("glBindTexture");
                    location = GLES20.glGetUniformLocation(mProgram, name);
                    GLES20.glUniform1i(location, mAttachTextureCount);
                    mAttachTextureCount++;
                }
                break;
            }
        }
    }
}
