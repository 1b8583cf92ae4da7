package VallaDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** 新的历程, the world, walking and the game menu. */
public class GameTest {

	@Test
	public void newGameStartsAtHomeWithAStarterPet() throws Exception {
		GameCanvas.loading = true;
		Game game = Emulator.newGame();
		assertFalse(GameCanvas.loading);
		assertEquals(5, game.mapId);
		assertEquals(0, game.mode);
		assertEquals(1, game.player.heldCount);
		assertSame(game.player.heldHead, game.player.defaultPet);
		assertEquals(1, game.player.flags[game.player.heldHead.species]);
		assertEquals(1000, game.player.money);
		assertFalse(game.menu.active);
	}

	@Test
	public void walksTileByTileThroughDoorsAndTurnsAtWalls() throws Exception {
		Game game = Emulator.newGame();
		// two tiles up, then the wall: only a turn; the counter on the right turns too
		Emulator.walk(game, 0, 3);
		assertEquals(3, game.player.gridX);
		assertEquals(1, game.player.gridY);
		assertEquals(2 + 24, game.player.pixelY);
		Emulator.walk(game, 3, 1);
		assertEquals(3, game.player.direction);
		assertEquals(5 + 3 * 24, game.player.pixelX);
		// down through the door into the field
		Emulator.walk(game, 1, 4);
		assertEquals(0, game.mapId);
		assertEquals(3, game.player.gridX);
		assertEquals(3, game.player.gridY);
		// the camera keeps the player in view within the map's edges
		Emulator.walk(game, 3, 6);
		Emulator.paint(game);
		assertEquals(64 - (game.player.pixelX + 6), game.offsetX);
		Emulator.walk(game, 2, 8);
		Emulator.paint(game);
		assertEquals(0, game.offsetX);
	}

	@Test
	public void gameMenuShowsThePlayerAndThePets() throws Exception {
		Game game = Emulator.newGame();
		Pet second = new Pet((byte) 1, (byte) 3, true, game);
		game.player.capture(second);
		game.messageBox.hide();

		// 个人信息
		Emulator.keys(game, 4, 4);
		assertTrue(game.statusPanel.visible);
		assertEquals("2", game.statusPanel.rowValues[1]);
		assertEquals("1000", game.statusPanel.rowValues[4]);
		Emulator.paint(game);
		Emulator.keys(game, 5);
		assertFalse(game.statusPanel.visible);

		// 察看宠物: right to the second pet, then 默认参战
		Emulator.keys(game, 1, 4);
		assertTrue(game.infoPanel.visible);
		Emulator.keys(game, 3);
		assertSame(second, game.infoPanel.current);
		Emulator.paint(game);
		Emulator.keys(game, 4, 1, 4);
		assertSame(second, game.player.defaultPet);
		assertFalse(game.infoPanel.visible);
	}

	@Test
	public void aLargerScreenShowsTheMapAndThePetPanel() throws Exception {
		Emulator.start();
		GameCanvas.screenWidth = 240;
		GameCanvas.screenHeight = 320;
		try {
			Game game = Emulator.newGame();
			Image screen = Image.createImage(240, 320);
			// the home map is smaller than the screen
			game.paint(screen.getGraphics());
			// 察看宠物, scrolled to its end
			Emulator.keys(game, 4, 1, 4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
			game.paint(screen.getGraphics());
			// the first row's label is drawn inside the panel, centred at (56, 96), not only its blue
			int[] row = new int[40 * 12];
			screen.getRGB(row, 0, 40, 76, 96 + 10 + 18, 40, 12);
			boolean text = false;
			for (int p : row)
				text |= (p & 0xffffff) != 0x064d76;
			assertTrue(text);
		} finally {
			GameCanvas.screenWidth = 128;
			GameCanvas.screenHeight = 128;
		}
	}

	@Test
	public void collectionShowsEachSpeciesOnceObtained() throws Exception {
		Game game = Emulator.newGame();
		TreeNode collection = game.menu.rootItem.firstChild.next.next.next;
		Emulator.keys(game, 4, 1, 1, 1, 4);
		assertTrue(collection.firstChild.enabled);
		assertFalse(collection.firstChild.next.enabled);

		game.player.capture(new Pet((byte) 1, (byte) 3, true, game));
		game.messageBox.hide();
		Emulator.keys(game, 5, 1, 1, 1, 4);
		assertTrue(collection.firstChild.next.enabled);
		Emulator.keys(game, 1, 4);
		assertTrue(game.statusPanel.visible);
		assertEquals(game.speciesNames[1], game.statusPanel.title);
		Emulator.paint(game);
	}

	@Test
	public void leavingTheGameGoesBackToTheMainMenu() throws Exception {
		Game game = Emulator.newGame();
		assertFalse(game.update(CatMID.game));
		Emulator.keys(game, 4, 1, 1, 1, 1, 4, 1, 1, 1, 1, 4);
		assertTrue(game.update(CatMID.game));
	}
}
