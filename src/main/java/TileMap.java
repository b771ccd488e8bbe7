import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A /map file, read with DataInputStream (big-endian):
 *   short width, height         map size in pixels
 *   short tileWidth, tileHeight cell size
 *   short n, then n x UTF       tile image names, PNGs in the image folder beside the file
 *   short[cols * rows] ground   image index + 1 per cell, row by row, 0 = empty
 *   short[cols * rows] top      the same, drawn over the actors
 *   byte n, per layer: byte type, short count, count x (short x, y, w, h)   typed rects
 * cols and rows are the size divided by the cell size, rounded up. Rect types: 1 collision,
 * 4 always-black cover, 5 cover hidden while the player stands in it, 6 bullet wall open to
 * shots fired from inside its vertical span at angles 0-180, 7 bullet wall.
 */
public final class TileMap
{
	private String path;
	private short width;
	private short height;
	private short tileWidth;
	private short tileHeight;
	private short columns;
	private String[] imageNames;
	private Image[] images;
	private short[] ground;
	private short[] top;
	private short[][] rects = new short[8][];
	private int viewX, viewY, viewWidth, viewHeight;

	/**
	 * Reads the /map file; the order of reads must match the file layout in the class comment.
	 */
	public final void load(String path)
	{
		this.path = path;
		byte[] bytes = Draw.readResource(path);
		// When the file is missing, nothing is read. On a first load, ground and top stay null, so
		// paintLayer draws nothing.
		if (bytes == null)
		{
			System.out.println("地图文件不存在：" + path);
			return;
		}
		try
		{
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
			width = dis.readShort();
			height = dis.readShort();
			tileWidth = dis.readShort();
			tileHeight = dis.readShort();
			// This rounds up, so a partial last cell still gets a column. For example, width 100
			// with tileWidth 32 gives (100 + 31) / 32 = 4 columns.
			columns = (short) ((width + tileWidth - 1) / tileWidth);
			// Rows round up the same way. paintLayer later gets the row count back as cells.length
			// / columns.
			int cells = columns * ((height + tileHeight - 1) / tileHeight);
			imageNames = new String[dis.readShort()];
			for (int i = 0; i < imageNames.length; i++)
			{
				imageNames[i] = dis.readUTF();
			}
			ground = new short[cells];
			top = new short[cells];
			for (int i = 0; i < cells; i++)
			{
				ground[i] = dis.readShort();
			}
			for (int i = 0; i < cells; i++)
			{
				top[i] = dis.readShort();
			}
			for (int layers = dis.readByte(); layers > 0; layers--)
			{
				byte type = dis.readByte();
				// The type indexes an 8-slot array, so it must be 0-7. A later layer of the same
				// type replaces an earlier one. Each rect takes 4 shorts: x, y, w, h.
				rects[type] = new short[dis.readShort() * 4];
				for (int i = 0; i < rects[type].length; i++)
				{
					rects[type][i] = dis.readShort();
				}
			}
			dis.close();
		}
		catch (IOException e)
		{
			System.out.println("地图文件格式错误：" + path);
		}
	}

	public final void loadImages(String folder, int group)
	{
		// The image folder sits beside the map file. For example, "/map/a.map" with "img" gives
		// "/map/img/".
		String dir = path.substring(0, path.lastIndexOf('/') + 1) + folder + "/";
		images = new Image[imageNames.length];
		for (int i = 0; i < images.length; i++)
		{
			images[i] = Draw.loadImage(null, dir + imageNames[i] + ".png", group, true);
		}
	}

	public final short getWidth()
	{
		return width;
	}

	public final short getHeight()
	{
		return height;
	}

	public final void setView(int x, int y, int w, int h)
	{
		viewX = x;
		viewY = y;
		viewWidth = w;
		viewHeight = h;
	}

	public final void paintBase(Graphics g, int x, int y)
	{
		paintLayer(g, ground, x, y);
	}

	public final void paintTop(Graphics g, int x, int y)
	{
		paintLayer(g, top, x, y);
	}

	// 只画视窗内的格子，(x, y) 是视窗左上角在屏幕上的位置
	private void paintLayer(Graphics g, short[] cells, int x, int y)
	{
		if (cells == null || images == null)
		{
			return;
		}
		int rows = cells.length / columns;
		int c0 = Math.max(0, viewX / tileWidth);
		int r0 = Math.max(0, viewY / tileHeight);
		// The last column and row are inclusive and clamped to the map. For example, viewX 10,
		// viewWidth 240 and tile 32 give columns 0 to 250 / 32 = 7.
		int c1 = Math.min(columns - 1, (viewX + viewWidth) / tileWidth);
		int r1 = Math.min(rows - 1, (viewY + viewHeight) / tileHeight);
		for (int r = r0; r <= r1; r++)
		{
			for (int c = c0; c <= c1; c++)
			{
				// A cell holds the image index + 1, and 0 means empty. An image that failed to
				// load is skipped.
				int tile = cells[r * columns + c];
				if (tile > 0 && images[tile - 1] != null)
				{
					g.drawImage(images[tile - 1], c * tileWidth - viewX + x, r * tileHeight - viewY + y,
						Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	// 在地图坐标中画出各类矩形
	public final void paintDebug(Graphics g)
	{
		// Colors are indexed by rect type. Types 0, 2 and 3 have no debug color.
		int[] colors = {0, 0xFF0000, 0, 0, 0x808080, 0x00FFFF, 0xFFFF00, 0xFF8000};
		for (int type = 1; type < rects.length; type++)
		{
			g.setColor(colors[type]);
			for (int i = 0; rects[type] != null && i < rects[type].length; i += 4)
			{
				g.drawRect(rects[type][i], rects[type][i + 1], rects[type][i + 2], rects[type][i + 3]);
			}
		}
	}

	// 某类型的全部矩形（副本），没有时返回 null
	public final short[] getRects(int type)
	{
		short[] r = rects[type];
		if (r == null)
		{
			return null;
		}
		// Returns a copy, so callers cannot change the map's rects.
		short[] copy = new short[r.length];
		System.arraycopy(r, 0, copy, 0, r.length);
		return copy;
	}

	public final boolean collides(short[] rect, int type)
	{
		return GameUtil.intersects(rect, rects[type]);
	}
}
