/*
 * Runs the MIDlet's one canvas. keyPressed and keyReleased queue key events, and a worker thread
 * drains them at most every 80 ms into the active screen, menu or game. That screen answers with a
 * MENU_ACTION code, which handleKey turns into screen changes, new or resumed games, saving and
 * exit. Settings, scores and the inGame flag are static and persist in one record store, while an
 * unfinished game goes to a second store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class Game extends Canvas implements Runnable {
static final int STATE_VIEW_GAME = 1;
static final int STATE_VIEW_MENU = 2;
static final int STATE_VIEW_EXIT = 3;
static final int MENU_ACTION_QUIT = 1;
static final int MENU_ACTION_SCORES = 2;
static final int MENU_ACTION_NEW_GAME = 3;
static final int MENU_ACTION_CONTINUE = 4;
static final int MENU_ACTION_EXIT = 5;
private Display display;
private GameMidlet midlet;
private MenuScreen menu;
private GameScreen game;
public static int screenState = STATE_VIEW_MENU;
public static int screenWidth = 0;
public static int screenHeight = 0;
/**
 * Five high scores per difficulty, best first; lastScores and unlockedLevels hold one value per
 * difficulty.
 */
public static int[][] highScores = new int[3][5];
public static int[] lastScores = new int[3];
public static int[] unlockedLevels = new int[3];
public static int levelIndex = 0;
public static int selectedDifficulty = 0;
public static int localeIndex = 0;
public static boolean soundOn = true;
public static boolean inGame = false;
public static int activeDifficulty = 0;
/**
 * Up to 10 key events are queued per tick; keyPressed and keyReleased drop any beyond that until
 * run empties the queue.
 */
private int[] keyCodes = new int[10];
private boolean[] keyDown = new boolean[10];
private int keyCount = 0;
private boolean paused = true;
private int tickCount = 0;
/**
 * Soft keys may arrive negated, and handleKey flips that form back to these codes.
 */
public static int softKeyLeft = 21;
public static int softKeyRight = 22;
public Game(Display display, GameMidlet midlet) {
setFullScreenMode(true);
this.display = display;
this.midlet = midlet;
loadSettings();
GameMidlet.applyLocale();
menu = new MenuScreen(inGame);
Thread thread = new Thread(this);
thread.start();
}
public final void keyPressed(int keyCode) {
if (screenState == STATE_VIEW_EXIT) {
return;
}
// Any key press dismisses the error log screen.
if (Game.hasError()) {
clearErrors();
}
if (keyCount < keyCodes.length) {
keyCodes[keyCount] = keyCode;
keyDown[keyCount] = true;
keyCount++;
}
}
public final void keyReleased(int keyCode) {
if (screenState == STATE_VIEW_EXIT) {
return;
}
if (keyCount < keyCodes.length) {
keyCodes[keyCount] = keyCode;
keyDown[keyCount] = false;
keyCount++;
}
}
protected final void paint(Graphics g) {
try {
if (screenState == STATE_VIEW_EXIT) {
return;
}
// Screen size is read on the first paint and reused by the static drawing helpers.
if (Game.screenWidth == 0) {
Game.screenWidth = getWidth();
Game.screenHeight = getHeight();
}
if (hasError()) {
drawErrorLog(g);
return;
}
else {
switch (screenState) {
case STATE_VIEW_MENU:
menu.paint(g);
break;
case STATE_VIEW_GAME:
game.paint(g);
break;
}
}
g.setColor(0xffffff);
g.drawString(statusText, 3, 3, Graphics.TOP | Graphics.LEFT);
} catch (Exception e) {
g.setColor(0);
g.fillRect(0, 0, 400, 400);
g.setColor(0xffffff);
g.drawString("paint: " + e.toString(), 5, 10, Graphics.TOP | Graphics.LEFT);
}
}
public final void handleKey(int keyCode, boolean pressed) {
if (screenState == STATE_VIEW_EXIT) {
return;
}
int gameAction = 0;
try {
// getGameAction throws IllegalArgumentException for a code that is not a valid key; such keys go
// on with game action 0.
gameAction = getGameAction(keyCode);
} catch (Exception e) {
}
if ((keyCode == -softKeyLeft) || (keyCode == -softKeyRight)) {
keyCode *= -1;
}
int action = 0;
switch (screenState) {
case STATE_VIEW_MENU:
action = menu.handleKey(keyCode, gameAction, pressed);
break;
case STATE_VIEW_GAME:
action = game.handleKey(keyCode, gameAction, pressed);
break;
}
switch (action) {
case MENU_ACTION_QUIT:
// Quitting keeps the GameScreen in memory, so a later Continue resumes it without reading storage.
// Only an unfinished game is saved, and the settings store keeps inGame across restarts.
if (game.isOver()) {
Game.inGame = false;
} else {
saveGame();
}
saveSettings();
System.gc();
menu = new MenuScreen(inGame);
screenState = STATE_VIEW_MENU;
break;
case MENU_ACTION_SCORES:
// Scores throws away the finished game without saving it.
inGame = false;
game = null;
System.gc();
menu = new MenuScreen(inGame);
menu.openScores();
screenState = STATE_VIEW_MENU;
break;
case MENU_ACTION_NEW_GAME:
menu = null;
game = null;
System.gc();
// Fixes the difficulty for this game even if selectedDifficulty later changes in the menu.
activeDifficulty = selectedDifficulty;
game = new GameScreen(selectedDifficulty, levelIndex, false);
inGame = true;
screenState = STATE_VIEW_GAME;
game.start();
break;
case MENU_ACTION_CONTINUE:
menu = null;
System.gc();
// With no game in memory, for example after Scores or a restart, a GameScreen is built and filled
// from the saved record.
if (game == null) {
activeDifficulty = selectedDifficulty;
game = new GameScreen(selectedDifficulty, levelIndex, true);
loadGame();
}
screenState = STATE_VIEW_GAME;
game.start();
break;
case MENU_ACTION_EXIT:
// Exit state is set first, so paint and the key handlers stop at once while saving runs.
screenState = STATE_VIEW_EXIT;
exitGame();
menu = null;
game = null;
System.gc();
midlet.notifyDestroyed();
break;
}
}
private final void saveGame() {
ByteArrayOutputStream bos = null;
DataOutputStream dos = null;
RecordStore store = null;
bos = new ByteArrayOutputStream();
dos = new DataOutputStream(bos);
String name = "TLM_REEF_Revealed_Game";
try {
// Deleting and recreating the store makes the saved game record 1, the one loadGame reads; a
// missing store throws, and the exception is ignored.
RecordStore.deleteRecordStore(name);
} catch (Exception e) {
}
try {
System.out.println("*********************** saving...");
store = RecordStore.openRecordStore(name, true);
game.writeState(dos);
byte[] data = bos.toByteArray();
System.out.println("*********************** data size : "
+ data.length);
store.addRecord(data, 0, data.length);
bos.close();
dos.close();
store.closeRecordStore();
System.out.println("*********************** saved!");
} catch (Exception e) {
// Clears inGame, the flag the menu is built with, when the game can't be stored.
inGame = false;
System.out.println("*********************** NOT saved! " + e);
try {
store.closeRecordStore();
} catch (Exception ex) {
}
}
}
private final void loadGame() {
ByteArrayInputStream bis = null;
DataInputStream dis = null;
RecordStore store = null;
try {
store = RecordStore.openRecordStore("TLM_REEF_Revealed_Game", false);
} catch (Exception e) {
}
if (store == null) {
inGame = false;
return;
}
try {
System.out.println("***********************loading1");
byte[] data = store.getRecord(1);
System.out.println("***********************loading2");
bis = new ByteArrayInputStream(data);
dis = new DataInputStream(bis);
System.out.println("***********************loading3");
game.readState(dis);
System.out.println("***********************loaded");
store.closeRecordStore();
bis.close();
dis.close();
} catch (Exception e) {
// A record that can't be read is treated as no record: Continue is not offered again.
inGame = false;
System.out.println("*********************** NOT loaded! " + e);
try {
store.closeRecordStore();
} catch (Exception ex) {
}
try {
bis.close();
} catch (Exception ex) {
}
try {
dis.close();
} catch (Exception ex) {
}
}
}
private final void initLocale() {
// First-run defaults: difficulty 0, sound on, no saved game, default scores.
selectedDifficulty = 0;
soundOn = true;
// The language prefix picks the text set: fr gives 1, de 2, es 3, it 4, and anything else or no
// property gives 0.
String locale = System.getProperty("microedition.locale");
if (locale == null) {
localeIndex = 0;
} else if (locale.startsWith("fr")) {
localeIndex = 1;
} else if (locale.startsWith("de")) {
localeIndex = 2;
} else if (locale.startsWith("es")) {
localeIndex = 3;
} else if (locale.startsWith("it")) {
localeIndex = 4;
} else {
localeIndex = 0;
}
inGame = false;
resetScores();
}
public static final void resetScores() {
for (int i = 0; i < 3; i++) {
for (int j = 0; j < 5; j++) {
// Default table per difficulty is 3000, 2500, 2000, 1500, 1000, with level 1 unlocked.
highScores[i][j] = (3000 - j * 500);
}
lastScores[i] = 0;
unlockedLevels[i] = 1;
}
}
public static final void recordScore(int score, int difficulty) {
int newScore = score;
lastScores[difficulty] = score;
if (newScore < highScores[difficulty][4]) {
return;
}
// Insertion by carry: the score takes the first smaller slot and the displaced value moves down.
// With the default table, 2200 takes slot 2, 2000 moves to slot 3, 1500 to slot 4, and 1000 drops
// out.
for (int i = 0; i < 5; i++) {
if (newScore > highScores[difficulty][i]) {
int oldScore = highScores[difficulty][i];
highScores[difficulty][i] = newScore;
newScore = oldScore;
}
}
}
public static final void saveSettings() {
ByteArrayOutputStream bos = null;
DataOutputStream dos = null;
RecordStore store = null;
bos = new ByteArrayOutputStream();
dos = new DataOutputStream(bos);
String name = "TLM_REEF_Revealed_Settings";
try {
RecordStore.deleteRecordStore(name);
} catch (Exception e) {
}
try {
store = RecordStore.openRecordStore(name, true);
// Layout is 4 single bytes, then, per difficulty, seven two-byte shorts: five high scores, the
// last score and the unlocked level. That makes 46 bytes, read back in the same order.
dos.writeByte(selectedDifficulty);
dos.writeBoolean(soundOn);
dos.writeByte(localeIndex);
dos.writeBoolean(inGame);
for (int i = 0; i < 3; i++) {
for (int j = 0; j < 5; j++) {
dos.writeShort(highScores[i][j]);
}
dos.writeShort(lastScores[i]);
dos.writeShort(unlockedLevels[i]);
}
byte[] data = bos.toByteArray();
store.addRecord(data, 0, data.length);
bos.close();
dos.close();
store.closeRecordStore();
} catch (Exception e) {
System.out.println("*********************** settings NOT saved! " + e);
try {
store.closeRecordStore();
} catch (Exception ex) {
}
}
}
private final void loadSettings() {
ByteArrayInputStream bis = null;
DataInputStream dis = null;
RecordStore store = null;
try {
store = RecordStore.openRecordStore("TLM_REEF_Revealed_Settings", false);
// A record of any size but 46 bytes (4 + 3 * 7 * 2) doesn't match this layout, so it is deleted
// and replaced with defaults.
if (store.getRecordSize(1) != 46) {
store.closeRecordStore();
store = null;
RecordStore.deleteRecordStore("TLM_REEF_Revealed_Settings");
}
} catch (Exception e) {
}
// With no store or a rejected one, defaults are set and saved at once.
if (store == null) {
initLocale();
saveSettings();
return;
}
try {
byte[] data = store.getRecord(1);
bis = new ByteArrayInputStream(data);
dis = new DataInputStream(bis);
selectedDifficulty = dis.readByte();
soundOn = dis.readBoolean();
localeIndex = dis.readByte();
inGame = dis.readBoolean();
for (int i = 0; i < 3; i++) {
for (int j = 0; j < 5; j++) {
highScores[i][j] = dis.readShort();
}
lastScores[i] = dis.readShort();
unlockedLevels[i] = dis.readShort();
}
store.closeRecordStore();
bis.close();
dis.close();
} catch (Exception e) {
try {
store.closeRecordStore();
bis.close();
dis.close();
} catch (Exception ex) {
}
}
}
public static final void drawBannerText(Graphics g,String str1,String str2)
{
Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,Font.SIZE_SMALL);
g.setFont(f);
int originY = 0;
str1 = str1.toUpperCase();
str2 = str2.toUpperCase();
char[] t1 = str1.toCharArray();
// After toUpperCase, characters 225 to 253 are shifted down 32, turning Latin-1 lowercase accented
// letters into capitals, for example é 233 to É 201.
for (int i = 0; i < t1.length; i++)
if (t1[i] > 224 && t1[i] < 254)
t1[i] -= 32;
str1 = new String(t1);
char[] t2 = str2.toCharArray();
for (int i = 0; i < t2.length; i++)
if (t2[i] > 224 && t2[i] < 254)
t2[i] -= 32;
str2 = new String(t2);
int str1X = 3;
int str2X = screenWidth - 3;
int strY = screenHeight - originY;
// Four white copies offset one pixel diagonally, with the blue text drawn on top, give an outlined
// label; str1 sits bottom-left and str2 bottom-right.
g.setColor(0xFFFFFF);
g.drawString(str1, str1X + 1, strY - 1, Graphics.BOTTOM | Graphics.LEFT);
g.drawString(str2, str2X + 1, strY - 1, Graphics.BOTTOM | Graphics.RIGHT);
g.drawString(str1, str1X - 1, strY + 1, Graphics.BOTTOM | Graphics.LEFT);
g.drawString(str2, str2X - 1, strY + 1, Graphics.BOTTOM | Graphics.RIGHT);
g.drawString(str1, str1X + 1, strY + 1, Graphics.BOTTOM | Graphics.LEFT);
g.drawString(str2, str2X + 1, strY + 1, Graphics.BOTTOM | Graphics.RIGHT);
g.drawString(str1, str1X - 1, strY - 1, Graphics.BOTTOM | Graphics.LEFT);
g.drawString(str2, str2X - 1, strY - 1, Graphics.BOTTOM | Graphics.RIGHT);
g.setColor(0x040789);
g.drawString(str1, str1X, strY, Graphics.BOTTOM | Graphics.LEFT);
g.drawString(str2, str2X, strY, Graphics.BOTTOM | Graphics.RIGHT);
}
public final void run() {
long timeA = 0;
long timeB;
try {
while (true) {
if (!isShown()) {
pause();
}
// Each pass starts at least 80 ms after the last: if the work took 30 ms, it sleeps 50. On the
// first pass timeA is 0, so there is no wait.
timeB = System.currentTimeMillis() - timeA;
if (timeB < 80) {
Thread.sleep(80 - timeB);
}
timeA = System.currentTimeMillis();
// Keys are handled on this thread, not in the event callbacks, and the loop stops early once an
// action has chosen exit.
for (int i = 0; i < keyCount && screenState != STATE_VIEW_EXIT; i++) {
handleKey(keyCodes[i], keyDown[i]);
}
keyCount = 0;
tickCount++;
if (screenState == STATE_VIEW_MENU && menu != null) {
menu.updateMusic();
}
repaint();
serviceRepaints();
}
} catch (Exception e) {
// Any exception ends this loop, and a fresh thread restarts it so ticks go on.
Thread thread = new Thread(this);
thread.start();
}
}
final void exitGame() {
// An unfinished game is paused, then saved; settings are saved whether or not there is a game.
if ((game != null) && !game.isOver()) {
game.pause();
saveGame();
}
saveSettings();
}
protected final void hideNotify() {
pause();
}
protected final void showNotify() {
resume();
}
final void pause() {
// The paused flag makes each of pause and resume act once per change.
if (paused) {
return;
}
paused = true;
if (menu != null) {
menu.enableInput();
}
if (game != null) {
game.pause();
}
}
final void resume() {
if (!paused) {
return;
}
paused = false;
// Takes the display back if another screen has become current.
if ((display != null) && (display.getCurrent() != this)) {
display.setCurrent(this);
}
if (menu != null) {
menu.disableInput();
}
}
private static String errorLog = "";
public static final boolean hasError() {
if (errorLog.equals("")) {
return false;
}
return true;
}
public static final void logError(String item, Exception e) {
errorLog += item + "\n";
System.out.println("Error added : " + item + " " + e.toString());
}
public static String statusText = "";
public static final void drawErrorLog(Graphics g) {
g.setColor(0);
g.fillRect(0, 0, 400, 400);
g.setColor(0xffffff);
int start = 0;
int lines = 0;
try {
// Draws each newline-ended entry on its own 20-pixel row; text after the last newline isn't drawn.
for (int i = 0; i < errorLog.length(); i++) {
if (errorLog.charAt(i) == '\n') {
g.drawString(errorLog.substring(start, i), 5, 10 + (lines++) * 20, Graphics.TOP | Graphics.LEFT);
start = i + 1;
}
}
} catch (Exception e) {
System.out.println("showError - Error !!! " + e.toString());
}
}
public static final void clearErrors() {
errorLog = "";
}
}
