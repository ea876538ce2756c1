/*
 * Checks Grid directly on the 44 x 55 unit board: which units lie on rope, which directions are
 * open, that burnt neighbours stop spreading, and when tick reveals pieces. The phone is started
 * once for the whole class before any Grid is built.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rope lattice's rules, on the 176x220 screen's 44 x 55 units.
 */
public class GridTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start(true);
    }

    /**
     * Counts tiles + 1 junctions on the top row, which is 4, 5 and 6 for difficulties 0, 1 and 2.
     */
    static int junctionsOnTopRow(Grid grid) {
        int count = 0;
        for (int x = 0; x < grid.getColumns(); x++) {
            if (grid.isTileCenter(x, 0)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void ropesRunOnTheBorderAndTheTilesGrowWithDifficulty() {
        Grid grid = new Grid(44, 55, 1);
        // The first and last borders are 0 and the last unit, so both corners are junctions.
        assertTrue(grid.isTileCenter(0, 0) && grid.isTileCenter(43, 54));
        assertTrue(grid.isOpen(0, 0, 2) && grid.isOpen(0, 0, 8));
        assertFalse(grid.isOpen(0, 0, 1) || grid.isOpen(0, 0, 4));
        assertFalse(grid.isOpen(43, 54, 2) || grid.isOpen(43, 54, 8));
        assertTrue(grid.isOnGrid(20, 54) && grid.isOnGrid(43, 20));
        // Along a rope only its own way is open; between the ropes is nothing.
        assertTrue(grid.isOpen(20, 54, 4) && grid.isOpen(20, 54, 8));
        // At difficulty 1 the rope columns are 0, 10, 21, 32 and 43, so unit 20 lies on the bottom
        // rope row only.
        assertFalse(grid.isOpen(20, 54, 1));
        assertFalse(grid.isOnGrid(5, 5) || grid.isOnGrid(44, 0) || grid.isOnGrid(-1, 0));
        assertTrue(junctionsOnTopRow(new Grid(44, 55, 0)) < junctionsOnTopRow(grid));
        assertTrue(junctionsOnTopRow(grid) < junctionsOnTopRow(new Grid(44, 55, 2)));
    }

    @Test
    public void aFlameCannotSpreadOntoBurntRope() {
        Grid grid = new Grid(44, 55, 0);
        assertTrue(grid.canSpread(20, 54, 8));
        grid.burnCell(21, 54);
        assertFalse(grid.canSpread(20, 54, 8));
        assertTrue("burnt rope still carries the fire", grid.isOpen(20, 54, 8));
        assertFalse("no rope that way", grid.canSpread(20, 54, 1));
        // Both of these units are ignored: one is off the board and one lies between ropes, so
        // nothing is revealed.
        grid.burnCell(-3, 60);
        grid.burnCell(5, 5);
        grid.tick();
        assertFalse(grid.isSolved());
    }

    @Test
    public void aTileIsRevealedOnlyWhenAllFourSidesAreBurnt() {
        Grid grid = new Grid(44, 55, 0);
        int right = 1;
        // At difficulty 0 these loops find the first piece's corner at right = 14 and bottom = 18.
        while (!grid.isTileCenter(right, 0)) {
            right++;
        }
        int bottom = 1;
        while (!grid.isTileCenter(0, bottom)) {
            bottom++;
        }
        for (int x = 0; x <= right; x++) {
            grid.burnCell(x, 0);
            grid.burnCell(x, bottom);
        }
        // The sides stop one unit short of the bottom, so the left and right unit at bottom - 1
        // are burnt separately.
        for (int y = 0; y < bottom - 1; y++) {
            grid.burnCell(0, y);
            grid.burnCell(right, y);
        }
        grid.burnCell(0, bottom - 1);
        grid.tick();
        assertFalse("one unit of a side unburnt", grid.revealed[0]);
        grid.burnCell(right, bottom - 1);
        grid.tick();
        assertTrue(grid.revealed[0]);
        // The neighbouring piece shares one burnt side but not the other three.
        assertFalse(grid.revealed[1] || grid.isSolved());
    }

    @Test
    public void theGridIsSolvedOnlyWhenEveryTileIs() {
        Grid grid = new Grid(44, 55, 2);
        for (int y = 0; y < grid.getRows(); y++) {
            for (int x = 0; x < grid.getColumns(); x++) {
                // collect only burns, so the pieces stay hidden until tick runs.
                grid.collect(x, y);
            }
        }
        assertFalse("revealed on the tick", grid.isSolved());
        grid.tick();
        assertTrue(grid.isSolved());
    }
}
