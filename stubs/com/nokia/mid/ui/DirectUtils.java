/*
 * Stand-in for the Nokia UI API's DirectUtils: hands out a DirectGraphics drawing on a MIDP
 * Graphics. The polygon is filled scanline by scanline (even-odd rule) with drawRGB, so the
 * ARGB colour is blended over what is already drawn.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {

	private DirectUtils() {
	}

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb) {
				int top = Integer.MAX_VALUE;
				int bottom = Integer.MIN_VALUE;
				for (int i = 0; i < n; i++) {
					top = Math.min(top, ys[yOff + i]);
					bottom = Math.max(bottom, ys[yOff + i]);
				}
				int[] cross = new int[n];
				for (int y = top; y < bottom; y++) {
					// edges crossing the middle of this row, sorted left to right
					int count = 0;
					for (int i = 0; i < n; i++) {
						int x1 = xs[xOff + i], y1 = ys[yOff + i];
						int x2 = xs[xOff + (i + 1) % n], y2 = ys[yOff + (i + 1) % n];
						if ((y1 <= y) != (y2 <= y)) {
							int x = x1 + (int) ((2L * (y - y1) + 1) * (x2 - x1) / (2L * (y2 - y1)));
							int k = count++;
							while (k > 0 && cross[k - 1] > x) {
								cross[k] = cross[k - 1];
								k--;
							}
							cross[k] = x;
						}
					}
					for (int i = 0; i + 1 < count; i += 2) {
						int w = cross[i + 1] - cross[i];
						if (w > 0) {
							int[] row = new int[w];
							for (int k = 0; k < w; k++) {
								row[k] = argb;
							}
							g.drawRGB(row, 0, w, cross[i], y, w, 1, true);
						}
					}
				}
			}
		};
	}
}
