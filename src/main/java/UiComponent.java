/*
 * Base for panel components, holding the owning panel, a position and size, and flags for
 * selectable and focused. Subclasses set the rectangle in attach and draw in paint. containsPoint
 * checks the stored rectangle, so it relies on attach having run first.
 */
import javax.microedition.lcdui.Graphics;

// 界面组件基类：持有所属面板和自身位置 / 尺寸，提供点中检测与聚焦状态管理
public abstract class UiComponent
{
	protected Bounds parent; /* 所属布局 */
	protected short posX, posY, width, height; /* 位置与尺寸 */
	private boolean selectable; /* 可否选中 */
	protected boolean focused; /* 是否有焦点 */

	// 构造方法
	public UiComponent(boolean selectable)
	{
		// selectable is fixed at construction; no setter exists.
		this.selectable = selectable;
	}

	// 判断给定坐标是否在组件上
	public final boolean containsPoint(int x, int y)
	{
		// The point is treated as a 1x1 rectangle so the rectangle intersection test can be
		// reused.
		return GameUtil.intersects(
		posX, posY, width, height,
		x, y, 1, 1);
	}

	// 获得 y 坐标
	public final short getPosY()
	{
		return posY;
	}

	// 获得高度
	public final short getHeight()
	{
		return height;
	}

	// 可否选中
	public final boolean isSelectable()
	{
		return selectable;
	}

	// 设置焦点
	public final void setFocused(boolean focused)
	{
		this.focused = focused;
	}

	// 渲染抽象实现
	public abstract void paint(Graphics g);

	// 添加抽象实现
	public abstract void attach(Bounds parent);
}
