/*
 * Drives the game through the Phone test helper, from the menu into play. Outcomes are forced by
 * burning grid units, moving a bulb onto the player, or setting lives and frames directly. The
 * tests then check the score, level unlocks, pause and menu return, keeping a game across a
 * restart, and flame lighting. Each test begins with Phone.start, and all of them read and write
 * the static state of Game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The game screen's jobs, from New Game to the score, Pause and Continue, and the rules they
 * rest on.
 */
public class GameTest {
    static GameScreen newGame() throws Exception {
        // Two right soft key presses from the starting menu reach the game view.
        Phone.keys(new int[] {Phone.SOFT_RIGHT, Phone.SOFT_RIGHT});
        assertEquals(Game.STATE_VIEW_GAME, Game.screenState);
        return Phone.gameScreen();
    }

    static void burnAll(Grid grid) {
        // burnCell skips units that are not rope, so this burns exactly the rope, and the next
        // tick reveals every piece.
        for (int y = 0; y < grid.getRows(); y++) {
            for (int x = 0; x < grid.getColumns(); x++) {
                grid.burnCell(x, y);
            }
        }
    }

    static void bulbOnFire(Level level) {
        // Puts the bulb at index 1 on the player's position, so the next updates find them
        // together.
        Bulb bulb = (Bulb) level.bulbs.elementAt(1);
        bulb.posX = level.player.posX;
        bulb.posY = level.player.posY;
    }

    @Test
    public void aWonLevelScoresUnlocksTheNextHeroineAndShowsTheTable() throws Exception {
        Phone.start(true);
        GameScreen game = newGame();
        // Status starts at 6 and the first attempt takes one.
        assertEquals("Attempt #1", 5, game.level.status.lives);
        burnAll(game.level.grid);
        Phone.waitFor("the end", () -> game.isOver());
        assertTrue(game.level.hasLivesLeft());
        // Difficulty 0 has 9 pieces worth 900, so this range needs a time bonus of at least 100.
        assertTrue(game.score >= 1000 && game.score <= 3000);
        assertEquals(game.score, Game.lastScores[0]);
        // Winning level index 0 unlocks 0 + 2.
        assertEquals(2, Game.unlockedLevels[0]);
        assertFalse("no Continue for a finished game", Game.inGame);
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(Game.STATE_VIEW_MENU, Game.screenState);
        assertEquals("the high-score table", 13, Phone.menuScreen());
        Phone.keys(new int[] {Phone.SOFT_LEFT, Phone.SOFT_RIGHT});
        // Opening the level list again puts the newly unlocked entry first, and two presses of 8
        // (KEY_NUM8) still leave it at index 1.
        assertEquals(16, Phone.menuScreen());
        assertEquals("the new heroine first", 1,
                     ((Integer) Phone.field(MenuScreen.class, null, "selected")).intValue());
        Phone.keys(new int[] {56, 56});
        assertEquals("two heroines to choose from", 1,
                     ((Integer) Phone.field(MenuScreen.class, null, "selected")).intValue());
    }

    @Test
    public void eachHitCostsALifeAndTheLastOneLosesWithoutUnlocking() throws Exception {
        Phone.start(true);
        GameScreen game = newGame();
        game.level.grid.burnCell(0, 0);
        game.level.status.lives = 2;
        bulbOnFire(game.level);
        Phone.waitFor("a hit", () -> game.level.status.lives == 1);
        assertFalse(game.isOver());
        // (0, 0) was burnt before the hit, and canSpread from (1, 0) leftwards still refuses it.
        assertTrue("the burnt rope stays", !game.level.grid.canSpread(1, 0, 4));
        // Row 54 is the bottom rope row, rows - 1 of the 55 rows.
        assertEquals(54, game.level.player.getPosY());
        bulbOnFire(game.level);
        Phone.waitFor("the end", () -> game.isOver());
        assertFalse(game.level.hasLivesLeft());
        // No pieces were revealed, and a loss gives no time bonus.
        assertEquals(0, game.score);
        assertEquals(1, Game.unlockedLevels[0]);
    }

    @Test
    public void aSlowWinScoresItsPiecesAndUnlocksNoMoreThanFive() throws Exception {
        Phone.start(true);
        Game.unlockedLevels[2] = 5;
        GameScreen game = new GameScreen(2, 4, false);
        game.start();
        // 1000000 frames is 80000 seconds, far past the 400 s at which the bonus reaches 0.
        game.frames = 1000000;
        burnAll(game.level.grid);
        Image screen = Image.createImage(176, 220);
        game.paint(screen.getGraphics());
        game.paint(screen.getGraphics());
        assertTrue(game.isOver());
        assertEquals("25 pieces, no time left to reward", 2500, game.score);
        // min(5, 4 + 2) is 5, and Math.max keeps the 5 that was already set.
        assertEquals(5, Game.unlockedLevels[2]);
    }

    @Test
    public void pauseThenMenuThenContinueResumesTheSameGame() throws Exception {
        Phone.start(true);
        GameScreen game = newGame();
        Phone.key(Phone.SOFT_RIGHT);
        int frames = game.frames;
        Thread.sleep(300);
        // Frames only count while playing, so the count stays still while paused.
        assertEquals("paused", frames, game.frames);
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(Game.STATE_VIEW_MENU, Game.screenState);
        assertTrue(Game.inGame);
        assertEquals(GameMidlet.continueText,
                     GameMidlet.continueLabels[Game.localeIndex]);
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(Game.STATE_VIEW_GAME, Game.screenState);
        assertSame(game, Phone.gameScreen());
        Phone.waitFor("play", () -> game.frames > frames + 2);
    }

    @Test
    public void aKeptGameComesBackAfterARestart() throws Exception {
        Phone.start(true);
        Game.selectedDifficulty = 1;
        Game.unlockedLevels[1] = 2;
        Game.saveSettings();
        Phone.start(false);
        GameScreen game = newGame();
        // Burns the whole top rope row, 44 units wide.
        for (int x = 0; x < 44; x++) {
            game.level.grid.burnCell(x, 0);
        }
        game.level.status.lives = 3;
        // These keys pause, go to the menu, and leave through Exit, which keeps the game.
        Phone.keys(new int[] {Phone.SOFT_RIGHT, Phone.SOFT_LEFT, Phone.SOFT_LEFT, Phone.SOFT_RIGHT});
        assertEquals(Game.STATE_VIEW_EXIT, Game.screenState);
        int frames = game.frames;

        Phone.start(false);
        assertTrue(Game.inGame);
        // These values differ from the kept game, so the assertions below show that the saved
        // record wins over the current selection.
        Game.selectedDifficulty = 2;
        Game.levelIndex = 0;
        Phone.key(Phone.SOFT_RIGHT);
        GameScreen kept = Phone.gameScreen();
        assertEquals(1, kept.difficulty);
        assertEquals(1, Game.activeDifficulty);
        assertEquals(1, kept.levelIndex);
        assertEquals(3, kept.level.status.lives);
        assertTrue(kept.frames >= frames);
        assertFalse(kept.level.grid.canSpread(20, 0, 8));
        // Only row 0 was burnt, so the bottom rope row still spreads.
        assertTrue(kept.level.grid.canSpread(20, 54, 8));
    }

    @Test
    public void theFireLightsOneFlameOnArrivingAtAJunction() throws Exception {
        Phone.start(true);
        Level level = new Level(null, 0, 0, new Status(), true);
        Player fire = level.player;
        // Positions are units shifted left by 10 bits, 1024 to a unit; (14, 35) is one unit above
        // the junction (14, 36) at difficulty 0.
        fire.posX = 14 << 10;
        fire.posY = 35 << 10;
        fire.turnDown();
        level.update();
        assertEquals(0, level.flames.size());
        level.update();
        assertEquals(36, fire.getPosY());
        assertEquals(1, level.flames.size());
        Flame flame = (Flame) level.flames.elementAt(0);
        // The new flame heads down one unit, 1024, per step.
        assertEquals(1024, flame.dy);
        level.update();
        assertEquals("still on the junction", 36, fire.getPosY());
        assertEquals(1, level.flames.size());
        assertEquals(38, flame.getY());
    }
}
