/*
 * Runs the world map and the battles. update moves the player a few pixels per frame toward the
 * next tile, or applies a waiting attack. handleKey gives each key to the topmost open dialog,
 * message, panel or menu, and only then to walking or the battle turn. paint draws the map or the
 * battle scene and puts those overlays on top. A battle keeps two pets and a pending hit
 * (damageTarget, pendingDamage, attackEffect); resolveAttack applies that hit once the message box
 * is closed. saveGame and loadSavedGame write and read the same fields in the same order into
 * record 1 of one record store.
 */
package VallaDor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 类: Game
 * 功能: 游戏主体, 保存地图、玩家、战斗和全部数据表, 把按键分给打开的菜单和面板
 * 成员描述:
 *       1.mode -0行走, 1战斗, 2战斗结束
 *       2.mapId -当前地图: 0野外, 5家, 8商店
 */
public final class Game {
	Font font;
	GameCanvas canvas;
	Random random;

	Image arrowImage;	//光标和箭头
	Image markImage;	//默认参战标记
	Image playerImage;
	Image tileImage;	//地图块, 每块24x24排成一行
	Image battleImage;	//我方战斗宠物的图片
	Image enemyImage;	//敌方宠物的图片

	MessageBox messageBox;
	ChoiceDialog choiceDialog;
	StatusPanel statusPanel;
	PetInfoPanel infoPanel;
	GameMenu menu;
	Player player;

	int mode;
	int mapId;
	/**
	 * Indexed maps[mapId][row][column]. Only ids 0, 5 and 8 get a layout from MAPS; the other
	 * entries stay null, and the save and load loops skip them.
	 */
	byte[][][] maps;
	int tileWidth = 24;
	int tileHeight = 24;
	/**
	 * Screen position of the map's top-left pixel, worked out again by camera on every walking
	 * frame.
	 */
	int offsetX;
	int offsetY;
	/**
	 * update returns this on every frame.
	 */
	boolean exitRequested;

	/** 行走: heldDir是按住的方向, walkLeft是走到下一格还差的像素 */
	private int heldDir = -1;
	/**
	 * Direction of the step in progress, indexing DX and DY.
	 */
	private int walkDir;
	/**
	 * Set to tileWidth when a step starts, and counted down by stepSize on each frame.
	 */
	private int walkLeft;

	/**
	 * Index b is master b; enemyDown sets it to 1 when that master's last pet falls. Saved and
	 * loaded as 5 raw bytes.
	 */
	byte[] bossDefeated = new byte[5];
	PetQueue bossQueue;	//道场主人的队伍, 野外战斗时为null
	Pet battlePet;
	Pet enemyPet;
	/**
	 * damageTarget through attackEffectParam describe one pending hit, which resolveAttack applies
	 * while battleState is 2.
	 */
	Pet damageTarget;
	int pendingDamage;
	int attackEffect;
	int attackEffectParam;
	int battleState;	//0轮到玩家, 2有一次攻击等待结算
	Object pendingAction;
	TreeNode skillMenu;
	/**
	 * Kept from enemyDown until the mode 2 frame of update shows them in the victory panel.
	 */
	private int winExp;
	private int winMoney;

	/**
	 * DX and DY are indexed by direction: 0 up, 1 down, 2 left, 3 right, the same order as step's
	 * switch.
	 */
	private static final int[] DX = { 0, 0, -1, 1 };
	private static final int[] DY = { -1, 1, 0, 0 };

	/** 地图: 每个字符是一块, 由TILE_CHARS对应到TILE_CODES */
	private static final String TILE_CHARS = ".#T,D*JC12345";
	/**
	 * A character's code sits at its index in TILE_CHARS. For example ',' is at index 3 and gives
	 * 3, which update lets the player walk onto and arrive treats as an encounter tile.
	 */
	private static final byte[] TILE_CODES = { 0, 1, 2, 3, 4, 13, 29, 39, 49, 50, 51, 52, 53 };
	/**
	 * The index is the map id. The row width comes from row 0, so every row of a map must have the
	 * same length.
	 */
	private static final String[][] MAPS = {
			{ "TTTTTTTTTTTTTTTT", "T.###....###...T", "T.#D#....#D#.*.T", "T..............T",
					"T.,,,,...,,,,..T", "T.,,*,...,,,,..T", "T.,,,,..1..*...T", "T......2.......T",
					"T..3.....,,,,..T", "T.....4..,,*,..T", "T*.......,,,,TTT", "T..,,,.....TT.TT",
					"T..,,,.....T.5.T", "TTTTTTTTTTTTTTTT" },
			null, null, null, null,
			{ "#######", "#J..C.#", "#.....#", "#.....#", "#.....#", "###D###" },
			null, null,
			{ "#######", "#CCCCC#", "#.....#", "#.....#", "###D###" } };
	/** 门: 所在地图, x, y, 通往的地图, x, y */
	private static final int[][] DOORS = { { 0, 3, 2, 5, 3, 4 }, { 5, 3, 5, 0, 3, 3 },
			{ 0, 10, 2, 8, 3, 3 }, { 8, 3, 4, 0, 10, 3 } };

	String[] speciesNames = { "灰毛鼠", "田鼠", "竹鼠", "夜行鼠", "沙鼠", "水鼠", "月影鼠", "石鼠", "火鼠",
			"金鼠", "铁甲鼠", "青藤鼠", "刃竹鼠", "虚日鼠", "岩鼠", "潮汐鼠", "皓月鼠" };
	/** 生命, 法力, 攻击, 防御, 敏捷, 进化成, 属性, 每级经验奖励, 捕捉加成, 进化时学会的技能 */
	byte[][] speciesData = { { 80, 20, 12, 12, 12, 10, 0, 30, 10, 10 },
			{ 75, 25, 11, 11, 14, 11, 1, 30, 10, 3 }, { 75, 25, 12, 10, 14, 12, 1, 30, 10, 19 },
			{ 70, 30, 14, 10, 15, 13, 3, 30, 5, 17 }, { 85, 15, 11, 14, 10, -1, 4, 30, 10, -1 },
			{ 75, 30, 11, 11, 13, 15, 2, 30, 10, 5 }, { 70, 35, 11, 10, 15, 16, 2, 30, 5, 16 },
			{ 90, 15, 11, 15, 9, 14, 4, 30, 10, 13 }, { 70, 25, 15, 9, 14, -1, 3, 30, 10, -1 },
			{ 80, 20, 14, 13, 11, -1, 0, 30, 10, -1 }, { 110, 30, 20, 20, 18, -1, 0, 40, 0, -1 },
			{ 105, 40, 19, 19, 21, -1, 1, 40, 0, -1 }, { 105, 40, 22, 18, 21, -1, 1, 40, 0, -1 },
			{ 100, 50, 24, 17, 24, -1, 3, 40, 0, -1 }, { 120, 25, 19, 24, 15, -1, 4, 40, 0, -1 },
			{ 105, 50, 19, 19, 20, -1, 2, 40, 0, -1 }, { 100, 55, 20, 18, 24, -1, 2, 40, 0, -1 } };
	/**
	 * Image id for each species index, passed to GameCanvas.loadImage by petImage.
	 */
	int[] petImageIds = { 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23 };

	String[] typeNames = { "金", "木", "水", "火", "土" };
	/** 每升一级增加的生命, 法力, 攻击, 防御, 敏捷 */
	int[][] typeGrowth = { { 10, 3, 3, 3, 2 }, { 11, 3, 2, 3, 3 }, { 9, 5, 2, 2, 3 }, { 8, 4, 3, 2, 3 },
			{ 12, 2, 2, 3, 1 } };
	/** 金克木, 木克土, 土克水, 水克火, 火克金: OVERCOMES[a]是属性a克的属性 */
	private static final int[] OVERCOMES = { 1, 4, 3, 0, 2 };

	String[] skillNames = { "火球术", "烈焰冲", "金刚爪", "毒雾", "藤鞭", "催眠曲", "麻痹针", "水箭", "冰冻术",
			"海啸", "铁头功", "金光斩", "万剑诀", "飞沙走石", "落石", "地裂术", "月光波", "日炎", "毒牙咬", "利刃斩",
			"疾风爪", "撞击" };
	/** 威力, 法力消耗, (2-4不用), 造成的状态, 状态持续回合 */
	int[][] skillData = { { 40, 10, 0, 0, 0, 0, 0 }, { 80, 25, 0, 0, 0, 0, 0 }, { 35, 8, 0, 0, 0, 0, 0 },
			{ 15, 10, 0, 0, 0, 3, 3 }, { 35, 8, 0, 0, 0, 0, 0 }, { 0, 12, 0, 0, 0, 2, 2 },
			{ 10, 12, 0, 0, 0, 4, 2 }, { 35, 8, 0, 0, 0, 0, 0 }, { 30, 15, 0, 0, 0, 4, 1 },
			{ 80, 25, 0, 0, 0, 0, 0 }, { 45, 12, 0, 0, 0, 0, 0 }, { 50, 15, 0, 0, 0, 0, 0 },
			{ 90, 30, 0, 0, 0, 0, 0 }, { 50, 15, 0, 0, 0, 0, 0 }, { 40, 10, 0, 0, 0, 0, 0 },
			{ 70, 22, 0, 0, 0, 0, 0 }, { 60, 18, 0, 0, 0, 0, 0 }, { 70, 20, 0, 0, 0, 0, 0 },
			{ 25, 10, 0, 0, 0, 3, 3 }, { 55, 12, 0, 0, 0, 0, 0 }, { 45, 10, 0, 0, 0, 0, 0 },
			{ 15, 0, 0, 0, 0, 0, 0 } };
	/**
	 * Indexed by Pet.status: battle code treats 1 as fallen, 2 as asleep and 4 as paralysed, and
	 * resolveAttack uses the effect number as the index for its message.
	 */
	String[] statusNames = { "正常", "昏迷", "睡着", "中毒", "麻痹" };

	/** 名称, 说明, 用法: a任何时候对宠物用, w回家, e战斗外装备, b只在战斗中用 */
	String[][] itemTable = { { "止血草", "恢复50点生命", "a" }, { "大还丹", "恢复200点生命", "a" },
			{ "米酒", "恢复30点法力", "a" }, { "清心露", "解除异常状态", "a" }, { "竹笼", "捕捉野生的宠物", "b" },
			{ "女儿红", "恢复100点法力", "a" }, { "金丝笼", "更容易捕捉野生的宠物", "b" },
			{ "回城符", "立刻回到家中", "w" }, { "水灵珠", "水系宠物伤害加倍", "e" },
			{ "火灵珠", "火系宠物伤害加倍", "e" }, { "毒牙", "攻击使敌人中毒", "e" } };
	/**
	 * Same order as itemTable. loadWorld resizes it to itemTable.length.
	 */
	int[] itemCounts = new int[11];
	/**
	 * Price of each item, in itemTable order.
	 */
	int[] prices = { 20, 80, 30, 40, 50, 90, 150, 100, 300, 300, 400 };

	/** 第b+1行是第b个道场主人: 名字, 战斗开始的话, 前一个道场主人未被打败时的话 */
	String[][] bossInfo = { { "", "", "" }, { "青木道场主", "来吧，让我看看你的宠物!", "" },
			{ "赤炎道场主", "我的火鼠可不好对付!", "先去打败青木道场主吧" },
			{ "黄土道场主", "大地的力量是无穷的!", "先去打败赤炎道场主吧" },
			{ "白金道场主", "皓月之光，照亮你的败局!", "先去打败黄土道场主吧" },
			{ "玄水道场主", "没想到你能找到我!", "先去打败白金道场主吧" } };
	/**
	 * Row b is master b's team. challenge gives every pet level 5 + 4b, so master 2's team is
	 * level 13.
	 */
	private static final int[][] BOSS_TEAMS = { { 1, 4 }, { 8, 5, 9 }, { 7, 2, 6 }, { 11, 10, 15 },
			{ 14, 12, 16, 13 } };

	/**
	 * Loads the shared images and creates the overlays, each tied to this game. The maps and
	 * player only exist after loadWorld or loadSavedGame, so one of those must run before update
	 * or paint.
	 */
	public Game(Font font, GameCanvas canvas) {
		this.font = font;
		this.canvas = canvas;
		random = new Random();
		arrowImage = GameCanvas.loadImage(2, this);
		markImage = GameCanvas.loadImage(3, this);
		tileImage = GameCanvas.loadImage(6, this);
		messageBox = new MessageBox(this);
		choiceDialog = new ChoiceDialog(this);
		statusPanel = new StatusPanel(this);
		infoPanel = new PetInfoPanel(this);
		menu = new GameMenu(this);
	}

	/**
	 * 新的历程: 在家里开始, 带一只初始宠物
	 */
	final void loadWorld() {
		// A new game replaces everything: player, items, beaten masters and maps.
		player = new Player((byte) 0, this);
		player.capture(new Pet((byte) 0, (byte) 5, true, this));
		itemCounts = new int[itemTable.length];
		bossDefeated = new byte[5];
		// Rebuilds the maps, which drops any tile changed through setTile.
		loadMaps();
		mapId = 5;
		player.setGridPos(3, 3);
		enterWorld();
	}

	/**
	 * Creates fresh arrays on every call. Tiles changed with setTile survive only through saveGame
	 * and loadSavedGame.
	 */
	private void loadMaps() {
		maps = new byte[MAPS.length][][];
		for (int m = 0; m < MAPS.length; m++) {
			if (MAPS[m] == null)
				continue;
			maps[m] = new byte[MAPS[m].length][MAPS[m][0].length()];
			for (int y = 0; y < MAPS[m].length; y++)
				for (int x = 0; x < MAPS[m][y].length(); x++)
					maps[m][y][x] = TILE_CODES[TILE_CHARS.indexOf(MAPS[m][y].charAt(x))];
		}
	}

	/** 回到行走状态, 关掉所有的信息和菜单 */
	private void enterWorld() {
		messageBox.hide();
		goWalking();
		// Clearing this lets paint draw the scene instead of the loading text.
		GameCanvas.loading = false;
	}

	private void goWalking() {
		mode = 0;
		// Without a queue, the next battle counts as wild until challenge sets one.
		bossQueue = null;
		// Stops any half-finished step, so the next one starts from a whole tile.
		walkLeft = 0;
		heldDir = -1;
		// Puts back the root menu, closed, with the walking layout.
		menu.setOpenMenu(menu.rootItem);
		menu.active = false;
		menu.menuWidth = 100;
		menu.centerText = true;
		infoPanel.visible = false;
		statusPanel.hide();
		choiceDialog.visible = false;
	}

	private void goHome() {
		mapId = 5;
		player.setGridPos(3, 3);
		goWalking();
	}

	/**
	 * Called once per frame.
	 */
	final boolean update(GameCanvas canvas) {
		if (mode == 0) {
			// A new step starts only when the last one has finished and a direction is still held.
			if (walkLeft == 0 && heldDir >= 0) {
				// 前面挡住了就只转身
				int t = getTile(player.gridY + DY[heldDir], player.gridX + DX[heldDir]);
				// Only codes 0, 3 and 4 can be walked on. Any other tile calls step with 0 pixels,
				// which turns the player without moving.
				if (t == 0 || t == 3 || t == 4) {
					walkDir = heldDir;
					walkLeft = tileWidth;
				} else
					step(heldDir, 0);
			}
			// If stepSize is 6, for example, four frames cover the 24 pixels and arrive then runs
			// once.
			if (walkLeft > 0) {
				step(walkDir, player.stepSize);
				walkLeft -= player.stepSize;
				if (walkLeft <= 0)
					arrive();
			}
		} else if (mode == 1 && battleState == 2 && !messageBox.active)
			resolveAttack();
		else if (mode == 2) {
			// mode 2 means the messages after a win are finished; this returns to walking and
			// shows the reward panel.
			goWalking();
			statusPanel.show(-2, new String[] { winExp + "", winMoney + "" });
		}
		return exitRequested;
	}

	/**
	 * Any direction other than 0 to 2 moves the player right.
	 */
	private void step(int dir, int pixels) {
		switch (dir) {
		case 0:
			player.moveUp(pixels);
			break;
		case 1:
			player.moveDown(pixels);
			break;
		case 2:
			player.moveLeft(pixels);
			break;
		default:
			player.moveRight(pixels);
		}
	}

	/** 走到了一格: 门通往别的地图, 草丛里可能遇到野生宠物 */
	private void arrive() {
		// Moves the grid position one tile in walkDir; the pixel steps before this have already
		// moved the sprite.
		player.setGridPos(player.gridX + DX[walkDir], player.gridY + DY[walkDir]);
		int t = getTile(player.gridY, player.gridX);
		// Moves to the target map only if a DOORS row matches this map and tile. A door tile with
		// no matching row leaves the player on it.
		if (t == 4) {
			for (int i = 0; i < DOORS.length; i++)
				if (DOORS[i][0] == mapId && DOORS[i][1] == player.gridX && DOORS[i][2] == player.gridY) {
					mapId = DOORS[i][3];
					player.setGridPos(DOORS[i][4], DOORS[i][5]);
					break;
				}
		} else if (t == 3 && Math.abs(random.nextInt()) % 6 == 0)
			meetWildPet();
	}

	/**
	 * Takes the row first and then the column, unlike setTile. Anything outside the map returns 1,
	 * which update does not let the player walk onto.
	 */
	final int getTile(int y, int x) {
		byte[][] map = maps[mapId];
		if (y < 0 || x < 0 || y >= map.length || x >= map[y].length)
			return 1;
		return map[y][x];
	}

	final void setTile(int x, int y, int tile) {
		maps[mapId][y][x] = (byte) tile;
	}

	/**
	 * Shows a yes/no dialog about resting.
	 */
	final void handleCounter() {
		choiceDialog.show("床铺\n要休息一下吗?");
	}

	final void handleKey(int key) {
		// 数字键2,8,4,6是方向, 5是确定
		if (key > 5)
			key = key == 10 ? 4 : key - 6;
		// Only the first open item in this order gets the key: dialog, message box, status panel,
		// menu, info panel, and then walking or battle.
		if (choiceDialog.visible)
			choiceDialog.onKey(key);
		else if (messageBox.active)
			messageBox.onKey(key);
		else if (statusPanel.visible) {
			// The status panel closes only on keys 4 and 5; directions are ignored.
			if (key > 3)
				statusPanel.hide();
		} else if (menu.active)
			menu.onKey(key);
		else if (infoPanel.visible)
			infoPanel.onKey(key);
		else if (mode == 0) {
			// The direction is only recorded here; update starts the step, and releaseKey clears
			// it.
			if (key < 4)
				heldDir = key;
			else {
				heldDir = -1;
				if (key == 4) {
					menu.setOpenMenu(menu.rootItem);
					menu.active = true;
				} else
					player.interact();
			}
		} else if (mode == 1 && battleState == 0 && key == 4 && (battlePet.status == 2 || battlePet.status == 4)) {
			// 睡着或麻痹了就失去这一回合, 轮到敌人
			battlePet.canAct();
			endTurn();
		} else if (mode == 1 && battleState == 0 && key > 3) {
			// 左功能键是技能, 右功能键是游戏菜单
			menu.setOpenMenu(key == 4 ? skillMenu : menu.rootItem);
			menu.active = true;
		}
	}

	/**
	 * Only stops new steps; a step already under way still finishes, because walkLeft keeps
	 * counting down.
	 */
	final void releaseKey() {
		heldDir = -1;
	}

	final void paint(Graphics g) {
		int w = GameCanvas.screenWidth;
		int h = GameCanvas.screenHeight;
		GameCanvas.resetClip(g);
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		// While loading, only the text is drawn, and the overlays are skipped.
		if (GameCanvas.loading) {
			GameCanvas.drawCenteredText(0xffffff, h / 2 - 6, "载入中...", g);
			return;
		}
		if (mode == 1) {
			g.setColor(0xd8f0d0);
			g.fillRect(0, 0, w, h);
			paintPet(g, enemyPet, enemyImage, w - 40, 4, 4);
			paintPet(g, battlePet, battleImage, 8, 42, 46);
		} else {
			byte[][] map = maps[mapId];
			// Aims the camera at a point 6 pixels right of and 10 pixels below the player's pixel
			// position.
			offsetX = camera(player.pixelX + 6, w, map[0].length * tileWidth);
			offsetY = camera(player.pixelY + 10, h, map.length * tileHeight);
			// Starts at the first tile row and column on screen and stops at the first one past
			// the screen's edge.
			for (int y = Math.max(0, -offsetY / tileHeight); y < map.length && y * tileHeight + offsetY < h; y++)
				for (int x = Math.max(0, -offsetX / tileWidth); x < map[y].length && x * tileWidth + offsetX < w; x++) {
					// The clip shows a single tile cell. The whole tile strip is then drawn
					// shifted so that strip tile number map[y][x] lands in that cell; code 3 at
					// column 5, for example, starts the strip at column 2.
					g.setClip(x * tileWidth + offsetX, y * tileHeight + offsetY, tileWidth, tileHeight);
					g.drawImage(tileImage, (x - map[y][x]) * tileWidth + offsetX, y * tileHeight + offsetY,
							Graphics.TOP | Graphics.LEFT);
				}
			player.paint(g);
		}
		// The overlays are drawn without a clip, in this order, so each one lies over the ones
		// before it.
		GameCanvas.resetClip(g);
		if (infoPanel.visible)
			infoPanel.paint(g);
		menu.paint(g);
		if (statusPanel.visible)
			statusPanel.draw(g);
		if (messageBox.active)
			messageBox.paint(g);
		choiceDialog.draw(g);
	}

	/** 镜头: 让玩家在画面中间, 但不超出地图的边; 地图比画面小就居中 */
	private static int camera(int center, int screen, int size) {
		// With a 128-pixel screen, map 8 is 120 pixels tall, so it is centred with an offset of 4.
		// Map 5 is 168 pixels wide; with the player at 84 the offset is 64 - 84 = -20, which stays
		// between -40 and 0.
		if (size <= screen)
			return (screen - size) >> 1;
		return Math.max(screen - size, Math.min(0, (screen >> 1) - center));
	}

	/**
	 * Draws the image only if it loaded, then name and level, HP and MP in rows 12 pixels apart.
	 */
	private void paintPet(Graphics g, Pet pet, Image image, int imageX, int y, int textX) {
		if (image != null)
			g.drawImage(image, imageX, y, Graphics.TOP | Graphics.LEFT);
		g.setColor(0);
		g.drawString(speciesNames[pet.species] + " Lv" + pet.level, textX, y, Graphics.TOP | Graphics.LEFT);
		g.drawString("HP " + pet.hp + "/" + pet.maxHp, textX, y + 12, Graphics.TOP | Graphics.LEFT);
		g.drawString("MP " + pet.mp + "/" + pet.maxMp, textX, y + 24, Graphics.TOP | Graphics.LEFT);
	}

	/** 道场主人b的挑战 */
	final void challenge(int b) {
		// The queue keeps b as its index, which enemyDown later uses for names and bossDefeated.
		bossQueue = new PetQueue(b, this);
		for (int i = 0; i < BOSS_TEAMS[b].length; i++)
			bossQueue.add(new Pet((byte) BOSS_TEAMS[b][i], (byte) (5 + 4 * b), false, this));
		// Uses row b + 1 because row 0 of bossInfo is blank.
		messageBox.show(bossInfo[b + 1][0] + ":" + bossInfo[b + 1][1]);
		startBattle(bossQueue.findAvailable());
	}

	private void meetWildPet() {
		// Walks the species back to its base form. Whenever species k evolves into s, s becomes k
		// and the search restarts from k = 0. For example, 10 goes to 0, and 16 goes to 6, since
		// only species 6 lists 16.
		int s = Math.abs(random.nextInt()) % speciesNames.length;
		// 退回到没有被别的宠物进化成的那一种
		for (int k = 0; k < speciesData.length; k++)
			if (speciesData[k][5] == s) {
				s = k;
				k = -1;
			}
		// The player's highest level below 30 minus 0 to 2, but never below 1.
		int level = player.maxLevelBelow((byte) 30) - Math.abs(random.nextInt()) % 3;
		messageBox.show("野生的" + speciesNames[s] + "出现了");
		bossQueue = null;
		startBattle(new Pet((byte) s, (byte) Math.max(1, level), false, this));
	}

	private void startBattle(Pet enemy) {
		enemyPet = enemy;
		enemyImage = petImage(enemy.species);
		// A default pet that has fallen (status 1) is replaced by the first available pet.
		battlePet = player.defaultPet.status == 1 ? player.findAvailable() : player.defaultPet;
		battleImage = petImage(battlePet.species);
		refreshBattle();
		// Stops any step in progress so the player does not carry on walking after the battle.
		heldDir = -1;
		walkLeft = 0;
		battleState = 0;
		mode = 1;
	}

	final Image petImage(int species) {
		return GameCanvas.loadImage(petImageIds[species], this);
	}

	/** 战斗宠物的技能菜单 */
	final void refreshBattle() {
		// Must be rebuilt whenever battlePet or its skills change. Each child's index is 1000 plus
		// the skill id.
		skillMenu = new TreeNode();
		for (int i = 0; i < battlePet.skillCount; i++) {
			TreeNode child = new TreeNode();
			child.name = skillNames[battlePet.skills[i]];
			child.index = 1000 + battlePet.skills[i];
			skillMenu.addChild(child);
		}
	}

	/**
	 * The defender comes first. For attacker 灰毛鼠 (金, 0) against 田鼠 (木, 1), OVERCOMES[0] is 1, so
	 * the result is 4. Swapped around, the result is 1. Any other pair gives 2.
	 */
	final int typeMultiplier(int defenderSpecies, int attackerSpecies) {
		int attacker = speciesData[attackerSpecies][6];
		int defender = speciesData[defenderSpecies][6];
		if (OVERCOMES[attacker] == defender)
			return 4;
		if (OVERCOMES[defender] == attacker)
			return 1;
		return 2;
	}

	/** 结算Pet.useSkill留下的一次攻击 */
	private void resolveAttack() {
		// Handing the turn back and closing the menu first means the early returns below leave the
		// battle in a usable state.
		battleState = 0;
		menu.active = false;
		Pet target = damageTarget;
		target.hp -= pendingDamage;
		messageBox.show(speciesNames[target.species] + "受到" + pendingDamage + "点伤害");
		// A fallen pet takes no status effect and triggers no enemy reply; one of the two down
		// handlers decides what happens next.
		if (target.hp <= 0) {
			target.hp = 0;
			target.status = 1;
			messageBox.show(speciesNames[target.species] + "倒下了");
			if (target == enemyPet)
				enemyDown();
			else
				playerPetDown();
			return;
		}
		if (attackEffect > 0) {
			target.status = (byte) attackEffect;
			target.statusTurns = attackEffectParam;
			messageBox.show(speciesNames[target.species] + statusNames[attackEffect] + "了");
		}
		// After the player's hit on the enemy, the enemy answers. After the enemy's hit on the
		// player's pet, the turn stays with the player.
		if (target == enemyPet)
			endTurn();
	}

	private void enemyDown() {
		// A master's next pet with status other than fallen steps in, and the battle goes on
		// without rewards.
		if (bossQueue != null && bossQueue.findAvailable() != null) {
			enemyPet = bossQueue.findAvailable();
			enemyImage = petImage(enemyPet.species);
			messageBox.show(bossInfo[bossQueue.index + 1][0] + "派出了" + speciesNames[enemyPet.species]);
			return;
		}
		// A level 5 灰毛鼠 gives 5 × 30 = 150 experience and 5 × 10 = 50 money.
		winExp = enemyPet.level * speciesData[enemyPet.species][7];
		winMoney = enemyPet.level * 10;
		battlePet.gainExp(winExp);
		player.money += winMoney;
		player.addExp(enemyPet.level);
		if (bossQueue != null)
			bossDefeated[bossQueue.index] = 1;
		// 信息看完后MessageBox把mode改成2, 显示战斗胜利
		messageBox.hasMore = true;
	}

	private void playerPetDown() {
		Pet next = player.findAvailable();
		if (next != null) {
			battlePet = next;
			battleImage = petImage(next.species);
			messageBox.show(speciesNames[next.species] + "上阵了");
			refreshBattle();
			return;
		}
		// Losing costs 10 player experience, and the player is sent home.
		player.addExp(-10);
		messageBox.show("宠物都倒下了，只好回家休养...");
		goHome();
		// Called after goHome; the tests show it restores the pets' HP and status.
		player.updateAll();
	}

	/** 敌人的回合: 用同样的规则, 选一个法力够用的技能 */
	final void endTurn() {
		// Does nothing once the battle has ended, for example after a capture or a return home.
		if (mode != 1)
			return;
		Pet mine = battlePet;
		int s = enemyPet.skills[Math.abs(random.nextInt()) % enemyPet.skillCount];
		// If the enemy cannot afford the chosen skill it uses skill 21, which costs no MP.
		if (skillData[s][1] > enemyPet.mp)
			s = 21;
		// Swaps the two pets so useSkill runs from the enemy's side, then swaps them back.
		// damageTarget then points at the player's pet, and the next update applies the hit.
		battlePet = enemyPet;
		enemyPet = mine;
		battlePet.useSkill(s);
		enemyPet = battlePet;
		battlePet = mine;
	}

	/**
	 * 使用道具: 回城符回家, 笼子捕捉野生宠物, 其他的给战斗中的宠物用
	 */
	final void useItem(Pet target, int item) {
		// The return-home item ends the battle.
		if (item == 7) {
			itemCounts[item]--;
			goHome();
			messageBox.show("回到了家里");
			return;
		}
		// Every usage code other than "b" goes to the battle pet through assignPet, and target is
		// not used.
		if (itemTable[item][2].compareTo("b") != 0) {
			assignPet(battlePet, item);
			return;
		}
		itemCounts[item]--;
		// 生命越少越容易抓到, 金丝笼更容易
		int chance = (target.maxHp - target.hp) * 100 / target.maxHp + speciesData[target.species][8]
				+ (item == 6 ? 30 : 0);
		if (bossQueue == null && Math.abs(random.nextInt()) % 100 < chance) {
			player.capture(target);
			// A captured pet ends the battle.
			goWalking();
		} else if (bossQueue == null)
			messageBox.show(speciesNames[target.species] + "挣脱了");
		else
			messageBox.show("道场主人的宠物是抓不到的");
	}

	/** 对选中的宠物使用道具 */
	final void assignPet(Pet pet, int item) {
		// The count drops before the switch, and equip handles the returned equipment.
		itemCounts[item]--;
		switch (item) {
		case 0:
			pet.heal(50);
			break;
		case 1:
			pet.heal(200);
			break;
		case 2:
			pet.restoreMp(30);
			break;
		case 3:
			pet.status = 0;
			break;
		case 5:
			pet.restoreMp(100);
			break;
		default:
			// 换下的装备由equip放回道具里
			pet.equip(item);
			return;
		}
		messageBox.show(speciesNames[pet.species] + "使用了" + itemTable[item][0]);
	}

	final void saveGame() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			// Order: map id, player, item counts, bossDefeated, then every row of every non-null
			// map. loadSavedGame reads them back in the same order.
			dos.writeInt(mapId);
			player.save(dos);
			for (int i = 0; i < itemCounts.length; i++)
				dos.writeInt(itemCounts[i]);
			dos.write(bossDefeated);
			for (int m = 0; m < maps.length; m++)
				for (int y = 0; maps[m] != null && y < maps[m].length; y++)
					dos.write(maps[m][y]);
			byte[] data = bos.toByteArray();
			RecordStore rs = RecordStore.openRecordStore("VallaDor", true);
			// The first record added gets id 1, which later saves overwrite and loadSavedGame
			// reads.
			if (rs.getNumRecords() == 0)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
			messageBox.show("游戏已保存");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取游戏; 没有存档时返回false, 什么也不改
	 */
	final boolean loadSavedGame() {
		byte[] data;
		try {
			// Opening without creating fails when there is no save, which returns false before any
			// field is touched.
			RecordStore rs = RecordStore.openRecordStore("VallaDor", false);
			data = rs.getRecord(1);
			rs.closeRecordStore();
		} catch (Exception e) {
			return false;
		}
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			if (player == null)
				player = new Player((byte) 0, this);
			// The maps are rebuilt first, so readFully has arrays of the right size to fill.
			loadMaps();
			mapId = dis.readInt();
			player.load(dis);
			for (int i = 0; i < itemCounts.length; i++)
				itemCounts[i] = dis.readInt();
			dis.readFully(bossDefeated);
			for (int m = 0; m < maps.length; m++)
				for (int y = 0; maps[m] != null && y < maps[m].length; y++)
					dis.readFully(maps[m][y]);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Closes the message box and returns to walking, the same as a new game.
		enterWorld();
		return true;
	}
}
