/*
 * Application entry point that ties platform lifecycle callbacks to one shared Engine400x240.
 * onStart sets up the static tables once per run and creates the engine the first time, after
 * showing a full-screen ScreenClearer. It then resumes the engine on every start. onPause pauses
 * the engine. onDestroy shuts the engine down, unloads its resources and clears the initialized
 * flag.
 */
package com.solsatra.android.ANMP.GloftAQHM.screen400x240;

import com.solsatra.android.util.AppContext;
import java.io.InputStream;
import platform.api.app.GameSettings;
import platform.api.ui.Screen;
import platform.api.ui.ScreenManager;

public class GloftAQHM extends GameSettings {
    public static Engine400x240 engine;
    public static GloftAQHM instance;
    private boolean initialized = false;

    public static final InputStream loadResource(Class cls, String str) {
        return AppContext.getResourceAsStream(str);
    }

    private void setupStatics() {
        instance = this;
        SpriteSheet.initTables();
        SpriteSheet.initCache();
    }

    @Override // platform.api.app.GameSettings
    public final void onStart() {
        // The guard makes setupStatics run once per lifecycle; onDestroy clears the flag so the
        // next onStart runs it again.
        if (!this.initialized) {
            this.initialized = true;
            setupStatics();
        }
        if (engine == null) {
            // A full-screen clearer is shown and refreshed before the engine is built, so a blank
            // screen is displayed while initialize() runs.
            Screen screenClearer = new ScreenClearer();
            screenClearer.setFullScreen(true);
            ScreenManager.getInstance(this).show(screenClearer);
            screenClearer.prepare();
            screenClearer.refresh();
            engine = new Engine400x240(this, ScreenManager.getInstance(this));
            engine.initialize();
        }
        // resume() runs on every start, including the first, right after initialize().
        engine.resume();
    }

    @Override // platform.api.app.GameSettings
    public final void onPause() {
        // Relies on onStart having created the engine; a pause before any start would dereference
        // null.
        engine.pause();
    }

    @Override // platform.api.app.GameSettings
    public final void onDestroy(boolean unconditional) {
        this.initialized = false;
        if (engine != null) {
            // Teardown runs only when an engine was created; the unload calls and the
            // sharedResource destroy follow this fixed sequence before GLLib.cleanup().
            Engine400x240.shutdown();
            Engine400x240.unload(2);
            Engine400x240.unload(1);
            Engine400x240.sharedResource.destroy();
            Engine400x240.unload(12);
            GLLib.cleanup();
        }
    }
}
