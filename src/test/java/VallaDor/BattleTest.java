/*
 * Drives battles through Game's own key and update calls, with fixed random numbers so every roll
 * is known. wildBattle puts the player next to grass on map 0, forces an encounter with roll 0,
 * then sets later rolls to 1. attack picks the first skill and runs one update. readMessages
 * presses the confirm key until the message box closes. The tests cover damage, elements,
 * statuses, switching pets, cages, items, rewards, fallen pets and the masters' order.
 */
package VallaDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Wild pets, skills, items in battle, rewards and the five masters. */
public class BattleTest {

	/** Steps onto grass with the encounter roll forced, and reads the greeting. */
	private static Game wildBattle() throws Exception {
		// Roll 0 also picks species 0, so the enemy is a 灰毛鼠.
		Game game = Emulator.newGame();
		game.random = Emulator.fixed(0);
		// Tile (3, 4) below is grass, a ',' in MAPS.
		Emulator.at(game, 0, 3, 3, 1);
		Emulator.walk(game, 1, 1);
		// From here on, rolls of 1 stop further encounters and decide which skill the enemy uses.
		game.random = Emulator.fixed(1);
		game.messageBox.hide();
		return game;
	}

	/** The first skill (撞击) on the player's turn, then the update that applies it. */
	private static void attack(Game game) {
		// The first 4 opens the skill menu and the second picks its first entry. The hit waits
		// while a message is open, so battleState stays 2.
		Emulator.keys(game, 4, 4);
		game.update(CatMID.game);
	}

	private static void readMessages(Game game) {
		while (game.messageBox.active)
			Emulator.keys(game, 4);
	}

	@Test
	public void wildPetAppearsOnGrass() throws Exception {
		Game game = Emulator.newGame();
		game.random = Emulator.fixed(0);
		Emulator.at(game, 0, 3, 3, 1);
		Emulator.walk(game, 1, 1);
		assertEquals(1, game.mode);
		assertEquals("野生的" + game.speciesNames[0] + "出现了", Emulator.message(game));
		// The roll of 0 subtracts nothing from the starting pet's level of 5.
		assertEquals(5, game.enemyPet.level);
		assertSame(game.player.defaultPet, game.battlePet);
		assertNotNull(game.battleImage);
		Emulator.paint(game);
	}

	@Test
	public void skillsHitAndTheEnemyAnswersByTheSameRule() throws Exception {
		Game game = wildBattle();
		attack(game);
		int dealt = game.enemyPet.maxHp - game.enemyPet.hp;
		assertTrue(dealt > 0);
		assertEquals(2, game.battleState);
		assertSame(game.battlePet, game.damageTarget);
		assertTrue(!game.menu.active);
		readMessages(game);
		game.update(CatMID.game);
		// the same species at the same level
		assertEquals(dealt, game.battlePet.maxHp - game.battlePet.hp);
		assertEquals(0, game.battleState);
	}

	@Test
	public void typesFollowTheFiveElements() throws Exception {
		Game game = Emulator.newGame();
		// 灰毛鼠 is 金, 田鼠 木, 火鼠 火
		assertEquals(4, game.typeMultiplier(1, 0));
		assertEquals(1, game.typeMultiplier(0, 1));
		// 火鼠 is 火, and OVERCOMES[3] is 0 (金), so the result is 4. Between two 金 pets, below, it is
		// 2.
		assertEquals(4, game.typeMultiplier(0, 8));
		assertEquals(2, game.typeMultiplier(0, 9));
	}

	@Test
	public void statusesCostTurnsAndSkillsCostMp() throws Exception {
		Game game = wildBattle();
		Pet mine = game.battlePet;
		mine.learnSkill(5);
		game.refreshBattle();
		game.messageBox.hide();
		// 催眠曲: the enemy sleeps and loses its turn
		Emulator.keys(game, 4, 1, 4);
		game.update(CatMID.game);
		assertEquals(2, game.enemyPet.status);
		assertEquals(1, game.enemyPet.statusTurns);
		assertEquals(0, game.battleState);
		assertEquals(mine.maxHp, mine.hp);

		// asleep, the player's pet loses its turn to the enemy
		readMessages(game);
		game.enemyPet.status = 0;
		mine.status = 2;
		mine.statusTurns = 2;
		// Key 4 with a sleeping pet takes the lost-turn branch of handleKey: one turn is used up
		// and the enemy's hit is left pending.
		Emulator.keys(game, 4);
		assertEquals(1, mine.statusTurns);
		assertEquals(2, game.battleState);
		assertSame(mine, game.damageTarget);

		readMessages(game);
		game.update(CatMID.game);
		readMessages(game);
		mine.status = 0;
		mine.mp = 0;
		Emulator.keys(game, 4, 1, 4);
		assertEquals("法力不够了，喝点米酒提提神吧", Emulator.message(game));
		assertEquals(0, game.battleState);
	}

	@Test
	public void battlePetCanBeSwitchedButNotToOneDown() throws Exception {
		Game game = wildBattle();
		Pet first = game.battlePet;
		Pet second = new Pet((byte) 2, (byte) 5, true, game);
		game.player.capture(second);
		second.learnSkill(19);
		game.messageBox.hide();
		Emulator.keys(game, 5, 1, 4, 4);
		assertEquals(game.speciesNames[0] + "已经在战斗中了", Emulator.message(game));
		game.messageBox.hide();
		Emulator.keys(game, 3, 4);
		assertSame(second, game.battlePet);
		assertEquals(2, game.skillMenu.childCount);

		game.messageBox.hide();
		first.status = 1;
		Emulator.keys(game, 5, 1, 4, 4);
		assertEquals(game.speciesNames[0] + "不能参加战斗", Emulator.message(game));
		assertSame(second, game.battlePet);
	}

	@Test
	public void cagesCatchWeakWildPetsOnly() throws Exception {
		Game game = wildBattle();
		game.itemCounts[4] = 2;
		// at full HP the cage fails and the enemy moves
		game.random = Emulator.fixed(50);
		Emulator.keys(game, 5, 1, 1, 4, 4, 4);
		assertEquals(game.speciesNames[0] + "挣脱了", Emulator.message(game));
		assertEquals(2, game.battleState);
		assertSame(game.battlePet, game.damageTarget);

		readMessages(game);
		game.update(CatMID.game);
		readMessages(game);
		Pet wild = game.enemyPet;
		// At 1 HP the chance is well above 50, so the same roll catches.
		wild.hp = 1;
		Emulator.keys(game, 5, 1, 1, 4, 4, 4);
		assertEquals(0, game.mode);
		assertEquals(2, game.player.heldCount);
		assertSame(wild, game.player.heldHead.next);
		// Both cages were used, the failed throw and the catch.
		assertEquals(0, game.itemCounts[4]);
	}

	@Test
	public void itemsInBattleHealOrFleeHome() throws Exception {
		Game game = wildBattle();
		game.battlePet.hp = 10;
		game.itemCounts[0] = 1;
		game.itemCounts[7] = 1;
		Emulator.keys(game, 5, 1, 1, 4, 4, 4);
		// 10 + 50 from 止血草.
		assertEquals(60, game.battlePet.hp);
		assertEquals(2, game.battleState);

		readMessages(game);
		game.update(CatMID.game);
		readMessages(game);
		// The same keys now reach 回城符, because 止血草 is used up.
		Emulator.keys(game, 5, 1, 1, 4, 4, 4);
		assertEquals(0, game.mode);
		assertEquals(5, game.mapId);
	}

	@Test
	public void winningPaysAndShowsTheVictory() throws Exception {
		Game game = wildBattle();
		game.enemyPet.hp = 1;
		attack(game);
		readMessages(game);
		assertEquals(2, game.mode);
		game.update(CatMID.game);
		assertEquals(0, game.mode);
		assertEquals("战斗胜利", game.statusPanel.title);
		// 150 = level 5 × 30. The money is the starting 1000 + 5 × 10.
		assertEquals("150", game.statusPanel.rowValues[0]);
		assertEquals(1050, game.player.money);
		assertEquals(150, game.battlePet.exp);
		assertEquals(1, game.player.winCount);
		Emulator.paint(game);
	}

	@Test
	public void petsDownBringTheNextOneOrSendThePlayerHome() throws Exception {
		Game game = wildBattle();
		Pet first = game.battlePet;
		Pet second = new Pet((byte) 2, (byte) 5, true, game);
		game.player.capture(second);
		game.messageBox.hide();
		// The enemy's answer to this attack knocks out the first pet during the update.
		first.hp = 1;
		attack(game);
		readMessages(game);
		game.update(CatMID.game);
		assertEquals(1, first.status);
		assertSame(second, game.battlePet);
		assertEquals(game.speciesNames[2] + "上阵了", lastMessage(game));

		readMessages(game);
		second.hp = 1;
		attack(game);
		readMessages(game);
		game.update(CatMID.game);
		assertEquals(0, game.mode);
		assertEquals(5, game.mapId);
		assertEquals(1, game.player.loseCount);
		// Going home after every pet falls restores even the pet that fell first.
		assertEquals(first.maxHp, first.hp);
		assertEquals(0, second.status);
	}

	private static String lastMessage(Game game) {
		MessageBox.TextLine line = (MessageBox.TextLine) Emulator.get(game.messageBox, "tail");
		return line.text;
	}

	@Test
	public void mastersFightInOrderWithTheirTeams() throws Exception {
		Game game = Emulator.newGame();
		// Each hit is enough to bring an enemy pet down.
		game.player.heldHead.attack = 500;
		// master 1 waits for master 0
		Emulator.at(game, 0, 6, 7, 3);
		Emulator.keys(game, 5);
		assertEquals(game.bossInfo[2][0] + ":" + game.bossInfo[2][2], Emulator.message(game));
		assertEquals(0, game.mode);

		game.messageBox.hide();
		// Faces the tile marked 1 in row 6 of MAPS, master 0.
		Emulator.at(game, 0, 8, 7, 0);
		Emulator.keys(game, 5);
		assertEquals(1, game.mode);
		assertEquals(game.bossInfo[1][0] + ":" + game.bossInfo[1][1], Emulator.message(game));
		Pet firstOfTeam = game.enemyPet;
		readMessages(game);
		attack(game);
		assertEquals(1, firstOfTeam.status);
		assertEquals(game.bossInfo[1][0] + "派出了" + game.speciesNames[4], lastMessage(game));
		readMessages(game);
		attack(game);
		readMessages(game);
		game.update(CatMID.game);
		assertEquals(1, game.bossDefeated[0]);
		assertNull(game.bossQueue);

		// beaten, master 0 does not fight again
		game.statusPanel.hide();
		Emulator.keys(game, 5);
		assertEquals(0, game.mode);

		// master 3 asks for a 皓月鼠
		game.bossDefeated[1] = 1;
		game.bossDefeated[2] = 1;
		// Faces the tile marked 4 in row 9 of MAPS; bossInfo row 4 belongs to master 3.
		Emulator.at(game, 0, 6, 8, 1);
		Emulator.keys(game, 5);
		assertEquals(game.bossInfo[4][0] + ":想挑战我，先要培养一只皓月鼠", Emulator.message(game));
		game.messageBox.hide();
		// Index 16 is 皓月鼠, the species the master asks for.
		game.player.flags[16] = 1;
		Emulator.keys(game, 5);
		assertEquals(1, game.mode);
		assertEquals(3, game.bossQueue.index);
	}
}
