package standin;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Stand-in for the device's OpenGL ES and its GL thread, which Robolectric does not have. The GL
 * draws nothing: every call is accepted, glGenTextures hands out fresh ids and glGetString names
 * the draw-texture extension; as on a device, an array pointer must be a direct buffer. The thread
 * takes the renderer given to a GLSurfaceView and calls onSurfaceCreated, onSurfaceChanged(480,
 * 320) and then onDrawFrame frame after frame; finish reports what a frame threw.
 */
public final class DeviceGL extends Thread {

	private final GLSurfaceView.Renderer renderer;
	private final GL10 gl = newGL();
	private volatile boolean running = true;
	private volatile RuntimeException failure;

	private DeviceGL(GLSurfaceView.Renderer renderer) {
		super("DeviceGL");
		this.renderer = renderer;
	}

	/**
	 * Starts the GL thread for the renderer that the view was given.
	 */
	public static DeviceGL start(GLSurfaceView view) {
		try {
			Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
			field.setAccessible(true);
			DeviceGL thread = new DeviceGL((GLSurfaceView.Renderer) field.get(view));
			thread.start();
			return thread;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("GLSurfaceView has no renderer field", e);
		}
	}

	/**
	 * A GL10 that also answers as GL11 and GL11Ext.
	 */
	private static GL10 newGL() {
		final int[] lastTextureId = {0};
		return (GL10) Proxy.newProxyInstance(DeviceGL.class.getClassLoader(),
				new Class<?>[] {GL10.class, GL11.class, GL11Ext.class}, (proxy, method, args) -> {
					switch (method.getName()) {
					case "glGenTextures":
						int[] ids = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++) ids[(Integer) args[2] + i] = ++lastTextureId[0];
						return null;
					case "glGetString":
						return "GL_OES_draw_texture";
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					case "toString":
						return "DeviceGL";
					}
					if (method.getName().endsWith("Pointer") && args[args.length - 1] instanceof Buffer
							&& !((Buffer) args[args.length - 1]).isDirect()) {
						throw new IllegalArgumentException("Must use a native order direct Buffer");
					}
					Class<?> type = method.getReturnType();
					if (type == boolean.class) return false;
					if (type == int.class) return 0;
					if (type == float.class) return 0f;
					return null;
				});
	}

	@Override
	public void run() {
		try {
			renderer.onSurfaceCreated(gl, null);
			renderer.onSurfaceChanged(gl, 480, 320);
			while (running) {
				renderer.onDrawFrame(gl);
				Thread.sleep(16);
			}
		} catch (RuntimeException e) {
			failure = e;
		} catch (InterruptedException e) {
			// ended
		}
	}

	/**
	 * Ends the thread after the frame being drawn, and throws what a frame threw.
	 */
	public void finish() {
		running = false;
		try {
			join(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure != null) throw new IllegalStateException("the GL thread failed", failure);
	}
}
