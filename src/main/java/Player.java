/*
 * Moves the player's marker across a Grid in fixed point with 10 fractional bits, half a tile per
 * move at turnSpeed 512. A turn method stores a direction bit (1 up, 2 down, 4 left, 8 right),
 * which move applies where the grid reports that side open. Each move also collects at the tile it
 * started in and records the new position in a 10-entry ring, which draw uses for a short trail.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player {
    Grid grid;
    int velocityX, velocityY;
    byte turnRequest = 0;
    // positions are fixed-point values with 10 fractional bits
    int posX, posY;
    public static Image[] fireFrames;
    public static int frameCount;
    int tick;
    int trailLength = 10;
    int trailIndex = 0;
    /**
     * Static, so shared by all Player instances; each entry packs x in quarter tiles shifted left
     * 10, with y in quarter tiles in the low 10 bits.
     */
    public static int[] trail = new int[10];
    public static Image[] trailImages = null;
    int turnCooldown = 0;
    int turnSpeed = 512;


    public Player(Grid grid, int startTileX, int startTileY) {
        this.grid = grid;
        velocityX = 0;
        velocityY = 0;
        posX = startTileX << 10;
        posY = startTileY << 10;
        if (fireFrames == null) { fireFrames = GameImages.getFireImages(); }
        frameCount = fireFrames.length;
        trailImages = GameImages.getTrailImages();
        for (int i = 0; i < trailLength; i++) { trail[i] = (posX >> 8 << 10) + (posY >> 8); }
    }

    public final int getPosX() { return posX >> 10; }

    public final int getPosY() { return posY >> 10; }

    public final void draw(Graphics g, int screenW, int screenH, int worldW, int worldH) {
        try {
            // Walks from the newest entry and then from the oldest onward, so i 8 and 9 are the
            // third and second newest points, the only two drawn.
            int k = trailIndex;
            for (int i = 0; i < trailLength; i++) {
                int trailX = trail[k] >> 10;
                int trailY = trail[k] & 1023;
                // Converts quarter tiles to pixels: packed x 14 (3.5 tiles) with screenW 240 and
                // worldW 12 gives 1 + (280 >> 2) = 71.
                trailX = 1 + (trailX * screenW / worldW >> 2);
                trailY = trailY * screenH / worldH >> 2;
                if (i == 8) { g.drawImage(trailImages[2], trailX, trailY, Graphics.HCENTER | Graphics.VCENTER); }
                else if (i == 9) { g.drawImage(trailImages[1], trailX, trailY, Graphics.HCENTER | Graphics.VCENTER); }
                k++;
                if (k >= trailLength) { k = 0; }
            }
            int drawX = screenW * posX / worldW >> 10;
            int drawY = screenH * posY / worldH >> 10;
            g.drawImage(trailImages[0], drawX + 1, drawY, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(fireFrames[tick % frameCount], drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
        } catch (Exception ex) { Game.logError("CPlayer.Draw()", ex); }
    }

    public final void move() {
        int tileX = posX >> 10;
        int tileY = posY >> 10;
        if (velocityX > 0 && !grid.isOpen(tileX, tileY, 8)) velocityX = 0;
        if (velocityX < 0 && !grid.isOpen(tileX, tileY, 4)) velocityX = 0;
        if (velocityY > 0 && !grid.isOpen(tileX, tileY, 2)) velocityY = 0;
        if (velocityY < 0 && !grid.isOpen(tileX, tileY, 1)) velocityY = 0;
        if (turnRequest != 0) {
            // A pending turn waits until the current tile is open on that side; it isn't cleared
            // here, so it is retried each move.
            if (grid.isOpen(tileX, tileY, turnRequest)) {
                switch (turnRequest) {
                    case 1: velocityX = 0; velocityY = -turnSpeed; break;
                    case 2: velocityX = 0; velocityY = turnSpeed; break;
                    case 4: velocityX = -turnSpeed; velocityY = 0; break;
                    case 8: velocityX = turnSpeed; velocityY = 0; break;
                }
            }
        } else if (grid.isTileCenter(tileX, tileY) && turnCooldown == 0) {
            velocityX = 0;
            velocityY = 0;
            turnCooldown = 3;
        }
        posX += velocityX;
        posY += velocityY;
        grid.collect(tileX, tileY);
        tick++;
        if (turnCooldown > 0) turnCooldown--;
        trailIndex++;
        if (trailIndex >= trailLength) trailIndex = 0;
        // posX 3584 and posY 2048 pack to (14 << 10) + 8 = 14344; draw unpacks them with >> 10 and
        // & 1023.
        trail[trailIndex] = (posX >> 8 << 10) + (posY >> 8);
    }

    public final void turnUp() { turnRequest = 1; }

    public final void turnDown() { turnRequest = 2; }

    public final void turnLeft() { turnRequest = 4; }

    public final void turnRight() { turnRequest = 8; }
}
