/*
 * Runs the canvas view and its game loop: the constructor reads the screen size and pointer
 * support and loads shared images and settings, and run then repeats a roughly 40 ms frame that
 * updates timers, either the open overlay or the horizontal pop-up menu, the current screen and
 * the command banner, then repaints. Key and pointer callbacks only record state in static arrays
 * and fields that the loop and the screens read and then clear. setTheme loads and positions the
 * parallax background that paintLayers draws. Every dialog helper sets the shared overlay, and
 * handle turns widget action ids into packets, prompts or a closed overlay.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends BaseView implements Listener, Runnable {

    /**
     * When true, tap effects, hint images, background layers, clouds and the sun are skipped; the
     * constructor turns it on only for a device without pointer events whose stored byte equals 1.
     */
    public static boolean liteMode;

    /**
     * Keypad digits 1 to 6 and 8 reach their slots only while this is true and the battlefield is
     * the current screen.
     */
    public static boolean keysEnabled;

    /**
     * Picks which of two address suffixes startSession appends when isPhoneEmulator is set.
     */
    public static boolean showHint;

    /**
     * While true, paintLayers draws only a blinking full-view fill; updateFlash clears it once
     * flashTimer drops below zero.
     */
    public static boolean flashScreen;

    /**
     * While true the loop skips currentScreen.tick and paint skips the screen, but postUpdate, the
     * banner and the overlay still run; scheduleReset clears it.
     */
    public static boolean frozen;

    /**
     * Set in the constructor when the canvas reports pointer events; it decides whether icons
     * load, whether liteMode can switch on and which soft keys paint draws.
     */
    public static boolean touchMode;

    /**
     * The three width flags are set only in touch mode: 240 to 319 pixels sets wideScreen and
     * narrowScreen together, 320 or more sets wideScreen and largeScreen, and under 240 sets only
     * narrowScreen.
     */
    public static boolean wideScreen;

    public static boolean narrowScreen;

    public static boolean largeScreen;

    public static boolean soundEnabled;

    // starts the banner's waiting line when a request goes out
    public static final CommandManager banner = new CommandManager();

    public static Game instance;

    /**
     * Set by run before its loop starts; the loop repeats while it stays true.
     */
    static boolean running;

    /**
     * Fourteen slots in keypad order: 0 to 9 for the digits, 10 for key code 42, 11 for 35, 12 for
     * -6/-21 and 13 for -7/-22, with the direction codes sharing slots 2, 4, 6 and 8. A slot here
     * stays true until clearKeysPressed.
     */
    public static boolean[] keyPressed;

    /**
     * Set on release for most slots; the negative direction codes mapped to slots 2, 4, 6 and 8
     * only clear keyHeld.
     */
    private static boolean[] keyReleased;

    /**
     * True from press to release, or until clearKeysHeld wipes every slot.
     */
    public static boolean[] keyHeld;

    public static boolean pointerDown;

    /**
     * True on press and false once a drag strays 10 pixels or more from the press point on either
     * axis, so screens can tell a tap from a drag.
     */
    public static boolean pointerValid;

    /**
     * Set on release and cleared by clearKeysPressed or the menu code; it keeps the pointer-area
     * tests true for the frame after the finger lifts.
     */
    public static boolean pointerTapped;

    public static int pointerX;

    public static int pointerY;

    /**
     * Press point kept for the drag threshold in onPointerDragged.
     */
    public static int pressX;

    public static int pressY;

    /**
     * Ring of the last four drag positions; touchIndex points at the newest entry and wraps from 3
     * back to 0.
     */
    private static GridNode[] recentPointers;

    /**
     * Incremented once per loop frame and reset after passing 10000; blinking and frame choices
     * use it modulo small numbers.
     */
    public static int tickCount;

    /**
     * Lowered by one per frame until it reaches zero.
     */
    public static int cooldown;

    public static boolean frameReady;

    public static boolean slowTickPending;

    private static long lastFrameTime;

    private static long lastSlowTime;

    /**
     * True when a system property read in the constructor starts with a fixed string; it only
     * changes the address built by startSession.
     */
    private static boolean isPhoneEmulator;

    public static int screenWidth;

    public static int screenHeight;

    public static int centerX;

    public static int centerY;

    public static Screen currentScreen;

    public static ListScreen mainMenu;

    public static TitleScreen homeScreen;

    public static DifficultyScreen difficultyScreen;

    /**
     * When non-null this panel takes every key, is updated instead of the pop-up menu and is
     * painted last; the dialog helpers set it and handle clears it.
     */
    public static Panel overlay;

    public static DialogPanel messageBox;

    public static TextScreen textInputScreen;

    public static DialogScreen pairInputScreen;

    /**
     * Four background layers indexed 0 to 3, with each tile width in layerWidths; a null slot is
     * skipped when drawing.
     */
    private static Image[] layerImages;

    private static int backgroundColor;

    private static int touchIndex;

    public static int flashTimer;

    private static int[] layerWidths;

    private ScaledGraphics renderer = new ScaledGraphics();

    private static boolean hasLayers;

    /**
     * Vertical positions set by setTheme: layer1Y to layer4Y stack upward from the bottom for
     * themes 0 and 1, row1Y and row2Y serve themes 2 to 12, and horizonY bounds the sky fill and
     * places the sun and clouds.
     */
    private static int horizonY;

    private static int layer1Y;

    private static int layer2Y;

    private static int layer3Y;

    private static int layer4Y;

    private static int row1Y;

    private static int row2Y;

    private static Image cloudImage;

    private static Image sunImage;

    public static Image[] iconImages;

    public static int iconWidth;

    public static int iconHeight;

    /**
     * Two cloud positions, or five for theme 2, rebuilt on each setTheme.
     */
    private static int[] cloudX;

    private static int[] cloudY;

    private static int sunX;

    private static int sunY;

    /**
     * Stays -1 until setTheme runs; it indexes the ThemeData tables, so it must lie within their
     * range.
     */
    public static int themeId;

    /**
     * Time of the last key press or pointer press, read by isIdle and by the home-screen quit
     * check.
     */
    private static long lastInputTime;

    /**
     * Holds the last digit, letter, enter, backspace or space code for text input; it is cleared
     * on release and when an overlay takes the key.
     */
    public static int lastKey;

    /**
     * Per-layer right shift applied to Battlefield.offsetX: shift 1 scrolls a layer at half the
     * camera speed, shift 4 at one sixteenth, so larger shifts look farther away.
     */
    private static int[] scrollShift;

    /**
     * Two tap-effect slots; animFrame -1 marks a free slot, otherwise 0 to 4 picks the frame of
     * tapEffectFrames drawn at animX and animY.
     */
    private int[] animX;

    private int[] animY;

    private int[] animFrame;

    /**
     * Two hint slots that follow the same rule, with -1 in hintTimer meaning free.
     */
    private static int[] hintX;

    private static int[] hintY;

    private static int[] hintTimer;

    private static Image[] effectImages;

    private static Image spinnerSheet;

    /**
     * Indexed [side][frame], 2 by 5; being static, it is loaded only by the first Game built.
     */
    private static Image[][] tapEffectFrames;

    /**
     * Set by scheduleReset and acted on near the end of the next loop frame, so the reset always
     * runs on the loop thread.
     */
    private boolean pendingReset;

    /**
     * Twenty-six strings built at class load through prepareChars and decodeString; code refers to
     * them only by position, so entries must not be reordered.
     */
    private static final String[] stringTable = { decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), };

    static {
        // Defaults before any Game exists: keys on, hints shown, a 14-slot input array matching
        // the keypad mapping, and themeId -1 until a theme is set.
        liteMode = false;
        keysEnabled = true;
        showHint = true;
        flashScreen = false;
        touchMode = false;
        keyPressed = new boolean[14];
        keyReleased = new boolean[14];
        keyHeld = new boolean[14];
        recentPointers = new GridNode[4];
        mainMenu = new ListScreen();
        touchIndex = 0;
        iconImages = new Image[2];
        themeId = -1;
        lastInputTime = 0L;
    }

    public Game() {
        // The view installs itself on the shared canvas before reading its size, since full-screen
        // mode can change the reported size.
        GameCanvas.instance.setFullScreenMode(true);
        GameCanvas.instance.screen = this;
        screenWidth = GameCanvas.instance.getScreenWidth();
        screenHeight = GameCanvas.instance.getScreenHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        // If the property is missing the resulting runtime exception is swallowed and
        // isPhoneEmulator stays false.
        try { isPhoneEmulator = System.getProperty(stringTable[4]).indexOf(stringTable[8]) == 0; } catch (RuntimeException e) { }
        if (GameCanvas.instance.hasPointerEvents()) {
            touchMode = true;
            if (screenWidth >= 240) {
                wideScreen = true;
            }

            if (screenWidth < 320) {
                narrowScreen = true;
            }

            if (screenWidth >= 320) {
                largeScreen = true;
            }
        }

        // The message box exists before any dialog helper can run, since they all write into it.
        messageBox = new DialogPanel();
        // On screens 160 pixels tall or less the menu bar and header shrink to 15 and 17 pixels,
        // before any screen reads them.
        if (screenHeight <= 160) {
            MenuDrawing.barHeight = 15;
            Screen.headerHeight = 17;
        }

        instance = this;
        // Memory is collected before the image loads below.
        System.gc();
        new MenuDrawing();
        if (!liteMode) {
            // Frame names are a prefix, the side digit, the frame digit and a suffix, so side 1
            // frame 3 appends "13".
            if (tapEffectFrames == null) {
                tapEffectFrames = new Image[2][5];

                for (int side = 0; side < 2; side++) {
                    for (int frame = 0; frame < 5; frame++) {
                        tapEffectFrames[side][frame] = loadImage(new StringBuffer().append(stringTable[2]).append(side).append(frame)
                                .append(stringTable[3]).toString());
                    }
                }
            }

            animX = new int[2];
            animY = new int[2];
            animFrame = new int[2];
            // -1 marks both tap-effect slots free so startAnimation can claim them.
            animFrame[1] = -1;
            animFrame[0] = -1;
        }

        loadHintImages();
        int storedDifficulty;
        // A negative stored byte means nothing was saved, so difficulty falls back to 0.
        if ((storedDifficulty = RecordStorage.loadByte(stringTable[0])) < 0) {
            Texts.difficulty = 0;
        } else {
            Texts.difficulty = storedDifficulty;
        }

        Texts.initTables();
        spinnerSheet = loadImage(stringTable[5]);
        if (spinnerSheet == null) {
            // its name is a hidden string: a blank sheet of three 16x16 frames stands in
            spinnerSheet = Image.createRGBImage(new int[16 * 48 * ScaledGraphics.scale * ScaledGraphics.scale], 16 * ScaledGraphics.scale, 48 * ScaledGraphics.scale, true);
        }
        // Touch devices load two icons sized from the first; icon 0 must load or the size calls
        // get no image.
        if (touchMode) {
            for (int index = 0; index < 2; index++) {
                iconImages[index] = loadImage(new StringBuffer().append(stringTable[1]).append(index).append(stringTable[7]).toString());
            }

            iconWidth = ScaledGraphics.getImageWidth(iconImages[0]);
            iconHeight = ScaledGraphics.getImageHeight(iconImages[0]);
        } else if (RecordStorage.loadByte(stringTable[6]) == 1) {
            liteMode = true;
        }

        ImageDrawer.loadImages();

        // Screens are set up after the image tables load, and the difficulty screen after them.
        Screen.initScreens();
        difficultyScreen = new DifficultyScreen();
    }

    /**
     * Lazily builds the single Game; the constructor also stores itself in instance.
     */
    public static Game getInstance() {
        if (instance == null) {
            instance = new Game();
        }

        return instance;
    }

    public static void startSession() {
        // The address is a fixed prefix, the host and the port joined with nothing between them.
        String address = new StringBuffer().append(stringTable[20]).append(GameMidlet.serverHost).append("").append(GameMidlet.serverPort)
                .toString();
        if (isPhoneEmulator) {
            if (!showHint) {
                address = new StringBuffer().append(address).append(stringTable[19]).toString();
            } else {
                address = new StringBuffer().append(address).append(stringTable[21]).toString();
            }
        }

        ServerConnection connection = ServerConnection.getInstance();
        System.out.println(new StringBuffer().append(ServerConnection.constantText).append(address).toString());
        // A connect thread starts only when neither connected nor connecting; clearing aborted and
        // endReason first keeps an earlier failure from ending the new attempt.
        if (!connection.connected && !connection.connecting) {
            connection.aborted = false;
            connection.endReason = null;
            connection.connectThread = new Thread(new ConnectTask(connection, address));
            connection.connectThread.start();
        }
    }

    /**
     * Re-reads the canvas size and rebuilds the three size-dependent screens, so any state they
     * held is lost.
     */
    public static void reloadScreens() {
        screenWidth = GameCanvas.instance.getScreenWidth();
        screenHeight = GameCanvas.instance.getScreenHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        homeScreen = new TitleScreen();
        textInputScreen = new TextScreen();
        pairInputScreen = new DialogScreen();
    }

    /**
     * Sleeps 10 ms before starting so the thread that started it can finish first; one frame is
     * timed from frameStart to the sleep at its end.
     */
    public final void run() {
        try {
            Thread.sleep(10L);
        } catch (InterruptedException e) {
        }

        running = true;

        while (running) {
            try {
                long frameStart = System.currentTimeMillis();
                // frameReady is true for one frame every 780 ms
                if (frameStart - lastFrameTime >= 780L && !frameReady) {
                    lastFrameTime = frameStart;
                    frameReady = true;
                } else {
                    frameReady = false;
                }

                // slowTickPending is true for one frame every 7800 ms
                if (frameStart - lastSlowTime >= 7800L && !slowTickPending) {
                    lastSlowTime = frameStart;
                    slowTickPending = true;
                } else {
                    slowTickPending = false;
                }

                if (cooldown > 0) {
                    cooldown--;
                }

                // quit after a long idle time on the home screen
                if (++tickCount > 10000) {
                    // At 40 ms frames the check runs about every 400 seconds, and quits only if
                    // the home screen is showing and no input came in the last 20 seconds.
                    if (System.currentTimeMillis() - lastInputTime > 20000L && currentScreen == homeScreen) {
                        GameMidlet.instance.notifyDestroyed();
                    }

                    tickCount = 0;
                }

                // An open overlay takes the whole update, so the pop-up menu freezes while a
                // dialog is up.
                if (currentScreen != null) {
                    if (overlay != null) {
                        overlay.update();
                    } else {
                        ListScreen menu;
                        if ((menu = mainMenu).visible) {
                            // Fling: scrollTarget moves by flingSpeed/100 per frame and is clamped
                            // to 0..maxScrollOffset, while scrollOffset is copied only when no
                            // clamp hit. Speed then decays by 9/10 and stops under 100 in size;
                            // 1000 gives steps of 10, 9, 8, 7 pixels and so on.
                            if (menu.flingSpeed != 0 && !menu.pressed) {
                                if ((ListScreen.scrollTarget += menu.flingSpeed / 100) < 0) {
                                    ListScreen.scrollTarget = 0;
                                } else if (ListScreen.scrollTarget > ListScreen.maxScrollOffset) {
                                    ListScreen.scrollTarget = ListScreen.maxScrollOffset;
                                } else {
                                    ListScreen.scrollOffset = ListScreen.scrollTarget;
                                }

                                menu.flingSpeed = menu.flingSpeed * 9 / 10;
                                if (menu.flingSpeed < 100 && menu.flingSpeed > -100) {
                                    menu.flingSpeed = 0;
                                }
                            }

                            // Eases scrollOffset toward scrollTarget by a quarter of the gap per
                            // frame, keeping the fraction in sixteenths in touchLimit. With a gap
                            // of 10, touchX is 40, offset moves 40>>4 = 2 and 8 sixteenths carry
                            // to the next frame.
                            if (ListScreen.scrollOffset != ListScreen.scrollTarget && !menu.pressed) {
                                menu.touchX = ListScreen.scrollTarget - ListScreen.scrollOffset << 2;
                                menu.touchLimit += menu.touchX;
                                ListScreen.scrollOffset += menu.touchLimit >> 4;
                                menu.touchLimit &= 15;
                            }

                            // Slides the menu up by half the remaining distance, at least 1 pixel:
                            // a gap of 20 closes in steps of 10, 5, 2, 1, 1, 1.
                            if (menu.currentY > menu.targetY) {
                                int step;
                                if ((step = menu.currentY - menu.targetY >> 1) <= 0) {
                                    step = 1;
                                }

                                menu.currentY -= step;
                            }

                            // Halves the decay each frame; a negative value can never shift to
                            // zero, so it is forced to 0 instead.
                            if (ListScreen.scrollDecay != 0 && (ListScreen.scrollDecay >>= 1) < 0) {
                                ListScreen.scrollDecay = 0;
                            }

                            // fireDelay counts frames before acting on a choice, letting the
                            // highlight show first; reaching zero hides the menu and fires the
                            // selected widget.
                            if (menu.fireDelay > 0) {
                                --menu.fireDelay;
                                Battlefield.logsMenuOpen = false;
                                if (menu.fireDelay == 0) {
                                    menu.visible = false;
                                    Widget item;
                                    if (menu.selected >= 0 && (item = (Widget) menu.items.elementAt(menu.selected)) != null) {
                                        item.fire();
                                    }
                                }
                            }

                            // Re-read because firing may have hidden the menu or replaced its
                            // items.
                            if ((menu = mainMenu).visible) {
                                boolean moved = false;
                                // Slots 2 and 4 move back and 8 and 6 forward through the items,
                                // wrapping at either end.
                                if (keyPressed[2] || keyPressed[4]) {
                                    moved = true;
                                    --menu.selected;
                                    if (menu.selected < 0) {
                                        menu.selected = menu.items.size() - 1;
                                    }
                                } else if (keyPressed[8] || keyPressed[6]) {
                                    moved = true;
                                    ++menu.selected;
                                    if (menu.selected > menu.items.size() - 1) {
                                        menu.selected = 0;
                                    }
                                } else if (keyPressed[5]) {
                                    if (menu.extraItem != null) {
                                        if (menu.extraItem.action > 0) {
                                            if (menu.extraItem.handler == Battlefield.getInstance()) {
                                                Battlefield.getInstance().handle(menu.extraItem.action, menu.extraItem.data);
                                            } else {
                                                menu.handle(menu.extraItem.action, menu.extraItem.data);
                                            }
                                        }
                                    } else {
                                        menu.fireDelay = 2;
                                    }
                                } else if (keyPressed[12]) {
                                    if (menu.firstItem.action > 0) {
                                        menu.handle(menu.firstItem.action, menu.firstItem.data);
                                    } else {
                                        menu.fireDelay = 2;
                                    }
                                } else if (!menu.dragging && (keyPressed[13] || Screen.isHit(menu.closeItem))) {
                                    menu.visible = false;
                                    Battlefield.logsMenuOpen = false;
                                    if (Actor.getInstance().selectedTarget != null && Actor.getInstance().selectedTarget.value != null) {
                                        Actor.getInstance().selectedTarget.value = null;
                                    }
                                }

                                // extraItem is rebuilt every frame: in the logs menu without
                                // touch, a selected name whose chat entry is on channel 2 gets an
                                // info widget with action 1000.
                                menu.extraItem = null;
                                if (Battlefield.logsMenuOpen && !touchMode && menu.selected != -1) {
                                    Widget item = (Widget) menu.items.elementAt(menu.selected);
                                    ChatLog post;
                                    if ((post = MenuList.getInstance().findItem(item.text)) != null && post.channel == 2) {
                                        menu.extraItem = new Widget(Texts.infoLabel, menu, 1000, post);
                                    }
                                }

                                if (moved) {
                                    // Keyboard moves centre the selection: selected*itemWidth +
                                    // itemWidth - screenWidth/2, clamped. With itemWidth 60, item
                                    // 3 and a 240-pixel screen the target is 180 + 60 - 120 = 120.
                                    // The first and last items jump there at once instead of
                                    // easing.
                                    if ((ListScreen.scrollTarget = menu.selected * menu.itemWidth + menu.itemWidth - screenWidth / 2) > ListScreen.maxScrollOffset) {
                                        ListScreen.scrollTarget = ListScreen.maxScrollOffset;
                                    }

                                    if (ListScreen.scrollTarget < 0) {
                                        ListScreen.scrollTarget = 0;
                                    }

                                    if (menu.selected == menu.items.size() - 1 || menu.selected == 0) {
                                        ListScreen.scrollOffset = ListScreen.scrollTarget;
                                    }
                                }

                                // A tap outside the panel while no press started inside closes the
                                // menu and consumes the tap.
                                if (!menu.dragging && pointerTapped
                                        && !isPointerInArea(menu.leftX, menu.targetY, menu.panelWidth, menu.itemHeight)
                                        && !menu.pressed) {
                                    menu.pressedX = 0;
                                    menu.holdTicks = 0;
                                    menu.pressed = false;
                                    menu.visible = false;
                                    pointerTapped = false;
                                } else {
                                    if (pointerDown) {
                                        // A press inside the panel fills dragHistory with the
                                        // current x so the first deltas are zero, and remembers
                                        // whether a fling was running so that touch only stops it.
                                        if (!menu.pressed && isPointerInArea(menu.leftX, menu.targetY, menu.panelWidth, menu.itemHeight)) {
                                            for (int index = 0; index < menu.dragHistory.length; index++) {
                                                menu.dragHistory[index] = pointerX;
                                            }

                                            menu.pressedX = pointerX;
                                            menu.pressed = true;
                                            menu.wasFlinging = menu.flingSpeed != 0;
                                            menu.flingSpeed = 0;
                                        } else if (menu.pressed) {
                                            ++menu.holdTicks;
                                            // Holding still for more than 5 frames selects the
                                            // item under the finger; pressedX -1000 keeps the
                                            // release from also counting as a tap.
                                            if (menu.holdTicks > 5 && menu.pressedX == pointerX && !menu.wasFlinging) {
                                                menu.pressedX = -1000;
                                                // Item index is (scrollTarget + pointerX - leftX) /
                                                // itemWidth: target 120, pointer 100, leftX 10,
                                                // width 60 gives item 3.
                                                menu.selected = (ListScreen.scrollTarget + pointerX - menu.leftX) / menu.itemWidth;
                                            }

                                            int delta;
                                            // Any movement clears the selection, so a drag never
                                            // fires an item.
                                            if ((delta = pointerX - menu.dragHistory[0]) != 0 && menu.selected != -1) {
                                                menu.selected = -1;
                                            }

                                            for (int index = menu.dragHistory.length - 1; index > 0; index--) {
                                                menu.dragHistory[index] = menu.dragHistory[index - 1];
                                            }

                                            menu.dragHistory[0] = pointerX;
                                            // The target is clamped but scrollOffset follows the
                                            // finger, so the list can be pulled past its ends; the
                                            // easing step later brings it back.
                                            if ((ListScreen.scrollTarget -= delta) < 0) {
                                                ListScreen.scrollTarget = 0;
                                            }

                                            if (ListScreen.scrollTarget > ListScreen.maxScrollOffset) {
                                                ListScreen.scrollTarget = ListScreen.maxScrollOffset;
                                            }

                                            // drag moves at half speed outside the scroll range
                                            if (ListScreen.scrollOffset < 0 || ListScreen.scrollOffset > ListScreen.maxScrollOffset) {
                                                delta /= 2;
                                            }

                                            ListScreen.scrollOffset -= delta;
                                        }
                                    }

                                    // Release: a short tap within 20 pixels picks the item under
                                    // the finger and fires after 10 frames; a held selection fires
                                    // next frame; otherwise an overscroll snaps back or a fling
                                    // starts.
                                    if (pointerTapped && menu.pressed) {
                                        int delta = pointerX - menu.dragHistory[0];
                                        pointerTapped = false;
                                        if (MathUtil.abs(delta) < 20 && MathUtil.abs(pointerX - menu.pressedX) < 20 && !menu.wasFlinging) {
                                            menu.flingSpeed = 0;
                                            ListScreen.scrollTarget = ListScreen.scrollOffset;
                                            menu.pressedX = -1000;
                                            menu.selected = (ListScreen.scrollTarget + pointerX - menu.leftX) / menu.itemWidth;
                                            menu.holdTicks = 0;
                                            menu.fireDelay = 10;
                                        } else if (menu.selected != -1 && menu.holdTicks > 5) {
                                            menu.holdTicks = 0;
                                            menu.fireDelay = 1;
                                        } else if (menu.selected == -1 && !menu.wasFlinging) {
                                            if (ListScreen.scrollOffset < 0) {
                                                ListScreen.scrollTarget = 0;
                                            } else if (ListScreen.scrollOffset > ListScreen.maxScrollOffset) {
                                                ListScreen.scrollTarget = ListScreen.maxScrollOffset;
                                            } else {
                                                int speed;
                                                int flingStep;
                                                // Speed is pointerX minus dragHistory[2], the motion
                                                // over the last three samples; beyond ±10 it becomes
                                                // a fling of ∓1000, so dragging left by 15 pixels
                                                // gives flingSpeed 1000 and scrolls right.
                                                if ((speed = pointerX - menu.dragHistory[0] + (menu.dragHistory[0] - menu.dragHistory[1])
                                                        + (menu.dragHistory[1] - menu.dragHistory[2])) > 10) {
                                                    flingStep = 10;
                                                } else if (speed < -10) {
                                                    flingStep = -10;
                                                } else {
                                                    flingStep = 0;
                                                }

                                                menu.flingSpeed = -flingStep * 100;
                                            }
                                        }

                                        menu.pressed = false;
                                        menu.holdTicks = 0;
                                        pointerTapped = false;
                                    }

                                    // While the menu is visible it eats all key and tap state, so
                                    // the screen underneath sees none of it.
                                    clearKeysPressed();
                                    clearKeysHeld();
                                }
                            }
                        }
                    }

                    // postUpdate runs even when frozen.
                    if (!frozen) {
                        currentScreen.tick();
                    }

                    currentScreen.postUpdate();
                }

                long now = System.currentTimeMillis();
                // Runs the delayed Battlefield action once its deadline passes; the timer is
                // cleared first so it fires only once even if handle throws.
                if (CommandManager.timerActive && now > CommandManager.timerDeadline) {
                    CommandManager.timerActive = false;

                    try {
                        if (CommandManager.delayedAction > 0) {
                            Battlefield.getInstance().handle(CommandManager.delayedAction, null);
                        }
                    } catch (Exception e) {
                    }
                }

                // A positive timeout counts down per frame and resets the command manager on the
                // frame it reaches zero.
                if (CommandManager.timeout > 0 && --CommandManager.timeout == 0) {
                    CommandManager.reset();
                }

                // Switches to the home screen, then clears actors, battle lists and screens and
                // reapplies the HUD theme; an exception stops the remaining steps without notice.
                if (pendingReset) {
                    pendingReset = false;
                    homeScreen.enter();

                    try {
                        Actor.clearAll();
                        Battlefield.resetBattle();
                        Battlefield.clearBattle();
                        resetScreens();
                        CommandManager.reset();
                        Battlefield.setActive(true);
                        Battlefield.offsetX = 100;
                        setTheme(TileMap2.hudVariant);
                        Battlefield.entities.removeAllElements();
                        Battlefield.effects.removeAllElements();
                        Battlefield.markers.removeAllElements();
                        Battlefield.labels.removeAllElements();
                        Actor.current = null;
                    } catch (Exception e) {
                    }
                }

                // serviceRepaints waits for the paint to finish, so the elapsed time below
                // includes drawing.
                GameCanvas.instance.repaint();
                GameCanvas.instance.serviceRepaints();
                long elapsed = System.currentTimeMillis() - frameStart;

                try {
                    // Pads each frame to 40 ms, about 25 frames a second; a slow frame still
                    // sleeps 1 ms so other threads get a turn.
                    if (elapsed < 40L) {
                        Thread.sleep(1L * (40L - elapsed));
                    } else {
                        Thread.sleep(1L);
                    }
                } catch (InterruptedException e) {
                }
            } catch (Exception e) {
                // Any error in a frame pauses the loop for a second and then carries on.
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e2) {
                }
            }
        }

    }

    /**
     * Call once per frame after setting flashTimer; the flash ends once the counter goes below
     * zero.
     */
    public static void updateFlash() {
        if (flashScreen && --flashTimer < 0) {
            flashScreen = false;
        }

    }

    public static void updateClouds() {
        if (!liteMode && cloudImage != null) {
            for (int index = 0; index < cloudX.length; index++) {
                // Cloud i moves 1 pixel every (i+2)*8 frames, so cloud 0 every 16 and cloud 1
                // every 24; past the right edge by half its width it wraps to minus half its
                // width.
                if (tickCount % (index + 2 << 3) == 0) {
                    ++cloudX[index];
                    if (cloudX[index] > Battlefield.viewWidth + (ScaledGraphics.getImageWidth(cloudImage) >> 1)) {
                        cloudX[index] = -(ScaledGraphics.getImageWidth(cloudImage) >> 1);
                    }
                }
            }

        }
    }

    public static void paintLayers(ScaledGraphics graphics) {
        if (flashScreen) {
            // Flashing shows white on 2 of every 10 frames (remainders 8 and 9) and black
            // otherwise.
            if (tickCount % 10 > 7) {
                graphics.setColor(16777215);
            } else {
                graphics.setColor(0);
            }

            graphics.fillRect(0, 0, Battlefield.viewWidth, Battlefield.viewHeight);
            return;
        }

        if (hasLayers && !liteMode) {
            graphics.setColor(backgroundColor);
            graphics.fillRect(0, 0, Battlefield.viewWidth, horizonY);
            // Themes 0 and 1 use fixed shifts and tile widths; each tiled loop starts at
            // -((offsetX >> shift) % width), so offset 100 for layer 0 gives 50 % 24 = 2 and tiles
            // start at x = -2.
            if (themeId >= 0 && themeId <= 1) {
                if (layerImages[0] != null) {
                    for (int x = -((Battlefield.offsetX >> 1) % 24); x < Battlefield.viewWidth; x += 24) {
                        graphics.drawImage(layerImages[0], x, layer1Y, 0);
                    }
                }

                if (layerImages[1] != null) {
                    for (int x = -((Battlefield.offsetX >> 2) % 24); x < Battlefield.viewWidth; x += 24) {
                        graphics.drawImage(layerImages[1], x, layer2Y, 0);
                    }
                }

                if (layerImages[3] != null) {
                    for (int x = -((Battlefield.offsetX >> 4) % 64); x < Battlefield.viewWidth; x += 64) {
                        graphics.drawImage(layerImages[3], x, layer4Y, 0);
                    }
                }

                if (sunImage != null) {
                    graphics.drawImage(sunImage, sunX, sunY, 3);
                }

                if (cloudImage != null) {
                    for (int index = 0; index < 2; index++) {
                        graphics.drawImage(cloudImage, cloudX[index], cloudY[index], 3);
                    }
                }

                if (layerImages[2] != null) {
                    for (int x = -((Battlefield.offsetX >> 3) % 192); x < Battlefield.viewWidth; x += 192) {
                        graphics.drawImage(layerImages[2], x, layer3Y, 0);
                    }
                }
            } else if (themeId >= 2 && themeId <= 6) {
                if (sunImage != null) {
                    graphics.drawImage(sunImage, sunX, sunY, 3);
                }

                if (cloudImage != null) {
                    for (int index = 0; index < cloudX.length; index++) {
                        graphics.drawImage(cloudImage, cloudX[index], cloudY[index], 3);
                    }
                }

                if (themeId != 2) {
                    if (layerImages[3] != null) {
                        for (int x = -((Battlefield.offsetX >> scrollShift[3]) % layerWidths[3]); x < Battlefield.viewWidth; x += layerWidths[3]) {
                            graphics.drawImage(layerImages[3], x, layer4Y, 0);
                        }
                    }

                    if (layerImages[2] != null) {
                        for (int x = -((Battlefield.offsetX >> scrollShift[2]) % layerWidths[2]); x < Battlefield.viewWidth; x += layerWidths[2]) {
                            graphics.drawImage(layerImages[2], x, layer3Y, 0);
                        }
                    }

                    if (layerImages[1] != null) {
                        for (int x = -((Battlefield.offsetX >> scrollShift[1]) % layerWidths[1]); x < Battlefield.viewWidth; x += layerWidths[1]) {
                            graphics.drawImage(layerImages[1], x, row2Y, 0);
                        }
                    }

                    if (layerImages[0] != null) {
                        for (int x = -((Battlefield.offsetX >> scrollShift[0]) % layerWidths[0]); x < Battlefield.viewWidth; x += layerWidths[0]) {
                            graphics.drawImage(layerImages[0], x, row1Y, 0);
                        }
                    }
                }
            } else if (themeId >= 7 && themeId <= 12) {
                graphics.setColor(backgroundColor);
                graphics.fillRect(0, 0, Battlefield.viewWidth, Battlefield.viewHeight);
                if (themeId != 8 && layerImages[3] != null) {
                    for (int x = -((Battlefield.offsetX >> scrollShift[3]) % layerWidths[3]); x < Battlefield.viewWidth; x += layerWidths[3]) {
                        if (themeId != 11 && themeId != 12) {
                            graphics.drawImage(layerImages[3], x, layer4Y, 0);
                        } else {
                            graphics.drawImage(layerImages[3], x, Battlefield.viewHeight - ScaledGraphics.getImageHeight(layerImages[3]), 0);
                        }
                    }
                }

                if (themeId != 8 && themeId != 11 && themeId != 12 && layerImages[2] != null) {
                    if (TileMap2.levelIndex == 45) {
                        graphics.drawImage(layerImages[2], Battlefield.viewWidth, layer3Y, 0);
                    } else {
                        for (int x = -((Battlefield.offsetX >> scrollShift[2]) % layerWidths[2]); x < Battlefield.viewWidth; x += layerWidths[2]) {
                            graphics.drawImage(layerImages[2], x, layer3Y, 0);
                        }
                    }
                }

                if (themeId != 11 && themeId != 12 && layerImages[1] != null && TileMap2.levelIndex != 52) {
                    for (int x = -((Battlefield.offsetX >> scrollShift[1]) % layerWidths[1]); x < Battlefield.viewWidth; x += layerWidths[1]) {
                        graphics.drawImage(layerImages[1], x, row2Y, 0);
                    }
                }

                if (TileMap2.levelIndex == 45 || TileMap2.levelIndex == 55) {
                    graphics.setColor(1114112);
                    graphics.fillRect(0, row1Y + 20, Battlefield.viewWidth, Battlefield.viewHeight);
                }

                if (layerImages[0] != null) {
                    for (int x = -((Battlefield.offsetX >> scrollShift[0]) % layerWidths[0]); x < Battlefield.viewWidth; x += layerWidths[0]) {
                        graphics.drawImage(layerImages[0], x, row1Y, 0);
                    }
                }

                if (cloudImage != null) {
                    for (int index = 0; index < 2; index++) {
                        graphics.drawImage(cloudImage, cloudX[index], cloudY[index], 3);
                    }
                }
            }

            return;
        }

        // Reached in lite mode or before any layer is set up: only the background colour is drawn.
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, Battlefield.viewWidth, Battlefield.viewHeight);
    }

    /**
     * Drops the background images; paintLayers skips null images, so it is safe to call between
     * themes.
     */
    public static void releaseImages() {
        layerImages = null;
        cloudImage = null;
        sunImage = null;
    }

    /**
     * Sets the scroll speeds, then loads the layers, sun and clouds and stacks the layer positions
     * upward from the bottom of the view; call it when the view size or theme changes.
     */
    public static void setTheme(int theme) {
        int rowOffset = 0;
        int layer3Offset = 0;
        int layer4Offset = 0;
        themeId = theme;
        // Themes 0, 1 and any unlisted id leave scrollShift as it was; themes 0 and 1 paint with
        // fixed shifts anyway.
        switch (theme) {
        case 4:
            rowOffset = 9;
            layer3Offset = 6;
            scrollShift = new int[] { 1, 2, 3, 4 };
            break;
        case 5:
        case 10:
            scrollShift = new int[] { 1, 1, 1, 1 };
            break;
        case 6:
            rowOffset = 12;
            scrollShift = new int[] { 1, 2, 3, 4 };
            break;
        case 9:
            rowOffset = 16;
            layer3Offset = 10;
            layer4Offset = 6;
            scrollShift = new int[] { 1, 2, 3, 4 };
            break;
        case 2:
        case 3:
        case 7:
        case 8:
        case 11:
        case 12:
            scrollShift = new int[] { 1, 2, 3, 4 };
            break;
        default:
            break;
        }

        backgroundColor = ThemeData.backgroundColors[themeId];
        try {
            if (!liteMode) {
                layerImages = new Image[4];
                layerWidths = new int[4];

                for (int layer = 0; layer < 4; layer++) {
                    try {
                        if (ThemeData.layerIndices[themeId][layer] != -1) {
                            // Layer files are a prefix, the layer number, the theme's image index
                            // and a suffix; an index of -1 in ThemeData means no image for that
                            // layer.
                            layerImages[layer] = loadImage(new StringBuffer().append(stringTable[12]).append(layer)
                                    .append(ThemeData.layerIndices[themeId][layer]).append(stringTable[10]).toString());
                        }
                    } catch (Exception e) {
                    }

                    if (layerImages[layer] != null) {
                        layerWidths[layer] = ScaledGraphics.getImageWidth(layerImages[layer]);
                    }
                }

                // Themes 10 and 12 swap in fixed images for some layers after the table-driven
                // loading.
                if (themeId == 10) {
                    layerImages[1] = loadImage(stringTable[16]);
                    layerImages[2] = loadImage(stringTable[13]);
                    layerWidths[1] = ScaledGraphics.getImageWidth(layerImages[1]);
                    layerWidths[2] = ScaledGraphics.getImageWidth(layerImages[2]);
                }

                if (themeId == 12) {
                    layerImages[3] = loadImage(stringTable[9]);
                    layerWidths[3] = ScaledGraphics.getImageWidth(layerImages[3]);
                }
            }

            if (themeId >= 0 && themeId <= 1) {
                cloudImage = loadImage(stringTable[18]);
                sunImage = loadImage(stringTable[11]);
            } else {
                cloudImage = null;
                sunImage = null;
            }

            if (themeId == 2) {
                cloudImage = loadImage(stringTable[14]);
                sunImage = loadImage(stringTable[15]);
            }

            if (themeId == 7 || themeId == 11 || themeId == 12) {
                if (TileMap2.levelIndex == 20) {
                    cloudImage = null;
                } else {
                    cloudImage = loadImage(stringTable[17]);
                }
            }
        } catch (Exception e) {
        }

        hasLayers = false;
        if (!liteMode) {
            hasLayers = true;
            if (layerImages[0] != null && layerImages[1] != null && layerImages[2] != null) {
                // The sky ends where the three stacked layers begin, lowered by 11 pixels so it
                // meets them.
                horizonY = Battlefield.viewHeight
                        - (ScaledGraphics.getImageHeight(layerImages[0]) + ScaledGraphics.getImageHeight(layerImages[1])
                                + ScaledGraphics.getImageHeight(layerImages[2])) + 11;
            }

            if (layerImages[0] != null) {
                // Each layer sits on top of the one below: with viewHeight 200 and layer heights
                // 40 and 30, layer1Y is 160 and layer2Y is 130.
                layer1Y = Battlefield.viewHeight - ScaledGraphics.getImageHeight(layerImages[0]);
            }

            if (layerImages[1] != null) {
                layer2Y = layer1Y - ScaledGraphics.getImageHeight(layerImages[1]);
            }

            if (layerImages[2] != null) {
                layer3Y = layer2Y - ScaledGraphics.getImageHeight(layerImages[2]);
            }

            if (layerImages[3] != null) {
                layer4Y = layer2Y - ScaledGraphics.getImageHeight(layerImages[3]) - 10;
            }

            if (themeId >= 2 && themeId <= 12) {
                int y;
                // Themes 2 to 12 build a second stack where rowOffset, layer3Offset and
                // layer4Offset push layers down to overlap the one below.
                row1Y = y = Battlefield.viewHeight - ScaledGraphics.getImageHeight(layerImages[0]);
                if (layerImages[1] != null) {
                    y = y - ScaledGraphics.getImageHeight(layerImages[1]) + rowOffset;
                }

                row2Y = y;
                if (layerImages[3] != null) {
                    y = y - ScaledGraphics.getImageHeight(layerImages[3]) + layer4Offset;
                }

                layer4Y = y;
                horizonY = y;
                if (layerImages[2] != null) {
                    layer3Y = row2Y - ScaledGraphics.getImageHeight(layerImages[2]) + layer3Offset;
                }

                if (themeId == 2) {
                    horizonY = screenHeight;
                }
            }
        }

        // shift the layers down so the ground sits at two thirds of the view
        int shift;
        if (themeId >= 2 && themeId <= 12) {
            shift = 2 * Battlefield.viewHeight / 3 - row2Y;
        } else {
            shift = 2 * Battlefield.viewHeight / 3 - layer2Y;
        }

        // A layer already below two thirds is not moved up: with viewHeight 240 and row2Y 130,
        // shift is 160 - 130 = 30, and a negative result becomes 0.
        if (shift < 0) {
            shift = 0;
        }

        if (TileMap2.levelIndex == 48) {
            if (TileMap2.levelIndex == 51) {
                row1Y += shift;
            }
        }

        // row2Y gets the shift only for themes 2 to 6.
        if (themeId >= 2) {
            if (themeId <= 6) {
                row2Y += shift;
            }
        }

        horizonY += shift;
        layer1Y += shift;
        layer2Y += shift;
        layer3Y += shift;
        layer4Y += shift;
        // Sun sits at three quarters of the width and a third of the way down the sky; clouds at
        // one and two thirds of the width.
        sunX = 3 * Battlefield.viewWidth / 4;
        sunY = horizonY / 3;
        cloudX = new int[2];
        cloudY = new int[2];
        cloudX[0] = Battlefield.viewWidth / 3;
        cloudY[0] = horizonY / 2 - 8;
        cloudX[1] = 2 * Battlefield.viewWidth / 3;
        cloudY[1] = horizonY / 2 + 8;
        if (themeId == 2) {
            sunY = horizonY / 5;
            cloudX = new int[5];
            cloudY = new int[5];
            cloudX[0] = Battlefield.viewWidth / 3;
            cloudY[0] = horizonY / 3 - 35;
            cloudX[1] = 3 * Battlefield.viewWidth / 4;
            cloudY[1] = horizonY / 3 + 12;
            cloudX[2] = Battlefield.viewWidth / 3 - 15;
            cloudY[2] = horizonY / 3 + 12;
            cloudX[3] = Battlefield.viewWidth / 15;
            cloudY[3] = horizonY / 2 + 12;
            cloudX[4] = 2 * Battlefield.viewWidth / 3 + 25;
            cloudY[4] = horizonY / 3 + 12;
        }

        // Lite mode keeps the computed positions but skips the per-theme overrides below.
        if (liteMode) {
            return;
        }

        if (themeId == 8) {
            // Theme 8 places both ground rows 50 pixels above the battlefield's bottom.
            row1Y = row2Y = Battlefield.bottomY - 50;
        }

        if (themeId == 10) {
            if (layerImages[3] != null) {
                layer4Y = layer3Y - ScaledGraphics.getImageHeight(layerImages[3]);
            }
        }

        if (themeId == 11 || themeId == 12) {
            layer4Y = 0;
        }
    }

    protected final void onKeyPressed(int key) {
        // Any key press counts as activity for isIdle and the idle quit.
        lastInputTime = System.currentTimeMillis();
        // remember digits, letters, enter, backspace and space for text input
        if (key >= 48 && key <= 57 || key >= 65 && key <= 122 || key == 10 || key == 8 || key == 13 || key == 32) {
            lastKey = key;
        }

        if (overlay != null) {
            // An open overlay takes the key alone: no slots are set and lastKey is cleared.
            overlay.onKey(key);
            lastKey = 0;
            return;
        }

        currentScreen.onKeyPressed(key);
        // Negative codes and star/hash always set their slots; digits 1 and 3 need the
        // battlefield, keysEnabled and an idle chat box, and digits 2, 4, 5, 6 and 8 also need
        // lockedInput false.
        switch (key) {
        case -39:
        case -2:
            keyHeld[8] = true;
            keyPressed[8] = true;
            return;
        case -38:
        case -1:
            keyHeld[2] = true;
            keyPressed[2] = true;
            return;
        case -22:
        case -7:
            keyHeld[13] = true;
            keyPressed[13] = true;
            return;
        case -21:
        case -6:
            keyHeld[12] = true;
            keyPressed[12] = true;
            return;
        case -5:
        case 10:
            keyHeld[5] = true;
            keyPressed[5] = true;
            return;
        case -4:
            keyHeld[6] = true;
            keyPressed[6] = true;
            return;
        case -3:
            keyHeld[4] = true;
            keyPressed[4] = true;
            return;
        case 35:
            keyHeld[11] = true;
            keyPressed[11] = true;
            return;
        case 42:
            keyHeld[10] = true;
            keyPressed[10] = true;
            return;
        case 48:
            keyHeld[0] = true;
            keyPressed[0] = true;
            return;
        case 49:
            if (currentScreen == Battlefield.battlefield && keysEnabled && !Frame.getInstance().busy) {
                keyHeld[1] = true;
                keyPressed[1] = true;
            }

            return;
        case 50:
            if (currentScreen == Battlefield.battlefield && keysEnabled && !Frame.getInstance().busy && !Battlefield.lockedInput) {
                keyHeld[2] = true;
                keyPressed[2] = true;
            }

            return;
        case 51:
            if (currentScreen == Battlefield.battlefield && keysEnabled && !Frame.getInstance().busy) {
                keyHeld[3] = true;
                keyPressed[3] = true;
            }

            return;
        case 52:
            if (currentScreen == Battlefield.battlefield && keysEnabled && !Frame.getInstance().busy && !Battlefield.lockedInput) {
                keyHeld[4] = true;
                keyPressed[4] = true;
            }

            return;
        case 53:
            if (currentScreen == Battlefield.battlefield && keysEnabled && !Frame.getInstance().busy && !Battlefield.lockedInput) {
                keyHeld[5] = true;
                keyPressed[5] = true;
            }

            return;
        case 54:
            // Key 54 leaves the switch and sets slot 6 through the check after it.
            break;
        case 55:
            keyHeld[7] = true;
            keyPressed[7] = true;
            return;
        case 56:
            if (currentScreen == Battlefield.battlefield && keysEnabled && !Frame.getInstance().busy && !Battlefield.lockedInput) {
                keyHeld[8] = true;
                keyPressed[8] = true;
            }

            return;
        case 57:
            keyHeld[9] = true;
            keyPressed[9] = true;
            return;
        default:
            return;
        }

        if (currentScreen == Battlefield.battlefield && keysEnabled && !Frame.getInstance().busy && !Battlefield.lockedInput) {
            keyHeld[6] = true;
            keyPressed[6] = true;
        }
    }

    protected final void onKeyReleased(int key) {
        // Releasing any key clears lastKey.
        lastKey = 0;
        switch (key) {
        case -39:
        case -2:
            keyHeld[8] = false;
            return;
        case -38:
        case -1:
            keyHeld[2] = false;
            return;
        case -22:
        case -7:
            keyHeld[13] = false;
            keyReleased[13] = true;
            return;
        case -21:
        case -6:
            keyHeld[12] = false;
            keyReleased[12] = true;
            return;
        case -5:
        case 10:
            keyHeld[5] = false;
            keyReleased[5] = true;
            return;
        case -4:
            keyHeld[6] = false;
            return;
        case -3:
            keyHeld[4] = false;
            return;
        case 35:
            keyHeld[11] = false;
            keyReleased[11] = true;
            return;
        case 42:
            keyHeld[10] = false;
            keyReleased[10] = true;
            return;
        case 48:
            keyHeld[0] = false;
            keyReleased[0] = true;
            return;
        case 49:
            // Release checks omit lockedInput, so a digit pressed before input locks can still be
            // released.
            if (currentScreen == Battlefield.battlefield && keysEnabled && !Frame.getInstance().busy) {
                keyHeld[1] = false;
                keyReleased[1] = true;
            }

            return;
        case 50:
            if (currentScreen == Battlefield.battlefield && keysEnabled && !Frame.getInstance().busy) {
                keyHeld[2] = false;
                keyReleased[2] = true;
            }

            return;
        case 51:
            if (currentScreen == Battlefield.battlefield && keysEnabled && !Frame.getInstance().busy) {
                keyHeld[3] = false;
                keyReleased[3] = true;
            }

            return;
        case 52:
            if (currentScreen == Battlefield.battlefield && keysEnabled && !Frame.getInstance().busy) {
                keyHeld[4] = false;
                keyReleased[4] = true;
            }

            return;
        case 53:
            if (currentScreen == Battlefield.battlefield && keysEnabled && !Frame.getInstance().busy) {
                keyHeld[5] = false;
                keyReleased[5] = true;
            }

            return;
        case 54:
            break;
        case 55:
            keyHeld[7] = false;
            keyReleased[7] = true;
            return;
        case 56:
            if (currentScreen == Battlefield.battlefield && keysEnabled && !Frame.getInstance().busy) {
                keyHeld[8] = false;
                keyReleased[8] = true;
            }

            return;
        case 57:
            keyHeld[9] = false;
            keyReleased[9] = true;
            return;
        default:
            return;
        }

        if (currentScreen == Battlefield.battlefield && keysEnabled && !Frame.getInstance().busy) {
            keyHeld[6] = false;
            keyReleased[6] = true;
        }
    }

    protected final void onPointerDragged(int x, int y) {
        // Moving 10 pixels or more on either axis from the press point marks the gesture as a
        // drag.
        if (MathUtil.abs(x - pressX) >= 10 || MathUtil.abs(y - pressY) >= 10) {
            pointerValid = false;
        }

        pointerX = x;
        pointerY = y;
        if (++touchIndex > 3) {
            touchIndex = 0;
        }

        recentPointers[touchIndex] = new GridNode(x, y);
    }

    public static boolean isIdle() {
        // Only key presses and pointer presses update lastInputTime, so a long drag counts as idle
        // after 800 ms.
        return System.currentTimeMillis() - lastInputTime >= 800L;
    }

    protected final void onPointerPressed(int x, int y) {
        pointerDown = true;
        pointerValid = true;
        lastInputTime = System.currentTimeMillis();
        pressX = x;
        pressY = y;
        pointerX = x;
        pointerY = y;
    }

    protected final void onPointerReleased(int x, int y) {
        pointerDown = false;
        // Clearing focusIndex on every release drops any keyboard focus once touch is used.
        pointerTapped = true;
        Screen.focusIndex = -1;
        pointerX = x;
        pointerY = y;
    }

    public static boolean isPointerIn(int x, int y, int width, int height) {
        // Converts the pointer to world coordinates by adding the battlefield scroll, then tests
        // an inclusive rectangle: pointer 10,20 with offset 100,0 hits a box at 105,15 sized 10 by
        // 10.
        int worldX = pointerX + Battlefield.offsetX;
        int worldY = Battlefield.offsetY + pointerY;
        return (pointerDown || pointerTapped) && worldX >= x && worldX <= x + width && worldY >= y && worldY <= y + height;
    }

    public static boolean isPointerInItem(int x, int y, int width, int height, Scroller view) {
        // Adds the scroller's posY to x and its posX to y before the same inclusive test.
        int worldX = pointerX + view.posY;
        int worldY = view.posX + pointerY;
        return (pointerDown || pointerTapped) && worldX >= x && worldX <= x + width && worldY >= y && worldY <= y + height;
    }

    public static boolean isPointerWithin(int x, int y, int width, int height) {
        // Same inclusive rectangle test in screen coordinates, true only while pressed or on the
        // frame of release.
        return (pointerDown || pointerTapped) && pointerX >= x && pointerX <= x + width && pointerY >= y && pointerY <= y + height;
    }

    public static void clearKeysPressed() {
        for (int index = 0; index < 14; index++) {
            keyPressed[index] = false;
        }

        // A tap is consumed together with the key presses.
        pointerTapped = false;
    }

    public static void clearKeysHeld() {
        for (int index = 0; index < 14; index++) {
            keyHeld[index] = false;
        }

    }

    protected final void paint(Graphics graphics) {
        // The same ScaledGraphics wrapper is reused each paint with the canvas Graphics swapped
        // in.
        renderer.graphics = graphics;
        try {
            if (currentScreen != null) {
                if (!frozen) {
                    currentScreen.paint(renderer);
                    renderer.setClip(0, 0, screenWidth, screenHeight);
                }
            }

            // Translation and clip are reset after the screen paints so the banner, overlay and
            // menu use screen coordinates.
            renderer.translate(-renderer.getTranslateX(), -renderer.getTranslateY());
            renderer.setClip(0, 0, screenWidth, screenHeight);
            String title = CommandManager.message;
            if (TileMap2.pendingName != null) {
                title = TileMap2.pendingName;
            }

            // While waiting, the banner stays hidden until timeout has fallen to 4990 or less; a
            // pending map name replaces the message as its title.
            if (CommandManager.showBanner && (!CommandManager.waiting || CommandManager.timeout <= 4990) && !Battlefield.hideHud && !Battlefield.hideHud) {
                MenuDrawing.drawFrame(centerX - 64, 10, 128, 40, renderer);
                if (CommandManager.waiting) {
                    drawSpinner(centerX - BitmapFont.symbolFont.measureWidth(title) / 2 - 10, 30, renderer);
                    BitmapFont.symbolFont.drawText(renderer, title, centerX + 5, 23, 2);
                } else if (CommandManager.detail != null) {
                    BitmapFont.symbolFont.drawText(renderer, title, centerX, 18, 2);
                    BitmapFont.hudFont.drawText(renderer, CommandManager.detail, centerX, 32, 2);
                } else {
                    BitmapFont.symbolFont.drawText(renderer, title, centerX, 23, 2);
                }
            }

            if (overlay != null) {
                overlay.paint(renderer);
                // An open overlay is painted last and hides the pop-up menu.
                return;
            }

            if (!mainMenu.visible) {
                return;
            }

            ListScreen menu = mainMenu;
            ScaledGraphics target = renderer;
            target.translate(-target.getTranslateX(), -target.getTranslateY());
            target.setClip(-1000, -1000, 2000, 2000);
            MenuDrawing.fillPanel(menu.leftX, menu.currentY, menu.panelWidth, menu.itemHeight, target);
            // Items are clipped inside the panel border and shifted left by scrollOffset so the
            // visible window follows the scroll.
            target.setClip(menu.leftX + 1, menu.currentY + 1, menu.panelWidth - 2, menu.itemHeight - 2);
            target.translate(-ListScreen.scrollOffset, 0);

            for (int index = 0; index < menu.items.size(); index++) {
                if (index == menu.selected) {
                    target.setColor(MenuDrawing.highlightColor);
                    target.fillRect(menu.leftX + index * menu.itemWidth + 1, menu.currentY + 1, menu.itemWidth - 3, menu.itemHeight - 2);
                }

                String[] lines;
                if ((lines = ((Widget) menu.items.elementAt(index)).lines) == null) {
                    lines = new String[] { ((Widget) menu.items.elementAt(index)).text };
                }

                // Lines are centred at 14 pixels each: itemHeight 40 with 2 lines gives a top of
                // currentY + 7.
                int top = menu.currentY + (menu.itemHeight - lines.length * 14) / 2 + 1;

                for (int line = 0; line < lines.length; line++) {
                    if (Battlefield.logsMenuOpen) {
                        MenuList list = MenuList.getInstance();
                        String text = lines[line];
                        boolean known = false;

                        for (int nameIndex = 0; nameIndex < list.uniqueNames.size(); nameIndex++) {
                            if (((String) list.uniqueNames.elementAt(nameIndex)).equals(text)) {
                                known = true;
                                break;
                            }
                        }

                        // known names blink
                        if (known) {
                            // Names known to MenuList blink, using the caption font on 4 of every
                            // 10 frames.
                            if (tickCount % 10 > 5) {
                                BitmapFont.captionFont.drawText(target, lines[line], menu.leftX + index * menu.itemWidth + menu.itemWidth / 2,
                                        top + line * 14, 2);
                            } else {
                                BitmapFont.menuFont.drawText(target, lines[line], menu.leftX + index * menu.itemWidth + menu.itemWidth / 2,
                                        top + line * 14, 2);
                            }
                        } else {
                            BitmapFont.menuFont.drawText(target, lines[line], menu.leftX + index * menu.itemWidth + menu.itemWidth / 2,
                                    top + line * 14, 2);
                        }
                    } else {
                        BitmapFont.menuFont.drawText(target, lines[line], menu.leftX + index * menu.itemWidth + menu.itemWidth / 2,
                                top + line * 14, 2);
                    }
                }
            }

            target.translate(-target.getTranslateX(), -target.getTranslateY());
            target.setClip(-1000, -1000, 2000, 2000);
            MenuDrawing.drawInsetFrame(menu.leftX, menu.currentY, menu.panelWidth, menu.itemHeight, target);
            MenuDrawing.drawBottomBar(target);
            Widget help = menu.dragging ? null : menu.closeItem;
            // Touch mode leaves the first soft key out.
            if (!touchMode) {
                MenuDrawing.drawSoftKeys(target, menu.firstItem, menu.extraItem, help);
            } else {
                MenuDrawing.drawSoftKeys(target, null, menu.extraItem, help);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restores the 500-character limits that prompts such as action 88836 lower, and closes any
     * overlay.
     */
    public static void resetScreens() {
        textInputScreen.panel.maxLength = 500;
        pairInputScreen.firstField.maxLength = 500;
        pairInputScreen.secondField.maxLength = 500;
        overlay = null;
    }

    public static void showMessage(String text) {
        // Action 8882 on the button just closes the box through handle.
        messageBox.setContent(text, null, new Widget(Texts.okLabel, instance, 8882, null), null);
        overlay = messageBox;
    }

    public static void showErrorMessage(String text) {
        messageBox.setContent(text, null, new Widget(Texts.closeLabel, instance, 8882, null), null);
        overlay = messageBox;
        messageBox.scrolled = true;
    }

    public static void showDefaultMessage() {
        showErrorMessage(Texts.sendingMsg);
    }

    /**
     * Shows the sending text with no buttons and a 500 timer on the box.
     */
    public static void showLoadingMessage() {
        messageBox.timer = 500;
        messageBox.setContent(Texts.sendingMsg, null, null, null);
        overlay = messageBox;
        messageBox.scrolled = true;
    }

    public final void showDialog(String confirmLabel, String cancelLabel, String link, String text) {
        // Confirm carries the link to action 8881, which opens it; cancel only closes.
        messageBox.setContent(text, new Widget(confirmLabel, this, 8881, link), null,
                new Widget(cancelLabel, this, 8882, null));
        overlay = messageBox;
    }

    public final void showDialogWithValue(String confirmLabel, String cancelLabel, short value, String target, String text) {
        // Value and target travel as a two-element Vector that action 8883 unpacks in that order.
        Vector data = new Vector();
        data.addElement(new Short(value));
        data.addElement(target);
        messageBox.setContent(text, new Widget(confirmLabel, this, 8883, data), (Widget) null,
                new Widget(cancelLabel, this, 8882, (Object) null));
        overlay = messageBox;
    }

    public static void showPrompt(String text, int action) {
        messageBox.setContent(text, null,
                new Widget(Texts.okLabel, instance, action, screenWidth / 2 - 35, screenHeight - 50), null);
        overlay = messageBox;
    }

    public static void showChoice(String text, int yesAction, Object yesData, int noAction, Object noData) {
        // The middle widget has an empty label but the same action and data as yes.
        messageBox.setContent(text, new Widget(Texts.yesLabel, instance, yesAction, yesData), new Widget("", instance, yesAction, yesData),
                new Widget(Texts.noLabel, instance, noAction, noData));
        overlay = messageBox;
    }

    public static void showOptions(String text, Widget left, Widget right) {
        messageBox.setContent(text, left, null, right);
        overlay = messageBox;
    }

    public static Image loadImage(String name) {
        // The path is a prefix, the graphics scale and the name; a missing file returns null, so
        // callers check for null.
        String path = new StringBuffer().append(stringTable[25]).append(ScaledGraphics.scale).append(name).toString();
        Image image = null;

        try {
            image = Image.createImage(path);
        } catch (IOException e) {
        }

        return image;
    }

    public final boolean startAnimation(int side, int x, int y) {
        if (liteMode) {
            return false;
        }

        // Side 1 uses slot 0 and any other side slot 1; returns false in lite mode or when that
        // slot is already playing.
        int slot = side == 1 ? 0 : 1;
        if (animFrame[slot] != -1) {
            return false;
        }

        animFrame[slot] = 0;
        animX[slot] = x;
        animY[slot] = y;
        return true;
    }

    private static void loadHintImages() {
        if (!liteMode) {
            effectImages = new Image[3];

            for (int index = 0; index < 3; index++) {
                effectImages[index] = loadImage(new StringBuffer().append(stringTable[23]).append(index).append(stringTable[24]).toString());
            }

            hintX = new int[2];
            hintY = new int[2];
            hintTimer = new int[2];
            hintTimer[1] = -1;
            hintTimer[0] = -1;
        }
    }

    public static boolean addHint(int x, int y) {
        if (liteMode) {
            return false;
        }

        // Slot 0 is used when free, else slot 1; false when both are busy or in lite mode.
        int slot = hintTimer[0] == -1 ? 0 : 1;
        if (hintTimer[slot] != -1) {
            return false;
        }

        hintTimer[slot] = 0;
        hintX[slot] = x;
        hintY[slot] = y;
        return true;
    }

    /**
     * Advances each playing slot one frame and drifts it one pixel up, slot 0 left and slot 1
     * right; after frame 4 the slot is freed before drawing, so drawAnimations only sees frames 0
     * to 4.
     */
    public final void updateAnimations() {
        if (!liteMode) {
            for (int slot = 0; slot < 2; slot++) {
                if (animFrame[slot] != -1) {
                    ++animFrame[slot];
                    if (animFrame[slot] >= 5) {
                        animFrame[slot] = -1;
                    }

                    if (slot == 0) {
                        --animX[slot];
                    } else {
                        ++animX[slot];
                    }

                    --animY[slot];
                }
            }

        }
    }

    public static boolean isPointOnScreen(int x, int y) {
        // World-space view test with 30 extra pixels below so effects just under the view still
        // draw.
        return x >= Battlefield.offsetX && x <= Battlefield.offsetX + Battlefield.viewWidth && y >= Battlefield.offsetY
                && y <= Battlefield.offsetY + Battlefield.viewHeight + 30;
    }

    public final void drawAnimations(ScaledGraphics graphics) {
        if (!liteMode) {
            for (int slot = 0; slot < 2; slot++) {
                if (animFrame[slot] != -1 && isPointOnScreen(animX[slot], animY[slot])) {
                    graphics.drawImage(tapEffectFrames[slot][animFrame[slot]], animX[slot], animY[slot], 3);
                }
            }

        }
    }

    public static void drawSpinner(int x, int y, ScaledGraphics graphics) {
        // Frames are stacked vertically 16 pixels apart in a 16 by 48 sheet; frame = tickCount % 3
        // gives source y 0, 16 or 32.
        int frame = tickCount % 3;
        graphics.drawRegion(spinnerSheet, 0, frame << 4, 16, 16, 0, x, y, 3);
    }

    public final void scheduleReset() {
        // Unfreezing lets the loop run again; the reset itself waits for the next frame.
        frozen = false;
        pendingReset = true;
    }

    public static boolean isPointerInArea(int x, int y, int width, int height) {
        return (pointerDown || pointerTapped) && pointerX >= x && pointerX <= x + width && pointerY >= y && pointerY <= y + height;
    }

    /**
     * Dispatches widget action ids: 8881 to 8885 handle links and closing, most others send one
     * request through Dispatcher, and the 888xx range also reads the text input screens.
     */
    public final void handle(int action, Object data) {
        switch (action) {
        case 8881:
            Platform.openLink((String) data);
            overlay = null;
            return;
        case 8882:
            overlay = null;
            return;
        case 8883: {
            short value = ((Short) ((Vector) data).elementAt(0)).shortValue();
            Platform.sendMessage((String) ((Vector) data).elementAt(1), value);
            overlay = null;
            return;
        }
        case 8884:
            resetScreens();
            homeScreen.enter();
            return;
        case 8885:
            GameMidlet.instance.notifyDestroyed();
            return;
        case 8887: {
            resetScreens();
            int value = ((Integer) data).intValue();
            Dispatcher dispatcher = Dispatcher.getInstance();
            PacketBuffer packet = null;

            // Each packet case writes its payload after the type byte, queues it and closes the
            // buffer in finally; a write or queue failure just returns.
            try {
                (packet = new PacketBuffer((byte) 80)).dataOut.writeInt(value);
                dispatcher.connection.enqueue(packet);
            } catch (Exception e) {
                return;
            } finally {
                packet.close();
            }
            return;
        }
        case 8888: {
            int value = ((Integer) data).intValue();
            Dispatcher dispatcher = Dispatcher.getInstance();
            PacketBuffer packet = null;

            try {
                (packet = new PacketBuffer((byte) 81)).dataOut.writeInt(value);
                dispatcher.connection.enqueue(packet);
            } catch (Exception e) {
            } finally {
                packet.close();
            }

            // Screens are reset even when sending failed.
            resetScreens();
            return;
        }
        case 8889: {
            String text = (String) data;
            resetScreens();
            Dispatcher dispatcher = Dispatcher.getInstance();
            PacketBuffer packet = null;

            try {
                (packet = new PacketBuffer((byte) 24)).dataOut.writeUTF(text);
                dispatcher.connection.enqueue(packet);
            } catch (Exception e) {
                return;
            } finally {
                packet.close();
            }
            return;
        }
        case 8890: {
            resetScreens();
            Dispatcher dispatcher = Dispatcher.getInstance();
            int value = ((Integer) data).intValue();
            PacketBuffer packet = null;

            try {
                (packet = new PacketBuffer((byte) 107)).dataOut.writeByte(value);
                dispatcher.connection.enqueue(packet);
            } catch (Exception e) {
                return;
            } finally {
                packet.close();
            }
            return;
        }
        case 88810: {
            int value = ((Integer) data).intValue();
            resetScreens();
            Dispatcher dispatcher = Dispatcher.getInstance();
            PacketBuffer packet = null;

            try {
                (packet = new PacketBuffer((byte) 44)).dataOut.writeInt(value);
                dispatcher.connection.enqueue(packet);
            } catch (Exception e) {
                return;
            } finally {
                packet.close();
            }
            return;
        }
        case 88811: {
            resetScreens();
            Dispatcher dispatcher = Dispatcher.getInstance();
            PacketBuffer packet = null;

            try {
                packet = new PacketBuffer((byte) 56);
                dispatcher.connection.enqueue(packet);
            } catch (Exception e) {
                return;
            } finally {
                packet.close();
            }
            return;
        }
        case 88812: {
            Actor actor = (Actor) data;
            resetScreens();
            Dispatcher dispatcher = Dispatcher.getInstance();
            int id = actor.id;
            PacketBuffer packet = null;

            try {
                (packet = new PacketBuffer((byte) 66)).dataOut.writeInt(id);
                dispatcher.connection.enqueue(packet);
            } catch (Exception e) {
                return;
            } finally {
                packet.close();
            }
            return;
        }
        case 88813: {
            resetScreens();
            Post[] entries = (Post[]) data;
            Dispatcher.getInstance().sendUnitIdList(entries);
            return;
        }
        case 88814: {
            Post[] entries = (Post[]) data;
            resetScreens();
            Dispatcher.getInstance().sendUnitIdListAlt(entries);
            return;
        }
        case 88815:
            Battlefield.getInstance();
            Battlefield.refreshHud();
            return;
        case 88816:
            Dispatcher.getInstance().sendTwoStrings(pairInputScreen.firstField.content, pairInputScreen.secondField.content);
            resetScreens();
            return;
        case 88817:
            SpeechBubble.create("", 1, Actor.getInstance().selectedTarget);
            Dispatcher.getInstance().sendMenuChoice(Actor.getInstance().selectedTarget.stats.id, mainMenu.selected, 0);
            return;
        case 88818: {
            short code = ((Short) data).shortValue();
            Dispatcher.getInstance().sendShortString(code, textInputScreen.panel.content);
            resetScreens();
            return;
        }
        case 88819: {
            short code = ((Short) data).shortValue();
            Dispatcher.getInstance().sendShortCode34(code);
            Battlefield.getInstance().refresh();
            return;
        }
        case 88820: {
            String[] options = (String[]) data;
            if (Actor.getInstance().selectedTarget == null) {
                return;
            }

            // With one option or fewer the choice is sent at once; otherwise a submenu lists
            // options[1..] and each item carries the first menu index to action 88821, so three
            // options make two items.
            Integer selection = new Integer(mainMenu.selected);
            if (options.length <= 1) {
                SpeechBubble.create("", 1, Actor.getInstance().selectedTarget);
                Dispatcher.getInstance().sendMenuChoice(Actor.getInstance().selectedTarget.stats.id, selection.intValue(), 0);
                return;
            }

            Vector items = new Vector();
            for (int index = 0; index < options.length - 1; index++) {
                items.addElement(new Widget(options[index + 1], instance, 88821, selection));
            }

            mainMenu.setItems(items);
            return;
        }
        case 88821: {
            int value = ((Integer) data).intValue();
            SpeechBubble.create("", 1, Actor.getInstance().selectedTarget);
            Dispatcher.getInstance().sendMenuChoice(Actor.getInstance().selectedTarget.stats.id, value, mainMenu.selected);
            return;
        }
        case 88822:
            SpeechBubble.create("", 1, Actor.getInstance().selectedTarget);
            Dispatcher.getInstance().sendMenuChoice(Actor.getInstance().selectedTarget.stats.id, mainMenu.selected, 0);
            return;
        case 88823:
            showMessage(Texts.requestSentMessage);
            return;
        case 88824:
            showMessage(Texts.requestRefusedMessage);
            return;
        case 88825:
            showMessage(Texts.notAvailableMessage);
            return;
        case 88826:
            showMessage(Texts.tryLaterMessage);
            return;
        case 88827:
            showMessage(Texts.sentThanksMessage);
            return;
        case 88828:
            showMessage(Texts.sendFailedMessage);
            return;
        case 88829: {
            String text = textInputScreen.panel.content;
            if (text.equals("")) {
                return;
            }

            Dispatcher.getInstance().sendStringAndInt(text, ((Integer) data).intValue());
            showErrorMessage(Texts.sendingMsg);
            return;
        }
        case 88830: {
            int value = ((Integer) data).intValue();
            resetScreens();
            Dispatcher.getInstance().sendIntNeg62(value);
            return;
        }
        case 88831: {
            int value = ((Integer) data).intValue();
            resetScreens();
            Dispatcher.getInstance().sendIntNeg60(value);
            return;
        }
        case 88832: {
            String text = textInputScreen.panel.content;
            resetScreens();
            // Empty input sends nothing; the overlay is still closed.
            if (!text.equals("")) {
                Dispatcher.getInstance().sendStringNeg95(text);
                return;
            }

            break;
        }
        case 88833: {
            String text = textInputScreen.panel.content;
            resetScreens();
            if (!text.equals("")) {
                try {
                    int count = Integer.parseInt(text);
                    // The count must be between 0 and maxCount; a non-number is dropped silently.
                    if (Actor.getInstance().maxCount < count || count < 0) {
                        MessageBanner.showWithFont(Texts.notThatManyMessage, 20, BitmapFont.menuFont);
                        return;
                    }

                    Dispatcher.getInstance().sendIntNeg90(count);
                    return;
                } catch (Exception e) {
                    return;
                }
            }

            break;
        }
        case 88834: {
            String text = textInputScreen.panel.content;
            resetScreens();
            if (!text.equals("")) {
                try {
                    int amount;
                    if ((amount = Integer.parseInt(text)) <= 0) {
                        return;
                    }

                    Dispatcher.getInstance().sendIntNeg89(amount);
                    return;
                } catch (Exception e) {
                    return;
                }
            }

            break;
        }
        case 88835: {
            int unitIndex = Integer.parseInt((String) data);
            int level;
            try {
                level = Integer.parseInt(textInputScreen.panel.content);
            } catch (Exception e) {
                level = 0;
            }
            overlay = null;
            // The new level must be at least 1 and below the unit's current level; non-numeric
            // text becomes 0 and shows the message.
            if (level > 0 && level < Actor.getInstance().posts[unitIndex].level) {
                Dispatcher.getInstance().sendUnitLevel(unitIndex, level);
                return;
            }

            showMessage(Texts.levelNotBelowMessage);
            return;
        }
        case 88836:
            // Limits the prompt to 6 characters; its send button leads to action 888361, and
            // resetScreens restores the limit later.
            textInputScreen.panel.maxLength = 6;
            textInputScreen.open(Texts.promptTitle, new Widget(Texts.sendLabel, instance, 888361, null), 1);
            return;
        case 88837: {
            String text = textInputScreen.panel.content;
            resetScreens();

            try {
                Dispatcher.getInstance().sendIntNeg103(Integer.parseInt(text.trim()));
                return;
            } catch (Exception e) {
                return;
            }
        }
        case 88838: {
            String first = pairInputScreen.firstField.content.trim();
            String second = pairInputScreen.secondField.content.trim();
            resetScreens();
            // Both fields need at least six characters after trimming and numeric values of at
            // least 99999.
            if (first.length() < 6 || second.length() < 6) {
                showMessage(Texts.tooShortMessage);
                return;
            }

            try {
                int firstNumber = Integer.parseInt(first);
                int secondNumber = Integer.parseInt(second);
                if (firstNumber >= 99999 && secondNumber >= 99999) {
                    Dispatcher.getInstance().sendIntPair(firstNumber, secondNumber);
                    return;
                }

                showMessage(Texts.numberTooSmallMessage);
                return;
            } catch (Exception e) {
                showMessage(Texts.invalidNumberMessage);
                return;
            }
        }
        case 88839: {
            String text = textInputScreen.panel.content;
            resetScreens();

            try {
                Integer.parseInt(text);
                // Only a parseable number reaches the confirmation, which carries the text to
                // action 888391.
                showChoice(Texts.confirmMessage, 888391, text, 8882, null);
                return;
            } catch (Exception e) {
                MessageBanner.showWithFont(Texts.invalidNumberMessage, 20, BitmapFont.menuFont);
                return;
            }
        }
        case 88840: {
            Actor actor = (Actor) data;
            resetScreens();
            Dispatcher.getInstance().sendIntCode99(actor.id);
            return;
        }
        case 88841: {
            Actor actor = (Actor) data;
            resetScreens();
            Dispatcher.getInstance().sendIntCode106(actor.id);
            return;
        }
        case 88842:
            Dispatcher.getInstance().sendRequestNeg68();
            return;
        case 88843: {
            String text = textInputScreen.panel.content;
            resetScreens();
            System.out.println(new StringBuffer().append(stringTable[22]).append(text).toString());
            if (text.equals("")) {
                showMessage(Texts.emptyInputMessage);
                return;
            }

            Dispatcher.getInstance().sendStringNeg93(text);
            return;
        }
        case 888361: {
            String text = textInputScreen.panel.content;
            resetScreens();
            // Input must be at least six characters and parse as an int.
            if (text.length() < 6 || text.equals("")) {
                showMessage(Texts.tooShortMessage);
                return;
            }

            try {
                Dispatcher.getInstance().sendIntNeg105(Integer.parseInt(text));
                return;
            } catch (Exception e) {
                showMessage(Texts.invalidNumberMessage);
                return;
            }
        }
        case 888391:
            try {
                resetScreens();
                int value = Integer.parseInt((String) data);
                Dispatcher.getInstance().sendIntNeg102(value);
                return;
            } catch (Exception e) {
                return;
            }
        default:
            break;
        }
    }

    private static char[] prepareChars(String text) {
        // A one-character input gets an extra XOR with 105 before decodeString.
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 105;
        }

        return chars;
    }

    /**
     * XORs each char in place with one of five keys picked by its index modulo 5 and returns the
     * interned result.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
            case 0:
                key = 20;
                break;
            case 1:
                key = 77;
                break;
            case 2:
                key = 76;
                break;
            case 3:
                key = 63;
                break;
            default:
                key = 105;
            }

            chars[index] = (char) (chars[index] ^ key);
        }

        return new String(chars).intern();
    }

}
