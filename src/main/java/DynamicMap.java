import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The live scene objects and the building layout of a /building .dat file, read with
 * DataInputStream (big-endian):
 *   short n, per building part: UTF image ("" = none, PNG in the image folder),
 *     byte layer (0 ground, 1 top, 2 front), byte boxes, per box: byte type, short x, y, w, h
 *   short n, per placed part: short part, short x, short y
 *   short n, per object: byte type (5 trap, 12 wall, 13 turret), short data id (row of
 *     /data/object.txt), short x, short y, UTF animation (.av in the animation folder),
 *     byte n + n x short story phases (none = any phase),
 *     byte n + n x int events that must all be finished
 * Part boxes are relative to the placement: type 1 blocks walking, 6 and 7 block bullets.
 */
public final class DynamicMap
{
	public Actor2[] actors = new Actor2[0];
	public Path[] paths;
	public short[][] pathEntries; /* part, x, y */
	private int phase;
	private int[] finishedEvents;
	private int viewX, viewY;
	private static int[] mirrorFrames;
	private static int[] mirrorImages;
	// 主角动作图像的镜像对照表：frames[i] 画成 mirrored[i] 的翻转，.av 只存每对中的一张
	public static void setFrameMirror(int[] frames, int[] mirrored)
	{
		// Parallel arrays: mirrored must be at least as long as frames.
		mirrorFrames = frames;
		mirrorImages = mirrored;
	}

	// the image a frame image is drawn from, flipped; -1 when the table does not list it
	public static int mirrorOf(int frame)
	{
		// Linear scan; the first match wins.
		for (int i = 0; mirrorFrames != null && i < mirrorFrames.length; i++)
		{
			if (mirrorFrames[i] == frame)
			{
				return mirrorImages[i];
			}
		}
		return -1;
	}

	/**
	 * Must be set before load, which filters objects by it.
	 */
	public final void setPhase(int phase)
	{
		this.phase = phase;
	}

	/**
	 * Must be set before load, which filters objects by these events.
	 */
	public final void setFinishedEvents(int[] events)
	{
		finishedEvents = events;
	}

	/**
	 * A missing file prints a message and changes nothing. A format error keeps whatever was read
	 * up to that point. Loaded objects are appended to actors without clearing it.
	 */
	public final void load(String datPath, String avDir, String picDir)
	{
		byte[] bytes = Draw.readResource(datPath);
		if (bytes == null)
		{
			System.out.println("建筑文件不存在：" + datPath);
			return;
		}
		try
		{
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
			paths = new Path[dis.readShort()];
			for (int i = 0; i < paths.length; i++)
			{
				paths[i] = new Path();
				String image = dis.readUTF();
				if (image.length() > 0)
				{
					// Part images are cached in group 0.
					paths[i].image = Draw.loadImage(null, picDir + "/" + image + ".png", 0, true);
				}
				paths[i].layer = dis.readByte();
				// Five values per box: type, read as a byte, then x, y, w and h as shorts.
				paths[i].boxes = new short[dis.readByte() * 5];
				for (int b = 0; b < paths[i].boxes.length; b++)
				{
					paths[i].boxes[b] = b % 5 == 0 ? dis.readByte() : dis.readShort();
				}
			}
			pathEntries = new short[dis.readShort()][3];
			for (int i = 0; i < pathEntries.length; i++)
			{
				for (int k = 0; k < 3; k++)
				{
					pathEntries[i][k] = dis.readShort();
				}
			}
			for (int n = dis.readShort(); n > 0; n--)
			{
				byte type = dis.readByte();
				short dataId = dis.readShort();
				short x = dis.readShort();
				short y = dis.readShort();
				String anim = dis.readUTF();
				boolean present = true;
				short[] phases = null;
				for (int k = dis.readByte(); k > 0; k--)
				{
					phases = GameUtil.append(phases, dis.readShort());
				}
				// No phase list means the object is present in any phase.
				if (phases != null && !GameUtil.contains(phases, phase))
				{
					present = false;
				}
				// Every event int is read even after present turns false, so the stream stays
				// aligned for the next object.
				for (int k = dis.readByte(); k > 0; k--)
				{
					if (!GameUtil.contains(finishedEvents, dis.readInt()))
					{
						present = false;
					}
				}
				if (present)
				{
					// Sprites go in group 1; avDir is joined with no separator, unlike picDir.
					AnimatedSprite sprite = Draw.loadSprite(null, avDir + anim, 1, true);
					// Any type other than 5 or 13, including 12, becomes a Wall.
					add(type == 5 ? new Trap(dataId, sprite) : type == 13 ? new Turret(dataId, sprite) : new Wall(dataId, sprite));
					actors[actors.length - 1].setPosition(x, y);
				}
			}
			dis.close();
		}
		catch (IOException e)
		{
			System.out.println("建筑文件格式错误：" + datPath);
		}
	}

	/**
	 * Only the origin is kept; w and h are not used.
	 */
	public final void setView(int x, int y, int w, int h)
	{
		viewX = x;
		viewY = y;
	}

	/**
	 * Grows by copying, so a reference to the old actors array does not see the addition.
	 */
	public final void add(Actor2 object)
	{
		Actor2[] grown = new Actor2[actors.length + 1];
		System.arraycopy(actors, 0, grown, 0, actors.length);
		grown[actors.length] = object;
		actors = grown;
	}

	public final void addAll(Actor2[] objects)
	{
		for (int i = 0; i < objects.length; i++)
		{
			add(objects[i]);
		}
	}

	/**
	 * Matches by identity and removes the first occurrence only; an absent object changes nothing.
	 */
	public final void remove(Actor2 object)
	{
		for (int i = 0; i < actors.length; i++)
		{
			if (actors[i] == object)
			{
				Actor2[] shrunk = new Actor2[actors.length - 1];
				System.arraycopy(actors, 0, shrunk, 0, i);
				System.arraycopy(actors, i + 1, shrunk, i, shrunk.length - i);
				actors = shrunk;
				return;
			}
		}
	}

	// 地图物件的动画与行为，每 3 帧一次
	public final void update()
	{
		// Only Wall objects are updated here.
		for (int i = 0; i < actors.length; i++)
		{
			if (actors[i] instanceof Wall)
			{
				((Wall) actors[i]).update();
			}
		}
	}

	// 矩形是否碰到建筑部件的某类判定框
	public final boolean collides(short[] rect, int type)
	{
		for (int i = 0; pathEntries != null && i < pathEntries.length; i++)
		{
			if (GameUtil.intersects(rect, paths[pathEntries[i][0]].getBoxes(pathEntries[i][1], pathEntries[i][2], type)))
			{
				return true;
			}
		}
		return false;
	}

	// bounds 内建筑部件的阻挡框，供寻路使用
	public final short[] getBlockRects(short[] bounds)
	{
		// Flat x, y, w, h quadruples of the type-1 boxes that touch bounds (x, y, w, h); null when
		// none do.
		short[] result = null;
		for (int i = 0; pathEntries != null && i < pathEntries.length; i++)
		{
			short[] boxes = paths[pathEntries[i][0]].getBoxes(pathEntries[i][1], pathEntries[i][2], 1);
			for (int b = 0; boxes != null && b < boxes.length; b += 4)
			{
				if (GameUtil.intersects(bounds[0], bounds[1], bounds[2], bounds[3], boxes[b], boxes[b + 1], boxes[b + 2], boxes[b + 3]))
				{
					for (int k = 0; k < 4; k++)
					{
						result = GameUtil.append(result, boxes[b + k]);
					}
				}
			}
		}
		return result;
	}

	// 地面层建筑，然后按层与纵坐标排序绘制全部对象
	public final void paintBase(Graphics g, int x, int y)
	{
		// The translation is undone at the end, so the Graphics is left as it was given.
		g.translate(x - viewX, y - viewY);
		paintParts(g, 0);
		Actor2[] sorted = new Actor2[actors.length];
		System.arraycopy(actors, 0, sorted, 0, actors.length);
		// Insertion sort on a copy: actors keeps its order, and the sort is stable, so equal layer
		// and y keep insertion order.
		for (int i = 1; i < sorted.length; i++)
		{
			Actor2 a = sorted[i];
			int j = i - 1;
			for (; j >= 0 && (sorted[j].layer > a.layer || sorted[j].layer == a.layer && sorted[j].y > a.y); j--)
			{
				sorted[j + 1] = sorted[j];
			}
			sorted[j + 1] = a;
		}
		for (int i = 0; i < sorted.length; i++)
		{
			if (sorted[i].visible)
			{
				sorted[i].paint(g);
			}
		}
		g.translate(viewX - x, viewY - y);
	}

	public final void paintTop(Graphics g, int x, int y)
	{
		g.translate(x - viewX, y - viewY);
		paintParts(g, 1);
		g.translate(viewX - x, viewY - y);
	}

	public final void paintFront(Graphics g, int x, int y)
	{
		g.translate(x - viewX, y - viewY);
		paintParts(g, 2);
		g.translate(viewX - x, viewY - y);
	}

	private void paintParts(Graphics g, int layer)
	{
		for (int i = 0; pathEntries != null && i < pathEntries.length; i++)
		{
			Path part = paths[pathEntries[i][0]];
			if (part.layer == layer)
			{
				part.paint(g, pathEntries[i][1], pathEntries[i][2]);
			}
		}
	}

	// 在地图坐标中画出部件判定框与对象的判定框
	public final void paintDebug(Graphics g)
	{
		g.setColor(0xFF8000);
		for (int i = 0; pathEntries != null && i < pathEntries.length; i++)
		{
			short[] boxes = paths[pathEntries[i][0]].getBoxes(pathEntries[i][1], pathEntries[i][2], 1);
			for (int b = 0; boxes != null && b < boxes.length; b += 4)
			{
				g.drawRect(boxes[b], boxes[b + 1], boxes[b + 2], boxes[b + 3]);
			}
		}
		for (int i = 0; i < actors.length; i++)
		{
			actors[i].drawDebugBoxes(g);
		}
	}
}
