/*
 * A single static instance runs a full-screen black overlay through three phases. RISING draws a
 * fade-in, HOLDING paints black plus the content every frame, and FALLING fades out, then restores
 * the saved battle mode, resumes the event manager and clears the instance. render must be called
 * each frame to move through these phases. After the fade-in, constant type resumes the script at
 * once, scroll type fades its text through a grey palette and holds it for a length-based time,
 * timed type closes itself after timeoutMs, and system type shows an image and text box and waits
 * for a key or click.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 全屏黑屏提示：淡入后显示文本或图片，再淡出；支持常驻、渐显、定时、带图四种种类
public final class MessageOverlay
{
	private byte type; // 黑屏类型
	private byte phase; // 当前阶段
	private ScreenTransition fader; // 淡入淡出过渡
	private byte savedMode; // 暂存的显示模式
	/**
	 * Twelve greys from black to white; in HOLDING, scroll type steps colorIndex through them.
	 */
	private final int palette[] =
	{
		/* 文字渐显渐隐使用的灰度 */
		0x000000, 0x101010, 0x242424, 0x3C3C3C, 0x565656, 0x727272, 0x8F8F8F,
		0xABABAB, 0xC5C5C5, 0xDDDDDD, 0xF0F0F0, 0xFFFFFF
	};
	private byte colorIndex; // 当前灰度下标
	private boolean fadingIn; // 为真时文字渐显，否则渐隐
	private boolean holding; // 文字完全显示后的停留状态，让玩家读取
	private long holdStart; // 停留开始时间
	private int holdDuration; // 停留时长，它随着文本长度动态延展
	private long shownAt; // 定时黑屏开启的时间
	private int timeoutMs; // 自动关闭的时长，不大于 0 时不自动关闭
	private String[] lines; // 分行后的文本
	private Image image; // 黑屏图片
	private TextBox textBox; // 图片下方的文本框
	private byte imageY; // 图片的纵向位置
	private static MessageOverlay instance; // 当前黑屏

	// 初始化黑屏
	private MessageOverlay(
		byte type, String text, String imageRef, int timeoutMs)
	{
		// 设置黑屏类型
		this.type = type;

		// 黑屏初始化数据
		if (this.type == TYPE_TIMED)
		{
			setLines(text);
			this.timeoutMs = timeoutMs;
		}
		else if (this.type == TYPE_CONSTANT)
		{
			setLines(text);
		}
		else if (this.type == TYPE_SYSTEM)
		{
			/* 计算图片起始位置 */
			imageY = (byte) UiFrame.scaleForScreen(35);

			// If the image is null, the default full-width box below is kept.
			image = Draw.loadImage(null, imageRef,
			-1, true);

			/* 默认文本框矩形 */
			int boxX = 15;
			int boxY = imageY;
			int boxW = GameCanvas.instance.width - 30;
			int boxH = GameCanvas.instance.height - boxY - GameUtil.fontHeight - 3;
			if (image != null)
			{
				/* 上面是图片，下面是文本框 */
				boxW = image.getWidth();
				boxX = (GameCanvas.instance.width - boxW) / 2;
				// The box starts 10 pixels under the image and ends above a strip of one font
				// height plus 3, where render draws the continue prompt.
				boxY = imageY + image.getHeight() + 10;
				boxH = GameCanvas.instance.height - boxY - GameUtil.fontHeight - 3;
				if (boxH < GameUtil.fontHeight)
				{
					// The box is never shorter than one text line, even if that pushes it past the
					// bottom of the screen.
					boxH = GameUtil.fontHeight;
				}
			}

			textBox = new TextBox((byte) 4, boxX, boxY,
			boxW, boxH, 0);
			textBox.setText(text, "|", 20, 0xCCCCCC, 0x131A23);
		}
		else if (this.type == TYPE_SCROLL)
		{
			setLines(text);
		}

		// 开始淡入过渡，暂存并切换显示模式
		fader = new ScreenTransition();
		// The current mode is saved and is restored only when the fade-out finishes; reset clears
		// the overlay without restoring it.
		savedMode = GameCanvas.instance.battle.mode;
		GameCanvas.instance.battle.mode = 2;
		fader.start();
		phase = RISING;
	}

	// 文本框显示完毕时开始淡出
	private void finishIfConfirmed()
	{
		// Only system type reacts to input, and only once its text box is complete; the phase
		// check stops a second press from reversing the fader again.
		if (type == TYPE_SYSTEM && textBox.isComplete()
			&& phase != FALLING)
		{
			fader.reverse();
			phase = FALLING;
		}
	}

	// 绘制文本
	private void drawLines(Graphics g, int color)
	{
		if (lines == null)
		{
			return;
		}

		g.setColor(color);
		// One line is centred with its bottom at mid-screen; several lines are left-aligned at
		// twice the margin and stacked as a vertically centred block.
		if (lines.length <= 1)
		{
			g.drawString(lines[0],
			GameCanvas.instance.width / 2, GameCanvas.instance.height / 2,
			Graphics.HCENTER | Graphics.BOTTOM);
		}
		else
		{
			for (int i = 0; lines != null && i < lines.length; i++)
			{
				// Example: height 320, three lines, font height 20 give bottoms at (320 - 60) / 2
				// = 130, then 150 and 170.
				g.drawString(lines[i], GameUtil.margin << 1,
				(GameCanvas.instance.height - lines.length * GameUtil.fontHeight) / 2 + GameUtil.fontHeight * i,
				Graphics.LEFT | Graphics.BOTTOM);
			}
		}
	}

	// 设置文本
	private void setLines(String text)
	{
		// The wrap width leaves two margins on each side, matching the two-margin left offset used
		// by drawLines.
		lines = GameUtil.wrapText(text, "|", GameCanvas.instance.width - (GameUtil.margin << 2));
	}

	// 消息提示
	public static void show(
		byte type, String text, String imageRef, int timeoutMs)
	{
		// A new call replaces any current overlay outright, and the constructor saves whatever
		// mode is current then, which is 2 if another overlay was showing.
		instance = new MessageOverlay(type, text, imageRef, timeoutMs);
	}

	// 隐藏方法
	public static void hide()
	{
		if (instance != null)
		{
			/* 淡化消失 */
			instance.fader.reverse();
			instance.phase = instance.FALLING;
		}
		else
		{
			System.out.println("结束黑屏失败，不在黑屏状态！");
		}
	}

	// 设置消息内容
	public static void setMessage(String text)
	{
		if (instance != null)
		{
			instance.setLines(text);
			// For constant type, new text also resumes the script straight away; scroll type
			// restarts the fade-in from the current colorIndex.
			if (instance.type == TYPE_CONSTANT)
			{
				/* 让脚本继续执行 */
				GameCanvas.instance.battle.eventManager.resume(0);
			}
			else if (instance.type == TYPE_SCROLL)
			{
				/* 重新开始渐显文字 */
				instance.fadingIn = true;
			}
		}
		else
		{
			System.out.println("更改黑屏信息失败，不在黑屏状态！");
		}
	}

	// 渲染黑屏
	public static void render(Graphics g)
	{
		if (instance == null)
		{
			return;
		}

		MessageOverlay self = instance;
		if (self.phase == RISING)
		{
			/* 淡入阶段 */
			self.fader.draw(g);
			// This branch runs once, on the frame the fade-in ends, because the phase then moves
			// to HOLDING.
			if (self.fader.isFinished())
			{
				/* 淡入结束后按种类处理 */
				if (self.type == TYPE_CONSTANT)
				{
					/* 让脚本继续执行 */
					GameCanvas.instance.battle.eventManager.resume(0);
				}
				else if (self.type == TYPE_SCROLL)
				{
					/* 开始渐显文字 */
					self.fadingIn = true;
				}
				else if (self.type == TYPE_TIMED)
				{
					/* 从这里开始计时 */
					self.shownAt = System.currentTimeMillis();
				}
				self.phase = HOLDING;
			}
		}
		else if (self.phase == HOLDING)
		{
			/* 背景：整个屏全景填充 */
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);

			if (self.type == TYPE_CONSTANT)
			{
				self.drawLines(g, 0xFFFFFF);
			}
			else if (self.type == TYPE_SCROLL)
			{
				self.drawLines(g, self.palette[self.colorIndex]);

				/* 每两帧更新一次 */
				if (GameCanvas.instance.frameCount % 2 == 0)
				{
					if (self.fadingIn)
					{
						if (self.colorIndex >= self.palette.length - 1)
						{
							if (!self.holding)
							{
								/* 文字全显示完毕，进入等待 */
								int totalLen = 0;
								for (int i = 0; i < self.lines.length; i++)
								{
									totalLen += self.lines[i].length();
								}
								self.holdStart = System.currentTimeMillis();

								/* 2.5 秒，每 15 个字再加 0.5 秒 */
								self.holdDuration = 2500 + totalLen / 15 * 500;
								self.holding = true;
							}
						}
						else
						{
							self.colorIndex++;
						}
					}
					else
					{
						/* 渐隐文本，隐完后让脚本继续 */
						if (self.colorIndex <= 0)
						{
							// While the text stays dark and the overlay is holding, this runs
							// again on each even frame; the overlay closes only through hide.
							GameCanvas.instance.battle.eventManager.resume(0);
						}
						else
						{
							self.colorIndex--;
						}
					}
				}

				/* 等待时间已过，开始渐隐文字 */
				if (self.holding
					&& System.currentTimeMillis() - self.holdStart >= self.holdDuration)
				{
					// The hold timer is checked on every frame, not only even ones; clearing
					// holding lets the fade-out start on the next even frame.
					self.fadingIn = false;
					self.holding = false;
					self.holdDuration = 0;
					self.holdStart = 0;
				}
			}
			else if (self.type == TYPE_TIMED)
			{
				self.drawLines(g, 0xFFFFFF);

				/* 到时自动关闭 */
				if (self.timeoutMs > 0 && System.currentTimeMillis() - self.shownAt >= self.timeoutMs)
				{
					/* 直接进入淡出阶段 */
					self.fader.reverse();
					// A timeoutMs of zero or less never reaches here, so that overlay stays until
					// hide is called.
					self.phase = FALLING;
				}
			}
			else if (self.type == TYPE_SYSTEM)
			{
				if (self.image != null)
				{
					g.drawImage(self.image,
					GameCanvas.instance.width / 2,
					self.imageY,
					Graphics.HCENTER | Graphics.TOP);
				}

				/* 文本框与提示文本 */
				self.textBox.paint(g);
				if (self.textBox.isComplete())
				{
					/* 文本显示完毕时显示操作提示 */
					g.setColor(0x2E84F7);
					g.drawString("按任意键继续...",
					GameCanvas.instance.width / 2, GameCanvas.instance.height - 2,
					Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
		}
		else if (self.phase == FALLING)
		{
			/* 淡出阶段 */
			self.fader.draw(g);
			if (self.fader.isFinished())
			{
				/* 恢复原状 */
				GameCanvas.instance.battle.mode = self.savedMode;
				GameCanvas.instance.battle.eventManager.resume(0);
				// Clearing the instance ends rendering, and isShowing reports false from then on.
				instance = null;
			}
		}
	}

	// 是否处于黑屏
	public static boolean isShowing()
	{
		if (instance != null)
		{
			return true;
		}
		return false;
	}

	// 是否处于停留阶段
	public static boolean isFullyShown()
	{
		// This requires an active overlay, because instance is read without a null check.
		if (instance.phase == HOLDING)
		{
			return true;
		}
		return false;
	}

	// 直接清除黑屏
	public static void reset()
	{
		// Drops the overlay at once, without restoring the saved battle mode or resuming the event
		// manager.
		instance = null;
	}

	// 按键响应
	public static void onKeyPressed(int key)
	{
		if (instance != null)
		{
			instance.finishIfConfirmed();
		}
	}

	// 响应点击
	public static void confirm()
	{
		if (instance != null)
		{
			instance.finishIfConfirmed();
		}
	}

	/*============== 四种种类与三个阶段 ==============*/
	// 常驻黑屏文本：在黑屏上显示文本
	public static final byte TYPE_CONSTANT = 1;
	// 渐显黑屏文本：文字由暗渐亮显示，停留后渐隐
	public static final byte TYPE_SCROLL = 2;
	// 定时黑屏文本：与常驻很相似，区别在于它自动结束
	public static final byte TYPE_TIMED = 3;
	// 黑屏图片：以图片和文本框为展示内容
	public static final byte TYPE_SYSTEM = 4;
	/* 淡入 */
	public static final byte RISING = 0;
	/* 显示 */
	public static final byte HOLDING = 1;
	/* 淡出 */
	public static final byte FALLING = 2;
}
