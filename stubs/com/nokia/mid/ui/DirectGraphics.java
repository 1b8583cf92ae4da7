/*
 * Stand-in for the Nokia UI API's DirectGraphics: only the polygon fill the game calls.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

	/**
	 * Fills the polygon of n points (xs[xOff..], ys[yOff..]) with an ARGB colour, alpha blended.
	 */
	void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb);
}
