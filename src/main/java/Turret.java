/**
 * A turret (type 13) that shoots at the player in range. Its hit points live in
 * SaveManager.mechineStates so a destroyed turret stays destroyed; it then shows animation 1.
 * /data/object.txt `turret:` rows: number, hit points, ammo id, range, interval ms.
 */
public final class Turret extends Wall
{
	public static short[] defaultStates;
	private static short[] turretNums;
	private static short[][] turretData; /* ammo, range, interval */
	private long lastShot;

	Turret(short dataId, AnimatedSprite sprite)
	{
		super(dataId, sprite);
		this.type = 13;
	}

	public final void update()
	{
		// The dataId must have a `turret:` row. i indexes mechineStates and turretData directly.
		short i = GameData.indexOfShort(turretNums, dataId);
		Camera player = SaveManager.camera;
		if (SaveManager.mechineStates[i] <= 0)
		{
			active = false;
			sprite.setAnimId(1);
		}
		else if (GameUtil.distance(x, y, player.x, player.y) <= turretData[i][1]
			&& System.currentTimeMillis() - lastShot >= turretData[i][2])
		{
			// lastShot starts at 0, so a turret fires as soon as the player first comes into
			// range.
			lastShot = System.currentTimeMillis();
			int angle = GameUtil.angleBetween(x, y, player.x, player.getCenterY());
			// 子弹从炮台判定框外发出，否则一出膛就打中炮台自己
			long[] muzzle = Draw.getMoveVector(angle, 24);
			Sprite.spawn(turretData[i][0], 0, Actor.SIDE_ENEMY, 5, turretData[i][1], x + MathUtil.toPixel(muzzle[0]),
				y + MathUtil.toPixel(muzzle[1]), angle, this, player);
		}
		sprite.nextFrame(true);
	}

	public final void onHit(int power)
	{
		short i = GameData.indexOfShort(turretNums, dataId);
		// Clamped at 0, so extra damage leaves 0, which update reads as destroyed.
		SaveManager.mechineStates[i] = (short) Math.max(0, SaveManager.mechineStates[i] - power);
	}

	public static void loadData()
	{
		String[][] rows = GameUtil.parseSection(GameUtil.readText("/data/object.txt"), "turret:", "turretEnd", null, "\t");
		for (int i = 0; rows != null && i < rows.length; i++)
		{
			// turretNums, defaultStates and turretData stay index-aligned. defaultStates holds the
			// starting hit points.
			turretNums = GameUtil.append(turretNums, GameUtil.parseShort(rows[i][0]));
			defaultStates = GameUtil.append(defaultStates, GameUtil.parseShort(rows[i][1]));
			turretData = GameUtil.append(turretData, new short[] {GameUtil.parseShort(rows[i][2]),
				GameUtil.parseShort(rows[i][3]), GameUtil.parseShort(rows[i][4])});
		}
	}
}
