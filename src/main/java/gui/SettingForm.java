/*
 * Settings screen with no options, offering back to home and a logout. Logout deletes the record
 * store named MainMIDlet.RMS, shows an info alert and exits the app.
 */
package gui;

import com.norrivia.MainMIDlet;

import gui.control.GUIControler;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SettingForm extends Form {

	private Command back;
	private Command logout;

	public SettingForm() {
		super("设置");
		this.append("暂无设置");
		back = new Command("返回", Command.BACK, 1);
		logout = new Command("注销账号", Command.SCREEN, 1);
		addCommand(back);
		addCommand(logout);
		setCommandListener(MainMIDlet.GUI);
	}

	public void handleCommand(Command command) {
		if (command == back) {
			MainMIDlet.GUI.home();
		} else if (command == logout) {
			 try {
	         // If deleting the store throws, the exception is only printed, and neither the alert
	         // nor the exit happens.
	         RecordStore.deleteRecordStore(MainMIDlet.RMS);
		     GUIControler.openInfoAlert("删除成功,即将退出");
	         MainMIDlet.GUI.par.exit();//logout
	        } catch (RecordStoreNotFoundException e) {
	       	 e.printStackTrace();
	        }catch (RecordStoreException e) {
					e.printStackTrace();
				}
		}
	}
}
