import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 场景角色：按角色表加载形象，注册到 instances；可标记为敌人，被选中时绘制选中动画。
public final class BattleRole extends Actor
{
	public boolean autoPlay; /* 是否每帧自动更新 */
	private boolean enemy; /* 是否是敌人 */
	private static Vector instances; /* 已注册的角色 */
	private static AnimatedSprite proButton;

	// 构造方法
	public BattleRole(
		int id,
		int x, int y, int direction)
	{
		// Find the index of the role with the specified id
		short i = GameData.indexOfShort(BattleScene.roleIds, id);

		// Get the role's identifier and whether it's an enemy
		this.id = BattleScene.roleIds[i];
		// A role flag of 1 in the role table marks the role as an enemy; any other value makes it
		// an ally.
		enemy = BattleScene.roleFlags[i] == 1;

		// 换装编号大于 0 时按 pics 段加载形象，否则直接加载动画文件
		AnimatedSprite img = new AnimatedSprite();
		if (BattleScene.roleChangeIds[i] > 0)
		{
			// The change id is mapped to its index in the shared change tables. That index selects
			// the old and new picture names.
			short idx = GameData.indexOfByte(GameData.changeIds, BattleScene.roleChangeIds[i]);
			img.loadSplit("/role/" + BattleScene.roleAnims[i], "pics",
			GameData.changeFromNames[idx], GameData.changeToNames[idx], 0);
		}
		else
		{
			img = Draw.loadSprite(null, "/role/" + BattleScene.roleAnims[i], 0, true);
		}
		// direction is a packed animation id: state = direction / 4 and facing = direction % 4.
		// getAnimState runs first and may set customAnimId.
		init(
		SIDE_ALLY,
		img,
		6,
		x,
		y,
		getAnimState(direction),
		getAnimFacing(direction));
		autoPlay = true;
	}

	// 渲染方法
	public final void draw(Graphics g)
	{
		super.paint(g);

		// If the debugging is activated
		if (Config.debug)
		{
			// Initialize the color
			g.setColor(0xFFFFFF);

			// Display the identifier
			g.drawString("编号：" + id, x, getHeadY()
			, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	// 更新角色动画方向
	private void applyPose(int state)
	{
		/* 没有形象则不处理 */
		if (sprite == null)
		{
			return;
		}

		// The animation id is state * 4 + facing, e.g. state 1 facing 2 gives 6. The frame is
		// reset only when the id changes, so repeated calls keep playing the animation.
		int animId = (state << 2) + facing;
		if (sprite.getAnimId() != animId)
		{
			sprite.setAnimId(animId);
			sprite.setFrame(0);
		}
	}

	// 设置状态
	public final void setState(byte state)
	{
		this.actionState = state;

		if (this.actionState == 0)
		{
			applyPose(0);
		}
		else if (this.actionState == 1)
		{
			applyPose(1);
		}
		else if (this.actionState == 12)
		{
			// State 12 plays customAnimId as stored by getAnimState and ignores facing.
			sprite.setAnimId(customAnimId);
			sprite.setFrame(0);
		}

		setMode(this.actionState);
	}

	// 根据给定动画 ID 返回状态常量
	public final byte getAnimState(int index)
	{
		/* 返回值 */
		byte state;

		// 除以 4 得到状态
		state = (byte)(index / 4);

		if (state == 1)
		{
			state = 1;
		}
		else if (state == 0)
		{
			state = 0;
		}
		else
		{
			customAnimId = (short) index;
			state = 12;
		}

		return state;
	}

	// 根据状态值和动画ID来获取角色方向
	public final byte getAnimFacing(int index)
	{
		/* 定义方向变量并赋予初始值 */
		int dir = facing;

		// 只有当状态值不等于 12 时，才根据给定的动画ID计算角色方向
		if (actionState != 12)
		{
			// Facing is the low part of the packed id, e.g. 6 % 4 = 2. In state 12 the current
			// facing is kept.
			dir = index % 4;
		}

		// 返回计算得方向值
		return (byte) dir;
	}

	// 是否接受给定对象
	public final boolean canHit(Actor2 other)
	{
		return true;
	}

	// 响应事件方法
	public final void onHit(
		int damage, int attackerPosX, int attackerPosY, int effectId, short hitBox[])
	{
	}

	// 返回敌人值
	public final boolean isEnemy()
	{
		return enemy;
	}

	// 更新所有角色
	public static void updateAll()
	{
		/* 遍历并刷新需要自动更新的角色 */
		for (int i = 0; i < instances.size(); i++)
		{
			/* 遍历到的角色 */
			BattleRole role = (BattleRole) instances.elementAt(i);

			// 不自动更新的角色跳过
			if (!role.autoPlay)
			{
				continue;
			}

			role.update();

			// Every registered role with autoPlay is updated, then moved by zero offset, in
			// registration order. instances must have been created by initRegistry first.
			Actor.moveActor(role, 0, 0, false);
		}
	}

	// 选中第一个与给定区域相交的敌人，没有则清除选中
	public static void selectNear(short point[])
	{
		// Only the first registered enemy whose action area intersects point is taken. If none
		// match, the selection is cleared to null.
		BattleRole targetEnemy = null;
		for (int i = 0; i < instances.size(); i++)
		{
			/* 遍历到的角色 */
			BattleRole role = (BattleRole) instances.elementAt(i);
			if (role.enemy && GameUtil.intersects(role.getActionArea(), point))
			{
				targetEnemy = role;
				break;
			}
		}

		// 记录选中的目标
		GameCanvas.instance.battle.scene.selectedRole = targetEnemy;
	}

	// 预加载按钮动画
	public static void loadProButton()
	{
		// drawSelected uses proButton without a null check, so this must run before any selection
		// is drawn.
		proButton = Draw.loadSprite(null, "/battle/pro_button_3.av", 1, true);
	}

	// 绘制选中标记
	public static void drawSelected(Graphics g, int mapX, int mapY)
	{
		/* 脚本运行中不绘制选中标记 */
		if (GameCanvas.instance.battle.eventManager.active)
		{
			return;
		}

		// If a target is selected
		if (GameCanvas.instance.battle.scene.selectedRole != null)
		{
			// The marker is drawn in map coordinates. The origin is shifted by -mapX, -mapY and
			// shifted back afterwards, and the two translates must stay paired or later drawing is
			// offset. The marker loops, advancing on every second canvas frame.
			BattleRole target = GameCanvas.instance.battle.scene.selectedRole;

			// If the target is an enemy
			if (target.enemy)
			{
				// Translate the graphics origin by the map offset
				g.translate(-mapX, -mapY);

				// Set the position of the pro button
				proButton.setPosition(
				GameCanvas.instance.battle.scene.selectedRole.x,
				GameCanvas.instance.battle.scene.selectedRole.getHeadY());

				// Draw the marker
				proButton.paint(g);

				// Every second frame
				if (GameCanvas.instance.frameCount % 2 == 0)
				{
					// Go to the next frame
					proButton.nextFrame(true);
				}

				// Restore the graphics origin
				g.translate(mapX, mapY);
			}
		}
	}

	// 注册角色
	public static void register(BattleRole role)
	{
		/* 加入场景 */
		Battle.dynamicMap.add(role);

		// 加入角色列表
		instances.addElement(role);
	}

	// 注销角色
	public static void unregister(BattleRole role)
	{
		// Removes the role from the scene map and the role list, undoing both steps of register.
		Battle.dynamicMap.remove(role);
		// 移出角色列表
		instances.removeElement(role);
	}

	// 创建角色列表
	public static void initRegistry()
	{
		/* 初始化角色列表 */
		instances = new Vector();
	}

	// 加载角色
	public static void loadRoles(short id)
	{
		/* 角色 ID */
		short roleId;

		/* 位置 */
		short position[];

		// autoPlay 的值
		byte autoPlay;

		// 是否有满足条件的分组
		boolean found = false;

		// 分组下标
		byte index;

		/* 角色段落与分组段落 */
		String role;
		String group;
		short phases[];
		short preEvents[];

		// 分组数量
		byte count;

		// 角色在角色表中的下标
		int roleIndex;

		// 读取场景的角色配置，读取失败则返回
		String text = GameUtil.readText("/bin/s" + id + "r.txt");
		// The file name comes from the scene id, e.g. id 3 reads "/bin/s3r.txt". If it can't be
		// read, the scene gets no roles.
		if (text == null)
		{
			// stop this method
			return;
		}

		// Get the list of roles of the scene
		short roles[] = GameUtil.readShorts(text, "roles");

		// Go through all the roles
		for (byte i = 0; roles != null && i < roles.length; i++)
		{
			// Get a string with the information of the role
			if ((role = GameUtil.section(
			text, "role" + roles[i] + ":", "role" + roles[i] + "End"))
			== null)
			{
				// Then go to the next role
				continue;
			}

			// Save the identifier of the role
			roleId = roles[i];

			// Clear the flag
			found = false;

			// Clear the position
			position = null;

			// Clear the autoPlay value
			autoPlay = 0;

			// Get the total number of groups of the role
			count = GameUtil.readByte(role, "amount");

			// Go through all the groups
			for (index = 0; index < count; index++)
			{
				// If the group couldn't be loaded, then go to the next group
				if ((group = GameUtil.section(
					role,
					"group" + (index + 1) + ":",
					"group" + (index + 1) + "End")) == null)
				{
					// Groups 1..amount are tried in order, and the first one whose phase and
					// preEvent conditions hold supplies the position. Missing conditions, or a
					// single 0, mean no restriction. autoPlay is read from the role section, not
					// the group. pos holds x, y and the packed direction. Roles in deleteRoleIds
					// or absent from the role table are not created.
					continue;
				}

				// Load the phases in which the role is shown
				phases = GameUtil.readShorts(group, "phase");

				// Load the required events to show the role
				preEvents = GameUtil.readShorts(group, "preEvent");

				// A single 0 means no restriction
				if (phases != null && phases.length == 1 && phases[0] == 0)
				{
					// Forget about the phases
					phases = null;
				}

				// Assume the group fulfills the criteria
				found = true;

				// If there are phases
				if (phases != null)
				{
					// If the current phase isn't in the list
					if (!GameUtil.contains(phases, SaveManager.phase))
					{
						// Indicate that the role can't be shown yet
						found = false;
					}
				}

				// A single 0 means no restriction
				if (preEvents != null && preEvents.length == 1 && preEvents[0] == 0 )
				{
					// Forget about the preEvents
					preEvents = null;
				}

				// If the prerequisite events aren't met
				if (found && preEvents != null
					&& !EventFlags.allSet(preEvents))
				{
					// Indicate that the role can't be shown yet
					found = false;
				}

				// If the group fulfills the criteria
				if (found)
				{
					// Read the position of the role
					position = GameUtil.readShorts(group, "pos");

					// Read the autoPlay value of the role
					autoPlay = GameUtil.readByte(role, "autoPlay");

					// Mark the role as found
					found = true;

					// Stop using the groups
					break;
				}
			}

			// If the role isn't deleted and is part of the role table
			if (found && !GameUtil.contains(SaveManager.deleteRoleIds, roleId)
				&& (roleIndex = GameData.indexOfShort(BattleScene.roleIds, roleId)) >= 0)
			{
				// Create the role
				BattleRole battleRole = new BattleRole(
				roleId, position[0], position[1], position[2]);

				// Update automatically only when autoPlay is 1
				battleRole.autoPlay = autoPlay == 1;

				// Register the role
				register(battleRole);
			}
		}
	}
}
