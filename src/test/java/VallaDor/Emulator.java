package VallaDor;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** Starts the MIDlet on MicroEmulator's headless device, and drives a Game as GameCanvas does. */
final class Emulator {

	static GameCanvas start() throws Exception {
		if (CatMID.game == null)
			Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "128", "128",
					"VallaDor.CatMID" });
		waitFor(() -> CatMID.game != null);
		return CatMID.game;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertTrue(condition.getAsBoolean());
	}

	static Object get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A new game, as 新的历程 starts it, with no wild pet on the way unless a test asks. */
	static Game newGame() throws Exception {
		Game game = new Game(Font.getDefaultFont(), start());
		game.loadWorld();
		game.random = fixed(1);
		return game;
	}

	/** A Random whose nextInt() always answers value. */
	static Random fixed(final int value) {
		return new Random() {
			public int nextInt() {
				return value;
			}
		};
	}

	/** Keys as GameCanvas hands them on: 0-3 directions, 4 left soft, 5 right soft. */
	static void keys(Game game, int... keys) {
		for (int k : keys) {
			game.handleKey(k);
			game.releaseKey();
		}
	}

	/** Holds a direction for the updates that walk the given number of tiles. */
	static void walk(Game game, int dir, int tiles) {
		game.handleKey(dir);
		for (int i = 0; i < tiles * game.tileWidth / game.player.stepSize; i++)
			game.update(CatMID.game);
		game.releaseKey();
	}

	/** Puts the player on a map's tile, facing dir. */
	static void at(Game game, int mapId, int x, int y, int dir) {
		game.mapId = mapId;
		game.player.setGridPos(x, y);
		game.player.direction = dir;
	}

	/** The message on screen, or null. */
	static String message(Game game) {
		MessageBox.TextLine line = (MessageBox.TextLine) get(game.messageBox, "cursor");
		return line == null ? null : line.text;
	}

	static void paint(Game game) {
		game.paint(Image.createImage(128, 128).getGraphics());
	}
}
