/*
 * Stand-in for the Nokia UI API's DirectUtils: hands out a DirectGraphics drawing on a MIDP
 * Graphics. The polygon is filled scanline by scanline (even-odd rule) into an ARGB image of its
 * bounding box, and that image is drawn, so the colour is blended over what is already drawn.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectUtils {

	private DirectUtils() {
	}

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb) {
				int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE;
				int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
				for (int i = 0; i < n; i++) {
					left = Math.min(left, xs[xOff + i]);
					right = Math.max(right, xs[xOff + i]);
					top = Math.min(top, ys[yOff + i]);
					bottom = Math.max(bottom, ys[yOff + i]);
				}
				if (right <= left || bottom <= top) {
					return;
				}
				int w = right - left;
				int[] pixels = new int[w * (bottom - top)];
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
						for (int x = cross[i]; x < cross[i + 1]; x++) {
							pixels[(y - top) * w + x - left] = argb;
						}
					}
				}
				g.drawImage(Image.createRGBImage(pixels, w, bottom - top, true), left, top,
						Graphics.TOP | Graphics.LEFT);
			}
		};
	}
}
