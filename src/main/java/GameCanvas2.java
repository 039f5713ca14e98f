/*
 * Drives every screen of the game outside actual play: a splash loader, a title screen, the main
 * and pause menus, help, story and about pages, a high-score table with a reset prompt, name entry
 * and an exit prompt. It also owns the shared image cache and the persisted settings and score
 * tables. A single background thread repaints roughly every 50 ms, and the static screenState
 * decides which draw method paint runs and how keyPressed reacts. State changes happen only in key
 * handlers, loadResources and submitName, and most of them also load or drop the static image
 * groups that the next screen needs. Scores and settings are kept in two record stores as
 * delimited text records, read into arrays after each write.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas2 extends Canvas implements Runnable {
    /**
     * Sound flag read from the settings record; the menus toggle it between 0 and 1 and persist it
     * at once through saveSettings.
     */
    static byte soundOn = 0;
    /**
     * Persisted with the settings but only read and written back unchanged by the code here.
     */
    static byte difficulty = 0;
    /**
     * Third settings field, defaulting to 3 in a new settings record; leaving the story screen
     * saves it one lower each time.
     */
    static byte speed = 0;
    GameMidlet midlet;
    Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Cursor position shared by the main menu, the pause menu and the reset prompt, so each
     * transition into one of those screens sets it to 0 (or 1 for the reset prompt) first.
     */
    static byte menuIndex = 0;
    /**
     * Only its length matters: it bounds the pause-menu loop and its wrap-around, while the labels
     * come from the menu sprite sheet.
     */
    String[] pauseItems = {"Continue", " Sound", " Main Menu"};
    /**
     * Only its length and the width of entry 1 are used; the six labels are drawn as sprite
     * cut-outs and keyPressed treats indices 0 to 5 as the six actions in this order.
     */
    String[] mainMenuItems = {"New Game", "High Scores", "Sound", "Help", "About", "Exit"};
    String[] aboutLines;
    String[] helpLines;
    String[] storyLines;
    String[] resetItems;
    /**
     * Used only to measure string widths for layout, while drawing uses boldFont.
     */
    public static final Font menuFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    boolean scoreMusicStarted;
    boolean titleMusicStarted;
    /**
     * Fixed to 240x320 by the constructor instead of being read from the display.
     */
    static int canvasWidth;
    static int canvasHeight;
    /**
     * Copies of the canvas size used as the drawing bounds and as the full-screen clip that each
     * drawing step restores.
     */
    static int viewWidth;
    static int viewHeight;
    /**
     * Images are static so that the static load and unload helpers can swap whole groups between
     * the menu, gameplay and end screens; a null field means that group is currently released.
     */
    static Image fontImage;
    static Image scrollCursorImage;
    static Image logoImage;
    static Image backgroundImage;
    static Image husbandImage;
    static Image object1Image;
    static Image object2Image;
    static Image object3Image;
    static Image menuBackgroundImage;
    static Image menuTextImage;
    static Image gameOverImage;
    static Image doorImage;
    static Image husbandLoseImage;
    static Image sprite003Image;
    static Image sprite002Image;
    static Image titleImage;
    static Image winCoupleImage;
    static Image sprite001Image;
    static Image endTextImage;
    static Image sprite005Image;
    static Image sprite006Image;
    static Image baseImage;
    /**
     * Index of the next splash loading step, 0 to 10; it also sets how many progress boxes
     * drawSplash fills.
     */
    byte loadStep;
    /**
     * Gameplay object that renders state 8 and receives its key events.
     */
    GameCanvas gameplay;
    Thread gameThread;
    /**
     * Current screen: 0 splash, 1 title, 2 main menu, 3 pause menu, 5 high scores, 6 help, 7
     * about, 8 gameplay, 10 name entry, 11 story, 12 reset prompt, 14 exit prompt, 15 blank hold,
     * 16 save-score prompt, as paint and keyPressed dispatch on it.
     */
    static byte screenState;
    static SoundManager soundManager;
    /**
     * Twelve endpoint coordinates for each clock hand on the menu background, indexed 0 to 11 by
     * minuteIndex and hourIndex.
     */
    int[] minuteHandX, minuteHandY, hourHandX, hourHandY;
    int hourIndex;
    int minuteIndex;
    /**
     * Counts menu-background frames; every fifth frame moves the minute hand one position.
     */
    int frameCounter;
    int pageIndex;
    int linesPerPage;
    /**
     * Multi-tap name being typed, at most five characters, upper-cased after every key.
     */
    static String enteredName = "";
    /**
     * Frame counter for the name cursor: shown for values 0 to 14 and reset once it reaches 30.
     */
    byte cursorBlink;
    /**
     * Time and key code of the last multi-tap press, used to decide whether a repeat press cycles
     * the last letter or appends a new one.
     */
    static long lastKeyTime = 0L;
    static int lastKey = 0;
    /**
     * Position within keyLetters of the letter last typed.
     */
    static int keyCycleIndex;
    /**
     * Letters for the key being handled, set by handleNameKey just before cycleKeyLetter reads it.
     */
    static String keyLetters = "";
    /**
     * Only entry 2 is read, to measure the pause-menu x position.
     */
    static String[] pauseLabels = new String[]{
            "Resume", "Sound", "Menu"
        };
    static int lastGameKey;
    /**
     * Timing of the latest repaint in run, used to pad each frame out to 50 ms.
     */
    static long frameStartTime, frameEndTime, frameTime;
    /**
     * Sizes the arrays of names, levels and scores, and must match the five-entry default arrays.
     * Every loop over the records uses this count.
     */
    static byte highScoreCount = 5;
    String[] recordNames;
    String[] recordLevels;
    /**
     * Static unlike the name and level arrays; each entry is the score text parsed from a record
     * and is compared numerically in saveHighScore.
     */
    static String[] recordScores = new String[highScoreCount];
    /**
     * Content for a new score table: five placeholder rows written when the store holds fewer than
     * highScoreCount records.
     */
    String[] defaultNames;
    String[] defaultLevels;
    String[] defaultScores;
    /**
     * Names of the record stores for scores and settings; initStores may replace them before the
     * stores are first opened.
     */
    String recordStoreName;
    private RecordStore recordStore;
    String settingsStoreName;
    private RecordStore settingsStore;

    /**
     * Fills the text tables, clock coordinates and default score rows, loads only the logo and
     * title images plus the sound and gameplay objects, then starts the frame thread. Any failure
     * while loading is printed and construction continues, so later code may find these references
     * still null.
     */
    public GameCanvas2(GameMidlet midlet) {
        this.aboutLines = new String[]{
                "MaritalCombat V 1.1.1",
                "For more information",
                "and feedback, email at",
                "support@nimbusgames.example",
                "© Nimbus Games 2005.",
                "All Rights Reserved."
            };
        this.helpLines = new String[]{
                "MaritalCombat is the",
                "everyday story of a",
                "married couple!",
                "Objective of the game",
                "is to dodge and avoid",
                "the various articles",
                "thrown towards him by",
                "wife ( bottles, shoes,",
                "frying pan, plants,",
                "clocks ) at the same time",
                "collect hearts and",
                "flowers. Each of these",
                "objects will reduce the",
                "anger meter by 1 unit.",
                "Once the anger meter",
                "reduces to zero and the",
                "player is still surviving",
                "the game proceeds to",
                "the next day. Watch out!",
                "as days pass by, objects",
                "are thrown faster and the",
                "anger meter is longer.",
                "",
                "---*  Controls  *---",
                " ",
                "Key 2 - To move up.   ",
                "Key 4 - To move left.   ",
                "Key 6 - To move right.",
                "Key 8 - To move down. "
            };
        this.storyLines = new String[]{
                "You are late from work",
                "again! Your wife is angry",
                "and trying to hit you with",
                "anything she can lay her",
                "hands on. Survive the",
                "barrage long enough for",
                "your wife to cool down.",
                "Use key 2 to move up,",
                "key 4 to move left,",
                "key 6 to move right,",
                "key 8 to move down."
            };
        this.resetItems = new String[]{
                "Reset Scores?", "Yes", "No"
            };
        this.scoreMusicStarted = false;
        this.titleMusicStarted = false;
        this.minuteHandX = new int[]{
                54, 61, 63, 60, 56, 46, 37, 32, 29, 32,
                38, 46
            };
        this.minuteHandY = new int[]{
                36, 41, 50, 58, 62, 68, 64, 57, 50, 41,
                36, 33
            };
        this.hourHandX = new int[]{
                52, 56, 60, 56, 51, 46, 40, 36, 33, 35,
                40, 46
            };
        this.hourHandY = new int[]{
                38, 44, 48, 56, 60, 62, 60, 56, 50, 44,
                39, 37
            };
        this.hourIndex = 10;
        this.minuteIndex = 1;
        this.frameCounter = 0;
        this.pageIndex = 0;
        this.linesPerPage = 11;
        this.recordNames = new String[highScoreCount];
        this.recordLevels = new String[highScoreCount];
        this.defaultNames = new String[]{
                "-----", "-----", "-----", "-----", "-----"
            };
        this.defaultLevels = new String[]{
                "0", "0", "0", "0", "0"
            };
        this.defaultScores = new String[]{
                "0", "0", "0", "0", "0"
            };
        this.recordStoreName = "rRecords1110";
        this.settingsStoreName = "rSetng12148";
        this.midlet = midlet;
        canvasWidth = 240;
        canvasHeight = 320;
        viewWidth = canvasWidth;
        viewHeight = canvasHeight;
        // The returned key codes are discarded.
        this.getKeyCode(8);
        this.getKeyCode(2);
        this.getKeyCode(5);
        this.getKeyCode(1);
        this.getKeyCode(6);

        try {
            logoImage = Image.createImage("/pics/logo.png");
            titleImage = Image.createImage("/pics/titlescreen.png");
            soundManager = new SoundManager();
            this.gameplay = new GameCanvas();
        } catch (Exception e) {
            System.out.println("eror in loading images 11" + e);
        }

        // The thread starts here, and run begins stepping loadResources while the screen state is
        // still 0.
        this.gameThread = new Thread(this);
        this.gameThread.start();
        screenState = 0;
        this.setFullScreenMode(true);
    }

    /**
     * Called when the canvas leaves the display: sound stops, and a game in progress (state 8) is
     * moved to the pause menu so play does not continue unseen.
     */
    public final void hideNotify() {
        soundManager.stop();
        if (screenState == 8) {
            screenState = 3;
        }

    }

    // Runs one loading step per frame while the splash screen is shown.
    final void loadResources() {
        // Each call sleeps 20 ms and performs the step for the current loadStep, then advances it;
        // step 10 switches to the title screen and leaves loadStep at 10 so the call is not
        // repeated. An exception is printed and loadStep is not advanced, so run retries the same
        // step on the next frame.
        try {
            Thread.sleep(20L);
            if (this.loadStep == 0) {
                // Step 0 opens both record stores and loads the score table and settings into
                // memory before any screen can show them.
                this.initStores(this.recordStoreName, this.settingsStoreName);
                ++this.loadStep;
            } else if (this.loadStep == 1) {
                ++this.loadStep;
            } else if (this.loadStep == 2) {
                menuTextImage = Image.createImage("/pics/menutext.png");
                ++this.loadStep;
            } else if (this.loadStep == 3) {
                baseImage = Image.createImage("/pics/base.png");
                ++this.loadStep;
            } else if (this.loadStep == 4) {
                ++this.loadStep;
            } else if (this.loadStep == 5) {
                ++this.loadStep;
            } else if (this.loadStep == 6) {
                ++this.loadStep;
            } else if (this.loadStep == 7) {
                ++this.loadStep;
            } else if (this.loadStep == 8) {
                ++this.loadStep;
            } else if (this.loadStep == 9) {
                ++this.loadStep;
            } else if (this.loadStep == 10) {
                screenState = 1;
            }
        } catch (Exception e) {
            System.out.println("error loading resource at " + this.loadStep + "\n" + e);
        }

    }

    /**
     * The null check on scrollCursorImage makes repeated calls cheap, which matters because paint
     * calls this on every menu frame; the garbage collection still runs on every call.
     */
    static final void loadMenuImages() {
        try {
            if (scrollCursorImage == null) {
                scrollCursorImage = Image.createImage("/pics/scrollcursor.png");
                menuBackgroundImage = Image.createImage("/pics/menuscreen.png");
            }

            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception e) {
            System.out.println(" error in loading Menu Images " + e);
        }

    }

    /**
     * Dropping the references lets the next loadMenuImages call reload both images.
     */
    static final void unloadMenuImages() {
        scrollCursorImage = null;
        menuBackgroundImage = null;
    }

    /**
     * Loads the in-game image group unconditionally, so each call creates fresh images; a failing
     * image stops the rest from loading and leaves later fields unchanged.
     */
    static final void loadGameImages() {
        try {
            backgroundImage = Image.createImage("/pics/bg.png");
            sprite001Image = Image.createImage("/pics/001.png");
            sprite005Image = Image.createImage("/pics/005.png");
            sprite006Image = Image.createImage("/pics/006.png");
            sprite003Image = Image.createImage("/pics/003.png");
            sprite002Image = Image.createImage("/pics/002.png");
            husbandImage = Image.createImage("/pics/husband.png");
            fontImage = Image.createImage("/pics/font.png");
        } catch (Exception e) {
            System.out.println(" error in loading Ingame Images " + e);
        }

    }

    /**
     * Releases the in-game images before the menu images are loaded, keeping the two groups out of
     * memory at the same time.
     */
    static final void unloadGameImages() {
        backgroundImage = null;
        husbandImage = null;
        object1Image = null;
        object2Image = null;
        object3Image = null;
        sprite001Image = null;
        sprite005Image = null;
        sprite006Image = null;
        sprite003Image = null;
        fontImage = null;
        System.gc();
    }

    /**
     * Loads the end-of-game images once, guarded by doorImage, which is loaded last, so the group
     * is reloaded only after unloadEndImages has cleared it. The lose picture and the win picture
     * are each loaded only when the corresponding GameCanvas flag, gameOver or showingMenu, is set
     * at that moment.
     */
    static final void loadEndImages() {
        try {
            if (doorImage == null) {
                if (GameCanvas.gameOver) {
                    husbandLoseImage = Image.createImage("/pics/husband_lose.png");
                }

                if (GameCanvas.showingMenu) {
                    winCoupleImage = Image.createImage("/pics/wincouple.png");
                }

                gameOverImage = Image.createImage("/pics/gameover.png");
                endTextImage = Image.createImage("/pics/endtxt.png");
                doorImage = Image.createImage("/pics/door.png");
            }

            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception e) {
            System.out.println(" error in loading Endgame Images " + e);
        }

    }

    /**
     * Clears the end-of-game group, including doorImage, so that loadEndImages will run its loads
     * again.
     */
    static final void unloadEndImages() {
        husbandLoseImage = null;
        winCoupleImage = null;
        gameOverImage = null;
        endTextImage = null;
        doorImage = null;
    }

    /**
     * Runs once per frame from run and draws only the current screen; several cases also manage
     * images or music, so state changes take effect on the next paint.
     */
    public final void paint(Graphics g) {
        switch (screenState) {
        case 0:
            this.drawSplash(g);
            break;
        case 1:
            try {
                this.drawTitle(g);
            } catch (Exception e) {
                System.out.println(" Here error calling title     " + e);
            }
            break;
        case 2:
            // Menu images are ensured here because some transitions into states 2 and 3 do not
            // load them first.
            loadMenuImages();
            this.drawMainMenu(g);
            break;
        case 3:
            loadMenuImages();
            this.drawPauseMenu(g);
            break;
        case 5:
            // Starts the score music once per visit; the flag is cleared when the player leaves
            // the table with key -7.
            if (!this.scoreMusicStarted) {
                soundManager.playScoreMusic();
                this.scoreMusicStarted = true;
            }

            this.drawHighScores(g);
            break;
        case 6:
            this.drawHelpPages(g);
            break;
        case 7:
            this.drawAbout(g);
            break;
        case 8:
            this.gameplay.render(g);
            break;
        case 10:
            this.drawNameEntry(g);
            break;
        case 11:
            try {
                this.drawStory(g);
            } catch (Exception e) {
                System.out.println(" here error while calling drawHelp Synopsis    " + e);
            }
            break;
        case 12:
            this.drawResetMenu(g);
            break;
        case 14:
            g.setColor(255, 255, 255);
            this.drawConfirmExit(g);
            break;
        // State 15 draws nothing, leaving the previous frame on screen until keyPressed resumes
        // the game.
        case 15:
            return;
        case 16:
            // Swaps image groups on every frame of this prompt; the menu load is cheap after the
            // first frame because of its null check.
            unloadGameImages();
            unloadEndImages();
            loadMenuImages();
            this.drawSaveHighScore(g);
        }

    }

    /**
     * Full-screen black dialog with a white border; key -6 (the Yes side) leads to name entry and
     * key -7 returns to the main menu.
     */
    final void drawSaveHighScore(Graphics g) {
        g.setClip(0, 0, viewWidth, viewHeight);
        g.setColor(0);
        g.fillRect(0, 0, viewWidth, viewHeight);
        g.setColor(255, 255, 255);
        g.drawRect(2, 2, viewWidth - 4, viewHeight - 4);
        g.drawString("Save High Score?", canvasWidth / 2, canvasHeight / 2 - 40, Graphics.HCENTER | Graphics.TOP);
        g.drawString("Yes", 8, canvasHeight - 24, Graphics.TOP | Graphics.LEFT);
        g.drawString("No", canvasWidth - 27, canvasHeight - 24, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the reset prompt: resetItems[0] is the title and items 1 and 2 are the choices,
     * highlighted in white when item - 1 equals menuIndex, so menuIndex 0 means Yes and 1 means
     * No.
     */
    final void drawResetMenu(Graphics g) {
        this.drawBackground(g);
        g.setColor(0);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString(this.resetItems[0], 88, 56, Graphics.HCENTER | Graphics.TOP);

        for (int item = 1; item < this.resetItems.length; ++item) {
            if (item - 1 == menuIndex) {
                g.setColor(255, 255, 255);
            } else {
                g.setColor(0, 0, 0);
            }

            g.drawString(this.resetItems[item], 88, 65 + item * 16, Graphics.HCENTER | Graphics.TOP);
        }

        g.setColor(0, 0, 0);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("Select", 12, canvasHeight - 18, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, canvasWidth, canvasHeight);
    }

    /**
     * Draws the logo and a progress bar of twelve outline boxes 12 px apart, filling those whose
     * offset is below loadStep * 12 + 18. For example, loadStep 0 fills two boxes (offsets 0 and
     * 12) and loadStep 10 fills all twelve (offsets up to 132 are below 138).
     */
    final void drawSplash(Graphics g) {
        g.setColor(-1);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        g.drawImage(logoImage, canvasWidth / 2, canvasHeight / 2 - logoImage.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        g.setColor(3966142);

        int offset;
        for (offset = 0; offset < 136; offset += 12) {
            g.drawRect(48 + offset, canvasHeight - 66, 10, 8);
        }

        for (offset = 0; offset < this.loadStep * 12 + 18; offset += 12) {
            g.fillRect(48 + offset, canvasHeight - 66, 10, 8);
        }

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0);
        g.drawString("www.nimbusgames.example", canvasWidth / 2, canvasHeight - 50, Graphics.HCENTER | Graphics.TOP);
        g.setColor(-26368);
        g.drawRect(45, canvasHeight - 68, 148, 12);
    }

    /**
     * Shows the full-screen title picture and starts the title music once; the final clip shows
     * only the sprite-sheet row at y 170, placed in a 101x10 box near the bottom edge.
     */
    final void drawTitle(Graphics g) {
        g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setClip(viewWidth / 2 - 42, viewHeight - 12, 85, 9);
        g.setClip(0, 0, viewWidth, viewHeight);
        if (!this.titleMusicStarted) {
            soundManager.playTitleMusic();
            this.titleMusicStarted = true;
        }

        g.setClip(viewWidth / 2 - 44, viewHeight - 14, 101, 10);
        g.drawImage(menuTextImage, viewWidth / 2 - 44, viewHeight - 14 - 170, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, viewWidth, viewHeight);
    }

    /**
     * Draws each of the six labels by clipping to a box at (x, y) and drawing menuTextImage
     * shifted by (-srcX, -srcY), so only the source rectangle appears; rows advance 19 px. With
     * viewHeight 320, the first row sits at 320 / 6 + 10 minus the font height.
     */
    private void drawMainMenu(Graphics g) {
        this.drawBackground(g);
        int x = viewWidth / 2 - menuFont.stringWidth(this.mainMenuItems[1]) / 2 + 43;
        int y = viewHeight / this.mainMenuItems.length - menuFont.getHeight() + 10;
        int srcX = 0;
        int srcY = 0;
        int clipW = 0;
        int clipH = 0;
        g.setColor(0);

        // Each label is cut out of the menu text sprite sheet.
        for (int item = 0; item < this.mainMenuItems.length; ++item) {
            g.setColor(255, 255, 255);
            // The selected label comes from the sprite row 10 px above its normal version, and the
            // Sound label has separate rows for soundOn 0 and 1.
            if (item == menuIndex) {
                switch (item) {
                case 0:
                    srcX = 0;
                    srcY = 80;
                    clipW = 65;
                    clipH = 10;
                    break;
                case 1:
                    srcX = 0;
                    srcY = 100;
                    clipW = 78;
                    clipH = 10;
                    break;
                case 2:
                    if (soundOn == 0) {
                        srcX = 0;
                        srcY = 0;
                        clipW = 58;
                        clipH = 10;
                    } else {
                        srcX = 0;
                        srcY = 20;
                        clipW = 65;
                        clipH = 10;
                    }
                    break;
                case 3:
                    srcX = 0;
                    srcY = 140;
                    clipW = 29;
                    clipH = 10;
                    break;
                case 4:
                    srcX = 30;
                    srcY = 140;
                    clipW = 38;
                    clipH = 10;
                    break;
                case 5:
                    srcX = 0;
                    srcY = 160;
                    clipW = 29;
                    clipH = 10;
                }
            } else {
                switch (item) {
                case 0:
                    srcX = 0;
                    srcY = 90;
                    clipW = 65;
                    clipH = 10;
                    break;
                case 1:
                    srcX = 0;
                    srcY = 110;
                    clipW = 78;
                    clipH = 10;
                    break;
                case 2:
                    if (soundOn == 0) {
                        srcX = 0;
                        srcY = 10;
                        clipW = 58;
                        clipH = 10;
                    } else {
                        srcX = 0;
                        srcY = 30;
                        clipW = 65;
                        clipH = 10;
                    }
                    break;
                case 3:
                    srcX = 0;
                    srcY = 150;
                    clipW = 29;
                    clipH = 10;
                    break;
                case 4:
                    srcX = 30;
                    srcY = 150;
                    clipW = 38;
                    clipH = 10;
                    break;
                case 5:
                    srcX = 30;
                    srcY = 160;
                    clipW = 29;
                    clipH = 10;
                }
            }

            g.setClip(x, y, clipW, clipH);
            g.drawImage(menuTextImage, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 176, 208);
            y += 19;
        }

        // The same 101x10 strip of the sprite sheet at y 170 is shown at (115, 185) by offsetting
        // the image 170 px upward.
        g.setClip(115, 185, 101, 10);
        g.drawImage(menuTextImage, 115, 15, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, viewWidth, viewHeight);
    }

    /**
     * Uses the same sprite-cutting scheme as the main menu for three items; item 1 shows the same
     * Sound cut-outs so it reflects soundOn.
     */
    private void drawPauseMenu(Graphics g) {
        this.drawBackground(g);
        int srcX = 0;
        int srcY = 0;
        int clipW = 0;
        int clipH = 0;
        int x = viewWidth / 2 - menuFont.stringWidth(pauseLabels[2]) / 2 + 43;
        int y = viewHeight / this.pauseItems.length - menuFont.getHeight();

        for (int item = 0; item < this.pauseItems.length; ++item) {
            g.setColor(0, 0, 0);
            if (item == menuIndex) {
                switch (item) {
                case 0:
                    srcX = 33;
                    srcY = 60;
                    clipW = 58;
                    clipH = 10;
                    break;
                case 1:
                    if (soundOn == 0) {
                        srcX = 0;
                        srcY = 0;
                        clipW = 58;
                        clipH = 10;
                    } else {
                        srcX = 0;
                        srcY = 20;
                        clipW = 65;
                        clipH = 10;
                    }
                    break;
                case 2:
                    srcX = 0;
                    srcY = 60;
                    clipW = 33;
                    clipH = 10;
                }
            } else {
                switch (item) {
                case 0:
                    srcX = 33;
                    srcY = 70;
                    clipW = 58;
                    clipH = 10;
                    break;
                case 1:
                    if (soundOn == 0) {
                        srcX = 0;
                        srcY = 10;
                        clipW = 58;
                        clipH = 10;
                    } else {
                        srcX = 0;
                        srcY = 30;
                        clipW = 65;
                        clipH = 10;
                    }
                    break;
                case 2:
                    srcX = 0;
                    srcY = 70;
                    clipW = 33;
                    clipH = 10;
                }
            }

            g.setClip(x, y, clipW, clipH);
            g.drawImage(menuTextImage, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 176, 208);
            y += 19;
        }

        g.setClip(115, 185, 101, 10);
        g.drawImage(menuTextImage, 115, 15, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, viewWidth, viewHeight);
    }

    /**
     * Draws the menu background with animated clock hands and, for the help, story, high-score and
     * about screens (6, 11, 5, 7), a grid panel plus a title cut from the sprite sheet. Because it
     * advances the clock counters, each screen that calls it speeds the clock by its own frame
     * rate.
     */
    private void drawBackground(Graphics g) {
        g.drawImage(menuBackgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Animate the clock hands on the menu background.
        ++this.frameCounter;
        // Every fifth call moves the minute hand, and every twelfth minute step moves the hour
        // hand; at about 50 ms per frame the minute hand moves every 250 ms.
        if (this.frameCounter % 5 == 0) {
            ++this.minuteIndex;
            if (this.minuteIndex % 12 == 0) {
                ++this.hourIndex;
            }
        }

        // Wrapping after the increments keeps both indices within the 12-entry coordinate tables.
        this.minuteIndex %= 12;
        this.hourIndex %= 12;
        g.setColor(0);
        g.drawLine(46, 50, this.minuteHandX[this.minuteIndex], this.minuteHandY[this.minuteIndex]);
        g.drawLine(46, 50, this.hourHandX[this.hourIndex], this.hourHandY[this.hourIndex]);
        if (screenState == 6 || screenState == 11 || screenState == 5 || screenState == 7) {
            g.setColor(126, 126, 201);

            for (int col = 8; col <= viewWidth - 8; col += 2) {
                g.drawLine(col, 25, col, viewHeight - 40);
            }

            g.setColor(201, 126, 126);

            for (int row = 25; row <= viewHeight - 20; row += 2) {
                g.drawLine(8, row, viewWidth - 8, row);
            }

            g.setColor(0);
            g.drawRect(8, 25, viewWidth - 16, viewHeight - 45);
        }

        int centerX = viewWidth / 2;
        int bottomY = viewHeight - 14;
        // States 5, 6 and 7 get a Back label; state 11 gets the bottom sprite strip instead.
        if (screenState != 6 && screenState != 7 && screenState != 5) {
            if (screenState == 11) {
                g.setClip(centerX - 44, bottomY, 101, 10);
                g.drawImage(menuTextImage, centerX - 44, bottomY - 170, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            g.setFont(this.boldFont);
            g.setColor(0);
            g.setClip(0, 0, viewWidth, viewHeight);
            g.drawString("Back", viewWidth - 55, viewHeight - 40, Graphics.TOP | Graphics.LEFT);
        }

        if (screenState == 5) {
            g.setClip(centerX - 39, 10, 78, 10);
            g.drawImage(menuTextImage, centerX - 39, -100, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, viewWidth, viewHeight);
        } else if (screenState == 6) {
            g.setClip(centerX - 14, 10, 29, 10);
            g.drawImage(menuTextImage, centerX - 14, -140, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, viewWidth, viewHeight);
        } else if (screenState == 11) {
            g.setClip(centerX - 28, 10, 57, 9);
            g.drawImage(menuTextImage, centerX - 28, -170, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, viewWidth, viewHeight);
        } else if (screenState == 7) {
            g.setClip(centerX - 19, 10, 38, 9);
            g.drawImage(menuTextImage, centerX - 19 - 30, -140, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, viewWidth, viewHeight);
        }

    }

    /**
     * Exit prompt: key -6 leaves through the midlet and key -7 returns to the main menu.
     */
    final void drawConfirmExit(Graphics g) {
        g.setClip(0, 0, viewWidth, viewHeight);
        g.setColor(0);
        g.fillRect(0, 0, viewWidth, viewHeight);
        g.setColor(255, 255, 255);
        g.drawRect(2, 2, viewWidth - 4, viewHeight - 4);
        g.drawString("Are you sure ?", canvasWidth / 2, canvasHeight / 2 - 40, Graphics.HCENTER | Graphics.TOP);
        g.drawString("Yes", 8, canvasHeight - 24, Graphics.TOP | Graphics.LEFT);
        g.drawString("No", canvasWidth - 27, canvasHeight - 24, Graphics.TOP | Graphics.LEFT);
    }

    final void drawHelpPages(Graphics g) {
        this.drawBackground(g);
        g.setColor(0, 0, 0);
        g.setFont(this.boldFont);
        int end;
        if (this.pageIndex * this.linesPerPage + this.linesPerPage < this.helpLines.length) {
            end = this.linesPerPage * this.pageIndex + this.linesPerPage;
        } else {
            end = this.helpLines.length;
        }

        int line = 0;

        for (int index = this.pageIndex * this.linesPerPage; index < end; ++index) {
            g.drawString(this.helpLines[index], viewWidth / 2, 40 + line * 20, Graphics.HCENTER | Graphics.TOP);
            ++line;
        }

        // The first page shows one half of the scroll cursor image, the last page the other half,
        // and middle pages the whole image.
        if (this.pageIndex == 0) {
            g.setClip(viewWidth / 2 - scrollCursorImage.getWidth() / 4, viewHeight - 23 - scrollCursorImage.getHeight(), scrollCursorImage.getWidth() / 2, scrollCursorImage.getHeight());
            g.drawImage(scrollCursorImage, viewWidth / 2 - scrollCursorImage.getWidth() * 3 / 4 - 2, viewHeight - 23 - scrollCursorImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, viewWidth, viewHeight);
        } else if (this.pageIndex * this.linesPerPage + this.linesPerPage >= this.helpLines.length) {
            g.setClip(viewWidth / 2 - scrollCursorImage.getWidth() / 4, viewHeight - 23 - scrollCursorImage.getHeight(), scrollCursorImage.getWidth() / 2, scrollCursorImage.getHeight());
            g.drawImage(scrollCursorImage, viewWidth / 2 - scrollCursorImage.getWidth() / 4, viewHeight - 23 - scrollCursorImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, viewWidth, viewHeight);
        } else {
            g.setClip(viewWidth / 2 - scrollCursorImage.getWidth() / 2, viewHeight - 23 - scrollCursorImage.getHeight(), scrollCursorImage.getWidth(), scrollCursorImage.getHeight());
            g.drawImage(scrollCursorImage, viewWidth / 2 - scrollCursorImage.getWidth() / 2, viewHeight - 23 - scrollCursorImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, viewWidth, viewHeight);
        }

        g.setClip(0, 0, viewWidth, viewHeight);
        // The page total is helpLines.length / linesPerPage + 1, so 29 lines give "x/3".
        g.drawString("" + (this.pageIndex + 1) + "/" + (this.helpLines.length / this.linesPerPage + 1), 12, viewHeight - 38, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws every story line regardless of pageIndex, even though keyPressed can move pageIndex in
     * this state.
     */
    private void drawStory(Graphics g) {
        this.drawBackground(g);
        g.setColor(0, 0, 0);
        g.setFont(this.boldFont);
        int line = 0;

        for (int index = 0; index < this.storyLines.length; ++index) {
            g.drawString(this.storyLines[index], viewWidth / 2, 40 + line * 20, Graphics.HCENTER | Graphics.TOP);
            ++line;
        }

    }

    private void drawAbout(Graphics g) {
        this.drawBackground(g);
        g.setColor(0, 0, 0);
        g.setFont(this.boldFont);

        for (int index = 0; index < this.aboutLines.length; ++index) {
            g.drawString(this.aboutLines[index], viewWidth / 2, 50 + index * 25, Graphics.HCENTER | Graphics.TOP);
        }

        g.setClip(0, 0, viewWidth, viewHeight);
    }

    /**
     * Lays out three columns from text widths measured in menuFont, with one row per record 30 px
     * apart starting at y 75; the rows show whatever loadHighScores last read.
     */
    private void drawHighScores(Graphics g) {
        this.drawBackground(g);
        g.setFont(this.boldFont);
        g.setColor(0, 0, 0);
        g.drawString("Name", 28, 47, Graphics.TOP | Graphics.LEFT);
        g.drawString("Level", 28 + menuFont.stringWidth("Name") + 30, 47, Graphics.TOP | Graphics.LEFT);
        g.drawString("Score", 28 + menuFont.stringWidth("NameLevel") + 60, 47, Graphics.TOP | Graphics.LEFT);
        g.setFont(this.boldFont);
        g.setColor(0, 0, 0);

        for (int row = 0; row < this.recordNames.length; ++row) {
            g.drawString("" + this.recordNames[row], 32, 75 + row * 30, Graphics.TOP | Graphics.LEFT);
            g.drawString("" + this.recordLevels[row], 32 + menuFont.stringWidth("Name") + 35, 75 + row * 30, Graphics.TOP | Graphics.LEFT);
            g.drawString("" + recordScores[row], 32 + menuFont.stringWidth("NameLevel") + 65, 75 + row * 30, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(10, viewHeight - 14, 28, 9);
        // Returns early with the clip still set to the small bottom-left box.
        if (this.defaultScores[0].equals("0")) {
            return;
        }

        g.setClip(viewWidth - 40, viewHeight - 14, 32, 9);
        g.setClip(0, 0, viewWidth, viewHeight);
    }

    /**
     * Draws the name box, the typed name and a blinking cursor, and advances cursorBlink once per
     * frame.
     */
    public final void drawNameEntry(Graphics g) {
        g.setClip(0, 0, viewWidth, viewHeight);
        g.setColor(0);
        g.fillRect(0, 0, viewWidth, viewHeight);
        g.setColor(255, 255, 255);
        g.drawRect(2, 2, viewWidth - 4, viewHeight - 4);
        g.setFont(this.boldFont);
        g.setColor(255, 255, 0);
        g.drawString("Enter Your Name", viewWidth / 2, 50, Graphics.HCENTER | Graphics.TOP);
        g.setColor(255, 255, 255);
        g.fillRect(70, 90, 98, 22);
        g.setColor(0);
        g.drawRect(70, 90, 98, 22);
        g.setColor(100, 100, 100);
        g.drawString(enteredName, 72, 94, Graphics.TOP | Graphics.LEFT);
        // The cursor is hidden once five characters are typed, because no more can be added.
        if (this.cursorBlink < 15 && enteredName.length() < 5) {
            g.drawString(" |", 72 + this.boldFont.stringWidth(enteredName) - 1, 94, Graphics.TOP | Graphics.LEFT);
        } else if (this.cursorBlink >= 30) {
            this.cursorBlink = 0;
        }

        ++this.cursorBlink;
        g.setColor(255, 255, 255);
        g.drawString("Clear", 5, viewHeight - 22, Graphics.TOP | Graphics.LEFT);
        g.drawString("Submit", viewWidth - this.smallFont.stringWidth("submit") - 12, viewHeight - 22, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Saves the score only for a non-empty name, using GameCanvas.day as the level, then shows the
     * score table; an empty name leaves the screen unchanged.
     */
    final void submitName() {
        if (enteredName.length() >= 1) {
            this.saveHighScore(enteredName, GameCanvas.day, GameCanvas.score);
            if (soundOn == 0) {
                soundManager.playScoreMusic();
            }

            screenState = 5;
        }

    }

    /**
     * Key -7 submits and -6 clears the whole name; digits 2 to 9 select a letter group and pass a
     * last index of 2, or 3 for the four-letter groups 7 and 9. Other keys do nothing.
     */
    public final void handleNameKey(int keyCode) {
        keyLetters = null;
        switch (keyCode) {
        case -7:
            this.submitName();
            return;
        case -6:
            enteredName = "";
            return;
        case KEY_NUM2:
            keyLetters = "abc2";
            this.cycleKeyLetter(keyCode, 2);
            return;
        case KEY_NUM3:
            keyLetters = "def3";
            this.cycleKeyLetter(keyCode, 2);
            return;
        case KEY_NUM4:
            keyLetters = "ghi4";
            this.cycleKeyLetter(keyCode, 2);
            return;
        case KEY_NUM5:
            keyLetters = "jkl5";
            this.cycleKeyLetter(keyCode, 2);
            return;
        case KEY_NUM6:
            keyLetters = "mno6";
            this.cycleKeyLetter(keyCode, 2);
            return;
        case KEY_NUM7:
            keyLetters = "pqrs7";
            this.cycleKeyLetter(keyCode, 3);
            return;
        case KEY_NUM8:
            keyLetters = "tuv8";
            this.cycleKeyLetter(keyCode, 2);
            return;
        case KEY_NUM9:
            keyLetters = "wxyz9";
            this.cycleKeyLetter(keyCode, 3);
        default:
        }
    }

    // Multi-tap input: pressing the same key within a second replaces the last letter.
    public final void cycleKeyLetter(int keyCode, int maxIndex) {
        // A name longer than five characters ignores further keys; normal entry stops appending at
        // five.
        if (enteredName.length() > 5) {
            return;
        }

        // The timestamp is refreshed on every accepted press, so each repeat measures its gap from
        // the previous press.
        long elapsed = System.currentTimeMillis() - lastKeyTime;
        lastKeyTime = System.currentTimeMillis();
        if (lastKey == keyCode) {
            // A repeat of the same key within 1000 ms replaces the last character with the next
            // letter, wrapping to index 0 after maxIndex. For example, key 2 pressed twice quickly
            // gives "A" then "B", and a fourth press wraps back to "A".
            if (elapsed <= 1000L && enteredName.length() > 0) {
                if (keyCycleIndex < maxIndex) {
                    ++keyCycleIndex;
                } else {
                    keyCycleIndex = 0;
                }

                enteredName = enteredName.substring(0, enteredName.length() - 1) + keyLetters.charAt(keyCycleIndex);
            } else if (enteredName.length() < 5) {
                keyCycleIndex = 0;
                enteredName = enteredName + keyLetters.charAt(keyCycleIndex);
            }
        } else if (enteredName.length() < 5) {
            keyCycleIndex = 0;
            enteredName = enteredName + keyLetters.charAt(keyCycleIndex);
        }

        lastKey = keyCode;
        // Upper-casing after every key keeps the stored name upper case while keyLetters stays
        // lower case.
        enteredName = enteredName.toUpperCase();
    }

    final void exitGame() {
        this.midlet.exitGame();
    }

    /**
     * Dispatches each key by screen: up is -1 or key 2, down is -2 or key 8, and -5 or -6 confirms
     * in the lists. Most transitions reset menuIndex and swap image groups before setting
     * screenState, and the next paint draws the new screen.
     */
    protected final void keyPressed(int keyCode) {
        switch (screenState) {
        case 0:
            break;
        case 1:
            // Only -5 or -6 leave the title; the logo and title images are dropped for good, and
            // the story screen is shown before the main menu.
            if (keyCode != -5 && keyCode != -6) {
                return;
            }

            logoImage = null;
            titleImage = null;
            soundManager.stop();
            loadMenuImages();
            Runtime.getRuntime().gc();
            System.gc();
            menuIndex = 0;
            screenState = 11;
            break;
        case 2:
            // Up and down wrap around the six items; for example, up from item 0 selects item 5.
            if (keyCode == -1 || keyCode == KEY_NUM2) {
                if (menuIndex <= 0) {
                    menuIndex = (byte)(this.mainMenuItems.length - 1);
                } else {
                    --menuIndex;
                }

                return;
            }

            if (keyCode == -2 || keyCode == KEY_NUM8) {
                if (menuIndex >= this.mainMenuItems.length - 1) {
                    menuIndex = 0;
                } else {
                    ++menuIndex;
                }

                return;
            }

            if (keyCode != -5 && keyCode != -6) {
                return;
            }

            // Each confirm acts on the current item: 0 starts a new game at day 0 with the game
            // image group loaded, 2 toggles sound and saves it, and 5 saves settings and opens the
            // exit prompt.
            switch (menuIndex) {
            case 0:
                unloadMenuImages();
                unloadEndImages();
                loadGameImages();
                GameCanvas.day = 0;
                GameCanvas.needsReset = true;
                screenState = 8;
                break;
            case 1:
                screenState = 5;
                break;
            case 2:
                if (soundOn == 0) {
                    soundOn = 1;
                } else {
                    soundOn = 0;
                }

                this.saveSettings(soundOn, difficulty, speed);
                break;
            case 3:
                this.pageIndex = 0;
                screenState = 6;
                break;
            case 4:
                screenState = 7;
                break;
            case 5:
                this.saveSettings(soundOn, difficulty, speed);
                screenState = 14;
            }
            break;
        case 3:
            if (keyCode == -1 || keyCode == KEY_NUM2) {
                if (menuIndex <= 0) {
                    menuIndex = (byte)(pauseItems.length - 1);
                } else {
                    --menuIndex;
                }

                return;
            }

            if (keyCode == -2 || keyCode == KEY_NUM8) {
                if (menuIndex >= this.pauseItems.length - 1) {
                    menuIndex = 0;
                } else {
                    ++menuIndex;
                }

                return;
            }

            if (keyCode != -5 && keyCode != -6) {
                return;
            }

            // Item 0 resumes play with the game images reloaded, 1 toggles and saves sound, and 2
            // abandons the game for the main menu.
            switch (menuIndex) {
            case 0:
                screenState = 8;
                unloadMenuImages();
                unloadEndImages();
                loadGameImages();
                break;
            case 1:
                if (soundOn == 0) {
                    soundOn = 1;
                } else {
                    soundOn = 0;
                }

                this.saveSettings(soundOn, difficulty, speed);
                break;
            case 2:
                menuIndex = 0;
                screenState = 2;
                unloadGameImages();
                unloadEndImages();
                loadMenuImages();
            }
            break;
        case 5:
            // Clearing scoreMusicStarted makes the score music start again on the next visit.
            if (keyCode == -7) {
                screenState = 2;
                menuIndex = 0;
                soundManager.stop();
                this.scoreMusicStarted = false;
            }

            // Key -6 on the score table opens the reset prompt, whose menuIndex is left as the
            // table found it.
            if (keyCode == -6) {
                screenState = 12;
            }
            break;
        case 6:
            if (keyCode == -1 || keyCode == KEY_NUM2) {
                if (this.pageIndex > 0) {
                    --this.pageIndex;
                }

                return;
            }

            if (keyCode == -2 || keyCode == KEY_NUM8) {
                // The last page index is helpLines.length / linesPerPage, 2 for 29 lines, matching
                // the page count shown by drawHelpPages.
                if (this.pageIndex < this.helpLines.length / this.linesPerPage) {
                    ++this.pageIndex;
                }

                return;
            }

            if (keyCode == -7) {
                this.pageIndex = 0;
                screenState = 2;
                menuIndex = 0;
                return;
            }
            break;
        case 7:
            if (keyCode == -7) {
                screenState = 2;
                menuIndex = 0;
                return;
            }
            break;
        case 8:
            // Key -7 pauses only while play is running; with the game over or its own menu
            // showing, the key goes to the gameplay object instead.
            if (keyCode == -7 && !GameCanvas.gameOver && !GameCanvas.showingMenu) {
                menuIndex = 0;
                unloadGameImages();
                unloadEndImages();
                loadMenuImages();
                screenState = 3;
                return;
            } else {
                this.gameplay.onKey(lastGameKey, keyCode);
                return;
            }
        case 9:
        case 13:
        default:
            return;
        case 10:
            this.handleNameKey(keyCode);
            break;
        case 11:
            if (keyCode == -1 || keyCode == KEY_NUM2) {
                if (this.pageIndex > 0) {
                    --this.pageIndex;
                }

                return;
            }

            if (keyCode == -2 || keyCode == KEY_NUM8) {
                if (this.pageIndex < this.storyLines.length / this.linesPerPage) {
                    ++this.pageIndex;
                }

                return;
            }

            if (keyCode != -5 && keyCode != -6) {
                return;
            }

            // Leaving the story screen saves the settings with speed lowered by one; with the
            // default record "0:0:3", the first time stores "0:0:2".
            this.pageIndex = 0;
            this.saveSettings(soundOn, difficulty, (byte)(speed - 1));
            menuIndex = 0;
            screenState = 2;
            break;
        case 12:
            // Confirming acts on menuIndex (0 resets the table, 1 keeps it), returns to the score
            // table, and leaves menuIndex at 1.
            if (keyCode == -5 || keyCode == -6) {
                switch (menuIndex) {
                case 0:
                    this.resetScores();
                    screenState = 5;
                    break;
                case 1:
                    screenState = 5;
                }

                menuIndex = 1;
                return;
            }

            // Up and down wrap between the two choices, 0 and 1.
            if (keyCode == KEY_NUM2 || keyCode == -1) {
                if (menuIndex > 0) {
                    --menuIndex;
                } else {
                    menuIndex = 1;
                }

                return;
            }

            if (keyCode == KEY_NUM8 || keyCode == -2) {
                if (menuIndex < 1) {
                    ++menuIndex;
                } else {
                    menuIndex = 0;
                }
            }
            break;
        case 14:
            if (keyCode == -6) {
                this.exitGame();
                return;
            }

            if (keyCode == -7) {
                screenState = 2;
                menuIndex = 0;
                return;
            }
            break;
        case 15:
            if (keyCode == -5 || keyCode == -6) {
                screenState = 8;
                return;
            }
            break;
        case 16:
            // Key -6 clears the name and opens name entry; key -7 returns to the main menu without
            // saving.
            if (keyCode == -6) {
                menuIndex = 0;
                enteredName = "";
                screenState = 10;
                return;
            }

            if (keyCode == -7) {
                menuIndex = 0;
                screenState = 2;
            }
        }

    }

    /**
     * During play, key releases are passed to the gameplay object.
     */
    protected final void keyReleased(int keyCode) {
        if (screenState == 8) {
            this.gameplay.resetBanner(keyCode);
        }

    }

    /**
     * Loops forever: loads during the splash state, repaints synchronously, then waits out the
     * rest of a 50 ms frame on this object's monitor, or yields if the frame took 50 ms or more.
     * For example, a 30 ms frame waits 20 ms. Any exception ends the loop and the thread.
     */
    public final void run() {
        try {
            while (true) {
                if (screenState == 0) {
                    this.loadResources();
                }

                frameStartTime = System.currentTimeMillis();
                this.repaint();
                this.serviceRepaints();
                frameEndTime = System.currentTimeMillis();
                frameTime = frameEndTime - frameStartTime;
                if (frameTime < 50L) {
                    synchronized (this) {
                        this.wait(50L - frameTime);
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (Exception e) {
            System.out.println("App exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * The order matters: both stores must exist with their default records before loadSettings
     * reads record 1 of the settings store.
     */
    final void initStores(String recordStoreName, String settingsStoreName) {
        this.recordStoreName = recordStoreName;
        this.settingsStoreName = settingsStoreName;
        this.ensureRecords();
        this.ensureSettingsRecord();
        this.loadSettings();
    }

    /**
     * Deleting the store and recreating it writes five fresh default rows, so the record ids start
     * again at 1, which loadHighScores and saveHighScore rely on.
     */
    public final void resetScores() {
        try {
            RecordStore.deleteRecordStore(this.recordStoreName);
            this.ensureRecords();
        } catch (Exception e) {
            System.out.println("error in reset" + e);
        }

    }

    /**
     * Adds the five default rows only when the store holds fewer than highScoreCount records, so
     * an existing table is kept. loadHighScores runs in the finally block, so the in-memory arrays
     * are refreshed even when opening or writing fails.
     */
    public final void ensureRecords() {
        try {
            this.recordStore = RecordStore.openRecordStore(this.recordStoreName, true);
            if (this.recordStore.getNumRecords() < highScoreCount) {
                for (int i = 0; i < highScoreCount; ++i) {
                    this.recordStore.addRecord((this.defaultNames[i] + ";" + this.defaultLevels[i] + ";" + this.defaultScores[i]).getBytes(), 0, (this.defaultNames[i] + ";" + this.defaultLevels[i] + ";" + this.defaultScores[i]).getBytes().length);
                }
            }

            this.recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("error in load records" + e);
        } finally {
            this.loadHighScores();
        }

    }

    // Each record is stored as "name;level;score".
    public final void loadHighScores() {
        // Reads records 1 to 5 and splits each at its first two semicolons; for example,
        // "-----;0;0" gives name "-----", level "0" and score "0". A missing record or separator
        // throws, and the rows already parsed stay updated.
        String[] rows = new String[highScoreCount];

        try {
            this.recordStore = RecordStore.openRecordStore(this.recordStoreName, true);

            for (int i = 0; i < highScoreCount; ++i) {
                rows[i] = new String(this.recordStore.getRecord(i + 1));
                int separator = rows[i].indexOf(";");
                this.recordNames[i] = rows[i].substring(0, separator);
                rows[i] = rows[i].substring(separator + 1, rows[i].length());
                separator = rows[i].indexOf(";");
                this.recordLevels[i] = rows[i].substring(0, separator);
                rows[i] = rows[i].substring(separator + 1, rows[i].length());
                recordScores[i] = rows[i];
            }

            this.recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("error in database opening");
        }

    }

    /**
     * Creates the settings record with "0:0:3" when the store is empty, so that record 1 always
     * exists for loadSettings and saveSettings.
     */
    public final void ensureSettingsRecord() {
        try {
            this.settingsStore = RecordStore.openRecordStore(this.settingsStoreName, true);
            if (this.settingsStore.getNumRecords() < 1) {
                this.settingsStore.addRecord("0:0:3".getBytes(), 0, "0:0:3".getBytes().length);
            }

            System.out.println(new String(this.settingsStore.getRecord(1)));
            this.settingsStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("error in load settings");
        }

    }

    // Settings are stored as "sound:difficulty:speed".
    public final void loadSettings() {
        // Takes single-character sound and difficulty values and everything after the second colon
        // as speed. Tracing "0:0:3": the first loop sets soundOn to 0 and leaves "0:3"; the second
        // sets difficulty 0 and speed 3, and both loops then stop because index 1 is not below the
        // colon position 1.
        try {
            this.settingsStore = RecordStore.openRecordStore(this.settingsStoreName, true);
            String settings = new String(this.settingsStore.getRecord(1));

            int index;
            for (index = 0; index < settings.indexOf(":"); ++index) {
                soundOn = (byte)Integer.parseInt(settings.substring(0, 1));
                settings = settings.substring(index + 2, settings.length());
            }

            for (index = 0; index < settings.indexOf(":"); ++index) {
                difficulty = (byte)Integer.parseInt(settings.substring(0, 1));
                speed = (byte)Integer.parseInt(settings.substring(index + 2, settings.length()));
            }

            this.settingsStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("error in load settings");
        }

    }

    /**
     * Overwrites record 1 as "sound:difficulty:speed" and then rereads it, so the static fields
     * always hold whatever was actually stored.
     */
    public final void saveSettings(byte soundValue, byte difficultyValue, byte speedValue) {
        try {
            this.settingsStore = RecordStore.openRecordStore(this.settingsStoreName, true);
            this.settingsStore.setRecord(1, (Integer.toString(soundValue) + ":" + Integer.toString(difficultyValue) + ":" + Integer.toString(speedValue)).getBytes(), 0, (Integer.toString(soundValue) + ":" + Integer.toString(difficultyValue) + ":" + Integer.toString(speedValue)).getBytes().length);
            this.settingsStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("error in load settings");
        }

        this.loadSettings();
    }

    public final void saveHighScore(String name, int level, int score) {
        // Pads the name with spaces to five characters; longer names are stored as they are.
        for (int length = name.length(); length < 5; ++length) {
            name = name + " ";
        }

        // The current table is read first because the shifting below copies from the in-memory
        // arrays, not from the store.
        this.loadHighScores();

        try {
            this.recordStore = RecordStore.openRecordStore(this.recordStoreName, true);

            // Find the first slot the new score beats, shift the rest down and insert it there.
            for (int rank = 0; rank < highScoreCount; ++rank) {
                // The first rank whose stored score the new score equals or beats takes the entry,
                // so a tie goes above the older score. For example, with 50, 40, 30, 20, 10 a
                // score of 35 lands at rank 2: records 4 and 5 receive the old 30 and 20, 10 is
                // dropped, and record 3 gets the new row. A score below all five changes nothing.
                if (score < Integer.parseInt(recordScores[rank])) {
                    continue;
                }

                for (int slot = rank + 1; slot < highScoreCount; ++slot) {
                    this.recordStore.setRecord(slot + 1, (this.recordNames[slot - 1] + ";" + this.recordLevels[slot - 1] + ";" + recordScores[slot - 1]).getBytes(), 0, (this.recordNames[slot - 1] + ";" + this.recordLevels[slot - 1] + ";" + recordScores[slot - 1]).getBytes().length);
                }

                this.recordStore.setRecord(rank + 1, (name + ";" + Integer.toString(level) + ";" + Integer.toString(score)).getBytes(), 0, (name + ";" + Integer.toString(level) + ";" + Integer.toString(score)).getBytes().length);
                break;
            }

            this.recordStore.closeRecordStore();
            // Reloads after the writes, and the finally block reloads again whether or not the
            // save failed.
            this.loadHighScores();
        } catch (Exception e) {
            System.out.println("Errror in save records" + e);
        } finally {
            this.loadHighScores();
        }

    }
}
