import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A weapon made from a data.txt weapon row: 0 id, 1 name, 2 price, 3 power, 4 reload ms,
 * 5 unlock level of each ammo in column 7, 6 sound, 7 ammo ids (at most 3), 8 fire rate,
 * 9 power and clip gain in percent per upgrade level, 10 clip size, 11 range, 12 unused,
 * 13 kind (1 melee, else ranged), 14 icon frame, 15 upgrade costs, 16 description, 17 bonus.
 */
public class Equipment
{
	public short id;
	public String name;
	public String description;
	public int price;
	public int iconIndex;
	public byte kind;
	public byte level; /* 改造等级 0..3 */
	public byte equipState; /* 1 拥有未装备，2 已装备 */
	public int serialNo;
	protected short index; /* 武器表中的行 */

	/**
	 * id must be listed in weaponIds. Kind 1 gives a plain Equipment, any other kind a
	 * RangedWeapon. Each call takes a new serial number, and unlock runs at level 0.
	 */
	public static Equipment create(int id)
	{
		short i = GameData.indexOfShort(GameData.weaponIds, id);
		Equipment weapon = GameData.weaponKinds[i] == 1 ? new Equipment() : new RangedWeapon();
		weapon.index = i;
		weapon.id = (short) id;
		weapon.name = GameData.weaponNames[i];
		weapon.description = GameData.weaponDescriptions[i];
		weapon.price = GameData.weaponPrices[i];
		weapon.iconIndex = GameData.weaponIconIndexes[i];
		weapon.kind = (byte) GameData.weaponKinds[i];
		weapon.equipState = 1;
		weapon.serialNo = SaveManager.nextSerial();
		weapon.unlock();
		return weapon;
	}

	// 升级：等级加一并按新等级重算属性与解锁的弹药
	public final void upgrade()
	{
		level++;
		unlock();
	}

	/**
	 * Does nothing for melee; RangedWeapon is the subclass created for other kinds.
	 */
	protected void unlock()
	{
	}

	// power, reload ms, rate, clip, range; power and clip grow by column 9 percent per level
	public final short[] getStats()
	{
		// Integer percent that truncates: a gain of 20 at level 2 gives 140, so power 50 becomes
		// 70.
		int gain = 100 + level * GameData.weaponUpgradeGains[index];
		return new short[] {
			(short) (GameData.weaponPowers[index] * gain / 100), (short) GameData.weaponReloadTimes[index],
			GameData.weaponFireRates[index], (short) (GameData.weaponClipSizes[index] * gain / 100),
			(short) GameData.weaponRanges[index]
		};
	}

	/**
	 * The field order must match load.
	 */
	public void save(DataOutputStream dos) throws IOException
	{
		SaveManager.writeIntField(dos, serialNo, "equipSerial");
		SaveManager.writeByteField(dos, level, "equipLevel");
		SaveManager.writeByteField(dos, equipState, "equipState");
	}

	public void load(DataInputStream dis) throws IOException
	{
		serialNo = SaveManager.readIntField(dis, "equipSerial");
		level = SaveManager.readByteField(dis, "equipLevel");
		equipState = SaveManager.readByteField(dis, "equipState");
	}

	/**
	 * A null list is allowed; a new array is always returned.
	 */
	public static Equipment[] append(Equipment[] list, Equipment weapon)
	{
		Equipment[] grown = new Equipment[list == null ? 1 : list.length + 1];
		if (list != null)
		{
			System.arraycopy(list, 0, grown, 0, list.length);
		}
		grown[grown.length - 1] = weapon;
		return grown;
	}

	public static boolean hasWeapon(Equipment[] list, int id)
	{
		for (int i = 0; list != null && i < list.length; i++)
		{
			if (list[i].id == id)
			{
				return true;
			}
		}
		return false;
	}

	// 武器可用的全部弹药
	public static short[] getBulletIds(Equipment weapon)
	{
		return GameData.weaponBulletIds[weapon.index];
	}

	// 当前等级已解锁的弹药，近战武器与 null 返回 null
	public static short[] getUsableBullets(Equipment weapon)
	{
		if (weapon == null || weapon.kind == 1)
		{
			return null;
		}
		short[] ids = null;
		short[] all = GameData.weaponBulletIds[weapon.index];
		for (int i = 0; i < all.length; i++)
		{
			// An ammo is usable once its unlock level is at or below the current level.
			if (GameData.weaponBulletLevels[weapon.index][i] <= weapon.level)
			{
				ids = GameUtil.append(ids, all[i]);
			}
		}
		return ids;
	}

	// 加入队伍武器列表；没有当前武器时直接装备
	public static void addToTeam(Equipment weapon)
	{
		SaveManager.teamEquips = append(SaveManager.teamEquips, weapon);
		if (SaveManager.camera != null && SaveManager.camera.getWeapon() == null)
		{
			weapon.equipState = 2;
			SaveManager.camera.equipWeapon(weapon);
		}
	}

	// 处于已装备状态（state 2）的武器；调用处传的列表位置不影响结果
	public static Equipment[] findEquipped(int index)
	{
		Equipment[] found = null;
		for (int i = 0; SaveManager.teamEquips != null && i < SaveManager.teamEquips.length; i++)
		{
			if (SaveManager.teamEquips[i].equipState == 2)
			{
				found = append(found, SaveManager.teamEquips[i]);
			}
		}
		return found;
	}

	// 已装备武器的 id，从当前武器开始轮转
	public static short[] ownedIds()
	{
		Equipment[] equipped = findEquipped(2);
		Equipment current = SaveManager.camera.getWeapon();
		short[] ids = null;
		int start = 0;
		for (int i = 0; equipped != null && i < equipped.length; i++)
		{
			if (equipped[i] == current)
			{
				start = i;
			}
		}
		for (int i = 0; equipped != null && i < equipped.length; i++)
		{
			ids = GameUtil.append(ids, equipped[(start + i) % equipped.length].id);
		}
		return ids;
	}

	/**
	 * Takes the first team weapon with each id, in the order of ids; ids with no match are
	 * skipped. teamEquips must be non-null when ids is non-empty.
	 */
	public static Equipment[] listOf(short[] ids)
	{
		Equipment[] list = null;
		for (int i = 0; ids != null && i < ids.length; i++)
		{
			for (int j = 0; j < SaveManager.teamEquips.length; j++)
			{
				if (SaveManager.teamEquips[j].id == ids[i])
				{
					list = append(list, SaveManager.teamEquips[j]);
					break;
				}
			}
		}
		return list;
	}
}
