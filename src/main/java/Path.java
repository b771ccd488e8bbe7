import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 建筑部件模板：一张图、所在绘制层和相对位置的判定框，可在地图上多处摆放
public final class Path
{
	Image image;
	byte layer; /* 0 地面层，1 高空层，2 近景层 */
	short[] boxes; /* type,x,y,w,h... */

	// 摆放在 (x, y) 时某类型的判定框，没有时返回 null
	public final short[] getBoxes(int x, int y, int type)
	{
		short[] result = null;
		// boxes holds groups of five: type, x, y, w, h.
		for (int i = 0; i < boxes.length; i += 5)
		{
			if (boxes[i] == type)
			{
				// Only x and y are offset by the placement. The result repeats x, y, w, h for each
				// matching box, and is null when none match.
				result = GameUtil.append(result, x + boxes[i + 1]);
				result = GameUtil.append(result, y + boxes[i + 2]);
				result = GameUtil.append(result, boxes[i + 3]);
				result = GameUtil.append(result, boxes[i + 4]);
			}
		}
		return result;
	}

	final void paint(Graphics g, int x, int y)
	{
		if (image != null)
		{
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
