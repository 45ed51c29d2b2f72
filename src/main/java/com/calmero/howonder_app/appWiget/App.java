/*
 * Application class holding one daemon Timer shared by the whole app.
 */
package com.calmero.howonder_app.appWiget;

import java.util.Timer;

import android.app.Application;

public class App extends Application {

	/** 全应用共用的定时器，不取消 */
	public static Timer timer = new Timer(true);
}
