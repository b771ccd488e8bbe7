import javax.microedition.lcdui.Graphics;

/**
 * A wall (type 12) placed by the building file; Trap and Turret share its drawing and boxes.
 * A wall with durability in /data/object.txt (`wall:` rows: id, hits) breaks after that many
 * melee, blast or bullet hits; 0 never breaks.
 */
public class Wall extends Actor2
{
	private static short[] wallIds;
	private static short[] wallHits;
	protected short dataId;
	private short hits;

	Wall(short dataId, AnimatedSprite sprite)
	{
		// Trap and Turret overwrite this type after calling super.
		this.type = 12;
		this.id = SaveManager.nextSerial();
		this.dataId = dataId;
		this.sprite = sprite;
		short i = GameData.indexOfShort(wallIds, dataId);
		// A dataId without a `wall:` row gets 0 hits, so the wall never breaks.
		hits = i >= 0 ? wallHits[i] : 0;
	}

	public final void setPosition(int x, int y)
	{
		super.setPosition(x, y);
		sprite.setPosition(x, y);
	}

	public void update()
	{
		sprite.nextFrame(true);
	}

	public final void paint(Graphics g)
	{
		sprite.paint(g);
	}

	public final short[] getRectOfType(int type)
	{
		return sprite.getRectOfType(type);
	}

	public final void drawDebugBoxes(Graphics g)
	{
		sprite.drawDebugBoxes(g);
	}

	// 玩家正顶着墙时不绕行
	public static boolean isPlayerAgainstWall()
	{
		short[] ahead = SaveManager.camera.getFacingRect();
		// Only type 12 counts, so traps (5) and turrets (13) never stop the player's detour.
		for (int i = 0; i < Battle.dynamicMap.actors.length; i++)
		{
			Actor2 a = Battle.dynamicMap.actors[i];
			if (a.type == 12 && GameUtil.intersects(a.getRectOfType(1), ahead))
			{
				return true;
			}
		}
		return false;
	}

	// 近战攻击区域碰到墙
	public static void hit(Wall wall, short[] area)
	{
		// The result is dropped, but a hit still counts against durability.
		collides(wall, area);
	}

	// 爆炸区域碰到墙
	public static boolean blocks(Wall wall, short[] area)
	{
		return collides(wall, area);
	}

	// 子弹框碰到墙时返回真；有耐久的墙计一次击中，耗尽后移出场景
	public static boolean collides(Wall wall, short[] box)
	{
		// Only box type 1 takes hits here.
		if (!GameUtil.intersects(wall.getRectOfType(1), box))
		{
			return false;
		}
		// Checking hits > 0 first keeps unbreakable walls at 0 instead of going negative. A 1-hit
		// wall is removed on its first hit, and that hit still reports true.
		if (wall.hits > 0 && --wall.hits == 0)
		{
			Battle.dynamicMap.remove(wall);
		}
		return true;
	}

	public static void loadData()
	{
		String[][] rows = GameUtil.parseSection(GameUtil.readText("/data/object.txt"), "wall:", "wallEnd", null, "\t");
		for (int i = 0; rows != null && i < rows.length; i++)
		{
			// Each call appends again, so wallIds and wallHits must be loaded once to stay
			// aligned.
			wallIds = GameUtil.append(wallIds, GameUtil.parseShort(rows[i][0]));
			wallHits = GameUtil.append(wallHits, GameUtil.parseShort(rows[i][1]));
		}
	}
}
