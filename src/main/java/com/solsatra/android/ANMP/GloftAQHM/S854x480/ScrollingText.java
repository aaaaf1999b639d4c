/*
 * Displays a sequence of GameWorld texts, from a first to a last index, in a box that slides in,
 * shows a page of lines at a time and slides out. start loads the first text, wraps it, creates
 * the box animations and sets the paging values. update is called each frame and moves from page
 * to page and from text to text, either on a timer (remainingDelay greater than 0) or when KEY_OK
 * is pressed (remainingDelay 0). draw renders the current page. A text starting with '#' uses its
 * second character to pick the text box animation, and those two characters are not shown.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

final class ScrollingText {
	private TileMap source = null;
	private int startIndex;
	/**
	 * Frames per page for timed text, after start has divided the total by the page count; 0 means
	 * the text waits for KEY_OK.
	 */
	public int remainingDelay = 0;
	private int currentIndex;
	private int endIndex;
	private int timer = 0;
	private int lineOffset = 0;
	/**
	 * True while pages are still shown; once the last page ends it becomes false, and update then
	 * slides the box out and frees it.
	 */
	private boolean entering = false;
	private int yOffset;
	/**
	 * Goes from -50 up to 0 while entering and back down past -50 while leaving; each step is 8
	 * per frame.
	 */
	private int slideOffset = 0;
	/**
	 * Result of wrapText for the current text; element 0 is the number of wrapped lines, which
	 * paging compares against.
	 */
	private short[] lineWidths = null;
	private int wrapWidth;
	private boolean ready = false;
	public boolean visible = true;
	/**
	 * Lines per page; it is static, so every instance uses the value the latest start computed.
	 */
	private static int lineCount;
	private static Animation backBox;
	private static Animation textBox;

	/**
	 * The codes are the characters '0' to '3'; any other character leaves the current animation
	 * unchanged.
	 */
	private static void applyFontCode(int code) {
		switch (code) {
		case 50:
			textBox.setAnim(28);
			break;
		case 51:
			textBox.setAnim(30);
			break;
		case 49:
			textBox.setAnim(21);
			break;
		case 48:
			textBox.setAnim(4);
			break;
		}
	}

	final boolean isReady() {
		return ready;
	}

	final boolean isFinished() {
		return remainingDelay <= 0;
	}

	final boolean isActive() {
		return visible;
	}

	/**
	 * Runs while ready, and either while visible or once leaving. Sliding in takes 7 frames: from
	 * -50 the offset rises to -2, then to 6, which is clamped to 0.
	 */
	final void update() {
		if (ready && (visible || !entering)) {
			GameWorld.prepareLayout(16);
			if (!backBox.isFinished())
				backBox.advance(GLLib.frameTime);
			textBox.advance(GLLib.frameTime);
			if (entering && slideOffset < 0) {
				slideOffset += 8;
				if (slideOffset >= 0)
					slideOffset = 0;
			} else if (!entering) {
				// After 7 steps from 0 the offset reaches -56; the next frame frees the box, and
				// only key-driven text then notifies textListener.
				if (slideOffset > -50) {
					slideOffset -= 8;
				} else if (this != null) {
					free();
					if (remainingDelay == 0 && GameWorld.textListener != null)
						GameWorld.textListener.onTextClosed();
				}
			} else {
				// The timer is capped at remainingDelay, so the equality test below stays true
				// until the timer is reset.
				if (++timer > remainingDelay)
					timer = remainingDelay;
				// Timed text advances when the timer reaches the delay. Key-driven text waits for
				// KEY_OK.
				if (remainingDelay > 0 && timer == remainingDelay
						|| remainingDelay <= 0 && GameWorld.isKeyPressed(GameWorld.KEY_OK)) {
					if (remainingDelay <= 0 && GameWorld.isKeyPressed(GameWorld.KEY_OK))
						GameWorld.playSound(26);
					// The text is wrapped again before every page decision, since the next page
					// may belong to a new text.
					lineWidths = source.wrapText(currentText(), wrapWidth);
					// For example, with 10 wrapped lines and 4 lines per page, lineOffset goes 0,
					// 4, 8, and the following step moves on to the next text.
					if (lineOffset + lineCount < lineWidths[0]) {
						lineOffset += lineCount;
						timer = 0;
					} else if (currentIndex < endIndex && startIndex < endIndex) {
						if (startIndex < currentIndex)
							startIndex = currentIndex;
						startIndex++;
						currentIndex++;
						lineOffset = 0;
						timer = 0;
						lineWidths = source.wrapText(currentText(), wrapWidth);
					} else if (this == null) {
						entering = false;
						GameWorld.dialogText.entering = false;
					} else {
						entering = false;
					}
				}
			}
		}
	}

	/**
	 * A delay of 0 or less makes the text key-driven. A delay of 1000 or less is the frame count,
	 * and the box stays at its layout position. A delay above 1000 gives delay - 1000 frames and
	 * draws the box 100 lower: for example 1060 gives 60 frames and yOffset 100.
	 */
	final void start(TileMap frames, int firstIndex, int lastIndex, int delay) {
		free();
		this.source = frames;
		this.startIndex = firstIndex;
		this.currentIndex = firstIndex;
		this.endIndex = lastIndex;
		if (delay <= 0)
			this.remainingDelay = 0;
		else if (delay > 1000)
			this.remainingDelay = delay - 1000;
		else
			this.remainingDelay = delay;
		this.timer = 0;
		this.lineOffset = 0;
		this.entering = true;
		this.visible = true;
		this.wrapWidth = GameWorld.getLayoutParam(16, 5, 5);
		this.slideOffset = -50;
		if (delay <= 1000)
			this.yOffset = 0;
		else
			this.yOffset = 100;
		textBox = null;
		textBox = GameWorld.createTextBox();
		String str = GameWorld.getText(currentIndex);
		// The text must not be empty, since charAt(0) would throw.
		if (str.charAt(0) == '#') {
			applyFontCode(str.charAt(1));
			str = str.substring(2, str.length());
		}
		this.lineWidths = this.source.wrapText(str, this.wrapWidth);
		backBox = null;
		Animation box = GameWorld.createLayoutBox(16, 0, false);
		backBox = box;
		box.setPosition(box.x, backBox.y + yOffset);
		this.visible = true;
		if (this.remainingDelay == 0 && GameWorld.textListener != null)
			GameWorld.textListener.onTextShown();
		int i = GameWorld.fonts[3].getLineHeight()
				+ GameWorld.fonts[3].getLineSpacing() + 2;
		// Lines per page is the layout height divided by one line's height, its spacing and 2
		// pixels.
		lineCount = GameWorld.getLayoutParam(16, 5, 6) / i;
		// The timed delay is shared across the pages of the first text. For example, 60 frames and
		// 10 lines at 4 per page gives (10 - 1) / 4 + 1 = 3 pages, so 20 frames per page; a count
		// of 0 lines is treated as 1.
		if (this.remainingDelay > 0) {
			int k = this.lineWidths[0] > 0 ? this.lineWidths[0] : 1;
			this.remainingDelay /= (k - 1) / lineCount + 1;
		}
		this.ready = true;
	}

	/**
	 * Nothing is drawn before start has finished or after free; while the library is suspended,
	 * drawing also stops in the MENU state.
	 */
	final void draw() {
		if (ready && (!GLLib.isSuspended() || GameWorld.gameState != GameWorld.MENU)) {
			textBox.setPosition(textBox.x, yOffset
					+ GameWorld.getLayoutParam(16, 3, 3));
			if (!backBox.isFinished())
				backBox.draw();
			else
				GameWorld.drawLayoutItem(16, 1, 0, this.yOffset);
			// Once hidden, the text box shows its first frame.
			if (!visible)
				textBox.setFrame(0);
			textBox.draw();
			String str = GameWorld.getText(this.currentIndex);
			if (str.charAt(0) == '#') {
				applyFontCode(str.charAt(1));
				str = str.substring(2, str.length());
			}
			GameWorld.drawWrappedText(new StringBuffer().append("\\0")
					.append(str).toString(), 16, 5, 0,
					this.yOffset, this.lineOffset, lineCount);
			// The prompt item is drawn only for key-driven text that is still visible.
			if ((this.remainingDelay <= 0) && (this.visible))
				GameWorld.drawLayoutItem(16, 2, 0, this.yOffset);
			if (!this.visible)
				GameWorld.drawLayoutPlayer(16, 4, 0, this.yOffset, -1, -1);
		}
	}

	/**
	 * Releases only the per-instance data; the shared box animations stay until resetStatics or
	 * the next start replaces them.
	 */
	final void free() {
		this.source = null;
		this.lineWidths = null;
		this.ready = false;
	}

	/**
	 * Strips a leading '#' code the same way start and draw do, but does not apply the code.
	 */
	private String currentText() {
		String str1 = GameWorld.getText(this.currentIndex);
		String str2 = str1;
		if (str1.charAt(0) == '#')
			str2 = str1.substring(2, str1.length());
		return str2;
	}

	static void resetStatics() {
		backBox = null;
		textBox = null;
	}

	static {
		ScrollingText.lineCount = 4;
		backBox = null;
		textBox = null;
	}
}
