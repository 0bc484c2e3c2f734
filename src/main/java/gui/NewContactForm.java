/*
 * Lets the user look up another user by numeric UID and add them as a contact. Pressing the search
 * button runs SearchTask on a new thread, which fetches matches over HTTP and fills the result
 * choice group. It also stores the matching UIDs in the static UID array in the same order.
 * Selecting a result then passes UID at the selected index to NET.addContact.
 */
package gui;

import com.norrivia.MainMIDlet;

import gui.control.GUIControler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import util.Contact;
import org.json.JSONArray;
import org.json.JSONObject;

public final class NewContactForm extends Form implements ItemCommandListener {
	public static Contact[] ACTIVE;
	/**
	 * Parallel to the entries of result: the entry at index i was added for UID[i].
	 */
	public static int[] UID;
	private Command back = new Command("返回", Command.BACK, 1);
	private Command submit = new Command("添加", Command.OK, 1);
	private TextField uidField;
	private ChoiceGroup result;
	private StringItem si_search;
	private Command search;
	private Command recommend = new Command("推荐用户", Command.SCREEN, 1);

	public NewContactForm() {
		super("新联系人");
		search = new Command("搜索", Command.ITEM, 1);
		// Numeric field of at most 9 digits.
		uidField = new TextField("输入UID", "0", 9, TextField.NUMERIC);
		si_search = new StringItem("", "搜索", StringItem.BUTTON);
		result = new ChoiceGroup("查询结果", ChoiceGroup.EXCLUSIVE);
		si_search.setDefaultCommand(search);
		si_search.setItemCommandListener(this);
		result.setDefaultCommand(submit);
		result.setItemCommandListener(this);
		this.setCommandListener(MainMIDlet.GUI);
		this.append(uidField);
		this.append(si_search);
		this.append(result);
		this.addCommand(back);
	}

	public void handleCommand(Command command) {
		if (command == back)
			MainMIDlet.GUI.home();
		else if (command == recommend) {
			GUIControler.openErrorAlert("推荐不可用");
		}
	}

	public void commandAction(Command command, Item item2) {
		if (command == submit) {
			// Nothing is added when no result is selected.
			if (result.getSelectedIndex() < 0)
				return;
			System.out.println(NewContactForm.UID[result.getSelectedIndex()]);
			MainMIDlet.NET.addContact(NewContactForm.UID[result.getSelectedIndex()]);
		} else if (command == search) {
			// The request runs on its own thread so the command callback returns without waiting
			// for the network.
			new Thread(new SearchTask()).start();
		}
	}

	/**
	 * Sends the typed UID as a GET query, strips the first character of the reply, then fills
	 * result and UID from its data array. Any exception shows a network error alert.
	 */
	class SearchTask implements Runnable {
		public void run() {
			try {
				StringBuffer query = new StringBuffer();
				query.append("?uid=");
				query.append(uidField.getString());
				System.out.println(query.toString());
				HttpConnection hc = (HttpConnection) Connector.open(
						new StringBuffer("http://chat.example:53556/api/chat/search.php").append(query.toString())
								.toString(),
						Connector.READ_WRITE);
				InputStream input = hc.openInputStream();
				byte[] bytes = null;
				byte[] buffer = new byte[1024];
				int len = 0;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				while ((len = input.read(buffer)) != -1) {
					dos.write(buffer, 0, len);
				}
				dos.close();
				dos = null;
				input.close();
				input = null;
				bytes = baos.toByteArray();
				hc.close();
				hc = null;
				String data = new String(bytes, "UTF-8");
				StringBuffer sbData = new StringBuffer(data);
				sbData.deleteCharAt(0);
				data = sbData.toString();
				// Clears old results first, so a no-match reply leaves the list empty.
				result.deleteAll();
				if (data.equals("{\"data\":}"))
					return;// 未找到
				JSONObject jo = new JSONObject(data);
				// 分析json字符串
				JSONArray ja = jo.getJSONArray("data");
				int length = ja.length();
				// 处理加工信息
				UID = new int[length];
				for (int i = 0; i < length; i++) {
					JSONObject item = ja.getJSONObject(i);
					// The uid arrives as a string and is parsed; a non-numeric value throws and
					// ends in the error alert.
					UID[i] = Integer.parseInt(item.getString("uid"));
					result.append(item.getString("name"), null);
				}
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
				GUIControler.openErrorAlert("网络错误");
			}
		}
	}
}
