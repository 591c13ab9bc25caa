/*
 * Draws, on the GL thread, the render lists that GameLoop produces, and runs the GL setup queued
 * by the game states. RenderListPool shares three lists between the two threads. The loop takes a
 * free list, fills it and returns it as "next"; onDrawFrame promotes "next" to "current" and puts
 * the old current back into a free slot. On surface creation the renderer sets the fixed GL state
 * and calls gameLoop.onGLContextChanged, which builds the game states and supplies an init list.
 * The next onDrawFrame executes that list instead of drawing, drops every queued frame, and lets
 * the loop resume.
 */
package com.normevik.seawasp.lite.gameengine;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;

import com.normevik.seawasp.lite.Config;
import com.normevik.seawasp.lite.gfxengine.Renderable;
import com.normevik.seawasp.lite.gfxengine.Texture2D;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * renders the lists produced by the GameLoop thread
 */
public class GameStateRenderer implements GLSurfaceView.Renderer {

	// average over 16 frames 
	private static final int SAMPLE_PERIOD_FRAMES = 16;
	/**
	 * Turns a 16-frame time span into an average. For example, 272 ms × 0.0625 gives 17 ms per
	 * frame.
	 */
	private static final float SAMPLE_FACTOR = 1.0f / SAMPLE_PERIOD_FRAMES;
	
	// stats
	private int mFrames, mMsPerFrame, mLastMsPerFrame;
	private long mStartTime;
	
	private Renderable.RenderList thisRenderList;
	private Renderable.RenderList thisInitList;
	private GameLoop gameLoop;
	/**
	 * Public so the GameLoop thread can take and return lists directly.
	 */
	public RenderListPool renderPool = new RenderListPool();

	/**
	 * default constructor
	 * @param loop the GameLoop thread
	 */
	public GameStateRenderer(GameLoop loop) {
		gameLoop = loop;
	}
	/**
	 * The three lists move through the roles of free slot, lastRequested (being filled by the
	 * loop), next (complete and waiting to be drawn) and current (last drawn). Every method is
	 * synchronized because both threads call the pool.
	 */
	public static final class RenderListPool {
		private Renderable.RenderList renderList1 = new Renderable.RenderList(128);
		private Renderable.RenderList renderList2 = new Renderable.RenderList(128);
		private Renderable.RenderList renderList3 = new Renderable.RenderList(128);
		
		private Renderable.RenderList freeRenderList1 = renderList1;
		private Renderable.RenderList freeRenderList2 = renderList2;
		private Renderable.RenderList freeRenderList3 = renderList3;
		
		private Renderable.RenderList nextRenderList;
		private Renderable.RenderList currentRenderList;
		private Renderable.RenderList lastRequestedRenderList;
		
		/**
		 * Returns lastRequestedRenderList again if it has not been handed back yet. Otherwise it
		 * takes the first filled free slot and clears it. When all three slots are empty it
		 * returns null, and run() sleeps 1 ms and retries.
		 */
		public final synchronized Renderable.RenderList getRenderList() {
			Renderable.RenderList retList = null;
			if(lastRequestedRenderList != null) {
				retList = lastRequestedRenderList;
			} else {
				if(freeRenderList1 != null) {
					retList = freeRenderList1;
					freeRenderList1 = null;
				} else if(freeRenderList2 != null) {
					retList = freeRenderList2;
					freeRenderList2 = null;
				} else if(freeRenderList3 != null) {
					retList = freeRenderList3;
					freeRenderList3 = null;
				}
				lastRequestedRenderList = retList;
				if(retList != null)retList.clear();
			}
			return retList;
		}
		/**
		 * An undrawn previous "next" goes back to a free slot, so the renderer always gets the
		 * newest complete frame and stale ones are skipped.
		 */
		public final synchronized void returnRenderList(Renderable.RenderList newRenderList) {
			if(nextRenderList != null) {				
				if(freeRenderList1 == null) {
					freeRenderList1 = nextRenderList;
				} else if(freeRenderList2 == null) {
					freeRenderList2 = nextRenderList;
				} else if(freeRenderList3 == null) {
					freeRenderList3 = nextRenderList;
				}
			}
			nextRenderList = newRenderList;
			lastRequestedRenderList = null;
		}
		/**
		 * Puts the list back into the first empty free slot without making it a frame to draw, and
		 * ends the checkout.
		 */
		public final synchronized void returnUnusedRenderList(Renderable.RenderList unusedRenderList) {
			lastRequestedRenderList = null;
			if(freeRenderList1 == null) {
				freeRenderList1 = unusedRenderList;
			} else if(freeRenderList2 == null) {
				freeRenderList2 = unusedRenderList;
			} else if(freeRenderList3 == null) {
				freeRenderList3 = unusedRenderList;
			}
		}
		/**
		 * Moves both the queued frame and the drawn frame back into free slots. The renderer then
		 * draws nothing until the loop delivers a frame built after the init work.
		 */
		public final synchronized void invalidateRenderList() {
			if(nextRenderList != null) {				
				if(freeRenderList1 == null) {
					freeRenderList1 = nextRenderList;
				} else if(freeRenderList2 == null) {
					freeRenderList2 = nextRenderList;
				} else if(freeRenderList3 == null) {
					freeRenderList3 = nextRenderList;
				} 
				
				nextRenderList = null;
			}
			if(currentRenderList != null) {
				if(freeRenderList1 == null) {
					freeRenderList1 = currentRenderList;
				} else if(freeRenderList2 == null) {
					freeRenderList2 = currentRenderList;
				} else if(freeRenderList3 == null) {
					freeRenderList3 = currentRenderList;
				}
				
				currentRenderList = null;
			}
		}		
		/**
		 * Promotes a waiting frame and recycles the previous current one. With no new frame it
		 * returns the same current list, so the last frame is drawn again. It returns null before
		 * the first frame arrives.
		 */
		public final synchronized Renderable.RenderList switchRenderList() {
			if(nextRenderList != null) {
				if(currentRenderList != null) {
					if(freeRenderList1 == null) {
						freeRenderList1 = currentRenderList;
					} else if(freeRenderList2 == null) {
						freeRenderList2 = currentRenderList;
					} else if(freeRenderList3 == null) {
						freeRenderList3 = currentRenderList;
					} 
				}
				currentRenderList = nextRenderList;
				nextRenderList = null;
			}
			return currentRenderList;
		}
		
	} // renderlistpool
	
	/**
	 * sets up the GL state and lets the game loop create its game states
	 */
	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Sets up textured drawing from vertex and texture-coordinate arrays, with texture colour
		// modulated by the vertex colour and standard alpha blending.
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Opaque white.
		gl.glColor4x(Renderable.OPAQUE, Renderable.OPAQUE, Renderable.OPAQUE, Renderable.OPAQUE);
		// The game states are created here on the GL thread, and their queued setup runs in the
		// next onDrawFrame.
		gameLoop.onGLContextChanged(gl, this); // also serves as initialize
		Renderable.renderThreadName = Thread.currentThread().getName();
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		// Gives the loop the real display size before the viewport is fixed to the desired size.
		gameLoop.onSizeChanged(gl, width, height);
		
		// Any display other than the desired size turns the draw-texture path off.
		if(width != Config.DESIRED_WIDTH)
			Config.disableDrawTex = true;
		if(height != Config.DESIRED_HEIGHT)
			Config.disableDrawTex = true;
		
		// The offsets centre the desired-size viewport. If the width exceeds DESIRED_WIDTH by 320
		// pixels, offsetX is 320>>1 = 160. A smaller display gives a negative offset, for example
		// -3>>1 = -2.
		Texture2D.setFirstFrame();
		Texture2D.setFastestRenderMode(gl);
	    
		// NOTE: hardcoded for now!
		final int offsetX = (width-Config.DESIRED_WIDTH)>>1;
		final int offsetY = (height-Config.DESIRED_HEIGHT)>>1;
	    
		Config.displayWidth = width;
		Config.displayHeight = height;
		Config.viewportOffsetX = offsetX;
		Config.viewportOffsetY = offsetY;
		
		// fixed 480x320 viewport, centered on the display
		gl.glViewport(offsetX, offsetY, Config.DESIRED_WIDTH, Config.DESIRED_HEIGHT);
		// Orthographic projection over the desired size, so one unit is one viewport pixel, with
		// the origin at the bottom left.
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0.0f, Config.DESIRED_WIDTH, 0.0f, Config.DESIRED_HEIGHT, -1.0f, 1.0f);
	}

	/**
	 * The list is picked up by the next onDrawFrame.
	 */
	public final void setInitList(Renderable.RenderList aInitList) {
		thisInitList = aInitList;
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
		// This frame draws nothing. Every entry is deinitialized and then initialized with the
		// current GL, lists built before the init are dropped, and the loop is told to resume.
		if(thisInitList != null) {
			thisInitList.deinitAll(gl);
			thisInitList.initAll(gl);
			renderPool.invalidateRenderList();
			thisInitList = null;
			gameLoop.onInitDone();
			System.gc();
		} else {
			// Normal path: the latest complete frame, or the previous one again, is cleared to the
			// background and drawn.
			thisRenderList = renderPool.switchRenderList();
			if(thisRenderList != null) {
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
				thisRenderList.renderAll(gl);
			}
		}
	}
	
	/**
	 * Averages milliseconds per frame over a span of frames and logs only when the value changes.
	 * The reset fires on the call where mFrames was 16; for example, a delta of 272 ms becomes 17
	 * ms per frame.
	 */
	private final void printMsPF() {
		final long time = SystemClock.uptimeMillis();
		if(mStartTime == 0) {
			mStartTime = time;
		}
			if (mFrames++ == SAMPLE_PERIOD_FRAMES) {        
				mFrames = 0;        
				final long delta = time - mStartTime;
				mStartTime = time;                
				mMsPerFrame = (int) (delta * SAMPLE_FACTOR);
		}
		if (mMsPerFrame>0 && mLastMsPerFrame!=mMsPerFrame) {
			mLastMsPerFrame = mMsPerFrame;
			Log.i("GameStateRenderer", "GameStateRenderer MsPF: " + mMsPerFrame);
		}
	}
}
