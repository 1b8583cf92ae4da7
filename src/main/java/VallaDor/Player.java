/*
 * Holds the player's state on the map: tile and pixel position, facing and walk frame, money,
 * experience with its derived rank name, win and loss counts, 17 per-species flags, and two doubly
 * linked pet lists, the hand (heldHead, heldCount) and the bag (bagHead, bagCount). Pets are
 * chained through their next and prev fields, and every add or remove updates the matching count.
 * save writes each count before its list so that load knows how many pets to read back. interact
 * reads the tile in front of the player and hands off to game dialogs, menus and boss challenges,
 * while paint draws slices of game.playerImage chosen by direction and frame.
 */
package VallaDor;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Player {
	public int gridX;
	public int gridY;
	public int pixelX;
	public int pixelY;
	/**
	 * Facing as used by interact and the move methods: 0 up, 1 down, 2 left, 3 right; also the row
	 * of bodyRects that paint draws.
	 */
	public int direction;
	/**
	 * Row of frameRects; each facing owns four frames starting at direction * 4.
	 */
	public int frame;
	public int money;
	public int experience;
	public byte kind;
	public String rankName;
	/**
	 * Set to 1 at a species index whenever addToBag, addHeld or capture adds a pet; interact also
	 * reads entries 13 and 16 to gate boss challenges.
	 */
	public byte[] flags;
	int bagCount;
	Pet bagHead;
	int heldCount;
	Pet heldHead;
	Pet defaultPet;
	public Game game;
	int winCount;
	int loseCount;
	/**
	 * Limits checked only by capture; addHeld and addToBag append without them.
	 */
	int maxHand;
	int bagCapacity;
	/**
	 * Each row is {sourceX, sourceY, width, height} of a region of playerImage, consumed by paint.
	 */
	public int[][] bodyRects;
	public int[][] frameRects;
	byte stepSize = 4;
	byte pad;

	public Player(byte kind, Game game) {
		bodyRects = new int[][] { { 0, 22 + 1, 13, 10 + 1 },
				{ 0, 0, 13, 10 + 1 }, { 0, 33 + 1, 11, 11 + 1 },
				{ 0, 10 + 1, 11, 11 + 1 }, { 0, 22 + 1, 13, 10 + 1 },
				{ 0, 0, 13, 10 + 1 }, { 0, 33 + 1, 11, 11 + 1 },
				{ 0, 11 + 1, 12, 11 + 1 } };
		frameRects = new int[][] { { 13, 23 + 1, 13, 9 + 1 },
				{ 26, 23 + 1, 13, 9 + 1 }, { 39, 23 + 1, 12, 9 + 1 },
				{ 26, 23 + 1, 13, 9 + 1 }, { 13, 0, 13, 9 + 1 },
				{ 26, 0, 13, 9 + 1 }, { 39, 0, 12, 9 + 1 },
				{ 26, 0, 13, 9 + 1 }, { 14, 36 + 1, 11, 8 + 1 },
				{ 27, 35 + 1, 11, 9 + 1 }, { 39, 36 + 1, 11, 8 + 1 },
				{ 27, 35 + 1, 11, 9 + 1 }, { 14, 13 + 1, 11, 8 + 1 },
				{ 26, 12 + 1, 11, 9 + 1 }, { 38, 13 + 1, 11, 8 + 1 },
				{ 26, 12 + 1, 11, 9 + 1 }, { 26, 23 + 1, 13, 9 + 1 },
				{ 26, 0, 13, 9 + 1 }, { 27, 35 + 1, 11, 9 + 1 },
				{ 26, 12 + 1, 11, 9 + 1 } };

		maxHand = 4;
		bagCapacity = 20;

		flags = new byte[17];
		this.game = game;

		this.kind = kind;

		// kind 0 loads image 1 and any other kind loads image 0.
		if (kind == 0)
			game.playerImage = GameCanvas.loadImage(1, this);
		else {
			game.playerImage = GameCanvas.loadImage(0, this);
		}

		// Same values setGridPos gives for tile 0,0, whatever the tile size.
		pixelX = 5;
		pixelY = 2;
		direction = 1;
		// Matches what updateName gives for experience 0.
		rankName = "初学者";
		money = 1000;
	}

	public final boolean load(DataInputStream dis)
			throws Exception {
		// Counts are copied first because each remove below decrements them, so the loops need
		// fixed bounds.
		int oldHeld = heldCount;
		int oldBag = bagCount;
		// Fields are read in the exact order save writes them.
		gridX = dis.readInt();
		gridY = dis.readInt();
		setGridPos(gridX, gridY);

		kind = dis.readByte();

		money = dis.readInt();
		int savedHeld = dis.readInt();
		winCount = dis.readInt();
		loseCount = dis.readInt();
		int savedBag = dis.readInt();
		experience = dis.readInt();
		for (int m = 0; m < flags.length; ++m) {
			flags[m] = dis.readByte();
		}
		// Needs experience in 0..1099, since updateName indexes 11 names by experience / 100.
		updateName();
		// drop the current pets before reading the saved ones
		for (int m = 0; m < oldHeld; ++m) {
			// Removing the head each pass empties the list.
			removeFromHeld(heldHead);
		}
		for (int m = 0; m < oldBag; ++m) {
			removeFromBag(bagHead);
		}
		for (int m = 0; m < savedHeld; ++m) {
			// Held pets come first in the stream, then bag pets, in the order save wrote them.
			Pet pet = new Pet((byte) 0, (byte) 1, true, game);
			pet.readFrom(dis);
			// The defaultPet that addHeld sets here is replaced below.
			addHeld(pet);
		}
		for (int m = 0; m < savedBag; ++m) {
			Pet pet = new Pet((byte) 0, (byte) 1, true, game);
			pet.readFrom(dis);
			addToBag(pet);
		}
		// Null when the hand is empty or every held pet has status 1.
		defaultPet = findAvailable();
		return true;
	}

	/**
	 * Layout: grid position, kind, money, held count, wins, losses, bag count, experience, the 17
	 * flags, then each held pet and each bag pet. Always returns true; stream errors propagate.
	 */
	public final boolean save(DataOutputStream dos)
			throws Exception {

		int i = 0;
		dos.writeInt(gridX);
		dos.writeInt(gridY);
		dos.writeByte(kind);

		dos.writeInt(money);
		// Counts go before the pets so load can bound its read loops.
		dos.writeInt(heldCount);
		dos.writeInt(winCount);
		dos.writeInt(loseCount);
		dos.writeInt(bagCount);
		dos.writeInt(experience);
		for (i = 0; i < flags.length; ++i) {
			dos.writeByte(flags[i]);
		}
		Pet pet = heldHead;
		while (pet != null) {
			pet.writeTo(dos);
			pet = pet.next;
		}
		if (bagHead != null) {
			pet = bagHead;
			while (pet != null) {
				pet.writeTo(dos);
				pet = pet.next;
			}
			return true;
		}
		return true;
	}

	public final void interact() {
		// A direction outside 0..3 leaves the player's own tile as the target.
		int x = gridX;
		int y = gridY;

		// the tile in front of the player
		switch (direction) {
		case 0:
			--y;
			break;
		case 1:
			++y;
			break;
		case 2:
			--x;
			break;
		case 3:
			++x;
		}

		int tile;
		// getTile takes row then column, while setTile below takes column then row.
		switch (tile = game.getTile(y, x)) {
		case 2:
			game.choiceDialog.show("使用利刃斩可以砍掉树\n是否使用");
			break;
		case 13: {
			// Picks one of six item kinds, adds one to its count and turns tile 13 into 30 so the
			// pickup cannot repeat.
			int item = Math.abs(game.random.nextInt()) % 6;
			game.itemCounts[item]++;
			game.setTile(x, y, 30);
			game.messageBox.show(new StringBuffer().append("捡到1个").append(game.itemTable[item][0]).toString());
			break;
		}
		case 29:
			// Only on map 5 does a jar open the jar menu.
			if (game.mapId == 5) {
				game.menu.setOpenMenu(game.menu.tabJar);
				game.menu.active = true;
				break;
			}
			game.messageBox.show("罐子是空的...");
			break;
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
			// Counter tiles: nothing on map 6, the sell menu on map 8, handleCounter elsewhere.
			switch (game.mapId) {
			case 6:
				break;
			case 8:
				game.menu.menuWidth = 120;
				game.menu.centerText = false;
				game.menu.setOpenMenu(game.menu.tabSell);
				game.menu.active = true;
				break;
			default:
				game.handleCounter();
			}
			break;
		case 49:
			if (game.bossDefeated[0] == 0) {
				game.challenge(0);
			}
			break;
		// Bosses form a chain: tile 50 challenges boss 1 once boss 0 is defeated, tile 51
		// challenges boss 2 once boss 1 is, and nothing happens if the target is already beaten.
		// Before that, the text from bossInfo[tile - 48] is shown, e.g. bossInfo[2] for tile 50.
		case 50:
		case 51:
			if (game.bossDefeated[(tile - 50)] > 0) {
				if (game.bossDefeated[(tile - 50 + 1)] == 0) {
					game.challenge(tile - 50 + 1);
				}
			} else {
				game.messageBox.show(new StringBuffer().append(game.bossInfo[(tile - 48)][0]).append(":")
						.append(game.bossInfo[(tile - 48)][2]).toString());
			}
			break;
		// Tile 52 also requires flags[16] before challenging boss 3.
		case 52:
			if (game.bossDefeated[(tile - 50)] > 0) {
				if (game.bossDefeated[(tile - 50 + 1)] == 0)
					if (flags[16] == 0) {
						game.messageBox.show(new StringBuffer().append(game.bossInfo[(tile - 48)][0]).append(":")
								.append("想挑战我，先要培养一只皓月鼠").toString());
					} else
						game.challenge(tile - 50 + 1);
			} else {
				game.messageBox.show(new StringBuffer().append(game.bossInfo[(tile - 48)][0]).append(":")
						.append(game.bossInfo[(tile - 48)][2]).toString());
			}
			break;
		// Tile 53 requires flags[13] before challenging boss 4.
		case 53:
			if (game.bossDefeated[(tile - 50)] > 0) {
				if (game.bossDefeated[(tile - 50 + 1)] == 0)
					if (flags[13] == 0) {
						game.messageBox.show(new StringBuffer().append(game.bossInfo[(tile - 48)][0]).append(":")
								.append("没想到你能找到我! 不过想挑战我，先要培养一只虚日鼠").toString());
					} else
						game.challenge(tile - 50 + 1);
			} else
				game.messageBox.show(new StringBuffer().append(game.bossInfo[(tile - 48)][0]).append(":")
						.append(game.bossInfo[(tile - 48)][2]).toString());
			break;
		}
	}

	/**
	 * Appends at the tail by walking from the head; bagCapacity is not checked here.
	 */
	final void addToBag(Pet pet) {
		flags[pet.species] = 1;
		pet.verbose = true;
		Pet last;
		if ((last = bagHead) != null) {
			while (last.next != null)
				last = last.next;
			last.next = pet;
			pet.prev = last;
		} else {
			bagHead = pet;
		}
		++bagCount;
	}

	/**
	 * The hand fills up to maxHand first, then the bag up to bagCapacity. After that the pet is
	 * not stored. Only a pet placed into an empty hand becomes defaultPet.
	 */
	public final void capture(Pet pet) {
		flags[pet.species] = 1;
		pet.verbose = true;
		if (heldCount < maxHand) {
			Pet last;
			// Only a pet appended behind others gets the caught message; the first pet in an empty
			// hand is stored silently.
			if (heldHead != null) {
				for (last = heldHead; last.next != null;) {
					last = last.next;
				}
				last.next = pet;
				pet.prev = last;
				game.messageBox.show(new StringBuffer().append(game.speciesNames[pet.species]).append("被抓住了").toString());
			} else {
				heldHead = pet;
				defaultPet = pet;
			}
			pet.verbose = true;
			++heldCount;
		} else if (bagCount < bagCapacity) {
			Pet last;
			if (bagHead != null) {
				for (last = bagHead; last.next != null;) {
					last = last.next;
				}
				last.next = pet;
				pet.prev = last;
			} else {
				bagHead = pet;
			}
			game.messageBox.show(new StringBuffer().append("身上已经带不下了").append(game.speciesNames[pet.species]).append("被封存到家里的紫金罐里了了").toString());
			pet.verbose = true;
			++bagCount;
		} else {
			game.messageBox.show("紫金罐已经装满了");
		}
	}

	/**
	 * A positive amount counts as a win, zero or negative as a loss. The total is clamped to
	 * 0..1000, so the rank index tops out at 10; e.g. 950 + 80 gives 1000, rank index 10.
	 */
	final void addExp(int amount) {
		if (amount > 0) {
			++winCount;
		} else {
			++loseCount;
		}
		experience += amount;
		if (experience > 1000)
			experience = 1000;
		if (experience < 0)
			experience = 0;
		updateName();
	}

	/**
	 * Appends without checking maxHand; a pet entering an empty hand becomes defaultPet.
	 */
	final void addHeld(Pet pet) {
		flags[pet.species] = 1;
		pet.verbose = true;
		Pet last;
		if ((last = heldHead) != null) {
			while (last.next != null)
				last = last.next;
			last.next = pet;
			pet.prev = last;
		} else {
			heldHead = pet;
			defaultPet = pet;
		}
		++heldCount;
	}

	/**
	 * Only pets in the hand count; the bag is not searched.
	 */
	final boolean canCutTree() {
		boolean flag = false;
		Pet pet = heldHead;
		while (pet != null) {
			if (pet.hasCutSkill()) {
				flag = true;
				break;
			}
			pet = pet.next;
		}
		return flag;
	}

	/**
	 * Highest level in the hand, capped at cap; e.g. levels 3 and 7 with cap 5 give 5, and an
	 * empty hand gives 0.
	 */
	final byte maxLevelBelow(byte cap) {
		byte b = 0;
		Pet pet = heldHead;
		while (pet != null) {
			if (pet.level > b)
				b = pet.level;
			pet = pet.next;
		}
		if (b < cap)
			return b;
		return cap;
	}

	/**
	 * Calls restoreFull on each held pet; bag pets are untouched.
	 */
	final void updateAll() {
		Pet pet = heldHead;
		while (pet != null) {
			pet.restoreFull();
			pet = pet.next;
		}
	}

	/**
	 * A pet with no prev is treated as the bag head, so pet must be in the bag list. Null is
	 * ignored and leaves bagCount unchanged.
	 */
	final void removeFromBag(Pet pet) {
		if (pet == null)
			return;
		if (pet.prev == null) {
			Pet next = pet.next;
			pet.next = null;
			bagHead = next;
			if (next != null) {
				next.prev = null;
			}
		} else {
			Pet next = pet.next;
			Pet prev;
			(prev = pet.prev).next = next;
			if (next != null) {
				next.prev = prev;
			}
			pet.prev = null;
			pet.next = null;
		}
		--bagCount;
	}

	/**
	 * Same unlinking for the hand list; pet must belong to the hand.
	 */
	final void removeFromHeld(Pet pet) {
		if (pet == null)
			return;
		if (pet.prev == null) {
			Pet next = pet.next;
			pet.next = null;
			heldHead = next;
			if (next != null) {
				next.prev = null;
			}
		} else {
			Pet next = pet.next;
			Pet prev;
			(prev = pet.prev).next = next;
			if (next != null) {
				next.prev = prev;
			}
			pet.prev = null;
			pet.next = null;
		}
		--heldCount;
	}

	/**
	 * Draws the body slice for the current direction, then the frame slice just below it,
	 * overlapping by one pixel. Each clip bounds the slice on screen and the image is shifted by
	 * the slice's source offset so that region lands in the clip. The last clip stays set
	 * afterwards.
	 */
	public final void paint(Graphics g) {
		if (game == null) {
			return;
		}

		g.setClip(pixelX + game.offsetX, pixelY + game.offsetY,
				bodyRects[direction][2], bodyRects[direction][3]);
		g.drawImage(game.playerImage, pixelX + game.offsetX
				- bodyRects[direction][0], pixelY + game.offsetY
				- bodyRects[direction][1], Graphics.TOP | Graphics.LEFT);
		g.setClip(pixelX + game.offsetX,
				pixelY + game.offsetY + bodyRects[direction][3] - 1,
				frameRects[frame][2], frameRects[frame][3]);
		g.drawImage(game.playerImage, pixelX + game.offsetX
				- frameRects[frame][0], pixelY + game.offsetY
				+ bodyRects[direction][3] - 1 - frameRects[frame][1],
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Returns the first held pet whose status is not 1, or null.
	 */
	final Pet findAvailable() {
		Pet found = null;
		Pet pet = heldHead;
		while (pet != null) {
			if (pet.status == 1)
				pet = pet.next;
			else {
				found = pet;
				break;
			}
		}

		return found;
	}

	final void updateName() {
		// e.g. experience 250 gives index 2, the third name.
		rankName = new String[] { "初学者", "入道者", "修炼者", "得道者", "御猫", "虚日真人",
				"虚日仙", "虚日真君", "虚日大仙", "虚日星君", "虚日大帝" }[(experience / 100)];
	}

	/**
	 * Moving the same way advances the walk frame; a turn resets frame to the new direction's
	 * first, e.g. turning down sets frame 4.
	 */
	public final void moveDown(int pixels) {
		pixelY += pixels;
		if (direction == 1) {
			advanceFrame();
		} else {
			direction = 1;
			frame = (direction * 4);
		}
	}

	public final void moveLeft(int pixels) {
		pixelX -= pixels;
		if (direction == 2) {
			advanceFrame();
		} else {
			direction = 2;
			frame = (direction * 4);
		}
	}

	public final void moveRight(int pixels) {
		pixelX += pixels;
		if (direction == 3) {
			advanceFrame();
		} else {
			direction = 3;
			frame = (direction * 4);
		}
	}

	public final void moveUp(int pixels) {
		pixelY -= pixels;
		if (direction == 0) {
			advanceFrame();
		} else {
			direction = 0;
			frame = (direction * 4);
		}
	}

	/**
	 * Cycles within direction * 4 to direction * 4 + 3; e.g. facing right: 12, 13, 14, 15, 12.
	 */
	public final void advanceFrame() {
		frame += 1;
		if (frame > 3 + direction * 4) {
			frame = (direction * 4);
		}
	}

	/**
	 * Walks index steps from the bag head. capture then stores the pet in the hand if there is
	 * room, otherwise back at the bag tail, otherwise drops it with a message.
	 */
	public final void bagToHeld(int index) {
		Pet pet = bagHead;
		while (index != 0) {
			if (pet == null)
				break;
			pet = pet.next;
			index--;
		}
		removeFromBag(pet);
		capture(pet);
		game.menu.setOpenMenu(game.menu.tabJar);
		game.menu.tabJar.firstChild.next.clearChildren();
	}

	/**
	 * If the moved pet was defaultPet, the new hand head takes its place, which is null when the
	 * hand is now empty.
	 */
	public final void heldToBag(int index) {
		Pet pet = heldHead;
		while (index != 0) {
			if (pet == null)
				break;
			pet = pet.next;
			index--;
		}
		removeFromHeld(pet);
		if (pet.equals(defaultPet))
			defaultPet = heldHead;
		addToBag(pet);
		game.menu.setOpenMenu(game.menu.tabJar);
		game.menu.tabJar.firstChild.clearChildren();
	}

	/**
	 * The move methods change pixels alone, so this is where grid and pixel position are set
	 * together.
	 */
	public final void setGridPos(int x, int y) {
		gridX = x;
		gridY = y;
		// Converts grid to pixels with a 5,2 offset. For example, gridX 3 with a tileWidth of 24
		// gives pixelX 77.
		pixelX = (5 + gridX * game.tileWidth);
		pixelY = (2 + gridY * game.tileHeight);
	}
}
