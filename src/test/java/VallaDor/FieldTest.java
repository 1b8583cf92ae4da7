/*
 * Checks field actions started with the confirm keys on set tiles: picking up items, using and
 * equipping items from the menu, the return-home item, the shop counter, the jar, the bed and
 * cutting trees. Emulator.at puts the player on a chosen map tile facing a given way, so one key
 * press reaches that tile's action.
 */
package VallaDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Things to pick up, items, the shop, home and trees. */
public class FieldTest {

	@Test
	public void picksUpOnceWhatLiesAhead() throws Exception {
		Game game = Emulator.newGame();
		// Faces the '*' tile at (13, 2) of map 0.
		Emulator.at(game, 0, 13, 3, 0);
		Emulator.keys(game, 5);
		assertEquals(1, game.itemCounts[1]);
		// getTile takes the row first: the picked-up tile now reads 30.
		assertEquals(30, game.getTile(2, 13));
		assertEquals("捡到1个" + game.itemTable[1][0], Emulator.message(game));
		// Pressing again on the emptied tile gives nothing.
		Emulator.keys(game, 5, 5);
		assertEquals(1, game.itemCounts[1]);
	}

	@Test
	public void itemsAreUsedOnAChosenPetOrEquipped() throws Exception {
		Game game = Emulator.newGame();
		Pet pet = game.player.heldHead;
		pet.hp = 10;
		game.itemCounts[0] = 1;
		game.itemCounts[4] = 1;
		game.itemCounts[8] = 1;
		// 道具信息, 止血草, 是, the pet
		Emulator.keys(game, 4, 1, 1, 4, 4);
		assertTrue(game.choiceDialog.visible);
		Emulator.keys(game, 4);
		assertTrue(game.infoPanel.visible);
		Emulator.keys(game, 4);
		assertEquals(60, pet.hp);
		assertEquals(0, game.itemCounts[0]);
		assertTrue(game.menu.active);

		// 竹笼 is for battles only
		game.messageBox.hide();
		Emulator.keys(game, 4);
		assertEquals("无法使用", Emulator.message(game));

		// 水灵珠 is equipped, and 卸下装备 gives it back
		game.messageBox.hide();
		Emulator.keys(game, 1, 4, 4, 4);
		assertEquals(8, pet.equip);
		assertEquals(0, game.itemCounts[8]);
		game.messageBox.hide();
		Emulator.keys(game, 5, 5, 4, 1, 4, 4, 4);
		assertEquals(0, pet.equip);
		assertEquals(1, game.itemCounts[8]);
	}

	@Test
	public void returnHomeItemTakesThePlayerHomeButNotAtHome() throws Exception {
		Game game = Emulator.newGame();
		game.itemCounts[7] = 1;
		// At home, on map 5, the item is refused and the count stays the same.
		Emulator.keys(game, 4, 1, 1, 4, 4, 4);
		assertEquals("在家里就不要用这个了吧...", Emulator.message(game));
		assertEquals(1, game.itemCounts[7]);

		game.messageBox.hide();
		Emulator.keys(game, 5, 5);
		// Out in the field the same keys do take the player home.
		Emulator.at(game, 0, 6, 9, 1);
		Emulator.keys(game, 4, 1, 1, 4, 4, 4);
		assertEquals(5, game.mapId);
		assertEquals(0, game.itemCounts[7]);
		assertFalse(game.menu.active);
	}

	@Test
	public void shopSellsWhileTheMoneyLasts() throws Exception {
		Game game = Emulator.newGame();
		// Faces the shop's 'C' counter at (3, 1) of map 8.
		Emulator.at(game, 8, 3, 2, 0);
		Emulator.keys(game, 5);
		assertTrue(game.menu.active);
		Emulator.keys(game, 4, 4);
		assertEquals(1000 - game.prices[0], game.player.money);
		assertEquals(1, game.itemCounts[0]);

		game.player.money = game.prices[0] - 1;
		Emulator.keys(game, 4, 4);
		assertEquals("钱不够.....", Emulator.message(game));
		assertEquals(1, game.itemCounts[0]);
	}

	@Test
	public void jarAtHomeStoresAndReturnsPets() throws Exception {
		Game game = Emulator.newGame();
		Pet second = new Pet((byte) 1, (byte) 3, true, game);
		game.player.capture(second);
		game.messageBox.hide();
		// Faces the jar 'J' at (1, 1) of the home map.
		Emulator.at(game, 5, 1, 2, 0);
		Emulator.keys(game, 5, 4, 4);
		assertEquals(1, game.player.heldCount);
		assertEquals(1, game.player.bagCount);
		// the last pet in hand stays
		Emulator.keys(game, 4);
		assertEquals("至少要留一只在身上，不然碰到妖怪会挂的...", Emulator.message(game));
		game.messageBox.hide();
		Emulator.keys(game, 1, 4, 4);
		assertEquals(2, game.player.heldCount);
		assertEquals(0, game.player.bagCount);

		// a jar away from home is empty
		game.messageBox.hide();
		game.menu.active = false;
		Emulator.at(game, 0, 6, 9, 0);
		// setTile takes the column first; 29 is the code that the jar character 'J' loads as.
		game.setTile(6, 8, 29);
		Emulator.keys(game, 5);
		assertEquals("罐子是空的...", Emulator.message(game));
	}

	@Test
	public void bedAtHomeRestoresThePets() throws Exception {
		Game game = Emulator.newGame();
		Pet pet = game.player.heldHead;
		pet.hp = 1;
		pet.status = 3;
		// Faces the 'C' tile at (4, 1) of the home map, which acts as the bed.
		Emulator.at(game, 5, 4, 2, 0);
		Emulator.keys(game, 5, 4);
		assertEquals(pet.maxHp, pet.hp);
		assertEquals(0, pet.status);
		assertEquals("状态都恢复了...", Emulator.message(game));
	}

	@Test
	public void treesFallOnlyToBladeSlash() throws Exception {
		Game game = Emulator.newGame();
		// Faces the tree at (13, 10), shown as code 2.
		Emulator.at(game, 0, 13, 9, 1);
		Emulator.keys(game, 5, 4);
		assertEquals("没有人会利刃斩...", Emulator.message(game));
		assertEquals(2, game.getTile(10, 13));

		game.messageBox.hide();
		game.player.heldHead.learnSkill(19);
		game.messageBox.hide();
		Emulator.keys(game, 5, 4);
		assertEquals("树被砍掉了...", Emulator.message(game));
		assertEquals(0, game.getTile(10, 13));
		game.messageBox.hide();
		// With the tree gone, walking two tiles moves from row 9 through 10 to the open tile in
		// row 11.
		Emulator.walk(game, 1, 2);
		assertEquals(11, game.player.gridY);
	}
}
