/*
 * A settings form with no options yet. It offers a way back to the chat screen and a logout that
 * deletes the app's record store and exits the MIDlet.
 */
package unnamed;

import com.norrivia.MainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * 设置界面
 */
public final class SettingsForm extends Form {
  /**
   * 返回和注销账号
   */
  private Command backCommand;
  private Command logoutCommand;

  /**
   * 构造函数
   */
  public SettingsForm() {
    super("设置");
    /**
     * 目前还没有设置项
     */
    append("暂无设置");
    this.backCommand = new Command("返回", Command.BACK, 1);
    this.logoutCommand = new Command("注销账号", Command.SCREEN, 1);
    addCommand(this.backCommand);
    addCommand(this.logoutCommand);
    setCommandListener(MainMIDlet.navigator);
  }

  /**
   * 命令选择器
   * @param c 命令
   * @see javax.microedition.lcdui.Command
   */
  public final void handleCommand(Command c) {
    if (c == this.backCommand) {
      MainMIDlet.navigator.showChat();
    } else if (c == this.logoutCommand) {
      try {
        // Deletes the store named by MainMIDlet.RMS. If deletion throws, the exception is printed,
        // no alert is shown and the app keeps running.
        RecordStore.deleteRecordStore(MainMIDlet.RMS);
        ScreenNavigator.showInfo("删除成功,即将退出");
        MainMIDlet.navigator.midlet.exit();
      } catch (RecordStoreNotFoundException ex) {
        // RecordStoreNotFoundException extends RecordStoreException, so it has to be caught first
        // for the code to compile.
        ex.printStackTrace();
      } catch (RecordStoreException ex) {
        ex.printStackTrace();
      }
    }
  }
}
