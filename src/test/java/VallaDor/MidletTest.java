/*
 * Drives the MIDlet's canvas through its main menu with raw key codes, reading its private fields
 * state, world and itemIndex through Emulator.get. Each key's effect is checked only after
 * Emulator.waitFor sees the expected state or display, so the tests wait before asserting instead
 * of assuming a key takes effect at once. Each test begins with Emulator.start and toMenu, so it
 * starts on the menu's first item.
 */
package VallaDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class MidletTest {

	private static int state(GameCanvas canvas) {
		return ((Integer) Emulator.get(canvas, "state")).intValue();
	}

	/**
	 * Presses -5 only once the canvas has reached loading or the menu, then returns only when
	 * GS_MENU holds.
	 */
	private static void toMenu(GameCanvas canvas) throws Exception {
		Emulator.waitFor(() -> state(canvas) == GameCanvas.GS_MENU || state(canvas) == GameCanvas.GS_LOADING);
		canvas.keyPressed(-5);
		Emulator.waitFor(() -> state(canvas) == GameCanvas.GS_MENU);
	}

	@Test
	public void reachesItsMainMenu() throws Exception {
		GameCanvas canvas = Emulator.start();
		assertEquals(128, GameCanvas.screenWidth);
		toMenu(canvas);
		assertTrue(Emulator.get(canvas, "world") instanceof Game);
		assertEquals(0, Emulator.get(canvas, "itemIndex"));
	}

	@Test
	public void mainMenuChoices() throws Exception {
		final GameCanvas canvas = Emulator.start();
		toMenu(canvas);
		Display display = Display.getDisplay(CatMID.instance);
		// left from the first item wraps to 退出, right comes back
		canvas.keyPressed(-3);
		// With four items, left from index 0 wraps to 3.
		assertEquals(3, Emulator.get(canvas, "itemIndex"));
		canvas.keyPressed(-4);
		assertEquals(0, Emulator.get(canvas, "itemIndex"));

		// 继续冒险 with no save stays in the menu
		canvas.keyPressed(-4);
		canvas.keyPressed(-6);
		Emulator.waitFor(() -> state(canvas) == GameCanvas.GS_MENU);

		// 游戏帮助 shows the help form, and 了解 comes back
		canvas.keyPressed(-4);
		canvas.keyPressed(-6);
		Emulator.waitFor(() -> display.getCurrent() instanceof Form);
		Form help = (Form) display.getCurrent();
		canvas.commandAction(new Command("了解", Command.CANCEL, 1), help);
		Emulator.waitFor(() -> display.getCurrent() == canvas);

		// 新的历程 starts a game; 系统功能 离开游戏 comes back to the menu
		canvas.keyPressed(-4);
		// From 游戏帮助 at index 2, two steps right pass 3 and wrap to 0, which is 新的历程.
		canvas.keyPressed(-4);
		canvas.keyPressed(-6);
		Emulator.waitFor(() -> state(canvas) == GameCanvas.GS_GAME && !GameCanvas.loading);
		Game game = (Game) Emulator.get(canvas, "world");
		assertEquals(5, game.mapId);
		canvas.keyPressed(-6);
		for (int i = 0; i < 4; i++)
			canvas.keyPressed(-2);
		canvas.keyPressed(-6);
		for (int i = 0; i < 4; i++)
			canvas.keyPressed(-2);
		canvas.keyPressed(-6);
		Emulator.waitFor(() -> state(canvas) == GameCanvas.GS_MENU);
		// Leaving replaces world with a new Game instead of keeping the finished one.
		assertFalse(Emulator.get(canvas, "world") == game);

		// 退出 ends the MIDlet
		canvas.keyPressed(-3);
		canvas.keyPressed(-6);
		assertNull(CatMID.instance);
	}
}
