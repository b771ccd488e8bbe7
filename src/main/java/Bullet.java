/*
 * Moves a projectile in fixed-point steps and can turn it towards a target. It keeps a short
 * history of positions for a tail animation, and it tests its boxes against actors, walls, traps,
 * turrets, path boxes and the map. The constructor sets the start point and range, then calls
 * updateFrame, which picks one of 24 direction animations and turns angle and speed into velX and
 * velY. update advances the bullet by that velocity each frame and calls updateFrame again
 * whenever homing changes the angle. hitTest spawns a BattleEffect for each hit and returns true
 * when the bullet should stop.
 */
import javax.microedition.lcdui.Graphics;

public final class Bullet extends Sprite
{
	private AnimatedSprite bodySprite;	//子弹图标
	private AnimatedSprite tailSprite;			//子弹残影动画
	private short startX;		//发射开始坐标
	private short startY;		//发射开始坐标
	/**
	 * This is the fixed-point position from MathUtil.toFixed; curX and curY hold it in pixels.
	 */
	private long posX;		//子弹目前的坐标
	private long posY;		//子弹目前的坐标
	private short curX;		//非定点坐标
	private short curY;		//非定点坐标
	private long velX;			//子弹每次贞移位的x值及y值
	private long velY;		//子弹每次贞移位的x值及y值
	private short angle;			//当前飞行的角度
	/**
	 * Tail positions are stored as x,y pairs with the newest pair at index 0, so the array is
	 * twice the tail animation's frame count.
	 */
	private short[] trail;				//轨迹点
	private short range;			//最远飞行的距离
	/**
	 * Actor ids a penetrating bullet has already hit, so that each actor is damaged only once.
	 */
	private short[] hitTargets;		//已碰撞目标
	private Actor2 target;					//子弹攻击目标
	/**
	 * Number of update calls that pass before homing begins.
	 */
	private byte delay=3;                  //延迟数

	public Bullet(int id, int extraPower, byte side, int knockback,int dist,int x,
		int y, int theta,Actor2 source, Actor2 dest)
	{
		super(id, extraPower, side, knockback);

		if (imagePath != null)
		{
			bodySprite = Draw.loadSprite(null, "/battle/"+imagePath,
				1, false);
		}

		if (tailPath != null)
		{
			tailSprite = Draw.loadSprite(null, "/battle/"+ tailPath,
				1, false);
		}

		//初始化初试坐标
		startX = (short)x;
		startY = (short)y;
		this.x = (short)x;
		// The sum reduces to the top of the source's type-1 rect, so the collision y starts there
		// while curY starts at the given y.
		this.y = (short)(y+(source.getRectOfType(1)[1]-y));
		//转换为定点形式，子弹初始点图标坐标
		posX = MathUtil.toFixed(x);
		posY = MathUtil.toFixed(y);
		curX = (short)x;
		curY = (short)y;
		//子弹初始飞行角度
		angle = (short)(theta%360);
		//子弹最远飞行距离
		range = (short)(dist+Draw.randomBetween(-10,10));

		// Flag 1 makes the bullet home on dest; without it, target stays null and update never
		// turns the bullet.
		if (hasFlag(ammoFlags, (byte)1))
		{
			this.target = dest;
		}

		if (tailSprite != null)
		{
			trail = new short[(tailSprite.getAnimLength())<<1];
			// 初始化轨迹点，全部在发射点
			for (int i = 0; i < trail.length-1; i += 2)
			{
				trail[i] = curX;
				trail[i + 1] = curY;
			}
		}

		//按初始角度选择动画并计算速度
		updateFrame();
	}
	// 每帧更新：移动、移轨迹、循环动画、追踪转向
	public final void update()
	{
		posX += velX;		//每次贞移子弹的x坐标
		posY += velY;		//每次贞移子弹的y坐标

		// x and y advance by the same velocity but are converted back to whole pixels each frame,
		// while posX and posY keep the fraction.
		x = (short)MathUtil.toPixel(MathUtil.toFixed(x) + velX);		//转换为像素坐标
		y = (short)MathUtil.toPixel(MathUtil.toFixed(y) + velY);		//转换为像素坐标

		curX = (short)MathUtil.toPixel(posX);				//子弹图标坐标
		curY = (short)MathUtil.toPixel(posY);				//子弹图标坐标

		// 轨迹点整体后移，为新位置腾出第一个点
		if (tailSprite != null)
		{
			// Copying from the end means no pair is overwritten before it is moved on; the oldest
			// pair drops off.
			for (int i = trail.length - 2; i >= 2; i -= 2)
			{
				trail[i] = trail[i - 2];
				trail[i + 1] = trail[i - 1];
			}
			trail[0] = curX;
			trail[1] = curY;
		}

		if (bodySprite != null)
		{
			bodySprite.nextFrame(true);
		}

		// 追踪目标：延迟结束后每帧最多转 30 度
		if (target != null)
		{
			// The move above has already happened, so the bullet flies straight during the delay.
			if (delay != 0)
			{
				delay--;
				return;
			}

			int targetTheta = GameUtil.angleBetween(curX,curY,
				target.x,target.y);

			short oldAngle = angle;

			// The difference d = targetTheta - angle is sorted into four ranges to find the
			// shorter way round. A 30-degree turn happens only when that gap is at least 30, so
			// the bullet may stay up to 29 degrees off. Example: angle 10 and target 300 give d =
			// 290, the short way is 70, and angle becomes -20. Angle 350 and target 10 give d =
			// -340, the short way is 20, and nothing turns.
			if (((targetTheta - angle) > 0) &&
				((targetTheta - angle) <= 180))
			{
				if ((targetTheta - angle) >=30)
				{
					angle += 30;
				}
			}
			else if (((targetTheta - angle) > 180) &&
				((targetTheta - angle) <= 359))
			{
				if ((360 - (targetTheta - angle)) >= 30)
				{
					angle -= 30;
				}
			}
			else if (((targetTheta - angle) < 0) &&
				((targetTheta - angle) >= -180))
			{
				if ((-(targetTheta - angle)) >= 30)
				{
					angle -= 30;
				}
			}
			else if (((targetTheta - angle) < -180) &&
				((targetTheta - angle) >= -359))
			{
				if ((360 + (targetTheta - angle)) >= 30)
				{
					angle += 30;
				}
			}

			// Adding 360 before the modulo maps -20 to 340 and 370 to 10.
			angle = (short)((360 + angle)%360);

			// updateFrame also recomputes velX and velY; without this call the bullet would keep
			// flying in its old direction.
			if (angle != oldAngle)
			{
				updateFrame();
			}
		}
	}

	public final void paint(Graphics g)
	{
		// 先画残影，每个轨迹点用对应帧
		if (tailSprite != null)
		{
			// Frame i/2 is drawn at pair i, so the newest point gets frame 0 and older points get
			// later frames.
			for (int i = 0; i < trail.length-1; i += 2)
			{
				tailSprite.setFrame(i/2);

				tailSprite.paintAt(g, trail[i], trail[i+1]);
			}
		}
		// 再画子弹本体
		if (bodySprite != null)
		{
			bodySprite.paintAt(g, curX, curY);
		}
		else
		{
			// Without a body image, a yellow line is drawn from one step ahead to the current
			// position.
			g.setColor(0xffff00);
			g.drawLine(MathUtil.toPixel(posX+velX),
				MathUtil.toPixel(posY + velY), curX, curY);
		}
	}

	// 碰撞检测：逐个扫描 box，层级：场景对象（Actor/Wall/Trap/Turret）> Path > 地图墙 > 耗尽。穿透类子弹可连中多个 Actor
	public final boolean hitTest(short[] boxes)
	{
		short[] targetBox;			//目标对象
		boolean isHit = false;					//是否被打中
		byte i = 0;				//i的初始化是方便boxes=null
Loop:
		while ((boxes != null) && (i < boxes.length-3))
		{
			// Each group of four shorts in boxes is one x, y, width, height box, and the boxes are
			// tested in turn until one hits.
			targetBox = new short[4];
			//目标坐标等于打中的该范围
			targetBox[0] = boxes[i];
			targetBox[1] = boxes[i+1];
			targetBox[2] = boxes[i+2];
			targetBox[3] = boxes[i+3];
			// 第一层：检查与场景中 Actor 碰撞
			for (int k = 0; (Battle.dynamicMap.actors != null) &&
				(k < Battle.dynamicMap.actors.length); k++)
			{
				if ((Battle.dynamicMap.actors[k] != null)
					&& Battle.dynamicMap.actors[k].active)
				{
					if (Battle.dynamicMap.actors[k].type == 1)
					{
						short[] hitBox;
						hitBox = ((Actor)Battle.
							dynamicMap.actors[k]).getRectOfType(2);

						//穿透类子弹检查是否在穿透列表内
						if (hasFlag(ammoFlags, (byte)2) &&
							GameUtil.contains(
							hitTargets,
							((Actor)Battle.
							dynamicMap.actors[k]).id))
						{
							// This continue moves on to the next actor, not the next box.
							continue;
						}

						//本方角色不能打到本方角色
						if (((Actor)Battle.dynamicMap.
							actors[k]).side == side)
						{
							continue;
						}

						if (GameUtil.intersects(hitBox,targetBox))
						{
							// With a positive radius the actor's onHit is not called here; only
							// the effect is spawned.
							if (radius <= 0)
							{
								((Actor)Battle.dynamicMap.
									actors[k]).onHit(power,
									curX, curY,knockback,
									targetBox);
							}
							// 击中特效
							BattleEffect.spawn(this,
								targetBox, false);
							//穿透类子弹记录被打目标列表
							if (hasFlag(ammoFlags,(byte)2))
							{
								hitTargets =
									GameUtil.append(
									hitTargets,
									((Actor)Battle.
									dynamicMap.
									actors[k]).
									id);
								// A penetrating bullet keeps checking further actors and does not
								// count this as a stopping hit.
								continue;
							}

							isHit = true;
							break Loop;
						}
					}
					// 第二层：墙
					else if (Battle.dynamicMap.actors[k].type == 12)
					{
						Wall wall;
						wall = (Wall)Battle.
							dynamicMap.actors[k];

						if (Wall.collides(wall,
							targetBox))
						{
							BattleEffect.spawn(this,
								targetBox, false);
							isHit = true;
							break Loop;
						}
					}
					// 第三层：陷阱
					else if (Battle.dynamicMap.
						actors[k].type == 5)
					{
						Trap trap;

						trap = (Trap)Battle.dynamicMap.
							actors[k];

						// Type 6 rects go through collidesBlocking, which can ignore a fence the
						// bullet started inside, while type 7 rects always count. Paths and the
						// map use the same split.
						if (collidesBlocking(targetBox,
							trap.getRectOfType(6)) ||
							collides(targetBox,
							trap.getRectOfType(7)))
						{
							BattleEffect.spawn(this,
								targetBox, false);
							isHit = true;
							break Loop;
						}
					}
					
					else if (Battle.dynamicMap.
						actors[k].type == 13)
					{
						Turret turret=(Turret)Battle.dynamicMap.actors[k];

						if(GameUtil.intersects(turret.getRectOfType(2),targetBox))
						{
							turret.onHit(power);
							BattleEffect.spawn(this,
								targetBox, false);
							isHit = true;
							break Loop;
						}
					}
				}
			}

			// 第四层：路径（路门）盒子
			for (int j = 0; (Battle.dynamicMap.
				pathEntries != null) && (j <
				Battle.dynamicMap.pathEntries.length);
				j++)
			{
				Path path;

				// Each path entry holds a path index and the two values passed to getBoxes. Unlike
				// the actor layer, every path is checked before the loop stops.
				path = Battle.dynamicMap.
					paths[Battle.dynamicMap.
					pathEntries[j][0]];

				if (collidesBlocking(targetBox,
					path.getBoxes(Battle.dynamicMap.
					pathEntries[j][1],
					Battle.dynamicMap.
					pathEntries[j][2],
					6)))
				{
					BattleEffect.
						spawn(this, targetBox,
						false);
					isHit = true;
				}

				if (collides(targetBox,
					path.getBoxes(Battle.
					dynamicMap.pathEntries[j][
					1], Battle.dynamicMap.
					pathEntries[j][2],
					7)))
				{
					BattleEffect.
						spawn(this, targetBox,
						false);
					isHit = true;
				}
			}

			if (isHit)
			{
				break Loop;
			}

			// 第五层：地图墙壁
			if (GameCanvas.instance.battle.scene.map != null)
			{
				if (collidesBlocking(targetBox,
					GameCanvas.instance.battle.
					scene.map.getRects(6)))
				{
					// 角度在 180~360 之间用残留特效，否则瞬间特效
					if ((angle > 180) && (angle < 360))
					{
						BattleEffect.spawn(this,
							targetBox, true);
					}
					else
					{
						BattleEffect.spawn(this,
							targetBox, false);
					}
					isHit = true;
				}

				if (collides(targetBox,
					GameCanvas.instance.battle.
					scene.map.getRects(7)))
				{
					BattleEffect.spawn(this,
						targetBox, false);
					isHit = true;
				}
			}

			if (isHit)
			{
				break;
			}

			// 第六层：飞行距离耗尽
			if (GameUtil.distance(startX,
				startY, curX, curY) > range)
			{
				// Running out of range spawns a persistent effect at the bullet's own box.
				BattleEffect.spawn(this, getRectOfType(
					1), true);
				isHit = true;
				break;
			}

			// Move to the next four-short box.
			i += 4;
		}

		if (isHit)
		{
			// A bullet that has stopped also stops homing.
			target = null;
		}

		return isHit;
	}

	//返回子弹的当前位置 {x, y}
	public final short[] getPosition()
	{
		return new short[]{curX,curY};
	}

	// 单个 box 与一组 box 的碰撞检测，发射点在框的纵向范围内且角度在 0~180 时忽略
	private boolean collidesBlocking(short[] box, short[] fences)
	{
		boolean collides = false;
		int i = 0;

		if (fences != null)
		{
Loop:
			while (i < fences.length - 3)
			{
				// A fence is skipped only when startY lies strictly inside its vertical span and
				// angle is 0 to 180. Example: with a fence at y 100 and height 20, and startY 110,
				// angle 90 skips the fence but angle 270 tests it.
				if ((startY <= fences[i + 1]) ||
					(startY >= fences[i + 1]+
					fences[i + 3])
					|| (angle > 180) ||
					(angle < 0))
				{
					if (GameUtil.intersects(box,
						new short[]{fences[i],
						fences[i + 1],fences[i + 2],
						fences[i + 3]}))
					{
						collides = true;
						break Loop;
					}
				}

				i += 4;
			}
		}

		return collides;
	}

	private static boolean collides(short[] box1, short[] box2)
	{
		boolean collides = false;

		if (GameUtil.intersects(box1, box2))
		{
			collides = true;
		}

		return collides;
	}

	// 返回当前动画帧的碰撞框，若无则返回同心 5x5 方块
	public final short[] getRectOfType(int boxId)
	{
		// Only box type 1 is supported; any other id returns null.
		short[] boxes = null;

		if (boxId == 1)
		{
			if (bodySprite != null)
			{
				bodySprite.setPosition(curX, curY);

				boxes = bodySprite.getBoxesFor(
					bodySprite.getAnimId(),
					0, boxId);
			}
			// 动画没有碰撞框，自己造一个同心 5x5
			if (boxes == null)
			{
				boxes = new short[]{(short)(curX - 2),(short)(curY - 2),
					5,5};
			}
		}

		return boxes;
	}


	//子弹默认的碰撞盒
	public final short[] getBounds()
	{
		short[] boxes;

		if (bodySprite != null)
		{
			boxes = bodySprite.getBounds();
		}
		else
		{
			// Without a body image the box is 5 by 5, starting at -2, -5 relative to the bullet.
			boxes = new short[]{-2,-5,5,5};
		}

		return boxes;
	}

	public final void drawDebugBoxes(Graphics g)
	{
		// Outlines each type-1 box, reading four shorts at a time.
		short[] boxes = getRectOfType(1);

		for (int i = 0; (boxes != null) &&
			(i < boxes.length - 3); i += 4)
		{
			Draw.drawRect(g, boxes[i], boxes[i + 1],
				boxes[i + 2], boxes[i + 3]);
		}
	}

	// 根据当前角度选择对应方向动画，角度范围 0~360 共 24 个方向，加 8 度偏移取最近方向
	private void updateFrame()
	{
		if (bodySprite != null)
		{
			// Each animation covers 15 degrees, and the +8 shifts the buckets so each is centred
			// on its direction. For example, angle 0 gives 8 and id 0, while angle 7 gives 15 and
			// id 1; angles 352 to 359 wrap round to id 0.
			int shiftedAngle = (angle+8)%360;

			if (shiftedAngle < 15)
			{
				bodySprite.setAnimId(0);
			}
			else if (shiftedAngle >= 15 && shiftedAngle < 30)
			{
				bodySprite.setAnimId(1);
			}
			else if (shiftedAngle >= 30 && shiftedAngle < 45)
			{
				bodySprite.setAnimId(2);
			}
			else if (shiftedAngle >= 45 && shiftedAngle < 60)
			{
				bodySprite.setAnimId(3);
			}
			else if (shiftedAngle >= 60 && shiftedAngle < 75)
			{
				bodySprite.setAnimId(4);
			}
			else if (shiftedAngle >= 75 && shiftedAngle < 90)
			{
				bodySprite.setAnimId(5);
			}
			else if (shiftedAngle >= 90 && shiftedAngle < 105)
			{
				bodySprite.setAnimId(6);
			}
			else if (shiftedAngle >= 105 && shiftedAngle < 120)
			{
				bodySprite.setAnimId(7);
			}
			else if (shiftedAngle >= 120 && shiftedAngle < 135)
			{
				bodySprite.setAnimId(8);
			}
			else if(shiftedAngle >= 135 && shiftedAngle < 150)
			{
				bodySprite.setAnimId(9);
			}
			else if (shiftedAngle >= 150 && shiftedAngle < 165)
			{
				bodySprite.setAnimId(10);
			}
			else if (shiftedAngle >= 165 && shiftedAngle < 180)
			{
				bodySprite.setAnimId(11);
			}
			else if (shiftedAngle >= 180 && shiftedAngle < 195)
			{
				bodySprite.setAnimId(12);
			}
			else if (shiftedAngle >= 195 && shiftedAngle < 210)
			{
				bodySprite.setAnimId(13);
			}
			else if (shiftedAngle >= 210 && shiftedAngle < 225)
			{
				bodySprite.setAnimId(14);
			}
			else if (shiftedAngle >= 225 && shiftedAngle < 240)
			{
				bodySprite.setAnimId(15);
			}
			else if (shiftedAngle >= 240 && shiftedAngle < 255)
			{
				bodySprite.setAnimId(16);
			}
			else if (shiftedAngle >= 255 && shiftedAngle < 270)
			{
				bodySprite.setAnimId(17);
			}
			else if (shiftedAngle >= 270 && shiftedAngle < 285)
			{
				bodySprite.setAnimId(18);
			}
			else if (shiftedAngle >= 285 && shiftedAngle < 300)
			{
				bodySprite.setAnimId(19);
			}
			else if (shiftedAngle >= 300 && shiftedAngle < 315)
			{
				bodySprite.setAnimId(20);
			}
			else if (shiftedAngle >= 315 && shiftedAngle < 330)
			{
				bodySprite.setAnimId(21);
			}
			else if (shiftedAngle >= 330 && shiftedAngle < 345)
			{
				bodySprite.setAnimId(22);
			}
			else if (shiftedAngle >= 345 && shiftedAngle < 360)
			{
				bodySprite.setAnimId(23);
			}
		}

		// 角度换成定点速度，分配到 XY 轴
		long[] values = Draw.getMoveVector(angle, speed);

		velX = values[0];
		velY = values[1];
	}
}
