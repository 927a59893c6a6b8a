/*
 * Runs one play of a five-lane rhythm chart for the GameCanvas. tick is called once per frame: it
 * counts down 81 ticks, then plays the song and records startTime, reads keys and touches through
 * handleInput, and draws and judges through drawFrame. Notes from currentSong.entries scroll
 * toward the hit bar by scrollOffset, which follows the tick count during the countdown and the
 * elapsed clock afterwards; notes near the bar are judged perfect, good or miss, updating
 * hitState, the settings counters, score and streak. setPaused stops the countdown and judgment
 * and shows a four-item menu; loadImages must run before drawing.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameScreen
{
        //是否暂停
        boolean paused = false;

        //背景
        Image bgImage;

        //蓝色灯光
        Image blueLightImage;

        //绿色按钮
        Image greenButtonImage;

        //蓝色按钮
        Image blueButtonImage;

        //红色按钮
        Image redButtonImage;

        //黄色按钮
        Image yellowButtonImage;

        Image charImage;
        Image charOutImage;
        Image hitBarImage;
        Image lineImage;

        //红色灯光
        Image redLightImage;

        //黄色灯光
        Image yellowLightImage;
        /**
         * While true, lightTimer climbs by one per frame up to 3; afterwards it falls by one per
         * frame, and the lane light is stacked lightTimer times.
         */
        boolean lightActive;
        byte lightTimer;
        byte lightPending;
        byte litLane;
        /**
         * Index where drawFrame starts scanning notes; it moves forward to each note passed as a
         * miss, so earlier notes are no longer drawn or judged.
         */
        int scanStart;
        byte targetLane;
        /**
         * Reset each tick by handleInput and set when a lane key or a touch in the pad area is
         * active; judgment requires it together with targetLane.
         */
        boolean inHitZone;
        GameCanvas screen;
        Image namePadImage;
        Image num1Image;
        Image num2Image;
        Image pad1Image;
        Image pad2Image;
        /**
         * Pause menu row 0 to 3: resume, restart, key hints, quit.
         */
        byte menuIndex;
        long pauseStart;
        int menuHeight;
        int menuWidth;
        /**
         * -1 for none, 0 perfect, 2 good, 3 miss; used as the sprite row in drawJudgement.
         */
        byte resultType;
        /**
         * Frame counter for the judgement display, stepped by flashStep in drawFrame.
         */
        byte hitFlash;
        byte flashStep;
        int streak;
        /**
         * 0 while playing; set to 1 when the song end is reached and then counted up one per
         * unpaused frame.
         */
        int finishTimer;
        int visibleRange;
        /**
         * Chart time in milliseconds that sits at the hit bar; a note is on the bar when its time
         * equals this value.
         */
        long scrollOffset;
        /**
         * Stays 0 until tick plays the song.
         */
        long startTime;
        int countdown;

        public GameScreen(GameCanvas screen)
        {
            this.screen = screen;
            // Number of 30 ms units between the hit bar and the top of the play area, since a note
            // moves SCROLL_SCALE pixels per unit.
            this.visibleRange = Layout.PLAY_AREA_BOTTOM / Layout.SCROLL_SCALE + 1;

            // Width fits the longest menu label plus a 16 pixel margin; height fits four text rows
            // plus 16.
            this.menuWidth = Layout.defaultFont.stringWidth("返回主菜单是") + 16;
            this.menuHeight = Layout.defaultFont.getHeight() * 4 + 16;
        }

        public void startGame()
        {
            if (this.screen.currentSong == null)
            {
                System.out.println("vospvf is null");
            }
            else
            {
                this.screen.currentSong.rewind();

                // 81 ticks of countdown; drawFrame derives scrollOffset from it, so the chart
                // scrolls in before the music starts.
                this.countdown = 81;
                this.finishTimer = 0;

                //滚动条 初始化位置
                this.scrollOffset = -90;

                this.lightTimer = 0;
                this.lightPending = 0;

                this.lightActive = false;
                this.hitFlash = 9;
                this.flashStep = 0;
                this.resultType = -1;
                this.streak = 0;
                this.scanStart = 0;
                this.inHitZone = false;
                this.targetLane = -1;
                this.startTime = 0;
                // scanStart is 0 here, so every note's hitState is cleared for a fresh play.
                int size = this.screen.currentSong.entries.size();
                Note eg = null;
                for (int j = this.scanStart; j < size; ++j)
                {
                    eg = (Note) this.screen.currentSong.entries.elementAt(j);
                    eg.hitState = 0;
                }
                // Drops key state left from the previous screen so it is not read as a hit.
                this.screen.clearInput();
                this.paused = false;
                this.screen.setSoftKeyLabels("暂停", "退出");
            }
        }

        //把紧随其后、时间相同的音符标记为同一判定结果
        private void markNotes(int i, int time, byte result)
        {
            int j = i;
            while (j + 1 < this.screen.currentSong.entries.size())
            {
                j++;
                Note eg = (Note) this.screen.currentSong.entries.elementAt(j);
                if (eg.time != time)
                {
                    break;
                }
                eg.hitState = result;
                if (result == 1)
                {
                    this.screen.settings.perfectCount++;
                    this.streak++;
                    this.screen.settings.score += 20 + 20;
                }
                else
                {
                    this.screen.settings.goodCount++;
                    this.streak++;
                    this.screen.settings.score += 10 + 10;
                }
            }
        }

        public void clearImages()
        {
            this.greenButtonImage = null;
            this.bgImage = null;
            this.redLightImage = null;
            this.blueLightImage = null;
            this.yellowLightImage = null;
            this.namePadImage = null;
            this.pad1Image = null;
            this.pad2Image = null;
            this.lineImage = null;
            this.charImage = null;
            this.charOutImage = null;
            this.num1Image = null;
            this.num2Image = null;
            this.hitBarImage = null;
            this.redButtonImage = null;
            this.yellowButtonImage = null;
            this.blueButtonImage = null;
        }

        /**
         * Returns true when the player leaves, by the right soft key while playing or menu row 3,
         * and rewinds the song first.
         */
        private boolean handleInput()
        {
            // Reset so a hit only counts on a tick in which a key or touch is actually active.
            this.inHitZone = false;
            boolean close = false;
            //软键：退出或切换暂停
            if (this.screen.isActionTriggered(GameCanvas.SOFTKEY_RIGHT_MASK, true))
            {
                // While paused the right soft key does nothing; its label is empty then.
                if (!this.paused)
                {
                    this.screen.currentSong.rewind();
                    return true;
                }
            }
            else if (this.screen.isActionTriggered(GameCanvas.SOFTKEY_LEFT_MASK, true))
            {
                // setPaused(false) acts as a toggle: it pauses when playing and resumes when
                // paused.
                this.setPaused(false);
            }
            if (this.paused)
            {
                if (this.screen.consumeKey(GameCanvas.KEY_FIRE, true))
                {
                    close = true;
                }
                else if (this.screen.consumeKey(GameCanvas.KEY_UP, true))
                {
                    // Adding 4 before the modulo keeps the index non-negative: moving up from 0
                    // gives 3.
                    this.menuIndex = (byte) ((this.menuIndex - 1 + 4) % 4);
                }
                else if (this.screen.consumeKey(GameCanvas.KEY_DOWN, true))
                {
                    this.menuIndex = (byte) ((this.menuIndex + 1) % 4);
                }
            }
            // Every lane key is polled; when several are down, the highest lane index ends up in
            // targetLane.
            for (int j = 0; j < 5; ++j)
            {
                if (this.screen.consumeKey(SaveStore.laneKeys[j], false))
                {
                    this.inHitZone = true;
                    this.targetLane = (byte) j;
                }
            }
            // A pointer release inside the four menu rows confirms the row chosen by the earlier
            // press or drag. Because >> binds looser than + and -, the left edge is (SCREEN_WIDTH
            // - menuWidth + 2) >> 1: width 240 and menuWidth 120 give 61 to 181.
            if ((this.screen.released) && 
                    ((this.paused) && (this.screen.releaseX > Layout.SCREEN_WIDTH - this.menuWidth + 2 >> 1) && 
                    (this.screen.releaseX < Layout.SCREEN_WIDTH + this.menuWidth + 2 >> 1) && 
                    (this.screen.releaseY >= (Layout.SCREEN_HEIGHT - this.menuHeight + 2 >> 1) + 5) && 
                    (this.screen.releaseY < (Layout.SCREEN_HEIGHT - this.menuHeight + 2 >> 1) + 5 + 4 * Layout.defaultFont.getHeight())))
            {
                close = true;
            }
            if (close)
            {
                if (this.menuIndex == 0)
                {
                    this.setPaused(false);
                }
                else if (this.menuIndex == 1)
                {
                    this.screen.settings.resetState();
                    this.startGame();
                }
                else if (this.menuIndex == 2)
                {
                    SaveStore.showKeyHints = !SaveStore.showKeyHints;
                    this.screen.settings.save();
                }
                else if (this.menuIndex == 3)
                {
                    this.screen.currentSong.rewind();
                    return true;
                }
            }
            // A drag uses the current pointer position, a plain press the position where it went
            // down.
            if ((this.screen.dragging) || (this.screen.pressed))
            {
                int x = this.screen.pointerDownX;
                int y = this.screen.pointerDownY;
                if (this.screen.dragging)
                {
                    x = this.screen.pointerX;
                    y = this.screen.pointerY;
                }
                if (this.paused)
                {
                    // Rows are one font height tall starting 5 pixels below the menu box's top,
                    // the same layout drawFrame draws.
                    for (int j = 0; j < 4; ++j)
                    {
                        if ((x > Layout.SCREEN_WIDTH - this.menuWidth + 2 >> 1) && 
                                (x < Layout.SCREEN_WIDTH + this.menuWidth + 2 >> 1) && 
                                (y >= (Layout.SCREEN_HEIGHT - this.menuHeight + 2 >> 1) + 5 + j * Layout.defaultFont.getHeight()) && 
                                (y < (Layout.SCREEN_HEIGHT - this.menuHeight + 2 >> 1) + 5 + (j + 1) * Layout.defaultFont.getHeight()))
                        {
                            this.menuIndex = (byte) j;
                            break;
                        }
                    }
                }
                else
                {
                    this.handleTouch(x, y);
                }
            }
            return false;
        }

        /**
         * Maps a touch in the pad area to a lane by screen fifths: with width 240, x 100 lies
         * between 96 and 144 and gives lane 2. The comparisons are strict, so x exactly on a
         * boundary such as 48, or x 0, leaves targetLane unchanged while inHitZone is still set.
         */
        void handleTouch(int x, int y)
        {
            if (y >= Layout.TOUCH_AREA_TOP)
            {
                this.inHitZone = true;
                if ((x > 0) && (x < Layout.SCREEN_WIDTH / 5))
                {
                    this.targetLane = 0;
                }
                else if ((x > Layout.SCREEN_WIDTH / 5) && (x < Layout.SCREEN_WIDTH * 2 / 5))
                {
                    this.targetLane = 1;
                }
                else if ((x > Layout.SCREEN_WIDTH * 2 / 5) && (x < Layout.SCREEN_WIDTH * 3 / 5))
                {
                    this.targetLane = 2;
                }
                else if ((x > Layout.SCREEN_WIDTH * 3 / 5) && (x < Layout.SCREEN_WIDTH * 4 / 5))
                {
                    this.targetLane = 3;
                }
                else if ((x > Layout.SCREEN_WIDTH * 4 / 5) && (x < Layout.SCREEN_WIDTH))
                {
                    this.targetLane = 4;
                }
            }
            else
            {
                this.inHitZone = false;
            }
        }

        /**
         * Draws one judgement sprite centred horizontally: a backing from charOutImage using
         * DIALOG_RECTS entries 5*type, +1 (width), +2 (height) and +4 (screen y), then letters
         * from charImage using LEVEL_SPRITE_RECTS entries 3*type, +1 (width) and +2 (height),
         * placed 3 pixels lower.
         */
        private void drawJudgement(byte type)
        {
            //背景
            TextRenderer.drawClippedImage(this.screen.graphics, this.charOutImage, 0, Layout.DIALOG_RECTS[5 * type], 
                    Layout.SCREEN_WIDTH - Layout.DIALOG_RECTS[5 * type + 1] >> 1, Layout.DIALOG_RECTS[5 * type + 4], 
                    Layout.DIALOG_RECTS[5 * type + 1], Layout.DIALOG_RECTS[5 * type + 2]);
            //字母
            TextRenderer.drawClippedImage(this.screen.graphics, this.charImage, 0, Layout.LEVEL_SPRITE_RECTS[3 * type], 
                    Layout.SCREEN_WIDTH - Layout.LEVEL_SPRITE_RECTS[3 * type + 1] >> 1, 
                    Layout.DIALOG_RECTS[5 * type + 4] + 3, Layout.LEVEL_SPRITE_RECTS[3 * type + 1], 
                    Layout.LEVEL_SPRITE_RECTS[3 * type + 2]);
        }

        /**
         * Counts digits by growing base until number / base is 0, then draws them centred from the
         * most significant: 123 gives 3 digits and base 1000, then base 100, 10 and 1 pick 1, 2
         * and 3. Zero draws a single 0.
         */
        private void drawNumber(int number)
        {
            int digits = 1;
            int base = 10;
            while (number / base != 0)
            {
                digits++;
                base *= 10;
            }
            // Each digit takes 20 pixels, so the row starts half of the leftover width from the
            // left edge.
            int l = (Layout.SCREEN_WIDTH - digits * 20) / 2;
            for (int j = 0; j < digits; j++)
            {
                base /= 10;
                // The digit selects a 20 pixel cell in num2Image; the 14 pixel cell from num1Image
                // is drawn 3 pixels right and down on top of it.
                TextRenderer.drawClippedImage(this.screen.graphics, this.num2Image, 20 * (number / base), 0, l + 20 * j, 93, 20, 23);
                TextRenderer.drawClippedImage(this.screen.graphics, this.num1Image, 14 * (number / base), 0, l + 20 * j + 3, 96, 14, 17);
                number %= base;
            }
        }

        /**
         * True only when a next note exists and its time equals time.
         */
        private boolean isNextSameTime(int i, int time)
        {
            if (i + 1 >= this.screen.currentSong.entries.size())
            {
                return false;
            }
            i++;
            if (((Note) this.screen.currentSong.entries.elementAt(i)).time == time)
            {
                return true;
            }
            return false;
        }

        /**
         * The first failing image stops the loading; the error is printed and the remaining fields
         * keep their previous values.
         */
        public void loadImages()
        {
            try
            {
                this.greenButtonImage = Image.createImage("/greenbtn.png");
                this.bgImage = Image.createImage("/bg.png");
                this.redLightImage = Image.createImage("/redlight.png");
                this.blueLightImage = Image.createImage("/bluelight.png");
                this.yellowLightImage = Image.createImage("/yellowlight.png");
                this.namePadImage = Image.createImage("/namePad.png");
                this.pad1Image = Image.createImage("/pad1.png");
                this.pad2Image = Image.createImage("/pad2.png");
                this.lineImage = Image.createImage("/line.png");
                this.charImage = Image.createImage("/gameChar.png");
                this.charOutImage = Image.createImage("/gameCharOut.png");
                this.num1Image = Image.createImage("/num1.png");
                this.num2Image = Image.createImage("/num2.png");
                this.hitBarImage = Image.createImage("/hitBar.png");
                this.redButtonImage = Image.createImage("/redbtn.png");
                this.yellowButtonImage = Image.createImage("/yellowbtn.png");
                this.blueButtonImage = Image.createImage("/bluebtn.png");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        //画每一帧
        public byte drawFrame()
        {
            //画背景
            this.screen.graphics.drawImage(this.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            //竖线
            for (int j = 0; j < 6; j++)
            {
                // Six lines, one at each fifth boundary including the right edge.
                this.screen.graphics.drawImage(this.lineImage, -1 + j * Layout.SCREEN_WIDTH / 5, 0, Graphics.TOP | Graphics.LEFT);
            }
            //灯光持续时间的控制
            if ((this.lightActive) && (this.lightTimer < 3))
            {
                this.lightTimer++;
                if (this.lightTimer == 3)
                {
                    this.lightActive = false;
                }
            }
            else if (this.lightTimer > 0)
            {
                this.lightTimer -= 1;
            }
            // Drawn once per timer step at the same place, so up to three layers are stacked.
            for (int j = 0; j < this.lightTimer; j++)
            {//画灯
                switch (this.litLane)
                {
                    case 0:
                    case 4:
                    {
                        this.screen.graphics.drawImage(this.redLightImage, 1 + this.litLane * Layout.SCREEN_WIDTH / 5, 0, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 1:
                    case 3:
                    {
                        this.screen.graphics.drawImage(this.yellowLightImage, 1 + this.litLane * Layout.SCREEN_WIDTH / 5, 0, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 2:
                    {
                        this.screen.graphics.drawImage(this.blueLightImage, 1 + this.litLane * Layout.SCREEN_WIDTH / 5, 0, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                }
            }
            if (!this.paused)
            {
                if (this.countdown > 0)
                {
                    // Countdown 81 gives -2520 and countdown 1 gives -120, so the chart moves one
                    // 30 ms unit per tick before the music starts.
                    this.scrollOffset = -this.countdown * 30 - 90;
                }
                else if (this.startTime == 0)
                {
                    // startTime is still 0 when tick found the player already started;
                    // scrollOffset is then lowered by 90 each frame.
                    this.scrollOffset -= 90;
                }
                else
                {
                    // Elapsed milliseconds minus 90, so a note reaches the bar 90 ms after its
                    // time on the song clock.
                    this.scrollOffset = System.currentTimeMillis() - this.startTime;
                    this.scrollOffset -= 90;
                }
                if (this.finishTimer > 0)
                {
                    this.finishTimer++;
                    if (this.finishTimer > 30)
                    {
                        this.finishTimer = 0;
                        this.screen.setSoftKeyLabels("", "");
                        return GameCanvas.SCREEN_MENU;
                    }
                }
                // Integer division makes this true while the remaining time lies within 999 ms
                // either side of zero.
                if ((this.screen.currentSong.tableOffset - this.scrollOffset) / 1000 == 0)
                {
                    if (this.finishTimer == 0)
                    {
                        this.finishTimer = 1;
                    }
                }
            }
            int size = this.screen.currentSong.entries.size();
            Note eg = null;
            int lastTime = -1;
            int timeStart = -1;
            for (int j = this.scanStart; j < size; ++j)
            {
                eg = (Note) this.screen.currentSong.entries.elementAt(j);
                // Distance to the bar in 30 ms units, truncated toward zero: a difference of -45
                // gives -1 and 45 gives 1.
                int relativePos = (int) ((eg.time - this.scrollOffset) / 30);
                // With y = PLAY_AREA_BOTTOM - distance * SCROLL_SCALE / 30 - 10, a note whose time
                // equals scrollOffset sits where the hit bar is drawn.
                if ((-1 <= relativePos) && (relativePos < this.visibleRange))
                {
                    switch (eg.lane)
                    {
                        case 0:
                        case 4:
                        {
                            this.screen.graphics.drawImage(this.redButtonImage, 1 + eg.lane * (Layout.SCREEN_WIDTH / 5), Layout.PLAY_AREA_BOTTOM - (int) ((eg.time - this.scrollOffset) * Layout.SCROLL_SCALE / 30) - 10, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                        case 1:
                        case 3:
                        {
                            this.screen.graphics.drawImage(this.yellowButtonImage, 1 + eg.lane * (Layout.SCREEN_WIDTH / 5), Layout.PLAY_AREA_BOTTOM - (int) ((eg.time - this.scrollOffset) * Layout.SCROLL_SCALE / 30) - 10, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                        case 2:
                        {
                            this.screen.graphics.drawImage(this.blueButtonImage, 1 + eg.lane * (Layout.SCREEN_WIDTH / 5), Layout.PLAY_AREA_BOTTOM - (int) ((eg.time - this.scrollOffset) * Layout.SCROLL_SCALE / 30) - 10, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                    }
                }
                else if (relativePos > this.visibleRange)
                {//还没到时间
                    break;
                }

                //对每个拍进行判定
                if (this.paused)
                {
                    continue;
                }
                //同一时间的音符以第一个为准
                if (lastTime != eg.time)
                {
                    lastTime = eg.time;
                    timeStart = j;
                }
                if ((timeStart != j) && (lastTime == eg.time))
                {
                    continue;
                }
                //判定失败
                if (relativePos < -2)
                {//该拍已过了2个拍
                    this.scanStart = j;
                    // Already judged notes are skipped; an unjudged group gets one miss on its
                    // first note only.
                    if (eg.hitState != 0)
                    {
                        continue;
                    }
                    eg.hitState = 4;
                    this.hitFlash = 2;
                    this.flashStep = 1;
                    this.resultType = 3;
                    this.screen.settings.missCount++;
                    this.streak = 0;
                    continue;
                }
                //判定 good 的拍
                if ((relativePos < 0) || (relativePos >= 2))
                {
                    if ((relativePos < -2) || (relativePos >= 3))
                    {
                        continue;
                    }
                    else
                    {
                        if (eg.hitState != 0)
                        {
                            continue;
                        }
                        if (!this.inHitZone)
                        {
                            continue;
                        }
                        // A press in another lane does not judge this note.
                        if (eg.lane != this.targetLane)
                        {
                            continue;//这时按下的是另一个键，不算
                        }
                        eg.hitState = 3;
                        this.lightActive = true;
                        this.lightPending = 1;
                        this.litLane = this.targetLane;
                        this.hitFlash = 2;

                        this.flashStep = 1;
                        this.resultType = 2;
                        this.screen.settings.goodCount++;
                        this.streak++;
                        // streak already includes this hit, so the first hit scores 20 and each
                        // following good scores 30.
                        if (this.streak > 1)
                        {
                            this.screen.settings.score += 20 + 10;
                        }
                        else
                        {
                            this.screen.settings.score += 20;
                        }
                        // timeStart equals j here, so a chord's remaining notes are marked good
                        // and scored by markNotes.
                        if (timeStart == j)
                        {
                            this.markNotes(j, eg.time, (byte) 3);
                        }
                        continue;
                    }
                }
                //判定 perfect 的拍
                if (eg.hitState != 0)
                {
                    continue;
                }
                if (!this.inHitZone)
                {
                    continue;
                }
                if (eg.lane != this.targetLane)
                {
                    continue;//这时按下的是另一个键，不算
                }
                eg.hitState = 1;
                this.lightActive = true;
                // Restarts the light ramp from zero for this hit.
                this.lightTimer = 0;
                this.litLane = this.targetLane;
                this.hitFlash = 2;
                this.flashStep = 1;
                this.resultType = 0;
                this.screen.settings.perfectCount++;
                this.streak++;
                // 40 for the first hit, 50 once a streak is running.
                if (this.streak > 1)
                {
                    this.screen.settings.score += 50;
                }
                else
                {
                    this.screen.settings.score += 40;
                }
                if (timeStart == j)
                {
                    this.markNotes(j, eg.time, (byte) 1);
                }
            }
            //画判定条、命名栏
            this.screen.graphics.drawImage(this.hitBarImage, 0, Layout.PLAY_AREA_BOTTOM - 10, Graphics.TOP | Graphics.LEFT);
            this.screen.graphics.drawImage(this.namePadImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // pad2 is the full pad during the first part of the countdown, pad1 after.
            if (this.countdown > 34)
            {
                this.screen.graphics.drawImage(this.pad2Image, 0, Layout.PLAY_AREA_BOTTOM, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                this.screen.graphics.drawImage(this.pad1Image, 0, Layout.PLAY_AREA_BOTTOM, Graphics.TOP | Graphics.LEFT);
            }

            //按键高亮
            if (this.inHitZone)
            {
                // Only the active lane's fifth of pad2 is drawn as a highlight; the clip is then
                // restored to the full screen so later drawing is not cut.
                this.screen.graphics.setClip((this.targetLane) * Layout.SCREEN_WIDTH / 5, Layout.PLAY_AREA_BOTTOM, Layout.SCREEN_WIDTH / 5, Layout.BAR_HEIGHT);
                this.screen.graphics.drawImage(this.pad2Image, 0, Layout.PLAY_AREA_BOTTOM, Graphics.TOP | Graphics.LEFT);
                this.screen.graphics.setClip(0, 0, Layout.SCREEN_WIDTH, Layout.SCREEN_HEIGHT);
            }
            //画按键编码
            if (SaveStore.showKeyHints)
            {
                // Colour 170 is 0x0000AA; each key symbol is centred in its lane and vertically
                // within the bar.
                this.screen.graphics.setColor(170);
                int t = Layout.SCREEN_WIDTH / 5;
                for (int j = 0; j < 5; j++)
                {
                    this.screen.graphics.drawString(TextRenderer.getControlSymbol(SaveStore.laneKeys[j]), j * t + t / 2, Layout.SCREEN_HEIGHT - (Layout.BAR_HEIGHT - Layout.defaultFont.getHeight()) / 2, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
            //画剩余时间
            this.screen.graphics.setColor(0xDDDDFF);
            // Seconds are clamped at 0 and not zero-padded: 65000 ms left shows 1:5.
            long secondLeft = (this.screen.currentSong.tableOffset - this.scrollOffset) / 1000 % 60;
            if (secondLeft <= 0)
            {
                secondLeft = 0;
            }
            this.screen.graphics.drawString("剩余时间:" + ((this.screen.currentSong.tableOffset - this.scrollOffset) / 1000 / 60) + ":" + secondLeft, Layout.SCREEN_WIDTH >> 1, 0, Graphics.HCENTER | Graphics.TOP);
            if (!this.paused)
            {
                // A judgement sets hitFlash 2 with step 1; it climbs to 8, then falls to 0, so the
                // result shows for 14 frames before resultType goes back to -1. tick sets hitFlash
                // -1 at countdown end, so nothing shows before the first judgement.
                if ((this.countdown == 0) && (this.hitFlash > 0))
                {
                    this.hitFlash += this.flashStep;
                    if (this.hitFlash == 8)
                    {
                        this.flashStep = -1;
                    }
                    this.drawJudgement(this.resultType);
                    // Row 1 of the judgement sprites is drawn together with the streak number from
                    // the second consecutive hit on.
                    if (this.streak > 1)
                    {
                        this.drawJudgement((byte) 1);
                        this.drawNumber(this.streak);
                    }
                    if (this.hitFlash == 0)
                    {
                        this.resultType = -1;
                    }
                }
                if (this.countdown > 34)
                {
                    // Shows (countdown - 20) / 15: 81 and 80 give 4, 79 to 65 give 3, 64 to 50
                    // give 2, 49 to 35 give 1, and nothing for the last 34 ticks.
                    this.drawNumber((this.countdown - 20) / 15);
                }
            }
            if (this.paused)
            {
                this.screen.graphics.setColor(0xBBBBBB);
                // Uses the same (SCREEN_WIDTH - menuWidth + 2) >> 1 corner that handleInput
                // hit-tests.
                this.screen.graphics.fillRect(Layout.SCREEN_WIDTH - this.menuWidth + 2 >> 1, Layout.SCREEN_HEIGHT - this.menuHeight + 2 >> 1, this.menuWidth - 2, this.menuHeight - 2);
                this.screen.graphics.setColor(0x10FF);
                this.screen.graphics.drawRect(Layout.SCREEN_WIDTH - this.menuWidth >> 1, Layout.SCREEN_HEIGHT - this.menuHeight >> 1, this.menuWidth, this.menuHeight);
                this.screen.graphics.setColor(0x101060);
                this.screen.graphics.drawRect(Layout.SCREEN_WIDTH - this.menuWidth + 2 >> 1, Layout.SCREEN_HEIGHT - this.menuHeight + 2 >> 1, this.menuWidth - 2, this.menuHeight - 2);
                String[] menuItems = new String[]
                {
                    "返回游戏", "重新开始", "按键提示:", "退出演奏"
                };
                if (SaveStore.showKeyHints)
                {
                    // The key hint row shows its current state, on (开) or off (关).
                    menuItems[2] += "开";
                }
                else
                {
                    menuItems[2] += "关";
                }
                for (int n = 0; n < 4; ++n)
                {
                    if (this.menuIndex == n)
                    {
                        this.screen.graphics.setColor(0xFF0000);
                    }
                    else
                    {
                        this.screen.graphics.setColor(0xFFFFFF);
                    }
                    // Rows are one font height apart, 5 pixels below the box top, matching the
                    // touch rows in handleInput.
                    this.screen.graphics.drawString(menuItems[n], Layout.SCREEN_WIDTH >> 1, (Layout.SCREEN_HEIGHT - this.menuHeight + 2 >> 1) + 5 + n * Layout.defaultFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
                }
            }
            this.screen.drawSoftKeyLabels();
            return GameCanvas.SCREEN_NONE;
        }

        /**
         * true always pauses; false resumes when paused and otherwise pauses, so it works as a
         * toggle. On resume the song only restarts when the countdown is over and the end has not
         * been reached; startTime is moved forward by the paused time plus 300 ms, so drawFrame's
         * elapsed clock skips the pause and an extra 300 ms.
         */
        public void setPaused(boolean pausedNow)
        {
            if (pausedNow)
            {
                this.paused = true;
                this.screen.currentSong.pause();
                // Read on resume to work out how long the pause lasted.
                this.pauseStart = System.currentTimeMillis();
            }
            else if (this.paused)
            {
                this.paused = false;
                if ((this.countdown == 0) && (this.finishTimer == 0))
                {
                    this.screen.currentSong.play();
                    this.startTime += System.currentTimeMillis() - this.pauseStart + 300L;
                }
            }
            else
            {
                this.paused = true;
                this.screen.currentSong.pause();
                this.pauseStart = System.currentTimeMillis();
            }
            // The left soft key reads continue while paused; pause and quit while playing.
            if (this.paused)
            {
                this.screen.setSoftKeyLabels("继续", "");
            }
            else
            {
                this.screen.setSoftKeyLabels("暂停", "退出");
            }
        }

        /**
         * Per-frame entry: counts down unless paused, playing the song at zero, then reads input
         * before drawing so judgment sees this tick's input. Returns SCREEN_MENU to leave,
         * SCREEN_NONE after an exception, otherwise drawFrame's result.
         */
        public byte tick()
        {
            try
            {
                if (!this.paused)
                {
                    if (this.countdown > 0)
                    {
                        this.countdown--;
                        if (this.countdown == 0)
                        {
                            this.hitFlash = -1;
                            // startTime is only recorded when this call plays the song.
                            if (this.screen.currentSong.player.getState() != Player.STARTED)
                            {
                                this.screen.currentSong.play();
                                startTime = System.currentTimeMillis();
                            }

                        }
                    }
                }
                if (this.handleInput())
                {
                    this.screen.released = false;
                    this.screen.setSoftKeyLabels("", "");
                    return GameCanvas.SCREEN_MENU;
                }
                // Cleared every tick so a pointer release is handled only once.
                this.screen.released = false;
                return this.drawFrame();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return GameCanvas.SCREEN_NONE;
            }
        }
}
