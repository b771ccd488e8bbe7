/*
 * Shows a ranking list parsed from a text reply. When the player is logged in and not in the top
 * ten, a separate row shows their own rank. A bottom bar leads to the profile screen. load parses
 * the text, works out the layout and fills the ItemList; the constructor calls it, and reload
 * calls it again with new text. call, the Callback method this screen registers with the profile
 * screen, requests a new ranking through a RefreshTask.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RankScreen extends UiFrame implements Callback
{
	private String[][] rankRows;
	/**
	 * Own rank read from the text; 0, or any value above 10, means the player is not on the
	 * visible list.
	 */
	private byte yourRank;
	private int yourScore;

	private boolean showSelf;              // 榜外才显示自己的条目

	private Image handImage;
	private Image fullImage;
	private ItemList rankList;
	private int left;
	private int top;
	private int width;
	private int rowHeight;

	public RankScreen(String text)
	{
		load(text);
	}

	private void load(String text)
	{
		handImage = Draw.loadImage(handImage, "/sys/ui_null_o_hand.png", 2, true);
		fullImage = Draw.loadImage(fullImage, "/sys/ui_null_o_full.png", 2, true);

		//解析排行榜数据
		rankRows = GameUtil.parseSection(text, "rank:", "rankEnd",
			null, "\t");

		// 解析自己的排名
		if (ScoreManager.isLoggedIn())
		{
			yourRank = GameUtil.readByte(text, "yourRank");
			yourScore = GameUtil.getInt(text,"yourScore");
		}

		// 没登录或进榜，不显示自己的记录
		showSelf = ScoreManager.isLoggedIn() && (yourRank > 10 || yourRank == 0);

		left = getInnerLeft() + 5;
		width = GameCanvas.instance.width -(left<<1);
		rowHeight = GameUtil.fontHeight;
		// top places the own-rank row one row height plus 10 pixels above the bottom margin.
		top = GameCanvas.instance.height - getBottomMargin() - rowHeight - 10;

		int listTop = getLabelBottom();
		int listBottom = GameCanvas.instance.height - listTop - getBottomMargin() - 10;
		if (showSelf)
		{
			// The list area gives up that same row height plus 10 pixels whenever the own-rank row
			// is shown.
			listBottom -= (rowHeight + 10);
		}
		rankList = new ItemList((byte)3, left, listTop, width, listBottom,
			3, GameUtil.fontHeight, Graphics.HCENTER|Graphics.TOP);

		for (byte i=0;rankRows!=null && i < rankRows.length; i++)
		{
			rankList.addItem(new RankRow(this, rankRows[i]));
		}
	}

	// 绘制排行榜界面
	public final void paintContent(Graphics g)
	{
		paintFrame(g);

		paintTitleBar(g);

		drawLabel(g, "挑战排行");

		if (rankList.size() > 0)
		{
			rankList.paint(g);
		}
		else                        // 没人上榜
		{
			g.setColor(0xffffff);

			// The message is split onto two lines when it is wider than the screen less 20 pixels.
			if (GameUtil.font.stringWidth("还没人上榜呢，快来抢第一吧！")<=(GameCanvas.instance.width-20))
			{
				g.drawString("还没人上榜呢，快来抢第一吧！",GameCanvas.instance.width/2,GameCanvas.instance.height/2+GameUtil.fontHeight,Graphics.HCENTER|Graphics.BOTTOM);
			}
			else
			{
				g.drawString("还没人上榜呢",GameCanvas.instance.width/2,GameCanvas.instance.height/2+GameUtil.fontHeight,Graphics.HCENTER|Graphics.BOTTOM);
				g.drawString("快来抢第一吧！",GameCanvas.instance.width/2,GameCanvas.instance.height/2+(GameUtil.fontHeight<<1),Graphics.HCENTER|Graphics.BOTTOM);
			}
		}

		// 绘制自己的排名（榜外才显示）

		if (showSelf)
		{
			g.setColor(0x1e1e1e);
			g.fillRect(left, top, width, rowHeight);

			g.setColor(0xc34141);
			if (yourScore == 0)
			{
				g.drawString("你还未上传过积分",GameCanvas.instance.width / 2, top, Graphics.HCENTER|Graphics.TOP);
			}
			else
			{
				String[] account = ScoreManager.getAccount();

				
				// Anchor 24 is Graphics.TOP|Graphics.RIGHT, so the rank and the score are
				// right-aligned at their x.
				g.drawString(yourRank+"", left+15, top, 24);
				// The name is account[2], or account[0] when that is empty. It starts after the
				// width of "999 " so that ranks of up to three digits fit before it.
				g.drawString(account[2].equals("") ? account[0] : account[2],
					left+GameUtil.font.stringWidth("999 "), top, Graphics.TOP|Graphics.LEFT);
				
				g.drawString(yourScore+"", GameCanvas.instance.width-left-10, top, 24);
			}
		}

		String actionText = ScoreManager.isLoggedIn()?"  个人资料":"  登录";
		// The left bar is the wider of the label and the ornament width less the hand image, and
		// the hand image is drawn right after it.
		short txtWidth = (short)Math.max(GameUtil.font.stringWidth(actionText),
			getOrnamentWidth() - handImage.getWidth());

		drawBottomBar(g, (byte)5);
		Draw.drawFill(g, 0, GameCanvas.instance.height -
			fullImage.getHeight(),txtWidth,fullImage.getHeight(), fullImage);

		g.drawImage(handImage, txtWidth, GameCanvas.instance.height, Graphics.BOTTOM|Graphics.LEFT);
		g.setColor(0xb7fe13);
		g.drawString(actionText, 0, GameCanvas.instance.height - (handImage.getHeight() - GameUtil.fontHeight)/2,Graphics.BOTTOM|Graphics.LEFT);
	}

	// 按键处理：左软键/确定打开个人资料，上下滚动列表，右软键回调
	public final void handleKey(int keyCode)
	{
		if (keyCode == KeyCodes.confirmKey || keyCode == Canvas.FIRE)
		{
			ProfileScreen profile;

			GameCanvas.instance.transitioning = true;
			profile = new ProfileScreen(Main.self, GameCanvas.instance.width, GameCanvas.instance.height);
			// The profile screen gets this screen as its callback before it is shown.
			profile.setCallback(this);
			profile.refresh();
			Main.disp.setCurrent(profile);
		}
		else if (keyCode == Canvas.UP || keyCode == Canvas.DOWN)
		{
			// Before moving, the list view is aligned so the cursor is at the top of the page for
			// UP, or at the bottom for DOWN.
			if (keyCode == Canvas.UP)
			{
				rankList.scrollTo(rankList.getTop());
			}
			else
			{
				rankList.scrollTo(rankList.getTop() + rankList.pageSize - 1);
			}
			rankList.handleKey(keyCode, false);
		}
		else if (keyCode == KeyCodes.backKey)
		{
			// Back hands control to the callback this frame was given.
			fireCallback();
		}
	}

	// 刷新排行榜
	public final void call()
	{
		// Each call requests the ranking again, and the RefreshTask holds this screen.
		ScoreManager.requestRanking(new RefreshTask(this));
	}

	/**
	 * These static helpers give other classes access to load, the list and the rank without making
	 * them public.
	 */
	static void reload(RankScreen screen, String text)
	{
		screen.load(text);
	}

	static ItemList getRankList(RankScreen screen)
	{
		return screen.rankList;
	}

	static byte getYourRank(RankScreen screen)
	{
		return screen.yourRank;
	}
}
