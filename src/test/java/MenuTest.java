/*
 * Drives MenuScreen through key presses on the simulated phone. The tests check screen numbers,
 * private fields read through Phone.field, the active labels and the settings record in RMS. Key
 * codes are MIDP values: 50, 52, 53, 54 and 56 are KEY_NUM2, KEY_NUM4, KEY_NUM5, KEY_NUM6 and
 * KEY_NUM8, and 42 is KEY_STAR. Most tests start with Phone.start(true); the score-table test
 * calls Game directly after resetScores, and all of them share the static state of Game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.Properties;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The menu's jobs: navigation, Settings, Hi-Scores, Help and About, sound, Exit, and what RMS
 * keeps across a restart.
 */
public class MenuTest {
    /**
     * The five scores resetScores leaves in a table, highest first.
     */
    static final int[] DEFAULT_TABLE = {3000, 2500, 2000, 1500, 1000};

    @Test
    public void menuOpensEachScreenAndGoesBack() throws Exception {
        Phone.start(true);
        assertEquals(18, Phone.menuScreen());
        Phone.keys(new int[] {56, Phone.SOFT_RIGHT});
        assertEquals("8 then select: Settings", 12, Phone.menuScreen());
        Phone.keys(new int[] {Phone.SOFT_LEFT, 56, 53});
        assertEquals("back, 8, then 5: Hi-Scores", 13, Phone.menuScreen());
        Phone.keys(new int[] {Phone.SOFT_LEFT, 56, Phone.SOFT_RIGHT});
        assertEquals(14, Phone.menuScreen());

        // Help scrolls while 8 is held, and stops on release.
        Phone.game.keyPressed(56);
        Thread.sleep(600);
        Object menu = Phone.field(Game.class, Phone.game, "menu");
        int held = ((Integer) Phone.field(MenuScreen.class, menu, "scrollOffset")).intValue();
        assertTrue(held > 0);
        Phone.game.keyReleased(56);
        // Waits for the release to be handled, so the offset read next is final.
        Phone.handled();
        int released = ((Integer) Phone.field(MenuScreen.class, menu, "scrollOffset")).intValue();
        Thread.sleep(300);
        assertEquals(released, ((Integer) Phone.field(MenuScreen.class, menu, "scrollOffset")).intValue());

        Phone.keys(new int[] {Phone.SOFT_LEFT, 56, Phone.SOFT_RIGHT});
        assertEquals(15, Phone.menuScreen());
        Properties jad = new Properties();
        // Needs the built descriptor in target, so the test runs only after packaging.
        jad.load(new FileInputStream("target/firerope.jad"));
        assertTrue("About ends with the descriptor's version",
                   GameMidlet.aboutText.endsWith(" " + jad.getProperty("MIDlet-Version")));

        // Back on About, 8 wraps to the top; 2 from the top wraps to About.
        Phone.keys(new int[] {Phone.SOFT_LEFT, 56, 50, Phone.SOFT_RIGHT});
        assertEquals(15, Phone.menuScreen());
        Phone.keys(new int[] {Phone.SOFT_LEFT, 56, Phone.SOFT_RIGHT});
        assertEquals("New Game: the level list", 16, Phone.menuScreen());
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(18, Phone.menuScreen());
    }

    @Test
    public void settingsChangeDifficultySoundAndEveryLabel() throws Exception {
        Phone.start(true);
        Phone.keys(new int[] {56, Phone.SOFT_RIGHT});
        assertEquals(0, Game.selectedDifficulty);
        Phone.keys(new int[] {Phone.SOFT_RIGHT, 54, 53});
        // Three raises over three difficulties come back to 0.
        assertEquals("change, 6 and 5 raise it, wrapping", 0, Game.selectedDifficulty);
        Phone.key(52);
        assertEquals("4 lowers it, wrapping", 2, Game.selectedDifficulty);

        Phone.keys(new int[] {56, Phone.SOFT_RIGHT});
        assertFalse(Game.soundOn);
        Phone.key(52);
        assertTrue(Game.soundOn);

        Phone.key(56);
        // language % 5 follows the locale index through 1, 2, 3, 4 and back to 0.
        for (int language = 1; language <= 5; language++) {
            Phone.key(Phone.SOFT_RIGHT);
            int index = language % 5;
            assertEquals(index, Game.localeIndex);
            String[][] labels = {
                {GameMidlet.newGameText, GameMidlet.newGameLabels[index]},
                {GameMidlet.settingsText, GameMidlet.settingsLabels[index]},
                {GameMidlet.hiScoresText, GameMidlet.hiScoreLabels[index]},
                {GameMidlet.helpTitle, GameMidlet.helpLabels[index]},
                {GameMidlet.aboutTitle, GameMidlet.aboutLabels[index]},
                {GameMidlet.continueText, GameMidlet.continueLabels[index]},
                {GameMidlet.exitText, GameMidlet.exitLabels[index]},
                {GameMidlet.selectText, GameMidlet.selectLabels[index]},
                {GameMidlet.backText, GameMidlet.backLabels[index]},
                {GameMidlet.doneText, GameMidlet.doneLabels[index]},
                {GameMidlet.changeText, GameMidlet.changeLabels[index]},
                {GameMidlet.menuText, GameMidlet.menuLabels[index]},
                {GameMidlet.difficultyText, GameMidlet.difficultyLabels[index]},
                {GameMidlet.soundText, GameMidlet.soundLabels[index]},
                {GameMidlet.languageText, GameMidlet.languageLabels[index]},
                {GameMidlet.lastGameText, GameMidlet.lastGameLabels[index]},
                {GameMidlet.congratulationsText, GameMidlet.congratulationsLabels[index]},
                {GameMidlet.tryAgainText, GameMidlet.tryAgainLabels[index]},
                {GameMidlet.scoreText, GameMidlet.scoreLabels[index]},
                {GameMidlet.resetText, GameMidlet.resetLabels[index]},
                {GameMidlet.pauseText, GameMidlet.pauseLabels[index]},
                {GameMidlet.confirmText, GameMidlet.confirmLabels[index]},
                {GameMidlet.yesText, GameMidlet.yesLabels[index]},
                {GameMidlet.noText, GameMidlet.noLabels[index]},
            };
            for (int i = 0; i < labels.length; i++) {
                // Every shown text must equal the label at the current index in its table.
                assertEquals(labels[i][1], labels[i][0]);
            }
            assertTrue(GameMidlet.aboutText.startsWith(GameMidlet.aboutTexts[index]));
        }
        Phone.key(52);
        assertEquals("4 steps back from EN to IT", 4, Game.localeIndex);
        assertEquals("Nuova Partita", GameMidlet.newGameText);
    }

    @Test
    public void hiScoresSwitchTablesAndResetAfterConfirm() throws Exception {
        Phone.start(true);
        // 2200 ranks third in the default table, as checked after the cancelled reset.
        Game.recordScore(2200, 1);
        Game.unlockedLevels[1] = 3;
        Phone.keys(new int[] {56, 56, Phone.SOFT_RIGHT});
        assertEquals(13, Phone.menuScreen());
        Object menu = Phone.field(Game.class, Phone.game, "menu");
        Phone.key(54);
        assertEquals(1, ((Integer) Phone.field(MenuScreen.class, menu, "selectedIndex")).intValue());
        Phone.keys(new int[] {52, 52});
        // 4 from index 1 goes to 0 and then wraps to 2.
        assertEquals(2, ((Integer) Phone.field(MenuScreen.class, menu, "selectedIndex")).intValue());

        Phone.key(Phone.SOFT_RIGHT);
        assertEquals("Reset asks first", 19, Phone.menuScreen());
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(13, Phone.menuScreen());
        assertEquals(2200, Game.highScores[1][2]);
        // Confirming with a second right soft key empties the selected table, clears its last
        // score and locks the levels again.
        Phone.keys(new int[] {Phone.SOFT_RIGHT, Phone.SOFT_RIGHT});
        assertEquals(13, Phone.menuScreen());
        assertArrayEquals(DEFAULT_TABLE, Game.highScores[1]);
        assertEquals(0, Game.lastScores[1]);
        assertEquals(1, Game.unlockedLevels[1]);
    }

    @Test
    public void scoreTableKeepsTheBestFiveInOrder() {
        Game.resetScores();
        Game.recordScore(2200, 0);
        assertArrayEquals(new int[] {3000, 2500, 2200, 2000, 1500}, Game.highScores[0]);
        assertEquals(2200, Game.lastScores[0]);
        Game.recordScore(1500, 0);
        Game.recordScore(900, 0);
        // 1500 only ties the lowest entry, so it stays out, yet lastScores still takes the latest
        // score.
        assertArrayEquals("the lowest entry or below stays out",
                          new int[] {3000, 2500, 2200, 2000, 1500}, Game.highScores[0]);
        assertEquals(900, Game.lastScores[0]);
        Game.recordScore(3100, 0);
        // A new best score pushes the lowest entry out of the table.
        assertArrayEquals(new int[] {3100, 3000, 2500, 2200, 2000}, Game.highScores[0]);
    }

    @Test
    public void starTogglesTheMusic() throws Exception {
        Phone.start(true);
        Object music = Phone.field(MenuScreen.class, null, "music");
        // Music is expected to be playing after a fresh start with sound on.
        Phone.waitFor("the music", () -> ((MidiPlayer) music).isPlaying());
        Phone.key(42);
        assertFalse(Game.soundOn);
        Phone.waitFor("silence", () -> !((MidiPlayer) music).isPlaying());
        Phone.key(42);
        assertTrue(Game.soundOn);
    }

    @Test
    public void exitAsksThenStoresTheSettings() throws Exception {
        Phone.start(true);
        // These keys change the language to index 1 and come back to the menu, as the restart
        // check confirms.
        Phone.keys(new int[] {56, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, 56, 56, Phone.SOFT_RIGHT,
                              Phone.SOFT_LEFT});
        Game.recordScore(2700, 1);
        Game.selectedDifficulty = 1;
        Phone.keys(new int[] {Phone.SOFT_LEFT, Phone.SOFT_LEFT});
        assertEquals("No keeps the menu", 18, Phone.menuScreen());
        Phone.keys(new int[] {Phone.SOFT_LEFT, Phone.SOFT_RIGHT});
        assertEquals(Game.STATE_VIEW_EXIT, Game.screenState);

        // The values in memory are changed so the restart below can show that the stored ones are
        // loaded.
        Game.selectedDifficulty = 0;
        Game.localeIndex = 0;
        Game.resetScores();
        Phone.start(false);
        assertEquals(1, Game.selectedDifficulty);
        assertEquals(1, Game.localeIndex);
        assertEquals(GameMidlet.newGameLabels[1], GameMidlet.newGameText);
        assertEquals(2700, Game.highScores[1][1]);
    }

    @Test
    public void aWrongSizedRecordGivesDefaultsAndTheLocaleLanguage() throws Exception {
        Phone.start(true);
        Game.selectedDifficulty = 2;
        Game.saveSettings();
        RecordStore store = RecordStore.openRecordStore("TLM_REEF_Revealed_Settings", false);
        // A 45-byte record has the wrong size, so the restart must fall back to the defaults.
        store.setRecord(1, new byte[45], 0, 45);
        store.closeRecordStore();
        System.setProperty("microedition.locale", "de-DE");
        try {
            Phone.start(false);
        } finally {
            // The property is cleared even if the start fails, so later tests do not see the
            // German locale.
            System.clearProperty("microedition.locale");
        }
        assertEquals(0, Game.selectedDifficulty);
        assertEquals(2, Game.localeIndex);
        assertEquals("Neues Spiel", GameMidlet.newGameText);
        store = RecordStore.openRecordStore("TLM_REEF_Revealed_Settings", false);
        // The default settings are saved again at their full size of 46 bytes.
        assertEquals("the defaults are written back", 46, store.getRecordSize(1));
        store.closeRecordStore();
    }
}
