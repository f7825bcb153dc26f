package unnamed;

import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

// The start, the login form and the rules they rest on
public class StartTest {
    @Test
    public void firstRunChoiceLeadsToTheTitleScreen() throws Exception {
        start();
        assertTrue(sawChoice);
        assertSame(Game.homeScreen, Game.currentScreen);
        assertEquals(1, Texts.difficulty);
    }

    @Test
    public void loginFormTypesIntoTheFocusedFieldAndWantsAPassword() throws Exception {
        home();
        type("12");
        press(RIGHT_SOFT); // the server list
        press(DOWN);
        press(FIRE);
        waitFor(() -> !Game.mainMenu.visible);
        Thread.sleep(200);
        assertNull("nothing is sent without a password: " + shown(), Game.overlay);
        assertTrue(ServerConnection.getQueue(ServerConnection.getInstance()).isEmpty());
        type("34"); // the focus moved to the password
        press(UP);
        type("5");
        press(DOWN);
        press(DOWN);
        press(DOWN); // round to the name
        type("6");
        assertEquals("1256", ((TextInputField) get(Game.homeScreen, "nameField")).getText());
        assertEquals("34", ((TextInputField) get(Game.homeScreen, "passwordField")).getText());
    }

    @Test
    public void textFieldKeys() throws Exception {
        start();
        TextInputField field = new TextInputField();
        field.inputMode = 3;
        field.setMaxLength(4);
        field.handleKey('1');
        field.handleKey('2');
        field.handleKey('*'); // no letter or digit
        field.handleKey(14); // caret left
        field.handleKey('3');
        assertEquals("132", field.getText());
        field.handleKey(-8); // backspace before the caret
        assertEquals("12", field.getText());
        field.handleKey('4');
        field.handleKey('5');
        field.handleKey('6'); // over the length
        assertEquals("1452", field.getText());

        boolean typed = TextInputField.typed;
        TextInputField.typed = true; // a keyboard's letters were typed
        field = new TextInputField();
        field.setText("ab");
        field.handleKey(14);
        field.handleKey('-');
        field.handleKey('-'); // twice: an underscore in the dash's place
        assertEquals("a_b", field.getText());
        field.inputMode = 3;
        field.setText("ab");
        field.handleKey('-'); // no dash in a name, so none to replace
        field.handleKey('-');
        assertEquals("ab", field.getText());
        TextInputField.typed = typed;
    }

    @Test
    public void recordStorageKeepsAByte() throws Exception {
        start();
        assertEquals(-1, RecordStorage.loadByte("unset"));
        RecordStorage.saveByte("flag", 2);
        assertEquals(2, RecordStorage.loadByte("flag"));
        RecordStorage.saveByte("flag", 1); // over the old record
        assertEquals(1, RecordStorage.loadByte("flag"));
    }

    @Test
    public void popupMenuWrapsRoundAndFiresTheSelectedItem() throws Exception {
        home();
        final int[] fired = {0};
        Vector items = new Vector();
        for (int i = 1; i <= 3; i++) {
            items.addElement(new Widget("item", (code, data) -> fired[0] = code, i, null));
        }
        Game.mainMenu.setItems(items);
        press(RIGHT_SOFT); // closes without firing
        assertFalse(Game.mainMenu.visible);
        Game.mainMenu.setItems(items);
        press(UP); // nothing selected (touch): up wraps to the last
        press(DOWN); // past the last: the first
        press(DOWN);
        press(FIRE);
        waitFor(() -> fired[0] != 0);
        assertEquals(2, fired[0]);
        assertFalse(Game.mainMenu.visible);
    }
}
