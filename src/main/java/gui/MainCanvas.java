/*
 * Draws a full-screen main view with three tabs (groups, contacts and the logged-in name), a
 * bottom tab bar and a pop-up softkey menu, and turns key and pointer input into tab changes, list
 * movement and menu actions. start() runs a background loop that repaints every 150 ms and
 * animates the "receiving" text until stop() clears the run flag. indexChanged() rebuilds
 * softkey_bar and list from Conf.GRP or Conf.CONTACTS for the current index, so it must run after
 * every index change and before paint uses them. Confirming a list row stops the loop and hands
 * control to GUIControler.
 */
package gui;

import com.norrivia.MainMIDlet;

import gui.control.GUIControler;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import util.Conf;
import util.LoginData;

/**
 * 主界面视图
 */
public final class MainCanvas extends Canvas implements Runnable{
	
	/**
	 * Set true when a refresh is chosen from the menu; while true, paint shows rText[rIndex] and
	 * run advances the animation.
	 */
	public boolean receiving;
	
	public static final int COLOR_BG_2 = 0x3b99fc;
	public static final int COLOR_SEL = 0x004a98;
	
	//线程启停控制
	private boolean run;
	//默认字体对象
	private Font font;
	//默认字高
	private int fontHeight;
	//当前在哪个tab
	private int index;
	//工具条,tab_bar,list,当前状态
	private Image title, bottom_bar;
	/**
	 * Decides whether up, down and confirm go to list (STATE_NORMAL) or softkey_bar
	 * (STATE_SOFTKEY).
	 */
	private int state;
	public static final int STATE_NORMAL = 0;
	public static final int STATE_SOFTKEY = 1;
	//可选择的控件
	private CanvasList softkey_bar, list;
	//文字描述
	private final String[][] softkey_text = new String[][]{
			new String[]{"新群组", "刷新", "设置", "退出"},
			new String[]{"新联系人", "刷新", "设置", "退出"},
			new String[]{"刷新", "设置", "退出"},
	};
	//tab标题文字,列表文字
	private String[] strs;
	private String none;
	//触摸点击区域
	private Area[] bottom_areas;
	private Area softkeyArea;
	//等待收取滚动
	private int rCounter = 3;
	/**
	 * rCounter counts down one per 150 ms tick; rIndex moves to the next rText entry every fourth
	 * tick, about 600 ms.
	 */
	private int rIndex;
	private String[] rText = new String[]{"收取中.", "收取中..", "收取中..."};
	
	
	public MainCanvas(){
		//全屏
		setFullScreenMode(true);
		//获取屏幕宽高
		Conf.WIDTH = getWidth();
		Conf.HEIGHT = getHeight();
	
		font = Font.getDefaultFont();
		fontHeight = font.getHeight();
		index = 0;
		state = STATE_NORMAL;
		none = "个人中心开发中……";
		rIndex = 0;
		receiving = false;
		//底部标签的触点
		bottom_areas = new Area[3];
		for (int i = 0; i < 3; i++) {
			// Each tab takes a quarter of the width and the bottom 50 px; with width 240, tab i
			// spans x from 60*i to 60*i+60.
			bottom_areas[i] = new Area(i*(Conf.WIDTH/4), Conf.HEIGHT-50, Conf.WIDTH/4, 50);
		}
		// The fourth quarter is left for the menu toggle.
		softkeyArea = new Area((Conf.WIDTH/4)*3, Conf.HEIGHT-50, Conf.WIDTH/4, 50);
		//初始化列表
		indexChanged();
		// Image load failures are ignored, leaving title and bottom_bar null.
		try {
			bottom_bar = Image.createImage("/bar_bottom.png");
			title = Image.createImage("/title.png");
		} catch (Exception e) {
		}
		
	}

	public void start() {
		run = true;
		// Each call starts a new thread.
		new Thread(this).start();
	}
	
	public void stop(){
		run = false;
	}

	protected void paint(Graphics g) {
		//重置画板
		g.setColor(0xffffff);
		g.fillRect(0, 0, Conf.WIDTH, Conf.HEIGHT);
		//顶部标题
		g.setColor(COLOR_BG_2);
		g.fillRect(0, 0, Conf.WIDTH, 30);
		g.drawImage(title , 5, 2,  0);
		//底部工具栏
		g.fillRect(0, Conf.HEIGHT-50, Conf.WIDTH, 50);
		g.setColor(COLOR_SEL);
		// Highlights the quarter of the selected tab.
		g.fillRoundRect(index*(Conf.WIDTH/4), Conf.HEIGHT-50, Conf.WIDTH/4, 50, 5, 5);
		for (int i = 0; i < 3; i++) {
			// The clip is a 30x30 window centred in quarter i; drawing the strip shifted left by
			// 30*i shows its i-th 30 px frame. With width 240, i=1: clip x=75, image x=45, so
			// strip columns 30..60 appear.
			g.setClip(Conf.WIDTH/4*i+(Conf.WIDTH/4-30)/2, Conf.HEIGHT-40, 30, 30);
			g.drawImage(bottom_bar, Conf.WIDTH/4*i+(Conf.WIDTH/4-30)/2-(30*i), Conf.HEIGHT-40,  0);
		}
		//主体内容
		g.setClip(0, 0, Conf.WIDTH, Conf.HEIGHT);
		switch(index){
		case 0:
		case 1:
			list.draw(g);
			break;
		case 2:
			g.setColor(0x000000);
			g.drawString(LoginData.NAME, 40, 60, 0);
			break;
		default:
			break;
		}
		//绘制菜单,如有的话
		if(state == MainCanvas.STATE_SOFTKEY){
			// The fourth icon frame (strip x 90) is drawn rotated 180 degrees while the menu is
			// open.
			g.drawRegion(bottom_bar, 90, 0, 30, 30, Sprite.TRANS_ROT180, Conf.WIDTH/4*3+(Conf.WIDTH/4-30)/2, Conf.HEIGHT-40,  0);
			softkey_bar.draw(g);
		}else{
			g.drawRegion(bottom_bar, 90, 0, 30, 30, Sprite.TRANS_NONE, Conf.WIDTH/4*3+(Conf.WIDTH/4-30)/2, Conf.HEIGHT-40,  0);
		}
		//等待收取
		if(receiving){
			g.setColor(0xffffff);
			// Drawn in the title bar, right of centre.
			g.drawString(rText[rIndex], Conf.WIDTH/2+40, 5, 0);
		}
	}

	/**
	 * Negative codes are device game keys; the others are number keys.
	 */
	public void keyPressed(int key) {
		switch(key){
		//回车:确认
		case -5:
		case KEY_NUM5:
			switch(state){
			case STATE_NORMAL:
				switch(index){
				//群组
				case 0:
					int si = list.getSelectIndex();
					// Rejects a missing group array or a selection outside it, for example an
					// empty list.
					if(Conf.GRP == null || si < 0 || si >= Conf.GRP.length)
						break;
					// The repaint loop is stopped before switching to the message view.
					stop();
					GUIControler.groupMsg(Conf.GRP[si].id, Conf.GRP[si].name);
					break;
				//联系人
				case 1:
					int sin = list.getSelectIndex();
					if(Conf.CONTACTS == null || sin < 0 || sin >= Conf.CONTACTS.length)
						break;
					stop();
					GUIControler.privateMsg(Conf.CONTACTS[sin].id, Conf.CONTACTS[sin].name);
					break;
				case 2:
					break;
				default:
					break;
				}
				break;
			case STATE_SOFTKEY:
				switch(index){
				//群组（新建，刷新，设置2，退出）
				case 0:
					// The menu index matches the softkey_text row for tab 0.
					switch(softkey_bar.getSelectIndex()){
					case 0:
						//新建群组
						MainMIDlet.GUI.newGroup();
						break;
					case 1:
						//刷新
						receiving = true;
						MainMIDlet.NET.loadList();
						break;
					case 2:
						MainMIDlet.GUI.setting();
						break;
					case 3:
						MainMIDlet.GUI.par.exit();
						break;
					default:
						break;
					}
					break;
				//联系人（新建，刷新，设置2，退出）
				case 1:
					switch(softkey_bar.getSelectIndex()){
					case 0:
						//新建联系人
						MainMIDlet.GUI.newContact();
						break;
					case 1:
						//刷新
						receiving = true;
						MainMIDlet.NET.loadList();
						break;
					case 2:
						MainMIDlet.GUI.setting();
						break;
					case 3:
						MainMIDlet.GUI.par.exit();
						break;
					default:
						break;
					}
					break;
				//个人中心(刷新，设置2，退出)
				case 2:
					// Tab 2 has no "new" entry, so refresh, settings and exit sit one index lower.
					switch(softkey_bar.getSelectIndex()){
					case 0:
						//刷新
						receiving = true;
						MainMIDlet.NET.loadList();
						break;
					case 1:
						MainMIDlet.GUI.setting();
						break;
					case 2:
						MainMIDlet.GUI.par.exit();
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		//菜单键
		case -22:
		// Both menu key codes toggle between the two states.
		case -7:
			if(state == STATE_NORMAL){
				state = STATE_SOFTKEY;
			}else{
				state = STATE_NORMAL;
			}
			break;
		
		//向下
		case -2:
		case KEY_NUM8:
			switch(state){
			case STATE_NORMAL:
				switch(index){
				case 0:
				case 1:
					list.down(); 
					break;
				case 2:
					
					break;
				default:
					break;
				}
				break;
			case STATE_SOFTKEY:
				softkey_bar.down();
				break;
			default:
				break;
			}
			break;
		//向右
		case KEY_NUM6:
		case -4:
			// index wraps over 0..2 only in STATE_NORMAL, but the lists are rebuilt even when the
			// menu is open.
			if(state == STATE_NORMAL){
				if(index == 2){
					index = 0;
				}else{
					index++;
				}
			}
			indexChanged();
			break;
		//向左
		case KEY_NUM4:
		case -3:
			if(state == STATE_NORMAL){
				if(index==0){
					index = 2;
				}else{
					index--;
				}
			}
			indexChanged();
			break;
		//向上
		case -1:
		case KEY_NUM2:
			switch(state){
			case STATE_NORMAL:
				switch(index){
				case 0:
				case 1:
					list.up(); 
					break;
				case 2:
					
					break;
				default:
					break;
				}
				break;
			case STATE_SOFTKEY:
				softkey_bar.up();
				break;
			default:
				break;
			}
			break;
		}
	}

	public void keyReleased(int key) {
	}

	public void keyRepeated(int key) {
	}

	public void pointerPressed(int x, int y) {
		for (int i = 0; i < 3; i++) {
			// A tapped tab is selected directly, whatever the state.
			if(bottom_areas[i].judge(x, y)){
				index = i;
				indexChanged();
				break;
			}
		}
		// Checked separately from the tabs, so a tap in the fourth quarter only toggles the menu.
		if(softkeyArea.judge(x, y)){
			switch(state){
			case STATE_NORMAL:
				state = STATE_SOFTKEY;
				break;
			case STATE_SOFTKEY:
				state = STATE_NORMAL;
				break;
			default:
				break;
			}
		}
	}

	public void pointerReleased(int x, int y) {
	}

	public void pointerDragged(int x, int y) {
	}

	public void run() {
		while(run){
			//更新收取中
			if(receiving){
				// Post-decrement: from 3, the ticks see 3, 2, 1, then 0, which resets the counter
				// and steps rIndex.
				if(rCounter--==0){
					rCounter = 3;
					if(rIndex<2){
						rIndex++;
					}else{
						rIndex=0;
					}
				}
			}
			this.repaint();
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 初始化各类列表
	 */
	private final void indexChanged(){
		//tab按钮
		softkey_bar = new CanvasList(font , softkey_text[index] , 0x000000 , COLOR_BG_2 , 0xd4d4d4 , 
				Conf.WIDTH , fontHeight*softkey_text[index].length+4 , 0 , Conf.HEIGHT-50-(fontHeight*softkey_text[index].length)+4 , false);
		//对应的显示主体
		switch(index){
		//组群
		case 0:
			// If the array is null, list keeps the previous tab's list.
			if(Conf.GRP != null){
				strs = new String[Conf.GRP.length];
				for (int i = 0; i < Conf.GRP.length; i++) {
					strs[i] = Conf.GRP[i].name;
				}
				// The list starts below the 30 px title and is HEIGHT-80 tall, ending at the top
				// of the 50 px bottom bar.
				list = new CanvasList(font , strs , 0x535353 , COLOR_BG_2 , 0xffffff , 
				Conf.WIDTH , Conf.HEIGHT-80 , 0 , 30);
			}
			break;
		//联系人
		case 1:
			if(Conf.CONTACTS != null){
				strs = new String[Conf.CONTACTS.length];
				for (int i = 0; i < Conf.CONTACTS.length; i++) {
					strs[i] = Conf.CONTACTS[i].name;
				}
				list = new CanvasList(font , strs , 0x535353 , COLOR_BG_2 , 0xffffff , 
				Conf.WIDTH , Conf.HEIGHT-80 , 0 , 30);
			}
			break;
		case 2:
			break;
		default:
			break;
		}
	}

}
