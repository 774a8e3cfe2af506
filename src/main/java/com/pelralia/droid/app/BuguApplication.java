package com.pelralia.droid.app;

import android.app.Application;

/**
 * Application base of the maker's library; MyApplication is its only subclass and calls nothing of it
 * but Application's own methods.
 */
public class BuguApplication extends Application {
}
