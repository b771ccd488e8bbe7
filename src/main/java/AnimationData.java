import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One .av animation file, shared by every AnimatedSprite that plays it. The file is read with
 * DataInputStream (big-endian):
 *   short n, then n x UTF       image names, PNGs in the image folder beside the file
 *   short x, y, w, h            bounds, relative to the position
 *   short anims, per animation: short frames, per frame:
 *     short x, y, w, h          anchor rect, relative
 *     byte n, n x (short image, short dx, short dy)      pieces, top-left relative
 *     byte n, n x (byte type, short x, short y, short w, short h)   boxes, relative
 * Box types: 1 feet/collision, 2 body, 3 attack, 4 frame box, 6 and 7 bullet walls on objects.
 * Mirroring flips pieces and boxes about the vertical line through the position. An image named ""
 * is not shipped: it is drawn as its counterpart in the player's frame-mirror table
 * (DynamicMap.setFrameMirror), flipped in place.
 */
public final class AnimationData
{
	private String path;
	private String[] imageNames;
	private Image[] images;
	private short[] bounds;
	private short[][][] anchors; /* [anim][frame] = x,y,w,h */
	private short[][][] pieces; /* [anim][frame] = image,dx,dy... */
	private short[][][] boxes; /* [anim][frame] = type,x,y,w,h... */

	// 读入动画结构，文件不存在或格式错误时返回假
	public final boolean open(String addr)
	{
		byte[] bytes = Draw.readResource(addr);
		if (bytes == null)
		{
			System.out.println("动画文件不存在：" + addr);
			return false;
		}
		path = addr;
		try
		{
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
			// Counts are signed shorts, so a file holds at most 32767 names, animations or frames
			// per animation.
			imageNames = new String[dis.readShort()];
			for (int i = 0; i < imageNames.length; i++)
			{
				imageNames[i] = dis.readUTF();
			}
			bounds = readShorts(dis, 4);
			int animCount = dis.readShort();
			anchors = new short[animCount][][];
			pieces = new short[animCount][][];
			boxes = new short[animCount][][];
			for (int a = 0; a < animCount; a++)
			{
				int frames = dis.readShort();
				anchors[a] = new short[frames][];
				pieces[a] = new short[frames][];
				boxes[a] = new short[frames][];
				for (int f = 0; f < frames; f++)
				{
					anchors[a][f] = readShorts(dis, 4);
					// Piece and box counts are signed bytes, so a frame holds at most 127 of each.
					// Each piece takes 3 shorts.
					pieces[a][f] = readShorts(dis, dis.readByte() * 3);
					boxes[a][f] = new short[dis.readByte() * 5];
					for (int b = 0; b < boxes[a][f].length; b += 5)
					{
						// The box type is stored in the short array beside its four shorts. Each
						// box takes 5 entries.
						boxes[a][f][b] = dis.readByte();
						for (int k = 1; k < 5; k++)
						{
							boxes[a][f][b + k] = dis.readShort();
						}
					}
				}
			}
			dis.close();
			return true;
		}
		catch (IOException e)
		{
			// A truncated file ends in EOFException, which is an IOException, so it also returns
			// false.
			System.out.println("动画文件格式错误：" + addr);
			return false;
		}
	}

	private static short[] readShorts(DataInputStream dis, int n) throws IOException
	{
		short[] values = new short[n];
		for (int i = 0; i < n; i++)
		{
			values[i] = dis.readShort();
		}
		return values;
	}

	/**
	 * Loads the images from the folder `imageDir` beside the file. An image whose name is in
	 * `oldNames` is replaced by the `newNames` entry at the same index (the data.txt change table).
	 * idx, pos, start and the two flags are the callers' loading options; this format needs
	 * none of them, mirroring is done when drawing. group is the image cache group.
	 */
	public final void loadFrames(String imageDir, String[] oldNames, String[] newNames, int[] idx, int[] pos,
		int start, boolean mirrored, boolean flag, int group)
	{
		// The folder is relative to the file: path "/role/player.av" with imageDir "img" gives
		// "/role/img/".
		String dir = path.substring(0, path.lastIndexOf('/') + 1) + imageDir + "/";
		images = new Image[imageNames.length];
		for (int i = 0; i < imageNames.length; i++)
		{
			String name = imageNames[i];
			// There is no break, so a renamed name is compared with later entries and the last
			// match wins. newNames must be at least as long as oldNames.
			for (int j = 0; oldNames != null && j < oldNames.length; j++)
			{
				if (oldNames[j].equals(name))
				{
					name = newNames[j];
				}
			}
			// Empty names get no image; draw takes their mirror counterpart instead.
			images[i] = name.length() == 0 ? null : Draw.loadImage(null, dir + name + ".png", group, true);
		}
	}

	public final int countAnims()
	{
		return anchors.length;
	}

	public final int frameCount(int anim)
	{
		return anchors[anim].length;
	}

	// 某帧某类型的判定框，加上位置后的绝对坐标；没有时返回 null
	public final short[] boxes(int anim, int frame, short x, short y, int type, boolean mirrored)
	{
		short[] frameBoxes = boxes[anim][frame];
		short[] result = null;
		int n = 0;
		// First pass counts the matches so the result can be sized exactly, at 4 shorts per box.
		for (int b = 0; b < frameBoxes.length; b += 5)
		{
			if (frameBoxes[b] == type)
			{
				n++;
			}
		}
		if (n > 0)
		{
			result = new short[n << 2];
			n = 0;
			for (int b = 0; b < frameBoxes.length; b += 5)
			{
				if (frameBoxes[b] == type)
				{
					// Mirroring flips the box about x. A box at dx 5 and width 10 becomes x - 15,
					// covering x - 15 to x - 5.
					result[n] = (short) (x + (mirrored ? -(frameBoxes[b + 1] + frameBoxes[b + 3]) : frameBoxes[b + 1]));
					result[n + 1] = (short) (y + frameBoxes[b + 2]);
					result[n + 2] = frameBoxes[b + 3];
					result[n + 3] = frameBoxes[b + 4];
					n += 4;
				}
			}
		}
		return result;
	}

	public final short[] anchors(int anim, int frame)
	{
		short[] a = anchors[anim][frame];
		// Returns a copy because the arrays are shared by every sprite playing this file.
		return new short[] {a[0], a[1], a[2], a[3]};
	}

	public final short[] bounds()
	{
		return new short[] {bounds[0], bounds[1], bounds[2], bounds[3]};
	}

	public final void draw(Graphics g, int anim, int frame, short x, short y, boolean mirrored)
	{
		short[] p = pieces[anim][frame];
		for (int i = 0; i < p.length; i += 3)
		{
			int image = p[i];
			boolean flip = mirrored;
			// An unshipped image is drawn as its counterpart with the flip inverted. A negative
			// counterpart draws nothing.
			if (imageNames[image].length() == 0)
			{
				image = DynamicMap.mirrorOf(image);
				flip = !flip;
			}
			// Before loadFrames nothing is drawn.
			Image img = images != null && image >= 0 ? images[image] : null;
			if (img != null)
			{
				if (flip)
				{
					// Placement follows mirrored, not flip. A mirrored piece at dx 4 that is 20
					// wide has its left edge at x - 24.
					g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
						mirrored ? x - p[i + 1] - img.getWidth() : x + p[i + 1], y + p[i + 2], Graphics.TOP | Graphics.LEFT);
				}
				else if (mirrored)
				{
					g.drawImage(img, x - p[i + 1] - img.getWidth(), y + p[i + 2], Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.drawImage(img, x + p[i + 1], y + p[i + 2], Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}
}
