package unnamed;

// Base of the overlays (text input, two-field input, message box). The canvas hands them its keys
// directly; onKey turns the arrows, fire and soft keys into Game's key flags for their buttons.
public class Panel extends Screen {

    public void onKey(int key) {
        int index;
        switch (key) {
        case -1:
        case -38:
            index = 2;
            break;
        case -2:
        case -39:
            index = 8;
            break;
        case -3:
            index = 4;
            break;
        case -4:
            index = 6;
            break;
        case -5:
        case 10:
            index = 5;
            break;
        case -6:
        case -21:
            index = 12;
            break;
        case -7:
        case -22:
            index = 13;
            break;
        default:
            return;
        }
        Game.keyPressed[index] = true;
    }
}
