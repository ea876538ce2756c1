/*
 * Wraps one Level in a play, pause and over state machine. While playing, each paint call counts a
 * frame and advances the level one step, and the first update that returns 1 triggers finish.
 * finish turns the revealed pieces and the frame count into a score, records it, unlocks the next
 * level on a win and saves the settings. handleKey maps keys to rope moves or state changes and
 * returns a menu action code, or 0 when there is none. writeState and readState must keep the same
 * field order, because readState rebuilds the level through load before it overwrites the lives,
 * the frames and the grid.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * DOES:
 * The game screen: plays a level on the chosen heroine's picture, pauses it
 * and shows the score once the level is over
 */

public final class GameScreen {
    static final int STATE_PLAY = 1;
    static final int STATE_PAUSE = 2;
    static final int STATE_OVER = 3;

    int difficulty;
    int levelIndex;
    Level level;
    /**
     * A new screen starts paused, so it draws the pause box until start is called.
     */
    int state = STATE_PAUSE;
    /**
     * Frames played, 80 ms each; the time taken counts towards the score.
     */
    int frames;
    /**
     * Set only by finish; it stays 0 while the level is running.
     */
    int score;

    /**
     * With restore set, Game calls readState next, which builds the level again from the record.
     */
    public GameScreen(int difficulty, int levelIndex, boolean restore) {
        load(difficulty, levelIndex);
    }

    /**
     * The picture path is built from the 1-based level number, so levelIndex 0 loads /h/1.gif. If
     * loading throws, the error is logged and a null picture goes to Level. A fresh Status starts
     * at 6 lives on every load, so readState must overwrite it after load has run.
     */
    private final void load(int difficulty, int levelIndex) {
        this.difficulty = difficulty;
        this.levelIndex = levelIndex;
        Image picture = null;
        try {
            picture = Image.createImage("/h/" + (levelIndex + 1) + ".gif");
        } catch (IOException e) {
            Game.logError("GameScreen.load()", e);
        }
        this.level = new Level(picture, difficulty, difficulty, new Status(), true);
    }

    public final void start() {
        // A finished level is never resumed. Calling start while already playing calls
        // level.resume again.
        if (state != STATE_OVER) {
            state = STATE_PLAY;
            level.resume();
        }
    }

    public final void pause() {
        // Only a running game pauses, so pausing twice or after the end changes nothing.
        if (state == STATE_PLAY) {
            state = STATE_PAUSE;
            level.pause();
        }
    }

    public final boolean isOver() {
        return state == STATE_OVER;
    }

    public final void paint(Graphics g) {
        if (state == STATE_PLAY) {
            // Frames are counted before the update, so the frame that ends the level is included
            // in the time bonus.
            frames++;
            if (level.update() == 1) {
                // finish runs before the switch below, so the same call already draws the score
                // box.
                finish();
            }
        }
        level.paint(g, Game.screenWidth, Game.screenHeight);
        switch (state) {
            case STATE_PLAY:
                Game.drawBannerText(g, "", GameMidlet.pauseText);
                break;
            case STATE_PAUSE:
                drawBox(g, GameMidlet.pauseText, "", "");
                Game.drawBannerText(g, GameMidlet.menuText, GameMidlet.continueText);
                break;
            case STATE_OVER:
                // This is the same hasLivesLeft test that finish uses to decide the time bonus, so
                // the title always agrees with the score.
                drawBox(g, level.hasLivesLeft() ? GameMidlet.congratulationsText
                                                : GameMidlet.tryAgainText,
                        GameMidlet.scoreText, Integer.toString(score));
                Game.drawBannerText(g, "", GameMidlet.continueText);
                break;
        }
    }

    private final void drawBox(Graphics g, String title, String line1, String line2) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(255, 255, 255);
        // The box runs from x 10 to width - 10 and is three text lines plus 10 pixels high. With a
        // 12-pixel font it is 46 pixels high, and its lines sit at y 75, 87 and 99.
        g.fillRect(10, 70, Game.screenWidth - 20, 3 * font.getHeight() + 10);
        g.setColor(4, 7, 137);
        g.drawRect(10, 70, Game.screenWidth - 20, 3 * font.getHeight() + 10);
        g.drawString(title, Game.screenWidth / 2, 75, Graphics.TOP | Graphics.HCENTER);
        g.drawString(line1, Game.screenWidth / 2, 75 + font.getHeight(), Graphics.TOP | Graphics.HCENTER);
        g.drawString(line2, Game.screenWidth / 2, 75 + 2 * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * 100 points a piece revealed; a win adds up to 2000 for speed, 5 fewer for each second.
     */
    private final void finish() {
        state = STATE_OVER;
        boolean won = level.hasLivesLeft();
        int pieces = 0;
        for (int i = 0; i < level.grid.revealed.length; i++) {
            if (level.grid.revealed[i]) {
                pieces++;
            }
        }
        // frames * 80 / 1000 gives whole seconds, which cost 5 points each. For example, 750
        // frames is 60 s, so the bonus is 2000 - 300 = 1700, and 9 pieces add 900 for a score of
        // 2600. From 400 s onward Math.max holds the bonus at 0.
        score = pieces * 100 + (won ? Math.max(0, 2000 - frames * 80 / 1000 * 5) : 0);
        Game.recordScore(score, difficulty);
        if (won) {
            // levelIndex + 2 is the 1-based number of the next level, capped at 5. Math.max never
            // lowers a count that is already unlocked; for example, winning level index 0 makes it
            // at least 2.
            Game.unlockedLevels[difficulty] = Math.max(Game.unlockedLevels[difficulty],
                                                       Math.min(5, levelIndex + 2));
        }
        // The settings are saved now, and a finished game is not offered to Continue.
        Game.inGame = false;
        Game.saveSettings();
    }

    public final int handleKey(int keyCode, int gameAction, boolean pressed) {
        // Releases are ignored, and 0 tells the caller there is no menu action.
        if (!pressed) {
            return 0;
        }
        switch (state) {
            case STATE_PLAY:
                // Each direction is tested on its own, matching either a number key or the game
                // action.
                if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    level.moveUp();
                }
                if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    level.moveDown();
                }
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    level.moveLeft();
                }
                if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    level.moveRight();
                }
                // In play, the right soft key pauses; while paused, it resumes through start.
                if (keyCode == Game.softKeyRight) {
                    pause();
                }
                break;
            case STATE_PAUSE:
                if (keyCode == Game.softKeyRight) {
                    start();
                }
                if (keyCode == Game.softKeyLeft) {
                    return Game.MENU_ACTION_QUIT;
                }
                break;
            case STATE_OVER:
                if (keyCode == Game.softKeyRight) {
                    // Only the right soft key leaves the score box; every other key returns 0.
                    return Game.MENU_ACTION_SCORES;
                }
                break;
        }
        return 0;
    }

    /**
     * The player and the bulbs are not kept: a restored game begins its attempt again.
     */
    public final void writeState(DataOutputStream out) throws IOException {
        // difficulty, levelIndex and lives are stored as single signed bytes, then frames as an
        // int, then the grid flags.
        out.writeByte(difficulty);
        out.writeByte(levelIndex);
        out.writeByte(level.status.lives);
        out.writeInt(frames);
        level.grid.writeState(out);
    }

    public final void readState(DataInputStream in) throws IOException {
        // Java evaluates arguments left to right, so the first byte becomes difficulty and the
        // second levelIndex, matching writeState. load must run first because the grid's array
        // sizes depend on difficulty, and grid.readState fills exactly those sizes.
        load(in.readByte(), in.readByte());
        level.status.lives = in.readByte();
        frames = in.readInt();
        level.grid.readState(in);
        // This makes the game-wide difficulty follow the restored game rather than the current
        // setting.
        Game.activeDifficulty = difficulty;
    }
}
