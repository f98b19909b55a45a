/*
 * Application subclass that adds nothing beyond Android's default Application behaviour.
 */
package com.game.framework;

import android.app.Application;

public class GameApplication extends Application {
}
