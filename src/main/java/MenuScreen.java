/*
 * Runs the game's front-end menus as a state machine keyed on the static screenState byte: 18 is
 * the main list, 12 settings, 16 level select, 13 high scores, 14 and 15 scrolling help and about
 * text, and 17 and 19 yes/no confirmations. The host calls paint once per frame and handleKey for
 * each key event. handleKey moves between states and returns a nonzero Game action code when the
 * menu should hand control back; 0 means stay. paint first plays a 20-frame intro and then draws
 * the splash background plus the layer for the current state. Images, music, the highlighted row,
 * the frame counter and the marquee state are static, so they carry over between MenuScreen
 * instances.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuScreen {
    /**
     * Selects both what paint draws and which branch of handleKey handles input. Values outside 12
     * to 19 draw only the splash background and ignore keys.
     */
    private static byte screenState;
    /**
     * Set by openScores and cleared when high scores are opened from the main list. It fixes the
     * difficulty shown, hides the arrow hints and changes where Back lands.
     */
    private boolean locked;
    /**
     * Number of rows on the level-select screen. Rows at index levelCount or higher are drawn
     * greyed.
     */
    private static final int itemCount;
    /**
     * Static, so the intro animation runs once per class load, not once per instance.
     */
    private static boolean introDone;
    private static final Font smallFont;
    private static final Font boldFont;
    /**
     * Pixel height of smallFont, captured when the text layout is rebuilt.
     */
    private int lineHeight;
    /**
     * Scroll range plus one, passed to drawScrollbar as its total.
     */
    private int scrollTotal;
    /**
     * Scroll direction applied every frame by paintText. A press sets +1 or -1 and any release
     * sets 0, so holding a key keeps scrolling.
     */
    private int scrollStep;
    /**
     * Set whenever the help or about text is swapped in, so the next paintText call re-wraps it.
     */
    private boolean layoutDirty;
    /**
     * Number of lines the 160-pixel panel holds, computed in wrapText.
     */
    private int visibleLines;
    /**
     * Wrapped line count. On the about screen it also includes lines reserved for aboutImage.
     */
    private int lineCount;
    private String text;
    /**
     * Start offset of each wrapped line. The entry at index lineCount holds the text length, so
     * line k spans lineStarts[k] up to lineStarts[k+1]. The 300 entries cap the wrap at 299 lines.
     */
    private int[] lineStarts;
    /**
     * Highlighted row on the main, settings and level lists. drawScrollingText also reads it to
     * detect when the highlight has moved.
     */
    private static int selected;
    /**
     * Difficulty column shown on the scores screen, kept in 0 to 2.
     */
    private int selectedIndex;
    /**
     * Frames painted so far. It times the intro and keeps updateMusic idle until the intro is
     * over.
     */
    private static int frameCount;
    private boolean inputEnabled;
    /**
     * When true, an extra Continue row sits at the top of the main list and every other main-list
     * index shifts down by one.
     */
    private boolean continueAvailable;
    /**
     * Unlocked levels for the selected difficulty. It bounds the cursor on the level-select
     * screen.
     */
    private int levelCount;
    private static Image splashImage;
    private static Image titleImage;
    private static Image cursorImage;
    private static Image aboutImage;
    private static MidiPlayer music;
    /**
     * Pixels per scroll unit. A scrollOffset of 4 means a 20-pixel shift.
     */
    private int lineSpacing;
    /**
     * Largest scrollOffset, in scroll units, not pixels.
     */
    private int maxScroll;
    private int scrollOffset;
    /**
     * Marquee position of the highlighted over-wide label, in pixels.
     */
    private static int scrollX;
    /**
     * Marquee direction, +1 or -1.
     */
    private static int scrollDir;
    /**
     * Text the marquee last saw. Any change resets scrollX and scrollDir.
     */
    private static String lastText;
    /**
     * Value of selected on the previous marquee call. It tells a new highlight apart from a label
     * change on the same row.
     */
    private static int lastSelected;

    /**
     * Starts on the main list with the first row highlighted. The four images are loaded only when
     * splashImage is still null, so later instances reuse them. A load failure is swallowed, which
     * leaves the remaining images null.
     */
    public MenuScreen(boolean continueAvailable) {
        this.lineSpacing = 5;
        this.layoutDirty = true;
        this.maxScroll = 0;
        this.scrollOffset = 0;
        this.inputEnabled = true;
        this.continueAvailable = continueAvailable;
        screenState = 18;
        selected = 0;
        this.selectedIndex = 0;
        this.locked = false;
        // Read here so the level-select screen has a bound even before settings are opened.
        this.levelCount = Game.unlockedLevels[Game.selectedDifficulty];
        this.lineStarts = new int[300];
        try {
            if (splashImage == null) {
                splashImage = Image.createImage("/m");
                titleImage = Image.createImage("/m2");
                cursorImage = Image.createImage("/q");
                aboutImage = Image.createImage("/l");
            }
        }
        catch (Exception exception) {}
    }

    /**
     * Opens the scores screen locked to Game.activeDifficulty instead of the user's selected
     * difficulty.
     */
    public final void openScores() {
        this.selectedIndex = Game.activeDifficulty;
        this.locked = true;
        screenState = 13;
    }

    /**
     * Keeps the MIDI player in line with Game.soundOn. After stop, if the player still reports
     * playing, it is closed and reloaded. After play, if the player is still not playing, it is
     * reloaded and started again. frameCount above 20 keeps music off until the intro has
     * finished.
     */
    public final void updateMusic() {
        if (music != null && frameCount > 20) {
            if (music.isPlaying() && !Game.soundOn) {
                music.stop();
                if (music.isPlaying()) {
                    music.close();
                    music.load();
                }
            }
            if (!music.isPlaying() && Game.soundOn) {
                music.play(-1);
                if (!music.isPlaying()) {
                    music.close();
                    music.load();
                    music.play(-1);
                }
            }
        }
    }

    public final void paint(Graphics graphics) {
        // Incremented before the intro check, so the intro sees frame numbers 1 to 20.
        ++frameCount;
        if (!introDone) {
            this.paintIntro(graphics);
            return;
        }
        // The splash image serves as the background of every menu state and is redrawn each frame.
        graphics.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        switch (screenState) {
            case 12:
            case 16:
            case 18: {
                this.paintMainMenu(graphics);
                break;
            }
            case 13: {
                this.paintScores(graphics);
                break;
            }
            case 14: 
            case 15: {
                this.paintText(graphics);
                break;
            }
            case 17: 
            case 19: {
                this.paintConfirm(graphics);
                break;
            }
        }
    }

    /**
     * Frames 1 to 9 draw two white bars that pull apart from the middle. With screenHeight 200,
     * frame 1 leaves the top bar 90 pixels tall and starts the bottom bar at 110; by frame 9 the
     * top bar is 10 tall and the bottom bar starts at 190. Frames 10 to 20 reveal titleImage
     * through a clip that grows screenHeight/20 pixels per frame below y 65.
     */
    private final void paintIntro(Graphics graphics) {
        if (frameCount < 10) {
            graphics.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight / 2 - Game.screenHeight / 20 * frameCount);
            graphics.fillRect(0, Game.screenHeight / 2 + 10 * frameCount, Game.screenWidth, Game.screenHeight);
        } else {
            graphics.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 65, Game.screenWidth, (frameCount - 10) * (Game.screenHeight / 20));
            graphics.drawImage(titleImage, Game.screenWidth + 15, 65, Graphics.TOP | Graphics.RIGHT);
        }
        // The intro ends once frame 20 has been painted; paint skips this method from the next
        // frame on.
        if (frameCount == 20) {
            introDone = true;
        }
    }

    /**
     * Rows stack from y 75, one step apart. The step drops from 18 to 17 when the Continue row
     * adds a sixth entry. The cursor image is then placed to the left of the highlighted row.
     */
    private final void paintMainMenu(Graphics graphics) {
        String rightLabel = "";
        String leftLabel = "";
        int step = 18;
        graphics.drawImage(titleImage, Game.screenWidth + 15, 65, Graphics.TOP | Graphics.RIGHT);
        graphics.setColor(16776960);
        switch (screenState) {
            case 18: {
                if (this.continueAvailable) {
                    step = 17;
                }
                int i = 0;
                while (i < 5 + (this.continueAvailable ? 1 : 0)) {
                    this.drawMenuItem(graphics, this.getItemLabel(i), 75 + step * i, selected == i, true, Game.screenWidth);
                    ++i;
                }
                leftLabel = GameMidlet.exitText;
                rightLabel = GameMidlet.selectText;
                break;
            }
            case 12: {
                // The settings header takes the first row. The three option rows sit one step
                // lower plus 9 extra pixels, and the cursor formula below matches that offset.
                this.drawMenuItem(graphics, GameMidlet.settingsText, 75, false, true, Game.screenWidth);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                int i = 0;
                while (i < 3) {
                    this.drawMenuItem(graphics, this.getItemLabel(i), 75 + step * (i + 1) + 9, selected == i, true, Game.screenWidth);
                    ++i;
                }
                leftLabel = GameMidlet.doneText;
                rightLabel = GameMidlet.changeText;
                break;
            }
            case 16: {
                int i = 0;
                // Level rows past levelCount are still listed but drawn disabled.
                while (i < itemCount) {
                    this.drawMenuItem(graphics, this.getItemLabel(i), 75 + step * i, selected == i, i < this.levelCount, Game.screenWidth);
                    ++i;
                }
                leftLabel = GameMidlet.backText;
                rightLabel = GameMidlet.selectText;
            }
        }
        Game.drawBannerText(graphics, leftLabel, rightLabel);
        int cursorX = Game.screenWidth - titleImage.getWidth();
        // In settings, the cursor adds one row for the header plus step/2, which is 9 when step is
        // 18. Selected row 1 gives cursorY 45, matching its row at 75 + 36 + 9.
        int cursorY = screenState == 12 ? step * (selected + 1) + step / 2 : step * selected;
        graphics.drawImage(cursorImage, cursorX + 5, 75 + (cursorY + 1), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws a label clipped to a horizontal band. When scrollable, it slides the label back and
     * forth one pixel per call, so each frame moves it one pixel. The constant 20 passed by
     * drawMenuItem is Graphics.TOP | LEFT. The full-screen clip is restored on both paths.
     */
    public static final void drawScrollingText(Graphics graphics, String string, int x, int y, int width, int align, boolean scrollable) {
        int textWidth = graphics.getFont().stringWidth(string);
        graphics.setClip(x, 0, width, Game.screenHeight);
        if (!scrollable) {
            graphics.drawString(string, x, y, align);
            graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            return;
        }
        // A new string restarts the marquee. If the highlight moved, it starts at the left edge
        // moving right. If the same row's text changed, for example a settings value, it starts
        // from the far end moving left.
        if (!lastText.equals(string)) {
            lastText = new String(string);
            if (selected != lastSelected) {
                scrollX = 0;
                scrollDir = 1;
            } else {
                scrollX = textWidth - width + 1;
                scrollDir = -1;
            }
        }
        lastSelected = selected;
        scrollX += scrollDir;
        // The direction reverses once less than width-1 pixels of text remain visible past
        // scrollX, or once scrollX goes below 0. For a 120-pixel label in a 90-pixel band, it
        // turns at scrollX 32 and again at -1.
        if (scrollDir == 1) {
            if (textWidth - scrollX < width - 1) {
                scrollDir = -1;
            }
        } else if (scrollX < 0) {
            scrollDir = 1;
        }
        graphics.drawString(string, x - scrollX, y, align);
        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    }

    /**
     * Draws a white panel listing the top five scores and the last score for one difficulty. The
     * difficulty and score arrays are indexed by selectedIndex.
     */
    private final void paintScores(Graphics graphics) {
        if (this.locked) {
            // In the locked view the difficulty can't be changed. It is re-read from
            // Game.activeDifficulty every frame, so arrow keys have no visible effect.
            this.selectedIndex = Game.activeDifficulty;
        }
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(font);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(10, 20, Game.screenWidth - 20, 160);
        graphics.setColor(4, 7, 137);
        graphics.drawRect(10, 20, Game.screenWidth - 20, 160);
        graphics.drawString(GameMidlet.hiScoresText, Game.screenWidth / 2, 22, Graphics.TOP | Graphics.HCENTER);
        String difficultyLabel = this.locked ? "" + GameMidlet.gridLevels[this.selectedIndex] : "<<   " + GameMidlet.gridLevels[this.selectedIndex] + "   >>";
        graphics.drawString(difficultyLabel, Game.screenWidth / 2, 20 + font.getHeight(), Graphics.TOP | Graphics.HCENTER);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);
        // Rows start two font heights below the panel top and are packed 2 pixels tighter than the
        // font. With a 14-pixel font, rows fall at 45, 57, 69, 81 and 93, and the last-game line
        // falls at 110.
        int heigh = 20 + 2 * font.getHeight() - 3;
        int itemHeight = font.getHeight() - 2;
        int i = 0;
        while (i < 5) {
            graphics.drawString(Integer.toString(i + 1) + ".", 26, heigh, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(Integer.toString(Game.highScores[this.selectedIndex][i]), Game.screenWidth - 10 - 16, heigh, Graphics.TOP | Graphics.RIGHT);
            heigh += itemHeight;
            ++i;
        }
        heigh += 5;
        graphics.drawString(GameMidlet.lastGameText, 26, heigh, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(Integer.toString(Game.lastScores[this.selectedIndex]), Game.screenWidth - 10 - 16, heigh, Graphics.TOP | Graphics.RIGHT);
        // Right soft key, shown as reset, leads to the reset confirmation in state 19.
        Game.drawBannerText(graphics, this.locked ? GameMidlet.menuText : GameMidlet.doneText, GameMidlet.resetText);
    }

    /**
     * Draws the help or about text in a panel with a scrollbar. The layout is rebuilt only when
     * layoutDirty is set. The method ends by applying scrollStep, which gives continuous scrolling
     * while a key is held.
     */
    private final void paintText(Graphics graphics) {
        if (this.layoutDirty) {
            this.lineHeight = smallFont.getHeight();
            this.wrapText(smallFont, Game.screenWidth - 16 - 20 - 4, 160);
            if (screenState == 15) {
                // The about screen draws aboutImage above the text, so its height is added as whole
                // lines, rounded up, to make the scroll range cover it.
                this.lineCount += aboutImage.getHeight() / this.lineHeight + (aboutImage.getHeight() % this.lineHeight == 0 ? 0 : 1);
            }
            // Range in scroll units. With lineHeight 15 (visibleLines 11) and 30 lines, the range
            // is 22 * 15 / 5 + 1 = 67 units, or 335 pixels. Short text yields a negative value,
            // which scrollBy then clamps to 0.
            this.maxScroll = (this.lineCount - this.visibleLines + 3) * this.lineHeight / this.lineSpacing + 1;
            this.scrollOffset = 0;
            this.layoutDirty = false;
        }
        graphics.setColor(255, 255, 255);
        graphics.fillRect(10, 20, Game.screenWidth - 20, 160);
        graphics.setColor(4, 7, 137);
        graphics.drawRect(10, 20, Game.screenWidth - 20, 160);
        int titleY = 0;
        graphics.setFont(boldFont);
        graphics.drawString(screenState == 14 ? GameMidlet.helpTitle : GameMidlet.aboutTitle, Game.screenWidth / 2, 28, Graphics.TOP | Graphics.HCENTER);
        Game.drawBannerText(graphics, GameMidlet.doneText, "");
        graphics.setColor(4, 7, 137);
        int barWidth = 6;
        int barLength = 132;
        this.scrollTotal = this.maxScroll + 1;
        int barOffset = this.scrollOffset + 1;
        int barX = Game.screenWidth - 10 - 8 - 2;
        titleY = 31;
        this.drawScrollbar(graphics, barX, titleY, barWidth, barLength, this.scrollTotal, barOffset);
        graphics.setFont(smallFont);
        titleY = 28 + boldFont.getHeight() + 4;
        // Clips the text area to visibleLines-3 lines below the title, so scrolled lines are cut
        // at the panel edges.
        int clipHeight = this.lineHeight * (this.visibleLines - 3) + 2;
        graphics.setClip(0, titleY - 2, Game.screenWidth, clipHeight);
        int startLine = this.scrollOffset * this.lineSpacing / this.lineHeight;
        int clipUnit = this.lineHeight;
        int lineLimit = this.visibleLines - 2;
        if (screenState == 15) {
            graphics.drawImage(aboutImage, 18, titleY - this.scrollOffset * this.lineSpacing, Graphics.TOP | Graphics.LEFT);
            titleY += aboutImage.getHeight() + 3;
            lineLimit = this.lineCount - 1;
            startLine = 0;
            clipUnit = 3000;
        }
        int i = 0;
        while (i < lineLimit) {
            // Substring exceptions for a line index past the wrapped range are caught, so the loop
            // just skips that line.
            try {
                graphics.drawString(this.text.substring(this.lineStarts[startLine + i], this.lineStarts[startLine + i + 1]), 18, titleY + i * this.lineHeight - this.scrollOffset * this.lineSpacing % clipUnit, Graphics.TOP | Graphics.LEFT);
            }
            catch (Exception exception) {
            }
            ++i;
        }
        this.scrollBy(this.scrollStep);
    }

    /**
     * Adds the step, then clamps using the offset one step ahead. A call with step 0 still pulls
     * an out-of-range offset back into 0 to maxScroll. Because the lower clamp runs last, a
     * negative maxScroll ends at 0.
     */
    private final void scrollBy(int step) {
        this.scrollOffset += step;
        if (this.scrollOffset + step > this.maxScroll) {
            this.scrollOffset = this.maxScroll;
        }
        if (this.scrollOffset + step < 0) {
            this.scrollOffset = 0;
        }
    }

    // Splits the text into lines that fit the given width, breaking at spaces, newlines and punctuation.
    private final void wrapText(Font font, int width, int height) {
        int n;
        // The extra line rounds up the partially visible bottom row.
        this.visibleLines = height / this.lineHeight + 1;
        char[] chars = this.text.toCharArray();
        int lastSpace = 1;
        int lineNumber = 1;
        int i = 0;
        this.lineStarts[0] = 0;
        while (i < chars.length) {
            n = 0;
            // When the next character is punctuation, its width is counted now, so that character
            // cannot push the line past the limit.
            if (i + 1 < chars.length && (chars[i + 1] == '-' || chars[i + 1] == '.' || chars[i + 1] == '@' || chars[i + 1] == ',')) {
                n = font.charWidth(chars[i + 1]);
            }
            if (chars[i] == ' ' || chars[i] == '\n' || chars[i] == '-' || chars[i] == '.' || chars[i] == '@' || chars[i] == ',') {
                // Records the position just before a break character, so lastSpace + 2 is the
                // index right after it.
                lastSpace = i - 1;
            }
            // Measures from the current line start through character i. Remeasuring every
            // character keeps the logic simple at the cost of repeated stringWidth calls.
            int segmentWidth = font.stringWidth(this.text.substring(this.lineStarts[lineNumber - 1], i + 1));
            // Example: "hello world" overflows at i = 6 ('w'). The space at 5 set lastSpace to 4,
            // so the next line starts at 6. A newline sets lastSpace to i - 1, so the next line
            // starts after the newline.
            if (segmentWidth + n >= width || chars[i] == '\n') {
                if (this.lineStarts[lineNumber - 1] < lastSpace + 2) {
                    this.lineStarts[lineNumber] = lastSpace + 2;
                } else {
                    // No break point exists on this line, so it runs on to the next break
                    // character. The overlong word overflows, and the new line starts at that
                    // character.
                    while (i < chars.length && chars[i] != ' ' && chars[i] != '-' && chars[i] != '.' && chars[i] != '@' && chars[i] != ',') {
                        ++i;
                    }
                    this.lineStarts[lineNumber] = i;
                }
                ++lineNumber;
            }
            ++i;
        }
        this.lineCount = lineNumber;
        // This sentinel closes the last line for substring in paintText.
        this.lineStarts[this.lineCount] = chars.length;
    }

    /**
     * Shared by states 17 and 19. The left soft key answers no and the right answers yes, as
     * handleKey maps them.
     */
    private final void paintConfirm(Graphics graphics) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(font);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(20, 70, Game.screenWidth - 40, 40);
        graphics.setColor(4, 7, 137);
        graphics.drawRect(20, 70, Game.screenWidth - 40, 40);
        graphics.drawString(GameMidlet.confirmText, Game.screenWidth / 2, 90 - font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        Game.drawBannerText(graphics, GameMidlet.noText, GameMidlet.yesText);
    }

    /**
     * Returns the row label for the current state, or null for an index with no label. In the main
     * list, the index is shifted up by one when Continue is hidden, so label numbers stay fixed.
     * Settings labels append the current value.
     */
    private final String getItemLabel(int index) {
        String text = null;
        if (screenState == 18) {
            switch (index + (this.continueAvailable ? 0 : 1)) {
                case 0: {
                    text = GameMidlet.continueText;
                    break;
                }
                case 1: {
                    text = GameMidlet.newGameText;
                    break;
                }
                case 2: {
                    text = GameMidlet.settingsText;
                    break;
                }
                case 3: {
                    text = GameMidlet.hiScoresText;
                    break;
                }
                case 4: {
                    text = GameMidlet.helpTitle;
                    break;
                }
                case 5: {
                    text = GameMidlet.aboutTitle;
                    break;
                }
            }
        } else if (screenState == 12) {
            switch (index) {
                case 0: {
                    text = GameMidlet.difficultyText + GameMidlet.gridLevels[Game.selectedDifficulty];
                    break;
                }
                case 1: {
                    text = GameMidlet.soundText + GameMidlet.onOffCurrent[Game.soundOn ? 1 : 0];
                    break;
                }
                case 2: {
                    text = GameMidlet.languageText + GameMidlet.languageCodes[Game.localeIndex];
                    break;
                }
            }
        } else if (screenState == 16) {
            text = GameMidlet.heroineNames[index];
        }
        return text;
    }

    /**
     * Right-aligns the label 8 pixels from the given width. The disabled grey is set after the
     * highlight colour, so it wins when both apply. Labels wider than 95 pixels go into a fixed
     * 90-pixel band and scroll only while highlighted.
     */
    private final void drawMenuItem(Graphics graphics, String text, int y, boolean highlighted, boolean enabled, int screenWidth) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);
        int textWidth = font.stringWidth(text);
        int xPos = screenWidth - 8 - textWidth;
        if (highlighted) {
            graphics.setColor(0, 0, 255);
        } else {
            graphics.setColor(4, 7, 137);
        }
        if (!enabled) {
            graphics.setColor(11184810);
        }
        if (textWidth > 95) {
            MenuScreen.drawScrollingText(graphics, text, Game.screenWidth - 90 - 8, y - 3, 90, 20, highlighted);
        } else {
            graphics.drawString(text, xPos, y - 3, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws up and down arrow triangles and a thumb whose height and position come from total and
     * current. For height 132, the thumb's minimum is 44. With total 11, current 1 places a
     * 52-pixel thumb at the top and current 11 places it at the bottom; total 1 fills the track.
     */
    private final void drawScrollbar(Graphics g, int x, int y, int width, int height, int total, int current) {
        g.setColor(4, 7, 137);
        int inset = width / 2;
        g.drawLine(x, y + inset, x + width, y + inset);
        g.drawLine(x, y + inset, x + inset, y);
        g.drawLine(x + inset, y, x + width, y + inset);
        g.drawLine(x, y + height + inset, x + width, y + height + inset);
        g.drawLine(x, y + height + inset, x + inset, y + height + width);
        g.drawLine(x + inset, y + height + width, x + width, y + height + inset);
        int thumbSize = height / 3;
        g.drawRect(x, y + inset + (height - thumbSize) * (current - 1) / total, width, height - (height - thumbSize) * (total - 1) / total);
    }

    /**
     * Handles one key event. A press on the star key always toggles sound, if a player exists.
     * Other presses count only after the intro. Any release, or any event before the intro ends,
     * zeroes scrollStep. Returns 0 unless a Game action code is due.
     */
    public final int handleKey(int keyCode, int gameAction, boolean pressed) {
        if (keyCode == Canvas.KEY_STAR && pressed) {
            if (music != null) {
                Game.soundOn = !Game.soundOn;
            } else {
                Game.soundOn = false;
            }
            return 0;
        }
        if (pressed && introDone) {
            switch (screenState) {
                case 18: {
                    if (keyCode == Game.softKeyRight || keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                        // Same index shift as getItemLabel, so cases 0 to 5 always mean Continue
                        // through About.
                        switch (selected + (this.continueAvailable ? 0 : 1)) {
                            case 0: {
                                if (music != null) {
                                    music.stop();
                                }
                                return Game.MENU_ACTION_CONTINUE;
                            }
                            case 1: {
                                // Opens level select with the highest unlocked level highlighted.
                                selected = this.levelCount - 1;
                                screenState = 16;
                                break;
                            }
                            case 2: {
                                selected = 0;
                                screenState = 12;
                                break;
                            }
                            case 3: {
                                this.locked = false;
                                this.selectedIndex = Game.selectedDifficulty;
                                screenState = 13;
                                break;
                            }
                            case 4: {
                                this.layoutDirty = true;
                                this.text = GameMidlet.helpText;
                                screenState = 14;
                                break;
                            }
                            case 5: {
                                this.layoutDirty = true;
                                this.text = GameMidlet.aboutText;
                                screenState = 15;
                                break;
                            }
                        }
                    }
                    if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                        --selected;
                        if (selected < 0) {
                            // Wraps to the last row: index 4 without Continue, 5 with it.
                            selected = 4 + (this.continueAvailable ? 1 : 0);
                        }
                    }
                    if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                        ++selected;
                        if (selected >= 5 + (this.continueAvailable ? 1 : 0)) {
                            selected = 0;
                        }
                    }
                    if (keyCode != Game.softKeyLeft) break;
                    screenState = 17;
                    break;
                }
                case 12: {
                    if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                        --selected;
                        if (selected < 0) {
                            selected = 2;
                        }
                    }
                    if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                        ++selected;
                        if (selected >= 3) {
                            selected = 0;
                        }
                    }
                    // Fire, the right soft key and right all step a setting forward. Difficulty
                    // cycles 0 to 2 and locale 0 to 4. Changing difficulty refreshes levelCount.
                    if (keyCode == Canvas.KEY_NUM6 || keyCode == Game.softKeyRight || keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE || gameAction == Canvas.RIGHT) {
                        switch (selected) {
                            case 0: {
                                ++Game.selectedDifficulty;
                                if (Game.selectedDifficulty >= 3) {
                                    Game.selectedDifficulty = 0;
                                }
                                this.levelCount = Game.unlockedLevels[Game.selectedDifficulty];
                                break;
                            }
                            case 1: {
                                if (music == null) break;
                                Game.soundOn = !Game.soundOn;
                                break;
                            }
                            case 2: {
                                ++Game.localeIndex;
                                if (Game.localeIndex >= 5) {
                                    Game.localeIndex = 0;
                                }
                                GameMidlet.applyLocale();
                            }
                        }
                    }
                    if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                        switch (selected) {
                            case 0: {
                                --Game.selectedDifficulty;
                                if (Game.selectedDifficulty < 0) {
                                    Game.selectedDifficulty = 2;
                                }
                                this.levelCount = Game.unlockedLevels[Game.selectedDifficulty];
                                break;
                            }
                            case 1: {
                                if (music == null) break;
                                Game.soundOn = !Game.soundOn;
                                break;
                            }
                            case 2: {
                                --Game.localeIndex;
                                if (Game.localeIndex < 0) {
                                    Game.localeIndex = 4;
                                }
                                GameMidlet.applyLocale();
                            }
                        }
                    }
                    if (keyCode != Game.softKeyLeft) break;
                    // Saves settings, then returns with the Settings row highlighted at its
                    // shifted index.
                    selected = this.continueAvailable ? 2 : 1;
                    Game.saveSettings();
                    screenState = 18;
                    break;
                }
                case 16: {
                    if (keyCode == Game.softKeyRight || keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                        if (music != null) {
                            music.stop();
                        }
                        // The highlighted row becomes the level index handed to the game.
                        Game.levelIndex = selected;
                        return Game.MENU_ACTION_NEW_GAME;
                    }
                    if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                        --selected;
                        if (selected < 0) {
                            selected = this.levelCount - 1;
                        }
                    }
                    if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                        ++selected;
                        if (selected >= this.levelCount) {
                            selected = 0;
                        }
                    }
                    if (keyCode != Game.softKeyLeft) break;
                    // Back lands on the New Game row.
                    selected = this.continueAvailable ? 1 : 0;
                    screenState = 18;
                    break;
                }
                case 13: {
                    // Cycles the difficulty column through 0 to 2. In the locked view, paintScores
                    // overwrites it each frame.
                    if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                        ++this.selectedIndex;
                        if (this.selectedIndex >= 3) {
                            this.selectedIndex = 0;
                        }
                    }
                    if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                        --this.selectedIndex;
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = 2;
                        }
                    }
                    if (keyCode == Game.softKeyRight) {
                        screenState = 19;
                    }
                    if (keyCode != Game.softKeyLeft) break;
                    // When opened through openScores (locked), the difficulty follows
                    // Game.activeDifficulty and Back goes to item 0. Otherwise Back returns to the
                    // High Scores item.
                    selected = this.locked ? 0 : (this.continueAvailable ? 3 : 2);
                    screenState = 18;
                    break;
                }
                case 14: 
                case 15: {
                    // Sets the per-frame scroll direction. The release branch below clears it.
                    if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                        this.scrollStep = 1;
                    }
                    if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                        this.scrollStep = -1;
                    }
                    if (keyCode != Game.softKeyLeft) break;
                    // Back lands on the Help row, or on About one row lower, depending on which
                    // screen was open.
                    selected = (this.continueAvailable ? 4 : 3) + (screenState == 15 ? 1 : 0);
                    screenState = 18;
                    break;
                }
                case 17: {
                    if (keyCode == Game.softKeyRight) {
                        // Music is stopped and closed before the exit action is returned.
                        if (music != null) {
                            music.stop();
                            music.close();
                        }
                        return Game.MENU_ACTION_EXIT;
                    }
                    if (keyCode != Game.softKeyLeft) break;
                    screenState = 18;
                    break;
                }
                case 19: {
                    if (keyCode == Game.softKeyRight) {
                        Game.resetScores();
                        Game.saveSettings();
                        // levelCount is re-read after the reset, so the level list follows
                        // Game.unlockedLevels.
                        this.levelCount = Game.unlockedLevels[Game.selectedDifficulty];
                        screenState = 13;
                    }
                    if (keyCode == Game.softKeyLeft) {
                        screenState = 13;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            this.scrollStep = 0;
        }
        return 0;
    }

    /**
     * Always stops scrolling and then sets inputEnabled.
     */
    public final void enableInput() {
        this.scrollStep = 0;
        if (this.inputEnabled) {
            return;
        }
        this.inputEnabled = true;
    }

    /**
     * Clears inputEnabled and leaves scrollStep unchanged.
     */
    public final void disableInput() {
        if (!this.inputEnabled) {
            return;
        }
        this.inputEnabled = false;
    }

    static {
        itemCount = GameMidlet.heroineNames.length;
        introDone = false;
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        frameCount = 0;
        // The music player is built once at class load and shared by all instances.
        music = new MidiPlayer("/music.mid");
        scrollX = 0;
        scrollDir = 1;
        lastText = "";
        // A lastSelected of -1 never equals a real row, so the first changed label starts the
        // marquee at the left edge moving right.
        lastSelected = -1;
    }
}
