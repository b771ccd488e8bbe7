import javax.microedition.lcdui.Graphics;

// 动画精灵：持有动画数据，负责加载、切换动画帧与绘制
public final class AnimatedSprite extends Actor2
{
	public AnimationData data; /* 人物图数据 */
	private short animId; /* 当前动画编号 */
	private short frame; /* 当前帧 */
	boolean mirrored; /* 是否镜像 */

	// 返回当前动画集的 ID
	public final int getAnimId()
	{
		return animId;
	}

	// 获得动画组数
	public final int getAnimCount()
	{
		if (data != null)
		{
			return data.countAnims();
		}

		return 0;
	}

	// 当前帧的判定框
	public final short[] getRectOfType(int id)
	{
		if (data != null)
		{
			return data.boxes(animId, frame, x, y, id, mirrored);
		}
		else
		{
			return null;
		}
	}

	// 获得动画集中某帧的判定框
	public final short[] getBoxesFor(
		int anim, int frame, int id)
	{
		if (data != null)
		{
			return data.boxes(
			anim, frame, x, y, id, mirrored);
		}
		else
		{
			return null;
		}
	}

	// 返回当前帧的锚点
	public final short[] getAnchors()
	{
		if (data != null)
		{
			return data.anchors(animId, frame);
		}
		else
		{
			return null;
		}
	}

	// 返回指定帧的锚点
	public final short[] getAnchorsFor(int anim, int frame)
	{
		if (data != null)
		{
			return data.anchors(anim, frame);
		}
		else
		{
			return null;
		}
	}

	public final void setMirrored(boolean mirrored)
	{
		this.mirrored = mirrored;
	}

	// 获得当前动画组的当前帧
	public final int getFrame()
	{
		return frame;
	}

	// 得到当前动画长度
	public final int getAnimLength()
	{
		if (animId >= 0 && data != null)
		{
			return data.frameCount(animId);
		}
		else
		{
			return 0;
		}
	}

	// 返回某个动画的帧数
	public final int getFrameCountOf(int animId)
	{
		// Returns 0 when no data is loaded or the current animation id is negative; the count
		// itself is looked up for the animId passed in.
		if (this.animId >= 0 && data != null)
		{
			return data.frameCount(animId);
		}
		else
		{
			return 0;
		}
	}

	/* 获得边界，镜像时水平翻转 */
	public final short[] getBounds()
	{
		// Assumes data is loaded, since data.bounds() is called with no null check.
		if (!mirrored)
		{
			return data.bounds();
		}
		else
		{
			short bounds[] = data.bounds();
			// Mirroring flips the box around x = 0, so the new left edge is -(left + width). For
			// example {-10, -40, 30, 40} becomes {-20, -40, 30, 40}: the span -10..20 turns into
			// -20..10.
			return new short [] {
				(short) -(bounds[0] + bounds[2]), bounds[1], bounds[2], bounds[3]
			};
		}
	}

	// 前进一帧，circular 为真时在末帧后回到第一帧
	public final void nextFrame(boolean circular)
	{
		// With zero frames the limit is -1, so frame never increments. A circular call then sets
		// it to 0 and a non-circular call leaves it unchanged.
		if (frame < getFrameCountOf(animId) - 1)
		{
			frame++;
		}
		else if (circular)
		{
			/* 有环形动画时，下一帧变成第一帧 */
			frame = 0;
		}
	}

	// 渲染 Actor
	public final void paint(Graphics g)
	{
		if (visible)
		{
			// If the image exists
			if (data != null)
			{
				// Draw the frame of the image
				data.draw(g,
				animId, frame, x, y, mirrored);
			}
		}
	}

	// 在指定位置渲染
	public final void paintAt(Graphics g, int x, int y)
	{
		if (visible)
		{
			// If the image exists
			if (data != null)
			{
				// Draw the frame of the image at the given position
				data.draw(g,
				animId, frame,
				(short) x, (short) y, mirrored);
			}
		}
	}

	// 绘制动画集的边框
	public final void drawDebugBoxes(Graphics g)
	{
		// Draw the boxes of type 1 (red)
		g.setColor(0xFF0000);

		// Get the collision rectangles of the keyframe
		short boxes[] = getBoxesFor(animId, frame, 1);

		// Go through all the collision rectangles
		for (int i = 0; boxes != null && i < boxes.length; i += 4)
		{
			// Draw the collision rectangle
			g.drawRect(
			boxes[i], boxes[i + 1],
			boxes[i + 2], boxes[i + 3]);
		}

		// Draw the boxes of type 2 (blue)
		g.setColor(0x0000FF);

		// Get the collision rectangles of the keyframe
		boxes = getBoxesFor(animId, frame, 2);

		// Go through all the collision rectangles
		for (int i = 0; boxes != null && i < boxes.length; i += 4)
		{
			// Draw the collision rectangle
			g.drawRect(
			boxes[i], boxes[i + 1],
			boxes[i + 2], boxes[i + 3]);
		}

		// Draw the boxes of type 3 (magenta)
		g.setColor(0xFF00FF);

		// Get the collision rectangles of the keyframe
		boxes = getBoxesFor(animId, frame, 3);

		// Go through all the collision rectangles
		for (int i = 0; boxes != null && i < boxes.length; i += 4)
		{
			// Draw the collision rectangle
			g.drawRect(
			boxes[i], boxes[i + 1],
			boxes[i + 2], boxes[i + 3]);
		}
	}

	// 加载图
	public final boolean loadSingle(String addr, String imageDir, int group)
	{
		//初始化单一角色图数据
		data = AnimationLoader.load(addr,
		imageDir, null, null, null, null, -1, mirrored, false, group);

		// 判断是否加载成功，成功则返回真，否则返回假。
		if (data != null)
			return true;
		else
			return false;
	}

	// 加载人物图库， imageDir 为图片目录名
	public final boolean loadSplit(String addr,
		String imageDir, String oldNames[], String newNames[], int group)
	{
		// Passing null for both idx and pos always sends this through the AnimationLoader branch.
		return loadWithOffsets(
		addr, imageDir, oldNames, newNames, null, null, group);
	}

	// 加载分割图集
	public final boolean loadWithOffsets(
		String addr,
		String imageDir, String oldNames[], String newNames[],
		int idx[], int pos[], int group)
	{
		// 如果 idx 和 pos 都是 null
		if (idx == null && pos == null)
		{
			//直接加载人物图数据
			data = AnimationLoader.load(addr,
			imageDir, oldNames, newNames, null, null, -1, false, false, group);

			// 判断是否加载成功，成功则返回真，否则返回假。
			if (data != null)
				return true;
			else
				return false;
		}
		else
		{
			// 初始化人物分割图图片
			data = new AnimationData();

			// If were able to load the image
			if (data.open(addr))
			{
				data.loadFrames(
				imageDir, oldNames, newNames, idx, pos,
				-1, mirrored, false, group);
				// Success depends on open() alone; the result of loadFrames is not checked.
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	// 设置当前动画
	public final void setAnimId(int id)
	{
		/* 过界避免 */
		if (id < 0)
		{
			return;
		}

		// 目标 ID 不超过动画数量时才能改变
		if (id <= getAnimCount() - 1)
		{
			// An id past the last animation is ignored and the old animId is kept. The frame clamp
			// below still runs.
			animId = (short) id;
		}

		// This clamps the frame to the last frame of the animation now selected. It is skipped
		// when that animation has no frames, so frame is not set to -1.
		if (frame > getFrameCountOf(animId) - 1
			&& getFrameCountOf(animId) - 1 >= 0)
		{
			/* 过界修正 */
			frame = (short) (getFrameCountOf(animId) - 1);
		}
	}

	// 设置动画帧
	public final void setFrame(int frame)
	{
		// 判断是否合法，传递的帧号需大于等于0且小于帧数。才能改变
		if (frame >= 0 && frame <= getFrameCountOf(animId) - 1)
		{
			// Out-of-range frames are ignored silently rather than clamped.
			this.frame = (short) frame;
		}
	}
}
