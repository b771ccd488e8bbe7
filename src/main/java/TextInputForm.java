/*
 * Native form for editing a masked field's text. It opens with a 20-character field prefilled from
 * the owner. OK writes the entered string back to the owner, and either command restores the
 * screen that was showing when the form was built.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class TextInputForm extends Form implements CommandListener {
    private Displayable previousScreen;
    private TextField textField;
    private Command okCommand;
    private Command backCommand;
    private MaskedTextField owner;

    public TextInputForm(MaskedTextField owner) {
        super(MaskedTextField.titleOf(owner));
        this.owner = owner;
        // Captured at construction, so the form must be created while the screen to return to is
        // still current.
        this.previousScreen = Display.getDisplay(owner.parent.getMidlet()).getCurrent();
        this.backCommand = new Command("返回", Command.BACK, 1);
        this.okCommand = new Command("确定", Command.ITEM, 1);
        this.textField = new TextField("", "", 20, TextField.ANY);
        this.textField.setString(MaskedTextField.textOf(owner));
        append(this.textField);
        addCommand(this.backCommand);
        addCommand(this.okCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            // Back leaves the owner's text unchanged.
            this.owner.setText(this.textField.getString());
        }
        // either command returns to the screen that opened the form
        Display.getDisplay(this.owner.parent.getMidlet()).setCurrent(this.previousScreen);
    }
}
