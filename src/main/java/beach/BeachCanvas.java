/*
 * Runs a small beach collecting game on an MIDP canvas. One background thread loops in run every
 * 60 ms and dispatches on screenState. keyPressed maps keys into keyAction and handleKey, and
 * paint draws whichever screen screenState names. Screens change only through changeState, which
 * zeroes frameCounter, clears keys and repaints; it hands the display to a ScoreForm on the save
 * screen. Startup runs splash, intro, outro, boot, load and title, and load fills the images cache
 * one image per tick. Nearly all state is static and shared by the event thread, the loop and
 * paint, and settings, player details and a ten-entry ranking persist as one RMS record.
 */
package beach;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Implements Runnable so startThread can run the loop in run on its own thread; stopThread ends
 * it.
 */
public class BeachCanvas extends Canvas implements Runnable {

	/**
	 * Drawn with an outline at the top right of the title screen.
	 */
	private static final String version = "v1.0";// 游戏版本

	/* GUI */
	private static boolean introScroll; // 引导滚动指示
	/**
	 * Cursor on the settings screen; handleKey wraps it modulo 2, and paint moves the highlight 16
	 * pixels down per step.
	 */
	private static int settingIndex; // 0 = Sound 1 = Vibrate
	// 菜单偏移
	private static final int[] menuOffsets = { 0, 14, 28, 42, 56, 70, 84, 98,
			112 };

	/* 初始声明 */
	private static final int textScrollMax = 300; // 引导帮助页面滚动
	/**
	 * Divisor on the ranking screen: mid = 5 - score / 500, clamped at 0, so 1200 gives 3 and 2500
	 * or more gives 0.
	 */
	private static final int scoreLimit = 500; // 历史记录基数

	// Game RMS
	private static int rankIndex; // 排名索引
	/**
	 * Id of the saved record: loadRecords returns the last id read, or the id added to an empty
	 * store, and saveRecords overwrites that record when asked.
	 */
	private static int recordId; // 记录ID，主要用于储存排行和记录(游戏声音和震动设置)
	/**
	 * Replaced by a new form each time the save screen opens.
	 */
	private ScoreForm scoreForm; // 表单管理器(输入用户信息和显示游戏结果)
	private static final String recordStoreName = "savebeach001";

	private static final byte unusedLimit = 10; // 未使用常量
	/**
	 * Ten placeholder names copied into rankNames at boot; it must hold at least ten entries.
	 */
	private static final String[] emptyNames = { "-", "-", "-", "-", "-", "-",
			"-", "-", "-", "-" }; // 空数据(排名)

	// unused
	private static int unusedCounterA;

	// 排行榜部分
	private static int[] rankScores; // 排行榜分数
	private static int[] unusedIntsA; // 未使用变量
	private static byte[] rankLevels; // 排行榜等级
	private static byte[] unusedBytesA; // 未使用变量
	private static String[] rankNames; // 排行榜用户名
	private static String[] unusedNamesA; // 未使用变量

	// Sound and Color Setting
	private static boolean soundOn; // 声音设置(on/off)
	private static boolean vibrateOn; // 震动设置(on/off)
	private static boolean optionFlag; // 未使用变量
	private static byte colorMode; // 颜色设置(0-3)

	// User Name Setting
	private static String playerName; // 玩家名字
	/**
	 * Filled from the form in saveResult and written to the record with the name.
	 */
	private static String playerMobile; // 手机号码

	// Time Setting
	private static int timerMax; // 波浪周期(帧)

	// Items
	private static final String[] menuLabels = { "RANKING", "SETTING", "Sound",
			"Vibrate", "OFF", "ON", "Exit", "Select", "Back", "Change" };

	/**
	 * Width of the slogan clip in the intro; updateIntro sets it on multiples of 14 and to 128 at
	 * the end.
	 */
	private static int introX = 0; // 开场标语显示宽度
	private static int unusedCounterB = 0; // 未使用变量
	private static final byte stateFadeIn = 90;// 未使用常量
	private static final byte stateFadeOut = 100; // 未使用常量
	private static final byte stateLoadImages = 80;// 未使用常量
	/**
	 * Intro images: updateOutro drops the slogan and the third image, and loadInitialImages drops
	 * the box and the last one.
	 */
	private static Image sloganImage; // 标语
	private static Image boxImage;
	private static Image monternetImage;
	private static Image moffyImage; // Moffy

	private static final String creditsText = "[ Written by Sam Sample, May2003 ]";// 版本作者信息

	private static final int unusedHeight = 60; // 未使用常量

	private static final byte unusedByteA = 32; // 未使用常量

	/**
	 * Right has no matching constant here; handleKey and updateGame test the literal 32 that
	 * mapKey returns.
	 */
	private static final byte keyDownCode = 8; // 向下移动
	private static final byte keyRightCode = 6; // 未使用常量
	private static final byte keyLeftCode = 16; // 向左移动
	private static final byte unusedKeyA = 7; // 未使用变量

	private static final byte keySelectCode = 64; // 拾取(游戏操作)
	private static final byte unusedModeCode = 33; // 未使用常量
	/**
	 * Logical play area; the boot paint centres it on the real screen, so a 240x320 screen gives
	 * offsets 32 and 69.
	 */
	private static final int screenWidth = 176; // 游戏地图宽度
	private static final int screenHeight = 182; // 游戏地图高度

	// 游戏状态
	private static final byte stateBoot = 0;
	private static final byte stateLoad = 5;
	private static final byte unusedStateA = 10;
	private static final byte stateTitle = 20;// 主菜单

	private static final byte stateSettings = 25; // 控制设置
	private static final byte stateHelp = 30; // 帮助
	/**
	 * While in this state the form is on the display; run has no case for it, so the loop only
	 * sleeps until saveResult returns to the title.
	 */
	private static final byte stateSave = 33;
	private static final byte stateRanking = 35; // 排行榜

	private static final byte stateGameOver = 40; // 游戏结束(时间到)
	private static final byte stateGame = 50; // 游戏中

	private static final byte unusedStateB = 60; // 未使用常量
	private static final byte unusedStateC = 70; // 未使用常量
	private static final byte stateSplash = 80; // 加载开场图片
	private static final byte stateIntro = 90; // 开场动画
	private static final byte stateOutro = 100; // 开场第二画面

	// BeachKeys Code
	private static final int keyNone = 0; // 无按键
	/**
	 * keyReleased resets keyAction to keyNone, so movement in updateGame repeats each tick only
	 * while a key stays down.
	 */
	private static final int keySoftLeft = 1; // 左软键
	private static final int keySoftRight = 2; // 右软键
	private static final int unusedKeyC = 3;// 未使用
	private static final int keyUpCode = 4; // 向上
	private static final int unusedKeyD = 5;// 未使用
	private static final int keyRightAlt = 6; // 未使用
	private static final int unusedKeyE = 7; // 未使用
	private static final int keyDownAlt = 8; // 下键 ↓
	private static final int unusedKeyF = 9; // 未使用
	private static final int unusedKeyG = 10;// 未使用

	// 角色图片编号
	private static final int spriteDown = 25;// 面向下
	/**
	 * Sprite bases index images, and walking adds frame 0 or 1: down uses 25 and 26, left 27 and
	 * 28, right 29 and 30, up 31 and 32.
	 */
	private static final int spriteLeft = 27;// 面向左
	private static final int spriteRight = 29;// 面向右
	private static final int spriteUp = 31;// 面向上
	private static final int spriteCollect = 33; // 拾取
	private static final int spriteHit = 34; // 未使用
	private static final int spriteGrab = 35; // 未使用
	private static final int spriteWin = 36;// 未使用
	private static final int spriteLose = 37; // 未使用
	private static final int spriteHurt = 38;// 未使用
	private static final int spriteRightStep = 30; // 未使用

	// 未使用常量
	private static final int flagNone = 0;
	private static final int flagSet = 1;
	private static final int flagDone = 2;
	private static final int flagWarn = 4;
	private static final int flagAlert = 8;
	private static final int flagTimer = 16;
	private static final int flagEnd = 32;
	private static final int flagAll = 64;

	private static final byte zeroByte = 0; // 0字节
	private static final byte tenByte = 10; // 10字节
	private static final byte twentyByte = 20; // 20字节
	private static final byte threeByte = 3; // 3字节
	private static final byte fourByte = 4; // 4字节

	/**
	 * Intro step: updateIntro adds 7 per tick and copies frameCounter to introX only on multiples
	 * of 14, every second tick.
	 */
	private static final int sevenValue = 7;// 7
	private static final int fourteenValue = 14; // 14
	// 游戏部分基础声明
	private static final int[] spawnDelays = { 64, 56, 44, 32, 26 }; // 各关卡的波浪间隔
	// 各关卡的时间限制
	private static final int[] timeLimits = { 1400, 1000, 800, 700, 600 };

	/**
	 * Shown with the 1-based level number during the first 30 ticks of a level.
	 */
	private static final String levelLabel = "level";// 等级标签
	/**
	 * Shown once frameCounter passes 70 after all targets are found.
	 */
	private static final String praiseText = "Great!"; // 赞扬的话
	private static final String exitText = "Exit Game?"; // 退出游戏确认

	private static final Random random = new Random();

	// 游戏资源图片(缓存)
	private static final Image[] images = new Image[38];

	// Thread Setting
	private static Thread gameThread = null; // 线程

	/**
	 * Set by the constructor even though static; exitMidlet and the Display calls in changeState
	 * use it.
	 */
	private static GameMIDlet midlet; // 主程序引用

	/**
	 * Set by changeState; the load screen redraws its background only while it is set, then just
	 * extends the bar.
	 */
	private static boolean redrawPending; // 重绘待定
	private static boolean clearPending; // 清除待定
	private static byte sessionLevel;// 共享游戏等级

	// 偏移
	private static int offsetX;

	/**
	 * offsetX and offsetY shift every paint; they start at 0 and are set when the boot screen is
	 * painted.
	 */
	private static int offsetY;

	/**
	 * Number of images loaded after index 8, from 0 to 30; drives the width of the load bar.
	 */
	private static int loadProgress;

	// 游戏状态
	private static int screenState; // 当前游戏阶段

	/**
	 * Written by the event thread in keyPressed and keyReleased; read and sometimes overwritten by
	 * updateGame on the loop thread.
	 */
	private static int keyAction; // 键盘操作

	// 角色(0为玩家，其余为物品)
	private static KeyBindings actors[] = new KeyBindings[7];

	private static boolean hasDefaultName; // 玩家名字状态
	private static boolean ownsRecord;// 存在等级记录

	/**
	 * While true, updateGame stops all play and paint draws the quit bar.
	 */
	private static boolean exitPrompt;// 退出游戏提示

	/**
	 * One flag per slot of targetTypes; only the first targetCount slots are used.
	 */
	private static boolean collected[] = new boolean[6]; // 已采集

	// value
	private static String[] floatTexts = new String[3];
	private static int[] floatX = new int[floatTexts.length];
	private static int[] floatY = new int[floatTexts.length];
	/**
	 * Ticks left for each floating text; 0 marks a free slot.
	 */
	private static int[] floatLife = new int[floatTexts.length]; // 浮动寿命(游戏动作上收集的项目)

	// Items
	private static byte shuffleIndex; // 洗牌索引
	/**
	 * Pool of 16 item types from 0 to 4; spawns take entries in order, and shuffleIndex wraps with
	 * & 0xF.
	 */
	private static byte itemTypes[] = new byte[16]; // 物品序列
	private static byte targetTypes[] = new byte[6]; // 本关需收集的物品

	// 游戏核心参数
	private static int menuIndex; // 菜单

	/**
	 * 0-based; setupLevel and the wave delay clamp it to their last table entry, while the points
	 * per pickup keep growing with it.
	 */
	private static byte levelIndex; // 当前等级索引

	private static byte unlockedLevel; // 已解锁的最高等级

	private static int bestScore;

	/**
	 * Per-screen counter zeroed by changeState: intro step, help scroll offset, top ranking row,
	 * title blink phase, or the level banner and win timer in play.
	 */
	private static int frameCounter; // 动画计时

	/**
	 * Counts down each game tick. Above timerMax the sea is calm; from timerMax down to half of it
	 * the wave rises; below half it falls back; at 0 a new delay is drawn.
	 */
	private static int spawnTimer; // 波浪计时

	/**
	 * Top y of the wave image; the player is caught when it rises above the player's y.
	 */
	private static int waveLine;// 波浪高度

	private static int timeLeft; // 关卡时间

	/**
	 * Full time of the level, used as the denominator of the time bar.
	 */
	private static int timeLimit; // 关卡时间设置
	private static int targetCount; // 本关物品数

	/**
	 * Drops as targets are found; at 0 the timer stops and the level ends.
	 */
	private static int remainingTargets; // 关卡收集物品项

	private static int score; // 游戏积分
	private static int savedColor; // 保存颜色
	private static boolean blinkOn = true; // 菜单箭头闪烁
	private static int unusedCounterC = 0; // 未使用变量
	private int unusedIndex; // 未使用变量
	private boolean unusedEnabled = true; // 未使用变量
	/**
	 * Ten help lines, scrolled by frameCounter on the help screen.
	 */
	private static String[] tutorialLines = { "There are many ", // 帮助声明
			"toys on the beach,", "Hellokitty want to", "collect them,but",
			"pay attention to", "the waves,and the", "time limit.",
			"2 = Up    8 = Down",
			"4 = Left  6 = Right", "5 = Pick up " };
	/**
	 * Small font for soft key labels; paint saves and restores the current font around it.
	 */
	private static final Font labelFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL); // 菜单标签
	// Fonts
	private static Font defaultFont; // 默认字体
	/**
	 * Scratch slots paint uses to restore font and colour after drawing outlined labels.
	 */
	private static Font savedFont; // 保存现用字体

	static {
		// Each actor slot is created once here and reused; resetGame and spawning only change its
		// fields.
		for (int index = 0; index < 7; index++)
			actors[index] = new KeyBindings();
		defaultFont = Font.getDefaultFont();
	}

	/** Creates a new instance of GameCanvas */

	BeachCanvas(GameMIDlet midlet) {
		// Writes static fields through this; the canvas starts on the splash screen, and run
		// drives the rest.
		this.midlet = midlet;
		this.redrawPending = false;
		this.clearPending = false;
		this.offsetX = 0;
		this.offsetY = 0;
		this.screenState = stateSplash;
	}

	// 线程处理
	public synchronized void startThread() {
		// Each call starts a new thread; an older loop stops at its next check because gameThread
		// no longer names it.
		gameThread = new Thread(this);
		gameThread.start();
	}

	public synchronized void stopThread() {
		// run tests gameThread on each pass, so clearing it ends the loop after the current tick
		// and its sleep.
		gameThread = null;
	}

	// 画布键值处理(对于键盘部分)
	public void keyPressed(int keyCode) {
		// keyAction keeps the key until release, and handleKey gets the same value at once.
		keyAction = mapKey(keyCode);
		handleKey(keyAction, true);
	}

	// 按键映射: 4 = 上, 8 = 下, 16 = 左, 32 = 右, 64 = 拾取, 1 = 左软键, 2 = 右软键
	private final int mapKey(int keyCode) {

		// The game action is tried first and the keypad digit second, so arrow keys and 2, 4, 6, 8
		// and 5 both work. Soft keys are matched by the raw codes -6 or -21 (left) and -7 or -22
		// (right), and other codes come back unchanged.
		int i = getGameAction(keyCode);
		int j = keyCode;

		if (i == UP || j == '2')
			j = keyUpCode;
		else if (i == DOWN || j == '8')
			j = keyDownCode;
		else if (i == LEFT || j == '4')
			j = keyLeftCode;
		else if (i == RIGHT || j == '6')
			j = 32;
		else if (i == FIRE || j == '5')
			j = keySelectCode;
		else if (j == -7 || j == -22)
			// Right soft key
			j = keySoftRight;
		else if (j == -6 || j == -21)
			j = keySoftLeft;

		return j;

	}

	private void handleKey(int action, boolean pressed) {
		// Menu screens react once per press here; stateGame has no case, so play reads keyAction
		// each tick in updateGame instead.
		switch (screenState) {
		// 主菜单
		case stateTitle:
			// Any key zeroes frameCounter, which restarts the arrow blink in tickAnimation.
			frameCounter = 0;
			// Left or up and right or down step through five entries and wrap; adding 5 first
			// turns 0 - 1 into 4 rather than -1.
			if (action == keyLeftCode || action == keyUpCode) {
				// UP
				menuIndex = (menuIndex + 5 - 1) % 5;
			} else if (action == 32 || action == keyDownCode) {
				// NEXT
				menuIndex = (menuIndex + 5 + 1) % 5;
			} else if (action == keySoftRight) {
				// 按下退出游戏
				exitMidlet();
			} else if (action == keySelectCode || action == keySoftLeft) {
				switch (menuIndex) {
				case 0: {// 开始游戏
					// Title images 5, 6 and 7 are freed before play; the quit and game over paths
					// load them again.
					images[5] = null;
					images[7] = null;
					images[6] = null;
					resetGame();
					changeState(stateGame);
					break;
				}
				// 控制设置
				case 1: {
					changeState(stateSettings);
					break;
				}
				case 2: { // 帮助提示
					changeState(stateHelp);
					// Set after changeState zeroes frameCounter, so the help text scrolls in from
					// the bottom on its own.
					introScroll = true;
					break;
				}
				// 打开排行榜
				case 3: {
					changeState(stateRanking);
					break;
				}
				case 4: {// 退出按钮
					exitMidlet();
					break;
				}
				}
			}
			break;

		// 排行榜
		case stateRanking:
			if (action == keySoftLeft) {
				changeState(stateTitle);
			} else if (action == keyUpCode) { // UP
				// frameCounter is the index of the top row shown, kept to 0..7 so four rows from
				// there stay within ten entries; at 7 the fourth row is skipped.
				if (frameCounter > 0) {
					frameCounter--;
				}
			} else if (action == keyDownCode) { // NEXT
				if (frameCounter < 7) {
					frameCounter++;
				}
			}
			break;

		// 游戏设置
		case stateSettings:
			if (action == keyLeftCode || action == keyUpCode) { // UP
				// Adding 2 before subtracting keeps the result non-negative: (0 + 2 - 1) % 2 = 1.
				settingIndex = (settingIndex + 2 - 1) % 2;
			}
			if (action == 32 || action == keyDownCode) { // NEXT
				settingIndex = (settingIndex + 1) % 2;
			}

			// Change or fire toggles the highlighted option. Back saves the settings
			// and returns to the title. Any other key only moves the cursor.
			if (action != keySoftRight && action != keySelectCode) {
				if (action == keySoftLeft) {
					// 保存设置并且退出
					saveRecords(true);
					changeState(stateTitle);
				}
				break;
			}
			// 更改设置的状态
			switch (settingIndex) {
			case 0:
				// 声音
				soundOn = !soundOn;
				System.out.println("bSound=" + soundOn);
				break;
			case 1:
				// 振动
				vibrateOn = !vibrateOn;
				break;
			case 2:
				optionFlag = !optionFlag;
				break;
			case 3:
				colorMode = (byte) ((colorMode + 1) & 3);
				break;
			}
			break;
		// 游戏帮助(提示)信息
		case stateHelp:
			if (action == keySoftLeft) {
				changeState(stateTitle);
			} else if (action == keyUpCode) { // UP
				introScroll = false;
				if (frameCounter > 80) {
					frameCounter -= 20;
					if (frameCounter < 80)
						frameCounter = 80;
				}
			} else if (action == keyDownCode) { // NEXT
				introScroll = false;
				frameCounter += 20;
				if (frameCounter > textScrollMax)
					frameCounter = textScrollMax;
			}
			break;

		case stateGameOver:
			// Back frees the game over picture, reloads the title images and opens the score form
			// through changeState.
			menuIndex = 0;
			if (action == keySoftLeft) {
				images[4] = null;
				System.gc();
				images[5] = loadImage(5);
				images[7] = loadImage(7);
				images[6] = loadImage(6);
				changeState(stateSave); // 进入用户信息填写页面
			}
			break;
		}// End MainCase
	}

	public void keyReleased(int param) {
		// Clearing on release makes updateGame move the player only while a key is held.
		keyAction = keyNone; // clear keys
	}

	private static void exitMidlet() {
		midlet.exit(); // MIDlet结束
	}

	private static void resetGame() {// 重置游戏
		System.gc(); // 垃圾回收
		// spawnTimer starts equal to timerMax, so the first wave starts rising on the first tick,
		// even during the level banner.
		spawnTimer = 38;
		timerMax = 38;
		// 213 lies below the 182-pixel area; each full wave climbs and falls by the same total, so
		// the line returns here.
		waveLine = 216 - 3;
		unlockedLevel = 3;// Unlocked Levels
		levelIndex = 0; // 从最低级开始
		score = 0;
		setupLevel(levelIndex);
		actors[0].type = 10;
		// Actor 0 is the player.
		actors[0].x = screenWidth / 2;
		actors[0].y = 20;
		actors[0].sprite = spriteDown;
		actors[0].frames = 2;
		actors[0].frame = 0;
		// swept 0 means free to move, 1 caught by a wave, 2 being carried back.
		actors[0].swept = 0;
		// Actors 1 to 6 are item slots; type 0 marks a slot empty for drawing and pickup.
		for (int i = 1; i < 7; i++) {
			actors[i].type = 0;
		}
	}

	private static void setupLevel(int level) {// 设置游戏关卡难度
		// Levels past the tables reuse the last entry, so level index 7 gets 600 ticks.
		if (level >= timeLimits.length) {
			level = timeLimits.length - 1;
		}
		timeLimit = timeLimits[level];
		timeLeft = timeLimit;
		shuffleIndex = 0;
		// Three targets on the first level and one more per level, at most six: index 2 gives 5.
		targetCount = 3 + level;
		if (targetCount > 6) {
			targetCount = 6;
		}
		remainingTargets = targetCount;
		// Banner image that paint shows from tick 30 to 39 of the level start.
		images[2] = loadImage(2);
		// 随机物品(0-4)
		for (int i = 0; i < 16; i++) {
			itemTypes[i] = (byte) randomInt(5);
		}
		// Copy Selected Items
		for (int i = 0; i < 6; i++) {
			// Targets copy the pool before the shuffle below, so each target type also exists in
			// the pool that spawns draw from.
			targetTypes[i] = itemTypes[i];
			collected[i] = false;
		}
		// Shaking
		for (int i = 0; i < 16; i++) {
			// Swaps each position with a random one, which reorders the pool without changing
			// which types it holds.
			int j = randomInt(16);
			byte t = itemTypes[i];
			itemTypes[i] = itemTypes[j];
			itemTypes[j] = t;
		}
		// Clears floating texts left from the previous level.
		for (int i = 0; i < floatLife.length; i++) {
			// LifeZero
			floatLife[i] = 0;
		}
	}

	private static void addFloatText(int x, int y, String text) {
		// Takes the first free slot, and setting i to the length ends the loop; when all three
		// texts are alive the new one is dropped.
		for (int i = 0; i < floatTexts.length; i++) {
			if (floatLife[i] == 0) {
				// Lives 16 ticks and rises 2 pixels per tick in updateGame, 32 pixels in all.
				floatLife[i] = 16;
				floatX[i] = x;
				floatY[i] = y;
				floatTexts[i] = text;
				i = floatTexts.length;
			}
		}
	}

	// 产生随机整数
	private static int randomInt(int max) {
		// The 16-bit mask makes the value non-negative before the modulo, so the result is
		// 0..max-1 and max must be above zero: randomInt(5) on 0x12345 gives 0x2345 = 9029, and
		// 9029 % 5 = 4.
		return ((random.nextInt()) & 0xFFFF) % max;
	}

	private static String encodeState() {
		// Joins four fields with '/' and pads with '*' to 32 characters: best score 120, both
		// flags true and level 1 give 16 characters plus 16 stars. Longer text is left as is.
		String out = bestScore + "/" + ownsRecord + "/" + hasDefaultName + "/"
				+ sessionLevel + "/" + "";
		for (int i = out.length(); i < ( 8 * 4 ); i++) {
			out = out + "*";// Fill Empty
		}
		return out;
	}

	private void parseState(String txt) {// 读取记录
		// Splits on '/', so text after the last '/', such as the star padding, is never stored.
		// Parse errors are swallowed, and fields set before the failing one keep their new values.
		int index = 0, count = txt.length();
		String str = "";
		String[] vals = new String[8];
		for (int i = 0; i < count; i++) {
			if (txt.charAt(i) == '/') {
				vals[index] = str;
				str = "";
				index++;
			} else {
				str = str + txt.charAt(i);
			}
		}
		try {
			index = 0;
			// Fill Values !!
			bestScore = (Integer.valueOf(vals[index++])).intValue();
			if (vals[index++].equals("true")) {
				ownsRecord = true;
			} else {
				ownsRecord = false;
			}
			if (vals[index++].equals("true")) {
				hasDefaultName = true;
			} else {
				hasDefaultName = false;
			}
			sessionLevel = (byte) (Integer.valueOf(vals[index++])).intValue();
		} catch (Exception e) {

		}
	}

	private void changeState(int state) {// 切换游戏阶段
		// Re-entering the current state returns early, so frameCounter and keys are not reset.
		if (screenState == state) {
			return;
		}
		switch (screenState) {
		// Leaving the save screen puts this canvas back on the display, since the form replaced
		// it.
		case stateSave:
			Display.getDisplay(midlet).setCurrent(this);
			break;
		}
		switch (state) {
		case stateSave:
			// findRankSlot gives a 1-based place or 0 for none, and it is passed to the form with
			// the player details and score.
			rankIndex = findRankSlot(score); // 寻找分数排名
			scoreForm = new ScoreForm(this); // a form the display has not focused before
			scoreForm.showResult(playerName, playerMobile, levelIndex, score,
					rankIndex); // 更换Displayable
			Display.getDisplay(midlet).setCurrent(scoreForm);
			break;
		}
		// frameCounter is zeroed because each screen counts from 0.
		screenState = state;
		keyAction = keyNone; // clear keys
		frameCounter = 0;
		redrawPending = true;
		repaint();
	}

	public void run() {// 用作游戏主循环
		// Each pass runs one step of the current screen and sleeps 60 ms, so every counter in the
		// game counts these ticks.
		while (gameThread == Thread.currentThread()) {
			switch (screenState) {
			// 游戏载入链
			case stateBoot:
				loadInitialImages();
				break;
			case stateLoad:
				loadNextImage();
				break;
			// 游戏导航
			case stateTitle:
				tickAnimation();
				break;
			case stateSettings:
				repaintOnly();
				break;
			case stateHelp:
				refreshHelp();
				break;
			case stateRanking:
				refreshRanking();
				break;
			case stateGameOver:
				refreshGameOver();
				break;
			// 游戏活动链
			case stateGame:
				updateGame();
				break;
			// 开场画面
			case stateSplash:
				loadSplashImages();
				break;
			case stateIntro:
				updateIntro();
				break;
			case stateOutro:
				updateOutro();
				break;
			}
			try {
				// 延迟以限定帧率
				Thread.sleep(60L);
			} catch (Exception exc) {
				// forget errors
			}
		}

	}

	private void repaintOnly() {
		repaint();
	}

	private void loadInitialImages() {// 加载初始图片
		// Drops intro images kept through the outro.
		if (boxImage != null) {
			boxImage = null; // 清除数据缓存(初始化)
		}
		if (moffyImage != null) {
			moffyImage = null;
		}
		// Loading images first; repaint with serviceRepaints paints the boot screen at once, which
		// clears it and sets the centring offsets.
		images[0] = loadImage(0);
		images[1] = loadImage(1);
		repaint();
		serviceRepaints();

		// Defaults for an empty store; loadRecords in loadNextImage overwrites them from the saved
		// record.
		soundOn = true; // 声音默认开启
		vibrateOn = false;
		optionFlag = false;
		playerName = "";
		sessionLevel = 1;// 设置关卡等级为： 第一级
		menuIndex = 0; // 菜单光标
		bestScore = 0;
		loadProgress = 0;
		exitPrompt = false;
		ownsRecord = true;
		hasDefaultName = true;
		playerMobile = "85200000000";
		// The ranking has ten entries; loops elsewhere use 10 directly, so this must stay 10.
		int count = 10; // 排行榜条数
		rankIndex = count;

		scoreForm = new ScoreForm(this);

		rankNames = new String[count];
		rankScores = new int[count];
		rankLevels = new byte[count];
		// Fill Empty Ranks
		for (int i = 0; i < count; i++) {
			rankNames[i] = emptyNames[i];
			rankScores[i] = 0;
			rankLevels[i] = 0;
		}

		changeState(stateLoad); // 切换到下一个状态(读取游戏)
	}

	// 加载下一个图片
	private void loadNextImage() {
		// Loads images 8 to 37 one per tick, so the bar advances steadily; the game screens index
		// into this range.
		images[8 + loadProgress] = loadImage(8 + loadProgress);
		loadProgress++;
		repaint();
		// After 30 images the loading images are freed, the title images loaded and the record
		// read, keeping its id for later overwrites.
		if (loadProgress >= 30) {
			images[0] = null;
			images[1] = null;
			images[5] = loadImage(5);
			images[7] = loadImage(7);
			images[6] = loadImage(6);
			// Load Records
			recordId = loadRecords();
			changeState(stateTitle); // 切换到开始菜单
		}
	}

	private void tickAnimation() {
		// After the first tick frameCounter cycles -3, -2, -1, 0; reaching 0, where bit 2 is
		// clear, flips blinkOn and drops back by 4, so the arrows change every fourth tick.
		frameCounter++;
		if ((frameCounter & 4) == 0) {
			// Blink
			blinkOn = !blinkOn;
			frameCounter -= 4;
		}
		if (keyAction != keyNone) {
			// If any key pressed
			repaint();
		} else {
			if ((frameCounter & 5) > 2) {
				repaint();
			}
		}
	}

	// Points Screen
	private void refreshRanking() {
		repaint();
		// serviceRepaints makes the loop wait for the frame before sleeping.
		serviceRepaints();
	}

	private void refreshHelp() {
		repaint();
		serviceRepaints();
	}

	private void refreshGameOver() {
		repaint();
		serviceRepaints();
	}

	/**
	 * One game tick: quit prompt, then the banner or play (movement, pickup, spawning, wave hit,
	 * timer, level end), then wave motion and floating text, which also run during the banner.
	 */
	private void updateGame() {
		// While the prompt is shown, Exit leaves to the title and keeps the best score.
		if (exitPrompt && keyAction == keySoftRight) {
			// 回到主菜单
			images[6] = null;
			images[2] = null;
			images[3] = null;
			images[4] = null;
			System.gc(); // 垃圾回收
			images[5] = loadImage(5);
			images[7] = loadImage(7);
			images[6] = loadImage(6);
			if (bestScore < score) {
				bestScore = score;
			}
			// 切换到 主菜单
			changeState(stateTitle);
			// Cleared after changeState so the next game starts without the prompt.
			exitPrompt = false;
		}

		// Exit opens the prompt and Back closes it. keyAction is cleared, so the same press does
		// not also act on the next tick.
		if (keyAction == keySoftLeft && exitPrompt || keyAction == keySoftRight
				&& !exitPrompt) {
			// 出现退出游戏提示
			exitPrompt = !exitPrompt;
			keyAction = keyNone;
			repaint();
		}
		// While the prompt is open nothing moves: wave, timer and floating texts all stop.
		if (exitPrompt) {
			// 暂时停止游戏
			return;
		}

		// The first 50 ticks of each level show the banner; input and the timer only start after.
		if (frameCounter < 50) {
			// 游戏准备"关卡n"显示
			frameCounter++;
			// Banner images are freed, and a wave still waiting starts at once because spawnTimer
			// is capped at timerMax.
			if (frameCounter == 50) {
				images[2] = null;
				images[3] = null;
				if (spawnTimer > timerMax)
					spawnTimer = timerMax;
			}
		} else {
			// 玩家未被波浪卷走时处理按键
			if (keyAction != keyNone && actors[0].swept == 0) {
				// Held keys act every tick; while swept is non-zero the wave moves the player and
				// keys are ignored.
				if (keyAction == keyLeftCode) {
					// 向左
					if (actors[0].x > 18)
						actors[0].x -= 3;
					// The same direction advances the walk frame, wrapping at frames; a new
					// direction starts at frame 0. Left steps of 3 stop once x is 18 or less, so x
					// stays at least 16.
					if (actors[0].sprite == spriteLeft) {
						actors[0].frame++;
						if (actors[0].frame >= actors[0].frames)
							actors[0].frame = 0;
					} else {
						actors[0].sprite = spriteLeft;
						actors[0].frames = 2;
						actors[0].frame = 0;
					}
				} else if (keyAction == 32) {
					// 向右
					if (actors[0].x < 158)
						actors[0].x += 3;
					// x grows by 3 only while below 158, so it peaks at 160.
					if (actors[0].sprite == spriteRight) {
						actors[0].frame++;
						if (actors[0].frame >= actors[0].frames)
							actors[0].frame = 0;
					} else {
						actors[0].sprite = spriteRight;
						actors[0].frames = 2;
						actors[0].frame = 0;
					}

				} else if (keyAction == keyDownCode) {
					// 向下
					if (actors[0].y < 158)
						actors[0].y += 4;
					// y grows by 4 only while below 158, so it peaks at 161.
					if (actors[0].sprite == spriteDown) {
						actors[0].frame++;
						if (actors[0].frame >= actors[0].frames)
							actors[0].frame = 0;
					} else {
						actors[0].sprite = spriteDown;
						actors[0].frames = 2;
						actors[0].frame = 0;
					}
				} else if (keyAction == keyUpCode) {
					// 向上
					if (actors[0].y > 24)
						actors[0].y -= 4;
					// Up stops once y is 24 or less; the player starts at 20.
					if (actors[0].sprite == spriteUp) {
						actors[0].frame++;
						if (actors[0].frame >= actors[0].frames)
							actors[0].frame = 0;
					} else {
						actors[0].sprite = spriteUp;
						actors[0].frames = 2;
						actors[0].frame = 0;
					}
				} else if (keyAction == keySelectCode) {
					// 拾取附近的物品
					actors[0].sprite = spriteCollect;
					actors[0].frames = 1;
					actors[0].frame = 0;
					for (int i = 0; i < targetCount; i++) {
						// An item's type field holds the sprite base plus the item type, and 0
						// means empty. Subtracting spriteDown - 5 gives back the type from 0 to
						// 4.
						if (actors[1 + i].type >= spriteDown - 5) {
							// The catch box is strict: x within 11 of the player and y from 5 to
							// 23 below, so a player at (88, 100) catches an item at (95, 115) but
							// not one at (88, 124).
							int rx = actors[1 + i].x;
							int ry = actors[1 + i].y;
							if (rx > actors[0].x - 12 && rx < actors[0].x + 12
									&& ry > actors[0].y + 4 && ry < actors[0].y + 24) {
								int catched = actors[1 + i].type - ( spriteDown - 5 );
								// 标记已收集的目标物品
								for (int ii = 0; ii < targetCount; ii++) {
									if (collected[ii] == false
											&& catched == targetTypes[ii]) {
										collected[ii] = true;
										remainingTargets--;
										ii = targetCount;
									}
								}
								actors[1 + i].type = 0;
								// 更新分数
								score += 5 + levelIndex * 3;
								addFloatText(actors[1 + i].x, actors[1 + i].y,
										"+" + (5 + levelIndex * 3));
								// Holding the button does not pick again; a new press is needed.
								keyAction = keyNone;
								i = targetCount; // 退出循环
							}
						}
					}
				} else {
					// Any other held key resets the player to the standing down pose.
					actors[0].sprite = spriteDown;
					actors[0].frames = 2;
					actors[0].frame = 0;
				}
			}

			// 生成物品
			if (spawnTimer == timerMax / 2) {
				if (remainingTargets > 0) {
					for (int i = 1; i < 1 + 3; i++) {
						actors[i].type = (spriteDown - 5) + itemTypes[shuffleIndex];
						actors[i].x = 16 + randomInt(48) + (i << 4);
						actors[i].y = 160 - randomInt(48);
						actors[i].swept = 0;
						// Item sprites sit three apart from 12: type 0 uses image 12, type 4 image
						// 24.
						actors[i].sprite = 12 + itemTypes[shuffleIndex] * 3;
						shuffleIndex = (byte) ((shuffleIndex + 1) & 0xF);
					}
					// 按纵坐标交换位置
					for (int i = 0; i < 3 - 1; i++) {
						// Two bubble passes order actors 1 to 3 by y only, leaving x and type in
						// place, so paint draws higher items first and lower ones over them.
						for (int ii = 1; ii < 3; ii++) {
							if (actors[ii].y > actors[ii + 1].y) {
								int theTemp = actors[ii].y;
								actors[ii].y = actors[ii + 1].y;
								actors[ii + 1].y = theTemp;
							}
						}
					}

				} else if (remainingTargets == 0) {
					// 清除物品
					for (int i = 1; i < 7; i++) {
						// Once all targets are found, the next spawn tick empties every item slot.
						actors[i].type = 0;
					}
				}
			}

			// 波浪打到玩家
			if (waveLine < actors[0].y && actors[0].swept == 0
					&& timeLeft > 0) {
				// The wave top has passed the player: the player is caught, loses 7 points but not
				// below 0, and the wave code below carries them.
				actors[0].swept = 1;
				actors[0].sprite = spriteUp;
				score -= 7;
				addFloatText(actors[0].x, actors[0].y,"-7");
				if (score < 0)
					score = 0;
			}

			// 检查整个集采
			if (remainingTargets > 0) {
				// Time runs only while targets remain, and 0 ends the game; at 60 ms a tick, the
				// 1400 ticks of the first level last at least 84 seconds.
				timeLeft--;
				if (timeLeft == 0) {
					if (bestScore < score) {
						bestScore = score;
					}
					changeState(stateGameOver);
				}
			} else {
				// All targets found: frameCounter counts on from 50 and the praise text shows
				// after 70; past 90 the next level starts at 0, which replays the banner.
				frameCounter++;
				if (frameCounter > 90) {
					frameCounter = 0;
					// 进入下一级
					levelIndex++;

					setupLevel(levelIndex);
				}
				// 玩家自动走回沙滩上方
				if (actors[0].y > (4 + 28)) {
					// The player walks back up through a simulated up key, handled by the movement
					// code on the next tick, until y is 32 or less.
					keyAction = keyUpCode;
				} else {
					keyAction = keyNone;
					actors[0].sprite = spriteDown;
				}
				// Ends any remaining calm so a wave starts once the player is near the top.
				if (spawnTimer > timerMax && actors[0].y < 64)
					spawnTimer = timerMax;
			}
		}

		repaint();

		// 波浪动画
		spawnTimer--;
		// At zero a new cycle is drawn: 60 plus the level's delay plus 0-31 ticks, such as 60 + 64
		// + 10 = 134 on the first level.
		if (spawnTimer <= 0) {
			int baseLevel = levelIndex;
			if (baseLevel >= spawnDelays.length)
				baseLevel = spawnDelays.length - 1;
			spawnTimer = 60 + spawnDelays[baseLevel] + randomInt(32);
			// 当波结束
			if (actors[0].swept == 1) {
				// A caught player moves to the carried-back stage, and the next wave comes sooner,
				// after 60 to 91 ticks.
				actors[0].swept = 2;
				spawnTimer = 60 + randomInt(32);
			}

		} else if (spawnTimer < timerMax / 2) {
			// 波浪退去
			waveLine += timerMax / 2 - spawnTimer;
			// 被波浪卷走
			if (actors[0].swept == 1) {
				// With timerMax 38 the wave climbs by 18, 17, ... 0 pixels and falls by 1, 2, ...
				// 18, so both halves total 171. The line peaks at 42 and returns to 213, and a
				// caught player is pulled down with it.
				actors[0].y += timerMax / 2 - spawnTimer;
			}
			// A player being carried back is freed once the falling wave drops below them.
			if (actors[0].swept == 2 && waveLine > actors[0].y) {
				actors[0].swept = 0;
			}
		} else if (spawnTimer < timerMax) {
			// 波浪涌上
			waveLine -= spawnTimer - timerMax / 2;
			// On the rise any caught or carried player moves up with the wave.
			if (actors[0].swept != 0) {
				actors[0].y -= spawnTimer - timerMax / 2;
			}
		}

		// 浮动文本
		for (int i = 0; i < floatTexts.length; i++) {
			if (floatLife[i] > 0) {
				floatLife[i]--;
				floatY[i] -= 2;
			}
		}
	}

	private static Image loadImage(int number) {
		// Builds a two-digit resource name: 5 gives /Image05.png, 12 gives /Image12.png.
		String filename = "Image";
		if (number < tenByte) {
			filename = filename + "0";
		}
		filename = filename + "" + number;
		return createImageSafe("/" + filename + ".png");
	}

	private static Image createImageSafe(String filename) {
		Image img = null;
		// Logs the name and returns null when loading fails.
		try {
			img = Image.createImage(filename);
		} catch (Exception e) {
			System.out.println("[CANVAS] Error loading image: " + filename);
			System.out.println(e);
		}
		return img;
	}

	// 游戏绘制过程
	public void paint(Graphics g) {
		// Each screen is drawn in the 176x182 area shifted by the offsets set on the boot paint.
		g.translate(offsetX, offsetY);
		if (screenState == stateIntro) {
			g.setColor(0xFF, 0xFF, 0xFF);
			// Bg White
			g.fillRect(0, 0, screenWidth, screenHeight);
			// Slogan
			g.translate(5, 92);
			// The slogan is revealed left to right: the clip is introX wide below 54 and 5 pixels
			// wider after, reaching 133 at the end.
			if (introX < 54) {
				g.setClip(0, 0, introX, 25);
			} else {
				g.setClip(0, 0, introX + 5, 25);
			}
			g.drawImage(sloganImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			// Undoes the slogan offset and clip before drawing the second image.
			g.translate(-5, -92);
			g.setClip(0, 0, screenWidth, screenHeight);
			// The second image appears once frameCounter reaches 120, on the 18th intro tick.
			if (frameCounter >= (1 << 3) * 15) {
				g.drawImage(monternetImage, 62, 49,
						Graphics.HCENTER | Graphics.VCENTER);
			}

		} else if (screenState == stateOutro) {
			g.setColor(0xFF, 0xFF, 0xFF);
			// Bg White
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(boxImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(moffyImage, (screenWidth / 2), 109,
					Graphics.HCENTER | Graphics.VCENTER);

		} else if (screenState == stateSettings) {
			// Bg
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			if (images[5] != null)
				g.drawImage(images[5], screenWidth / 2, screenHeight / 2,
						Graphics.HCENTER | Graphics.VCENTER);
			// Window
			int x = 30;
			// The window starts a third of the device height down and is half of it tall, measured
			// with getHeight rather than the 182-pixel area.
			int y = getHeight() / 3;
			// 121 wide, spanning x 25 to 146 after the 5-pixel shift used below.
			int w = screenWidth - x - x + 5;

			// WinBg
			g.setColor(0);
			g.fillRect(x - 5, y, w, getHeight() >> 1);
			// 选中项
			int selY = y + 2 + 20 + 1 + (settingIndex << 4);
			g.setColor(0xAA4A00);
			g.fillRect(x + 2 - 5, selY, w - 2 - 2 + 1, 16);
			// 菜单标题
			g.drawString(menuLabels[1], 84, y + 2 + 1,
					Graphics.HCENTER | Graphics.TOP);
			g.setColor(0xFFFFFF);
			g.drawString(menuLabels[1], 83, y + 2,
					Graphics.HCENTER | Graphics.TOP);
			// border
			g.drawRect(x - 5, y, w, getHeight() >> 1);

			// Setting Options Strings
			g.drawString(menuLabels[2], x + 2 - 5, y + 2 + 20,
					Graphics.LEFT | Graphics.TOP);

			g.drawString(menuLabels[3], x + 2 - 5, y + 2 + 20 + 16,
					Graphics.LEFT | Graphics.TOP);
			// Index 4 of menuLabels is OFF and 5 is ON.
			int off = 4;
			if (soundOn)
				off = 5;
			g.drawString(menuLabels[off], screenWidth - x, y + 2 + 20,
					Graphics.RIGHT | Graphics.TOP);
			off = 4;
			if (vibrateOn)
				off = 5;
			g.drawString(menuLabels[off], screenWidth - x, y + 2 + 20 + 16,
					Graphics.RIGHT | Graphics.TOP);
			// 软键标签(带描边)
			int k = 4;
			// Soft key labels are outlined: four blue copies shifted by up to 2 pixels, then a
			// white one between them, after which the previous font and colour return; other
			// screens repeat this.
			savedFont = g.getFont();
			savedColor = g.getColor();
			g.setFont(labelFont);
			g.setColor(0);
			g.setColor(0, 51, 153);
			g.drawString(menuLabels[8], 0, 180 + 1, Graphics.BOTTOM
					| Graphics.LEFT);
			g.drawString(menuLabels[8], 0 + k / 2, 180 - 1, Graphics.BOTTOM
					| Graphics.LEFT);
			g.drawString(menuLabels[8], 0, 180 - 1, Graphics.BOTTOM
					| Graphics.LEFT);
			g.drawString(menuLabels[8], k / 2, 180 + 1, Graphics.BOTTOM
					| Graphics.LEFT);

			g.setColor(0xffffff);
			g.drawString(menuLabels[8], 0 + k / 4, 180, Graphics.BOTTOM
					| Graphics.LEFT);

			g.setFont(savedFont);
			g.setColor(savedColor);
			savedFont = g.getFont();
			savedColor = g.getColor();
			g.setFont(labelFont);
			g.setColor(0, 51, 153);
			g.drawString(menuLabels[9], screenWidth, 180 + 1,
					Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(menuLabels[9], screenWidth - k / 2, 180 - 1,
					Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(menuLabels[9], screenWidth, 180 - 1, Graphics.BOTTOM
					| Graphics.RIGHT);
			g.drawString(menuLabels[9], screenWidth - k / 2, 180 + 1,
					Graphics.BOTTOM | Graphics.RIGHT);

			g.setColor(0xffffff);
			g.drawString(menuLabels[9], screenWidth - k / 4, 180,
					Graphics.BOTTOM | Graphics.RIGHT);
			g.setFont(savedFont);
			g.setColor(savedColor);

		} else if (screenState == stateRanking) {
			// back ground
			if (images[5] != null)
				g.drawImage(images[5], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

			// Keeps the top row index from going negative.
			if (frameCounter < 0)
				frameCounter = 0;

			// 窗口
			int x = 30;
			int y = 60;
			g.setColor(0);
			// A 116 by 90 window at (30, 60).
			g.fillRect(x, y, screenWidth - x - x, 26 + 64);

			g.setColor(0xAA4A00);
			g.drawString(menuLabels[0], screenWidth / 2 + 1, y + 2 + 1,
					Graphics.HCENTER | Graphics.TOP);

			g.setColor(0xFFFFFF);
			g.drawRect(x, y, screenWidth - x - x, 26 + 64);
			// white
			g.drawString(menuLabels[0], screenWidth / 2, y + 2,
					Graphics.HCENTER | Graphics.TOP);

			// 列表剪切区域
			int clipX = x + 1;
			// Rows are clipped to the window interior so the fourth row cannot spill below it.
			int clipY = y + 1;

			// LISTA
			x += 2;
			// Rows start 24 pixels down, 20 apart: rank number, name 31 pixels in, score
			// right-aligned at x 144.
			y += 2 + 20 + 2;
			int count = 4;
			int id = frameCounter;

			for (int i = 0; i < count; i++) {
				if (id < 10) {
					g.setClip(clipX, clipY, screenWidth - clipX - clipX, 22 + 66);
					g.drawString("" + (id + 1), x, y, Graphics.LEFT
							| Graphics.TOP);
					// 归档分数
					g.drawString(rankNames[id], x + 16 + 2 + 11 + 2, y,
							Graphics.LEFT | Graphics.TOP);
					g.drawString("" + rankScores[id], screenWidth - x, y,
							Graphics.RIGHT | Graphics.TOP);
					int mid = 5 - rankScores[id] / scoreLimit;
					if (mid < 0)
						mid = 0;

					if (y > (clipY + 90 - 1 - 1 - 18))
						g.setClip(x + 16, y, 11, 18
								- (y - (clipY + 90 - 1 - 1 - 18)));
					else
						g.setClip(x + 16, y, 11, 18);

				}
				id++;
				y += 20;
			}
			// Clip is reset before the soft key label.
			g.setClip(0, 0, screenWidth, screenHeight);

			{
				// 软键标签(带描边)
				int k = 4;
				savedFont = g.getFont();
				savedColor = g.getColor();
				g.setFont(labelFont);
				g.setColor(0);
				g.setColor(0, 51, 153);
				g.drawString(menuLabels[8], 0, 180 + 1, Graphics.BOTTOM
						| Graphics.LEFT);
				g.drawString(menuLabels[8], 0 + k / 2, 180 - 1, Graphics.BOTTOM
						| Graphics.LEFT);
				g.drawString(menuLabels[8], 0, 180 - 1, Graphics.BOTTOM
						| Graphics.LEFT);
				g.drawString(menuLabels[8], k / 2, 180 + 1, Graphics.BOTTOM
						| Graphics.LEFT);

				g.setColor(0xffffff);
				g.drawString(menuLabels[8], 0 + k / 4, 180, Graphics.BOTTOM
						| Graphics.LEFT);

				g.setFont(savedFont);
				g.setColor(savedColor);

			}

		} else if (screenState == stateGame) {
			// 去除所有剪辑矩形
			g.setClip(0, 0, screenWidth, screenHeight);
			// 背景(地形)
			g.drawImage(images[8], 0, 0, Graphics.LEFT | Graphics.TOP);
			// 物品
			if (frameCounter >= 50)
				for (int i = 1; i < targetCount + 1; i++) {
					// Items draw only after the banner, and empty slots are skipped.
					if (actors[i].type != 0) {
						g.drawImage(images[actors[i].sprite],
								actors[i].x, actors[i].y, Graphics.HCENTER
										| Graphics.VCENTER);
					}
				}
			// 玩家
			int ap = actors[0].sprite + actors[0].frame;
			// Sprite base plus walk frame, such as 27 + 1 = 28 for the second left frame.
			g.drawImage(images[ap], actors[0].x, actors[0].y,
					Graphics.HCENTER | Graphics.VCENTER);
			// 波浪
			g.drawImage(images[9], screenWidth / 2, waveLine, Graphics.HCENTER
					| Graphics.TOP);
			// 剩余时间条
			int tmh = timeLeft * 95 / timeLimit;

			g.setColor(0xFF8000);
			// Up to 95 pixels tall in proportion to time left: 700 of 1400 ticks gives 47.
			g.fillRect(screenWidth - 6, fourteenValue, 4, tmh);

			g.drawImage(images[35], screenWidth - 1, 0, Graphics.RIGHT
					| Graphics.TOP);

			// 浮动文本
			for (int i = 0; i < floatTexts.length; i++) {
				if (floatLife[i] > 0) {
					g.drawString(floatTexts[i], floatX[i], floatY[i],
							Graphics.HCENTER | Graphics.TOP);
				}
			}

			g.drawImage(this.images[34], 0, 0, Graphics.LEFT | Graphics.TOP);
			g.setColor(0x8C6400);
			g.drawString("" + score, 14 +  8 + ( 6 ), 0,
					Graphics.LEFT | Graphics.TOP);
			// 本关目标物品
			if (frameCounter >= 50 && exitPrompt == false) {

				// Target icons run along the bottom from x 2, 11 pixels apart; each uses image 10
				// + 3 × type, plus one while not yet collected.
				int x = 2;
				int y = 180;
				for (int i = 0; i < targetCount; i++) {

					int num = (10 + targetTypes[i] * 3);
					if (collected[i] == false)
						num++;

					g.drawImage(this.images[num], x, y,
							Graphics.LEFT | Graphics.BOTTOM);

					x += 11;
				}

				if (frameCounter > 10 * 7)
					g.drawString(praiseText, screenWidth / 2, 91,
							Graphics.HCENTER | Graphics.TOP);

			}

			// level-show 关卡显示
			if (frameCounter < 30) {
				// The level start has three parts: the level text for 30 ticks, the banner from
				// setupLevel for 10, then image 3, loaded here on first use, for 10.
				g.drawString(levelLabel + (levelIndex + 1), screenWidth / 2, 91,
						Graphics.HCENTER | Graphics.TOP);
			} else if (frameCounter < 40) {
				g.drawImage(images[2], 0, 0, Graphics.LEFT | Graphics.TOP);
			} else if (frameCounter < 50) {
				// Frees the banner as soon as the third part starts.
				images[2] = null;
				if (images[3] == null) {
					images[3] = loadImage(3);
				}
				if (images[3] != null) {
					g.drawImage(images[3], 0, 0, Graphics.LEFT | Graphics.TOP);
				}
			}
			// The quit bar returns early, skipping the normal Exit label and the final System.gc,
			// and clears the pending flags itself.
			if (exitPrompt == true) {
				g.setColor(0x0C9EEC);
				g.fillRect(0, 91, screenWidth, 17);
				g.setColor(0xFFFFFF);
				g.drawString(exitText, screenWidth / 2, 91,
						Graphics.HCENTER | Graphics.TOP);
				g.setColor(0);
				g.setFont(labelFont);
				g.drawString(menuLabels[8], 2, 181,
						Graphics.BOTTOM | Graphics.LEFT);
				g.drawString(menuLabels[6], screenWidth, 181,
						Graphics.BOTTOM | Graphics.RIGHT);
				g.drawString(menuLabels[8], 0, 179,
						Graphics.BOTTOM | Graphics.LEFT);
				g.drawString(menuLabels[6], screenWidth - 2, 179,
						Graphics.BOTTOM | Graphics.RIGHT);
				g.drawString(menuLabels[8], 2, 179,
						Graphics.BOTTOM | Graphics.LEFT);
				g.drawString(menuLabels[6], screenWidth, 179,
						Graphics.BOTTOM | Graphics.RIGHT);
				g.drawString(menuLabels[8], 0, 181,
						Graphics.BOTTOM | Graphics.LEFT);
				g.drawString(menuLabels[6], screenWidth - 2, 181,
						Graphics.BOTTOM | Graphics.RIGHT);

				g.setColor(0xffffff);
				g.drawString(menuLabels[8], 1, 180,
						Graphics.BOTTOM | Graphics.LEFT);
				g.drawString(menuLabels[6], screenWidth - 1, 180,
						Graphics.BOTTOM | Graphics.RIGHT);

				// Restores the default font, since labelFont was set above.
				g.setFont(this.defaultFont);
				g.setColor(0x0C9EEC);
				this.redrawPending = false;
				this.clearPending = false;
				return;
			}
			savedFont = g.getFont();
			savedColor = g.getColor();
			g.setFont(this.labelFont);
			g.setColor(0);
			g.drawString(menuLabels[6], screenWidth, 180 + 1,
					Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(menuLabels[6], screenWidth - 2, 180 - 1,
					Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(menuLabels[6], screenWidth, 180 - 1,
					Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(menuLabels[6], screenWidth - 2, 180 + 1,
					Graphics.BOTTOM | Graphics.RIGHT);

			g.setColor(0xffffff);
			g.drawString(menuLabels[6], screenWidth - 1, 180,
					Graphics.BOTTOM | Graphics.RIGHT);

			g.setFont(savedFont);
			g.setColor(savedColor);

		} else if (screenState == stateTitle) {
			// 主菜单
			int off_y = 149;

			// 画背景
			if (images[5] != null)
				g.drawImage(images[5], (screenWidth >> 1), (screenHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);

			// 显示版本号
			g.setColor(0, 0, 0);
			g.drawString("" + version, screenWidth - 1, 24 + 1, Graphics.TOP
					| Graphics.RIGHT);
			g.drawString("" + version, screenWidth - 3, 24 + 1, Graphics.TOP
					| Graphics.RIGHT);

			g.drawString("" + version, screenWidth - 2, 24 + 0, Graphics.TOP
					| Graphics.RIGHT);
			g.drawString("" + version, screenWidth - 2, 24 + 2, Graphics.TOP
					| Graphics.RIGHT);

			g.setColor(0xffffff);
			g.drawString("" + version, screenWidth - 2, 24 + 1, Graphics.TOP
					| Graphics.RIGHT);

			int off_x = 64 + (21 - (menuOffsets[(menuIndex + 1)]
					- menuOffsets[menuIndex]) >> 1)
					- menuOffsets[menuIndex];
			g.drawImage(images[6], (screenWidth >> 1), off_y, Graphics.HCENTER | Graphics.TOP);
			// 只显示当前选中的菜单文字
			g.setClip(0, off_y + 3, screenWidth, 13);
			// images[7] holds one 13-pixel row per entry; clipping to one row at off_y + 3 and
			// shifting the strip up by menuIndex × 13 shows only the selection, so entry 2 drawn
			// from y 126 shows its row at 152.
			g.drawImage(images[7], (screenWidth >> 1), off_y + 3 - (menuIndex * 13), Graphics.HCENTER | Graphics.TOP);

			// Clip is reset so labels and arrows are not cut.
			g.setClip(0, 0, screenWidth, screenHeight);
			// Buttons
			{
				int k = 4;
				savedFont = g.getFont();
				savedColor = g.getColor();
				g.setFont(labelFont);
				g.setColor(0);
				g.setColor(0, 51, 153);
				g.drawString(menuLabels[7], 0, 180 + 1, Graphics.BOTTOM
						| Graphics.LEFT);
				g.drawString(menuLabels[7], 0 + k / 2, 180 - 1, Graphics.BOTTOM
						| Graphics.LEFT);
				g.drawString(menuLabels[7], 0, 180 - 1, Graphics.BOTTOM
						| Graphics.LEFT);
				g.drawString(menuLabels[7], k / 2, 180 + 1, Graphics.BOTTOM
						| Graphics.LEFT);

				g.setColor(0xffffff);
				g.drawString(menuLabels[7], 0 + k / 4, 180, Graphics.BOTTOM
						| Graphics.LEFT);

				g.setFont(savedFont);
				g.setColor(savedColor);
			}
			{
				int k = 4;
				savedFont = g.getFont();
				savedColor = g.getColor();
				g.setFont(this.labelFont);
				g.setColor(0, 51, 153);
				g.drawString(menuLabels[6], screenWidth, 180 + 1,
						Graphics.BOTTOM | Graphics.RIGHT);
				g.drawString(menuLabels[6], screenWidth - k / 2, 180 - 1,
						Graphics.BOTTOM | Graphics.RIGHT);
				g.drawString(menuLabels[6], screenWidth, 180 - 1,
						Graphics.BOTTOM | Graphics.RIGHT);
				g.drawString(menuLabels[6], screenWidth - k / 2, 180 + 1,
						Graphics.BOTTOM | Graphics.RIGHT);

				g.setColor(0xffffff);
				g.drawString(menuLabels[6], screenWidth - k / 4, 180,
						Graphics.BOTTOM | Graphics.RIGHT);

				g.setFont(savedFont);
				g.setColor(savedColor);
			}

			// blinking
			if (blinkOn) {
				// 菜单左右箭头
				g.drawImage(this.images[36], 55, off_y + 5,
						Graphics.RIGHT | Graphics.TOP);
				// The arrows beside the strip draw only while blinkOn, so they flash with
				// tickAnimation.
				g.drawImage(this.images[37], 121, off_y + 5,
						Graphics.LEFT | Graphics.TOP);

			}

			g.setColor(0x8C6400);

		}

		else if (screenState == stateHelp) {
			// 背景(地图)
			if (images[5] != null)
				g.drawImage(images[5], screenWidth / 2,
						screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

			// 提示窗口
			int x = 30;
			int y = 60;
			g.setColor(0);
			g.fillRect(x, y, screenWidth - x - x, 99 + 1);
			g.setColor(0xFFFFFF);
			g.drawRect(x, y, screenWidth - x - x, 99 + 1);

			// Print Text
			g.setClip(x + 1, y + 1, screenWidth - x - x - 1 - 1, 99 - 1);

			x += 2;
			int txt_y = y + (2 - (frameCounter % 20));
			// 按滚动位置显示5行文字
			int txt_i = (frameCounter / 20) - 4;
			for (int i = 0; i < 5; i++) {
				if (txt_i >= 0 && txt_i < tutorialLines.length) {
					g.drawString(tutorialLines[txt_i], x, txt_y, Graphics.LEFT
							| Graphics.TOP);
				}
				txt_i++;
				txt_y += 20;
			}
			// Scrolls one pixel per paint until 300, where all ten lines are gone, or until an
			// arrow key clears introScroll.
			if (frameCounter < textScrollMax && introScroll)
				frameCounter++;
			g.setClip(0, 0, screenWidth, screenHeight);
			{
				int k = 4;
				savedFont = g.getFont();
				savedColor = g.getColor();
				g.setFont(labelFont);
				g.setColor(0);
				g.setColor(0, 51, 153);
				g.drawString(menuLabels[8], 0, 180 + 1, Graphics.BOTTOM
						| Graphics.LEFT);
				g.drawString(menuLabels[8], 0 + k / 2, 180 - 1, Graphics.BOTTOM
						| Graphics.LEFT);
				g.drawString(menuLabels[8], 0, 180 - 1, Graphics.BOTTOM
						| Graphics.LEFT);
				g.drawString(menuLabels[8], k / 2, 180 + 1, Graphics.BOTTOM
						| Graphics.LEFT);

				g.setColor(0xffffff);
				g.drawString(menuLabels[8], 0 + k / 4, 180, Graphics.BOTTOM
						| Graphics.LEFT);

				g.setFont(savedFont);
				g.setColor(savedColor);

			}

		} else if (screenState == stateGameOver) {

			// The picture loads on first paint and is freed when Back is pressed.
			if (images[4] == null)
				images[4] = loadImage(4);
			if (images[4] != null)
				g.drawImage(images[4], 0, 0, Graphics.LEFT | Graphics.TOP);

			{
				int k = 4;
				savedFont = g.getFont();
				savedColor = g.getColor();
				g.setFont(this.labelFont);
				g.setColor(0);
				g.setColor(0, 51, 153);
				g.drawString(menuLabels[8], 0, 180 + 1, Graphics.BOTTOM
						| Graphics.LEFT);
				g.drawString(menuLabels[8], 0 + k / 2, 180 - 1, Graphics.BOTTOM
						| Graphics.LEFT);
				g.drawString(menuLabels[8], 0, 180 - 1, Graphics.BOTTOM
						| Graphics.LEFT);
				g.drawString(menuLabels[8], k / 2, 180 + 1, Graphics.BOTTOM
						| Graphics.LEFT);

				g.setColor(0xffffff);
				g.drawString(menuLabels[8], 0 + k / 4, 180, Graphics.BOTTOM
						| Graphics.LEFT);

				g.setFont(savedFont);
				g.setColor(savedColor);

			}
		} else if (screenState == stateLoad) {// 加载进程步骤
			// The full background is drawn only after a state change; later ticks just extend the
			// bar.
			if (redrawPending) {
				// 清屏
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				if (images[0] != null)
					g.drawImage(images[0], screenWidth / 2, 101, Graphics.HCENTER | Graphics.BOTTOM);
				if (images[1] != null)
					g.drawImage(images[1], screenWidth / 2, 104, Graphics.TOP
						| Graphics.HCENTER);
				// bar border
				g.setColor(0x048E3C);
				g.fillRect(20, 119, 141, 6);
			}
			// bar progress
			int tmw = ((loadProgress) * 141) / ( 30 );
			// Fill width is loadProgress × 141 / 30 minus one: 15 images give 70, filled 69 wide.
			g.setColor(0xD4F294);
			g.fillRect(21, 120, tmw - 1, 4);
		} else if (screenState == stateBoot) {
			// 清屏并计算居中偏移
			g.setColor(0);
			// Clears the whole device screen, then centres the play area for all later paints.
			g.fillRect(0, 0, getWidth(), getHeight());

			offsetX = (getWidth() - screenWidth) >> 1;
			offsetY = (getHeight() - screenHeight) >> 1;
		}

		// Both flags are cleared after each paint except the quit bar's early return.
		redrawPending = clearPending = false;
		System.gc();
	}

	// 加载开场图片
	private void loadSplashImages() {
		try {
			// If an image fails, the later ones are not tried and the state stays, so run retries
			// on the next tick.
			sloganImage = Image.createImage("/slogan.png");
			boxImage = Image.createImage("/box.png");
			monternetImage = Image.createImage("/monternet.png");
			moffyImage = Image.createImage("/moffy.png");
		} catch (Exception exc) {
		}

		if (sloganImage != null && sloganImage != null && monternetImage != null
				&& moffyImage != null) {
			changeState(stateIntro);
		}
	}

	// 开场动画
	private void updateIntro() {
		// At 252, after 36 ticks, introX is set to the full 128 and the outro starts.
		frameCounter += sevenValue;
		if ( frameCounter % fourteenValue == 0 ) {
			introX = frameCounter;
		}
		if (frameCounter >= 250) {
			introX = 128;
			changeState(stateOutro);
		}
		repaint();
		serviceRepaints();
	}

	// 开场第二画面
	private void updateOutro() {
		// Frees two intro images; the box and the last one stay for this screen until boot drops
		// them.
		if (sloganImage != null)
			sloganImage = null;
		if (monternetImage != null)
			monternetImage = null;
		// 4 per tick, so the outro lasts 25 ticks before boot.
		frameCounter += fourByte;
		if (frameCounter >= 100) {
			changeState(stateBoot);
		}
		repaint();
		serviceRepaints();
	}

	// 把成绩插入排行榜
	public static void insertScore(String name, byte level, int current) {

		// Entries from the slot down shift one place and the tenth is dropped: with 500, 300, 200
		// a new 250 gets slot 3, goes to index 2, and 200 moves to index 3.
		int id = findRankSlot(current);
		if (id > 0) {
			id--;// 新成绩的位置
			for (int i = 9; i > id; i--) {
				rankNames[i] = rankNames[i - 1];
				rankLevels[i] = rankLevels[i - 1];
				rankScores[i] = rankScores[i - 1];
			}
			rankNames[id] = name;
			rankLevels[id] = level;
			rankScores[id] = current;
		}

	}

	// 判断玩家排名成绩(0 = 未上榜)
	private static int findRankSlot(int current) {
		int count = 10;
		// A score must beat the tenth entry; comparisons are strict, so ties go below existing
		// entries and 0 never enters the empty table.
		if (current > rankScores[count - 1]) {
			for (int i = 0; i < 10; i++) {
				if (current > rankScores[i]) {
					return (i + 1);
				}
			}
			return 0;
		}
		return 0;
	}

	public void saveResult(boolean isScore) {
		if (isScore) {
			// Copies name and mobile from the form and overwrites the saved record; either way the
			// return to the title restores this canvas on the display.
			playerName = ScoreForm.getUserId();
			playerMobile = ScoreForm.getMobile();
			saveRecords(true);
		}
		changeState(stateTitle);
	}

	// 读取记录
	private static int loadRecords() {
		int rid = 0; // LastId
		RecordStore rs = null;
		RecordEnumeration re = null;
		try {
			// Opens the store, creating it if absent; each record overwrites the same fields, so
			// with several records the last one read wins and its id is returned.
			rs = RecordStore.openRecordStore(recordStoreName, true);
			re = rs.enumerateRecords(null, null, true);
			if (re.numRecords() > 0) {
				while (re.hasNextElement()) {
					rid = re.nextRecordId();
					byte[] raw = rs.getRecord(rid);
					try {
						ByteArrayInputStream bais = new ByteArrayInputStream(
								raw);
						DataInputStream dis = new DataInputStream(bais);
						// Order must match saveRecords exactly: three booleans, a byte, an int,
						// two bytes, two UTF strings, then ten entries of name, score and level.
						soundOn = dis.readBoolean();
						vibrateOn=dis.readBoolean();
						optionFlag = dis.readBoolean();
						colorMode = dis.readByte();

						score = dis.readInt();
						unlockedLevel = dis.readByte();
						System.out.println(unlockedLevel);
						levelIndex = dis.readByte();
						System.out.println(levelIndex);
						playerName = dis.readUTF();
						playerMobile = dis.readUTF();

						for (int i = 0; i < 10; i++) {
							rankNames[i] = dis.readUTF();
							rankScores[i] = dis.readInt();
							rankLevels[i] = dis.readByte();
						}
					} catch (IOException e) {
						System.out.println(e.toString());
					}
				}
			} else {
				// An empty store gets one record with the current defaults, and its id is kept.
				rid = saveRecords(false);
			}
		} catch (RecordStoreException rse) {
			System.out.println(rse.toString());
		} finally {
			// Also on a failure: release the enumeration and close the store.
			if (re != null)
				re.destroy();
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (RecordStoreException rse) {
				System.out.println(rse.toString());
			}
		}
		return rid;
	}

	private static int saveRecords(boolean overwrite) {
		// Starts from the remembered id: overwrite replaces that record, otherwise a new record is
		// added and its id returned. If the store cannot be opened the old id comes back.
		int rid = recordId; // LastId
		try {
			RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				dos.writeBoolean(soundOn);
				dos.writeBoolean(vibrateOn);
				dos.writeBoolean(optionFlag);
				dos.writeByte(colorMode);

				dos.writeInt(score);
				dos.writeByte(unlockedLevel);
				dos.writeByte(levelIndex);
				dos.writeUTF(playerName);
				dos.writeUTF(playerMobile);
				for (int i = 0; i < 10; i++) {
					dos.writeUTF(rankNames[i]);
					dos.writeInt(rankScores[i]);
					dos.writeByte(rankLevels[i]);
				}
			} catch (IOException e) {
				System.out.println(e.toString());
			}
			if (overwrite == false) {
				// Add Record
				byte[] raw = baos.toByteArray();
				try {
					rid = rs.addRecord(raw, 0, raw.length);
				} catch (RecordStoreException ex) {
					System.out.println(ex.toString());
				}
			} else {
				// Update Record
				byte[] raw = baos.toByteArray();
				try {
					rs.setRecord(rid, raw, 0, raw.length);
				} catch (RecordStoreException ex) {
					System.out.println(ex.toString());
				}
			}

			rs.closeRecordStore();
		} catch (RecordStoreException rse) {
			System.out.println(rse.toString());
		}
		return rid;
	}

}
