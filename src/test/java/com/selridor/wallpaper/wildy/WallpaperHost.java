package com.selridor.wallpaper.wildy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.android.internal.os.HandlerCaller;
import com.selridor.cache.DiskLruBitmapCache;
import com.selridor.wallpaper.wildy.layer.Layer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The system's part of a live wallpaper, which Robolectric has no shadow for: it starts the
 * Wallpaper service, attaches an engine to a surface as the system does, passes it the callbacks
 * and runs the main looper, so that the engine's own loop draws. Each frame is drawn on a Canvas of
 * the surface's size, whose record of drawn bitmaps (the default graphics mode's) is the frame's output.
 */
public class WallpaperHost {
	final Wallpaper service = Robolectric.setupService(Wallpaper.class);
	final WallpaperService.Engine engine = service.onCreateEngine();
	final SurfaceHolder holder = engine.getSurfaceHolder();
	int frames;
	Canvas lastFrame;
	/** What every frame drew, one after another. */
	final StringBuilder history = new StringBuilder();
	private int width;
	private int height;

	WallpaperHost(boolean preview) throws ReflectiveOperationException {
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		Class<?> wrapperClass = Class.forName(WallpaperService.class.getName() + "$IWallpaperEngineWrapper");
		Object wrapper = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, wrapperClass);
		set(wrapperClass, wrapper, "mIsPreview", preview);
		set(WallpaperService.Engine.class, engine, "mIWallpaperEngine", wrapper);
		set(WallpaperService.Engine.class, engine, "mCaller",
				new HandlerCaller(service, Looper.getMainLooper(), msg -> { }, true));
		set(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
		set(holder.getClass().getSuperclass(), holder, "mSurface", new Surface() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				frames++;
				// No pixels behind it: the default graphics mode fails to copy a bitmap that lies wholly
				// off a bitmap-backed canvas, as the scrolling clouds do.
				lastFrame = new Canvas();
				shadow(lastFrame).setWidth(width);
				shadow(lastFrame).setHeight(height);
				return lastFrame;
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				history.append(shadow(canvas).getDescription()).append('\n');
			}
		});
	}

	private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** Creates the engine, gives it a surface of the size and shows it. */
	void start(int width, int height) {
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		resize(width, height);
		engine.onVisibilityChanged(true);
	}

	void resize(int width, int height) {
		this.width = width;
		this.height = height;
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
	}

	void touch(float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	void offsets(float xOffset) {
		engine.onOffsetsChanged(xOffset, 0, 0.25f, 0, (int) (-xOffset * width), 0);
	}

	/** Runs the main looper, and so the engine's 33 ms frame loop, for the simulated time. */
	void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void stop() {
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
		service.onDestroy();
	}

	/** What the last frame drew: each bitmap and where, in drawing order. */
	String lastFrame() {
		return shadow(lastFrame).getDescription();
	}

	private static ShadowCanvas shadow(Canvas canvas) {
		return (ShadowCanvas) shadowOf(canvas);
	}

	/** Inits a layer on its own, with a bitmap cache, as the engine does. */
	public static <T extends Layer> T init(T layer, int width, int height) {
		layer.setCache(new DiskLruBitmapCache(RuntimeEnvironment.getApplication(), "test", 1, 1, 1 << 24));
		layer.init(RuntimeEnvironment.getApplication().getResources(), width, height, 1f);
		return layer;
	}

	/** The lines of a canvas record that drew the drawable. */
	public static List<String> drawn(CharSequence record, String drawable) {
		List<String> lines = new ArrayList<String>();
		for (String line : record.toString().split("\n"))
			if (line.contains("drawable/" + drawable + " "))
				lines.add(line);
		return lines;
	}

	static android.content.SharedPreferences settings(Context context) {
		return context.getSharedPreferences(Wallpaper.PREFERENCES, Context.MODE_PRIVATE);
	}
}
