/*
 * Application subclass that stores itself in a static field during onCreate, so getInstance
 * returns null before then.
 */
package api;

import android.app.Application;

/**
 * 应用的Application，供各处通过getInstance()读取资源、assets和ContentResolver
 */
public class ContextUtil extends Application {
    private static ContextUtil instance;

    public static ContextUtil getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
