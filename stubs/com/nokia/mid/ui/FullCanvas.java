/*
 * Stand-in for the Nokia UI API's FullCanvas (no registry serves the Nokia UI API): an abstract
 * Canvas that switches itself to full screen. Only what the game calls is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
