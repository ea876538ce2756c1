/*
 * Moves and draws one enemy on a Grid. Its position is fixed point with 10 fractional bits, so
 * getPosX and getPosY return whole tiles. A patrolling bulb circles the grid's outer edge. Any
 * other bulb picks at random among the open perpendicular exits each time it reaches a tile center
 * in a new cell.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bulb {
Grid map;
int velocityX, velocityY;
int posX, posY;
int lastCellX = -1, lastCellY = -1;
/**
 * Shared by all bulbs and cleared before each choice is built.
 */
private static Vector pendingMoves = new Vector();
private static Random random = new Random();
boolean canMoveDown = true;
Image[] sprites;
int spriteCount, animFrame;
boolean patrolling = true;
/**
 * Fixed-point step per move is 400/1024 of a tile: from tile 3 (3072), three moves right reach
 * 4272, which is tile 4.
 */
int speed = 400;
public Bulb(Grid map, int startX, int startY, boolean patrolling) {
this.patrolling = patrolling;
this.velocityX = this.velocityY = 0;
if (this.patrolling) {
this.velocityX = (-this.speed);
}
this.map = map;
this.posX = startX << 10;
this.posY = startY << 10;
this.sprites = GameImages.getBulbImages();
this.spriteCount = this.sprites.length;
// Seeds the frame counter from the start column, so bulbs in different columns usually show
// different frames; startX 2 gives 2048 * 37 = 75776.
this.animFrame = (this.posX * 37);
}
public final int getPosX() {
return (this.posX >> 10);
}
public final int getPosY() {
return (this.posY >> 10);
}
public final void draw(Graphics g, int width, int height, int columns, int rows) {
try {
int px = width * this.posX / columns >> 10;
int py = height * this.posY / rows >> 10;
g.drawImage(this.sprites[this.animFrame % this.spriteCount], px, py, Graphics.HCENTER | Graphics.VCENTER);
} catch (Exception ex) {
Game.logError("CEnemy.Draw()", ex);
}
}
public final void move() {
int mposx = this.posX >> 10;
int mposy = this.posY >> 10;
if (mposy == 0) {
// canMoveDown flips at the top and bottom rows, so vertical choices sweep down to the bottom and
// then back up.
this.canMoveDown = true;
}
if (mposy == map.getRows() - 1) {
this.canMoveDown = false;
}
if (patrolling) {
// Corner rules: top-left heads down, bottom-left heads right, bottom-right heads up and top-right
// heads left; elsewhere the velocity is kept.
if (mposx == 0 && mposy == 0) {
this.velocityY = (this.speed);
this.velocityX = (0);
} else if (mposx == 0 && mposy == map.getRows() - 1) {
this.velocityY = (0);
this.velocityX = (this.speed);
} else if (mposx == map.getColumns() - 1 && mposy == map.getRows() - 1) {
this.velocityY = (-this.speed);
this.velocityX = (0);
} else if (mposx == map.getColumns() - 1 && mposy == 0) {
this.velocityY = (0);
this.velocityX = (-this.speed);
}
} else if ((map.isTileCenter(mposx, mposy)
|| (this.velocityX == 0 && this.velocityY == 0))
&& (this.lastCellX != mposx || this.lastCellY != mposy)) {
pendingMoves.removeAllElements();
this.lastCellX = mposx;
this.lastCellY = mposy;
// Only exits perpendicular to the current motion are offered, and with no open choice the bulb
// keeps its velocity.
if (this.velocityX == 0) {
if (map.isOpen(mposx, mposy, 8)) {
pendingMoves.addElement(new Integer(0));
}
if (map.isOpen(mposx, mposy, 4)) {
pendingMoves.addElement(new Integer(1));
}
}
if (this.velocityY == 0) {
boolean downdoor = map.isOpen(mposx, mposy, 2);
boolean topdoor = map.isOpen(mposx, mposy, 1);
if (downdoor && this.canMoveDown) {
pendingMoves.addElement(new Integer(2));
}
if (topdoor && !this.canMoveDown) {
pendingMoves.addElement(new Integer(3));
}
}
if (pendingMoves.size() > 0) {
int index = Math.abs(random.nextInt()) % pendingMoves.size();
int newpath = ((Integer) pendingMoves.elementAt(index)).intValue();
switch (newpath) {
case 0:
this.velocityX = (this.speed);
this.velocityY = (0);
break;
case 1:
this.velocityX = (-this.speed);
this.velocityY = (0);
break;
case 2:
this.velocityX = (0);
this.velocityY = (this.speed);
break;
case 3:
this.velocityX = (0);
this.velocityY = (-this.speed);
break;
}
}
}
this.animFrame++;
this.posX += this.velocityX;
this.posY += this.velocityY;
}
}
