/*
 * Moves one flame across the grid in 10-bit fixed point and burns the cell under it each tick.
 * After a short delay the flame replaces itself with new flames along every open rope except the
 * one behind it. The caller keeps flames in a Vector. Each tick it calls update, which may append
 * children to that same Vector and clear the alive flag, then removes dead flames using isAlive
 * and draws the rest with paint. Drawing and the grid calls both get tile coordinates by shifting
 * the fixed-point position right by 10.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * DOES:
 * Moves and animates a flame along the grid, burns cells and spreads
 * into new flames
 */

public final class Flame {
    Grid grid;
    /**
     * Per-tick step added straight to the fixed-point position, so 1024 moves one grid unit per
     * update and 2048 moves two. Children made in update always move along one axis only.
     */
    int dx;
    int dy;
    // positions are fixed point with 10 fractional bits
    int fixedX;
    int fixedY;
    Image[] frames;
    int frameCount;
    Image shadow;
    /**
     * Counts updates; paint takes it modulo frameCount to pick the animation frame.
     */
    int age;
    boolean alive = true;
    /**
     * Updates left before the flame splits. It counts down from 7 to 0, so the split happens on
     * the eighth update, and every child starts again at 7.
     */
    int spreadDelay = 7;
    /**
     * Decremented on every update. A flame that reaches its split with lifetime 0 or less dies
     * without children, which is what stops the spread.
     */
    int lifetime;
    /**
     * Step given to children: 1024 is one grid unit per update.
     */
    int speed = 1024;

    public Flame(Grid grid, int fromTileX, int fromTileY,
                 int dx, int dy, int lifetime) {
        this.lifetime = lifetime;

        this.grid = grid;
        this.dx = dx;
        this.dy = dy;
        // Shifts the tile into fixed point; tile 5 becomes 5120.
        this.fixedX = fromTileX << 10;
        this.fixedY = fromTileY << 10;

        // These images are read from Player's static fields when the flame is built. frameCount
        // must be positive for paint to pick a frame.
        this.frames = Player.fireFrames;
        this.frameCount = Player.frameCount;
        this.shadow = Player.trailImages[0];
    }

    public final int getX() {
        return this.fixedX >> 10;
    }

    public final int getY() {
        return this.fixedY >> 10;
    }

    public final void paint(Graphics graphics, int width, int height,
                            int columns, int rows) {
        try {
            // Scales before dropping the fraction, which keeps sub-unit precision. With width 176,
            // 44 columns and fixedX 10240 (unit 10): 176*10240/44 = 40960, then 40 pixels.
            int drawX = (width * fixedX / columns) >> 10;
            int drawY = (height * fixedY / rows) >> 10;

            // The shadow is drawn first and one pixel to the right, so the flame image covers most
            // of it.
            graphics.drawImage(this.shadow, drawX + 1, drawY,
                               Graphics.VCENTER | Graphics.HCENTER);

            graphics.drawImage(this.frames[this.age % this.frameCount], drawX,
                               drawY, Graphics.VCENTER | Graphics.HCENTER);
        } catch (Exception e) {
            // Any drawing failure is logged and skipped rather than thrown to the caller.
            Game.logError("CAssistant.Draw()", e);
        }
    }

    public final boolean isAlive() {
        return this.alive;
    }

    public final void update(Vector flames) {
        int tileX = this.fixedX >> 10;
        int tileY = this.fixedY >> 10;

        if (this.grid.isOnGrid(tileX, tileY)) {
            // Bit code of the current heading as passed to canSpread: 1 for negative y, 2 for
            // positive y, 4 for negative x, 8 for positive x. When dx and dy are both 0 the code
            // is 1.
            int direction = 0;

            if (this.dx == 0) {
                if (this.dy > 0) {
                    direction = 2;
                } else {
                    direction = 1;
                }
            } else {
                if (this.dx > 0) {
                    direction = 8;
                } else {
                    direction = 4;
                }
            }

            // At the split the flame always dies. While lifetime remains, it first starts a child
            // on each open side except the one it came from. For example, a flame moving right (dx
            // > 0, dy 0) tries 8, 2 and 1 but not 4. Children start on this tile with the
            // remaining lifetime.
            if (this.spreadDelay == 0) {
                if (this.lifetime > 0) {
                    if (this.dx >= 0) {
                        if (this.grid.canSpread(tileX, tileY, 8)) {
                            flames.addElement(new Flame(this.grid, tileX, tileY,
                                                          this.speed, 0, this.lifetime));
                        }
                    }

                    if (this.dx <= 0) {
                        if (this.grid.canSpread(tileX, tileY, 4)) {
                            flames.addElement(new Flame(this.grid, tileX, tileY,
                                                          -this.speed, 0, this.lifetime));
                        }
                    }

                    if (this.dy >= 0) {
                        if (this.grid.canSpread(tileX, tileY, 2)) {
                            flames.addElement(new Flame(this.grid, tileX, tileY,
                                                          0, this.speed, this.lifetime));
                        }
                    }

                    if (this.dy <= 0) {
                        if (this.grid.canSpread(tileX, tileY, 1)) {
                            flames.addElement(new Flame(this.grid, tileX, tileY,
                                                          0, -this.speed, this.lifetime));
                        }
                    }
                }

                this.alive = false;
            } else {
                // Before the split, the flame dies as soon as its own heading cannot be spread
                // into.
                if (!this.grid.canSpread(tileX, tileY, direction)) {
                    this.alive = false;
                }
            }
        }

        // Movement and burning still happen on the tick the flame dies or when it is off the grid.
        // burnCell gets the tile read before this move.
        this.fixedX += this.dx;
        this.fixedY += this.dy;

        this.grid.burnCell(tileX, tileY);
        this.age += 1;

        // Only decremented, so it can go negative; only its sign at the split matters.
        this.lifetime--;

        if (this.spreadDelay > 0) {
            this.spreadDelay -= 1;
        }
    }
}
