package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

// Takes the text typed in the phone's own TextBox back into the field and returns to the canvas
public final class TextBoxListener implements CommandListener {
    private final TextInputField field;
    private final TextBox box;

    public TextBoxListener(TextInputField field, TextBox box) {
        this.field = field;
        this.box = box;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.OK) {
            field.setText(box.getString());
        }
        Display.getDisplay(TextInputField.midlet).setCurrent(TextInputField.canvas);
    }
}
