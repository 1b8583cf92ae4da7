/*
 * Shows queued messages one at a time in a box at the bottom of the screen. show appends to a
 * linked queue and wraps the first message into lines. onKey scrolls those lines or moves on to
 * the next message, wrapping it, and turns the box off when the queue is empty. paint draws either
 * every line or a scrolling window around scrollPos. wrapText also sets lineCount, scrollPos and
 * boxHeight, so it must run for each new message before paint.
 */
package VallaDor;

import javax.microedition.lcdui.Graphics;

/**
 * 类: MessageBox
 * 功能: 剧情对话显示框(信息栏)
 * 成员描述:
 *       1.变量：
 *         ①owner-所属的Game
 *　　　　②TextLine类型tail-链表的尾结点
 *
 *       2.类方法:
 *         ①show-显示信息
 *         ②hide-结束显示
 *         ③onkey
 *         ④paint
 *         ⑤wrapText -到达右边界换行处理
 */
public final class MessageBox
{
	/** 信息链表节点 */
	static final class TextLine
	{
		String text;
		TextLine next;

		TextLine (String text)
		{
			this.text = text;
			this.next = null;
		}
	}

	/**
	 * Queue of pending messages: cursor is the one on screen and tail is the last one appended, so
	 * show appends without walking the list.
	 */
	private TextLine cursor;
	public Game owner;
	private TextLine tail;
	/**
	 * (48-10)/18 = 2 lines fit in a full-height box.
	 */
	public int visibleLines;
	public boolean active;
	private String[] lines;
	private int lineCount;
	/**
	 * paint starts its window at line scrollPos - visibleLines/2 - 1, and onKey keeps scrollPos
	 * between visibleLines/2+1 and lineCount.
	 */
	private int scrollPos;

	public int boxWidth = 124;
	public int boxHeight = 48;

	/**
	 * If this is set in mode 1, emptying the queue switches owner.mode to 2 and clears the flag.
	 */
	public boolean hasMore;
  /**
   * paint draws nothing while this is set.
   */
  boolean wrapping;
  int arrowPhase;
  /**
   * Moves the more-text arrow up and down: arrowDir flips between 1 and -1 after every 4 paints
   * that draw it.
   */
  int arrowDir;

	public MessageBox(Game owner)
  {
		this.arrowDir = 1;
		this.arrowPhase = 0;
		this.owner = owner;
		this.visibleLines = (this.boxHeight - 10) / 18;
		this.cursor = null;
  }

	/**
	 * MessageBox.show - 开始显示信息
	 * 参数:
	 *    message - 信息内容
	 * 子方法:
	 *    TextLine.TextLine
	 *    wrapText
	 * 返回:
	 *       (无)
	 */
	public final void show (final String message)
	{
		//若当前显示信息为空
		if (this.cursor == null)
		{
			// Only the first message is wrapped now; later ones are wrapped when onKey reaches
			// them.
			this.cursor = new TextLine (message);
			this.tail = this.cursor;
      this.lines = wrapText(message);
      
		}
		else
		{
			TextLine line = new TextLine (message);
			this.tail.next = line;
			this.tail = line;
		}
		this.active = true;
	}

	public final void hide ()
	{
		// Drops every queued message at once.
		this.tail = this.cursor = null;
		this.active = false;
	}

	/**
	 * messageBox.onKey - 响应按键
	 * 参数:
	 *      key - 用户按键
	 * 子方法:
	 * 	    wrapText -处理换行
   *      
	 * 返回:
	 *      (无)
	 */
	public final void onKey (int key)
	{
		
		switch (key)
		{
			case 0:	//向上滚动
				this.scrollPos--;
				// The lower limit visibleLines/2+1 is the position at which the window shows the
				// first line.
				if (this.scrollPos < (this.visibleLines / 2) + 1)
				{
					this.scrollPos = (this.visibleLines / 2) + 1;
					return;
				}
				break;

			case 1:
				this.scrollPos++;
				
				//光标到底了则显示信息链表中的下一条信息
				if (this.scrollPos > this.lineCount)
				{
					this.cursor = this.cursor.next;	//指向下一条信息
					
					if (this.cursor != null)
            this.lines = wrapText(this.cursor.text);
					else
					{
						if (owner.mode == 1)	//战斗状态下
						{
							if (hasMore)
							{
								owner.mode = 2;
								hasMore = false;
							}
						}
						this.active = false;
					}
					return;
				}
				break;

			// Select and back skip whatever is left of the current message.
			case 4:
			case 5:
				this.cursor = this.cursor.next;	//下一条信息
				
				if (this.cursor != null)
					this.lines = wrapText(this.cursor.text);
				else
				{
          if (owner.mode == 1)	//战斗状态下
          {
						if (hasMore)
            {
							owner.mode = 2;
              hasMore = false;
						}
          }
					this.active = false;
				}
				break;
		}
	}

	
	/**
	 * 方法：paint
	 * 功能：绘制信息框
	 * 成员描述:
	 *       1.局部变量：
	 *         ①ax-滚动箭头横坐标
	 *　　　　②ay-滚动箭头纵坐标
	 *
	 * 子方法：
	 * 	   GameCanvas.resetClip
	 * 返回值：
	 *    （Void）
	 *
	 */   
	public final void paint(Graphics g)
	{
    if(wrapping)
      return;
    GameCanvas.resetClip(g);
		g.setColor(150, 199, 247);
		g.fillRoundRect((GameCanvas.screenWidth-this.boxWidth)/2,GameCanvas.screenHeight-this.boxHeight-2,
			this.boxWidth,this.boxHeight,15,15);
		g.setColor(120, 184, 224);
		g.fillRoundRect((GameCanvas.screenWidth-this.boxWidth)/2+2,GameCanvas.screenHeight-this.boxHeight,
			this.boxWidth-4,this.boxHeight-4,15,15);
		g.setColor(0xffffff);
		GameCanvas.resetClip(g);
    
		// Short messages draw every line from the top; longer ones draw visibleLines lines placed
		// by scrollPos.
		if(this.lineCount <= this.visibleLines)
    {
      for(int i= 0 ; i < this.lineCount ; i++)
        g.drawString(lines[i],(GameCanvas.screenWidth-this.boxWidth)/2+5,GameCanvas.screenHeight-this.boxHeight-2+6+i*18,Graphics.TOP | Graphics.LEFT);
    }
    else{
      GameCanvas.resetClip(g);
      for(int i= (this.scrollPos - (this.visibleLines / 2) - 1) ; i < (this.visibleLines+this.scrollPos - (this.visibleLines / 2) - 1) ; i++)
      {
        g.drawString(lines[i],(GameCanvas.screenWidth-this.boxWidth)/2+5,
          GameCanvas.screenHeight-this.boxHeight-2+6+(i-this.scrollPos + (this.visibleLines / 2) + 1)*18,Graphics.TOP | Graphics.LEFT);
      }
      // The down arrow shows until the last line is in view; ay moves with arrowDir to make it
      // bob.
      if(this.scrollPos != this.lineCount)
      {
        int ax = ((GameCanvas.screenWidth - this.boxWidth) >> 1) + this.boxWidth - 12;
        int ay = GameCanvas.screenHeight - 2 - 7 - this.arrowDir;
        g.setClip(ax, ay, 9, 5);
				g.drawImage(owner.arrowImage, ax, ay - 16, Graphics.TOP | Graphics.LEFT);
				this.arrowPhase++;
        if(this.arrowPhase > 3)
        {
          this.arrowDir*=-1;
          this.arrowPhase=0;
        }
      }
    }
	}
  
  /**
	 * 方法：wrapText
	 * 功能：换行处理
	 * 成员描述:
	 *       1.局部变量：
	 *         ①lineBuf-逐行装内容
	 *　　　　②j-仍到第几行
	 *       ③pos-横向的位置
   *       ④str-结果字符串数组
   *
   * @param message - 要换行的字符串
	 *
	 * @return 按行拆分后的字符串数组
	 *
	 */
  private String[] wrapText(final String message)
  {
		// Resets boxHeight so that a box shrunk for the previous message does not stay small.
		this.boxHeight = 48;
    // Holds up to 100 lines, all starting empty, so the first empty line marks the end.
    String[] lineBuf = new String[100];
    this.wrapping = true;
    int pos = 0;
    int j = 0;
    
    /*将内容先拆分逐行装入lineBuf*/
    for(int k = 0 ; k < lineBuf.length ; k++)
      lineBuf[k] = "";
    for(int i = 0 ; i < message.length() ; i++)
    {
      char s = message.charAt(i);
      //超出右边界则换行
      if(pos+owner.font.charWidth(s) > this.boxWidth-10)
      {
				j++;
				pos = 0;
      }
      
      //遇到换行符则换行，否则追加字符
      if(s == '\n')
      {
        j++;
        pos = 0;
      }
      else
      {
        pos+=owner.font.charWidth(s);
        lineBuf[j] = lineBuf[j]+""+s;
      }
    }
    
    /*检查并取出有效内容，存入str中*/
    for(int k = 0 ; k < lineBuf.length ; k++)
    {
      // lineCount becomes the index of the first empty line.
      if(lineBuf[k].length()==0)
      {
        this.lineCount = k;
				break;
      }
    }
		// One line gives 1*18+10 = 28 px; two or more keep the full 48.
		if (this.lineCount < visibleLines)
			this.boxHeight = this.lineCount*18+10;  //不足一屏时缩小信息框高度
    scrollPos=(this.visibleLines/2)+1; //滚动位置初始化
    
    String[] str = new String[this.lineCount];
    for(int k = 0 ; k < this.lineCount ; k++)
      str[k] = lineBuf[k];
    this.wrapping = false;
    return str;
  }
}
