import javax.microedition.lcdui.Graphics;

// 场景对象基类：位置、类型码（1 角色，5 陷阱，8 子弹/单位，12 墙，13 炮台）、动画与三个绘制/判定钩子
public abstract class Actor2
{
	public short x;
	public short y;
	public byte type;
	public AnimatedSprite sprite;
	/**
	 * Camera adds this index to group * 4 to form animation ids.
	 */
	public byte facing; /* 0 下，1 上，2 左，3 右 */
	public short id;
	public boolean active = true;
	public boolean visible = true;
	public boolean hittable = true;
	public byte layer;

	public void setPosition(int x, int y)
	{
		// Coordinates are kept as shorts, so values outside -32768..32767 wrap.
		this.x = (short) x;
		this.y = (short) y;
	}

	public abstract void paint(Graphics g);

	// 指定类型的判定框（1 碰撞，2 受击，3 攻击，4，6/7 物件子弹墙），绝对坐标
	public abstract short[] getRectOfType(int type);

	public abstract void drawDebugBoxes(Graphics g);
}
