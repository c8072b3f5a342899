package com.telrevel.snake;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
