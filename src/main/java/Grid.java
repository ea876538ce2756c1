/*
 * Models a lattice of columns x rows units in which only units on a rope column or a rope row
 * belong to the grid. The rope lines sit at tiles + 1 evenly spread borders, dividing the picture
 * into tiles x tiles pieces. burnCell marks rope units, canSpread tells a caller whether the next
 * unit along an open rope is still unburnt, and tick reveals every piece whose four border lines
 * are fully burnt; isSolved holds once all pieces are revealed. paint greys out hidden pieces and
 * draws the unburnt rope. writeState and readState stream the burnt flags and then the revealed
 * flags, so both grids must have the same size and difficulty.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * DOES:
 * The rope lattice over the hidden picture: tiles x tiles pieces, a rope along
 * every tile border, the burnt rope and the revealed pieces
 */

public final class Grid {
    int columns;
    int rows;
    /**
     * Pieces across and down; 3, 4 or 5 for the difficulties 0 to 2.
     */
    int tiles;
    /**
     * Unit columns and rows of the tile borders, tiles + 1 of each, from 0 to columns - 1 and
     * rows - 1.
     */
    int[] borderX;
    int[] borderY;
    boolean[] ropeColumn;
    boolean[] ropeRow;
    boolean[] burnt;
    boolean[] revealed;
    Image horizontal, vertical, junction;

    public Grid(int columns, int rows, int difficulty) {
        this.columns = columns;
        this.rows = rows;
        this.tiles = 3 + difficulty;
        this.borderX = new int[tiles + 1];
        this.borderY = new int[tiles + 1];
        this.ropeColumn = new boolean[columns];
        this.ropeRow = new boolean[rows];
        for (int i = 0; i <= tiles; i++) {
            // Integer division spreads the borders from 0 to the last unit. With 44 columns and 3
            // tiles, borderX is 0, 14, 28, 43; with 55 rows, borderY is 0, 18, 36, 54.
            borderX[i] = i * (columns - 1) / tiles;
            borderY[i] = i * (rows - 1) / tiles;
            ropeColumn[borderX[i]] = true;
            ropeRow[borderY[i]] = true;
        }
        // The burnt flags are indexed y * columns + x, one per unit, including units that are not
        // on rope.
        this.burnt = new boolean[columns * rows];
        this.revealed = new boolean[tiles * tiles];
        this.horizontal = GameImages.loadRopeStrip(difficulty, 0);
        this.vertical = GameImages.loadRopeStrip(difficulty, 1);
        this.junction = GameImages.loadJunction(difficulty);
    }

    public final int getColumns() {
        return columns;
    }

    public final int getRows() {
        return rows;
    }

    public final boolean isOnGrid(int x, int y) {
        // The bounds are checked first, so the rope arrays are never indexed out of range.
        return x >= 0 && y >= 0 && x < columns && y < rows
               && (ropeColumn[x] || ropeRow[y]);
    }

    public final boolean isTileCenter(int x, int y) {
        // True only where a rope column crosses a rope row, for example (0, 0) or (14, 18) at
        // difficulty 0.
        return isOnGrid(x, y) && ropeColumn[x] && ropeRow[y];
    }

    /**
     * Direction bits are 1 up, 2 down, 4 left and 8 right; a move across stays on the rope row,
     * a move up or down on the rope column.
     */
    public final boolean isOpen(int x, int y, int dir) {
        // A junction is open along both axes. Burnt state is not consulted here, so burnt rope
        // stays open.
        if (!isOnGrid(x, y)) {
            return false;
        }
        switch (dir) {
            case 1: return ropeColumn[x] && y > 0;
            case 2: return ropeColumn[x] && y < rows - 1;
            case 4: return ropeRow[y] && x > 0;
            case 8: return ropeRow[y] && x < columns - 1;
        }
        return false;
    }

    public final boolean canSpread(int x, int y, int dir) {
        if (!isOpen(x, y, dir)) {
            return false;
        }
        // The neighbour is in range, because isOpen has already checked the edge in that
        // direction. Any dir other than 1, 2, 4 or 8 fails in isOpen.
        int nx = x + (dir == 8 ? 1 : (dir == 4 ? -1 : 0));
        int ny = y + (dir == 2 ? 1 : (dir == 1 ? -1 : 0));
        return !burnt[ny * columns + nx];
    }

    public final void burnCell(int x, int y) {
        // Units that are off the board or between ropes are ignored, so burning a whole rectangle
        // marks only the rope.
        if (isOnGrid(x, y)) {
            burnt[y * columns + x] = true;
        }
    }

    public final void collect(int x, int y) {
        burnCell(x, y);
    }

    /**
     * Reveals each piece whose four sides are burnt from corner to corner.
     */
    public final void tick() {
        for (int j = 0; j < tiles; j++) {
            for (int i = 0; i < tiles; i++) {
                // Each side runs from corner to corner inclusive, so the shared junctions must be
                // burnt too. Pieces are only ever set revealed here, never hidden again.
                if (!revealed[j * tiles + i]
                        && isBurnt(borderX[i], borderY[j], borderX[i + 1], borderY[j])
                        && isBurnt(borderX[i], borderY[j + 1], borderX[i + 1], borderY[j + 1])
                        && isBurnt(borderX[i], borderY[j], borderX[i], borderY[j + 1])
                        && isBurnt(borderX[i + 1], borderY[j], borderX[i + 1], borderY[j + 1])) {
                    revealed[j * tiles + i] = true;
                }
            }
        }
    }

    private final boolean isBurnt(int x1, int y1, int x2, int y2) {
        // Callers pass a single row or column with x1 <= x2 and y1 <= y2, which holds because the
        // borders increase.
        for (int y = y1; y <= y2; y++) {
            for (int x = x1; x <= x2; x++) {
                if (!burnt[y * columns + x]) {
                    return false;
                }
            }
        }
        return true;
    }

    public final boolean isSolved() {
        for (int i = 0; i < revealed.length; i++) {
            if (!revealed[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unit (x, y) sits at pixel (x * width / columns, y * height / rows), as the actors draw.
     */
    public final void paint(Graphics g, int width, int height, Image background) {
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x404040);
        for (int j = 0; j < tiles; j++) {
            for (int i = 0; i < tiles; i++) {
                if (!revealed[j * tiles + i]) {
                    // Units scale to pixels. With width 176 and 44 columns, border 14 starts at x
                    // 56.
                    int left = borderX[i] * width / columns;
                    int top = borderY[j] * height / rows;
                    // The last pieces reach the screen's edge, past the outer rope.
                    int right = i + 1 == tiles ? width : borderX[i + 1] * width / columns;
                    int bottom = j + 1 == tiles ? height : borderY[j + 1] * height / rows;
                    g.fillRect(left, top, right - left, bottom - top);
                }
            }
        }
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                if (isOnGrid(x, y) && !burnt[y * columns + x]) {
                    // A rope column takes the vertical strip, or the junction where it meets a
                    // rope row; any other on-grid unit lies on a rope row only and takes the
                    // horizontal strip.
                    Image strip = ropeColumn[x] ? (ropeRow[y] ? junction : vertical) : horizontal;
                    g.drawImage(strip, x * width / columns, y * height / rows,
                                Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    public final void writeState(DataOutputStream out) throws IOException {
        // The record holds columns * rows flags followed by tiles * tiles flags; for example, 44 x
        // 55 at difficulty 0 gives 2420 + 9.
        for (int i = 0; i < burnt.length; i++) {
            out.writeBoolean(burnt[i]);
        }
        for (int i = 0; i < revealed.length; i++) {
            out.writeBoolean(revealed[i]);
        }
    }

    public final void readState(DataInputStream in) throws IOException {
        for (int i = 0; i < burnt.length; i++) {
            burnt[i] = in.readBoolean();
        }
        for (int i = 0; i < revealed.length; i++) {
            revealed[i] = in.readBoolean();
        }
    }
}
