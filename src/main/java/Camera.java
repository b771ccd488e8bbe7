import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The player. Animation ids are group * 4 + facing: 0 idle, 1 walk, 2 melee attack (state 4),
 * 3 hurt (state 5), 4 death (state 10), 5 shooting (state 2); state 3 shows idle; other ids play
 * as custom state 12.
 */
public final class Camera extends Actor
{
	/**
	 * Indexed by state, the value is the animation group; 12 plays customAnimId. State 2 gives
	 * group 5, i.e. anim 20 + facing.
	 */
	private static final byte[] STATE_GROUPS = {0, 1, 5, 0, 2, 3, 12, 12, 12, 12, 4, 12};
	private static final int FIRE_KEY = Canvas.FIRE; /* 画布送来的开火键（游戏动作 FIRE） */
	private static final int STAMINA_REGEN_MS = 200; /* 每 200 毫秒恢复 1 点体力 */

	public short[] stats = {100, 100, 50, 50}; /* 最大生命，生命，最大体力，体力 */
	public boolean keepPosition; /* 下次进场景时保持位置 */
	public boolean ready; /* 攻击中又按了攻击键，连击 */
	public int actionId; /* 连击时重发的按键 */
	private Equipment weapon;
	short shortcutItem;
	private long staminaTime; /* 上次结算体力的时间 */
	private long staminaFrozenUntil;

	public Camera(int x, int y, int facing)
	{
		init(SIDE_PLAYER, Draw.loadSprite(null, "/role/player.av", -1, true), 4, x, y, 0, facing);
	}

	public final void setState(byte state)
	{
		// With no life left, only death is accepted. revive restores life before leaving it.
		if (actionState == 10 && stats[1] <= 0 && state != 10)
		{
			return;
		}
		actionState = state;
		int group = state < STATE_GROUPS.length ? STATE_GROUPS[state] : 12;
		// Group 1 facing 3 gives anim 7.
		int anim = group == 12 ? customAnimId : (group << 2) + facing;
		// 动画不变时不从头播放
		if (group == 12 || sprite.getAnimId() != anim)
		{
			sprite.setAnimId(anim);
			sprite.setFrame(0);
		}
		setMode(state);
	}

	public final byte getAnimState(int animId)
	{
		int group = animId / 4;
		// Groups of 6 or more go straight to custom. State 3 is skipped because it shares group 0,
		// so anims 0 to 3 map to state 0.
		for (byte s = 0; group < 6 && s < STATE_GROUPS.length; s++)
		{
			if (STATE_GROUPS[s] == group && s != 3)
			{
				return s;
			}
		}
		// Side effect: an unknown id is remembered as the custom animation.
		customAnimId = (short) animId;
		return 12;
	}

	public final byte getAnimFacing(int animId)
	{
		// Anim 7 gives facing 3. Custom ids keep the current facing.
		return getAnimState(animId) != 12 ? (byte) (animId % 4) : facing;
	}

	public final boolean canHit(Actor2 other)
	{
		return true;
	}

	public final void onHit(int damage, int hitX, int hitY, int knockback, short[] hitBox)
	{
		// Ignored when dead, not hittable, or for zero or negative damage.
		if (actionState == 10 || !hittable || damage <= 0)
		{
			return;
		}
		// Life is clamped at 0: 30 life and 50 damage give 0, then death.
		stats[1] = (short) Math.max(0, stats[1] - damage);
		int backAngle = getBackAngle(hitX, hitY);
		if (stats[1] == 0)
		{
			setState((byte) 10);
		}
		else
		{
			setState((byte) 5);
			// Only survivors are knocked back; blood shows either way.
			knockbackBy(knockback, backAngle);
		}
		showBlood(backAngle, hitBox);
	}

	/**
	 * Fire key. Melee swings hit with the attack rects of the whole swing; a key pressed during a
	 * swing is kept in ready and actionId (the fire key), and Actor.update replays it at the combo frames.
	 * Ranged weapons shoot one ammo from the clip along the facing.
	 */
	public final void attack()
	{
		// The first press during a swing is queued. A press while one is queued falls through and
		// hits at once, without restarting the swing or checking canAct and stamina.
		if (actionState == 4 && !ready)
		{
			ready = true;
			actionId = FIRE_KEY;
			return;
		}
		if (actionState != 4 && (!canAct() || isExhausted()))
		{
			return;
		}
		boolean melee = weapon == null || weapon.kind == 1;
		// An empty clip does nothing and costs no stamina.
		if (!melee && !((RangedWeapon) weapon).takeShot())
		{
			return;
		}
		// Each attack costs 1 stamina unless stamina is frozen.
		if (staminaFrozenUntil < System.currentTimeMillis())
		{
			stats[3]--;
		}
		if (melee)
		{
			boolean combo = ready;
			ready = false;
			if (!combo)
			{
				setState((byte) 4);
			}
			// Bare hands deal 10.
			hitTargets(getSwingRects(), weapon != null ? weapon.getStats()[0] : 10, 5);
		}
		else
		{
			setState((byte) 2);
			short[] muzzle = getRectOfType(3);
			// Without an attack box the shot starts at x, mid-body.
			if (muzzle == null)
			{
				muzzle = new short[] {x, getCenterY(), 0, 0};
			}
			Sprite.spawn(((RangedWeapon) weapon).getBulletId(), weapon.getStats()[0], SIDE_PLAYER, 5, weapon.getStats()[4],
				muzzle[0] + muzzle[2] / 2, muzzle[1] + muzzle[3] / 2, Draw.toDirection(facing), this, null);
		}
	}

	// 当前攻击动画所有帧的攻击框
	private short[] getSwingRects()
	{
		short[] rects = null;
		// All frames are gathered so one press hits with the whole swing, 4 shorts per box, flat.
		for (int i = 0; i < sprite.getFrameCountOf(sprite.getAnimId()); i++)
		{
			short[] box = getAnimRect(sprite.getAnimId(), i, 3);
			for (int j = 0; box != null && j < box.length; j++)
			{
				rects = GameUtil.append(rects, box[j]);
			}
		}
		return rects;
	}

	public final void reload()
	{
		if (weapon != null && weapon.kind != 1)
		{
			((RangedWeapon) weapon).reload();
		}
	}

	public final Equipment getWeapon()
	{
		return weapon;
	}

	public final void equipWeapon(Equipment weapon)
	{
		this.weapon = weapon;
	}

	public final void unequipWeapon()
	{
		weapon = null;
	}

	public final int getShortcutItem()
	{
		return shortcutItem;
	}

	// 体力随时间恢复，冻结期间不消耗
	public final boolean isExhausted()
	{
		long now = System.currentTimeMillis();
		// The clock restarts on the first call or when full, so time spent full is not banked.
		if (staminaTime == 0 || stats[3] >= stats[2])
		{
			staminaTime = now;
		}
		else if (now - staminaTime >= STAMINA_REGEN_MS)
		{
			// Whole 200 ms steps only; the remainder is dropped. 450 ms gives 2 points, losing 50
			// ms.
			addStamina((int) ((now - staminaTime) / STAMINA_REGEN_MS));
			staminaTime = now;
		}
		return stats[3] <= 0;
	}

	public final void heal(int hp)
	{
		stats[1] = (short) Math.min(stats[0], stats[1] + hp);
	}

	public final void addStamina(int value)
	{
		stats[3] = (short) Math.min(stats[2], stats[3] + value);
	}

	public final void freezeStamina(int seconds)
	{
		// 1000L keeps the product in long.
		staminaFrozenUntil = System.currentTimeMillis() + seconds * 1000L;
	}

	// 本数据中没有会中毒的攻击，解毒无事可做
	public final void curePoison()
	{
	}

	public final void revive()
	{
		// Life is restored first, since setState refuses to leave death while life is 0.
		stats[1] = stats[0];
		stats[3] = stats[2];
		setState((byte) 0);
	}

	// 队伍人数（玩家加跟随者）
	public final int getCount()
	{
		return SaveManager.teamRoles == null ? 1 : SaveManager.teamRoles.length + 1;
	}

	public final Camera getLeader()
	{
		return this;
	}

	// 武器表第 17 列为 1 时，敌人受击有一半机会不硬直
	public final int getHalfFlinchFlag()
	{
		return weapon != null ? GameData.weaponHalfFlinchFlags[weapon.index] : 0;
	}

	public final short getCenterY()
	{
		// Midway between the feet and the head.
		return (short) ((y + getHeadY()) / 2);
	}

	// 体力耗尽时在角色头顶提示
	public static void paintStatus(Graphics g, int viewX, int viewY)
	{
		Camera player = SaveManager.camera;
		if (player.stats[3] <= 0)
		{
			g.setColor(0xFFFF00);
			g.drawString("疲劳", player.x - viewX, player.getHeadY() - viewY, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	public static void save(DataOutputStream dos) throws IOException
	{
		Camera player = SaveManager.camera;
		for (int i = 0; i < 4; i++)
		{
			// The write order must match load: four stats, shortcut, weapon id, serial.
			SaveManager.writeShortField(dos, player.stats[i], "cameraStats");
		}
		SaveManager.writeShortField(dos, player.shortcutItem, "cameraShortcut");
		SaveManager.writeShortField(dos, player.weapon != null ? player.weapon.id : 0, "cameraWeapon");
		SaveManager.writeIntField(dos, player.weapon != null ? player.weapon.serialNo : 0, "cameraWeapon");
	}

	// 武器先按 id 新建并记下编号，读到队伍武器时由同编号的那把替换
	public static void load(DataInputStream dis) throws IOException
	{
		Camera player = SaveManager.camera;
		for (int i = 0; i < 4; i++)
		{
			player.stats[i] = SaveManager.readShortField(dis, "cameraStats");
		}
		player.shortcutItem = SaveManager.readShortField(dis, "cameraShortcut");
		short weaponId = SaveManager.readShortField(dis, "cameraWeapon");
		int serial = SaveManager.readIntField(dis, "cameraWeapon");
		player.weapon = null;
		// Id 0 means no weapon.
		if (weaponId > 0)
		{
			player.weapon = Equipment.create(weaponId);
			player.weapon.serialNo = serial;
		}
	}
}
