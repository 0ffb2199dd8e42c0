/*
 * Runs a live wallpaper that draws a themed background and an animated character, redrawing about
 * 30 times a second while visible. The service reads the screen density, opens the private
 * "settings" preferences and builds one disk bitmap cache that every engine hands to its
 * background and character. Each engine builds both objects from the preferences in its own
 * onCreate by calling onSharedPreferenceChanged with a null key, sizes them in onSurfaceChanged,
 * and keeps drawFrame going through the shared Handler. Later preference changes swap the theme or
 * character, or switch snowfall, touch following and eye spinning on or off.
 */
package com.selridor.wallpaper.wildy;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Debug;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.selridor.cache.DiskLruBitmapCache;
import com.selridor.wallpaper.wildy.background.Background;
import com.selridor.wallpaper.wildy.background.SnowfallBackground;
import com.selridor.wallpaper.wildy.background.SpringBackground;
import com.selridor.wallpaper.wildy.background.WinterBackground;
import com.selridor.wallpaper.wildy.character.CrowCharacter;
import com.selridor.wallpaper.wildy.character.DeerCharacter;
import com.selridor.wallpaper.wildy.character.DoggyCharacter;
import com.selridor.wallpaper.wildy.character.EyeSpinningCharacter;
import com.selridor.wallpaper.wildy.character.KittyCharacter;
import com.selridor.wallpaper.wildy.character.OwlCharacter;

public class Wallpaper extends WallpaperService {
    private SharedPreferences preferences;
    /**
     * Built with no arguments, so it posts to the looper of the thread that constructs the
     * service; every engine schedules its drawRunnable here.
     */
    private final Handler handler = new Handler();
    /**
     * Stays 1.0 until onCreate reads the display density; each background and character receives
     * it in init().
     */
    private float density = 1.0f;
    private DiskLruBitmapCache cache;

    public static final String TAG = "WildyWallpaper";

    public static final String PREFERENCES = "settings";
    public static final String DEFAULT_THEME = "spring";
    public static final String DEFAULT_CHARACTER = "deer";
    public static final String PREF_SNOWFALL = "snowfall";
    public static final String PREF_FOLLOW_TOUCH = "follow_touch";
    public static final String PREF_SPINNING_EYES = "spinning_eyes";

    public void onCreate() {
        super.onCreate();

        density = getResources().getDisplayMetrics().density;

        preferences = getSharedPreferences (PREFERENCES, MODE_PRIVATE);

        // Create a disk Bitmap cache shared by the backgrounds and characters
        cache = new DiskLruBitmapCache (this, "bitmaps", 2, 1, 1024 * 1024 * 36);
    }

    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    public void onDestroy() {
        super.onDestroy();

        // close and clear the shared cache
        cache.close();
        cache = null;

        preferences = null;
    }

    /**
     * Native heap figures in bytes, in the order allocated / total size / free.
     */
    private String getMemoryUsage () {
        return Debug.getNativeHeapAllocatedSize () +
                " / " + Debug.getNativeHeapSize() +
                " / " + Debug.getNativeHeapFreeSize();
    }

    /**
     * One engine per wallpaper instance, including the preview; its background and character exist
     * from its onCreate until its onDestroy.
     */
    class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        static final String TAG = "WildyWallpaper/Engine";

        /**
         * The frame delay is 1000 / 30, which integer division makes 33 ms.
         */
        static final int FPS = 30;
        // The paint used for the character and the background.
        private final Paint paint = new Paint();

        private Background background;
        private com.selridor.wallpaper.wildy.character.Character character;

        /**
         * Ids of the currently built character and theme, set only when those objects are rebuilt
         * and compared with the stored preference to detect a change.
         */
        private String characterId;
        private String themeId;

        /**
         * Zero until the first onSurfaceChanged; a non-zero size lets a rebuilt object be
         * initialised at once.
         */
        private int screenHeight = 0;
        private int screenWidth = 0;

        /**
         * Gates drawing, frame scheduling and touch forwarding.
         */
        private boolean visible;
        /**
         * Zero means no frame has been drawn yet, so the first update gets no elapsed time.
         */
        private long lastDrawTime = 0;

        // The Runnable used for the drawing loop, calling the
        // drawFrame() method using the handler when the picture
        // is visible.
        private final Runnable drawRunnable = new Runnable() {
            public void run() {
                drawFrame();
            }
        };

        WallpaperEngine() {
            // Smooth drawing of the bitmaps
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
        }

        /**
         * Handles both the initial setup (null key) and later changes; the background is settled
         * first because a new character takes its theme from the background, and the boolean
         * toggles are applied last so they reach any newly built object.
         */
        public void onSharedPreferenceChanged (SharedPreferences sharedPreferences, String key) {
            // A null key means the initial setup from onCreate().

            boolean recreated = key==null;
            boolean reset     = false;
            boolean backgroundChanged = false;
            boolean redraw = false;

            // Set the Background (also checks if there is a new theme)
            String newThemeId;
            // In the preview, "preview_theme" overrides "theme"; a change counts only for one of
            // those two keys and only when the value differs from themeId, so a "snowfall" change
            // leaves the background alone.
            if (isPreview()) {
                newThemeId = preferences.getString ("preview_theme", preferences.getString ("theme", DEFAULT_THEME));
                // !recreated is tested first so the null key of the initial call is never
                // dereferenced.
                backgroundChanged = !recreated && (key.equals ("preview_theme") || key.equals ("theme")) && !themeId.equals (newThemeId);
            }
            else {
                newThemeId = preferences.getString ("theme", DEFAULT_THEME);
                backgroundChanged = !recreated && key.equals ("theme") && !themeId.equals (newThemeId);
            }

            // release the previous Background when the theme changes
            if (!recreated && background!=null && backgroundChanged) {
                background.recycle();
                background=null;

                // delete the references to bitmaps
                System.gc();
            }

            // Null on the first call or just after a theme change released the old one.
            if (background==null) {
                themeId = newThemeId;
                if (newThemeId.equals ("spring"))
                    background=new SpringBackground();
                else if (newThemeId.equals ("winter"))
                    background=new WinterBackground();
                // Any id other than "spring" or "winter" falls back to SpringBackground, while
                // themeId keeps the unknown id, for example "autumn".
                if (background==null)
                    background=new SpringBackground();

                background.setCache (cache);

                // init right away when the surface size is known, otherwise
                // init will be called through onSurfaceChanged()
                if (!recreated && screenWidth>0 && screenHeight>0) {
                    background.init(getResources(), screenWidth, screenHeight, density);
                    // reset makes the settings below apply to the new object; redraw shows it at
                    // once.
                    reset=true;
                    redraw=true;
                }
            }

            // Set the Character
            boolean characterChanged = false;

            String newCharacterId;
            if (isPreview()) {
                newCharacterId = preferences.getString ("preview_character", preferences.getString ("character", DEFAULT_CHARACTER));
                characterChanged = !recreated && (key.equals ("preview_character") || key.equals ("character")) && !characterId.equals (newCharacterId);
            }
            else {
                newCharacterId = preferences.getString ("character", DEFAULT_CHARACTER);
                characterChanged = !recreated && key.equals ("character") && !characterId.equals (newCharacterId);
            }

            // The character is also rebuilt on a theme change, since setTheme() is only called
            // when a character is created.
            if (!recreated && character!=null && (backgroundChanged || characterChanged)) {
                character.recycle();
                character=null;

                // delete the references to bitmaps
                System.gc();
            }

            if (character==null) {
                characterId=newCharacterId;
                if (newCharacterId.equals ("owl"))
                    character=new OwlCharacter();
                else if (newCharacterId.equals ("doggy"))
                    character=new DoggyCharacter();
                else if (newCharacterId.equals ("kitty"))
                    character=new KittyCharacter();
                else if (newCharacterId.equals ("crow"))
                    character=new CrowCharacter();
                // Any unmatched id, "deer" included, gives a DeerCharacter.
                if (character==null)
                    character=new DeerCharacter();

                character.setCache (cache);
                // background is never null here, because the block above always builds one.
                character.setTheme (background.getIdentifier());

                // init right away when the surface size is known, otherwise
                // init will be called through onSurfaceChanged()
                if (!recreated && screenWidth>0 && screenHeight>0) {
                    character.init(getResources(), screenWidth, screenHeight, density);
                    reset=true;
                    redraw=true;
                }
            }

            // apply all settings again when the Background or character was recreated
            if (reset)
                recreated=true;

            // Snowfall applies only to backgrounds that are SnowfallBackground; the others ignore
            // it.
            if (recreated || key.equals (PREF_SNOWFALL)) {
                if (background instanceof SnowfallBackground)
                    ((SnowfallBackground)background).setSnowfallEnabled(preferences.getBoolean (PREF_SNOWFALL, true));
            }

            if (recreated || key.equals (PREF_FOLLOW_TOUCH)) {
                if (character!=null)
                    character.setTouchEnabled (preferences.getBoolean (PREF_FOLLOW_TOUCH, true));
            }

            if (recreated || key.equals (PREF_SPINNING_EYES)) {
                if (character instanceof EyeSpinningCharacter)
                    ((EyeSpinningCharacter)character).setEyeSpinningEnabled (preferences.getBoolean (PREF_SPINNING_EYES, true));
            }

            // drawFrame() does nothing while the wallpaper is hidden, so this is harmless before
            // the first visibility change.
            if (redraw)
                drawFrame();
        }

        /**
         * Must run after the service's onCreate, which creates the preferences this engine reads.
         */
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            // Use a 32-bit RGBA surface.
            surfaceHolder.setFormat (PixelFormat.RGBA_8888);

            // Without this, onTouchEvent would not be called.
            setTouchEventsEnabled(true);

            // Listen for settings changes; unregistered again in onDestroy()
            preferences.registerOnSharedPreferenceChangeListener(this);

            // Create the resources using the initial preferences
            onSharedPreferenceChanged (preferences, null);
        }

        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        /**
         * background and character were built in onCreate, so both can be sized here, and a
         * rebuild after a theme change uses the stored size.
         */
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            Resources res = getResources();

            screenWidth  = width;
            screenHeight = height;

            // init the background
            background.init (res, width, height, density);

            // init the character
            character.init (res, width, height, density);

            drawFrame();
        }

        /**
         * Becoming visible restarts the drawing loop; hiding cancels the pending frame.
         */
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            this.visible = visible;
            if (visible) {
                drawFrame();
            }
            else {
                handler.removeCallbacks(drawRunnable);
            }
        }

        /**
         * Touch coordinates are in surface pixels.
         */
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            if (visible)
                character.touch (event.getX(), event.getY());
        }

        /**
         * Only xOffset, the launcher's horizontal page position from 0 to 1, moves the background.
         */
        public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
            super.onOffsetsChanged (xOffset, yOffset, xStep, yStep, xPixels, yPixels);

            background.offset (xOffset);

            drawFrame();
        }

        /**
         * Locks the canvas, draws, posts, then schedules the next call 33 ms later; it is also
         * called directly from several callbacks.
         */
        private void drawFrame() {
            if (visible) {
                final SurfaceHolder holder = getSurfaceHolder();
                Canvas c = null;

                try {
                    c = holder.lockCanvas();
                    if (c != null) {
                        drawScreen(c);
                    }
                }
                finally {
                    if (c != null) {
                        try {
                            // Posting is done in finally so a locked canvas is always released,
                            // even if drawing throws.
                            holder.unlockCanvasAndPost(c);
                        }
                        catch (IllegalArgumentException exc) {
                            // The surface may already have been released.
                            exc.printStackTrace();
                        }
                    }
                }

                // Dropping the pending run first keeps at most one queued frame, however many
                // callbacks called drawFrame.
                handler.removeCallbacks(drawRunnable);

                if (visible)
                    handler.postDelayed(drawRunnable, 1000 / FPS);
            }
        }

        /**
         * update is the time in ms since the previous frame: frames at 1000 and 1033 give 33,
         * while a gap over 2000, such as 5000 after sleep, gives 0 so animations do not jump.
         */
        private void drawScreen(Canvas c) {
            if (visible) {
                long time = SystemClock.elapsedRealtime();
                long update = time - lastDrawTime;

                // don't update when this is the first update or
                // when the device has been asleep
                if (lastDrawTime == 0 || update > 2000)
                    update = 0;

                lastDrawTime = time;

                background.render (c, paint, update);
                character.render (c, paint, update);
            }
        }

        /**
         * Stops the loop and frees the bitmaps but keeps both objects, which onSurfaceChanged
         * initialises again.
         */
        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(drawRunnable);
            if (character!=null)
                character.recycle();
            if (background!=null)
                background.recycle();

            // delete the references to bitmaps
            System.gc();
        }

        /**
         * Unregisters the listener added in onCreate so no later preference change reaches this
         * engine.
         */
        public void onDestroy() {
            super.onDestroy();
            visible = false;
            preferences.unregisterOnSharedPreferenceChangeListener(this);
            character=null;
            background=null;

            // delete the references to bitmaps
            System.gc();
        }

    }
}
