/*
 * Checks the record-store round trip. One test changes position, money, experience, a second pet's
 * state, item counts and boss flags, saves through the game menu, then loads into a fresh Game and
 * compares field by field. The other removes the store, then confirms that loading reports false
 * and leaves the running game untouched.
 */
package VallaDor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** 保存游戏 and 读取游戏 through the record store. */
public class SaveTest {

	@Test
	public void savedGameComesBackAsItWas() throws Exception {
		Game game = Emulator.newGame();
		Pet second = new Pet((byte) 6, (byte) 12, true, game);
		game.player.capture(second);
		second.equip(8);
		second.hp = 33;
		second.evolvePoints = 7;
		game.player.money = 345;
		game.player.addExp(150);
		game.itemCounts[2] = 4;
		game.bossDefeated[0] = 1;
		game.messageBox.hide();
		Emulator.at(game, 0, 13, 3, 0);
		Emulator.keys(game, 5);
		game.messageBox.hide();
		// 系统功能, 保存游戏
		Emulator.keys(game, 4, 1, 1, 1, 1, 4, 1, 1, 4);

		// A fresh Game has no player until loadSavedGame succeeds, so every check reads what the
		// save restored.
		Game loaded = new Game(Font.getDefaultFont(), CatMID.game);
		assertTrue(loaded.loadSavedGame());
		assertEquals(0, loaded.mapId);
		assertEquals(13, loaded.player.gridX);
		assertEquals(3, loaded.player.gridY);
		assertEquals(345, loaded.player.money);
		assertEquals(game.player.rankName, loaded.player.rankName);
		assertEquals(1, loaded.player.winCount);
		assertEquals(2, loaded.player.heldCount);
		Pet pet = loaded.player.heldHead.next;
		assertEquals(6, pet.species);
		assertEquals(12, pet.level);
		assertEquals(33, pet.hp);
		assertEquals(7, pet.evolvePoints);
		assertEquals(8, pet.equip);
		assertEquals(second.skillCount, pet.skillCount);
		assertArrayEquals(game.itemCounts, loaded.itemCounts);
		assertArrayEquals(game.bossDefeated, loaded.bossDefeated);
		assertEquals(30, loaded.getTile(2, 13));
	}

	@Test
	public void withNoSaveNothingChanges() throws Exception {
		Emulator.start();
		try {
			// Deleting throws when no store exists yet; either way, no save is left.
			RecordStore.deleteRecordStore("VallaDor");
		} catch (Exception none) {
		}
		Game game = new Game(Font.getDefaultFont(), CatMID.game);
		assertFalse(game.loadSavedGame());
		assertNull(game.player);

		Game playing = Emulator.newGame();
		playing.player.money = 7;
		// One step past 保存游戏 in 系统功能; with no save, money and map stay as they were.
		Emulator.keys(playing, 4, 1, 1, 1, 1, 4, 1, 1, 1, 4);
		assertEquals(7, playing.player.money);
		assertEquals(5, playing.mapId);
	}
}
