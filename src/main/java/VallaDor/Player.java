package VallaDor;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Pets are kept in two doubly linked lists, held and bag. heldCount and bagCount must match the
 * list lengths, because save writes the counts and load reads exactly that many pets back.
 */
public final class Player {
	public int gridX;
	public int gridY;
	public int screenX;
	public int screenY;
	public int direction;
	public int frame;
	public int money;
	public int experience;
	public byte kind;
	public String rankName;
	public byte[] flags;
	int bagCount;
	Pet bagHead;
	int heldCount;
	Pet heldHead;
	Pet activeItem;
	public Game game;
	int winCount;
	int loseCount;
	int maxHand;
	int bagCapacity;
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

		if (kind == 0)
			game.playerImage = GameCanvas.loadImage(1, this);
		else {
			game.playerImage = GameCanvas.loadImage(0, this);
		}

		screenX = 5;
		screenY = 2;
		direction = 1;
		rankName = "初学者";
		money = 1000;
	}

	public final boolean load(DataInputStream paramDataInputStream)
			throws Exception {
		// The counts are copied first because each removeFromHeld or removeFromBag call decrements
		// them.
		int i = this.heldCount;
		int j = bagCount;
		int k;
		gridX = paramDataInputStream.readInt();
		gridY = paramDataInputStream.readInt();
		// setGridPos uses game.tileWidth and game.tileHeight, so game must already be set.
		setGridPos(gridX, gridY);

		kind = paramDataInputStream.readByte();

		money = paramDataInputStream.readInt();
		int savedHeld = paramDataInputStream.readInt();
		winCount = paramDataInputStream.readInt();
		loseCount = paramDataInputStream.readInt();
		int savedBag = paramDataInputStream.readInt();
		experience = paramDataInputStream.readInt();
		for (int m = 0; m < flags.length; ++m) {
			flags[m] = paramDataInputStream.readByte();
		}
		// The saved experience is not clamped here. A value above 1099 would index past the end of
		// the rank table.
		updateName();
		// drop the current pets before reading the saved ones
		for (int m = 0; m < i; ++m) {
			removeFromHeld(heldHead);
		}
		for (int m = 0; m < j; ++m) {
			removeFromBag(bagHead);
		}
		// Held pets are restored with addHeld, which does not check maxHand.
		for (int m = 0; m < savedHeld; ++m) {
			Pet localPet = new Pet((byte) 0, (byte) 1, true, game);
			localPet.readFrom(paramDataInputStream);
			addHeld(localPet);
		}
		for (k = 0; k < savedBag; ++k) {
			Pet localPet = new Pet((byte) 0, (byte) 1, true, game);
			localPet.readFrom(paramDataInputStream);
			addToBag(localPet);
		}
		activeItem = findAvailable();
		return true;
	}

	/**
	 * The field order must stay exactly the same as in load. All held pets are written before the
	 * bag pets.
	 */
	public final boolean save(DataOutputStream paramDataOutputStream)
			throws Exception {

		int i = 0;
		paramDataOutputStream.writeInt(gridX);
		paramDataOutputStream.writeInt(gridY);
		paramDataOutputStream.writeByte(kind);

		paramDataOutputStream.writeInt(money);
		paramDataOutputStream.writeInt(heldCount);
		paramDataOutputStream.writeInt(winCount);
		paramDataOutputStream.writeInt(loseCount);
		paramDataOutputStream.writeInt(bagCount);
		paramDataOutputStream.writeInt(experience);
		for (i = 0; i < flags.length; ++i) {
			paramDataOutputStream.writeByte(flags[i]);
		}
		Pet localPet = heldHead;
		while (localPet != null) {
			localPet.writeTo(paramDataOutputStream);
			localPet = localPet.next;
		}
		if (bagHead != null) {
			localPet = bagHead;
			while (localPet != null) {
				localPet.writeTo(paramDataOutputStream);
				localPet = localPet.next;
			}
			return true;
		}
		return true;
	}

	public final void interact() {
		int i = gridX;
		int j = gridY;

		// the tile in front of the player
		switch (direction) {
		case 0:
			--j;
			break;
		case 1:
			++j;
			break;
		case 2:
			--i;
			break;
		case 3:
			++i;
		}

		int k;
		// getTile takes the y coordinate first, while setTile below takes x first.
		switch (k = game.getTile(j, i)) {
		case 2:
			game.choiceDialog.show("使用利刃斩可以砍掉树\n是否使用");
			break;
		case 13: {
			int item = Math.abs(game.random.nextInt()) % 6;
			game.itemCounts[item]++;
			// Tile 30 replaces the pickup so that it cannot be collected twice.
			game.setTile(i, j, 30);
			game.messageBox.show(new StringBuffer().append("捡到1个").append(game.itemTable[item][0]).toString());
			break;
		}
		case 29:
			if (game.mapId == 5) {
				game.menu.setOpenMenu(game.menu.tabBack);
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
		case 50:
		case 51:
			// Tiles 50 and 51 each require the previous boss to be beaten. Tile 50 checks
			// bossDefeated[0], challenges boss 1 and speaks bossInfo[2].
			if (game.bossDefeated[(k - 50)] > 0) {
				if (game.bossDefeated[(k - 50 + 1)] == 0) {
					game.challenge(k - 50 + 1);
				}
			} else {
				game.messageBox.show(new StringBuffer().append(game.bossInfo[(k - 48)][0]).append(":")
						.append(game.bossInfo[(k - 48)][2]).toString());
			}
			break;
		case 52:
			if (game.bossDefeated[(k - 50)] > 0) {
				if (game.bossDefeated[(k - 50 + 1)] == 0)
					if (flags[16] == 0) {
						game.messageBox.show(new StringBuffer().append(game.bossInfo[(k - 48)][0]).append(":")
								.append("想挑战我，先要培养一只皓月鼠").toString());
					} else
						game.challenge(k - 50 + 1);
			} else {
				game.messageBox.show(new StringBuffer().append(game.bossInfo[(k - 48)][0]).append(":")
						.append(game.bossInfo[(k - 48)][2]).toString());
			}
			break;
		case 53:
			if (game.bossDefeated[(k - 50)] > 0) {
				if (game.bossDefeated[(k - 50 + 1)] == 0)
					if (flags[13] == 0) {
						game.messageBox.show(new StringBuffer().append(game.bossInfo[(k - 48)][0]).append(":")
								.append("没想到你能找到我! 不过想挑战我，先要培养一只虚日鼠").toString());
					} else
						game.challenge(k - 50 + 1);
			} else
				game.messageBox.show(new StringBuffer().append(game.bossInfo[(k - 48)][0]).append(":")
						.append(game.bossInfo[(k - 48)][2]).toString());
			break;
		}
	}

	/**
	 * Appends at the tail after walking the whole list. Unlike capture, there is no capacity
	 * check.
	 */
	final void addToBag(Pet paramPet) {
		flags[paramPet.species] = 1;
		paramPet.verbose = true;
		Object localObject;
		if ((localObject = bagHead) != null) {
			while (((Pet) localObject).next != null)
				localObject = ((Pet) localObject).next;
			((Pet) localObject).next = paramPet;
			paramPet.prev = ((Pet) localObject);
		} else {
			bagHead = paramPet;
		}
		++bagCount;
	}

	/**
	 * The hand fills up to maxHand first, then the bag up to bagCapacity. After that the pet is
	 * not stored. Only a pet placed into an empty hand becomes activeItem.
	 */
	public final void capture(Pet paramPet) {
		flags[paramPet.species] = 1;
		paramPet.verbose = true;
		if (heldCount < maxHand) {
			Object localObject;
			if (heldHead != null) {
				for (localObject = heldHead; ((Pet) localObject).next != null;) {
					localObject = ((Pet) localObject).next;
				}
				((Pet) localObject).next = paramPet;
				paramPet.prev = ((Pet) localObject);
				game.messageBox.show(new StringBuffer().append(game.speciesNames[paramPet.species]).append("被抓住了").toString());
			} else {
				heldHead = paramPet;
				activeItem = paramPet;
			}
			paramPet.verbose = true;
			++heldCount;
		} else if (bagCount < bagCapacity) {
			Object localObject;
			if (bagHead != null) {
				for (localObject = bagHead; ((Pet) localObject).next != null;) {
					localObject = ((Pet) localObject).next;
				}
				((Pet) localObject).next = paramPet;
				paramPet.prev = ((Pet) localObject);
			} else {
				bagHead = paramPet;
			}
			game.messageBox.show(new StringBuffer().append("身上已经带不下了").append(game.speciesNames[paramPet.species]).append("被封存到家里的紫金罐里了了").toString());
			paramPet.verbose = true;
			++bagCount;
		} else {
			game.messageBox.show("紫金罐已经装满了");
		}
	}

	/**
	 * Any positive amount counts as a win, and zero or negative counts as a loss. Clamping to
	 * 0..1000 keeps updateName's index within 0..10.
	 */
	final void addExp(int paramInt) {
		if (paramInt > 0) {
			++winCount;
		} else {
			++loseCount;
		}
		experience += paramInt;
		if (experience > 1000)
			experience = 1000;
		if (experience < 0)
			experience = 0;
		updateName();
	}

	final void addHeld(Pet paramPet) {
		flags[paramPet.species] = 1;
		paramPet.verbose = true;
		Object localObject;
		if ((localObject = heldHead) != null) {
			while (((Pet) localObject).next != null)
				localObject = ((Pet) localObject).next;
			((Pet) localObject).next = paramPet;
			paramPet.prev = ((Pet) localObject);
		} else {
			heldHead = paramPet;
			activeItem = paramPet;
		}
		++heldCount;
	}

	final boolean hasActiveMouse() {
		boolean flag = false;
		Pet localPet = heldHead;
		while (localPet != null) {
			if (localPet.hasSkill()) {
				flag = true;
				break;
			}
			localPet = localPet.next;
		}
		return flag;
	}

	/**
	 * Returns the smaller of the highest held level and the given cap. With no held pets it
	 * returns 0.
	 */
	final byte maxLevelBelow(byte paramByte) {
		byte b = 0;
		Pet localPet = heldHead;
		while (localPet != null) {
			if (localPet.level > b)
				b = localPet.level;
			localPet = localPet.next;
		}
		if (b < paramByte)
			return b;
		return paramByte;
	}

	final void updateAll() {
		Pet localPet = heldHead;
		while (localPet != null) {
			localPet.restoreFull();
			localPet = localPet.next;
		}
	}

	final void removeFromBag(Pet paramPet) {
		if (paramPet == null)
			return;
		// A pet with no prev is treated as the head. The pet must really be in this list, or
		// bagHead and bagCount go out of step.
		if (paramPet.prev == null) {
			Pet localObject2 = paramPet.next;
			paramPet.next = null;
			bagHead = ((Pet) localObject2);
			if (localObject2 != null) {
				((Pet) localObject2).prev = null;
			}
		} else {
			Pet localObject1 = paramPet.next;
			Pet localObject2;
			(localObject2 = paramPet.prev).next = ((Pet) localObject1);
			if (localObject1 != null) {
				((Pet) localObject1).prev = ((Pet) localObject2);
			}
			paramPet.prev = null;
			paramPet.next = null;
		}
		--bagCount;
	}

	final void removeFromHeld(Pet paramPet) {
		if (paramPet == null)
			return;
		if (paramPet.prev == null) {
			Pet localObject2 = paramPet.next;
			paramPet.next = null;
			heldHead = ((Pet) localObject2);
			if (localObject2 != null) {
				((Pet) localObject2).prev = null;
			}
		} else {
			Pet localObject1 = paramPet.next;
			Pet localObject2;
			(localObject2 = paramPet.prev).next = ((Pet) localObject1);
			if (localObject1 != null) {
				((Pet) localObject1).prev = ((Pet) localObject2);
			}
			paramPet.prev = null;
			paramPet.next = null;
		}
		--heldCount;
	}

	public final void paint(Graphics paramGraphics) {
		if (game == null) {
			return;
		}

		// The body and the walking frame come from one sheet in two clipped draws. The frame strip
		// starts one pixel above the bottom of the body. The clip is left set afterwards.
		paramGraphics.setClip(screenX + game.offsetX, screenY + game.offsetY,
				bodyRects[direction][2], bodyRects[direction][3]);
		paramGraphics.drawImage(game.playerImage, screenX + game.offsetX
				- bodyRects[direction][0], screenY + game.offsetY
				- bodyRects[direction][1], Graphics.TOP | Graphics.LEFT);
		paramGraphics.setClip(screenX + game.offsetX,
				screenY + game.offsetY + bodyRects[direction][3] - 1,
				frameRects[frame][2], frameRects[frame][3]);
		paramGraphics.drawImage(game.playerImage, screenX + game.offsetX
				- frameRects[frame][0], screenY + game.offsetY
				+ bodyRects[direction][3] - 1 - frameRects[frame][1],
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Returns the first held pet whose status is not 1, or null if there is none.
	 */
	final Pet findAvailable() {
		Pet localPet1 = null;
		Pet localPet2 = heldHead;
		while (localPet2 != null) {
			if ((localPet2.status == 1))
				localPet2 = localPet2.next;
			else {
				localPet1 = localPet2;
				break;
			}
		}

		return localPet1;
	}

	final void updateName() {
		// Each 100 experience points raise the rank by one. For example, 250 gives index 2, and
		// 1000 gives the last entry.
		rankName = new String[] { "初学者", "入道者", "修炼者", "得道者", "御猫", "虚日真人",
				"虚日仙", "虚日真君", "虚日大仙", "虚日星君", "虚日大帝" }[(experience / 100)];
	}

	public final void moveDown(int paramInt) {
		screenY += paramInt;
		// Turning resets to the first frame of the new direction. Walking in the same direction
		// cycles through frames direction*4 to direction*4+3, for example 8 to 11 for direction 2.
		if (direction == 1) {
			advanceFrame();
		} else {
			direction = 1;
			frame = (direction * 4);
		}
	}

	public final void moveLeft(int paramInt) {
		screenX -= paramInt;
		if (direction == 2) {
			advanceFrame();
		} else {
			direction = 2;
			frame = (direction * 4);
		}
	}

	public final void moveRight(int paramInt) {
		screenX += paramInt;
		if (direction == 3) {
			advanceFrame();
		} else {
			direction = 3;
			frame = (direction * 4);
		}
	}

	public final void moveUp(int paramInt) {
		screenY -= paramInt;
		if (direction == 0) {
			advanceFrame();
		} else {
			direction = 0;
			frame = (direction * 4);
		}
	}

	public final void advanceFrame() {
		frame += 1;
		if (frame > 3 + direction * 4) {
			frame = (direction * 4);
		}
	}

	public final void bagToHeld(int paramInt) {
		Pet localPet = bagHead;
		while (paramInt != 0) {
			if (localPet == null)
				break;
			localPet = localPet.next;
			paramInt--;
		}
		// capture may put the pet straight back into the bag if the hand is full.
		removeFromBag(localPet);
		capture(localPet);
		game.menu.setOpenMenu(game.menu.tabBack);
		game.menu.tabBack.firstChild.next.clearChildren();
	}

	public final void heldToBag(int paramInt) {
		Pet localPet = heldHead;
		while (paramInt != 0) {
			if (localPet == null)
				break;
			localPet = localPet.next;
			paramInt--;
		}
		removeFromHeld(localPet);
		// If the active pet was moved, the new head becomes active. This is null if the hand is
		// now empty.
		if (localPet.equals(activeItem))
			activeItem = heldHead;
		addToBag(localPet);
		game.menu.setOpenMenu(game.menu.tabBack);
		game.menu.tabBack.firstChild.clearChildren();
	}

	public final void setGridPos(int paramInt1, int paramInt2) {
		gridX = paramInt1;
		gridY = paramInt2;
		// Converts grid to pixels with a 5,2 offset. For example, gridX 3 with a tileWidth of 16
		// gives screenX 53.
		screenX = (5 + gridX * game.tileWidth);
		screenY = (2 + gridY * game.tileHeight);
	}
}
