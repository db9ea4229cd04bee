/*
 * Measures the device's OpenGL strings in a throwaway Activity. On the first surface creation, the
 * renderer reads the GL renderer, vendor, version and extensions, writes them to the private
 * "GPUinfo" preferences under RENDERER, VENDOR, VERSION and EXTENSIONS, and finishes the Activity.
 */
package com.zenvenor.library;

import android.app.Activity;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RendererLoader extends Activity {
	
    private GLSurfaceView mGLView;
    /**
     * Static, and assigned in onCreate before the GL surface exists, so the renderer finds the
     * preferences already set when its callback runs on the GL thread.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("GPUinfo", MODE_PRIVATE);
        
        mGLView = new GLSurfaceView(this);
        mGLView.setRenderer(new ClearRenderer());
        setContentView(mGLView);


    }

    // 记录GPU信息后关闭界面
    class ClearRenderer implements GLSurfaceView.Renderer {

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            gl.glClearColor(0, 0, 0, 0);
            editor = prefs.edit();
            editor.putString("RENDERER",gl.glGetString(GL10.GL_RENDERER));
            editor.putString("VENDOR",gl.glGetString(GL10.GL_VENDOR));
            editor.putString("VERSION",gl.glGetString(GL10.GL_VERSION));
            editor.putString("EXTENSIONS",gl.glGetString(GL10.GL_EXTENSIONS));
            // commit writes synchronously and returns only after the data is saved, so the values
            // are stored before finish closes the Activity.
            editor.commit();
            finish();
            
        }


        public void onSurfaceChanged(GL10 gl, int w, int h) {

        }


        public void onDrawFrame(GL10 gl) {

            // Clears to the black set in onSurfaceCreated until the Activity closes.
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        }

    }



}
