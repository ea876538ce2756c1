import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * DOES:
 * Runs a level: the player, the water bulbs and the flames, and their
 * collisions
 */

public final class Level {
    /**
     * Runs one level. Coordinates are grid units, and they are scaled to pixels only when
     * painting.
     */
    Status status;
    Grid grid;
    Player player;
    Vector flames = new Vector();
    Vector bulbs = new Vector();
    int bulbCount = 5;
    int hintTimer;
    /**
     * The junction that the last flame was lit from, as (x << 10) + y, while the fire is on it.
     */
    int flameFrom = -1;

    int ticks;
    Image background;

    private boolean paused = false;

    /**
     * Static fields, so the most recently built Level sets the grid size for every instance.
     */
    private static int columns;
    private static int rows;

    public Level(Image background, int gridDifficulty,
                 int gridSizeOption, Status status, boolean init) {
        // A screen width of 0 means the screen size is not known yet, so a 32x32 default is used;
        // otherwise the grid has a unit every 4 pixels, for example 176/4 = 44 columns.
        if (Game.screenWidth == 0) {
            columns = 32;
            rows = 32;
        } else {
            columns = Game.screenWidth / 4;
            rows = Game.screenHeight / 4;
        }

        this.status = status;
        this.background = background;
        this.bulbCount = 5;

        this.grid = new Grid(columns, rows, gridDifficulty);

        // When init is false, player and bulbs stay null until resetLevel runs, so paint and
        // update would fail.
        if (init) {
            this.resetLevel();
        }
    }

    /**
     * Also used after each hit: it rebuilds the actors, clears the flames and calls status.reset.
     * That call appears to end the attempt, since the hint shows 6 minus lives.
     */
    private final void resetLevel() {
        this.player = new Player(grid, columns / 2, rows - 1);
        this.flames.removeAllElements();
        this.bulbs.removeAllElements();

        // Spreads bulbCount-1 ordinary bulbs along the top row; with 32 columns and 5 bulbs they
        // start at x = 0, 6, 12 and 18. The last bulb is the special one and starts centered.
        for (int i = 0; i < this.bulbCount - 1; i++) {
            this.bulbs.addElement(
                    new Bulb(grid, (columns * i) / this.bulbCount, 0, false));
        }
        this.bulbs.addElement(new Bulb(grid, columns / 2, 0, true));

        this.ticks = 0;
        status.reset();
        hintTimer = 10;
    }

    public final void paint(Graphics graphics, int width, int height) {
        // With no lives left, the whole play area is cleared to black.
        if (status.lives == 0) {
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, width, height);
        } else {
            this.grid.paint(graphics, width, height, background);
            this.player.draw(graphics, width, height, columns, rows);

            int flameIndex;
            Flame flame;

            // Relies on the bulbs vector holding exactly bulbCount elements, which resetLevel
            // guarantees.
            for (int i = 0; i < this.bulbCount; i++) {
                Bulb bulb = (Bulb)this.bulbs.elementAt(i);
                bulb.draw(graphics, width, height, columns, rows);
            }

            for (flameIndex = 0; flameIndex < this.flames.size(); flameIndex++) {
                flame = (Flame)this.flames.elementAt(flameIndex);
                flame.paint(graphics, width, height, columns, rows);
            }

        }

        if (hintTimer > 0) {
            // Attempt number counts up as lives go down; 5 lives shows "#1".
            int tryNumber = 6 - status.lives;
            String s = GameMidlet.attemptText + Integer.toString(tryNumber);

            if (status.lives == 0) {
                s = "";
            }

            // Draws a black shadow and then the red text offset by one pixel.
            graphics.setColor(0x00);
            graphics.drawString(s, (width >> 1), (height >> 1),
                                Graphics.BASELINE | Graphics.HCENTER);
            graphics.setColor(0xFF0000);
           graphics.drawString(s, (width >> 1) + 1, (height >> 1) + 1,
                            Graphics.BASELINE | Graphics.HCENTER);
        }
    }

    /**
     * Returns 1 when the level is finished, either solved or out of lives, and 0 otherwise,
     * including while paused.
     */
    public final int update() {
        if (this.paused) {
            return 0;
        }

        player.move();

        // Arriving on a junction, the fire lights one flame on the unburnt rope ahead. The fire
        // moves half a unit a tick, a flame a whole one, for about two tiles' length.
        int fireX = player.getPosX();
        int fireY = player.getPosY();
        int way = player.velocityX > 0 ? 8 : player.velocityX < 0 ? 4 : player.velocityY > 0 ? 2 : player.velocityY < 0 ? 1 : 0;
        if (!grid.isTileCenter(fireX, fireY)) {
            flameFrom = -1;
        } else if (flameFrom != (fireX << 10) + fireY && grid.canSpread(fireX, fireY, way)) {
            flameFrom = (fireX << 10) + fireY;
            flames.addElement(new Flame(grid, fireX, fireY, player.velocityX * 2,
                                        player.velocityY * 2, 2 * grid.getColumns() / grid.tiles));
        }

        this.grid.tick();

        Flame flame;

        for (int i = 0; i < this.flames.size(); i++) {
            flame = (Flame)this.flames.elementAt(i);
            flame.update(this.flames);

            if (!flame.isAlive()) {
                // The decrement keeps the loop from skipping the element that shifts into the
                // removed slot.
                this.flames.removeElementAt(i--);
            }
        }

        int hits = 0;

        for (int i = 0; i < this.bulbCount; i++) {
            Bulb bulb = (Bulb)bulbs.elementAt(i);
            bulb.move();

                int bulbToPlayerDistX = Math.abs(bulb.getPosX() - player.getPosX());
                int bulbToPlayerDistY = Math.abs(bulb.getPosY() - player.getPosY());

                // A bulb within one grid unit on both axes hits the player and restarts through
                // resetLevel. The loop then carries on over the freshly created bulbs.
                if ((bulbToPlayerDistX <= 1) && (bulbToPlayerDistY <= 1)) {
                    resetLevel();
                }

            for (int j = 0; j < this.flames.size(); j++) {
                Flame burn = (Flame)this.flames.elementAt(j);
                int bulbToFlameDistX = Math.abs(bulb.getPosX() - burn.getX());
                int bulbToFlameDistY = Math.abs(bulb.getPosY() - burn.getY());
                // A bulb puts out any flame within two units on each axis.
                if ((bulbToFlameDistX <= 2) && (bulbToFlameDistY <= 2)) {
                    this.flames.removeElementAt(j);
                    j--;
                }
            }
        }

        this.ticks++;
        if (hintTimer > 0) {
            this.hintTimer--;
        }

        if (isFinished()) {
            return 1;
        }

        return 0;
    }

    public final boolean hasLivesLeft() {
        if (status.lives > 0) {
            return true;
        }

        return false;
    }

    public final void resume() {
        if (!this.paused) {
            return;
        }

        this.paused = false;
    }

    public final void pause() {
        if (this.paused) {
            return;
        }

        this.paused = true;
    }

    public final void moveUp() {
        player.turnUp();
    }

    public final void moveDown() {
        player.turnDown();
    }

    public final void moveLeft() {
        player.turnLeft();
    }

    public final void moveRight() {
        player.turnRight();
    }

    public final boolean isFinished() {
        if ((grid.isSolved()) || (status.lives <= 0)) {
           return true;
        }

       return false;
    }
}
