import java.io.IOException;

import javax.microedition.lcdui.Image;

/*
 * DOES:
 * Load and store all of the images for the game
 */

public final class GameImages {
    /**
     * Loaded once when the class is first used. If one file fails, the rest of its group is
     * skipped and those slots stay null, so callers must allow for null images.
     */
    static Image[] fireImages = new Image[6];
    static Image[] bulbImages = new Image[3];
    static Image[] trailImages = new Image[3];

    static {
        try {
            // Trail files are named t1 to t3 and are stored in slots 0 to 2.
            for (int i = 0; i < 3; i++) {
                trailImages[i] = Image.createImage("/p/t" + (i+1) + ".gif");
            }
        } catch (IOException e) {
            // Continue
        }

        try {
            for (int i = 0; i < 3; i++) {
                bulbImages[i] = Image.createImage("/e/" + (i+1) + ".gif");
            }
        } catch (IOException e) {
            // Continue
        }

        try {
            for (int i = 0; i < 6; i++) {
                fireImages[i] = Image.createImage("/p/" + (i+1) + ".gif");
            }
        } catch (IOException e) {
            // Continue
        }
    }

    /**
     * Style indexes above 2 are clamped to the third frame file, so the files n1 to n3 are enough.
     * Returns null if the image cannot be loaded.
     */
    public static final Image loadJunction(int styleIndex) {
        Image strip = null;
        try {
            if (styleIndex > 2) {
                styleIndex = 2;
            }
            strip = Image.createImage("/f/n" + (styleIndex + 1) +
                                      ".gif");
        } catch (IOException e) {
            // Continue
        }
        return strip;
    }

    /**
     * A direction of 0 chooses the horizontal strip, and any other value chooses the vertical
     * strip. The style index is clamped to 2 in the same way as in loadJunction, and the method
     * returns null on failure.
     */
    public static final Image loadRopeStrip(int styleIndex,
                                                int direction) {
        Image strip = null;
        try {
            if (styleIndex > 2) {
                styleIndex = 2;
            }
            strip = Image.createImage("/f/" +
                                      (direction == 0 ? "h" : "v") +
                                      (styleIndex + 1) + ".gif");
        } catch (IOException e) {
            // Continue
        }
        return strip;
    }

    /**
     * Returns the shared array itself, so any change a caller makes affects every user.
     */
    public static final Image[] getFireImages() {
        return fireImages;
    }

    public static final Image[] getBulbImages() {
        return bulbImages;
    }

    public static final Image[] getTrailImages() {
        return trailImages;
    }
}
