package com.normevik.seawasp.lite;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.normevik.seawasp.lite.gameengine.GameLoop;
import com.normevik.seawasp.lite.gameengine.GameState;
import com.normevik.seawasp.lite.gameengine.GameStateRenderer;
import com.normevik.seawasp.lite.gfxengine.Renderable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.DeviceGL;

/**
 * Runs Seawasp under Robolectric, its host here, as its users do: the activity with the stand-in
 * GL thread drawing frames, touches and keys sent to the activity. Started on its own
 * (mvn -q test -Dtest=SeawaspHost -Dplay="..."), it prints each screen as it becomes active with
 * what its frame queued, then plays the commands of -Dplay, separated by ';': "tap X Y" (y up from
 * the bottom, as the game draws), "key CODE" (an android.view.KeyEvent code), "wait MS".
 */
@RunWith(RobolectricTestRunner.class)
public final class SeawaspHost {

	public ActivityController<Seawasp> controller;
	public Seawasp activity;
	public GameLoop loop;
	public DeviceGL gl;

	/** A start, as of a new process, up to the main menu; it reads what earlier ones saved. */
	public static SeawaspHost start() {
		set(Data.class, null, "instance", null);
		SeawaspHost d = new SeawaspHost();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		d.controller = Robolectric.buildActivity(Seawasp.class).setup();
		d.activity = d.controller.get();
		d.loop = get(d.activity, "gameLoop");
		d.gl = DeviceGL.start((GLSurfaceView) d.activity.findViewById(R.id.glsurfaceview));
		d.await(GsMainMenu.class);
		return d;
	}

	@Test
	public void run() throws IllegalAccessException {
		SeawaspHost d = start();
		GameState[] shown = {null};
		Runnable print = () -> {
			d.idle(0);
			if (d.state() != shown[0]) {
				shown[0] = d.state();
				System.out.println(d.describe());
			}
		};
		System.out.println(d.screensBuilt() + " screens built");
		print.run();
		for (String command : (System.getProperty("play", "") + ";wait 300").split(";")) {
			String[] word = command.trim().split("\\s+");
			if (word[0].equals("tap")) d.tap(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
			else if (word[0].equals("key")) d.key(Integer.parseInt(word[1]));
			long ms = word[0].equals("wait") ? Long.parseLong(word[1]) : 200;
			// Both clocks move: the menu reads the paused one, the play the real one.
			for (long t = 0; t < ms; t += 50) {
				d.idle(50);
				sleep(50);
				print.run();
			}
		}
		d.close();
	}

	/** How many screens the game built: those reachable from the active one through its objects. */
	public int screensBuilt() throws IllegalAccessException {
		Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
		ArrayDeque<Object> todo = new ArrayDeque<>(List.of(state()));
		int screens = 0;
		while (!todo.isEmpty()) {
			Object o = todo.pop();
			if (!seen.add(o)) continue;
			if (o instanceof GameState) screens++;
			for (Class<?> c = o.getClass(); c.getName().startsWith("com.normevik."); c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive() || f.getType().isArray()) continue;
					f.setAccessible(true);
					Object v = f.get(o);
					if (v != null && v.getClass().getName().startsWith("com.normevik.")) todo.push(v);
				}
			}
		}
		return screens;
	}

	/** The active screen, what its last frame queued, and whether the ad shows. */
	public String describe() {
		Map<String, Integer> queued = new TreeMap<>();
		for (Renderable r : frame()) queued.merge(r.renderer.getClass().getSimpleName(), 1, Integer::sum);
		boolean ad = activity.findViewById(R.id.ad).getVisibility() == View.VISIBLE;
		return state().getClass().getSimpleName() + " " + queued + (ad ? " ad shown" : " ad hidden");
	}

	public void close() {
		gl.finish();
		controller.pause().stop().destroy();
		idle(0);
	}

	public GameState state() {
		return get(loop, "thisGameState");
	}

	public <T extends GameState> T await(Class<T> screen) {
		waitFor(() -> screen.isInstance(state()));
		return screen.cast(state());
	}

	/** Moves the paused clock that the main menu reads, and runs what was posted to the UI. */
	public void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A tap at a point of the 480x320 screen, y up from the bottom as the game draws. */
	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 320 - y, 0));
	}

	/** A drag from one height to another, in steps, as a finger moves. */
	public void drag(int x, int y0, int y1) {
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 320 - y0, 0));
		for (int i = 1; i <= 10; i++) {
			int y = y0 + (y1 - y0) * i / 10;
			activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x, 320 - y, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x, 320 - y1, 0));
	}

	/** A key pressed and released, far enough apart for the loop to see it. */
	public void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		sleep(60);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** What the last drawn frame queued: renderers with their x, y and sub-texture id. */
	public List<Renderable> frame() {
		GameStateRenderer.RenderListPool pool = ((GameStateRenderer) get(loop, "renderer")).renderPool;
		// The third frame drawn from now was built from now on.
		Object drawn = drawnList(pool);
		for (int changes = 0, tries = 0; changes < 3 && tries < 400; tries++) {
			sleep(5);
			if (drawnList(pool) != drawn) {
				changes++;
				drawn = drawnList(pool);
			}
		}
		List<Renderable> out = new ArrayList<>();
		synchronized (pool) {
			Renderable.RenderList list = get(pool, "currentRenderList");
			for (int i = 0; list != null && i < list.nextFreeIdx; i++) {
				Renderable r = new Renderable();
				r.renderer = list.renderList[i].renderer;
				r.x = list.renderList[i].x;
				r.y = list.renderList[i].y;
				r.subTexId = list.renderList[i].subTexId;
				out.add(r);
			}
		}
		return out;
	}

	private static Object drawnList(GameStateRenderer.RenderListPool pool) {
		synchronized (pool) {
			return get(pool, "currentRenderList");
		}
	}

	public static long count(List<Renderable> frame, Object renderer) {
		return frame.stream().filter(r -> r.renderer == renderer).count();
	}

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			sleep(10);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Object o, String name) {
		try {
			return (T) field(o.getClass(), name).get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Class<?> c, Object o, String name, Object value) {
		try {
			field(c, name).set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
