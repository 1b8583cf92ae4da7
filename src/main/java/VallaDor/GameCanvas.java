/*
 * Drives the whole game as a full-screen canvas with its own thread. The constructor loads the
 * splash image and starts the thread, and the run loop calls update every frameDelay ms while
 * runState is APP_UPDATE. The state field selects what update, paint and keyPressed do: a loading
 * countdown with a fading overlay, the main menu, starting or continuing a game, and play, where
 * Game receives update, paint and key calls. Menu keys go through navigateMenu, and keys during
 * play are turned into indexes of keyCodes. Static helpers draw framed boxes, text and clips for
 * other classes such as ChoiceDialog, and loadImage unpacks images from one packed resource.
 */
package VallaDor;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * 
 * 游戏的启动类，里面包含了一些公共的菜单方法等 
 * 
 * 
 */
public final class GameCanvas extends FullCanvas implements Runnable,
		CommandListener {

	/**
	 * 游戏主线程
	 */
	private Thread thread;

	/**
	 * 游戏显示信息的字体
	 */
	private Font font;

	/**
	 * 图象的更新间隔
	 */
	private int frameDelay;

	/**
	 *游戏暂停标识
	 */
	private boolean paused;

	/**
	 * MIDLet类
	 */
	private CatMID midlet;

	/**
	 * 画面的高度
	 */
	public static int screenHeight = 208;

	/**
	 * 画面的宽度
	 */
	public static int screenWidth = 176;

	/**
	 * 游戏主体
	 */
	private Game world;

	/**
	 * The splash image, then the menu image. It is set to null while a game is on screen.
	 */
	private Image background;

	/**
	 * 画面载入的标识
	 */
	static boolean loading;

	/**
	 * 载入画面的倒计时，大于40的时候画面渐变显示
	 */
	private int countdown;

	/**
	 * 快捷键的值放在一个数组之中
	 */
	private int[] keyCodes;

	/**
	 * 游戏线程的运行状态
	 */
	private byte runState;

	/**
	 * The run loop calls update only in APP_UPDATE and stops in APP_VIEW. In other values it only
	 * sleeps.
	 */
	private static final byte APP_NEW = 0;

	private static final byte APP_UPDATE = 1;

	private static final byte APP_RUNNING = 2;

	private static final byte APP_VIEW = 5;

	/**
	 * 画面的状态
	 */
	public static final byte GS_NEW_GAME = 1;

	public static final byte GS_CONTINUE = 2;

	public static final byte GS_MENU = 21;

	public static final byte GS_GAME = 22;

	public static final byte GS_LOADING = 23;

	/**
	 * 当前选中的菜单项
	 */
	private int itemIndex;

	/**
	 * 主菜单的选项
	 */
	private String[] menuItems = { "新的历程", "继续冒险", "游戏帮助", "退出" };

	/**
	 * Holds one of the GS_ values and selects the branch taken in update, paint and keyPressed.
	 */
	private int state;

	/**
	 * 游戏重绘标识
	 */
	private boolean redrawPending;

	/**
	 * 文本输入
	 */
	private TextField inputField;

	/**
	 * 文本输入的标识
	 */
	private Command inputCommand;
	/**
	 * The menu layout is set by layoutMenu. menuHeight stays 0 until then, which disables
	 * handleKey and the frame animation in run.
	 */
	private int menuItemH;
	private int menuHeight;
	private int menuWidth;
	private int menuX;
	private int menuY;
	private int iconSize;

	/**
	 * 逐帧渲染的帧数
	 */
	private int frame;

	/**
	 * Arrow bob offsets from 0 to -4, indexed by frame.
	 */
	private int[] bobOffsets;

	/**
	 * GameCanvas构造函数
	 * 
	 * @param midlet
	 *            MIDLet类
	 */
	public GameCanvas(CatMID midlet) {

		// The index of a matching code, not the code itself, is passed to Game. For example -3
		// gives 2 and KEY_NUM4 gives 8.
		keyCodes = (new int[] { -1, -2, -3, -4, -6, -7, Canvas.KEY_NUM2, Canvas.KEY_NUM8,
				Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM5 });
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Starts in the loading screen with a countdown of 60 ticks.
		state = GS_LOADING;
		background = null;
		countdown = 60;
		thread = null;
		runState = APP_NEW;
		frameDelay = 0;
		paused = false;

		menuHeight = 0;
		itemIndex = 0;
		bobOffsets = (new int[] { 0, -1, -2, -3, -4, -3, -2, -1, 0 });
		frame = 0;
		redrawPending = true;

		try {
			// The static size is replaced by the real canvas size, so every static layout helper
			// uses it.
			screenWidth = super.getWidth();
			screenHeight = super.getHeight();
			frameDelay = 60;
			background = loadImage(4, this);
			this.midlet = midlet;
			thread = new Thread(this);
			thread.start();
			// The thread is started first, but its loop only sleeps until tryInit moves runState
			// from APP_NEW to APP_UPDATE. So update runs only after midlet and background are set.
			tryInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static final void resetClip(Graphics g) {

		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Any command returns the display to this canvas. For the text-input command, the entered text
	 * is read and both input fields are cleared.
	 */
	public final void commandAction(Command command, Displayable d) {

		if (command == inputCommand) {
			inputField.getString();
			inputCommand = null;
			inputField = null;
		}

		showScreen(this);
	}

	/**
	 * 显示游戏帮助
	 */
	public final void showHelp() {

		// Paused stops the run loop's work until showNotify clears it when the canvas is shown
		// again.
		pause();
		Form form = new Form("帮助");
		form.append(new StringItem("",
				"【描述】\n很久以前，天地混沌初开不久，在秀丽的山川湖泊之间，奔跑着很多珍禽异兽，每种神兽都有个王者存在。也因此产生了一种驯养神兽的特殊修道者，这种修道者以驾驭某种兽王为修炼目标。当他能够驾驭兽王时，也就是位列仙班之时……\n" + "【规则】\n根据游戏中的提示，战胜五大道场的主人，并捕捉到兽王就登上仙位。\n" + "【操作】\n左功能键－弹出游戏菜单/确定，右功能键－与人物对话/捡东西。方向键控制人物行走。\n" + "【提示】\n获取游戏攻略，查找更多信息请用手机访问：http://wap.studio.example\n"
				+ "【客服】\n示例发行－中国地区发行商 www.publisher.example\n" + "客服电话：010-00000000\n"
				+ "客服Email：support@publisher.example\n" + "内容提供：示例工作室"));
		form.setCommandListener(this);
		form.addCommand(new Command("了解", Command.CANCEL, 1));
		showScreen(form);
	}

	/**
	 * 处理主菜单的按键
	 * 
	 * @param key
	 *            Key code.
	 * @return 0: 不在菜单中. -1: continue. Otherwise: 选中的菜单项.
	 */
	private int handleKey(int key) {

		if (menuHeight <= 0)
			return 0;

		if (state != GS_MENU)
			return 0;

		return navigateMenu(key);
	}

	/**
	 * Keys -6 and -10 return itemIndex + 1 (1 to 4), so index 1 returns 2, which means continue.
	 * Keys -3 and -4 move the selection with wrap-around and return -1, as does every other key.
	 */
	private int navigateMenu(int key) {

		switch (key) {
		case -10:
		case -6:
			redrawPending = true;
			return itemIndex + 1;

		case -3:
			itemIndex--;
			if (itemIndex < 0) {
				itemIndex = menuItems.length - 1;
			}
			return -1;

		case -4:
			itemIndex++;
			if (itemIndex >= menuItems.length) {
				itemIndex = 0;
			}
			return -1;
		}

		return -1;
	}

	/**
	 * 更新会话
	 */
	protected final void update() {

		try {
			switch (state) {
			case GS_NEW_GAME:
				background = null;

				// The state switches and a synchronous repaint runs before loadWorld, so the game
				// screen is painted before the load starts.
				loading = true;
				state = GS_GAME;
				flushRepaint();
				world.loadWorld();
				repaint();
				break;

			case GS_CONTINUE:
				// A failed load goes back to the menu.
				if (world.loadSavedGame()) {
					background = null;
					repaint();
					state = GS_GAME;
				} else {
					repaint();
					state = GS_MENU;
				}
				break;
			case GS_MENU:
				// The result is ignored here. The only effect is that redrawPending is set.
				handleKey(-6);
				break;

			case GS_GAME:
				// When Game.update returns true, a fresh Game replaces it, the menu image
				// (resource 5) is loaded and the menu returns.
				if (world.update(this)) {
					world = null;
					world = new Game(font, this);
					background = loadImage(5, this);
					state = GS_MENU;
				}
				break;

			case GS_LOADING:
				tickCountdown();
				break;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示居中的方框
	 * 
	 * @param w
	 *            宽度
	 * @param h
	 *            高度
	 */
	public static final void drawCenteredFrame(int w, int h, Graphics g) {

		drawFrame((screenWidth - w) >> 1, (screenHeight - h) >> 1, w, h, g);
	}

	/**
	 * 显示圆角的框
	 * 
	 * @param w
	 *            宽度
	 * @param h
	 *            高度
	 */
	public static final void drawCenteredRoundFrame(int w, int h, Graphics g) {

		drawRoundFrame((screenWidth - w) >> 1, (screenHeight - h) >> 1, w, h, g);
	}

	/**
	 * 显示文字
	 */

	public static final void drawCenteredText(int color, int y, String text,
			Graphics g) {

		// The clip is widened to the full screen, the width is estimated at 12 px per character
		// for centring, and the caller's colour is restored afterwards.
		int rememberColor = g.getColor();
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(color);
		g.drawString(text, (screenWidth - (text.length() * 12)) >> 1, y, Graphics.TOP | Graphics.LEFT);
		g.setColor(rememberColor);
	}

	/**
	 * 绘制文字信息
	 * 
	 * @param text
	 *            信息
	 * @param offx
	 *            x座标
	 * @param offy
	 *            y座标
	 * @param color
	 */
	static final void drawColoredText(String text, int offx, int offy,
			Graphics g, int color) {

		g.setColor(color);
		g.drawString(text, offx, offy, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 显示换行的文字
	 * 
	 * @param x
	 *            x座标
	 * @param y
	 *            y座标
	 * @param w
	 *            宽度
	 * @param h
	 *            高度
	 * @param g
	 * @param text
	 *            文字
	 */
	private void drawWrappedText(int x, int y, int w, int h, Graphics g,
			String text) {

		// The second setClip replaces the first, so text is drawn with a full-screen clip.
		g.setClip(x, y, w, h);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x000000);
		if (text == null) {
			return;
		}
		Font f = g.getFont();
		if (text != null && text.length() > 0) {
			int width = f.stringWidth(text);
			// Estimated line count, with 2 px of margin on each side. Width 150 in a box of w = 80
			// gives 150 / 76 + 1 = 2.
			int nbrLines = (width / (w - 4)) + 1;

			// Centres the block vertically with lines of font height + 1, but never starts above y
			// + 2.
			int offy = y + ((h - ((f.getHeight() + 1) * nbrLines)) >> 1);
			if (offy < y + 2) {
				offy = y + 2;
			}
			int lineWidth = 0;
			while ((nbrLines > 0) && (text.length() > 0)) {

				lineWidth = f.stringWidth(text);
				String drawStr;
				// Greedy split: characters are taken while width + 4 ≤ w, and the rest waits for
				// the next pass. Text that fits is drawn whole and ends the loop.
				if (lineWidth + 4 > w) {
					int j = 0;
					lineWidth = 0;
					drawStr = "";
					while (lineWidth < (w) && j < text.length()) {
						char ch = text.charAt(j);
						int nCharWidth = f.charWidth(ch);
						if ((lineWidth + nCharWidth + 4) > w) {
							break;
						}
						lineWidth += nCharWidth;
						drawStr += ch;
						j++;
					}
					text = text.substring(j);
				} else {
					drawStr = text;
					nbrLines = 0;
				}
				drawColoredText(drawStr, x + ((w - lineWidth) >> 1), offy, g, 0x00);
				offy += f.getHeight() + 1;
				nbrLines--;
			}
		}

		// 箭头浮动
		int pos = x + ((w - 90) >> 1) - iconSize - 2 + bobOffsets[frame];
		int offy = y + (h >> 1) - (iconSize >> 1);
		// A 14 by 10 clip shows one slice of arrowImage. The left arrow's image is drawn 14 px
		// further left, so a different slice appears in its window.
		g.setClip(pos - 8, offy - 5, 14, 10);
		g.drawImage(world.arrowImage, pos - 14 - 8, offy - 5, Graphics.TOP
				| Graphics.LEFT);

		pos = x + ((w - 90) >> 1) + 90 + 2 - bobOffsets[frame];
		g.setClip(pos - 8, offy - 5, 14, 10);
		g.drawImage(world.arrowImage, pos - 8, offy - 5, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * 画个方框
	 * 
	 * @param x
	 *            x座标
	 * @param y
	 *            y座标
	 * @param w
	 *            宽度
	 * @param h
	 *            高度
	 * @param g
	 */
	public static final void drawFrame(int x, int y, int w, int h, Graphics g) {

		// Nested fills, each inset from the last: a 1 px black edge, a 4 px yellow band, 1 px
		// white, 1 px black and a blue interior from 7 px in. The interior needs w and h of at
		// least 14.
		resetClip(g);
		g.setColor(0); // 画个黑道
		g.fillRect(x, y, w, h);

		g.setColor(0xf8d000); // 画个黄边
		g.fillRect(x + 1, y + 1, w - 2, h - 2);

		g.setColor(0xffffff);
		g.fillRect(x + 5, y + 5, w - 10, h - 10);
		g.setColor(0x000000); // 画个黑边
		g.fillRect(x + 6, y + 6, w - 12, h - 12);
		g.setColor(0x064d76); // 里面就涂蓝色
		g.fillRect(x + 7, y + 7, w - 14, h - 14);
	}

	/**
	 * 画个圆角的方框
	 * 
	 * @param x
	 *            x座标
	 * @param y
	 *            y座标
	 * @param w
	 *            宽度
	 * @param h
	 *            高度
	 * @param g
	 */
	public static final void drawRoundFrame(int x, int y, int w, int h,
			Graphics g) {

		// The same layers as drawFrame, with 15 px corner arcs outside and 8 px arcs for the inner
		// layers.
		resetClip(g);
		g.setColor(0); // 画个黑道
		g.fillRoundRect(x, y, w, h, 15, 15);

		g.setColor(0xf8d000); // 画个黄边
		g.fillRoundRect(x + 1, y + 1, w - 2, h - 2, 15, 15);

		g.setColor(0xffffff);
		g.fillRoundRect(x + 5, y + 5, w - 10, h - 10, 8, 8);
		g.setColor(0x000000); // 画个黑边
		g.fillRoundRect(x + 6, y + 6, w - 12, h - 12, 8, 8);
		g.setColor(0x064d76); // 里面就涂蓝色
		g.fillRoundRect(x + 7, y + 7, w - 14, h - 14, 8, 8);
	}

	private void drawLoading(Graphics g) {

		// Clear surface
		int clientH = screenHeight;
		int clientW = screenWidth;

		// When loadImage failed, nothing is painted.
		if (background != null) {
			// Paint background
			if (countdown <= 0) {
				g.setColor(179, 168, 202);
			} else {
				g.setColor(0xffffff);
			}
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(background, (clientW) / 2, (clientH) / 2,
					Graphics.HCENTER | Graphics.VCENTER);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

			int textY = font.getHeight() + 5;
			if (countdown <= 0) {
				drawColoredText("载入中，请等待....", 4, clientH - textY, g,
						0x000000);
			} else {

				// countdown / 6 turns ticks into the shown number: 60 shows 10 and 5 shows 0.
				drawColoredText("按键继续(" + (countdown / 6) + ")", 0, clientH
						- textY, g, 0);
			}

			if (countdown > 40) {
				DirectGraphics dg = DirectUtils.getDirectGraphics(g);
				// The overlay alpha goes in the top byte of an ARGB value whose RGB is black, and
				// it fades as countdown falls toward 40. Example: countdown 50 gives (10 * 255) /
				// 20 = 127, so 0x7f000000 is about half-transparent black. At 60 it gives 255, at 41 12.
				int alpha = (countdown - 40);
				alpha *= 255;
				alpha /= 20;
				alpha <<= 24;
				dg.fillPolygon(new int[] { 0, clientW, clientW, 0 }, 0,
						new int[] { 0, 0, clientH, clientH }, 0, 4, alpha);
			}
		}
	}

	/**
	 * The platform calls this when the canvas is hidden. Paused halts the run loop until
	 * showNotify.
	 */
	protected final void hideNotify() {

		paused = true;
	}

	private void pause() {

		paused = true;
	}

	protected final void keyPressed(int keyCode) {

		// On the menu, -7 is ignored and every other key falls through to the default branch,
		// because there is no break. The loading branch shortens the countdown.
		switch (state) {
		case GS_MENU:
			if (keyCode == -7)
				return;
		default: {
			int action = handleKey(keyCode);
			switch (action) {
			case 1:
				// state changes even when advanceState returns false. The next update then starts
				// the new game.
				state = GS_NEW_GAME;
				advanceState();
				break;
			case 4:
				stop();
				CatMID.exitGame();
				break;
			case 2:
				if (state == GS_MENU) {
					state = GS_CONTINUE;
					advanceState();
				}
				break;
			case 3:
				showHelp();
				break;
			}
			// A result of -1 or a menu selection ends handling here. Only 0, meaning not in the
			// menu, goes on to the game key lookup.
			if (action != 0)
				return;
			// Check for game specific keyCode
			for (int i = 0; i < keyCodes.length; ++i) {
				if (keyCodes[i] == keyCode) {
					if (world != null) {// 如果游戏开始了
						world.handleKey(i);
						return;
					}
					break;
				}
			}
			break;
		}

		case GS_LOADING:
			// Setting 1 makes the next tickCountdown reach 0 and load the menu image. A key
			// pressed at 1 or less does nothing.
			if (countdown > 1) {
				countdown = 1;
				return;
			}
			break;
		}
	}

	protected final void keyReleased(int keyCode) {

		if (state != GS_GAME || world == null)
			return;

		world.releaseKey();
	}

	/**
	 * Reads a table of 4-byte entries (short offset, short size). The entry is picked by resId -
	 * 1, and its offset counts from just after that entry. Example: resId 5 skips 16 bytes, reads
	 * bytes 16 to 19, and the data starts at 20 + offset. Any failure returns null.
	 */
	static final Image loadImage(int resId, Object caller) {

		resId--;

		InputStream is = caller.getClass().getResourceAsStream("/js.png");

		DataInputStream dis = new DataInputStream(is);

		Image img = null;
		try {
			dis.skipBytes(resId * 4);

			short pos = dis.readShort();
			short sz = dis.readShort();

			dis.skipBytes(pos);
			byte buffer[] = new byte[sz];
			dis.readFully(buffer);
			img = Image.createImage(buffer, 0, sz);

			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return img;
	}

	/**
	 * In GS_NEW_GAME and GS_CONTINUE nothing is painted.
	 */
	protected final void paint(Graphics g) {

		g.setFont(font);
		switch (state) {
		case GS_LOADING:
			drawLoading(g);
			break;

		case GS_GAME:
			if (world != null)
				world.paint(g);
			break;
		case GS_MENU:
			int clientW = screenWidth;
			int clientH = screenHeight;

			// Paint background
			g.setColor(179, 168, 202);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(background, clientW / 2, clientH / 2, Graphics.HCENTER
					| Graphics.VCENTER);
			// The second setClip replaces the first, so only the full-screen clip applies.
			g.setClip(1, clientH - iconSize, iconSize, iconSize);
			g.setClip(0, 0, screenWidth, screenHeight);
			// Only the selected item is drawn, at a fixed y of 104, between the bobbing arrows.
			int itemY = 104;

			int pos = menuX + 1;
			// Paint current item
			g.setFont(font);
			String caption = menuItems[itemIndex];
			int itemX = pos + 4;
			int textW = menuWidth - 2 - 2;
			int textH = menuItemH;
			drawWrappedText(itemX, itemY, textW, textH, g, caption);
			break;

		}
	}

	/**
	 * 重绘整个画面
	 */
	final void repaintScreen() {

		repaint(0, 0, screenWidth, screenHeight);
		redrawPending = false;
	}

	private boolean advanceState() {

		// Only moves APP_RUNNING to APP_UPDATE. From any other runState it returns false and
		// changes nothing.
		if (runState != APP_RUNNING)
			return false;

		runState = APP_UPDATE;
		return true;
	}

	public final void run() {

		long lastTime = System.currentTimeMillis();

		// Exceptions are caught inside the loop, so one failing pass does not end it. The loop
		// ends only when runState becomes APP_VIEW.
		while (runState != APP_VIEW) {
			try {
				if (paused) {
					Thread.sleep(10);
					continue;
				}
				// Once the menu is laid out, every awake pass advances the arrow frame and
				// repaints.
				if (menuHeight > 0) {
					nextFrame();
					repaintScreen();
					if (redrawPending)
						repaintScreen();
				}

				// Outside APP_UPDATE the loop only sleeps for frameDelay ms, or 50 ms when
				// frameDelay is 0.
				if (runState != APP_UPDATE) {
					if (frameDelay > 0)
						// 每次事情之后就休息一下
						Thread.sleep(frameDelay);
					else
						Thread.sleep(50);
					continue;
				}
				update();
				// Paces update to frameDelay. With 60 ms and a 25 ms pass it sleeps 35 ms, then
				// takes the new start time.
				if (frameDelay > 0) {
					long lastSleep = System.currentTimeMillis();
					long offset = (lastSleep - lastTime);
					if (offset < frameDelay) {
						Thread.sleep(frameDelay - offset);
					}
					lastTime = System.currentTimeMillis();
				} else {
					// With frameDelay at 0 the loop stops after one update.
					runState = APP_VIEW;
					break;
				}

			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		thread = null;
	}

	/**
	 * 动画的帧数
	 */
	private void nextFrame() {

		// frame cycles 0 to 8 over bobOffsets.
		if (frame + 1 < bobOffsets.length)
			frame++;
		else
			frame = 0;
	}

	/**
	 * Each tick repaints, and reaching 0 loads the menu image. On the next call a tone plays once
	 * and startGame moves to the menu, so this branch runs once.
	 */
	private void tickCountdown() {

		if (countdown > 0)
			try {
				countdown--;
				if (countdown == 0) {
					background = loadImage(5, this);
				}
				repaint(); // 可以画屏了
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		else {
			byte musicData[] = new byte[] { 2, 74, 58, 64, 4, 0, 49, 38, 70,
					36, 98, 69, -92, 32, -125, 13, 33, 4, -107, -119, 88, -107,
					105, 8, 17, 105, 8, 17, -119, 88, -104, 105, 8, 24, 105, 8,
					22, -119, 88, -109, 72, 0 };
			Sound soundEffect = new Sound(musicData, Sound.FORMAT_TONE);
			soundEffect.setGain(240);
			soundEffect.play(1);
			startGame();
		}
	}

	/**
	 * The run loop ends the next time it checks runState.
	 */
	final void stop() {

		// The run loop ends at its next check of runState.
		runState = APP_VIEW;
		thread = null;
	}

	final void showScreen(Displayable screen) {

		Display.getDisplay(midlet).setCurrent(screen);
	}

	/**
	 * The menu width is the widest item plus room for an icon and 8 px on each side, plus 2. A
	 * widest item of 48 px gives 48 + 2(iconSize + 8) + 2.
	 */
	private void layoutMenu() {

		int w = 0;
		for (int i = 0; i < menuItems.length; ++i) {
			int thisW = menuItems[i].length() > 0 ? font
					.stringWidth(menuItems[i]) : 0;
			if (w < thisW)
				w = thisW;
		}

		menuWidth = (w) + ((iconSize + 8) * 2) + 2;
		menuItemH = font.getHeight() + 6;
		menuHeight = 2 + (menuItemH * menuItems.length) + 2;

		// The menu is centred on the screen with >> 1.
		menuX = (screenWidth - menuWidth) >> 1;
		menuY = (screenHeight - menuHeight) >> 1;

	}

	protected final void showNotify() {

		// The platform calls this when the canvas is shown, and it lets the run loop resume.
		paused = false;

	}

	/**
	 * Runs once. It moves APP_NEW to APP_UPDATE and returns false on any later call.
	 */
	private boolean tryInit() {

		if (runState != APP_NEW)
			return false;
		runState = APP_UPDATE;
		return true;
	}

	/**
	 * 初始化游戏并进入主菜单
	 */
	private void startGame() {

		try {
			// layoutMenu runs before the state becomes GS_MENU, so menuHeight is already above 0
			// when menu keys arrive.
			layoutMenu();
			world = new Game(font, this);
			state = GS_MENU;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * serviceRepaints blocks until the full-screen paint has finished.
	 */
	final void flushRepaint() {

		repaint(0, 0, screenWidth, screenHeight);
		serviceRepaints();
	}
}
