/*
 * Wraps the GLES 2.0 calls that compile one shader from source and link two compiled shaders into
 * a program. Each step checks the GL status, logs the info log and deletes the failed object. It
 * then throws a RuntimeException, so callers never receive a 0 handle. Both methods need a current
 * GL context on the calling thread.
 */
package com.elvodor.mplayer3d.utils;

import android.opengl.GLES20;
import android.util.Log;

public class ShaderHelper {
    public static int compileShader(int type, String shaderSource) {
        int shader = GLES20.glCreateShader(type);

        if (shader != 0) {
            GLES20.glShaderSource(shader, shaderSource);
            GLES20.glCompileShader(shader);

            final int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

            if (compileStatus[0] == 0) {
                Log.e("ShaderHelper", "Error compiling shader: " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                // Zeroing the handle sends a compile failure into the same throw as a failed
                // glCreateShader.
                shader = 0;
            }
        }

        if (shader == 0) {
            throw new RuntimeException("Error creating shader.");
        }

        return shader;
    }
    public static int createAndLinkProgram(int vertexShaderHandle, int fragmentShaderHandle, String[] attributes) {
        int programHandle = GLES20.glCreateProgram();

        if (programHandle != 0) {
            GLES20.glAttachShader(programHandle, vertexShaderHandle);
            GLES20.glAttachShader(programHandle, fragmentShaderHandle);

            // Each attribute is bound to its array index, so {"a_Position", "a_TexCoord"} gets
            // locations 0 and 1. Bindings only take effect at link time, so this loop has to come
            // before glLinkProgram.
            if (attributes != null) {
                final int size = attributes.length;
                for (int i = 0; i < size; i++) {
                    GLES20.glBindAttribLocation(programHandle, i, attributes[i]);
                }
            }

            GLES20.glLinkProgram(programHandle);
            final int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);

            if (linkStatus[0] == 0) {
                Log.e("ShaderHelper", "Error compiling program: " + GLES20.glGetProgramInfoLog(programHandle));
                GLES20.glDeleteProgram(programHandle);
                programHandle = 0;
            }
        }

        if (programHandle == 0) {
            throw new RuntimeException("Error creating program.");
        }

        return programHandle;
    }
}
