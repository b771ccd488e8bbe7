import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// 远程武器：弹夹从背包里的弹药装填，换弹需要武器表中的装填时间
public final class RangedWeapon extends Equipment
{
	private short bulletId; /* 当前使用的弹药 */
	private short clip; /* 弹夹内剩余 */
	private long reloadStart; /* 开始装填的时间，0 表示未在装填 */

	// 无限弹药模式
	public static boolean isUnlimited()
	{
		return SaveManager.isCurrentMode(1);
	}

	// 保证当前弹药已解锁，否则换成第一种已解锁的弹药
	protected final void unlock()
	{
		short[] usable = getUsableBullets(this);
		// Nothing changes when no ammo is unlocked (null). Otherwise usable[0] is taken as the
		// fallback.
		if (usable != null && !GameUtil.contains(usable, bulletId))
		{
			setBulletId(usable[0]);
		}
	}

	public final short getBulletId()
	{
		return bulletId;
	}

	// 换弹药：弹夹里的旧弹药退回背包后重新装填
	public final void setBulletId(short id)
	{
		// The same id does nothing, so the clip is not emptied.
		if (id != bulletId)
		{
			if (clip > 0)
			{
				// Rounds left in the clip go back to the bag before the switch.
				ItemInventory.addItem(bulletId, clip);
			}
			clip = 0;
			bulletId = id;
			reload();
		}
	}

	public final short getClipAmmo()
	{
		return clip;
	}

	public final boolean isReloading()
	{
		// A reload completes lazily here, once stats[1] milliseconds have passed. stats[3] is the
		// clip size the clip is filled up to.
		if (reloadStart != 0 && System.currentTimeMillis() - reloadStart >= getStats()[1])
		{
			// Example: clip size 30, 12 in the clip, 10 in the bag: all 10 are loaded and the clip
			// becomes 22.
			short n = (short) Math.min(getStats()[3] - clip, ItemInventory.countItem(bulletId));
			ItemInventory.removeItem(bulletId, n);
			clip += n;
			reloadStart = 0;
		}
		return reloadStart != 0;
	}

	// 弹夹未满且背包有弹药时开始装填
	public final void reload()
	{
		// Ignored while already reloading, when the clip is full, or when the bag has no ammo.
		if (reloadStart == 0 && clip < getStats()[3] && ItemInventory.countItem(bulletId) > 0)
		{
			reloadStart = System.currentTimeMillis();
		}
	}

	// 取出一发弹药，返回是否可以射击；打空后自动装填
	public final boolean takeShot()
	{
		if (isUnlimited())
		{
			return true;
		}
		// isReloading also finishes a completed reload, so it must run before the clip check.
		if (isReloading() || clip <= 0)
		{
			reload();
			return false;
		}
		if (--clip == 0)
		{
			reload();
		}
		return true;
	}

	public final void save(DataOutputStream dos) throws IOException
	{
		super.save(dos);
		// load reads the fields back in this order; reloadStart is not saved.
		SaveManager.writeShortField(dos, bulletId, "equipBullet");
		SaveManager.writeShortField(dos, clip, "equipClip");
	}

	public final void load(DataInputStream dis) throws IOException
	{
		super.load(dis);
		bulletId = SaveManager.readShortField(dis, "equipBullet");
		clip = SaveManager.readShortField(dis, "equipClip");
	}
}
