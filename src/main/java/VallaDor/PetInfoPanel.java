/*
 * Shows one pet's stats in a centred panel and lets the player page through a linked list of pets.
 * setPet fills values from a Pet and must run before paint. onKey scrolls the rows or steps to the
 * previous or next pet. On select it either acts on the menu's current item (mode 0) or sends the
 * pet into battle. current goes back to root whenever the panel closes from onKey.
 */
package VallaDor;

import javax.microedition.lcdui.Graphics;

/**
 * 类: PetInfoPanel
 * 功能: 显示玩家宠物的信息
 * 成员描述:
 *       1.变量：
 *         ①owner-所属的Game
 *　　　　②Pet类current-当前宠物
 *
 *       2.类方法：
 *         ①onKey
 *         ②paint
 *         ③setPet
 */
public final class PetInfoPanel
{	
	int x;	//x,y：窗口位置信息
	int y;
	Game owner;
	int scrollOffset;//滚动的行数
	int rowHeight;
	String[] labels;	//信息标签
	String[] values;	//信息值
	/**
	 * Number of label rows, 14, used for the scroll limits.
	 */
	int count;
	int visibleRows;	//可视信息行数
	boolean visible;
	Pet current;	//当前宠物
	Pet root;  //根宠物
	
	int panelWidth = 128;	
	int panelHeight = 128;

	public PetInfoPanel (Game owner)
  {
	  
	  // x is the label column, 20 px in from the panel's left edge; y is the title row, 10 px
	  // below its top.
	  x = ((GameCanvas.screenWidth - this.panelWidth) >> 1) + 20;
		y = ((GameCanvas.screenHeight - this.panelHeight) >> 1) + 10;
		
		rowHeight = 18;		
		// Number of rows that fit in the panel below a 17 px margin; 128 px gives (128-17)/18 = 6.
		visibleRows = (this.panelHeight-14-3) / rowHeight;	
		//根据面板高度适配可见行数
		this.labels = new String[]
		{
			"等级", "生命", "法力", "经验", "攻击", "防御", "敏捷", "状态", "装备", "属性", "技能",
			"",
			"",
			""
		};
		// Values line up with labels; the three blank labels sit beside skills 2-4, so each of the
		// four skills gets a row.
		this.values = new String[this.labels.length];
		this.count = this.labels.length;
		this.owner = owner;
  }

	/**
	 * InfoPanel.onKey - 响应按键
	 * 参数:
	 *      action - 用户动作
	 * 子方法:setPet -页面跳转到某一个宠物信息
	 * 返回:
	 *      (无)
	 */
	public final void onKey (int action)
	{
		switch (action)
		{
			// The bottom limit count - visibleRows + 1 = 14-6+1 = 9 lets paint's visibleRows-1
			// rows reach the last label, index 13.
			case 0:
				scrollOffset--;
				if (scrollOffset < 0)
				{
					scrollOffset = 0;
					return;
				}
				break;
			case 1:
				scrollOffset++;
				if (scrollOffset > (this.count - this.visibleRows + 1))
				{
					scrollOffset = this.count - this.visibleRows + 1;	//越界处理
					return;
				}
				break;
			// Paging to the previous or next pet goes through setPet, which also resets the
			// scroll.
			case 2:
				if (current.prev != null)
				{
					current = current.prev;
					setPet (current);
					return;
				}
				break;
			case 3:
				if (current.next != null)
				{
					current = current.next;
					setPet (current);
					return;
				}
				break;
			case 4:
				// In mode 0, select depends on the menu cursor. On 察看宠物 (index 1) it opens the pet
				// action tab. On an inventory item (100+i) it calls assignPet for this pet, then
				// rebuilds and reopens the item list.
				if (owner.mode == 0)
				{
					switch (owner.menu.cursorItem.index)
					{
						case 1:
							owner.menu.setOpenMenu (owner.menu.tabWear);
							owner.menu.active = true;
							break;
						default:
							break;
					}
					if (owner.menu.cursorItem.index > 99)
					{
						if (current.status == 1)	//不能参战的状态
							return;
						owner.assignPet (current, owner.menu.cursorItem.index-100);
						visible = false;
						owner.menu.activate(owner.menu.rootItem.firstChild.next.next);
						owner.menu.setOpenMenu(owner.menu.rootItem.firstChild.next.next);
						owner.menu.active = true;
					}
					return;
				}
				// Outside mode 0, select sends the pet into battle unless its status is 1 or it is
				// already the battle pet.
				if (current.status == 1)
					owner.messageBox.show (owner.speciesNames[current.species]+"不能参加战斗");
				else if (current.equals (owner.battlePet))
					owner.messageBox.show (owner.speciesNames[current.species]+"已经在战斗中了");
				else
				{
					owner.battlePet = current;
					owner.battleImage = owner.petImage(current.species);
					visible = false;
					// current returns to root so the next open starts from the head of the list.
					current = root;
					owner.messageBox.show (owner.speciesNames[owner.battlePet.species]+"上阵了");
					owner.refreshBattle ();
				}
				return;
			case 5:
				if (owner.mode==0)
					owner.menu.active = true;
				visible = false;
				// Closing gives control back to the menu only in mode 0.
				current = root;
				return;
		}
		return;
	}

	/**
	 * InfoPanel.paint - 绘制信息面板
	 * 参数:
	 *      g - 用户绘制的图形对象
	 * 子方法:
	 * 	    (无)
	 * 返回:
	 *      (无)
	 */
	public final void paint (Graphics g)
	{
		GameCanvas.drawCenteredFrame (this.panelWidth, this.panelHeight, g);
		GameCanvas.drawCenteredText (0xffffff, this.y, owner.speciesNames[current.species], g);
		// tx is where the centred name starts, at 12 px per character; the markers go to its left
		// and the next-pet arrow to its right.
		int lw = owner.speciesNames[current.species].length();
		int tx = (GameCanvas.screenWidth-lw*12)>>1;
		if (!current.equals (root))
		{
			// Each clip window exposes one frame of a sprite sheet, and the drawImage offset moves
			// the sheet so that frame lands inside it.
			g.setClip (tx-15, this.y+1, 5, 9);
			g.drawImage (owner.arrowImage, tx-15-16, this.y+1-11,Graphics.TOP | Graphics.LEFT);
		}
		// markImage flags the player's default pet.
		if (current.equals (owner.player.defaultPet))
		{
			g.setClip (tx-30, this.y+1, 10, 10);
			g.drawImage (owner.markImage, tx-30-30, this.y+1-10,Graphics.TOP | Graphics.LEFT);
		}
		if (current.next != null)
		{
			g.setClip (tx+lw*12+10, this.y+1, 5, 9);
			g.drawImage (owner.arrowImage, tx+lw*12+10-22, this.y+1-11,Graphics.TOP | Graphics.LEFT);
		}
		g.setColor (0xffffff);
		// Clips to the panel's inner area, inside a 7 px border.
		g.setClip (((GameCanvas.screenWidth - this.panelWidth) >> 1) + 7,
			((GameCanvas.screenHeight - this.panelHeight) >> 1) + 7, this.panelWidth - 14, this.panelHeight - 14);
		// Draws visibleRows-1 rows, the first one rowHeight below the title.
		for (int i = 0; i < (this.visibleRows - 1); i++)
		{
			g.drawString (this.labels[i+this.scrollOffset], this.x, this.y+this.rowHeight*(i+1),
				Graphics.TOP | Graphics.LEFT);
			// Values right-align at the mirror of the left margin.
			g.drawString (this.values[i+this.scrollOffset], GameCanvas.screenWidth-this.x,
				this.y+this.rowHeight*(i+1), Graphics.TOP | Graphics.RIGHT);
		}
		if (this.visibleRows < this.count)
		{
			// The track spans visibleRows-2 rows and the thumb moves scroll px per step. With 6
			// rows and 14 labels, scroll = 72/9 = 8, so offset 9 places the thumb 72 px down, at
			// the end of the track.
			int scroll = ((this.visibleRows-2)*this.rowHeight) / (this.count-this.visibleRows+1);
			g.setColor (0xffffff);
			g.fillRect ((((GameCanvas.screenWidth - this.panelWidth) >> 1) + this.panelWidth)-14,
				(this.y + this.rowHeight) + 6, 1, (this.visibleRows-2)*this.rowHeight);
			g.fillRect ((((GameCanvas.screenWidth - this.panelWidth) >> 1) + this.panelWidth)-16,
				(this.y + this.rowHeight) + 6 + scroll*this.scrollOffset, 4, 4);
		}
	}

	final void setPet (Pet pet)
	{
		this.scrollOffset = 0;
		this.current = pet;
		this.values[0] = pet.level + "";
		this.values[1] = pet.hp + "/" + pet.maxHp;
		this.values[2] = pet.mp + "/" + pet.maxMp;
		this.values[3] = pet.exp + "";
		this.values[4] = pet.attack + "";
		this.values[5] = pet.defense + "";
		this.values[6] = pet.speed + "";
		// Status codes beyond statusNames fall back to name 0.
		if (pet.status < owner.statusNames.length)
			this.values[7] = owner.statusNames[pet.status];
		else
			this.values[7] = owner.statusNames[0];
		// equip 0 means nothing is equipped; a positive value indexes itemTable.
		if (pet.equip > 0)
			this.values[8] = owner.itemTable[pet.equip][0];
		else
			this.values[8] = "无";
		this.values[9] = owner.typeNames[pet.type];
		// A negative skill id means the skill is not yet learned.
		for (int i = 0; i < 4; i++)
			if (pet.skills[i] >= 0)
				this.values[10+i] = owner.skillNames[pet.skills[i]];
			else
				this.values[10+i] = "未领悟";
		// visible marks the panel as open; the closing branches in onKey clear it.
		visible = true;
	}
}
