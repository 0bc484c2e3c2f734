/*
 * Form that takes a group name and, on submit, passes it to NET.newGroup; back returns to the home
 * screen.
 */
package gui;

import com.norrivia.MainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NewGroupForm extends Form {
	private Command back = new Command("返回", Command.BACK, 1);
	private Command submit = new Command("建立", Command.ITEM, 1);
	private TextField name = new TextField("名称", "新群组", 50, TextField.ANY);

	public NewGroupForm() {
		super("新群组");
		this.addCommand(back);
		this.addCommand(submit);
		this.append(name);
		this.setCommandListener(MainMIDlet.GUI);
	}

	public void handleCommand(Command command) {
		if (command == back)
			MainMIDlet.GUI.home();
		else if (command == submit) {
			// An empty name is ignored without any message.
			if (name.getString().length() > 0) {
				MainMIDlet.NET.newGroup(name.getString());
			}
		}
	}
}
