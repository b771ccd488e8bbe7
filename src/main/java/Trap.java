/**
 * A mechanism (type 5) such as a gate: its state in SaveManager.mechStates (1 closed, 0 open;
 * scripts change it) is the animation it shows, and that animation's boxes 1, 6 and 7 block
 * walking and bullets. /data/object.txt `trap:` rows: machine number, default state.
 */
public final class Trap extends Wall
{
	public static short[] mechNums;
	public static byte[] defaultMechStates;

	Trap(short dataId, AnimatedSprite sprite)
	{
		super(dataId, sprite);
		// Set after super, replacing the 12 that Wall assigns.
		this.type = 5;
	}

	public final void update()
	{
		// A trap without a `trap:` row keeps its current animation.
		short i = GameData.indexOfShort(mechNums, dataId);
		if (i >= 0 && sprite.getAnimId() != SaveManager.mechStates[i])
		{
			sprite.setAnimId(SaveManager.mechStates[i]);
			// After a state change, the new animation restarts from its first frame.
			sprite.setFrame(0);
		}
		sprite.nextFrame(false);
	}

	public static void loadData()
	{
		String[][] rows = GameUtil.parseSection(GameUtil.readText("/data/object.txt"), "trap:", "trapEnd", null, "\t");
		for (int i = 0; rows != null && i < rows.length; i++)
		{
			// mechNums and defaultMechStates grow together and stay index-aligned. Each call
			// appends again.
			mechNums = GameUtil.append(mechNums, GameUtil.parseShort(rows[i][0]));
			defaultMechStates = GameUtil.append(defaultMechStates, GameUtil.parseByte(rows[i][1]));
		}
	}
}
