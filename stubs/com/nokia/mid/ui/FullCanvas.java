package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a plain MIDP Canvas that
 * switches itself to full-screen mode, the one thing MenuCanvas takes from it.
 */
public abstract class FullCanvas extends Canvas {

	/**
	 * Unlike Nokia's FullCanvas, addCommand does not throw here.
	 */
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
