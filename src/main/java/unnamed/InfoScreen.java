package unnamed;

import engine.Engine;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * NAME YOUR DESIGN: shows itself with the design's name to edit. OK keeps the typed name as the
 * design's name, Back leaves the name as it was; both return to the editor.
 */
public final class InfoScreen extends TextBox implements CommandListener {

	private final Command ok = new Command("OK", Command.OK, 1);
	private final Command back = new Command("Back", Command.BACK, 1);

	public InfoScreen() {
		super("NAME YOUR DESIGN", Engine.designEditor.currentDesignName, 20, TextField.ANY);
		addCommand(ok);
		addCommand(back);
		setCommandListener(this);
		Engine.display.setCurrent(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == ok) {
			Engine.designEditor.currentDesignName = getString();
		}
		Engine.display.setCurrent(Engine.app.canvas);
	}
}
