package VallaDor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusPanel {
	public String[] headers = { "称号", "捕鼠数量", "胜利", "失败", "金钱" };
	public Game game;
	public String title;
	public int width;
	public int height;
	public boolean visible;
	public int selected;

	public StatusPanel(Game game) {
		statLabels = new String[] { "经验", "金钱" };
		this.game = game;
		this.width = 100;
		this.height = 100;
	}

	public Image image;
	public String[] statLabels;
	public String[] rowLabels;
	public String[] rowValues;

	public final void draw(Graphics graphics) {
		GameCanvas.drawCenteredRoundFrame(this.width, this.height,
				graphics);
		// The frame is centered, so its top edge is (screenHeight - height) / 2, and text starts
		// 10 pixels inside it. For example, a screen height of 208 and a height of 128 give 40 +
		// 10 = 50.
		int top = (GameCanvas.screenHeight - this.height >> 1) + 10;
		int left = (GameCanvas.screenWidth - this.width >> 1) + 10;
		GameCanvas.drawCenteredText(0xffffff, top, this.title,
				graphics);
		graphics.setColor(0xffffff);
		// negative selection: a table of labels and values instead of a pet
		if (this.selected < 0) {
			for (int k = 0; k < this.rowLabels.length; k++) {
				graphics
						.drawString(this.rowLabels[k], left, top
								+ 18 * (k + 1),
								Graphics.TOP | Graphics.LEFT);
				// Values are right-aligned at screenWidth - left, which mirrors the left margin of
				// the labels.
				graphics.drawString(this.rowValues[k],
						GameCanvas.screenWidth - left,
						top + 18 * (k + 1),
						Graphics.TOP | Graphics.RIGHT);
			}
			return;
		}
		top += 5;
		// A flag of 1 means the player has obtained this species at some point. Any other value
		// shows only question marks.
		if (this.game.player.flags[this.selected] == 1) {
			image = GameCanvas
					.loadImage(
							this.game.petImageIds[this.selected],
							this);
			graphics.drawImage(this.image,
					(GameCanvas.screenWidth - this.image
							.getWidth()) >> 1,
					top + 12 + 10,
					Graphics.TOP | Graphics.LEFT);
			GameCanvas.drawCenteredText(0xffffff, top + 12 + 15
					+ this.image.getHeight() + 15,
					this.game.typeNames[this.game.speciesData[this.selected][6]]
							+ "系宠物", graphics);
		} else {
			graphics.drawString("?", GameCanvas.screenWidth / 2,
					GameCanvas.screenHeight / 2,
					Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("?系宠物",
					GameCanvas.screenWidth / 2,
					GameCanvas.screenHeight - top,
					Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	public final void hide() {
		this.visible = false;
		this.image = null;
	}

	/**
	 * For -1, the rows come from the player. For -2, they pair statLabels with values, so
	 * values needs at least as many entries as statLabels. Any other value is a species index
	 * into speciesNames, flags and petImageIds.
	 */
	public final void show(int showType, String[] values) {
		switch (this.selected = showType) {
		case -1:
			this.title = "个人信息";
			this.width = 128;
			this.height = 128;
			this.rowLabels = this.headers;
			this.rowValues = new String[] {
					this.game.player.rankName,
					this.game.player.heldCount + this.game.player.bagCount + "",
					this.game.player.winCount + "",
					this.game.player.loseCount + "",
					this.game.player.money + "" };
			break;
		case -2:
			this.width = 100;
			this.height = 66;
			this.title = "战斗胜利";
			this.rowLabels = this.statLabels;
			this.rowValues = values;
			break;
		default:
			this.width = 100;
			this.height = 110;
			this.title = this.game.speciesNames[showType];
		}
		this.visible = true;
	}
}
