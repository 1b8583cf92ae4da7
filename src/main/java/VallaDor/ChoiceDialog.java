/*
 * Shows a yes/no confirmation box over the game and carries out the confirmed action. show wraps
 * the message into lines that fit the box, sets the cursor to the first choice and makes the box
 * visible. draw paints the frame, the text and both choices, with a wobbling arrow at the selected
 * one. onKey moves the cursor, and on confirm of the first choice it acts on the owner's state: it
 * buys, uses an item, heals at home, cuts a tree or uses an item in battle, chosen from owner.mode
 * and the menu cursor item index. The wrapping flag keeps draw from reading lines while wrapText
 * is rebuilding them.
 */
package VallaDor;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏选择框类
 * 
 * 游戏之中选择弹出信息提示/确认是/否
 * 
 * 
 */
public final class ChoiceDialog {

    private Game owner;
    /**
	 *当前的此选择框是否可见
	 * */
    public boolean visible;
    /**
	 * 当前菜单被选的项
	 * */
    public int selected;
    /**
	 * 此选择框的可选项信息
	 * */
    private String[] choices={"是","否"};
    /**
	 *此选择框内要显示的文字信息
	 * */
    private String[] lines;
    /**
	 *文字的行总数
	 * */
    private int lineCount;
    /**
	 *文字的最大显示行数，也会影响窗口的高度
	 * */
    private int maxLines;
    /**
	 *窗口的宽度和高度
	 * */
    private int dialogWidth=120,dialogHeight;
    /**
	 *是否正在换行操作中
	 * */
    private boolean wrapping;

    /**
	 *选择光标抖动的偏移
	 * */
private int[] cursorWobble={-2, -1, 0, 1, 2, 1, 0, -1, -2};
/**
 * Index into cursorWobble, stepped once per drawn frame and wrapped back to 0 after the ninth
 * entry.
 */
private int wobbleIndex;
    public ChoiceDialog(Game owner) {

        dialogHeight = 100;
        this.owner = owner;
        // Computed once from the starting height of 100, with 5 px of padding at top and bottom: a
        // lineGap of 3 gives 90 / 15 = 6 lines. wrapText may later shrink dialogHeight, but
        // maxLines keeps this value.
        maxLines = (dialogHeight - 2 * 5) / (12 + GameMenu.lineGap);
    }

    /**
     * 键盘响应操作，选择框弹出来的时候状态，因此响应方式都不同
     * 
     */
    public final void onKey(int ch) {

        // Codes 2 and 3 move the cursor with wrap-around, 4 confirms and 5 closes the box. Any
        // other code is ignored.
        switch (ch) {
        case 2:
            selected--;
            if (selected < 0) {
                selected = choices.length - 1;
            }
            break;
        case 3:
            selected++;
            if (selected > choices.length - 1) {
                selected = 0;
            }
            break;
        case 4:
            // Only the first choice triggers an action. Any confirm still hides the box below.
            if (selected == 0) {
                if (owner.mode == 0) {//这里判断是哪种选择框
                    // The cursor item index selects the action. Above 9999 is a shop entry, offset
                    // by 10000 into prices and itemCounts. From 100 to 9999 is an item, offset by
                    // 100. Up to 99 is the field action. Example: 10003 charges prices[3] and adds
                    // one to itemCounts[3].
                    if (owner.menu.cursorItem.index > 99)  //物品相关的确定
                    {
                        if (owner.menu.cursorItem.index > 9999) { //商店里购物弹出来的
                            // The purchase goes through only when money is at least the price, so
                            // exactly enough money leaves 0.
                            if (owner.player.money
						    >= (owner.prices[owner.menu.cursorItem.index
						    - 10000])) {
                                owner.player.money -= owner.prices[owner.menu.cursorItem.index
								- 10000];//扣钱
                                owner.itemCounts[owner.menu.cursorItem.index - 10000]++;//增加持有数量
                                visible = false;
                            } else {
                                visible = false;
                                owner.messageBox.show("钱不够.....");
                            }
                        } else {//这里是关于特殊用品的使用
                            // Item 7 is refused in map 5. Otherwise it is applied, and the menu
                            // goes back to its root.
                            switch (owner.menu.cursorItem.index - 100) {
                            case 7:
                                if (owner.mapId == 5) {
                                    owner.messageBox.show("在家里就不要用这个了吧...");
                                } else {
                                    owner.useItem(owner.battlePet, owner.menu.cursorItem.index - 100);
                                    owner.menu.setOpenMenu(owner.menu.rootItem);
                                }
                                break;
                            default:
                            	 {
                                owner.menu.active = false;
                                // Other items hide the menu and open the pet panel on the held
                                // pets, to pick the pet the item goes to.
                                owner.infoPanel.root = owner.player.heldHead;
                                owner.infoPanel.setPet(owner.infoPanel.root);
                            }
                            break;

                            }

                        }
					} else {//判断是否使用了斩树
                        // Map 5 heals everything instead of cutting. Elsewhere the player must be
                        // able to cut a tree.
                        if (owner.mapId == 5) {//在家里恢复状态
                            owner.player.updateAll();
                            owner.messageBox.show("状态都恢复了...");
                        } else if (owner.player.canCutTree()) {
                            // The target is the tile next to the player in the facing direction: 0
                            // is up (y-1), 1 down, 2 left and 3 right. Example: at (4,6) facing 2
                            // the tile at (3,6) is cleared. Any other direction leaves the
                            // player's own tile as the target.
                            int nx = owner.player.gridX;
                            int ny = owner.player.gridY;
                            switch (owner.player.direction) {
                            case 0:
                                ny -= 1;
                                break;
                            case 1:
                                ny++;
                                break;
                            case 2:
                                nx -= 1;
                                break;
                            case 3:
                                nx++;
                                break;
                            }
                            owner.setTile(nx, ny, 0);
                            owner.messageBox.show("树被砍掉了...");
                        } else {
                            owner.messageBox.show("没有人会利刃斩...");

                        }
                    }
				} else {//战斗中的选择

                    // In battle (mode not 0) the item goes to enemyPet. The menu is reset and
                    // closed and the turn ends.
                    owner.useItem(owner.enemyPet, owner.menu.cursorItem.index - 100);
                    owner.menu.setOpenMenu(owner.menu.rootItem);
                    owner.menu.active = false;
                    owner.endTurn();
                }
            }
            visible = false;
            break;
        case 5:
            visible = false;
            break;
        }
    }

    public final void draw(Graphics g) {

        // Nothing is drawn until show has produced at least one line.
        if (lineCount == 0 ) {
            return;
        }
        if (!visible) {
            return;
        }
        if (wrapping ) {
            return;
        }
        // The wobble advances only on frames that are actually drawn.
        wobbleIndex++;
        if (wobbleIndex >= cursorWobble.length) {
            wobbleIndex = 0;
        }

        GameCanvas.drawCenteredRoundFrame(dialogWidth, dialogHeight, g);
        // The first text baseline sits 7 px plus one line gap below the top of the centred frame.
        int textY =(GameCanvas.screenHeight - dialogHeight)/2 + 7 + GameMenu.lineGap;
        g.setColor(0xffffff);
        // With more lines than maxLines no text is drawn at all, only the frame and the choices.
        if (lineCount <= maxLines) {
            for (int i = 0; i < lineCount; i++) {
                g.drawString(lines[i], (GameCanvas.screenWidth - dialogWidth)
						/ 2 + 10, textY + i
						* (12 + GameMenu.lineGap), Graphics.TOP | Graphics.LEFT);
            }
        }

        //现在开始显示选择项准备
        int totalW = 0;

        // Widths are estimated at 12 px per character. Two one-character choices give 24 +
        // cursorWidth + 14 px, and this total centres the row.
        for (int i = 0; i < choices.length; i++) {
        	totalW += choices[i].length() * 12;
        }
        totalW += (choices.length - 1) * owner.menu.cursorWidth + 14;
        int choiceX = (GameCanvas.screenWidth - totalW) >> 1;
        // The choice row is one text line above the frame's inner bottom edge.
        int choiceY = GameCanvas.screenHeight - ((GameCanvas.screenHeight - dialogHeight) >> 1)
				- 7 - 12 - GameMenu.lineGap;
        //开始绘制选择项
        for (int i = 0; i < choices.length; i++) {
            // The clip is reset on each pass because drawing the arrow narrows it.
            GameCanvas.resetClip(g);
            if (i == 0) {
                g.drawString(choices[i], choiceX, choiceY, Graphics.TOP | Graphics.LEFT);
                if (i == selected) {

                    // The clip window is cursorWidth by cursorHeight just left of the choice and
                    // shifted by the wobble (-2 to 2). Only the part of arrowImage inside that
                    // window appears.
                    g.setClip(choiceX + cursorWobble[wobbleIndex]
							- owner.menu.cursorWidth - 2, choiceY,
						owner.menu.cursorWidth, owner.menu.cursorHeight);
                    g.drawImage(owner.arrowImage,choiceX
							+ cursorWobble[wobbleIndex] - owner.menu.cursorWidth
							- 2, choiceY, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                // A later choice is placed at choiceX plus the previous choice's width,
                // cursorWidth and 14 px.
                g.drawString(choices[i], choiceX
						+ choices[i - 1].length() * 12
						+ owner.menu.cursorWidth + 14, choiceY, Graphics.TOP | Graphics.LEFT);
                if (i == selected) {
                    g.setClip(choiceX
							+ choices[i - 1].length() * 12
							+ owner.menu.cursorWidth + 14
							+ cursorWobble[wobbleIndex]
							- owner.menu.cursorWidth - 2, choiceY,
						owner.menu.cursorWidth,
						owner.menu.cursorHeight);
                    g.drawImage(owner.arrowImage,
							choiceX
									+ choices[i - 1].length()
									* 12 + owner.menu.cursorWidth
									+ 14 + cursorWobble[wobbleIndex]
									- owner.menu.cursorWidth - 2, choiceY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    public final void show(String str) {

        // Wrapping runs before the cursor resets and visible is set, so the first draw already
        // sees the new lines.
        lines = wrapText(str);
        selected = 0;
        visible = true;
    }

    /**
	 *显示提示信息的时候折行处理
	 * */
    private String[] wrapText(String str) {

        // At most 100 lines fit. Every slot starts empty, so the first empty slot marks the end of
        // the text.
        String[] tlines = new String[100];
        wrapping = true;
        int totalW = 0;
        int lineIndex = 0;
        for (int i = 0; i < tlines.length; i++) {
            tlines[i] = "";
        }

        String cchar;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);

            // The usable width is dialogWidth - 16 = 104 px. A character that would overflow
            // starts a new line before it is added.
            if ((totalW + owner.font.charWidth(c)) > (dialogWidth
					- 8 * 2)) {
                lineIndex++;
                totalW = 0;
            }
            // A newline moves to the next line and is not stored. Two newlines in a row leave an
            // empty slot, which the scan below takes as the end.
            if (c=='\n') {
                lineIndex++;
                totalW = 0;

            } else {
                totalW += owner.font.charWidth(c);
                cchar = str.substring(i, i + 1);
                tlines[lineIndex] = tlines[lineIndex] + cchar;
            }
        }
        // lineCount becomes the index of the first empty slot, so an empty message gives 0.
        for (int i = 0; i < tlines.length; i++) {
            if (tlines[i].length() == 0) {
                lineCount = i;
                break;
            }
        }
        // The height shrinks to fit when there are fewer lines than maxLines. Two lines with gap g
        // give 2(12+g) + 14 + g + 12 + 2g = 50 + 5g. Otherwise dialogHeight keeps its previous
        // value.
        if (lineCount < maxLines) {
            dialogHeight = (lineCount * (12 + GameMenu.lineGap))
					+ 14 + GameMenu.lineGap + 12
					+ GameMenu.lineGap * 2;
        }
        // Copies the used lines into an array of exactly lineCount entries.
        String[] tline = new String[lineCount];
        for (int i = 0; i < tline.length; i++) {
            tline[i] = tlines[i];
        }
        wrapping = false;
        return tline;
    }

}
