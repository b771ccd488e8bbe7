/*
 * Keeps the raw text and a prebuilt display string: mode 0 shows the text itself, mode 1 shows one
 * asterisk per character, and any other mode shows only the leading space. setText rebuilds the
 * display string on every change. attach places the field under the panel's current content,
 * spanning the panel width minus a margin on each side, one font line tall. openEditor passes the
 * field to a TextInputForm, which reads it through titleOf and textOf.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

// 输入框：模式 0 显示明文，模式 1 以"*"显示；可打开文本编辑界面
public final class MaskedTextField extends UiComponent
{
	private String title; // 标题
	private String text;
	private byte mode;
	private String displayText; // 实际显示的文本

	// 数据输入框构造方法
	public MaskedTextField(byte mode, String text, String title)
	{
		super(true);

		// mode is set before setText because setText reads it to build the display string.
		this.mode = mode;

		setText(text);

		this.title = title;
	}

	// 渲染方法
	public final void paint(Graphics g)
	{
		/* 黑色边框 */
		g.setColor(0x000000);
		g.fillRect(posX, posY, width, height);

		// 有焦点时以亮色填充矩形
		if (focused)
		{
			g.setColor(0xFFBD43);
		}
		else
		{
			g.setColor(0xFFFFFF);
		}
		g.fillRect(
		posX + 1, posY + 1, width - 2, height - 2);

		// Display the text of the field
		g.setColor(0x3E3830);
		g.drawString(
		" " + displayText,
		posX, posY,
		Graphics.LEFT | Graphics.TOP);
	}

	// 设置文本
	public final void setText(String text)
	{
		/* 文本是 null 则视为空 */
		if (text == null)
		{
			// A null becomes the empty string, so getText never returns null once the constructor
			// has run.
			text = "";
		}

		this.text = text;

		// 创建显示文本
		StringBuffer sb = new StringBuffer();

		// 以空格开头
		sb.append(" ");

		// 创建显示文本
		if (mode == 0)
		{
			// 以实际文本为准
			sb.append(text);
		}
		else if (mode == 1)
		{
			/* 每个字符显示一个"*"（前面有一个空格） */
			while (sb.length() < text.length() + 1)
			{
				// The buffer already holds the leading space, so it grows to text length plus one:
				// "abc" gives " ***".
				sb.append("*");
			}
		}

		// 创建显示文本
		displayText = sb.toString();
	}

	// 获得文本
	public final String getText()
	{
		return text;
	}

	// 打开文本编辑界面
	public final void openEditor()
	{
		Display.getDisplay(parent.getMidlet()).setCurrent
		(new TextInputForm(this));
	}

	// 初始化布局
	public final void attach(Bounds panel)
	{
		parent = panel;
		posX = parent.getItemMargin();
		// The top edge is the panel's item start plus the height of content the panel already
		// reports.
		posY = (short) (parent.getItemStartY() + parent.getContentHeight());

		// Shifting the margin left by one doubles it, which leaves equal space on both sides.
		width = (short) (parent.getPanelWidth() - (parent.getItemMargin() << 1));
		height = GameUtil.fontHeight;
	}

	// 供编辑界面读取标题
	static String titleOf(MaskedTextField field)
	{
		return field.title;
	}

	// 供编辑界面读取文本
	static String textOf(MaskedTextField field)
	{
		return field.text;
	}
}
