package com.dalvitra.fancykeyboard.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL view that draws MediaPlayer video frames through a SurfaceTexture bound to an OpenGL ES 2
 * texture.
 */
public class VideoSurfaceView extends GLSurfaceView {
	static Context appContext;
	static AssetFileDescriptor videoAsset;
	public static boolean isPrepared;

	public static class VideoRenderer implements SurfaceTexture.OnFrameAvailableListener,
			Renderer {

		@SuppressLint("NewApi")
		public VideoRenderer(Context context, float sx, float sy) {
			frameDrawer = new VideoFrameDrawer(sx, sy);
		}

		private VideoFrameDrawer frameDrawer;
		private SurfaceTexture surfaceTexture;
		private boolean frameAvailable;
		public MediaPlayer mediaPlayer;

		{
			frameAvailable = false;
		}

		/**
		 * Must run on the GL thread with a current EGL context, because initTexture creates the
		 * texture that the SurfaceTexture wraps.
		 */
		public void prepareVideo() throws IOException {
			frameDrawer.initTexture();

			SurfaceTexture oldTexture = surfaceTexture;
			surfaceTexture = new SurfaceTexture(frameDrawer.getTextureId());
			surfaceTexture.setOnFrameAvailableListener(this);

			Surface surface = new Surface(surfaceTexture);

			mediaPlayer.setSurface(surface);
			// The texture of an earlier surface creation is released once the player has the new one.
			if (oldTexture != null)
				oldTexture.release();
			mediaPlayer.setLooping(true);
			// The local Surface wrapper is released once it has been handed to the player; frames
			// keep arriving through surfaceTexture.
			surface.release();

			try {
				mediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								isPrepared = true;

								mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
								mediaPlayer.start();
								synchronized (VideoRenderer.this) {
									frameAvailable = false;
								}
							}
						});
				mediaPlayer.prepare();
			} catch (Exception t) {
				System.out.println("Error :\t" + t.getMessage());
				t.printStackTrace();
			}
		}

		public void setMediaPlayer(MediaPlayer player) {
			this.mediaPlayer = player;
		}

		/**
		 * updateTexImage must be called on the GL thread. The flag is set from another thread, so
		 * it is read and cleared under the same lock as onFrameAvailable.
		 */
		public void onDrawFrame(GL10 glUnused) {
			synchronized (this) {
				if (frameAvailable) {
					surfaceTexture.updateTexImage();
					frameAvailable = false;
				}
			}

			frameDrawer.drawFrame(surfaceTexture);
		}

		@Override
		public synchronized void onFrameAvailable(SurfaceTexture st) {
			frameAvailable = true;
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glViewport(0, 0, width, height);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Log.d("VideoSurfaceView", "onSurfaceCreated");
			try {
				// Runs on every surface creation, so the texture and SurfaceTexture are rebuilt
				// whenever the EGL context is recreated.
				prepareVideo();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Create a new VideoSurfaceView.
	 * 
	 * @param vidwidth
	 *            - width of the video
	 * @param vidheight
	 *            - height of the video
	 * @param context
	 *            - current context
	 * @param mediaPlayer
	 *            - a media player instance
	 * @param videoAssetFileDescriptor
	 *            - video asset file descriptor
	 */
	public VideoSurfaceView(float vidwidth, float vidheight, Context context,
			MediaPlayer mediaPlayer,
			AssetFileDescriptor videoAssetFileDescriptor) {
		super(context);

		VideoSurfaceView.appContext = context;
		// GLSurfaceView requires the client version and config chooser to be set before
		// setRenderer.
		this.setEGLContextClientVersion(2);
		this.player = mediaPlayer;
		VideoSurfaceView.videoAsset = videoAssetFileDescriptor;

		// This requests 8-bit RGBA with a 16-bit depth buffer and no stencil; the alpha channel
		// and the translucent holder let content behind the view show through.
		this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		this.getHolder().setFormat(PixelFormat.TRANSLUCENT);

		renderer = new VideoRenderer(context, vidwidth, vidheight);
		this.setRenderer(renderer);

		initialized = true;

		// attach media player to renderer in a thread-safe manner
		this.queueEvent(new AttachPlayerTask());
	}

	private MediaPlayer player = null;

	public void pauseVideo() {
		if (player != null && player.isPlaying())
			player.pause();
	}

	boolean initialized = false;
	// Set when onPause paused a playing video, so the resume task starts it again.
	boolean pausedOnPause = false;
	public VideoRenderer renderer;

	protected void onMeasure(int width, int height) {
		Log.d("VideoSurfaceView", "onMeasure");
		super.onMeasure(width, height);
	}

	// ---------------- pause/resume functionality ------------
	@Override
	public void onPause() {

		super.onPause();
		// The GL thread is paused first, then playback is paused only if it is running, so a null
		// or idle player is skipped.
		if (player != null && player.isPlaying()) {
			player.pause();
			pausedOnPause = true;
		}
	}

	@Override
	public void onResume() {

		// The task runs on the GL thread once that thread resumes, so the renderer gets the player
		// (and a video that onPause paused plays again) without touching it from the UI thread.
		this.queueEvent(new ResumePlayerTask());
		super.onResume();

	}

	// thread-safe attach media player runnable class
	class AttachPlayerTask implements Runnable {

		@Override
		public void run() {
			renderer.setMediaPlayer(player);
		}
	}

	// thread safe resume player runnable class
	class ResumePlayerTask implements Runnable {

		@Override
		public void run() {
			renderer.setMediaPlayer(player);
			if (pausedOnPause) {
				pausedOnPause = false;
				player.start();
			}
		}
	}

}
