/*
 * Plays hit effects from two static queues. spawn adds an effect centred on a box, and paintAll
 * plays each effect once and then drops it. An effect made persistent moves instead to the
 * lingering queue, where paintLingering loops its trail animation for two seconds. Both paint
 * methods shift the Graphics by the negative camera offset around their loop and undo it
 * afterwards, so effect positions are map coordinates.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BattleEffect
{
	private short x;				//特效位于地图坐标的x坐标
	private short y;				//特效位于地图坐标的y坐标
	private AnimatedSprite sprite;			//特效动画
	private AnimatedSprite trailSprite;		//末尾效果动画
	private boolean finished;				//动画是否播放完毕
	private boolean expired;				//特效显示时间是否已过
	private boolean persistent;			//特效是否要轨迹效果
	private long startTime;			//开始播放时间

	private static Vector effects = new Vector();
	private static Vector lingering = new Vector();

	private BattleEffect(String fileName,short[] bounds,boolean isPersistent)
	{
		persistent = isPersistent;

		// The effect sits at the centre of the box: bounds {10, 20, 8, 6} give (14, 23).
		x = (short)(bounds[0] + bounds[2] / 2);
		y = (short)(bounds[1] + bounds[3] / 2);

		//加载特效
		sprite = Draw.loadSprite(null,"/battle/"+fileName,
			1,true);
		sprite.setPosition(x,y);

		if (persistent)
		{
			trailSprite = Draw.loadSprite(null, "/battle/"+ fileName,
				1, true);
			// The trail is a second copy of the same file, played with animation 1.
			trailSprite.setAnimId(1);
			trailSprite.setPosition(x,y);
		}
	}

	// 绘制全部特效
	public static void paintAll(Graphics g, int camX, int camY)
	{
		g.translate(-camX,-camY);

		// The index only moves on when nothing was removed, because a removal shifts the next
		// effect into slot i.
		for (int i=0; i < effects.size(); )
		{
			((BattleEffect)effects.
				elementAt(i)).paint(g);

			if (((BattleEffect)effects.
				elementAt(i)).finished)
			{
				if (((BattleEffect)effects.
					elementAt(i)).persistent)
				{
					// The two-second linger clock starts when the main animation ends, not when
					// the effect was spawned.
					lingering.addElement(effects.
						elementAt(i));
					((BattleEffect)lingering.
						lastElement()).startTime=System.currentTimeMillis();
				}

				effects.removeElementAt(i);
			}
			else
			{
				i++;
			}
		}

		g.translate(camX,camY);
	}

	// 绘制残留特效
	public static void paintLingering(Graphics g, int camX, int camY)
	{
		int i;

		g.translate(-camX, -camY);

		for (i = 0; i < lingering.size(); )
		{
			((BattleEffect)lingering.elementAt(i)).paintTrail(g);

			if (((BattleEffect)lingering.elementAt(i)).expired)
			{
				lingering.removeElementAt(i);
			}
			else
			{
				i++;
			}
		}

		g.translate(camX, camY);
	}

	//绘制特效并推进帧
	private void paint(Graphics g)
	{
		if (sprite != null)
		{
			if (persistent)
			{
				trailSprite.paint(g);
				trailSprite.nextFrame(true);
			}

			sprite.paint(g);
			// The last frame is drawn once before finished is set, and the main animation never
			// loops.
			if (sprite.getFrame() >=
				sprite.getAnimLength() - 1)
			{
				finished = true;
			}
			else
			{
				sprite.nextFrame(false);
			}
		}
	}
	//显示特效的轨迹
	private void paintTrail(Graphics g)
	{
		trailSprite.paint(g);
		trailSprite.nextFrame(true);

		// A lingering trail lasts 2000 ms from the moment paintAll moved it over.
		if ((System.currentTimeMillis()-startTime)>=2000)
		{
			expired = true;
		}
	}

	// 生成碰撞特效，persistent决定是否残留
	public static void spawn(Sprite owner, short[] bounds, boolean isPersistent)
	{
		owner.applyHit();
		effects.addElement(new BattleEffect(owner.effectName, bounds, isPersistent));
	}

	public static void clear()
	{
		// Only the active queue is dropped; lingering trails keep playing until clearLingering
		// runs.
		effects = new Vector();
	}

	public static void clearLingering()
	{
		lingering = new Vector();
	}
}
