/*
 * MIDlet entry point: startApp builds one GameCanvas on its first call and shows it, and the
 * static exitGame stops that canvas and ends the MIDlet through the saved instance.
 */
package VallaDor;

import javax.microedition.midlet.MIDlet;

/**
 * 类: CatMID
 * 功能: 宠物鼠的游戏midlet类
 * 成员描述:
 *       1.静态变量：
 *          ①game -GameCanvas类型,游戏主类
 *          ②instance -当前midlet实例
 *
 *       2.三个重载方法		//destroyApp和pauseApp使用空方法体
 */
public class CatMID extends MIDlet
{	
	
	static GameCanvas game = null;	//游戏主类
	static CatMID instance;
	
	public CatMID ()
  {
  	instance = this;
  }

	public final void destroyApp (boolean cond){}
	
	public final void pauseApp ()
	{
	}
	
	public static final void exitGame ()
	{
  	game.stop ();
  	instance.notifyDestroyed ();
  	instance = null;
	}
	
	public final void startApp ()
	{
		// The null check keeps later startApp calls from building a second canvas.
		if (game == null)
		{
  		game = new GameCanvas (this);
			game.showScreen(game);
		}
  }
}
