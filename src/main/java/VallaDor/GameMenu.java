/*
 * Runs a tree-shaped in-game menu. The constructor builds fixed trees under rootItem and four tab
 * roots. setOpenMenu chooses which node's children are listed, onKey moves the cursor or runs
 * activate on the chosen node, and paint draws the visible rows. Each node's index, not its name,
 * selects the action in activate, and handleBack undoes layout changes when a menu is left.
 * openMenu, cursorItem, cursorTop and visibleRows are shared state that setOpenMenu resets, so it
 * must run before onKey or paint use a new menu.
 */
package VallaDor;

import javax.microedition.lcdui.Graphics;

/**
 * 类: GameMenu
 * 功能: 符合Tree结构的菜单
 * 成员描述:
 *       1.变量：
 *         ①owner-所属的Game
 *　　　　②int类型menuWidth-菜单栏宽度
 *　　　　③int类型menuHeight-菜单栏高度
 *　　　　④TreeNode型rootItem-根节点
 *       ⑤TreeNode型cursorItem-当前游标
 *       ⑥boolean active-菜单活动标志
 *       ⑦String[]names-全部已添加的菜单项名称
 *       ⑧TreeNode型openMenu-当前活动菜单
 *       ⑨int型frame-光标摆动动画帧
 *       ⑩int型nameIndex-控制节点数目
 *       ⑾int型visibleRows-可见行数
 *        12.TreeNode型tabSell-卖场
 *        13.boolean型centerText-是否文本居中显示
 */
public final class GameMenu
{
	public int menuWidth;
	private int menuHeight;
	/**
	 * Upper limit on the menu's pixel height; menus that would be taller scroll instead of
	 * growing.
	 */
	private int maxHeight;

	public TreeNode rootItem;	//指向根节点
	public TreeNode cursorItem;	//当前指向的节点
	public TreeNode tabStatus;	//状态
	public TreeNode tabWear;	//穿戴
	public TreeNode tabSell;	//出售
	public TreeNode tabJar;

	private Game owner;
	public boolean active;
	/**
	 * First child shown in the visible window; it moves when the cursor steps past either edge of
	 * the window.
	 */
	private TreeNode cursorTop;
	private int maxRows;
	public int cursorWidth;
	public int cursorHeight;
	/**
	 * names[i] holds the name of the node that addItems gave index i; there are 100 slots.
	 */
	private String[] names;
	private boolean scrolling;	//滚动标志
	private int visibleRows;
	/**
	 * Next index handed out by addItems and addItemsWithLevel; the constructor sets it back to 0
	 * after buildMenus.
	 */
	private int nameIndex;
	private TreeNode openMenu;	//当前激活菜单
	int frame;	//光标摆动动画帧
	/**
	 * Horizontal offsets taken one per paint, so the cursor arrow swings up to 2 px each way.
	 */
	private int[] wobbleOffsets = {-2, -1, 0, 1, 2, 1, 0, -1, -2};
	/**
	 * Static gap between rows; it feeds both maxRows and every menuHeight.
	 */
	public static int lineGap = 6;
	public boolean centerText = true;

	public GameMenu(Game owner)
  {
		this.names = new String[100];
		this.frame = 0;
		this.active = true;
		this.menuWidth = 100;
		this.maxHeight = 120;
		this.menuHeight = 100;
		this.owner = owner;
		// With maxHeight 120 and lineGap 6: (120-14-6)/(12+6) = 100/18 = 5 rows.
		this.maxRows = (this.maxHeight-14-lineGap) / (12+lineGap);//设置最大行数
		this.cursorWidth = 14;
		this.cursorHeight = 10;
		this.rootItem = new TreeNode ();
		// Negative indexes mark the root and tab roots, so handleBack can tell them apart from
		// item indexes, which start at 0.
		this.rootItem.index = -1;
		this.tabStatus = new TreeNode ();
		this.tabStatus.index = -2;
		this.tabWear = new TreeNode ();
		this.tabWear.index = -3;
		this.tabSell = new TreeNode ();
		this.tabSell.index = -4;
		this.tabJar = new TreeNode ();
		this.tabJar.index = -5;
		// buildMenus must run first, because setOpenMenu sizes the menu from rootItem's child
		// count.
		buildMenus();
		setOpenMenu(this.rootItem);
		this.nameIndex = 0;
		// The menu starts hidden even though setOpenMenu has already prepared the root view.
		this.active = false;
	}

	/**
	 * GameMenu.activate - 执行指定资源条目
	 * 参数:
	 *      item - 包含行为信息的资源条目节点
	 * 子方法:
	 *       Game.loadWorld-新的游戏
	 * 		 Game.saveGame-保存游戏
	 *		Game.loadSavedGame-读取游戏
	 *		Canvas.showHelp-显示游戏帮助
	 *		StatusPanel.show-显示玩家状态信息
	 * 返回:
	 *      (无)
	 */
	final void activate (TreeNode item)
	{
		// index encodes the action. 0-30 are positions handed out in order by buildMenus (root
		// 0-4, system 5-9, species from 10, then tabWear and tabJar). 100+i are inventory slots,
		// 1000+ skills, 10000+i shop rows, 100100+i held pets and 100200+i stored pets.
		switch (item.index)
		{
			case 0:
				owner.statusPanel.show(-1, null);	//显示游戏者的状态信息
				break;
			case 1: //察看宠物
				// Hides the menu and gives the info panel the held-pet list, starting at its head.
				active = false;
				owner.infoPanel.root = owner.player.heldHead;
				owner.infoPanel.setPet(owner.infoPanel.root);
				break;
			case 2:	//道具信息
				// A wider, left-aligned layout makes room for the count column; handleBack case 2
				// restores width 100 and centring.
				this.menuWidth = 120;
				this.centerText = false;
				// The item list is rebuilt on each open so counts are current; child index 100+i
				// maps back to itemCounts[i] and itemTable[i].
				item.clearChildren ();
				int i;
				for (i = 0; i < owner.itemCounts.length; i++)
					if (owner.itemCounts[i] != 0)
					{
						TreeNode child = new TreeNode ();
						child.name = owner.itemTable[i][0];
						child.index = 100 + i;
						child.count = owner.itemCounts[i];
						item.addChild (child);
					}
				// With nothing to list no submenu opens, so width and centring come back at once.
				if (item.childCount == 0)
					handleBack (item);
				break;
			case 3: //宠物图鉴
				TreeNode node = item.firstChild;
				// Walks the species children in step with player.flags, so there must be a child
				// for every flag. Species not yet obtained are greyed out, the others shown.
				for (i = 0; i < owner.player.flags.length; i++)
        {
					node.enabled = owner.player.flags[i] != 0;
					node = node.next;
				}
				break;
			case 5:
				owner.loadWorld ();
				break;
			case 6:
				owner.canvas.showHelp ();
				break;
			case 7:
				owner.saveGame ();
				setOpenMenu(rootItem);
				active = false;
				break;
			case 8:
				owner.loadSavedGame ();
				break;
			case 9:
				// Only sets owner.exitRequested here.
				owner.exitRequested = true;
				break;
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
				// Species pages: index 10 maps to species 0, so index 12 shows species 2.
				owner.statusPanel.show(item.index-10, null);
				break;
			case 27:
				// An equip value of 0 means nothing is equipped; otherwise the item goes back into
				// the inventory count and equip is cleared.
				if (owner.infoPanel.current.equip > 0)
				{
					owner.itemCounts[owner.infoPanel.current.equip]++;
					owner.messageBox.show (owner.speciesNames[owner.infoPanel.current.species]+"卸下了"+
						owner.itemTable[owner.infoPanel.current.equip][0]);
					owner.infoPanel.current.equip = 0;
				}
				else
				{
					owner.messageBox.show (owner.speciesNames[owner.infoPanel.current.species]+"没有装备东西");//提示
				}
				setOpenMenu(rootItem);
				owner.infoPanel.visible = false;
				break;
			case 28:
				owner.player.defaultPet = owner.infoPanel.current;
				setOpenMenu(rootItem);
				owner.infoPanel.visible = false;
				active = true;
				break;
			case 29:  //封存宠物：列出身上的宠物
				Pet heldPet = owner.player.heldHead;
				item.clearChildren ();
				i = 0;
				// Storing a pet is refused while only one is held, which leaves the submenu empty;
				// child index 100100+i is the pet's position in the held list.
				if (owner.player.heldCount > 1)
				{
					while (heldPet != null)
					{
						TreeNode child = new TreeNode ();
						child.name = owner.speciesNames[heldPet.species];
						child.index = 100100 + i;
						item.addChild (child);
						i++;
						heldPet = heldPet.next;
					}
				}
				else
				{
					owner.messageBox.show ("至少要留一只在身上，不然碰到妖怪会挂的...");
				}
			break;
			case 30: 	//取回宠物：列出寄存的宠物
				Pet storedPet = owner.player.bagHead;
				item.clearChildren ();
				i = 0;
				// Child index 100200+i is the pet's position in the stored list.
				if (storedPet != null)
				{
					while (storedPet != null)
					{
						TreeNode child = new TreeNode ();
						child.name = owner.speciesNames[storedPet.species];
						child.index = 100200 + i;
						i++;
						item.addChild (child);
						storedPet = storedPet.next;
					}
				}
				else
					owner.messageBox.show ("紫金罐里没有宠物....");
			break;
		}
		// Indexes not matched by the switch are dispatched here by range. 100-999 are inventory
		// items, 1000-9999 skills, 10000-10099 shop rows, 10100-100199 held pets and 100200 and up
		// stored pets. For example, 100203 takes stored pet 3 back, 100101 stores held pet 1,
		// 10005 asks to buy shop row 5 and 1002 uses skill 2.
		if (item.index > 99)
		{
			if (item.index > 999)
			{
				if (item.index > 9999)
				{
          if (item.index > 10099)
          {
						if (item.index > 100199)
						{
							// A pet can be taken back only while heldCount is below maxHand.
							if (owner.player.heldCount < owner.player.maxHand)
								owner.player.bagToHeld (item.index-100200);
							else
								owner.messageBox.show ("再多就管不过来了，先封存两只吧...");//提示
						}
						else
							owner.player.heldToBag (item.index-100100);
          }
          else
          {
						// Only opens a confirmation showing itemTable column 1 and the player's
						// money; no money changes here.
						owner.choiceDialog.show (owner.itemTable[item.index-10000][1]+
               				"\n现金:"+owner.player.money+"元"+
               				"\n是否购买");
           }
				}
				else
				{
					owner.battlePet.useSkill (item.index-1000);
				}
				return;
			}
			// Column 2 of itemTable holds a type letter. 'w' and 'a' items can be used in any
			// mode, 'e' only in mode 0 and 'b' only in mode 1; any other item shows a refusal.
			if (owner.itemTable[item.index-100][2].compareTo ("w") == 0)
			{
        owner.choiceDialog.show (owner.itemTable[item.index-100][1]+
					"\n是否使用");
        return;
			}
      if(owner.itemTable[item.index-100][2].compareTo ("a") == 0)
      {
        owner.choiceDialog.show (owner.itemTable[item.index-100][1]+
					"\n是否使用");
        return;
      }
			if (owner.itemTable[item.index-100][2].compareTo ("e") == 0&&owner.mode==0)
			{
        owner.choiceDialog.show (owner.itemTable[item.index-100][1]+
					"\n是否装备");
        return;
			}
      if (owner.itemTable[item.index-100][2].compareTo ("b") == 0&&owner.mode==1)
			{
        owner.choiceDialog.show (owner.itemTable[item.index-100][1]+
					"\n是否使用");
        return;
			}
			owner.messageBox.show ("无法使用");
		}
	}

	/**
	 * GameMenu.nodeAt - 得到从start开始向后第steps个兄弟节点
	 * 参数:
	 *      start - 开始查找的节点
	 *      steps - 向后移动的次数
	 * 返回:
	 *      TreeNode类型，不存在时为null
	 */
	private TreeNode nodeAt (TreeNode start, int steps)
	{
		TreeNode node = start;
		for (int k = 0; k < steps; k++)
		{
			// A steps value of 0 returns start itself; running past the last sibling gives null.
			if (node.next == null)
				return null;
			node = node.next;	//下一兄弟节点
		}
		return node;
	}

	/**
	 * GameMenu.onKey - 响应用户按键
	 * 参数:
	 *      key - 用户按键
	 * 子方法:
	 *      indexOf -求节点的次序
	 * 		activate-执行指定资源条目
	 *		setOpenMenu-设置活动菜单
	 *  		handleBack-返回前的处理
	 * 返回:
	 *      (无)
	 */
	public final void onKey (int key)
	{
		if (!active)//菜单未激活不能响应按键
			return;
		switch (key)
		{
			// Keys 0 and 1 move up and down, 4 selects, 5 goes back, and 2 and 3 do nothing.
			case 0:
				if (this.cursorItem.prevSibling != null)	//存在前兄弟节点
				{
					// When the cursor sits on the top visible row, the window scrolls up one row
					// along with it.
					if (this.cursorItem.equals (nodeAt (this.openMenu.firstChild,
							indexOf (this.openMenu.firstChild, this.cursorTop))))
					{
						if (this.cursorItem.prevSibling != null)
							this.cursorTop = this.cursorTop.prevSibling;	//可见区域上移一行
					}
					this.cursorItem = this.cursorItem.prevSibling;
					return;
				}
				break;
			case 1:
				if (this.cursorItem.next != null)
				{
					// The bottom visible row is visibleRows-1 below cursorTop. With 5 rows and
					// cursorTop at position 2, a cursor at position 6 moves the window down one
					// row as it steps on.
					if (this.cursorItem.equals (nodeAt (this.openMenu.firstChild,
						(this.visibleRows - 1) + indexOf (this.openMenu.firstChild, this.cursorTop))))
					{
						if (this.cursorItem.next != null)
							this.cursorTop = this.cursorTop.next;
					}
					this.cursorItem = this.cursorItem.next;
					return;
				}
				break;
			case 2:
				return;
			case 3:
				return;
			case 4:
				// Disabled nodes, such as species not yet obtained, ignore select.
				if (!this.cursorItem.enabled)
					return;
				activate (this.cursorItem);
				// activate may rebuild the children first, so the child count is checked after it
				// runs; addItemsWithLevel gives the system items level 1, so they never open as
				// submenus.
				if (cursorItem.childCount <= 0)
					return;
				if (this.cursorItem.level == 0)
          setOpenMenu (this.cursorItem);	//有子菜单
				break;
			case 5:
				// handleBack runs first so layout resets and tab returns take effect; outside mode
				// 0, or with no parent, back hides the menu instead of going up a level.
				handleBack (this.openMenu);
				if ((this.openMenu.parent != null)&&(owner.mode==0))
				{
					setOpenMenu (this.openMenu.parent);
					return;
				}
				this.active = false;
		}
	}

	/**
	 * 方法:paint
	 * 功能: 显示当前菜单的内容
	 * 成员描述:
	 *       1.局部变量：
	 *         ①node-当前绘制的菜单节点
	 *　　　　②x、y-画图的位置
	 *　　　　③p -当前绘制的行号
	 * 使用的成员:
	 *       ①wobbleOffsets-光标摆动的横向偏移数组
	 *　　
	 * 返回值：
	 *    （Void）
	 *
	 */   
	public final void paint (Graphics g)
	{
		if(!active)
       return;
	   if(cursorItem == null)
			 return;
	   GameCanvas.drawCenteredRoundFrame(this.menuWidth, this.menuHeight,g);
	   TreeNode node = this.cursorTop;	//选择项第一个指向的节点
	   // frame advances once per paint and wraps at 9, so the arrow keeps cycling through the
	   // offsets.
	   this.frame++;
	   int p;
	   if (this.frame >= this.wobbleOffsets.length)
	   {
	   		this.frame = 0;
	   }
		for (p = 0; p < this.visibleRows; p++)
		{
		  // x, y are the top-left of the text area: the centred frame plus a 7 px border, with y
		  // one lineGap lower.
		  int x = (((GameCanvas.screenWidth - this.menuWidth) >> 1) + 7);
		  int y = ((((GameCanvas.screenHeight - this.menuHeight) >> 1) + 7) + lineGap);
       	  TreeNode item;
		  // The row's node is found by its position from cursorTop; the row that matches
		  // cursorItem gets the arrow and the highlight colour.
		  if ((item = nodeAt (this.openMenu.firstChild, indexOf (this.openMenu.firstChild,
		  	this.cursorTop)+p)).equals (this.cursorItem))	
		   {
				// Clipping to cursorWidth by cursorHeight lets only the top-left part of
				// arrowImage show.
				g.setClip(x+3+this.wobbleOffsets[this.frame], y+p * (12 + lineGap), this.cursorWidth, this.cursorHeight);
				g.drawImage(owner.arrowImage, x+3+this.wobbleOffsets[this.frame], y+p * (12 + lineGap), Graphics.TOP | Graphics.LEFT);
				g.setColor(97, 253, 255);
		   }
		   else
		  	   g.setColor(0xffffff);
		   GameCanvas.resetClip(g);
					  //居中显示
           if(this.centerText)
		   {
			   if (!node.enabled)
			   {
				   g.setColor(100, 100, 100);
			   }
			   else if (!node.equals (this.cursorItem))
			   {
				   g.setColor(0xffffff);
			   }
			    g.drawString (node.name, 
                        (GameCanvas.screenWidth - node.name.length()*12) >> 1, 
                        (y + p * (12 + lineGap)),
										Graphics.TOP | Graphics.LEFT);
		      }
				  //不居中
			else
			   g.drawString (node.name, x+4+this.cursorWidth, y + p * (12 + lineGap), Graphics.TOP | Graphics.LEFT);
			// A positive count adds a right-aligned suffix: a quantity such as x3, or a price such
			// as 30元 when the open menu is tabSell.
			if (node.count > 0)
			{
				String s = null;
				if (!this.openMenu.equals (this.tabSell))
				{
					s = "x"+node.count;
				}
				else
					s = node.count+"元";
				g.drawString (s, (GameCanvas.screenWidth - x - 4 - this.cursorWidth),
					y + p * (12 + lineGap), Graphics.TOP | Graphics.RIGHT);
			}
			node = node.next;	//下一条目
		}
		// Arrows appear only when setOpenMenu found more children than maxRows. The up arrow shows
		// unless the window starts at the first child, and the down arrow unless cursorTop sits at
		// childCount - visibleRows.
		if (this.scrolling)	//可滚动时绘制上下箭头
		{
			if (!this.cursorTop.equals (this.openMenu.firstChild))	//未指向第一行
			{
				int x = ((GameCanvas.screenWidth - this.menuWidth) >> 1) + this.menuWidth - 17;
				int y = ((GameCanvas.screenHeight - this.menuHeight) >> 1) + 7 + 2;
				g.setClip(x, y, 9, 5);
				// The y-10 and y-16 offsets shift the image so that different parts of it fall
				// inside the 9x5 clip.
				g.drawImage(owner.arrowImage, x, y - 10, Graphics.TOP | Graphics.LEFT);
			}
			if (!this.cursorTop.equals(nodeAt(this.openMenu.firstChild, this.openMenu.childCount - this.visibleRows)))
			{
				int x = ((GameCanvas.screenWidth - this.menuWidth)>> 1) + this.menuWidth - 17;
				int y = ((GameCanvas.screenHeight - this.menuHeight)>> 1) + this.menuHeight - 14;
				g.setClip(x, y, 9, 5);
				g.drawImage(owner.arrowImage, x, y - 16, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Works like addItems but also sets each child's level; both share the running nameIndex.
	 */
	final void addItemsWithLevel(TreeNode parent, String[] allAction, int level)
  {
		for (int i = 0; i < allAction.length; i++)
    {
			TreeNode child = new TreeNode();
			child.name = allAction[i];
			child.index = this.nameIndex;
			this.names[this.nameIndex] = child.name;
			this.nameIndex++;
			child.level = level;
			parent.addChild(child);
		}
	}
	
	final void addItems (TreeNode parent, String[] allAction)
  {
		for (int i = 0; i < allAction.length; i++)
    {
			//创建子节点
			TreeNode child = new TreeNode ();
			child.name = allAction[i];
			child.index = this.nameIndex;
			
			//记录菜单项名称
			this.names[this.nameIndex] = child.name;
			this.nameIndex++;
			parent.addChild (child);	//连接到目标节点的末尾
		}
	}

	/**
	 * Counts positions from 0 along next links and returns -1 when node is not found.
	 */
	private int indexOf(TreeNode head, final TreeNode node)
  {
		TreeNode cur = head;
		for (int pos = 0; cur.next != null; pos++)
    {
			if (cur.equals(node))	//一样
				return pos;
			cur = cur.next;
		}
		return -1;
	}

	final void buildMenus ()
	{
		String[] rootAction = new String[]
		{
			"个人信息", "察看宠物", "道具信息", "宠物图鉴", "系统功能"
		};
		addItems (this.rootItem, rootAction);
		
		String[] systemAction = new String[]
		{
        	"新的历程","游戏帮助","保存游戏","读取游戏","离开游戏"
		};
		// rootItem.tail is the last root child, 系统功能, so the system actions hang under it with
		// indexes 5-9.
		addItemsWithLevel (this.rootItem.tail, systemAction, 1);
		
		// The fourth root child is 宠物图鉴; activate case 3 walks its species children in flag order.
		addItems (this.rootItem.firstChild.next.next.next, owner.speciesNames);
		//宠物操作菜单
		String[] tabWearItems = new String[]
		{
			"卸下装备", "默认参战"
		};
		// activate cases 27-30 assume the species take indexes 10-26, so tabWear's two items get
		// 27 and 28 and tabJar's get 29 and 30.
		addItems (this.tabWear, tabWearItems);
		
		// Shop rows take 10000+i and show prices[i] as their price.
		for (int i = 0; i < owner.prices.length; i++)
		{
			TreeNode child = new TreeNode ();
			child.name = owner.itemTable[i][0];
			child.index = 10000 + i;
			child.count = owner.prices[i];
			this.tabSell.addChild (child);
		}
		String[] tabJarItems = new String[]
		{
			"封存宠物", "取回宠物"
		};
		
		addItems (this.tabJar, tabJarItems);
	}

	/**
	 * Runs when a menu is left and switches on that menu node's own index, so the positive cases
	 * are root items and the negative ones are tab roots.
	 */
	final void handleBack (TreeNode menu)
	{
		switch (menu.index)
		{
			case 0:
				break;
			case 1:
				break;
			case 2: //道具信息返回时恢复宽度和居中
				this.menuWidth = 100;
				this.centerText = true;
				break;
			case -5:
        // mapId 5 returns to the root; otherwise back goes to the "道具信息" menu.
        if(owner.mapId == 5)
					setOpenMenu(rootItem);
				else setOpenMenu(rootItem.firstChild.next.next);
				break;
			case -4:
				this.centerText = true;
				this.menuWidth = 100;
				setOpenMenu(rootItem);
				return;
			// Leaving the pet actions resets the root view, puts the cursor on 察看宠物 and hides the
			// menu.
			case -3:
				setOpenMenu(rootItem);
				this.cursorItem = rootItem.firstChild.next;
				this.active = false;
				break;
		}
	}

	/**
	 * GameMenu.setOpenMenu - 设置激活菜单
	 * 参数:
	 *      menu - 指向打开的菜单节点
	 * 子方法: 
	 *      (无)
	 * 返回:
	 *      (无)
	 */
	public final void setOpenMenu (TreeNode menu)
	{
		this.openMenu = menu;
		// A menu with no children leaves cursorItem null, which paint checks before drawing.
		this.cursorItem = menu.firstChild;
		this.cursorTop = this.cursorItem;
		// Height is 12 px per row, a gap above each row plus one below the last, and a 14 px
		// border: 3 children give 36+24+14 = 74.
		this.menuHeight = 12 * menu.childCount + (menu.childCount + 1) * lineGap + 14;

		// Above maxHeight the menu shows only maxRows rows and scrolls. For example, 8 children
		// give 96+54+14 = 164 > 120, so 5 rows are shown and the height becomes 60+36+14 = 110.
		if (this.menuHeight > this.maxHeight)
		{
			//隐藏多余区域
			this.visibleRows = this.maxRows;
			this.menuHeight = 12 * this.visibleRows + (this.visibleRows + 1) * lineGap + 14;
			this.scrolling = true;
		}
		else
		{
			this.scrolling = false;
			this.visibleRows = menu.childCount;
		}
	}
}
