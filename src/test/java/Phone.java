import java.io.File;
import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts GameMidlet in MicroEmulator's headless host, its record stores in files
 * under target/home, and types on the keypad through the game canvas.
 */
final class Phone {
    static final int SOFT_LEFT = -21;
    static final int SOFT_RIGHT = -22;
    static Game game;

    /**
     * Starts the app as after the phone was switched on; clean drops the stored records first.
     */
    static Game start(boolean clean) throws Exception {
        if (clean) {
            // With "--rms file" the record stores live under .microemulator in user.home, so
            // deleting that folder drops every stored record.
            delete(new File(System.getProperty("user.home"), ".microemulator"));
        }
        // A new VM holds the first value of each static; the records hold the rest.
        Game.screenState = Game.STATE_VIEW_MENU;
        Headless.main(new String[] {"--rms", "file", "--usesystemclassloader",
                                    "--propertiesjad", "target/firerope.jad", "GameMidlet"});
        game = ((GameMidlet) MIDletBridge.getCurrentMIDlet()).game;
        // Keys are ignored until the intro is done; it runs once a VM, so a restart finds it done.
        waitFor("the intro", () -> ((Boolean) field(MenuScreen.class, null, "introDone")).booleanValue());
        return game;
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or a missing path, which ends the recursion;
        // children go first because File.delete fails on a non-empty folder.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /**
     * Presses and releases a key, and waits until the game's frame loop has handled both.
     */
    static void key(int keyCode) throws Exception {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
        handled();
    }

    /**
     * Waits until the frame loop has handled the queued keys and painted that frame: its tick
     * counts up after the keys and before the paint, so two more ticks follow the paint. An app
     * that exits paints no more.
     */
    static void handled() throws Exception {
        waitFor("the key", () -> ((Integer) field(Game.class, game, "keyCount")).intValue() == 0);
        // The tick is read only after the key queue is empty, so a tick of 40 here means waiting
        // for 42.
        int tick = ((Integer) field(Game.class, game, "tickCount")).intValue();
        // Without the exit check, a key that quits the app would wait out the full timeout, since
        // no further frame is painted.
        waitFor("its frame", () -> Game.screenState == Game.STATE_VIEW_EXIT
                || ((Integer) field(Game.class, game, "tickCount")).intValue() >= tick + 2);
    }

    static void keys(int[] keyCodes) throws Exception {
        for (int i = 0; i < keyCodes.length; i++) {
            key(keyCodes[i]);
        }
    }

    /**
     * The menu's screen: 18 main menu, 12 settings, 16 level list, 13 scores, 19 reset confirm,
     * 14 help, 15 about, 17 exit confirm.
     */
    static int menuScreen() throws Exception {
        // Read as Number so this holds whatever numeric type the field is declared with.
        return ((Number) field(MenuScreen.class, null, "screenState")).intValue();
    }

    /**
     * A null owner reads a static field.
     */
    static Object field(Class type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static GameScreen gameScreen() throws Exception {
        return (GameScreen) field(Game.class, game, "game");
    }

    /**
     * Polls for up to 20 s: on a busy machine the first MIDI start alone can hold up the frame loop.
     */
    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }
}
