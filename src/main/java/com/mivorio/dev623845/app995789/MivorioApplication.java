/*
 * Stores itself in a static field during onCreate. getInstance returns null before that, so static
 * helpers that use it must run afterwards.
 */
package com.mivorio.dev623845.app995789;

import android.app.Application;

/**
 * The application. getInstance() hands the running instance to code that has no context of its
 * own.
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
