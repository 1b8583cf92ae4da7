/*
 * Stand-in for the Nokia UI API's Sound, the phone's tone player (a device, not rebuilt here):
 * it keeps its data and gain and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;

	private final byte[] data;
	private final int type;
	private int gain;

	public Sound(byte[] data, int type) {
		this.data = data;
		this.type = type;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}

	public void play(int loop) {
	}
}
