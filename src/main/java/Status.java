/*
 * DOES:
 * Counts the lives of a level; every attempt, the first one included, takes one
 */

public final class Status {
    /**
     * Six, so the first attempt already starts with 5 lives left.
     */
    int lives = 6;

    public final void reset() {
        lives--;
    }
}
