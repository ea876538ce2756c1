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
            delete(new File(System.getProperty("user.home"), ".microemulator"));
        }
        // A new VM holds the first value of each static; the records hold the rest.
        Game.screenState = Game.STATE_VIEW_MENU;
        Headless.main(new String[] {"--rms", "file", "--usesystemclassloader",
                                    "--propertiesjad", "target/firerope.jad", "GameMidlet"});
        game = ((GameMidlet) MIDletBridge.getCurrentMIDlet()).game;
        Thread.sleep(2000); // the intro's 20 frames
        return game;
    }

    static void delete(File file) {
        File[] children = file.listFiles();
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
        waitFor("the key", () -> ((Integer) field(Game.class, game, "keyCount")).intValue() == 0);
        Thread.sleep(100);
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
        return ((Number) field(MenuScreen.class, null, "screenState")).intValue();
    }

    static Object field(Class type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static Game2 game2() throws Exception {
        return (Game2) field(Game.class, game, "game");
    }

    static void waitFor(String what, Condition condition) throws Exception {
        for (int i = 0; i < 100 && !condition.holds(); i++) {
            Thread.sleep(50);
        }
        if (!condition.holds()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }
}
