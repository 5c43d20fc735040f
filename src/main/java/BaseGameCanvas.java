/*
 * Runs the screen flow, menus, localized text, sound and key routing of a full-screen game, and
 * leaves the play itself to subclasses. The constructor starts a background thread, and `run()`
 * uses it to step through the two splash screens and, during play, to redraw the game when
 * `pendingRedraw` is set. `paint()` draws whichever screen the integer `state` selects into an
 * offscreen image and copies that image to the display. `keyPressed` changes `state`, the menu
 * selection, the pause and quit flags and the volume, and passes play keys to `handleGameKey`.
 * Text comes from a per-language binary file read into the static `texts` array, and play relies
 * on the subclass timer, asset, drawing, reset and exit hooks.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Subclasses supply the timer, asset, drawing, reset, exit and key hooks. This class calls
 * `loadAssets` once from its constructor, `startTimer` and `stopTimer` around pause, resume and
 * menu changes, and `resetRun` each time a run begins or restarts from the main menu, game over or
 * level select.
 */
public abstract class BaseGameCanvas extends GameCanvas implements Runnable {

    /**
     * The screen size is cached once here and used for text wrapping, paging and the best-score
     * box layout.
     */
    private int screenHeight;
    private int screenWidth;


    /**
     * While true during play, star no longer pauses and key 5 or 'g' restarts the run. Pressing
     * pound to leave play clears it.
     */
    public boolean gameOver = false;
    public int frameCounter = 0;

    public int bestScore = 0;

    /**
     * Shared by every instance and filled in file order by `loadStrings`. Entries are used by
     * position: 1, 2, 4, 5 and 6 are the main menu items, 3 labels the best score, 7 and 8 are the
     * quit and pause messages, 10 and 11 are the two scrolling pages, and 12 and 13 label the quit
     * prompt corners.
     */
    protected static final String[] texts = new String[18];

    /**
     * Position i here matches position i of the language names in `drawLanguageMenu` and the
     * `/langIcons/icon<i>.png` file.
     */
    private static String[] langPaths = new String[]{
            "/lan/lang.en", "/lan/lang.de", "/lan/lang.es","/lan/lang.it","/lan/lang.fr", "/lan/lang.pt"
    };
    /**
     * Holds the `langPaths` indices whose files were found, packed from slot 0 by
     * `detectLanguages`. Only the first `languageCount` slots are valid and the rest stay -1. Menu
     * row i shows language `availableLangIndex[i]`.
     */
    private int[] availableLangIndex = new int[]{-1, -1, -1,-1,-1,-1};
    private int languageCount = 0;

    Graphics bufferGraphics;
    private Graphics overlayGraphics;
    /**
     * Selects the screen: 11 language menu, 7 logo splash, 9 background splash, 8 main menu, 1
     * play, 2 and 4 scrolling pages, 3 volume, 5 exit, 6 a screen showing `texts[3]` and zero, 122
     * level select, 1111 resume. Main menu choices 1 to 5 are copied straight into this field, so
     * their numbers must match the menu order.
     */
    public int state;


    private Player musicPlayer = null;
    private Player sfxPlayer = null;
    Timer timer;
    TimerTask timerTask;

    private Image volumeOffIcon;
    private Image volumeOnIcon;
    /**
     * `backBuffer` backs most screens, while `overlayBuffer` is used only by the volume screen.
     * Both are the size of the screen.
     */
    Image backBuffer;
    private Image overlayBuffer;

    int level;
    /**
     * The level being chosen in state 122. It cycles from 1 to 12.
     */
    private int levelSelect;
    /**
     * The highest level reached, raised in `exitGame`. Level select refuses any level above it.
     */
    private int maxLevel = 1;
    /**
     * The 1-based selection in the main menu. On FIRE it becomes the next `state`.
     */
    int menuIndex;
    /**
     * Recomputed on every main menu paint from the item count and `menuSpacing`, so the starting
     * value is overwritten.
     */
    private int menuY = 140;
    private int menuSpacing = 25;
    /**
     * Volatile because the `run()` thread reads it and clears it.
     */
    volatile int pendingRedraw;
    int timeoutCounter = 0;
    /**
     * Ranges from 0 to 5. It is multiplied by 20 for `VolumeControl` (0 to 100) and by 16 for the
     * width in pixels of the lit volume bar.
     */
    private int volumeLevel = 5;
    private int menuItemCount = 0;
    /**
     * Becomes false only when the volume is lowered to 0, and true again when it is raised.
     * `updateMusic` and `updateSfx` then stop the player instead of starting it.
     */
    private boolean soundOn = true;
    /**
     * `pauseMenuShown` marks a star-key pause. `suspended` stops game drawing and play keys.
     * `quitPrompt` marks a pause caused by `hideNotify`, and while it is set only star and pound
     * are handled.
     */
    private boolean pauseMenuShown;
    volatile boolean suspended;
    private boolean quitPrompt;
    /**
     * Cleared by `exitGame`, which ends the `run()` loop after its current pass.
     */
    private boolean running = true;

    public Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    private VolumeControl musicVolume;
    private VolumeControl sfxVolume;
    /**
     * A value of 0 asks the play screen to call `updateMusic` on its next paint. The paint then
     * sets it to 1, so the music is started only once per entry into play.
     */
    int soundStarted;
    private int languageIndex;

    /**
     * Set by the text drawing methods and read by the scroll keys and `drawScrollArrows`.
     * `scrollIndex` counts whole lines scrolled and goes back to 0 when a page is left.
     */
    private String[] wrappedLines;
    private int lineCount;
    private int scrollIndex;
    private int visibleLines;


    public BaseGameCanvas() {
        // Passing false keeps key events flowing to `keyPressed`, `keyReleased` and `keyRepeated`.
        super(false);

        setFullScreenMode(true);

        getGraphics();
        // Both offscreen images are created after the switch to full-screen mode, so their size is
        // read after that switch.
        backBuffer = Image.createImage(getWidth(), getHeight());
        overlayBuffer = Image.createImage(getWidth(), getHeight());
        bufferGraphics = backBuffer.getGraphics();
        overlayGraphics = overlayBuffer.getGraphics();
        screenHeight = getHeight();
        screenWidth = getWidth();


        // Must run before the starting state is chosen. When exactly one language file exists, the
        // strings are already loaded here.
        detectLanguages();

        if (languageCount == 1) {
            state = 7;
        } else {
            state = 11;
        }

        level = 1;


        // The volume screen uses these icons. If loading fails they stay null, and the volume
        // screen's own catch then stops its drawing.
        try {
            volumeOffIcon = Image.createImage(BundleManager.rewriteResource2("/vol0.png"));
            volumeOnIcon = Image.createImage(BundleManager.rewriteResource2("/vol1.png"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        loadAssets();


        // Creates more images and passes the two font images, each with its character list, to
        // `ImageSizeChecker`. The results are discarded and any failure is ignored.
        try {
            Image.createImage(BundleManager.rewriteResource2("/pop_up.png"));
            new ImageSizeChecker(Image.createImage(BundleManager.rewriteResource2("/lan/font_small.png")),
                    "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789:-/\";'!\\.#*()", 0);
            new ImageSizeChecker(Image.createImage(BundleManager.rewriteResource2("/lan/font_big1.png")),
                    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890!\"#$%&'()*+,-.^:;<>=?@[]\\/`_{}~|", 0);

            Image.createImage(BundleManager.rewriteResource2("/bg_static.png"));
        } catch (Exception ex) {
        }


        // The main menu opens with its first item selected.
        menuIndex = 1;


        // The thread is started last so that every field is set before `run()` reads it.
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Reads exactly `texts.length` strings with `DataInputStream.readUTF`, in file order. If the
     * resource is missing or short, the exception stops reading, and the remaining entries keep
     * their earlier values, which are null on first load.
     */
    private void loadStrings(String langPath) {
        try {
            InputStream text = getClass().getResourceAsStream(BundleManager.rewriteResource2(langPath));
            DataInputStream dis = new DataInputStream(text);
            for (int i = 0; i < texts.length; i++) {
                texts[i] = dis.readUTF();

            }
            dis.close();
        } catch (Exception ignore) {
        }
    }

    /**
     * A language counts as present when its resource opens and one byte can be read. A missing
     * resource throws and is skipped. Example: if only the English and French files exist,
     * `availableLangIndex` becomes {0, 4, -1, -1, -1, -1} and `languageCount` 2, so the menu lists
     * English and Français.
     */
    private void detectLanguages() {
        for (int i = 0; i < langPaths.length; i++) {
            try {
                InputStream fin = getClass().getResourceAsStream(BundleManager.rewriteResource2(langPaths[i]));
                fin.read();
                fin.close();
            } catch (Exception err) {
                continue;
            }
            availableLangIndex[languageCount++] = i;

        }
        // With a single language there is nothing to choose, so its strings are loaded at once and
        // the language menu is skipped.
        if (languageCount == 1) {
            loadStrings(langPaths[availableLangIndex[0]]);
        }
    }

    /**
     * Draws one row per available language, 31 px apart, starting at a sixth of the height. Each
     * name sits at x = width/3 + width/10, which is 104 for a width of 240, and its icon is
     * right-aligned 5 px to the left of the name. Any failure, such as a missing icon, abandons
     * the rest of the drawing, but the buffer is still copied to the screen.
     */
    private void drawLanguageMenu(Graphics g) {

        try {


            String[] langName = new String[]{"English", "Deutsch", "Espa\u00f1ol","Italiano", "Fran\u00e7ais", "portugu\u00eas"};

            bufferGraphics.setColor(0x228B22);
            bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            bufferGraphics.setFont(font);

            bufferGraphics.setColor(0xffffff);
            for (int i = 0; i < languageCount; i++) {
                bufferGraphics.drawString("" + langName[availableLangIndex[i]], ((screenWidth / 3) + (screenWidth / 10)), getHeight() / 6 + i * 31, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.drawImage(Image.createImage(BundleManager.rewriteResource2("/langIcons/icon" + availableLangIndex[i] + ".png")), ((screenWidth / 3) + (screenWidth / 10) - 5), getHeight() / 6 + i * 31, Graphics.TOP | Graphics.RIGHT);
            }
            bufferGraphics.setColor(0xffff00);
            // Redraws the selected row in yellow over its white copy to highlight it.
            bufferGraphics.drawString("" + langName[availableLangIndex[languageIndex]], ((screenWidth / 3) + (screenWidth / 10)), getHeight() / 6 + 31 * languageIndex, Graphics.TOP | Graphics.LEFT);
        } catch (Exception ex) {
        }
        g.drawRegion(backBuffer, 0, 0, getWidth(), getHeight(), Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void playMusic(String musicFile) {

        InputStream in = getClass().getResourceAsStream(BundleManager.rewriteResource2("/sound/" + musicFile));
        try {
            if (musicPlayer != null) {
                musicPlayer.close();
            }
            musicPlayer = Manager.createPlayer(in, "audio/midi");

            musicPlayer.realize();
            musicPlayer.setLoopCount(-1);


            musicVolume = (VolumeControl) musicPlayer.getControl("VolumeControl");
            musicVolume.setLevel(volumeLevel * 20);
        } catch (MediaException me) {
            me.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works like `playMusic`, but the player plays once and is started by `updateSfx`.
     */
    public final void playSfx(String sfxFile) {
        InputStream in = getClass().getResourceAsStream(BundleManager.rewriteResource2("/sound/" + sfxFile));
        try {
            if (sfxPlayer != null) {
                sfxPlayer.close();
            }
            sfxPlayer = Manager.createPlayer(in, "audio/midi");
            sfxPlayer.realize();
            sfxVolume = (VolumeControl) sfxPlayer.getControl("VolumeControl");
            sfxVolume.setLevel(volumeLevel * 20);
        } catch (MediaException me) {
            me.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void drawPagedText(Graphics g, String str, Font font, int borderPadding, int startY, int padding, int color, int alignment) {
        wrappedLines = wrapText(font, str, screenWidth - 30);
        this.lineCount = this.wrappedLines.length;
        // Example: a height of 320, `startY` 50 and a font height of 12 give (320 - 50 - 50) / 12
        // = 18 visible lines.
        this.visibleLines = (screenHeight - startY - 50) / font.getHeight();

        int scrollOffset = this.scrollIndex * (font.getHeight() + 1);
        g.setFont(font);
        g.setColor(0xffffff);
        drawLines(g, 50, screenHeight - 50, font, this.wrappedLines, 10, 50 - scrollOffset, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the wrapped lines in blue, centred on x = `borderPadding` and starting at `startY`.
     * Only lines whose top lies in [`startY`, `screenHeight`) are drawn, and nothing is scrolled.
     */
    public final void drawWrappedText(Graphics g, String str, Font font, int borderPadding, int startY, int padding, int color, int alignment) {
        this.wrappedLines = wrapText(font, str, this.screenWidth - 30);
        this.lineCount = this.wrappedLines.length;
        this.visibleLines = (screenHeight - startY - 50) / font.getHeight();

        g.setFont(font);
        g.setColor(0x0000ff);

        drawLines(g, startY, screenHeight, font, this.wrappedLines, borderPadding, startY, Graphics.HCENTER | Graphics.TOP);
    }

    // Breaks text into lines at spaces; '&' forces a line break.
    private static String[] wrapText(Font font, String text, int maxWidth) {
        int len = text.length();
        // The first capacity estimate is three lines for each full `maxWidth` the text spans, with
        // a minimum of 5. For example, a text width of 500 and `maxWidth` 210 give 500/210 × 3 =
        // 6. The array doubles below if this is too small.
        int maxLines = font.stringWidth(text) / maxWidth * 3;
        if (maxLines < 5) {
            maxLines = 5;
        }

        String[] strs = new String[maxLines];

        int lineWidth;
        int start = 0;
        String line;
        int end = 0;
        int forceBreak = 0;
        int count = 0;
        int idx = 0;
        // `nlIdx` tracks the next '&'. The value `len` stands for "no more '&'", and it also
        // forces the final line out once `idx` reaches the end.
        int nlIdx = text.indexOf('&');
        if (-1 == nlIdx) {
            nlIdx = len;
        }

        // On each pass `idx` moves to the next space, or to `len`. `end` moves to the space after
        // that, or back to an earlier '&'. The text from `start` to `idx` is the candidate line,
        // and `start` to `end` tests whether adding the next word would overflow.
        do {

            idx = text.indexOf(' ', idx + 1);
            if (-1 == idx) {
                idx = len;
            } else {
                end = text.indexOf(' ', idx + 1);
                if (-1 == end) {
                    end = len;
                }

                if (nlIdx != len) {
                    int nl = text.indexOf('&', idx + 1);
                    if (nl < end) {
                        end = nl;
                    }
                }
            }

            // An '&' at or before `idx` becomes the break point. Trace for "aa bb" when it fits:
            // the first pass gives `idx` 2 and `end` 5 with no break. The second pass gives `idx`
            // 5, which equals `nlIdx`, so a forced break emits "aa bb", and `idx` 6 ends the loop.
            if (nlIdx <= idx) {
                idx = nlIdx;
                forceBreak = 1;
                nlIdx = text.indexOf('&', nlIdx + 1);
                if (-1 == nlIdx) {
                    nlIdx = len;
                }
            }

            // A line is emitted when a break is forced or when the next word would push past
            // `maxWidth`. Otherwise the word stays on the current line.
            if (1 == forceBreak || maxWidth < font.substringWidth(text, start, end - start)) {
                forceBreak = 0;
                lineWidth = font.substringWidth(text, start, idx - start);
                // A single word wider than the line is cut: `idx` backs off until the piece fits
                // within `maxWidth` - 10, and a hyphen is added. The following `idx--` cancels the
                // later `idx++`, so the next line starts at the first character that was cut off.
                if (maxWidth < lineWidth) {
                    while (maxWidth - 10 < font.substringWidth(text, start, --idx - start)) {
                    }
                    line = text.substring(start, idx);
                    strs[count++] = line + "-";
                    idx--;
                } else {
                    line = text.substring(start, idx);
                    strs[count++] = line;
                }

                // Once the array is full, its contents are copied aside, the capacity doubles, and
                // they are copied back. For example, a capacity of 5 becomes 10 after the fifth
                // line.
                if (count >= strs.length) {
                    String[] tmp = new String[maxLines];
                    System.arraycopy(strs, 0, tmp, 0, maxLines);
                    maxLines <<= 1;
                    strs = new String[maxLines];
                    System.arraycopy(tmp, 0, strs, 0, tmp.length);
                }

                // Steps past the space or '&' where the break was made, so that character starts
                // no line.
                idx++;
                start = idx;
            }
        } while (idx < len);

        // Trims the result to the lines actually produced.
        String[] tmp = new String[count];
        System.arraycopy(strs, 0, tmp, 0, count);
        return tmp;
    }

    /**
     * Lines are placed `font.getHeight()` + 1 apart, and only those with `minY` <= y < `maxY` are
     * drawn. `y` still advances for hidden lines, so scrolled-off lines keep their place. The
     * return value is the y just below the last line.
     */
    private static int drawLines(Graphics g, int minY, int maxY, Font font, String[] strs, int x, int y, int anchor) {
        int h = font.getHeight() + 1;
        g.setFont(font);

        for (int i = 0; i < strs.length; ++i) {
            if (minY <= y && y < maxY) {
                g.drawString("" + strs[i], x, y, anchor);
            }
            y += h;
        }

        return y;
    }

    /**
     * Reads the fields set by the last `drawPagedText`. An up arrow ends at y 50 when the page is
     * scrolled, and a down arrow sits at the bottom while more lines remain. Example: 25 lines
     * with 18 visible shows the down arrow for `scrollIndex` 0 to 6.
     */
    private void drawScrollArrows(Graphics g, int startLineIndex, int firstVisibleLine, int lastVisibleLine, int lineCount) {
        try {
            if (this.scrollIndex > 0) {
                Image upArrow = Image.createImage(BundleManager.rewriteResource2("/up.png"));
                g.drawImage(upArrow, getWidth() / 2, 50, Graphics.BOTTOM | Graphics.HCENTER);
            }
            if (this.scrollIndex < this.lineCount - this.visibleLines) {
                Image down = Image.createImage(BundleManager.rewriteResource2("/down.png"));
                g.drawImage(down, getWidth() / 2, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Starts or stops the current music player according to `soundOn`. If no player exists,
     * nothing happens.
     */
    private void updateMusic() {
        try {
            if (!this.soundOn) {
                if (this.musicPlayer != null) {
                    this.musicPlayer.stop();
                }
            } else if (this.musicPlayer != null) {
                this.musicPlayer.start();
            }
        } catch (MediaException me) {
            me.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts or stops the current effect player according to `soundOn`, in the same way as
     * `updateMusic`.
     */
    public final void updateSfx() {
        try {
            if (!this.soundOn) {
                if (this.sfxPlayer != null) {
                    this.sfxPlayer.stop();
                }
            } else if (this.sfxPlayer != null) {
                this.sfxPlayer.start();
            }
        } catch (MediaException me) {
            System.out.println("************2**************" + me);
            me.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only stops playback. The player is kept, so `updateMusic` can start it again.
     */
    public final void stopMusic() {
        try {
            if (this.musicPlayer != null) {
                this.musicPlayer.stop();
            }
        } catch (MediaException me) {
            me.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Only stops playback. The player is kept, so `updateSfx` can start it again.
     */
    public final void stopSfx() {
        try {
            if (this.sfxPlayer != null) {
                this.sfxPlayer.stop();
            }
        } catch (MediaException me) {
            me.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public abstract void resetRun();

    /**
     * Most branches redraw a full screen into an offscreen buffer and then copy it to `g` with
     * `drawRegion`. Branch 6 draws straight onto `g`.
     */
    public void paint(Graphics g) {
        switch (state) {
            case 1111: {
                // Resume: clears every pause flag, sets `soundStarted` to 0 so the next play paint
                // restarts the music, restarts the timer and returns to play. Nothing is drawn on
                // this pass.
                if (suspended) {
                    soundStarted = 0;
                    quitPrompt = false;
                    pauseMenuShown = false;
                    suspended = false;
                    startTimer();
                    state = 1;
                }
                break;
            }
            case 11: {

                drawLanguageMenu(g);
                break;
            }
            case 7: {


                // Logo splash on white. The `run()` thread moves on to state 9 after two seconds.
                bufferGraphics.setColor(0xff, 0xff, 0xff);
                bufferGraphics.fillRect(0, 0, getWidth(), getHeight());

                Image logo = null;
                try {
                    logo = Image.createImage(BundleManager.rewriteResource2("/logo.png"));
                    bufferGraphics.drawImage(logo, (getWidth() / 2), getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                g.drawRegion(backBuffer, 0, 0, getWidth(), getHeight(), Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 9: {

                // Background splash. It also clears `soundStarted` before the main menu follows.
                bufferGraphics.setColor(0xff, 0xff, 0xff);
                bufferGraphics.fillRect(0, 0, getWidth(), getHeight());

                Image screen = null;

                try {
                    screen = Image.createImage(BundleManager.rewriteResource2("/menu_bg.png"));
                    bufferGraphics.drawImage(screen, 0, 0, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                g.drawRegion(backBuffer, 0, 0, getWidth(), getHeight(), Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);
                soundStarted = 0;
                break;
            }
            case 8: {
                try {

                    bufferGraphics.setColor(0x000000);
                    bufferGraphics.fillRect(0, 0, getWidth(), getHeight());


                    // The order of these items fixes which state each menu position enters,
                    // because `menuIndex` 1 to 5 becomes the new `state`.
                    String[] menuItems = new String[]{
                            texts[1],
                            texts[2],
                            texts[4], //settings
                            texts[5], //help
                            texts[6]  //exit
                    };



                    bufferGraphics.fillRect(0,0,getWidth(),getHeight());

                    bufferGraphics.drawImage(Image.createImage(BundleManager.rewriteResource2("/bg_static.png")), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    bufferGraphics.drawImage(Image.createImage(BundleManager.rewriteResource2("/menu_title.png")), getWidth() / 2+70,0 ,Graphics.TOP | Graphics.HCENTER);



                    this.menuItemCount = menuItems.length;
                    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                    bufferGraphics.setFont(font);
                    // Places the items just above the bottom. A height of 320, 5 items and a
                    // spacing of 25 give 320 - 125 - 25 = 170, so the items sit at 170, 195, 220,
                    // 245 and 270.
                    menuY = (getHeight() - (menuItems.length * menuSpacing)) - menuSpacing;

                    bufferGraphics.setColor(0x000000);
                    for (int i = 0; i < menuItems.length; i++) {

                        bufferGraphics.drawString("" + menuItems[i], 18, menuY + menuSpacing * i, Graphics.TOP | Graphics.LEFT);

                    }

                    bufferGraphics.setColor(0xF39001);
                    // Redraws the selected item in orange. Because `menuIndex` is 1-based, item
                    // `menuIndex` - 1 is the one used.
                    bufferGraphics.drawString("" + menuItems[menuIndex - 1], 18, menuY + menuSpacing * (menuIndex - 1), Graphics.TOP | Graphics.LEFT);




                    // The best-score label is drawn bottom-anchored just above a box as wide as
                    // the label. The box is then filled, the score is drawn inside it, and the box
                    // gets a dotted red outline.
                    bufferGraphics.setColor(0x000000);
                    bufferGraphics.setFont(normalFont);
                    bufferGraphics.drawString("" + texts[3], screenWidth - 2, screenHeight - normalFont.getHeight() - 5, Graphics.BOTTOM | Graphics.RIGHT);
                    bufferGraphics.setColor(0xE5F37B);
                    bufferGraphics.fillRect(screenWidth - 2 - normalFont.stringWidth(texts[3]), screenHeight - normalFont.getHeight() - 5, normalFont.stringWidth(texts[3]), normalFont.getHeight());
                    bufferGraphics.setColor(0x1800FF);

                    // Centres the score under the label. A width of 240, a label width of 80 and a
                    // score width of 20 give a box centre of 198, so the score's right edge is
                    // 208.
                    bufferGraphics.drawString("" + bestScore, (screenWidth - 2 - normalFont.stringWidth(texts[3]) / 2) + (normalFont.stringWidth(Integer.toString(bestScore)) / 2), screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
                    bufferGraphics.setColor(0xFF0000);
                    bufferGraphics.setStrokeStyle(Graphics.DOTTED);
                    bufferGraphics.drawRect(screenWidth - 2 - normalFont.stringWidth(texts[3]), screenHeight - normalFont.getHeight() - 5, normalFont.stringWidth(texts[3]), normalFont.getHeight());


                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                g.drawRegion(backBuffer, 0, 0, getWidth(), getHeight(), Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);

                if (soundStarted == 0) {
                    soundStarted = 1;
                }

                break;
            }
            case 1: {


                // Music starts once per entry into play. Every path into play first sets
                // `soundStarted` to 0.
                if (soundStarted == 0) {
                    updateMusic();
                    soundStarted = 1;
                }

                // While paused, the game is not redrawn. The overlays below are drawn over the
                // last frame still in the buffer.
                if (!suspended) {
                    drawGame(g);


                }


                // The pause message (`texts[8]`) appears only for a star-key pause, not for a quit
                // prompt or after game over. The early return skips the quit prompt drawing.
                if (pauseMenuShown && suspended && !quitPrompt && !gameOver) {


                    bufferGraphics.setFont(normalFont);
                    bufferGraphics.setColor(0xffff00);


                    try {
                        bufferGraphics.drawImage(Image.createImage(BundleManager.rewriteResource2("/bg_static.png")), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                        bufferGraphics.drawString("" + texts[8], getWidth() / 2, (getHeight() / 2) - normalFont.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);

                    } catch (Exception ex) {
                    }
                    g.drawRegion(backBuffer, 0, 0, getWidth(), getHeight(), Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);
                    return;
                }

                // Shown after `hideNotify` paused play. `texts[12]` goes in the bottom-right
                // corner and `texts[13]` in the bottom-left, while `keyPressed` accepts star to
                // resume and pound to exit.
                if (quitPrompt) {

                    try {


                        bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

                        bufferGraphics.setColor(0xffff00);
                        bufferGraphics.drawImage(Image.createImage(BundleManager.rewriteResource2("/bg_static.png")), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                        bufferGraphics.drawString("" + texts[7], getWidth() / 2, (getHeight() / 2) - normalFont.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
                        bufferGraphics.drawString("" + texts[12], getWidth() - 5, getHeight() - 10, Graphics.BOTTOM | Graphics.RIGHT);
                        bufferGraphics.drawString("" + texts[13], 8, getHeight() - 10, Graphics.LEFT | Graphics.BOTTOM);




                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }



                    g.drawRegion(backBuffer, 0, 0, getWidth(), getHeight(), Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);


                }
                break;
            }
            case 2: {

                // Page with `texts[10]` under the title `texts[2]`. The `repaint()` inside paint
                // asks for another paint, so the page keeps redrawing while this state lasts.
                bufferGraphics.setColor(0x228B22);
                bufferGraphics.fillRect(0, 0, getWidth(), getHeight());


                bufferGraphics.setFont(smallFont);


                bufferGraphics.setColor(0x000000);
                drawPagedText(bufferGraphics, texts[10], smallFont, 10, 50, 30, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);

                bufferGraphics.setColor(0xffffff);

                bufferGraphics.drawString(texts[2], screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);


                g.drawRegion(backBuffer, 0, 0, getWidth(), getHeight(), Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);

                repaint();

                break;
            }
            case 3: {

                // The volume screen is drawn into `overlayBuffer`, with the setting's title and
                // left and right arrows at mid-height.
                overlayGraphics.setColor(0x228B22);
                overlayGraphics.fillRect(0, 0, getWidth(), getHeight());


                try {

                    overlayGraphics.setColor(0xffffff);

                    overlayGraphics.setFont(normalFont);

                    overlayGraphics.setColor(0xffffff);
                    overlayGraphics.drawString("" + texts[4], screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);

                    // Both arrows take their vertical offset from the width of `left.png`.
                    overlayGraphics.drawImage(Image.createImage(BundleManager.rewriteResource2("/left.png")), 2, (getHeight() / 2) - Image.createImage(BundleManager.rewriteResource2("/left.png")).getWidth() / 2, Graphics.TOP | Graphics.LEFT);

                    overlayGraphics.drawImage(Image.createImage(BundleManager.rewriteResource2("/right.png")), getWidth() - 2, (getHeight() / 2) - Image.createImage(BundleManager.rewriteResource2("/left.png")).getWidth() / 2, Graphics.TOP | Graphics.RIGHT);



                    overlayGraphics.drawImage(Image.createImage(BundleManager.rewriteResource2("/vol.png")), (getWidth() / 2) - this.volumeOffIcon.getWidth() / 2, (getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);

                    overlayGraphics.drawImage(this.volumeOffIcon, (getWidth() / 2) + this.volumeOffIcon.getWidth() / 3, (getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);

                    // The full "off" icon is drawn first, then the "on" icon is clipped to 16 ×
                    // `volumeLevel` px starting just left of centre. Level 5 lights 80 px, level 2
                    // lights 32, and level 0 lights none.
                    overlayGraphics.setClip((getWidth() / 2) - this.volumeOffIcon.getWidth() / 5, (getHeight() / 2) - 25, 16 * volumeLevel, 55);
                    overlayGraphics.drawImage(this.volumeOnIcon, (getWidth() / 2) + this.volumeOffIcon.getWidth() / 3, (getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);

                    repaint();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                g.drawRegion(overlayBuffer, 0, 0, getWidth(), getHeight(), Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 4: {

                // Page with the title `texts[5]`, the scrolling `texts[11]`, and scroll arrows. It
                // repaints continuously, like page 2.
                bufferGraphics.setColor(0x228B22);
                bufferGraphics.fillRect(0, 0, getWidth(), getHeight());

                bufferGraphics.setColor(0x000000);

                bufferGraphics.setFont(normalFont);


                bufferGraphics.setColor(0xffffff);
                bufferGraphics.drawString("" + texts[5], screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
                bufferGraphics.setFont(smallFont);
                drawPagedText(bufferGraphics, texts[11], smallFont, 10, 50, 30, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
                drawScrollArrows(bufferGraphics, screenHeight - 100, this.visibleLines * this.scrollIndex, (this.visibleLines * this.scrollIndex) + this.visibleLines - 1, this.lineCount);
                g.drawRegion(backBuffer, 0, 0, getWidth(), getHeight(), Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);

                repaint();
                break;
            }
            case 5: {
                // Reached from the fifth main menu item.
                exitGame();
                break;
            }
            case 6: {

                // Drawn directly onto the screen's `Graphics` rather than into a buffer.
                g.setColor(0x000000);
                g.fillRect(0, 0, getWidth(), getHeight());

                g.setColor(0xffffff);
                g.setFont(normalFont);
                g.drawString("" + texts[3], screenHeight / 2, 2, Graphics.TOP | Graphics.HCENTER);
                g.setFont(normalFont);

                g.setColor(0xff, 0, 0);
                g.drawString("" + 0, screenHeight / 2, (screenWidth / 2), Graphics.TOP | Graphics.HCENTER);
                break;
            }

        }
    }

    /**
     * Called when play starts or resumes. `stopTimer` is its counterpart on pause, on leaving play
     * and on exit.
     */
    abstract void startTimer();

    /**
     * Called once, from the constructor, before the background thread starts.
     */
    abstract void loadAssets();


    abstract void stopTimer();

    /**
     * Called from `paint` and from the `run()` thread, which passes the canvas's own `Graphics`
     * and then calls `flushGraphics`.
     */
    abstract void drawGame(Graphics g);

    /**
     * Records the level reached, stops the timer, ends the `run()` loop and finally hands over to
     * `onExit`.
     */
    private void exitGame() {
        // `maxLevel` only ever grows, so level select keeps allowing every level up to the best
        // one reached.
        if (maxLevel < level) {
            maxLevel = level;
        }

        try {
            stopTimer();
            running = false;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        onExit();
    }

    abstract void onExit();


    /**
     * Stops both players whenever the canvas is hidden. During play it also pauses with the quit
     * prompt, so after the canvas returns only star (resume) or pound (exit) are accepted.
     */
    public void hideNotify() {
        try {
            stopMusic();
            stopSfx();

            if (state == 1) {
                suspended = true;
                quitPrompt = true;

                stopTimer();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void keyPressed(int keyCode) {

        // Translates the key code into a game action such as UP, DOWN or FIRE for the screens that
        // navigate with those actions.
        int gameAction = getGameAction(keyCode);
        getGraphics();

        try {
            if (state == 11) {
                if (gameAction == Canvas.DOWN) {
                    System.out.println("count:::" + languageIndex);
                    // Wraps from the last language to the first. With 3 languages, index 2 is
                    // greater than 1, so the index returns to 0.
                    if (languageIndex > languageCount - 2) {
                        languageIndex = 0;
                    } else {
                        languageIndex++;
                    }
                } else if (gameAction == Canvas.UP) {
                    languageIndex--;
                    if (languageIndex < 0) {
                        languageIndex = languageCount - 1;
                    }
                }
                // Loads the chosen language into `texts` and moves on to the logo splash. No shown
                // code sets state 11 again after `run()` starts.
                if (gameAction == Canvas.FIRE) {

                    loadStrings(langPaths[availableLangIndex[languageIndex]]);
                    state = 7;
                }
            }
            // While the quit prompt is up, the state `switch` below is skipped entirely, so only
            // these two keys do anything.
            if (quitPrompt) {
                if (state == 1 && keyCode == Canvas.KEY_STAR && suspended) {
                    startTimer();
                    suspended = false;
                    pauseMenuShown = false;
                    quitPrompt = false;

                } else if (keyCode == Canvas.KEY_POUND) {

                    exitGame();
                }
            } else {

                // Star toggles the pause. The first press stops the music and the timer; the
                // second restarts the timer and sets `soundStarted` to 0 so the next paint
                // restarts the music.
                if (!suspended && !pauseMenuShown && state == 1 && keyCode == Canvas.KEY_STAR && !gameOver) {
                    pauseMenuShown = true;
                    suspended = true;
                    stopMusic();

                    stopTimer();

                } else if (pauseMenuShown && keyCode == Canvas.KEY_STAR && state == 1) {
                    startTimer();


                    pauseMenuShown = false;
                    suspended = false;
                    soundStarted = 0;


                } else if (keyCode == Canvas.KEY_POUND && state == 1) {
                    System.out.println("pound pressed start");
                    // Pound in play returns to the main menu after stopping both players and the
                    // timer and clearing `gameOver`.
                    try {
                        if (state == 1) {
                            stopMusic();
                            stopSfx();
                            gameOver = false;

                            stopTimer();

                            System.out.println("state ==state_play pound pressed");
                        }
                        soundStarted = 1;
                        state = 8;
                    } catch (Exception ex) {

                    }
                }

                switch (state) {


                    case 1: {
                        if (!suspended) {
                            // Play keys reach the subclass only while not paused.
                            handleGameKey(keyCode);
                        }

                        if (gameOver) {

                            // After game over, key 5 or 'g' restarts the run. `sleepMillis` first
                            // blocks this thread for 1.5 s.
                            if (keyCode == KEY_NUM5 || (char) keyCode == 'g') {
                                sleepMillis(1500);
                                gameOver = false;
                                suspended = false;
                                stopSfx();
                                soundStarted = 0;
                                resetRun();
                            }
                        }


                        break;
                    }

                    case 2: {

                        // Leaves the page for the main menu and resets `scrollIndex`, so the next
                        // page opens at the top.
                        if ((gameAction == Canvas.FIRE) || (keyCode == Canvas.KEY_NUM5) || (keyCode == Canvas.KEY_POUND)) {
                            state = 8;
                            scrollIndex = 0;
                            soundStarted = 0;
                            repaint();
                        }
                        // Scrolling stays between 0 and `lineCount` - `visibleLines`. For example,
                        // 25 lines with 18 visible allow indices 0 to 7.
                        if (gameAction == Canvas.UP && this.visibleLines * this.scrollIndex > 0) {
                            this.scrollIndex = this.scrollIndex - 1;
                        } else if (gameAction == Canvas.DOWN && this.scrollIndex < this.lineCount - this.visibleLines) {
                            this.scrollIndex = this.scrollIndex + 1;
                        }
                        repaint();
                        break;
                    }

                    case 3: {


                        // FIRE or pound returns to the main menu.
                        if (gameAction == Canvas.FIRE || (keyCode == Canvas.KEY_POUND)) {
                            state = 8;
                            soundStarted = 0;
                            repaint();
                        }


                        if (gameAction == Canvas.LEFT) {


                            // Each step changes the volume by 20, applied to whichever players
                            // exist. The volume controls are touched only when their player is not
                            // null.
                            if (volumeLevel > 0) {
                                --volumeLevel;
                                if (musicPlayer != null) {
                                    musicVolume.setLevel(volumeLevel * 20);
                                }
                                if (sfxPlayer != null) {
                                    sfxVolume.setLevel(volumeLevel * 20);
                                }
                            }
                            // Going from level 1 down to 0 sets the volume to 0 and turns
                            // `soundOn` off, so the next `updateMusic` stops the music instead of
                            // starting it.
                            if (volumeLevel == 0) {
                                soundOn = false;
                            }
                            state = 3;
                            soundStarted = 0;
                            repaint();
                        } else if (gameAction == Canvas.RIGHT) {
                            if (volumeLevel < 5) {
                                soundOn = true;
                                ++volumeLevel;
                                if (musicPlayer != null) {
                                    musicVolume.setLevel(volumeLevel * 20);
                                }
                                if (sfxPlayer != null) {
                                    sfxVolume.setLevel(volumeLevel * 20);
                                }
                            }
                            state = 3;
                            repaint();
                        }
                        break;
                    }
                    case 4: {
                        if ((gameAction == Canvas.FIRE) || (keyCode == Canvas.KEY_NUM5) || (keyCode == Canvas.KEY_POUND)) {
                            state = 8;
                            scrollIndex = 0;
                            soundStarted = 0;
                            repaint();
                        }
                        if (gameAction == Canvas.UP && this.visibleLines * this.scrollIndex > 0) {
                            this.scrollIndex = this.scrollIndex - 1;

                        } else if (gameAction == Canvas.DOWN && this.scrollIndex < this.lineCount - this.visibleLines) {
                            this.scrollIndex = this.scrollIndex + 1;

                        }
                        break;
                    }
                    case 6: {


                        if ((gameAction == Canvas.FIRE) || (keyCode == Canvas.KEY_NUM5) || (keyCode == Canvas.KEY_POUND)) {
                            state = 8;
                            soundStarted = 0;
                            repaint();
                        }
                        break;
                    }
                    case 8: {


                        // Selection wraps both ways. With 5 items, DOWN from 5 goes to 1 and UP
                        // from 1 goes to 5.
                        if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                            if (menuIndex > menuItemCount - 1) {
                                menuIndex = 1;
                            } else {
                                menuIndex++;
                            }
                            repaint();
                        }
                        if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
                            menuIndex--;
                            if (menuIndex <= 0) {
                                menuIndex = menuItemCount;
                            }

                            repaint();
                        }
                        // The selected position becomes the new state. For play, the pause flag is
                        // cleared, the music started, and `resetRun` runs before `startTimer`.
                        if ((gameAction == Canvas.FIRE) || (keyCode == Canvas.KEY_NUM5)) {

                            state = menuIndex;
                            if (state == 1) {
                                suspended = false;
                                updateMusic();
                                soundStarted = 0;
                                resetRun();
                                startTimer();
                            }
                            repaint();
                        }
                        break;
                    }
                    case 122: {
                        // Pound leaves level select for the main menu.
                        if (keyCode == Canvas.KEY_POUND) {
                            state = 8;
                            soundStarted = 0;
                        }
                        // Cycles the candidate level through 1 to 12, wrapping from 12 to 1 and
                        // from 1 to 12.
                        if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
                            if (levelSelect < 12) {
                                levelSelect++;
                            } else {
                                levelSelect = 1;
                            }
                        } else if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
                            if (levelSelect > 1) {
                                levelSelect--;
                            } else {
                                levelSelect = 12;
                            }
                        }
                        // only levels up to the highest reached can be started
                        if ((gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) && levelSelect <= maxLevel) {
                            level = levelSelect;
                            if (suspended) {
                                suspended = false;
                            }
                            startTimer();
                            resetRun();
                            System.out.println("inside init method");
                            soundStarted = 0;
                            state = 1;
                        }
                        repaint();
                        break;
                    }
                }
            }
            // Every key press asks for a repaint, whatever the state.
            repaint();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    abstract void handleGameKey(int keycode);

    /**
     * If the thread is interrupted, the exception is printed and the sleep ends early.
     */
    private static void sleepMillis(int mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the starting state again, then loops until `exitGame` clears `running`. While suspended
     * it does nothing.
     */
    public void run() {

        // Got once and reused for direct game drawing during play, with `flushGraphics` pushing
        // each frame to the screen.
        Graphics gameGraphics = getGraphics();
        if (languageCount == 1) {
            state = 7;
        } else {
            state = 11;
        }
        while (running) {
            if (!suspended) {
                // Each splash screen lasts two seconds, so state 7 leads to 9 and then to the main
                // menu 8.
                if (state == 7) {

                    sleepMillis(2000);

                    state = 9;
                    this.repaint();

                } else if (state == 9) {

                    sleepMillis(2000);
                    state = 8;
                    this.repaint();

                } else if (state == 8) {
                    this.repaint();
                } else if (state == 122) {
                    this.repaint();
                } else if (state == 1) {
                    // `pendingRedraw` is cleared before drawing, so a request that arrives during
                    // a draw causes another frame.
                    if (!suspended && pendingRedraw > 0) {
                        pendingRedraw = 0;
                        drawGame(gameGraphics);
                        flushGraphics();
                    }
                }
            }
        }
    }


    /**
     * Released keys reach the subclass only during play and while not paused.
     */
    protected void keyReleased(int keyCode) {
        getGameAction(keyCode);
        getGraphics();

        if (state == 1 && !suspended) {
            onKeyReleased(keyCode);
        }
    }

    abstract void onKeyReleased(int keyCode);

    /**
     * Repeated keys follow the same rule as released keys: they are passed on only during play and
     * while not paused.
     */
    protected void keyRepeated(int keyCode) {
        getGameAction(keyCode);
        getGraphics();
        if (state == 1 && !suspended) {
            onKeyRepeated(keyCode);
        }
    }

    abstract void onKeyRepeated(int keyCode);
}
