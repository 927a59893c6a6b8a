/*
 * Drives the menu screens around gameplay: startup logos, start menu, name entry with an on-screen
 * keyboard, a song list where energy buys plays, results with a per-song leaderboard, key settings
 * and song downloads. The host calls update each frame. update applies any pending nextState
 * through setState, runs a state's entry work while stateChanged is set, then calls render, which
 * draws the screen chosen by the screen field and ends with handleInput. update uses the returned
 * code as the next transition, or maps it to a GameCanvas screen code for gameplay, tutorial or
 * exit. Page, cursor and the text-entry fields are shared by all screens.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏前景主屏幕绘制控制类
 * 负责所有前景界面的绘制和用户输入处理
 */
public class ScoreScreen {
	/**
	 * Replay price for the song being started. It is set to 30% of priceFor(duration) when a song
	 * is unlocked or played from the list, and charged again from GameCanvas.ENERGY when replay is
	 * chosen on the result screen.
	 */
	private int cost = 0;// 重玩歌曲所需分数
	/**
	 * Owner used only to bring up the charge screen when energy runs short.
	 */
	vosMID midlet;
	/**
	 * Values for the screen field, which selects the branch that render and handleInput run. They
	 * are numbered independently of the RESULT_* codes, so the two sets must not be mixed.
	 * enterState and a few update branches translate a state into its screen.
	 */
	static final byte SCREEN_ABOUT = 6; // 关于界面
	static final byte SCREEN_KEY_ERROR = 15; // 按键错误界面
	static final byte SCREEN_INSTRUCTIONS = 5; // 游戏说明界面
	static final byte SCREEN_NOTICE = 11; // 提示界面
	static final byte SCREEN_LOADING = 14; // 加载中界面
	static final byte SCREEN_LOGO = 8; // Logo界面
	static final byte SCREEN_BLANK = 7; // 空白过场画面
	static final byte SCREEN_SPLASH = 10; // 开屏画面
	static final byte SCREEN_START_MENU = 0; // 开始菜单
	static final byte SCREEN_DOWNLOAD_LIST = 13; // 下载歌曲选择列表
	static final byte SCREEN_DOWNLOAD_MANAGER = 12; // 下载歌曲管理列表
	static final byte SCREEN_UNAVAILABLE = 9; // 功能不可用界面
	static final byte SCREEN_SONG_LIST = 2; // 歌曲列表
	static final byte SCREEN_KEYBOARD_INPUT = 1; // 玩家名字输入
	static final byte SCREEN_SETTINGS = 4; // 设置界面
	static final byte SCREEN_RESULT = 3; // 结果显示

	/**
	 * These codes have two roles. They are the values of the static state/nextState fields that
	 * update switches on, and the results handleInput returns. RESULT_BACK doubles as the
	 * start-menu state and RESULT_STAY means remain. RESULT_SELECT (100) is only an input result,
	 * which update turns into a concrete state. The result screen also returns the bare value 101
	 * for replay. RESULT_IDLE has no branch in update.
	 */
	public static final byte RESULT_OPEN_ABOUT = 8;
	public static final byte RESULT_OPEN_ENTRY = 12;
	public static final byte RESULT_OPEN_KEY_ERROR = 21;
	public static final byte RESULT_CLOSE_DOWNLOADS = 9;
	public static final byte RESULT_OPEN_INSTRUCTIONS = 7;
	public static final byte RESULT_IDLE = 0;
	public static final byte RESULT_OPEN_MUSIC_NOTICE = 17;
	public static final byte RESULT_OPEN_LOADING = 20;
	public static final byte RESULT_OPEN_LOGO = 14;
	public static final byte RESULT_OPEN_BLANK = 13;
	public static final byte RESULT_OPEN_SPLASH = 16;
	public static final byte RESULT_BACK = 2;
	public static final byte RESULT_OPEN_DOWNLOAD_LIST = 19;
	public static final byte RESULT_OPEN_DOWNLOAD_MANAGER = 18;
	public static final byte RESULT_OPEN_UNAVAILABLE = 15;
	public static final byte RESULT_STAY = 1;
	public static final byte RESULT_OPEN_NOTICE = 11;
	public static final byte RESULT_OPEN_CREDITS = 10;
	public static final byte RESULT_SELECT = 100;
	public static final byte RESULT_OPEN_SONG_LIST = 4;
	public static final byte RESULT_OPEN_NAMES = 3;
	public static final byte RESULT_OPEN_SETTINGS = 6;
	public static final byte RESULT_OPEN_RESULT = 5;
	/**
	 * Set just before update returns GameCanvas.SCREEN_TUTORIAL for the first song-list entry;
	 * nothing in this class clears it.
	 */
	public static boolean playRequested = false;

	GameCanvas engine;// 游戏引擎引用
	/**
	 * SCREEN_* value that render and handleInput use. It lags behind state until the new state's
	 * entry code assigns it.
	 */
	byte screen; // 当前界面
	byte pendingState;
	/**
	 * While set, render overlays a framed box holding message. The download screens then route
	 * their soft keys to confirming or closing that box instead of normal navigation.
	 */
	boolean dialogOpen; // 对话框状态标志
	/**
	 * Energy awarded for the last result. computeResult fills it when the result screen is
	 * entered, and render shows it; zero means no award.
	 */
	private int earned = 0;
	/**
	 * Frame countdown for the logo, blank and splash screens. enterState sets it to 40, and
	 * handleInput decrements it once per frame and selects automatically once it reaches zero.
	 */
	int timer; // 计时器
	private String statusText = ""; // 状态文本
	private String statusPrefix = "";
//--------------------------------画面基础-----------------------------------------
	byte[] inputBuffer = new byte[10]; // 输入缓冲区
	/**
	 * Row within the current page. The absolute list index is page * rowsPerPage + cursor, with 3
	 * rows per page for names and 6 for the song, download and record lists. The start menu and
	 * the settings screen use cursor directly as the item index.
	 */
	int cursor; // 光标位置
	int page; // 当前页码
	/**
	 * During name entry this counts the typed characters. It is kept at most 7, so
	 * inputBuffer[inputLength] stays inside the 10-byte buffer. On the settings screen the same
	 * field holds the lane being edited, 0 to 4.
	 */
	byte inputLength; // 当前输入字符个数
	String message; // 提示消息
	int clearColor; // 背景消除颜色
	/**
	 * True from setState until enterState finishes, so each state's entry block in update runs on
	 * the first frame after a transition.
	 */
	private boolean stateChanged; // 界面状态改变标志
	/**
	 * These fields are static, so every instance shares them. nextState holds the pending
	 * transition, and update applies it through setState at the start of the next frame unless it
	 * is RESULT_STAY.
	 */
	public static byte state;// 当前画面
	public static byte nextState;// 下一个画面
	/**
	 * State left behind by the last setState. The loading screen returns it, so cancelling goes
	 * back to the screen that started the download.
	 */
	public static byte previousState;// 上一画面
	public boolean needsRedraw;// 判断画面重新重绘画标志
//背景-----------------------------------------------------------------------------
	Image placeholderImage; // 占位图像
	/**
	 * enterState loads these images for the screens that need them, and releaseImages drops them
	 * all together. A field whose load failed stays null.
	 */
	Image backgroundImage; // 背景图像
	Image characterImage; // 角色图像
	Image keyboardImage; // 键盘图像
	Image logoImage; // Logo图像
	Image splashImage; // 开屏图像
	Image menuCharImage; // 菜单角色图像
	Image bottomBarImage; // 底部栏图像
	Image topBarImage; // 顶部栏图像
	Image startMenuImage; // 开始菜单图像
	Image lockIcon; // 锁定图标图像
	//--------------------------
	private int scrollOffset = 0; // 滚动偏移量
	/**
	 * Static, so the choice outlives any one instance of this class; the settings screen toggles
	 * it.
	 */
	public static boolean musicOn = true; // 音乐开关状态
	/**
	 * On the name screen this switches between browsing the list and typing a new name. On the
	 * settings screen it switches between moving the row cursor and assigning lane keys.
	 */
	boolean inputMode = false; // 输入模式标志
	/**
	 * While false, the loading screen immediately returns returnState. The download branches set
	 * it to true before switching to loading.
	 */
	boolean downloading = false;
	/**
	 * State the loading screen moves to once downloading is false; both download branches set it
	 * to RESULT_OPEN_DOWNLOAD_LIST.
	 */
	public byte returnState; // 返回状态标志
	//--------------------------------------------------------------------------
	/**
	 * 构造函数，初始化游戏屏幕
	 * @param engine 游戏引擎引用
	 */
	public ScoreScreen(GameCanvas engine, vosMID midlet) {
		this.engine = engine;
		this.midlet = midlet;
		setState(RESULT_IDLE);
		setState(RESULT_OPEN_LOGO);
	}
	//计算分数
	private void computeResult() {
		// Computes the energy award for the finished song from its price, the top leaderboard
		// count, the run's score and its completion rate. It runs after the new score has been
		// inserted into the leaderboard. A run that took first place therefore has a score equal
		// to slots[0].count and qualifies.
		Badge[] scoreSlots = (Badge[]) engine.settings.slots.elementAt(engine.settings.songIndex);
		Track item = (Track) engine.settings.items.elementAt(engine.settings.songIndex);
		// Completion rate is the percent of notes hit perfect or good: 40 perfect and 30 good out
		// of 100 entries give 70. The song must have at least one entry.
		int completionRate = ((engine.settings.perfectCount + engine.settings.goodCount) * 100) / engine.currentSong.entries.size();
		// Example: a 95-second song prices at 400, so a qualifying 70% run earns 400 * 70 / 100 =
		// 280.
		earned = applyScore(priceFor(item.duration), scoreSlots[0].count, engine.settings.score,
				completionRate);
	}
	//更新画面
	public void setState(byte state) {
		// Records where the transition came from, installs the new state, and sets nextState to
		// RESULT_STAY so the same transition is not reapplied next frame. Clearing the engine's
		// input stops a key pressed on the old screen from acting on the new one.
		stateChanged = true;
		previousState = ScoreScreen.state;
		ScoreScreen.state = state;
		nextState = RESULT_STAY;
		this.needsRedraw = true;
		this.engine.clearInput();// 重置键盘信息
	}
	// 释放图像资源
	public void releaseImages() {
		// Drops every screen image and requests collection, so the next screen's images fit in
		// memory. enterState reloads only what the new screen needs.
		this.splashImage = null;
		this.startMenuImage = null;
		this.topBarImage = null;
		this.bottomBarImage = null;
		this.menuCharImage = null;
		this.characterImage = null;
		this.keyboardImage = null;
		this.lockIcon = null;
		this.placeholderImage = null;
		this.backgroundImage = null;
		this.logoImage = null;
		System.gc();// 手动资源回收
	}
	/**
	 * Awards energy only when the run's score reaches currentScore, the leader's count. The award
	 * is basePoints scaled by completionPercent (300 at 50% gives 150) and is added to
	 * GameCanvas.ENERGY as a side effect. Otherwise the award is 0. The status strings are reset
	 * in both cases.
	 */
	private int applyScore(int basePoints, int currentScore, int achieved,
			int completionPercent) {
		final int earnedPoints;
		if (achieved >= currentScore) {
			earnedPoints = (basePoints * completionPercent) / 100;
			this.statusText = ""; // 更新状态文本
			this.statusPrefix = ""; // 设置前缀文本
			GameCanvas.ENERGY += earnedPoints;
		} else {
			earnedPoints = 0;
			this.statusText = ""; // 空文本
			this.statusPrefix = ""; // 空前缀
		}

		return earnedPoints;
	}
	//接收输入
	private byte handleInput() {
		// Reads keys, soft keys and pointer events for the current screen and returns a RESULT_*
		// code, 101 for replay, or a saved state from the loading screen; RESULT_STAY means
		// nothing happened. render calls it after drawing and clears the pointer press/release
		// flags afterwards.
		switch (screen) {
		case SCREEN_START_MENU: // 开始菜单界面
			if (this.engine.consumeKey(GameCanvas.KEY_FIRE, true)) {//中键
				return RESULT_SELECT;
			}

			if (this.engine.consumeKey(GameCanvas.KEY_UP, true)) {//上键
				// The menu has one entry per pair in SPRITE_OFFSETS (source y, height). Adding
				// maxSelections before the modulo keeps the left side non-negative, because Java's
				// % keeps the sign. With 6 entries, cursor 0 goes to (0 - 1 + 6) % 6 = 5.
				int maxSelections = Layout.SPRITE_OFFSETS.length / 2;
				cursor = (byte) ((cursor - 1 + maxSelections) % maxSelections);
			} else if (this.engine.consumeKey(GameCanvas.KEY_DOWN, true)) {//下键
				// Moving down wraps the last entry back to the first: with 6 entries, (5 + 1 + 6)
				// % 6 = 0.
				int maxSelections = Layout.SPRITE_OFFSETS.length / 2;
				cursor = (byte) ((cursor + 1 + maxSelections) % maxSelections);
			} else if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_LEFT_MASK, true)) {
				return RESULT_SELECT;
			}
			// A pointer press or drag moves the highlight. A drag uses the current pointer
			// position; a plain press uses where the pointer went down. Each entry's hit box is
			// the rectangle the highlight is drawn into: ICON_SOURCE_RECTS gives x and y,
			// CLIP_WIDTH the width, and SPRITE_OFFSETS[2i + 1] the height.
			if (this.engine.dragging || this.engine.pressed) {
				int pointerX = this.engine.pointerDownX;
				int pointerY = this.engine.pointerDownY;
				if (this.engine.dragging) {
					pointerX = this.engine.pointerX;
					pointerY = this.engine.pointerY;
				}
				for (int i = 0; i < Layout.ICON_SOURCE_RECTS.length / 2; i++) {
					if (pointerX >= Layout.ICON_SOURCE_RECTS[2 * i]
							&& pointerX <= Layout.ICON_SOURCE_RECTS[2 * i] + Layout.CLIP_WIDTH
							&& pointerY >= Layout.ICON_SOURCE_RECTS[2 * i + 1]
							&& pointerY <= Layout.ICON_SOURCE_RECTS[2 * i + 1]
									+ Layout.SPRITE_OFFSETS[2 * i + 1]) {
						this.cursor = i;
						break;
					}
				}
			}

			// A release over any entry selects. update then acts on cursor, which the press or
			// drag over that entry has already set.
			if (this.engine.released) {
				for (int i = 0; i < Layout.ICON_SOURCE_RECTS.length / 2; i++) {
					if (this.engine.releaseX >= Layout.ICON_SOURCE_RECTS[2 * i]
							&& this.engine.releaseX <= Layout.ICON_SOURCE_RECTS[2 * i]
									+ Layout.CLIP_WIDTH
							&& this.engine.releaseY >= Layout.ICON_SOURCE_RECTS[2 * i + 1]
							&& this.engine.releaseY <= Layout.ICON_SOURCE_RECTS[2 * i + 1]
									+ Layout.SPRITE_OFFSETS[2 * i + 1]) {
						return RESULT_SELECT;
					}
				}
			}
			break;
		// Name list with two modes. While inputMode is set, the last element of settings.names is
		// the name being typed and is rewritten after every edit. Otherwise the keys page through
		// the names, three per page.
		case SCREEN_KEYBOARD_INPUT: // 名字输入界面
			if (inputMode) {

				// KEY_LEFT deletes the last typed character, zeroing its byte, and rewrites the
				// entry. An empty entry is left alone.
				if (this.engine.consumeKey(GameCanvas.KEY_LEFT, true)) {//删除
					if (inputLength > 0) {
						inputLength--;
						this.inputBuffer[inputLength] = 0;
						String updatedText = new String(this.inputBuffer, 0,
								inputLength);
						this.engine.settings.names.setElementAt(updatedText,
								this.engine.settings.names.size() - 1);
					}
				} else if (this.engine.consumeKey(GameCanvas.KEY_FIRE, true)
						|| this.engine.isActionTriggered(GameCanvas.SOFTKEY_RIGHT_MASK, true)) {
					// Confirm. An empty entry is removed and the view returns to the top. A name
					// that equals an earlier entry is dropped as a duplicate, and that earlier
					// entry becomes the player and the selection; a new name is kept. Both
					// non-empty cases save the list.
					inputMode = false;
					this.engine.setSoftKeyLabels("", "");
					if (inputLength == 0) {
						this.engine.settings.names
								.removeElementAt(this.engine.settings.names
										.size() - 1);
						this.page = 0;
						this.cursor = 0;
					} else {
						String currentName = (String) this.engine.settings.names
								.elementAt(this.engine.settings.names.size() - 1);
						for (int i = 0; i < this.engine.settings.names.size() - 1; i++) {
							if (currentName
									.equals((String) this.engine.settings.names
											.elementAt(i))) {
								this.engine.settings.names
										.removeElementAt(this.engine.settings.names
												.size() - 1);
								this.engine.settings.playerName = currentName;
								syncNameCursor();
								break;
							}
						}
						this.engine.settings.save();
					}
				} else if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_LEFT_MASK, true)) {
					// Cancel removes the entry being typed, whatever it holds, and returns to the
					// first row.
					inputMode = false;
					this.engine.setSoftKeyLabels("", "");
					this.engine.settings.names
							.removeElementAt(this.engine.settings.names.size() - 1);
					this.page = 0;
					this.cursor = 0;
				}
			} else {
				if (this.engine.consumeKey(GameCanvas.KEY_FIRE, true)) {//中键
					return RESULT_SELECT;
				} else if (this.engine.consumeKey(GameCanvas.KEY_UP, true)) {//上键
					// Moving up from a page's first row lands on the previous page's last row:
					// page 1, cursor 0 becomes page 0, cursor 2. The guard stops at absolute index
					// 0.
					if ((page * 3) + cursor - 1 >= 0) {
						cursor--;
						if (cursor < 0) {
							page--;
							cursor += 3;
						}
					}
				} else if (this.engine.consumeKey(GameCanvas.KEY_DOWN, true)) {//下键
					// Moves down only while another name exists; cursor 2 rolls over to cursor 0
					// of the next page.
					if ((page * 3) + cursor + 1 < this.engine.settings.names
							.size()) {
						cursor++;
						if (cursor >= 3) {
							page++;
							cursor -= 3;
						}
					}
				} else if (this.engine.consumeKey(GameCanvas.KEY_LEFT, true)) {//上一页
					// Since cursor is 0 to 2, this test passes only when page is at least 1.
					if ((page - 1) * 3 + cursor >= 0) {
						page--;
					}
				} else if (this.engine.consumeKey(GameCanvas.KEY_RIGHT, true)) {//下一页
					// The next page keeps the same row if that row exists there. Otherwise, if the
					// next page has any names, the cursor jumps to the last one. With 8 names at
					// page 1, cursor 2: 2 * 3 + 2 = 8 fails, 6 < 8 passes, so the result is page
					// 2, cursor 8 - 6 - 1 = 1.
					if ((page + 1) * 3 + cursor < this.engine.settings.names.size()) {
						page++;
					} else if ((page + 1) * 3 < this.engine.settings.names.size()) {
						page++;
						cursor = this.engine.settings.names.size() - page * 3 - 1;
					}
				} else {
					if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_RIGHT_MASK, true)) {
						return RESULT_SELECT;
					} else if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_LEFT_MASK, true)) {
						cursor = 0;
						this.engine.setSoftKeyLabels("", "");
						return RESULT_BACK;
					}
				}
			}

			// Number of rows shown on this page, capped at 3. It keeps pointer hit-testing to rows
			// that exist.
			int displayCount = this.engine.settings.names.size() - page
					* 3;
			if (displayCount > 3) {
				displayCount = 3;
			}
			if (!inputMode
					&& (this.engine.dragging || this.engine.pressed)) {
				int pointerX = this.engine.pointerDownX;
				int pointerY = this.engine.pointerDownY;
				if (this.engine.dragging) {
					pointerX = this.engine.pointerX;
					pointerY = this.engine.pointerY;
				}

				// Row i covers y from 48 + (i + 1) * 24 down to 2 pixels short of the next row,
				// matching where render draws it; row 0 spans 72 to 94. The x band leaves out the
				// page-arrow margins on both sides. This hit-testing is skipped while typing, so a
				// tap on the keyboard cannot move the row.
				int rowHeight = 24;
				String sampleInput = "";
				int inputAreaWidth = Layout.defaultFont
						.stringWidth(sampleInput);
				for (int i = 0; i < displayCount; i++) {
					if (pointerX >= 6
							+ Layout.MENU_HIT_BOUNDS[2]
							+ inputAreaWidth
							&& pointerX <= Layout.SCREEN_WIDTH
									- (6
											+ Layout.MENU_HIT_BOUNDS[2]
											+ inputAreaWidth)
							&& pointerY >= 48 + (i + 1) * rowHeight
							&& pointerY <= 48 + (i + 2) * rowHeight - 2) {
						this.cursor = i;
						break;
					}
				}
			}


			if (this.engine.released) {
				if (inputMode) {
					byte keyChar = keyAt(this.engine.releaseX, this.engine.releaseY);
					// In typing mode a release is a keyboard tap. keyAt returns 0 outside the
					// keys, and that leaves the switch without touching the list.
					if (keyChar == 0) {
						break;
					} else if (keyChar == 8) {// 删除
						if (inputLength > 0) {
							inputLength--;
							this.inputBuffer[inputLength] = 0;
							String updatedText = new String(this.inputBuffer,
									0, inputLength);
							this.engine.settings.names.setElementAt(
									updatedText,
									this.engine.settings.names.size() - 1);
						}
					} else if (keyChar == Layout.ENTER_KEY_CODE) {// 确认
						inputMode = false;
						this.engine.setSoftKeyLabels("", "");
						if (inputLength == 0) {
							this.engine.settings.names
									.removeElementAt(this.engine.settings.names
											.size() - 1);
							this.page = 0;
							this.cursor = 0;
						} else {
							String currentName = (String) this.engine.settings.names
									.elementAt(this.engine.settings.names.size() - 1);
							for (int i = 0; i < this.engine.settings.names.size() - 1; i++) {
								if (currentName
										.equals((String) this.engine.settings.names
												.elementAt(i))) {
									this.engine.settings.names
											.removeElementAt(this.engine.settings.names
													.size() - 1);
									this.engine.settings.playerName = currentName;
									syncNameCursor();
									break;
								}
							}
							this.engine.settings.save();
						}
					} else {
						// Characters are appended only while fewer than 7 are typed. This leaves
						// room in the 10-byte buffer for the zero that render reads at
						// inputBuffer[inputLength].
						if (inputLength < 7) {
							this.inputBuffer[inputLength] = keyChar;
							inputLength++;
							String updatedText = new String(this.inputBuffer,
									0, inputLength);
							this.engine.settings.names.setElementAt(
									updatedText,
									this.engine.settings.names.size() - 1);
						}
					}
					// Ends here, so a keyboard tap in typing mode is not also treated as a row,
					// page-arrow or special-key tap below.
					break;
				}
				int rowHeight = 24;
				String sampleInput = "";
				int inputAreaWidth = Layout.defaultFont
						.stringWidth(sampleInput);
				for (int i = 0; i < displayCount; i++) {
					if (this.engine.releaseX > 6
							+ Layout.MENU_HIT_BOUNDS[2]
							+ inputAreaWidth
							&& this.engine.releaseX < Layout.SCREEN_WIDTH
									- (6
											+ Layout.MENU_HIT_BOUNDS[2]
											+ inputAreaWidth)
							&& this.engine.releaseY >= 48 + (i + 1) * rowHeight
							&& this.engine.releaseY <= 48 + (i + 2) * rowHeight
									- 2) {
						return RESULT_SELECT;
					}
				}

				// Left page arrow. Its hit box is the arrow's clip size at (6, 120), where render
				// draws it, and the same page test as KEY_LEFT applies.
				if (this.engine.releaseX >= 6
						&& this.engine.releaseX <= 6
								+ Layout.MENU_HIT_BOUNDS[2]
								+ inputAreaWidth
						&& this.engine.releaseY >= 120
						&& this.engine.releaseY <= 120
								+ Layout.MENU_HIT_BOUNDS[3]) {
					if ((page - 1) * 3 + cursor >= 0) {
						page--;
					}
				}

				// Right page arrow, mirrored from the right edge, with the same jump-to-last rule
				// as KEY_RIGHT.
				if (this.engine.releaseX >= Layout.SCREEN_WIDTH
						- 6
						- Layout.MENU_HIT_BOUNDS[6]
						- inputAreaWidth
						&& this.engine.releaseX <= Layout.SCREEN_WIDTH - 6
						&& this.engine.releaseY >= 120
						&& this.engine.releaseY <= 120
								+ Layout.MENU_HIT_BOUNDS[7]) {
					if ((page + 1) * 3 + cursor < this.engine.settings.names.size()) {
						page++;
					} else if ((page + 1) * 3 < this.engine.settings.names
							.size()) {
						page++;
						cursor = this.engine.settings.names.size() - page * 3
								- 1;
					}
				}

				// Outside typing mode, some keyboard keys act on the list: backspace leaves for
				// the start menu, '#' deletes the selected name, '*' starts a new one, and the
				// enter key selects.
				byte keyChar = keyAt(this.engine.releaseX,
						this.engine.releaseY);
				if (keyChar == 8) {
					cursor = 0;
					this.engine.setSoftKeyLabels("", "");
					return RESULT_BACK;
				}
				// Deletes the name at page * 3 + cursor and saves. The selection then moves up one
				// row, crossing a page if needed, so it stays on an existing entry; at index 0 it
				// stays put.
				if (keyChar == 35) {// 删除当前名字
					if (this.engine.settings.names.size() > 0) {
						this.engine.settings.names.removeElementAt(page
								* 3 + cursor);
					}
					this.engine.settings.save();
					if ((page * 3) + cursor - 1 >= 0) {
						cursor--;
						if (cursor < 0) {
							page--;
							cursor += 3;
						}
					}
				} else if (keyChar == Layout.ENTER_KEY_CODE) {
					return RESULT_SELECT;
				}

				// Starts a new name: clears the whole buffer, appends an empty entry and points
				// page and cursor at it. With 4 names the new one is index 3, so page 1, cursor 0.
				if (keyChar == 42) {// 新建名字
					inputMode = true;
					this.engine.setSoftKeyLabels("", "");
					for (int i = 0; i < 10; i++) {
						this.inputBuffer[i] = 0;
					}
					inputLength = 0;

					String newEntry = new String(this.inputBuffer, 0,
							inputLength);
					this.engine.settings.names.addElement(newEntry);
					this.page = (this.engine.settings.names.size() - 1) / 3;
					this.cursor = (this.engine.settings.names.size() - 1) % 3;
				}
			}

			break;
		// Song list with 6 rows per page. Fire or the left soft key plays the highlighted song;
		// the right soft key returns to the name list.
		case SCREEN_SONG_LIST: // 歌曲列表界面
			if (this.engine.consumeKey(GameCanvas.KEY_FIRE, true)) {
				return RESULT_SELECT;
			} else if (this.engine.consumeKey(GameCanvas.KEY_UP, true)) {
				if ((page * 6) + cursor - 1 >= 0) {
					cursor--;
					if (cursor < 0) {
						page--;
						cursor += 6;
					}
				}
			} else if (this.engine.consumeKey(GameCanvas.KEY_DOWN, true)) {
				if ((page * 6) + cursor + 1 < this.engine.settings.items
						.size()) {
					cursor++;
					if (cursor >= 6) {
						page++;
						cursor -= 6;
					}
				}
			} else if (this.engine.consumeKey(GameCanvas.KEY_LEFT, true)) {
				if ((page - 1) * 6 + cursor >= 0) {
					page--;
				}
			} else if (this.engine.consumeKey(GameCanvas.KEY_RIGHT, true)) {
				if ((page + 1) * 6 + cursor < this.engine.settings.items.size()) {
					page++;
				} else if ((page + 1) * 6 < this.engine.settings.items.size()) {
					page++;
					cursor = this.engine.settings.items.size() - page * 6 - 1;
				}
			} else {
				if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_LEFT_MASK, true)) {
					return RESULT_SELECT;
				} else if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_RIGHT_MASK, true)) {
					return RESULT_OPEN_NAMES;
				} else if (this.engine.released
						&& (this.engine.releaseX > 30
								&& this.engine.releaseX < 210
								&& this.engine.releaseY > Layout.SCREEN_HEIGHT
										- 38 - 18 && this.engine.releaseY < Layout.SCREEN_HEIGHT - 38)) {
					// A release in the strip just above the bottom bar opens the charge screen.
					// The strip spans x 30 to 210 and y from SCREEN_HEIGHT - 56 to SCREEN_HEIGHT -
					// 38.
					ChargeCanvas.needCharge = true; // 设置需要充值标志
					ChargeCanvas.showHint = true; // 显示充值提示
					midlet.showChargeScreen();
					nextState = RESULT_OPEN_SONG_LIST;
				}
			}
			int itemCount = this.engine.settings.items.size() - page * 6;
			if (itemCount > 6) {
				itemCount = 6;
			}

			if (this.engine.dragging || this.engine.pressed) {
				int pointerX = this.engine.pointerDownX;
				int pointerY = this.engine.pointerDownY;
				if (this.engine.dragging) {
					pointerX = this.engine.pointerX;
					pointerY = this.engine.pointerY;
				}
				for (int i = 0; i < itemCount; i++) {
					// Row hit boxes use the same 24-pixel rows as render, inset 20 pixels from
					// each side.
					if (pointerX >= 20
							&& pointerX <= Layout.SCREEN_WIDTH - 20
							&& pointerY >= 48 + (i + 1) * 24
							&& pointerY <= 48 + (i + 2) * 24 - 2) {
						this.cursor = i;
						break;
					}
				}
			}

			if (this.engine.released) {
				for (int i = 0; i < itemCount; i++) {
					if (this.engine.releaseX >= 20
							&& this.engine.releaseX <= Layout.SCREEN_WIDTH - 20
							&& this.engine.releaseY >= 48 + (i + 1) * 24
							&& this.engine.releaseY <= 48 + (i + 2) * 24 - 2) {
						return RESULT_SELECT;
					}
				}
				String sampleInput = "";
				int inputAreaWidth = Layout.defaultFont
						.stringWidth(sampleInput);
				// The page arrows here sit at y 216. The right arrow advances only when the same
				// row exists on the next page, unlike KEY_RIGHT, which can also jump to the last
				// song.
				if (this.engine.releaseX >= 6
						&& this.engine.releaseX <= 6
								+ Layout.MENU_HIT_BOUNDS[2]
								+ inputAreaWidth
						&& this.engine.releaseY >= 216
						&& this.engine.releaseY <= 216
								+ Layout.MENU_HIT_BOUNDS[3]) {
					if ((page - 1) * 6 + cursor >= 0) {
						page--;
					}
				}
				if (this.engine.releaseX >= Layout.SCREEN_WIDTH
						- 6
						- Layout.MENU_HIT_BOUNDS[6]
						- inputAreaWidth
						&& this.engine.releaseX <= Layout.SCREEN_WIDTH - 6
						&& this.engine.releaseY >= 216
						&& this.engine.releaseY <= 216
								+ Layout.MENU_HIT_BOUNDS[7]) {
					if ((page + 1) * 6 + cursor < this.engine.settings.items.size()) {
						page++;
					}
				}
			}

			break;
		case SCREEN_RESULT: // 结果显示界面
			if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_LEFT_MASK, true)) {
				// Replay is reported as the bare value 101, which update's result branch handles.
				// The right soft key and fire both go back to the song list.
				return 101; // 重玩本曲
			} else if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_RIGHT_MASK, true)) {
				return RESULT_OPEN_SONG_LIST;
			} else if (this.engine.consumeKey(GameCanvas.KEY_FIRE, true)) {
				return RESULT_OPEN_SONG_LIST;
			}
			break;
		case SCREEN_SETTINGS: // 设置界面
			// Because && binds tighter than ||, fire acts only outside lane-key editing and is not
			// even polled while editing; the left soft key acts in both modes. Row 0 toggles
			// editing, starting at lane 0. Rows 1 to 3 reset the keys or flip the two switches.
			// Row 4 saves and leaves unless two lanes share a key.
			if (!this.inputMode && this.engine.consumeKey(GameCanvas.KEY_FIRE, true)
					|| this.engine.isActionTriggered(GameCanvas.SOFTKEY_LEFT_MASK, true)) {
				if (cursor == 0) {
					if (inputMode) {
						inputMode = false;
						this.engine.setSoftKeyLabels("", "");
					} else {
						inputMode = true;
						this.engine.setSoftKeyLabels("", "");
						inputLength = 0;
					}
				} else if (cursor == 1) {
					this.engine.settings.resetLaneKeys();
				} else if (cursor == 2) {
					SaveStore.showKeyHints = !SaveStore.showKeyHints;
				} else if (cursor == 3) {
					// 切换音乐开关
					musicOn = !musicOn;
				} else if (cursor == 4) {
					if (!this.hasDuplicateKeys()) {
						inputMode = false;
						this.engine.settings.save();
						// Leaving with cursor 1 puts the start-menu highlight back on the settings
						// entry, since update maps menu index 1 to settings.
						this.resetView(true, 1);
						this.engine.setSoftKeyLabels("", "");
						return RESULT_BACK;
					} else {
						return RESULT_OPEN_KEY_ERROR;
					}
				}
			} else {
				if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_RIGHT_MASK, true)) {
					if (!this.hasDuplicateKeys()) {
						inputMode = false;
						this.engine.settings.save();
						this.resetView(true, 1);
						this.engine.setSoftKeyLabels("", "");
						return RESULT_BACK;
					} else {
						return RESULT_OPEN_KEY_ERROR;
					}
				}
				if (this.inputMode) {
					char[] validChars = { };
					for (int i = 0; i < validChars.length; i++) {
						if (this.engine.consumeKey(validChars[i], true)) {
							SaveStore.laneKeys[inputLength] = validChars[i];
							// Each accepted key is stored for the lane in inputLength. The lane
							// then advances and wraps from 4 back to 0, so five presses fill every
							// lane.
							inputLength = (byte) ((inputLength + 1) % 5);
						}
					}
				} else {
					// The row cursor is clamped to 0..4 rather than wrapping.
					if (this.engine.consumeKey(GameCanvas.KEY_UP, true)
							&& cursor > 0) {
						cursor--;
					} else if (this.engine.consumeKey(GameCanvas.KEY_DOWN, true) && cursor < 4) {
						cursor++;
					}

					switch (cursor) {
					case 0:
						this.engine.setSoftKeyLabels("", "");
						break;
					case 1:
						this.engine.setSoftKeyLabels("", "");
						break;
					case 2:
						this.engine.setSoftKeyLabels("", "");
						break;
					case 3:
						// 音乐选项
						this.engine.setSoftKeyLabels("", "");
						break;
					case 4:
						this.engine.setSoftKeyLabels("", "");
						break;
					}
				}
			}

			if (this.engine.dragging || this.engine.pressed) {
				int pointerX = this.engine.pointerDownX;
				int pointerY = this.engine.pointerDownY;
				if (this.engine.dragging) {
					pointerX = this.engine.pointerX;
					pointerY = this.engine.pointerY;
				}
				for (int i = 0; i < 5; i++) {
					// The key strip, at half the screen height and 38 pixels tall, is split into
					// five equal zones; touching zone i starts editing lane i. At a width of 240
					// each zone is 48 wide, so x = 100 falls in zone 2.
					if (pointerX >= i * Layout.SCREEN_WIDTH / 5
							&& pointerX < (i + 1) * Layout.SCREEN_WIDTH / 5
							&& pointerY >= Layout.SCREEN_HEIGHT >> 1
							&& pointerY <= (Layout.SCREEN_HEIGHT >> 1) + 38) {
						this.inputMode = true;
						this.engine.setSoftKeyLabels("", "");
						cursor = 0;
						inputLength = (byte) i;
						break;
					}
				}
				for (int i = 0; i < 4; i++) {
					// Option rows start at y 209 and step by font height + 2, one pixel above the
					// text render draws at 210. Touching row i selects cursor i + 1 and leaves
					// editing mode.
					if (pointerX >= 4
							&& pointerX <= Layout.SCREEN_WIDTH - 10
							&& pointerY >= 210
									+ i
									* (Layout.defaultFont.getHeight() + 2) - 1
							&& pointerY < 210
									+ (i + 1)
									* (Layout.defaultFont.getHeight() + 2) - 1) {
						this.inputMode = false;
						cursor = i + 1;
						switch (cursor) {
						case 0:
							this.engine.setSoftKeyLabels("", "");
							break;
						case 1:
							this.engine.setSoftKeyLabels("", "");
							break;
						case 2:
							this.engine.setSoftKeyLabels("", "");
							break;
						case 3:
							this.engine.setSoftKeyLabels("", "");
							break;
						case 4:
							this.engine.setSoftKeyLabels("", "");
							break;
						}
						break;
					}
				}
			}

			if (this.engine.released) {
				// Releasing on an option row performs it directly: reset keys, flip key hints,
				// flip music, or save and leave. The duplicate check blocks leaving and opens the
				// key-error screen instead.
				for (int i = 0; i < 4; i++) {
					if (this.engine.releaseX >= 4
							&& this.engine.releaseX <= Layout.SCREEN_WIDTH - 10
							&& this.engine.releaseY >= 210
									+ i
									* (Layout.defaultFont.getHeight() + 2)
									- 1
							&& this.engine.releaseY < 210
									+ (i + 1)
									* (Layout.defaultFont.getHeight() + 2)
									- 1) {
						if (i == 0) {
							this.engine.settings.resetLaneKeys();
						} else if (i == 1) {
							SaveStore.showKeyHints = !SaveStore.showKeyHints;
						} else if (i == 2) {
							musicOn = !musicOn;
						} else if (i == 3) {
							if (this.hasDuplicateKeys()) {
								return RESULT_OPEN_KEY_ERROR;
							}
							inputMode = false;
							this.engine.settings.save();
							this.resetView(true, 1);
							this.engine.setSoftKeyLabels("", "");
							return RESULT_BACK;
						}
						break;
					}
				}
			}

			break;
		case SCREEN_INSTRUCTIONS: // 游戏说明界面
		case SCREEN_UNAVAILABLE: // 功能不可用界面
			// The left soft key, fire or any pointer release dismisses the page. The right soft
			// key leaves through RESULT_BACK.
			if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_LEFT_MASK, true)) {
				return RESULT_SELECT;
			} else if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_RIGHT_MASK, true)) {
				this.engine.setSoftKeyLabels("", "");
				return RESULT_BACK;
			} else if (this.engine.consumeKey(GameCanvas.KEY_FIRE, true)) {
				return RESULT_SELECT;
			} else if (this.engine.released) {
				return RESULT_SELECT;
			}
			break;
		case SCREEN_ABOUT: // 关于界面
			if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_LEFT_MASK, true)) {
				return RESULT_SELECT;
			} else if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_RIGHT_MASK, true)) {
				this.engine.setSoftKeyLabels("", "");
				return RESULT_BACK;
			} else if (this.engine.consumeKey(GameCanvas.KEY_FIRE, true)) {
				return RESULT_SELECT;
			} else if (this.engine.released) {
				return RESULT_SELECT;
			}
			break;
		case SCREEN_LOGO:
		case SCREEN_BLANK:
		case SCREEN_SPLASH:
			// Counts down once per frame, and fire skips early. Starting from 40, the automatic
			// select comes on the 41st call, after the count has reached zero.
			if (timer > 0) {
				timer--;
				if (this.engine.consumeKey(GameCanvas.KEY_FIRE, true)) {
					return RESULT_SELECT;
				}
			} else {
				return RESULT_SELECT;
			}
			break;
		case SCREEN_NOTICE:
			if (this.engine.consumeKey(GameCanvas.KEY_FIRE, true)) {
				return RESULT_SELECT;
			} else if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_LEFT_MASK, true)) {
				return RESULT_SELECT;
			} else if (this.engine.released) {
				return RESULT_SELECT;
			}
			break;

		case SCREEN_DOWNLOAD_MANAGER:
			// Soft keys are checked before the dialog guard, so they still confirm or close an
			// open dialog. Other keys are ignored while it is shown.
			if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_LEFT_MASK, true)) {
				return RESULT_SELECT;
			} else if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_RIGHT_MASK, true)) {
				return RESULT_CLOSE_DOWNLOADS;
			}

			if (this.dialogOpen) {
				return RESULT_STAY;
			}

			if (this.engine.consumeKey(GameCanvas.KEY_UP, true)) {
				if ((page * 6) + cursor - 1 >= 0) {
					cursor--;
					if (cursor < 0) {
						page--;
						cursor += 6;
					}
				} else {
					// Up from the first record wraps to the last: with 8 records it lands on page
					// 1, cursor 1. Down from the last record wraps back to the start.
					if (this.engine.settings.records.size() > 0) {
						page = (this.engine.settings.records.size() - 1) / 6;
						cursor = (this.engine.settings.records.size() - 1) % 6;
					}
				}
			} else if (this.engine.consumeKey(GameCanvas.KEY_DOWN, true)) {
				if ((page * 6) + cursor + 1 < this.engine.settings.records
						.size()) {
					cursor++;
					if (cursor >= 6) {
						page++;
						cursor -= 6;
					}
				} else {
					page = 0;
					cursor = 0;
				}
			} else if (this.engine.consumeKey(GameCanvas.KEY_LEFT, true)) {
				if ((page - 1) * 6 + cursor >= 0) {
					page--;
				}
			} else if (this.engine.consumeKey(GameCanvas.KEY_RIGHT, true)) {
				if ((page + 1) * 6 + cursor < this.engine.settings.records
						.size()) {
					page++;
				} else if ((page + 1) * 6 < this.engine.settings.records
						.size()) {
					page++;
					cursor = this.engine.settings.records.size() - page * 6
							- 1;
				}
			}
			break;
		case SCREEN_DOWNLOAD_LIST:
			// While the dialog is open, every frame returns RESULT_STAY unless the left soft key
			// fires. The right soft key clears and closes the dialog.
			if (dialogOpen) {
				if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_LEFT_MASK, true)) {
					return RESULT_SELECT;
				} else if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_RIGHT_MASK, true)) {
					dialogOpen = false;
					message = "";
					this.engine.setSoftKeyLabels("", "");
				}

				return RESULT_STAY;
			} else if (this.engine.consumeKey(GameCanvas.KEY_FIRE, true)) {
				return RESULT_SELECT;
			} else if (this.engine.consumeKey(GameCanvas.KEY_UP, true)) {
				if ((page * 6) + cursor - 1 >= 0) {
					cursor--;
					if (cursor < 0) {
						page--;
						cursor += 6;
					}
				} else {
					// Same wrap-around paging as the record list, applied to settings.serverList.
					if (this.engine.settings.serverList.size() > 0) {
						page = (this.engine.settings.serverList.size() - 1) / 6;
						cursor = (this.engine.settings.serverList.size() - 1) % 6;
					}
				}
			} else if (this.engine.consumeKey(GameCanvas.KEY_DOWN, true)) {
				if ((page * 6) + cursor + 1 < this.engine.settings.serverList
						.size()) {
					cursor++;
					if (cursor >= 6) {
						page++;
						cursor -= 6;
					}
				} else {
					page = 0;
					cursor = 0;
				}
			} else if (this.engine.consumeKey(GameCanvas.KEY_LEFT, true)) {
				if ((page - 1) * 6 + cursor >= 0) {
					page--;
				}
			} else if (this.engine.consumeKey(GameCanvas.KEY_RIGHT, true)) {
				if ((page + 1) * 6 + cursor < this.engine.settings.serverList
						.size()) {
					page++;
				} else if ((page + 1) * 6 < this.engine.settings.serverList
						.size()) {
					page++;
					cursor = this.engine.settings.serverList.size() - page * 6
							- 1;
				}
			} else if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_LEFT_MASK, true)) {
				return RESULT_SELECT;
			} else if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_RIGHT_MASK, true)) {
				return RESULT_OPEN_DOWNLOAD_MANAGER;
			}
			break;
		case SCREEN_LOADING:
			// With nothing to wait for, the saved state is returned so the next frame moves there.
			if (!downloading) {
				return returnState;
			}
			// Leaves for previousState when the left soft key fires, or when fire is pressed while
			// at least one soft-key label is empty; fire is not polled when both labels are set.
			// The right soft key cancels the downloader and also leaves.
			if (!this.engine.isActionTriggered(GameCanvas.SOFTKEY_LEFT_MASK, true)
					&& (!this.engine.leftLabel.equals("") && !this.engine.rightLabel.equals("")
							|| !this.engine.consumeKey(GameCanvas.KEY_FIRE, true))) {
				if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_RIGHT_MASK, true)) {
					this.engine.downloader.cancel();
					return previousState;
				}
				break;
			}
			return previousState;
		case SCREEN_KEY_ERROR:
			if (this.engine.isActionTriggered(GameCanvas.SOFTKEY_LEFT_MASK, true)) {
				return RESULT_SELECT;
			}
			break;
		}
		return RESULT_STAY;
	}
	//绘制基础信息
	public void drawScore() {
		// Shows GameCanvas.ENERGY centred on the bottom edge in yellow, then restores white for
		// later text.
		engine.graphics.setColor(0xffff00);
		engine.graphics.drawString(
				"" + GameCanvas.ENERGY,
				Layout.SCREEN_WIDTH >> 1,
				Layout.SCREEN_HEIGHT - 2,
				Graphics.BOTTOM | Graphics.HCENTER);
		engine.graphics.setColor(0xffffff);
	}
	//绘制记录第一名
	private void drawRecordRow(int startY) {
		// Draws the current song's top leaderboard entry (slots[0]) in a row placed by startY.
		// With startY 5 the text sits at 48 + 5 * 24 + 50 = 218: label at x 8, count centred,
		// percent at x 188.
		int posCor = 8;
		Badge[] badgeRow = (Badge[]) engine.settings.slots
				.elementAt(engine.settings.songIndex);

		int index = 0;
		engine.graphics.setColor(0xFF0000);
		engine.graphics.drawString("", Layout.SCREEN_WIDTH / 2,
				48 + (startY + index) * 24 + 30, Graphics.TOP
						| Graphics.HCENTER);
		engine.graphics.drawString(badgeRow[index].label, posCor,
				48 + (startY + index) * 24 + 50, Graphics.TOP
						| Graphics.LEFT);
		engine.graphics.drawString(badgeRow[index].count + "",
				Layout.SCREEN_WIDTH >> 1, 48 + (startY + index) * 24
						+ 50, Graphics.TOP | Graphics.HCENTER);
		engine.graphics.drawString(badgeRow[index].percent + "%",
				posCor + 180, 48 + (startY + index) * 24 + 50,
				Graphics.TOP | Graphics.LEFT);
	}
	//屏幕键盘按键查找
	private byte keyAt(int pressX, int pressY) {
		// Maps a pointer position to a character code on the keyboard image, or to 0 when no key
		// is hit.
		byte keyValue = 0;
		// The keyboard image's left edge is (SCREEN_WIDTH - 186) >> 1, since >> binds looser than
		// -. Keys start 16 pixels right of that edge and 15 pixels below y 144, in cells 14 wide
		// and 18 tall. At a width of 240 the edge is 27, so a press at (60, 170) gives cell (17 /
		// 14, 11 / 18) = (1, 0), the letter B. Integer division truncates toward zero, so presses
		// up to 13 pixels left of or 17 pixels above the grid also land in cell 0.
		byte xCell = (byte) ((pressX - (Layout.SCREEN_WIDTH - 186 >> 1) - 16) / 14);
		byte yCell = (byte) ((pressY - 144 - 15) / 18);

		switch (yCell) {
		case 0: // 大写字母A-K
		case 1: // 大写字母L-V
			if (0 <= xCell && xCell < 11) {
				// Letters run row by row, 11 per row, from ASCII 65: row 1, cell 3 gives 65 + 14 =
				// 79, 'O'.
				keyValue = (byte) (65 + (yCell * 11 + xCell));
			}
			break;
		case 2: // 大写字母W-Z
			if (0 <= xCell && xCell < 4) {
				// Row 2 continues the count from 22, so its four cells give 'W' to 'Z'.
				keyValue = (byte) (65 + (yCell * 11 + xCell));
			}
			break;

		case 3: // 数字0-9
			// Digits start with '0' in cell 0, followed by '1' to '9'.
			if (xCell == 0) {
				keyValue = 48;
			} else if (0 < xCell && xCell < 10) {
				keyValue = (byte) (49 + (xCell - 1));
			}
			break;
		case 4: // 删除 _ # * - & 确认
			// Control row: backspace (8) in cell 0, then '_', '#', '*', '-' and '&'. Cells 8 to 10
			// all give ENTER_KEY_CODE, and cells 6 and 7 give nothing.
			if (xCell == 0) {
				keyValue = 8;
			} else if (xCell == 1) {
				keyValue = 95;
			} else if (xCell == 2) {
				keyValue = 35;
			} else if (xCell == 3) {
				keyValue = 42;
			} else if (xCell == 4) {
				keyValue = 45;
			} else if (xCell == 5) {
				keyValue = 38;
			} else if (8 <= xCell && xCell < 11) {
				keyValue = Layout.ENTER_KEY_CODE;
			}
			break;
		}
		return keyValue;
	}
	//检查是否有重复按键字符
	public boolean hasDuplicateKeys() {
	    // Compares every pair of lane keys and returns on the first equal pair. The settings
	    // screen refuses to save while this is true.
	    for (int i = 0; i < SaveStore.laneKeys.length - 1; i++) {
	        for (int k = i + 1; k < SaveStore.laneKeys.length; k++) {
	            if (SaveStore.laneKeys[i] == SaveStore.laneKeys[k]) {
	                return true;
	            }
	        }
	    }
	    return false;
	}

	/**
	 * Prepares the screen for a state. It releases all images and resets page and clear colour
	 * while keeping cursor, so a value set on the way out survives. It then picks the screen value
	 * and loads that screen's images, ignoring load failures. The download-manager case loads
	 * images but assigns no screen, so its caller does that. stateChanged is cleared last.
	 */
	private void enterState(byte state) {
			resetView(true, -1);
			switch (state) {
			case RESULT_BACK:
				screen = SCREEN_START_MENU;
				try {
					startMenuImage = Image.createImage("/startMenu.png");
					menuCharImage = Image.createImage("/menuChar.png");
				} catch (IOException e) {
				}
				break;
			case RESULT_OPEN_NAMES:
			case RESULT_OPEN_SONG_LIST:
			case RESULT_OPEN_RESULT:
			case RESULT_OPEN_SETTINGS:
			case RESULT_OPEN_INSTRUCTIONS:
			case RESULT_OPEN_ABOUT:
			case RESULT_OPEN_DOWNLOAD_MANAGER:
			case RESULT_OPEN_DOWNLOAD_LIST:
			case RESULT_OPEN_KEY_ERROR:
				{
					if (state == RESULT_OPEN_NAMES) {
						try {
							keyboardImage = Image
									.createImage("/keyboard.png");
						} catch (IOException ex) {
						}
						screen = SCREEN_KEYBOARD_INPUT;
					} else if (state == RESULT_OPEN_INSTRUCTIONS) {
						screen = SCREEN_INSTRUCTIONS;
					} else if (state == RESULT_OPEN_KEY_ERROR) {
						screen = SCREEN_KEY_ERROR;
					} else if (state == RESULT_OPEN_SONG_LIST) {
						screen = SCREEN_SONG_LIST;
					} else if (state == RESULT_OPEN_DOWNLOAD_LIST) {
						screen = SCREEN_DOWNLOAD_LIST;
					} else if (state == RESULT_OPEN_SETTINGS) {
						screen = SCREEN_SETTINGS;
						try {
							// Settings uses a blank mutable image, SCREEN_WIDTH by BAR_HEIGHT,
							// behind the key strip. Image.createImage rejects non-positive sizes
							// with IllegalArgumentException, and in that case the cursor is not
							// reset.
							keyboardImage = Image.createImage(Layout.SCREEN_WIDTH, Layout.BAR_HEIGHT);
							cursor = 0;
						} catch (IllegalArgumentException ex) {
						}
					} else if (state == RESULT_OPEN_ABOUT) {
						screen = SCREEN_ABOUT;
					} else if (state == RESULT_OPEN_RESULT) {
						screen = SCREEN_RESULT;
					}
					try {
						topBarImage = Image.createImage("/setTop.png");
						backgroundImage = Image.createImage("/bg2.png");
						bottomBarImage = Image
								.createImage("/setBottom.png");
						characterImage = Image.createImage("/helpChar.png");
						// A blank 12 by 12 mutable image, used as the lock marker in the song
						// list.
						lockIcon = Image.createImage(12, 12);
					} catch (IOException e1) {
					}
				}
				break;
			case RESULT_OPEN_BLANK:
				screen = SCREEN_BLANK;
				clearColor = 0xffffff;
				// Shows for 40 frames before handleInput selects automatically.
				timer = 40;
				break;
			case RESULT_OPEN_LOGO:
				screen = SCREEN_LOGO;
				clearColor = 0xffffff;
				timer = 40;
				try {
					logoImage = Image.createImage("/logoMET.png");
				} catch (IOException e) {
				}
				break;
			case RESULT_OPEN_SPLASH:
				screen = SCREEN_SPLASH;
				clearColor = 0xffffff;
				timer = 40;
				try {
					splashImage = Image.createImage("/senskylogo.png");
				} catch (IOException e) {
				}
				break;
			case RESULT_OPEN_MUSIC_NOTICE:
				screen = SCREEN_NOTICE;
				clearColor = 0x000000;
				break;
			}
		stateChanged = false;
	}

	/**
	 * Common reset on screen changes: optionally releases images, sets cursor only for a
	 * non-negative value, and returns to page 0 with a black clear colour.
	 */
	public void resetView(boolean b, int cursor) {
		if (b)
			releaseImages();
		if (cursor >= 0) {
			this.cursor = cursor;
		}
		this.page = 0;
		clearColor = 0x000000;
	}
	//按界面渲染内容并返回输入结果
	private byte render() {
		// Fills the screen with clearColor, draws the current screen, any dialog and the soft-key
		// labels, then handles input and returns its result. Input is read after drawing, so each
		// frame shows the state from before its own input.
		engine.graphics.setColor(clearColor);
		engine.graphics.fillRect(0, 0, Layout.SCREEN_WIDTH, Layout.SCREEN_HEIGHT);

		// The splash image is drawn under whichever screen is active for as long as it stays
		// loaded.
		if (splashImage != null) {
			engine.graphics.drawImage(splashImage, Layout.SCREEN_WIDTH >> 1,
					Layout.SCREEN_HEIGHT >> 1, Graphics.HCENTER | Graphics.VCENTER);
		}

		switch (screen) {
		case SCREEN_START_MENU: //一级菜单
			engine.graphics.drawImage(startMenuImage, 0, 0,
					Graphics.TOP | Graphics.LEFT);
			// Highlights the selected menu entry by copying its slice of menuCharImage, the same
			// rectangle handleInput tests for pointer hits.
			TextRenderer.drawClippedImage(
                engine.graphics,
                menuCharImage,
                0,// 裁剪起始X
                Layout.SPRITE_OFFSETS[cursor * 2],// 裁剪起始Y
                Layout.ICON_SOURCE_RECTS[cursor * 2],// 目标X
                Layout.ICON_SOURCE_RECTS[cursor * 2 + 1],// 目标Y
                Layout.CLIP_WIDTH,// 裁剪宽度
                Layout.SPRITE_OFFSETS[cursor * 2 + 1]);// 裁剪高度
			break;
		case SCREEN_KEYBOARD_INPUT:
			drawBackground((byte) 5);

			TextRenderer.drawSimpleOutlinedText(engine.graphics, 0xff, 0xf5f6fa,
					"",
					Layout.SCREEN_WIDTH >> 1, 48,
					Graphics.TOP | Graphics.HCENTER);

			for (int j = 0; j < 3; j++) {
				int rowY = 48 + (j + 1) * 24;
				int centerX = Layout.SCREEN_WIDTH >> 1;
				if (page * 3 + j >= this.engine.settings.names.size()) {
					continue;
				}
				int textColor = 0x000000;
				if (j == cursor) {
					textColor = 0xFF0000;
				}
				// The row being typed blinks a caret. For 4 of every 8 frames the text ends with
				// '_', or with the byte at the caret if it is non-zero; otherwise it ends with a
				// space.
				if (inputMode && j == cursor) {
					String displayText = new String(inputBuffer, 0, inputLength);
					String suffix;
					if (this.engine.frameCounter % 8 < 4) {
						if (inputBuffer[inputLength] == 0) {
							suffix = displayText + '_';
						} else {
							suffix = displayText
									+ (char) inputBuffer[inputLength];
						}
					} else {
						suffix = displayText + ' ';
					}
					TextRenderer.drawSimpleOutlinedText(engine.graphics, textColor, 0xf5f6fa,
							suffix, centerX, rowY, Graphics.TOP
									| Graphics.HCENTER);
				} else {
					String playerName = (String) this.engine.settings.names
							.elementAt(page * 3 + j);
					TextRenderer.drawSimpleOutlinedText(engine.graphics, textColor, 0xf5f6fa,
							playerName, centerX, rowY, Graphics.TOP | Graphics.HCENTER);
				}
			}

			// Page arrows appear only when a previous or following page exists, at the y 120
			// positions that handleInput hit-tests.
			if (page > 0) {
				TextRenderer.drawClippedImage(
						engine.graphics,
						characterImage,
						Layout.MENU_HIT_BOUNDS[0],
						Layout.MENU_HIT_BOUNDS[1],
						6,
						120,
						Layout.MENU_HIT_BOUNDS[2],
						Layout.MENU_HIT_BOUNDS[3]);
				engine.graphics.setColor(0xffffff);
				engine.graphics.drawString(
						"",
						6 + Layout.MENU_HIT_BOUNDS[2], 120,
						Graphics.TOP | Graphics.LEFT);
			}
			if ((page + 1) * 3 < this.engine.settings.names.size()) {
				TextRenderer.drawClippedImage(
						engine.graphics,
						characterImage,
						Layout.MENU_HIT_BOUNDS[4],
						Layout.MENU_HIT_BOUNDS[5],
						Layout.SCREEN_WIDTH
								- Layout.MENU_HIT_BOUNDS[6]
								- 6,
						120,
						Layout.MENU_HIT_BOUNDS[6],
						Layout.MENU_HIT_BOUNDS[7]);
				engine.graphics.setColor(0xffffff);
				engine.graphics.drawString(
						"",
						Layout.SCREEN_WIDTH
								- Layout.MENU_HIT_BOUNDS[6]
								- 6,
						120,
						Graphics.TOP | Graphics.RIGHT);

			}

			// Drawn at the same origin that keyAt subtracts.
			engine.graphics.drawImage(
					keyboardImage,
					(Layout.SCREEN_WIDTH - 186) >> 1, 144,
					Graphics.TOP | Graphics.LEFT);

			break;
		case SCREEN_SONG_LIST: //歌曲列表

			drawBackground((byte) 3);

			TextRenderer.drawWrappedOutlinedText(
					engine.graphics,
					"换取能量请按*号键",
					Layout.SCREEN_WIDTH / 2,
					Layout.SCREEN_HEIGHT - 28,
					Layout.SCREEN_WIDTH,
					Graphics.BOTTOM | Graphics.HCENTER,
					0xff0000, 0xffffff);
			for (int i = 0; i < 6; i++) {
				if (page * 6 + i >= this.engine.settings.items.size()) {
					continue;
				}
				int posCor = -10;
				int textColor = 0x000000;
				if (i == cursor) {
					textColor = 0xFF0000;
				}
				// Text column x. At a width of 240 it is 120 - 60 - 10 - 15 = 35. Titles start
				// there and the lock icon is right-anchored at the same x, so the icon sits just
				// left of the title.
				int centerX = (Layout.SCREEN_WIDTH >> 1) - Layout.SCREEN_WIDTH / 4 + posCor - 15;
				int rowY = 48 + (i + 1) * 24;
				String itemTitle = ((Track) engine.settings.items.elementAt(
						page * 6 + i)).title;
				TextRenderer.drawSimpleOutlinedText(
						engine.graphics,
						textColor,
						0xf5f6fa,
						itemTitle,
						centerX,
						rowY,
						Graphics.TOP | Graphics.LEFT);
				Track item = (Track) engine.settings.items
						.elementAt((page * 6 + i));
				if (i == cursor && (page * 6 + i != 0)) {
					// 选中歌曲的信息滚动显示
					scrollOffset++;
					// The highlighted song, except index 0, shows a details line that scrolls left
					// one pixel per frame from the right edge. It restarts once its x drops below
					// -260, which at a width of 240 is when scrollOffset passes 500. Duration
					// shows as minutes and seconds without zero padding, so 65 reads 1:5.
					if (Layout.SCREEN_WIDTH
							- scrollOffset < -260) {
						scrollOffset = 0;
					}
					Badge[] performance = (Badge[]) engine.settings.slots
							.elementAt(page * 6 + i);
					TextRenderer
							.drawSimpleOutlinedText(
									engine.graphics,
									0xff,
									0xf5f6fa,
									""
											+ (item.duration / 60)
											+ ":"
											+ (item.duration % 60)
											+ ""
											+ performance[0].count
											+ ""
											+ performance[0].percent
											+ "%" + "",
									Layout.SCREEN_WIDTH - scrollOffset,
									48,
									Graphics.TOP
											| Graphics.LEFT);
				}
				// Locked songs (kind 0) show the full unlock price. Unlocked songs show the 30%
				// replay cost, so a price of 300 shows 90; entry 0 shows no number.
				if (item.kind == 0) {
					engine.graphics.drawImage(
							lockIcon,
							centerX,
							rowY,
							Graphics.TOP | Graphics.RIGHT);
					TextRenderer
							.drawSimpleOutlinedText(
									engine.graphics,
									0,
									0xf5f6fa,
									priceFor(item.duration) + "",
									Layout.SCREEN_WIDTH - 2
											- 15,
									48 + (i + 1) * 24,
									Graphics.TOP
											| Graphics.RIGHT);
				} else {
					if (page * 6 + i == 0) {
						TextRenderer
								.drawSimpleOutlinedText(
										engine.graphics,
										0,
										0xf5f6fa,
										"",
										Layout.SCREEN_WIDTH - 2
												- 15,
										48 + (i + 1) * 24,
										Graphics.TOP
												| Graphics.RIGHT);
					} else {
						int bodyConsume = priceFor(item.duration)
								* 30 / 100;
						TextRenderer
								.drawSimpleOutlinedText(
										engine.graphics,
										0,
										0xf5f6fa,
										bodyConsume + "",
										Layout.SCREEN_WIDTH - 2
												- 15,
										48 + (i + 1) * 24,
										Graphics.TOP
												| Graphics.RIGHT);
					}
				}
				drawScore();
			}
			if (page > 0) {
				TextRenderer.drawClippedImage(
						engine.graphics,
						characterImage,
						Layout.MENU_HIT_BOUNDS[0],
						Layout.MENU_HIT_BOUNDS[1],
						6,
						216,
						Layout.MENU_HIT_BOUNDS[2],
						Layout.MENU_HIT_BOUNDS[3]);
				engine.graphics.setColor(0xffffff);
				engine.graphics.drawString(
						"",
						6 + Layout.MENU_HIT_BOUNDS[2], 216,
						Graphics.TOP | Graphics.LEFT);
			}
			if ((page + 1) * 6 < this.engine.settings.items.size()) {
				TextRenderer.drawClippedImage(
						engine.graphics,
						characterImage,
						Layout.MENU_HIT_BOUNDS[4],
						Layout.MENU_HIT_BOUNDS[5],
						Layout.SCREEN_WIDTH
								- Layout.MENU_HIT_BOUNDS[6]
								- 6,
						216,
						Layout.MENU_HIT_BOUNDS[6],
						Layout.MENU_HIT_BOUNDS[7]);
				engine.graphics.setColor(0xffffff);
				engine.graphics.drawString(
						"",
						Layout.SCREEN_WIDTH
								- Layout.MENU_HIT_BOUNDS[6]
								- 6,
						216,
						Graphics.TOP | Graphics.RIGHT);
			}
			break;
		case SCREEN_RESULT: {

			drawBackground((byte) 4);
			// Clips the result text to the band between the top and bottom bars. The clip is
			// restored before drawScore, so the energy line on the bottom edge still shows.
			engine.graphics.setClip(
	                0,
	                topBarImage.getHeight(),
	                Layout.SCREEN_WIDTH,
	                Layout.SCREEN_HEIGHT - bottomBarImage.getHeight() - topBarImage.getHeight());
			// 基础结果显示---------------------------------------
			TextRenderer
					.drawSimpleOutlinedText(
							engine.graphics,
							0x000000,
							0x9999ff,
							engine.settings.playerName
									+ "，您的分数为："
									+ engine.settings.score,
							Layout.SCREEN_WIDTH >> 1, 48,
							Graphics.TOP
									| Graphics.HCENTER);
			TextRenderer
					.drawSimpleOutlinedText(
							engine.graphics,
							0x000000,
							0xddddff,
							""
									+ engine.settings.perfectCount
									+ ""
									+ engine.settings.goodCount
									+ ""
									+ engine.settings.missCount,
							Layout.SCREEN_WIDTH >> 1, 72,
							Graphics.TOP
									| Graphics.HCENTER);
			if (statusText != "" && earned != 0) {
				TextRenderer
						.drawSimpleOutlinedText(
								engine.graphics,
								0x000000,
								0xddddff,
								""
										+ (100 * (engine.settings.perfectCount + engine.settings.goodCount))
										/ engine.currentSong.entries.size()
										+ "%",
								Layout.SCREEN_WIDTH >> 1, 96,
								Graphics.TOP | Graphics.HCENTER);
				TextRenderer.drawSimpleOutlinedText(
						engine.graphics,
						0x000000,
						0xCCFF00,
						statusText,
						Layout.SCREEN_WIDTH >> 1, 120,
						Graphics.TOP | Graphics.HCENTER);
				TextRenderer.drawSimpleOutlinedText(
						engine.graphics,
						0x000000,
						0xCCFF00,
						statusPrefix + earned,
						Layout.SCREEN_WIDTH >> 1, 144,
						Graphics.TOP | Graphics.HCENTER);
			} else {
				if (earned == 0) {
					statusPrefix = "";
				}
				TextRenderer.drawSimpleOutlinedText(
						engine.graphics,
						0x000000,
						0xCCFF00,
						"" + (100 * (engine.settings.perfectCount + engine.settings.goodCount))
								/ engine.currentSong.entries.size()
								+ "%",
						Layout.SCREEN_WIDTH >> 1, 96,
						Graphics.TOP | Graphics.HCENTER);
				TextRenderer.drawSimpleOutlinedText(
						engine.graphics,
						0x000000,
						0xCCFF00,
						statusPrefix,
						Layout.SCREEN_WIDTH >> 1, 120,
						Graphics.TOP | Graphics.HCENTER);
			}

			// --------------------------------------------------------------
			drawRecordRow(5);
			// Restores the full-screen clip; later drawing in this frame, including the soft keys,
			// relies on it.
			engine.graphics.setClip(0, 0, Layout.SCREEN_WIDTH,
					Layout.SCREEN_HEIGHT);
			drawScore();
			break;
		}

		case SCREEN_SETTINGS:
		{
			drawBackground((byte) 0);
			TextRenderer.drawWrappedOutlinedText(
					engine.graphics,
					"上下进行选择，按修改后进行设置。",
					Layout.SCREEN_WIDTH >> 1,
					40 + Layout.defaultFont.getHeight(),
					Layout.SCREEN_WIDTH - 10,
					Graphics.TOP | Graphics.HCENTER,
					0x000000, 0xf5f6fa);
			engine.graphics.drawImage(this.keyboardImage, 0,
					Layout.SCREEN_HEIGHT >> 1, Graphics.TOP | Graphics.LEFT);
			// Each lane's key is centred in its fifth of the width. The lane being edited is red;
			// all lanes are blue (170 is 0x0000AA) while row 0 is selected, and black otherwise.
			int zoneWidth = Layout.SCREEN_WIDTH / 5;
			for (int i = 0; i < 5; i++) {
				if (cursor == 0 && inputMode && inputLength == i) {
					engine.graphics.setColor(0xFF0000);
				} else if (cursor == 0) {
					engine.graphics.setColor(170);
				} else {
					engine.graphics.setColor(0);
				}
				engine.graphics.drawString(
						TextRenderer
								.getControlSymbol(SaveStore.laneKeys[i]),
						(i * zoneWidth) + (zoneWidth / 2),
						(Layout.SCREEN_HEIGHT / 2)
								+ ((38 - Layout.defaultFont.getHeight()) / 2),
						Graphics.TOP | Graphics.HCENTER);
			}
			// Option row i corresponds to cursor i + 1 and turns red when selected.
			for (int i = 0; i < 4; i++) {
				int colorValue;
				String rowText;
				if (cursor == (i + 1)) {
					colorValue = 0xFF0000;
					rowText = "";
				} else {
					colorValue = 0x000000;
					rowText = "";
				}
				if (i == 0) {
					rowText += "";
				} else if (i == 1) {
					rowText += "在键盘上显示键位设置:" + (SaveStore.showKeyHints ? "" : "");
				} else if (i == 2) {
					rowText += "是否播放音乐:" + (musicOn ? "" : "");
				} else if (i == 3) {
					rowText += "";
				}

				TextRenderer
						.drawSimpleOutlinedText(
								engine.graphics,
								colorValue,
								0xf5f6fa,
								rowText,
								5,
								210
										+ i
										* (Layout.defaultFont
												.getHeight() + 2),
								Graphics.TOP
										| Graphics.LEFT);
			}
			break;
		}

		case SCREEN_INSTRUCTIONS:
			drawBackground((byte) 2);
			engine.graphics.setColor(0xffff00);
			engine.graphics.setFont(Layout.defaultFont);
			TextRenderer.drawWrappedOutlinedText(
					engine.graphics,
					"游戏中会随着音乐不断有音符落下，您的目标就是在音符落入键盘上浅色区域时按下相应的按键，根据您的按键时间将会计算得到不同的分数和等级。",
					Layout.SCREEN_WIDTH >> 1,
					40,
					Layout.SCREEN_WIDTH - 20,
					Graphics.TOP | Graphics.HCENTER,
					0x000000, 0xf5f6fa);
			break;

		case SCREEN_ABOUT:
		{
			drawBackground((byte) 1);
			TextRenderer.drawSimpleOutlinedText(engine.graphics, 0, 0xf5f6fa,
					"示例游戏工作室", Layout.SCREEN_WIDTH / 2,
					45 + Layout.defaultFont.getHeight() * 0,
					Graphics.TOP | Graphics.HCENTER);
			TextRenderer.drawSimpleOutlinedText(engine.graphics, 0, 0xf5f6fa,
					"", Layout.SCREEN_WIDTH / 2,
					45 + Layout.defaultFont.getHeight() * 1,
					Graphics.TOP | Graphics.HCENTER);
			TextRenderer.drawSimpleOutlinedText(engine.graphics, 0, 0xf5f6fa,
					"", Layout.SCREEN_WIDTH / 2,
					45 + Layout.defaultFont.getHeight() * 2,
					Graphics.TOP | Graphics.HCENTER);
			TextRenderer.drawSimpleOutlinedText(engine.graphics, 0, 0xf5f6fa,
					"", Layout.SCREEN_WIDTH / 2,
					45 + Layout.defaultFont.getHeight() * 3,
					Graphics.TOP | Graphics.HCENTER);
			TextRenderer.drawSimpleOutlinedText(engine.graphics, 0, 0xf5f6fa,
					"", Layout.SCREEN_WIDTH / 2,
					45 + Layout.defaultFont.getHeight() * 4,
					Graphics.TOP | Graphics.HCENTER);
			TextRenderer.drawSimpleOutlinedText(engine.graphics, 0, 0xf5f6fa,
					"", Layout.SCREEN_WIDTH / 2,
					45 + Layout.defaultFont.getHeight() * 5,
					Graphics.TOP | Graphics.HCENTER);
			break;
		}

		case SCREEN_LOGO:
			engine.graphics.drawImage(logoImage, 18, 53, Graphics.TOP | Graphics.LEFT);
			break;

		case SCREEN_UNAVAILABLE:
			TextRenderer
					.drawWrappedText(
							engine.graphics,
							"此功能暂时不可用，请密切关注以后的游戏升级情况。",
							Layout.SCREEN_WIDTH >> 1,
							50,
							Layout.SCREEN_WIDTH - 20,
							Graphics.TOP | Graphics.HCENTER,
							0xFFFFFF);
			TextRenderer
					.drawWrappedText(
							engine.graphics,
							"如需其他歌曲，请下载Moto同机型的其他版本。",
							Layout.SCREEN_WIDTH >> 1,
							110,
							Layout.SCREEN_WIDTH - 20,
							Graphics.TOP | Graphics.HCENTER,
							0xFFFFFF);
			break;
		case SCREEN_KEY_ERROR: {

			drawBackground((byte) 0);
			TextRenderer
					.drawWrappedText(
							engine.graphics,
							"按键设置不可以重复，请重新设置。",
							Layout.SCREEN_WIDTH >> 1, 40,
							Layout.SCREEN_WIDTH - 10,
							Graphics.TOP
									| Graphics.HCENTER,
							0xff);
			break;
		}

		case SCREEN_LOADING: //加载中

			if ((engine.leftLabel != "")
					|| (engine.rightLabel != "")) {
				TextRenderer.drawWrappedText(
						engine.graphics,//加载提示
						message,
						Layout.SCREEN_WIDTH >> 1,
						Layout.SCREEN_HEIGHT >> 1,
						Layout.SCREEN_WIDTH - 30,
						Graphics.TOP
								| Graphics.HCENTER,
						0xFFFFFF);
			} else {
				// Spinner: frameCounter % 80 / 20 gives 0 to 3, so each symbol shows for 20
				// frames.
				String[] loadingSymbols = { "--", "\\", "|", "/" };
				TextRenderer
						.drawWrappedText(
								engine.graphics,
								message
										+ "..."
										+ loadingSymbols[(int) (engine.frameCounter % 80) / 20],
								Layout.SCREEN_WIDTH >> 1,
								Layout.SCREEN_HEIGHT >> 1,
								Layout.SCREEN_WIDTH - 30,
								Graphics.TOP
										| Graphics.HCENTER,
								0xFFFFFF);

			}
			break;
		case SCREEN_NOTICE: {

			engine.graphics.setColor(0xFFFF00);
			TextRenderer
					.drawWrappedText(
							engine.graphics,
							"如果播放音乐会给您带来不便，您可以在设置游戏中进行修改。",
							Layout.SCREEN_WIDTH >> 1,
							Layout.SCREEN_HEIGHT / 2 - 30,
							Layout.SCREEN_WIDTH - 10,
							Graphics.TOP
									| Graphics.HCENTER,
							0xFFFF00);
			break;
		}

		case SCREEN_DOWNLOAD_LIST: {
			TextRenderer.drawSimpleOutlinedText(engine.graphics, 0xEEEEFF, 0xDD3311,
					"下载歌曲列表", Layout.SCREEN_WIDTH >> 1, 5,
					Graphics.TOP | Graphics.HCENTER);
			for (int i = 0; i < 6; i++) {
				if (page * 6 + i >= this.engine.settings.serverList.size()) {
					continue;
				}
				if (i == cursor) {
					engine.graphics.setColor(0xFF0000);
				} else {
					engine.graphics.setColor(0xFFFFFF);
				}
				int centerX = Layout.SCREEN_WIDTH >> 1;
				int rowY = 48 + i * 24;
				if (cursor == i) {
					TextRenderer
							.drawSimpleOutlinedText(
									engine.graphics,
									0xBECBFD,
									0x0639F9,
									((Settings) this.engine.settings.serverList
											.elementAt((page * 6 + i))).songName,
									centerX, rowY,
									Graphics.TOP
											| Graphics.HCENTER);
				} else {
					engine.graphics.drawString(
							((Settings) this.engine.settings.serverList
									.elementAt((page * 6 + i))).songName,
							centerX,
							rowY,
							Graphics.TOP | Graphics.HCENTER);
				}
			}
			if (page > 0) {
				TextRenderer.drawClippedImage(
						engine.graphics,
						characterImage,
						Layout.MENU_HIT_BOUNDS[0],
						Layout.MENU_HIT_BOUNDS[1],
						Layout.SCREEN_WIDTH / 2 - 34,
						Layout.SCREEN_HEIGHT - 17,
						Layout.MENU_HIT_BOUNDS[2],
						Layout.MENU_HIT_BOUNDS[3]);
				engine.graphics.setColor(0xffffff);
				engine.graphics.drawString(
						"",
						Layout.SCREEN_WIDTH >> 1,
						Layout.SCREEN_HEIGHT - 5,
						Graphics.BOTTOM | Graphics.HCENTER);

			}

			if ((page + 1) * 6 < this.engine.settings.serverList.size()) {
				TextRenderer.drawClippedImage(
						engine.graphics,
						characterImage,
						Layout.MENU_HIT_BOUNDS[4],
						Layout.MENU_HIT_BOUNDS[5],
						Layout.SCREEN_WIDTH / 2 + 34,
						Layout.SCREEN_HEIGHT - 17,
						Layout.MENU_HIT_BOUNDS[6],
						Layout.MENU_HIT_BOUNDS[7]);
				engine.graphics.setColor(0xffffff);
				engine.graphics.drawString(
						"",
						Layout.SCREEN_WIDTH >> 1,
						Layout.SCREEN_HEIGHT - 5,
						Graphics.BOTTOM | Graphics.HCENTER);

			}

			// 选中歌曲的详细信息框
			int lineX = Layout.SCREEN_WIDTH - 235 + 2 >> 1;
			// Detail box for the highlighted server entry. Because + binds tighter than >>, lineX
			// is (SCREEN_WIDTH - 233) >> 1, one pixel inside the outer frame: at a width of 240 it
			// is 3, against the frame's 2.
			int lineY = Layout.SCREEN_HEIGHT - 54 + 2 - 20;
			int lineWidth = 235 - 2;
			int lineHeight = 54 - 2;

			engine.graphics.setColor(0xCCCCCC);
			engine.graphics.fillRect(lineX, lineY, lineWidth, lineHeight);

			engine.graphics.setColor(0x0010FF);
			engine.graphics.drawRect(
					Layout.SCREEN_WIDTH - 235 >> 1,
					Layout.SCREEN_HEIGHT - 54 + 1 - 20,
					235, 54);

			engine.graphics.setColor(0x101060);
			engine.graphics.drawRect(lineX, lineY, lineWidth,
					lineHeight);

			// With an empty list the frame is drawn but no entry is read, so elementAt is never
			// called on a missing index.
			if (this.engine.settings.serverList.size() == 0) {
				break;
			}
			Settings item = (Settings) this.engine.settings.serverList
					.elementAt((page * 6 + cursor));
			lineWidth = 235 - 10;
			TextRenderer
					.drawWrappedText(
							engine.graphics,
							"" + item.songName,
							20,
							Layout.SCREEN_HEIGHT - 54 - 20 + 3, lineWidth,
							Graphics.TOP | Graphics.LEFT,
							0x0030FF);
			TextRenderer
					.drawWrappedText(
							engine.graphics,
							"" + item.code,
							20,
							Layout.SCREEN_HEIGHT - 54 - 20 + 21, lineWidth,
							Graphics.TOP | Graphics.LEFT,
							0x0030FF);
			TextRenderer
					.drawWrappedText(
							engine.graphics,
							"" + item.duration,
							20,
							Layout.SCREEN_HEIGHT - 54 - 20 + 39, lineWidth,
							Graphics.TOP | Graphics.LEFT,
							0x0030FF);

			break;
		}

		case SCREEN_DOWNLOAD_MANAGER:
			drawBackground((byte) -1);
			TextRenderer.drawSimpleOutlinedText(engine.graphics, 0xEEEEFF, 0xDD3311,
					"下载歌曲管理", Layout.SCREEN_WIDTH >> 1, 5,
					Graphics.TOP | Graphics.HCENTER);
			for (int i = 0; i < 6; i++) {
				if (page * 6 + i >= this.engine.settings.records.size())
					continue;
				if (i == cursor) {
					engine.graphics.setColor(0xFF0000);
				} else {
					engine.graphics.setColor(0x000000);
				}
				String item = ((Track) this.engine.settings.records
						.elementAt((page * 6 + i))).title;

				if (cursor == i) {
					TextRenderer
							.drawSimpleOutlinedText(
									engine.graphics,
									0xBECBFD,
									0x0639F9,
									item,
									Layout.SCREEN_WIDTH >> 1,
									48 + i * 24,
									Graphics.TOP
											| Graphics.HCENTER);
				} else {
					engine.graphics.drawString(
							item,
							Layout.SCREEN_WIDTH >> 1, 48 + i * 24,
							Graphics.TOP | Graphics.HCENTER);
				}
			}
			if (page > 0) {
				TextRenderer.drawClippedImage(
						engine.graphics,
						characterImage,
						Layout.MENU_HIT_BOUNDS[0],
						Layout.MENU_HIT_BOUNDS[1],
						Layout.SCREEN_WIDTH / 2 - 34,
						Layout.SCREEN_HEIGHT - 17,
						Layout.MENU_HIT_BOUNDS[2],
						Layout.MENU_HIT_BOUNDS[3]);
				engine.graphics.setColor(0xffffff);
				engine.graphics.drawString(
						"",
						Layout.SCREEN_WIDTH >> 1,
						Layout.SCREEN_HEIGHT - 5,
						Graphics.BOTTOM | Graphics.HCENTER);
			}
			if ((page + 1) * 6 < this.engine.settings.records.size()) {
				TextRenderer.drawClippedImage(
						engine.graphics,
						characterImage,
						Layout.MENU_HIT_BOUNDS[4],
						Layout.MENU_HIT_BOUNDS[5],
						Layout.SCREEN_WIDTH / 2 + 24,
						Layout.SCREEN_HEIGHT - 17,
						Layout.MENU_HIT_BOUNDS[6],
						Layout.MENU_HIT_BOUNDS[7]);
				engine.graphics.setColor(0xffffff);
				engine.graphics.drawString(
						"",
						Layout.SCREEN_WIDTH >> 1,
						Layout.SCREEN_HEIGHT - 5,
						Graphics.BOTTOM | Graphics.HCENTER);
			}

			TextRenderer.drawWrappedText(engine.graphics, "",
					Layout.SCREEN_WIDTH >> 1,
					Layout.SCREEN_HEIGHT - 38,
					Layout.SCREEN_WIDTH - 22,
					Graphics.BOTTOM | Graphics.HCENTER, 0xFFFF33);
			break;
		}
		// Dialog box: 4/5 of the screen wide and as tall as the wrapped message lines plus 10,
		// centred, with a dark shadow offset 4 pixels and a one-pixel inner frame. At a width of
		// 240, with a 3-line wrap and a 16-pixel font, the box is 192 by 58.
		if (this.dialogOpen) { //产生Dialog
			int dialogWidth = Layout.SCREEN_WIDTH * 4 / 5;
			int linesVertical = 100;
			int contentHeight = TextRenderer.wrapText(message,
					engine.graphics.getFont(), dialogWidth - 10, " ,?!")
					.size()
					* engine.graphics.getFont().getHeight() + 10;

			int lineX = Layout.SCREEN_WIDTH - dialogWidth + 2 >> 1;
			int lineY = Layout.SCREEN_HEIGHT - contentHeight + 2 >> 1;

			engine.graphics.setColor(0x444466);
			engine.graphics.fillRect((Layout.SCREEN_WIDTH - dialogWidth >> 1) + 4,
					(Layout.SCREEN_HEIGHT - contentHeight >> 1) + 4,
					dialogWidth, contentHeight);

			engine.graphics.setColor(0xBBBBBB);
			engine.graphics.fillRect(lineX, lineY, dialogWidth - 2, contentHeight - 2);

			engine.graphics.setColor(0x0010FF);
			engine.graphics.drawRect(Layout.SCREEN_WIDTH - dialogWidth >> 1,
					Layout.SCREEN_HEIGHT - contentHeight >> 1,
					dialogWidth, contentHeight);

			engine.graphics.setColor(0x101060);
			engine.graphics.drawRect(lineX, lineY, dialogWidth - 2,
					contentHeight - 2);

			//Dialog 内容
			TextRenderer.drawWrappedText(engine.graphics, message,
					Layout.SCREEN_WIDTH >> 1, lineY + 5,
					dialogWidth - 10, Graphics.TOP | Graphics.HCENTER,
					0xDD1100);

		}
		// Soft-key labels are drawn last so they sit above the screen content and any dialog.
		engine.drawSoftKeyLabels();
		byte inputResult = handleInput();
		// Clears the one-shot pointer flags so a press or release is acted on in one frame only.
		// Drag state is left as the engine set it.
		engine.pressed = false;

		engine.released = false;
		return inputResult;
	}
	/**
	 * Common frame: black fill, background, top bar, and bottom bar at SCREEN_HEIGHT - 38. Unless
	 * docked is -1, a title sprite from characterImage is centred horizontally and within the
	 * 34-pixel top band. It uses entry docked of TUTORIAL_SPRITE_RECTS, which holds four values
	 * (x, y, width, height) per entry.
	 */
	private void drawBackground(byte docked) {
		engine.graphics.setColor(0x000000);
		engine.graphics.fillRect(0, 0, Layout.SCREEN_WIDTH, Layout.SCREEN_HEIGHT);

		engine.graphics.drawImage(backgroundImage, 0, 0, 0);

		engine.graphics.drawImage(topBarImage, 0, 0, Graphics.TOP
				| Graphics.LEFT);
		engine.graphics.drawImage(bottomBarImage, 0,
				Layout.SCREEN_HEIGHT - 38, Graphics.TOP | Graphics.LEFT);
		if (docked != -1) {
			// 顶部标题图块
			TextRenderer.drawClippedImage(
		    		engine.graphics,
		    		characterImage,
		    		Layout.TUTORIAL_SPRITE_RECTS[4 * docked],// 裁剪起始X坐标
		    		Layout.TUTORIAL_SPRITE_RECTS[4 * docked + 1],// 裁剪起始Y坐标
		    		(Layout.SCREEN_WIDTH - Layout.TUTORIAL_SPRITE_RECTS[4 * docked + 2]) / 2,// 目标X坐标
		    		(34 - Layout.TUTORIAL_SPRITE_RECTS[4 * docked + 3]) / 2,// 目标Y坐标
		    		Layout.TUTORIAL_SPRITE_RECTS[4 * docked + 2],// 裁剪宽度
		    		Layout.TUTORIAL_SPRITE_RECTS[4 * docked + 3]);// 裁剪高度
		}
	}


	private int priceFor(int duration) {
		// Unlock price by duration in 30-second units: under 60 seconds costs 200, 60 to 89 costs
		// 300, 90 to 119 costs 400, and 120 or more costs 500. The replay cost elsewhere is 30% of
		// this.
		int mins = duration / 30;
		int price;
		switch (mins) {
		case 0:
			price = 200;
			break;
		case 1:
			price = 200;
			break;
		case 2:
			price = 300;
			break;
		case 3:
			price = 400;
			break;
		default:
			price = 500;
			break;
		}
		return price;
	}

	public byte update() {
		// Applies the transition requested by the last frame before anything else, so the entry
		// code below sees stateChanged set.
		if (nextState != RESULT_STAY) {
			setState(nextState);
		}
		// Each branch runs its entry block on the first frame, then renders and reacts to the
		// input result. The final SCREEN_NONE keeps the host on these menus; the other returns
		// hand over to gameplay, the tutorial or exit.
		switch (state) {
		case RESULT_BACK: // 开始菜单
			if (this.stateChanged) {
				enterState(state);
				this.engine.setSoftKeyLabels("", "");
			}

			nextState = render();
			if (nextState == RESULT_SELECT) {
				// Menu index to state: 0 names, 1 settings, 2 about, 3 instructions, 4
				// unavailable. The exits from these screens back to the menu put the cursor back
				// on the matching index.
				switch (this.cursor) {
				case 0:
					nextState = RESULT_OPEN_NAMES;
					break;//名字输入
				case 1:
					nextState = RESULT_OPEN_SETTINGS;
					break;//设置
				case 2:
					nextState = RESULT_OPEN_ABOUT;
					break;//关于
				case 3:
					nextState = RESULT_OPEN_INSTRUCTIONS;
					break;//游戏说明
				case 4:
					nextState = RESULT_OPEN_UNAVAILABLE;
					break;//功能不可用
				// Index 5 clears the pending transition and asks the host to exit.
				case 5:
					nextState = RESULT_STAY;
					return GameCanvas.SCREEN_EXIT;
				}
			}
			break;
		case RESULT_OPEN_NAMES: // 名字输入
			if (this.stateChanged) {
				enterState(state);
				syncNameCursor();
				this.engine.setSoftKeyLabels("", "");
			}
			nextState = render();

			// Selecting while names exist fixes the player name and moves to the song list. With
			// no names, the select is discarded.
			if (nextState == RESULT_SELECT && this.engine.settings.names.size() > 0) {
				this.engine.settings.playerName = (String) this.engine.settings.names
						.elementAt(page * 3 + cursor);
				nextState = RESULT_OPEN_SONG_LIST;
				break;
			}
			if (nextState == RESULT_SELECT) {
				nextState = RESULT_STAY;
			}

			break;
		case RESULT_OPEN_SONG_LIST: { // 歌曲列表
			if (this.stateChanged) {
				enterState(state);
				syncSongCursor();// 设置初始光标
				this.engine.setSoftKeyLabels("", "");
			}

			nextState = render();

			// Entry 0 starts the tutorial with no energy charge.
			if (nextState == RESULT_SELECT && page * 6 + cursor == 0) {
				ScoreScreen.playRequested = true;
				return GameCanvas.SCREEN_TUTORIAL;
			}
			if (nextState == RESULT_SELECT) {
				// Remembers the chosen song so the result screen can find its leaderboard and
				// track.
				engine.settings.songIndex = page * 6 + cursor;
				Track item = (Track) this.engine.settings.items
						.elementAt(engine.settings.songIndex);
				int basePrice = priceFor(item.duration);
				// Locked song: if energy covers the full price, the price is paid, the song is
				// marked unlocked, and cost is set to 30% for replays. Example: a price of 300
				// with 350 energy leaves 50 and sets cost to 90. Without enough energy, the charge
				// screen opens and the list is requested again.
				if (item.kind == 0) {
					if (GameCanvas.ENERGY >= basePrice) {
						this.cost = basePrice * 30 / 100;
						GameCanvas.ENERGY -= basePrice;
						item.kind = 1;
						engine.graphics.setColor(0);
						engine.graphics.fillRect(0, 0, Layout.SCREEN_WIDTH,
								Layout.SCREEN_HEIGHT);
						engine.graphics.setColor(0xffffff);
						engine.graphics.drawString(
								"正在加载,请稍候...",
								Layout.SCREEN_WIDTH >> 1,
								Layout.SCREEN_HEIGHT >> 1,
								Graphics.TOP | Graphics.HCENTER);
						// repaint followed by serviceRepaints forces the loading message onto the
						// display before the blocking song load below.
						engine.repaint();
						engine.serviceRepaints();
						this.engine.setSoftKeyLabels("", "");
						// Releases and collects the previous song first, so its memory can be
						// reclaimed before the new one loads.
						if (engine.currentSong != null) {
							engine.currentSong.release();
							engine.currentSong = null;
							System.gc();
						}
						// Source 1 loads from a resource path; any other source reads the stored
						// file by trackIndex.
						if (item.source == 1) {
							engine.currentSong = engine
									.loadFromResource(item.path);
						} else {
							engine.currentSong = engine
									.loadFromBytes(engine
											.settings.readFile(item.trackIndex));
						}

						this.engine.settings.resetState();
						nextState = RESULT_STAY;
						return GameCanvas.SCREEN_GAME;
					}
					ChargeCanvas.needCharge = true; // 设置需要充值标志
					midlet.showChargeScreen();
					nextState = ScoreScreen.RESULT_OPEN_SONG_LIST;
					break;
				}
				// Unlocked song: only the replay cost is paid (90 for a price of 300), then the
				// song loads the same way.
				this.cost = basePrice * 30 / 100;
				if (GameCanvas.ENERGY >= this.cost) {

					GameCanvas.ENERGY -= this.cost;
					engine.graphics.setColor(0);
					engine.graphics.fillRect(0, 0, Layout.SCREEN_WIDTH,
							Layout.SCREEN_HEIGHT);
					engine.graphics.setColor(0xffffff);
					engine.graphics.drawString(
							"正在加载,请稍候...",
							Layout.SCREEN_WIDTH >> 1,
							Layout.SCREEN_HEIGHT >> 1,
							Graphics.TOP | Graphics.HCENTER);
					engine.repaint();
					engine.serviceRepaints();
					this.engine.setSoftKeyLabels("", "");
					if (engine.currentSong != null) {
						engine.currentSong.release();
						engine.currentSong = null;
						System.gc();
					}
					if (item.source == 1) {
						engine.currentSong = engine
								.loadFromResource(item.path);
					} else {
						engine.currentSong = engine
								.loadFromBytes(engine
										.settings.readFile(item.trackIndex));
					}

					this.engine.settings.resetState();
					nextState = RESULT_STAY;
					return GameCanvas.SCREEN_GAME;
				}
				ChargeCanvas.needCharge = true; // 设置需要充值标志
				midlet.showChargeScreen();
				nextState = ScoreScreen.RESULT_OPEN_SONG_LIST;
			}
			break;
		}
		case RESULT_OPEN_RESULT: { // 结果界面
			if (this.stateChanged) {
				enterState(state);
				// Finds the new score's rank among the five entries: the first slot it beats on
				// count, or ties on count with a higher percent. cursor holds the rank, or 5 when
				// the score does not place.
				Badge[] pb = (Badge[]) this.engine.settings.slots
						.elementAt(engine.settings.songIndex);
				// The percent lies in 0..100, so the byte cast keeps it. The song must have at
				// least one entry.
				byte curPercent = (byte) ((100 * (engine.settings.perfectCount + engine.settings.goodCount)) / engine.currentSong.entries
						.size());
				// 查找新成绩在排行榜中的名次
				int i = 0;
				for (; i < 5; i++) {
					if (this.engine.settings.score > pb[i].count
							|| (curPercent > pb[i].percent && this.engine.settings.score == pb[i].count)) {
						break;
					}
				}
				cursor = i;

				// Shifts the lower entries down by copying fields, dropping the fifth, then writes
				// the new entry. Counts 900, 700, 500, 300, 100 with a score of 600 give rank 2
				// and end as 900, 700, 600, 500, 300.
				if (i < 5) {
					for (int j = 4; j > i; j--) {
						pb[j].label = pb[j - 1].label;
						pb[j].count = pb[j - 1].count;
						pb[j].percent = pb[j - 1].percent;
					}
					pb[i].label = engine.settings.playerName;
					pb[i].count = engine.settings.score;
					pb[i].percent = curPercent;
				}

				this.engine.settings.save();
				this.engine.setSoftKeyLabels("", "");
				// Runs after the insert, so the award test compares against the updated first
				// place.
				computeResult();
			}

			nextState = render();

			// Replay charges cost again and restarts the song already held in engine.currentSong,
			// resetting only the run state. Short of energy, the charge screen opens and the list
			// is requested.
			if (nextState == 101) {
				if (GameCanvas.ENERGY >= this.cost) {
					GameCanvas.ENERGY -= this.cost;
					engine.graphics.setColor(0);
					engine.graphics.fillRect(0, 0, Layout.SCREEN_WIDTH,
							Layout.SCREEN_HEIGHT);
					engine.graphics.setColor(0xffffff);
					engine.graphics.drawString(
							"正在加载,请稍候...",
							Layout.SCREEN_WIDTH >> 1,
							Layout.SCREEN_HEIGHT >> 1,
							Graphics.TOP | Graphics.HCENTER);
					engine.repaint();
					engine.serviceRepaints();
					this.engine.setSoftKeyLabels("", "");

					engine.settings.resetState();
					nextState = RESULT_STAY;
					return GameCanvas.SCREEN_GAME;
				}
				ChargeCanvas.needCharge = true; // 设置需要充值标志
				midlet.showChargeScreen();
				nextState = ScoreScreen.RESULT_OPEN_SONG_LIST;
				break;
			}
			if (nextState == RESULT_SELECT) {
				// Otherwise leaves for the start menu with the first entry highlighted.
				resetView(true, 0);
				nextState = RESULT_BACK;
			}

			break;
		}
		case RESULT_OPEN_SETTINGS: // 设置
			if (this.stateChanged) {
				enterState(state);
				this.engine.setSoftKeyLabels("", "");
			}
			nextState = render();
			if (nextState == RESULT_SELECT) {
				// Each sub-screen returns to the menu with the cursor on the item that opened it.
				resetView(true, 1);
				nextState = RESULT_BACK;
			}
			break;
		case RESULT_OPEN_INSTRUCTIONS: // 游戏说明
			if (this.stateChanged) {
				enterState(state);
				this.engine.setSoftKeyLabels("", "");
			}
			nextState = render();
			if (nextState == RESULT_SELECT) {
				resetView(true, 3);
				nextState = RESULT_BACK;
			}
			break;
		case RESULT_OPEN_ABOUT: // 关于
			if (this.stateChanged) {
				enterState(state);
				this.engine.setSoftKeyLabels("", "");
			}
			nextState = render();
			if (nextState == RESULT_SELECT) {
				resetView(true, 2);
				nextState = RESULT_BACK;
			}
			break;
		// Startup chain: blank leads to splash, splash to logo, logo to the music notice, and the
		// notice to the start menu.
		case RESULT_OPEN_BLANK: // 空白过场
			if (this.stateChanged) {
				enterState(state);
				this.engine.setSoftKeyLabels("", "");
			}
			nextState = render();
			if (nextState == RESULT_SELECT) {
				resetView(true, -1);
				nextState = RESULT_OPEN_SPLASH;
			}
			break;
		case RESULT_OPEN_LOGO: // Logo
			if (this.stateChanged) {
				enterState(state);
				this.engine.setSoftKeyLabels("", "");
			}
			nextState = render();
			if (nextState == RESULT_SELECT) {
				resetView(true, 0);
				nextState = RESULT_OPEN_MUSIC_NOTICE;
			}
			break;
		case RESULT_OPEN_UNAVAILABLE: // 功能不可用
			if (this.stateChanged) {
				// enterState is not called here, so stateChanged stays set and this block repeats
				// on every frame of this screen; it only assigns two fields.
				screen = SCREEN_UNAVAILABLE;
				clearColor = 0x000000;
			}
			nextState = render();
			if (nextState == RESULT_SELECT) {
				resetView(true, 4);
				nextState = RESULT_BACK;
			}
			break;
		case RESULT_OPEN_SPLASH: // 开屏画面
			if (this.stateChanged) {
				enterState(state);
				this.engine.setSoftKeyLabels("", "");
			}
			nextState = render();
			if (nextState == RESULT_SELECT) {
				resetView(true, 0);
				nextState = RESULT_OPEN_LOGO;
			}
			break;
		case RESULT_OPEN_MUSIC_NOTICE: // 音乐提示
			if (this.stateChanged) {
				enterState(state);
				this.engine.setSoftKeyLabels("", "");
			}
			nextState = render();
			if (nextState == RESULT_SELECT) {
				resetView(true, 0);
				nextState = RESULT_BACK;
			}
			break;
		case RESULT_OPEN_DOWNLOAD_MANAGER: { // 下载歌曲管理

			if (this.stateChanged) {
				// enterState loads the list images but assigns no screen for this state, so the
				// screen is set here. records is then rebuilt from the items with source 0 or 2,
				// in item order.
				enterState(state);
				screen = SCREEN_DOWNLOAD_MANAGER;
				clearColor = 0x000000;
				this.engine.settings.records.removeAllElements();
				for (int i = 0; i < this.engine.settings.items.size(); i++) {
					Track item = (Track) this.engine.settings.items.elementAt(i);
					if (item.source == 0 || item.source == 2) {
						this.engine.settings.records.addElement(item);
					}
				}
				this.page = 0;
				this.cursor = 0;
				this.engine.setSoftKeyLabels("", "");
			}

			nextState = render();
			if (nextState == RESULT_SELECT) {
				// Select with the dialog open deletes the highlighted record; file-deletion errors
				// are ignored. records was built in item order, so counting source 0/2 items up to
				// the record's index finds the matching entry. That items entry and the parallel
				// slots entry are removed together.
				if (dialogOpen) {
					Track item = (Track) this.engine.settings.records
							.elementAt((page * 6 + cursor));

					try {
						this.engine.settings.deleteFile(item.trackIndex);
					} catch (Exception ex) {
					}

					int counter = 0;
					for (int i = 0; i < this.engine.settings.items.size(); i++) {
						if (((Track) this.engine.settings.items
								.elementAt(i)).source == 0
								|| ((Track) this.engine.settings.items
										.elementAt(i)).source == 2) {
							if (counter == page * 6 + cursor) {
								this.engine.settings.items.removeElementAt(i);
								this.engine.settings.slots.removeElementAt(i);
								break;
							}
							counter++;
						}
					}
					this.engine.settings.records
							.removeElementAt((page * 6 + cursor));
					this.engine.settings.save();
					// songIndex goes back to 0 because removing an item can shift or invalidate
					// the stored index.
					this.engine.settings.songIndex = 0;
					this.page = 0;
					this.cursor = 0;
					this.engine.setSoftKeyLabels("", "");
					this.dialogOpen = false;
					nextState = RESULT_STAY;
					break;
				}
				// Otherwise, select starts fetching the server list on the downloader and shows
				// the loading screen. Once downloading is cleared, the loading screen moves on to
				// the download list.
				returnState = RESULT_OPEN_DOWNLOAD_LIST;
				this.downloading = true;
				message = "正在下载网上歌曲的列表,请稍候";
				this.engine.downloader.setTask(DownloadThread.TYPE_LIST,
						"http://download.example/songs/list.asp");
				this.engine.downloader.start();
				this.engine.setSoftKeyLabels("", "");
				nextState = RESULT_OPEN_LOADING;
				break;
			}
			if (nextState == RESULT_CLOSE_DOWNLOADS) {
				// The right soft key first closes an open dialog. With no dialog open, it returns
				// to the menu on item 4 and discards the fetched server list.
				if (dialogOpen) {
					dialogOpen = false;
					message = "";
					this.engine.setSoftKeyLabels("", "");
					nextState = RESULT_STAY;
					break;
				}
				resetView(true, 4);
				this.engine.settings.serverList.removeAllElements();
				nextState = RESULT_BACK;
			}
			break;
		}
		case RESULT_OPEN_DOWNLOAD_LIST: { // 下载歌曲列表
			if (this.stateChanged) {
				enterState(state);
				cursor = 0;
				this.engine.setSoftKeyLabels("", "");
			}

			nextState = render();
			// Select on an empty list is ignored.
			if (nextState == RESULT_SELECT && this.engine.settings.serverList.size() == 0) {
				nextState = RESULT_STAY;
			}
			if (nextState == RESULT_SELECT) {
				Settings item = (Settings) this.engine.settings.serverList
						.elementAt(page * 6 + cursor);
				boolean found = false;
				for (int i = 0; i < this.engine.settings.items.size(); i++) {
					// An entry is already present when its songId matches a track's songId. The
					// entry's songId is parsed as a decimal integer, and Integer.parseInt throws
					// on anything else. A match only shows a message dialog.
					if (((Track) this.engine.settings.items.elementAt(i)).songId == Integer.parseInt(item.songId)) {
						found = true;
						break;
					}
				}
				if (found) {// 歌曲已经存在
					this.dialogOpen = true;
					message = "手机上已经存在了相同的歌曲,请选择其他歌曲后下载。";
					this.engine.setSoftKeyLabels("", "");
					nextState = RESULT_STAY;
				} else {
					downloading = true;

					int rmsLeft = this.engine.settings.getStoreSize();
					// The download starts only when the record store has more than fileSize + 1000
					// bytes free; otherwise the loading screen shows the refusal message. Both
					// paths go through loading and return to this list.
					if (rmsLeft > (item.fileSize + 1000)) {
						message = new StringBuffer().append("正在下载网上歌曲--").append(
								item.songName).append("，视文件大小，可能需要较多时间，请稍候").toString();
						this.engine.downloader.setTask(DownloadThread.TYPE_FILE, item.fileUrl);
						this.engine.downloader.start();
						this.engine.setSoftKeyLabels("", "");
					} else {
						message = "所剩RMS存储空间不足，不能下载，请返回";
						this.engine.setSoftKeyLabels("", "");
					}

					nextState = RESULT_OPEN_LOADING;
					returnState = RESULT_OPEN_DOWNLOAD_LIST;
				}
			}
			break;
		}
		case RESULT_OPEN_LOADING: { // 加载中
			if (this.stateChanged) {
				// enterState is not called here, so the images and previousState from the screen
				// that started the download remain; cancelling returns to previousState.
				screen = SCREEN_LOADING;
				clearColor = 0x000000;
			}

			nextState = render();
			break;
		}
		case RESULT_OPEN_KEY_ERROR: { // 按键重复提示
			if (this.stateChanged) {
				enterState(state);
				this.engine.setSoftKeyLabels("", "");
			}

			nextState = render();
			if (nextState == RESULT_SELECT) {
				// Dismissing the error returns to settings, whose entry resets the cursor to row
				// 0.
				nextState = RESULT_OPEN_SETTINGS;
			}
			break;
		}

		}
		return GameCanvas.SCREEN_NONE;
	}
	private void syncSongCursor() {
		// Places page and cursor on songIndex, treating -1 as 0: index 13 gives page 2, cursor 1.
		int normalizedIndex = ((this.engine.settings.songIndex == -1) ? 0
				: this.engine.settings.songIndex);
		page = normalizedIndex / 6;
		cursor = normalizedIndex % 6;
	}
	private void syncNameCursor() {
		if (this.engine.settings.playerName == "") {
			page = 0;
			cursor = 0;
		} else {
			// Finds the current player in names using equals; an unknown name falls back to index
			// 0. Index 4 gives page 1, cursor 1.
			int nameIndex = this.engine.settings.names.indexOf(this.engine.settings.playerName);
			if (nameIndex == -1) {
				nameIndex = 0;
			}
			page = (nameIndex) / 3;
			cursor = (nameIndex) % 3;
		}
	}
}
