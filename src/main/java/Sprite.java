/*
 * Base class for projectiles and battle units whose stats come from the GameData ammo tables by
 * ammo id. spawn looks up the id and builds either seven or one Bullet, or one BattleUnit. It
 * keeps only those that do not already hit the shooter's rect type 3 or their own rect type 1,
 * adding them to a shared active list and to Battle.dynamicMap. updateAll updates each active
 * sprite and drops it, its sound and its map entry once hitTest on its rect type 1 is true.
 * applyHit deals area damage around the sprite's position.
 */
import java.util.Vector;

public abstract class Sprite extends Actor2 {
  private byte kind;
  public byte speed;
  public int power;
  public short radius;
  public String effectName;
  public byte[] ammoFlags;
  private SoundPlayer sound;
  public String imagePath;
  public String tailPath;
  public byte side;
  public byte knockback;
  /**
   * Shared by every sprite. clearAll replaces it with an empty list.
   */
  private static Vector active = new Vector();

  public Sprite(int id, int extraPower, byte side, int knockback) {
    this.type = 8;
    // The id must exist in GameData.ammoIds. A missing id gives a negative index, and the table
    // reads fail. spawn checks this first.
    short index = GameData.indexOfShort(GameData.ammoIds, id);
    this.kind = GameData.ammoKinds[index];
    this.speed = GameData.ammoSpeeds[index];
    // Base table power plus extraPower, cast to short. For example, a base of 30 with extraPower 5
    // gives 35.
    this.power = (short)(GameData.ammoPowers[index] + extraPower);
    this.radius = GameData.ammoRadii[index];
    this.effectName = GameData.ammoEffectAnims[index];
    this.ammoFlags = GameData.ammoFlags[index];
    this.sound = GameCanvas.loadSound((short)GameData.ammoSoundIds[index]);
    this.imagePath = GameData.ammoBodyAnims[index];
    this.tailPath = GameData.ammoTailAnims[index];
    this.side = side;
    this.knockback = (byte)knockback;
  }

  public final void applyHit() {
    if(this.radius > 0) {
      Actor2[] actors = Battle.dynamicMap.actors;
      short[] pos = this.getPosition();
      // A square with side radius centred on the position. Radius 20 at (100, 60) gives {90, 50,
      // 20, 20}.
      short[] area = new short[]{(short)(pos[0] - this.radius / 2), (short)(pos[1] - this.radius / 2), this.radius, this.radius};

      for(int i = 0; actors != null && i < actors.length; ++i) {
        if(actors[i] != null) {
          // Type 1 actors are hit only when they are on another side. Type 13 turrets below are
          // hit whatever their side.
          if(actors[i].type == 1) {
            Actor actor;
            if(GameUtil.intersects((actor = (Actor)actors[i]).getRectOfType(2), area) && actor.side != this.side) {
              actor.onHit(this.power, pos[0], pos[1], this.knockback, null);
            }
          } else if(actors[i].type == 12) {
            if(Wall.blocks((Wall)actors[i], area)) {
              ;
            }
          } else {
            Turret turret;
            if(actors[i].type == 13 && GameUtil.intersects((turret = (Turret)actors[i]).getRectOfType(2), area)) {
              turret.onHit(this.power);
            }
          }
        }
      }
    }

  }

  public abstract void update();

  public abstract short[] getRectOfType(int rectType);

  public abstract boolean hitTest(short[] rect);

  public abstract short[] getPosition();

  public static void updateAll() {
    if(active.size() > 0) {
      int i = 0;

      // size() is re-read on every pass because removal shrinks the list.
      while(i < active.size()) {
        Sprite sprite;
        (sprite = (Sprite)active.elementAt(i)).update();
        if(sprite.hitTest(sprite.getRectOfType(1))) {
          GameCanvas.releaseSound(sprite.sound);
          active.removeElement(sprite);
          if(sprite.kind == 1) {
            Battle.dynamicMap.remove(sprite);
          } else if(sprite.kind == 2) {
            Battle.dynamicMap.remove(sprite);
          }

          // the removed slot is now taken by the next sprite, so the index stays
          continue;
        }

        ++i;
      }
    }
  }

  public static void spawn(int id, int extraPower, byte side, int knockback, int range, int x, int y, int direction, Actor2 shooter, Actor2 target) {
    short index;
    if((index = GameData.indexOfShort(GameData.ammoIds, id)) >= 0) {
      byte kind = GameData.ammoKinds[index];
      Sprite[] spawned = null;
      if(kind == 1) {
        Bullet[] bullets;
        if(hasFlag(id, (byte)4)) {
          // spread shot: seven bullets fanned around the base direction
          bullets = new Bullet[7];

          for(int i = 0; i < 7; ++i) {
            // (i - 3) * 5 gives offsets of -15, -10, -5, 0, 5, 10 and 15 from the base direction.
            bullets[i] = new Bullet(id, extraPower, side, knockback, range, x, y, direction + (i - 3) * 5, shooter, target);
          }
        } else {
          bullets = new Bullet[]{new Bullet(id, extraPower, side, knockback, range, x, y, direction, shooter, target)};
        }

        spawned = bullets;
      } else if(kind == 2) {
        spawned = new Sprite[]{new BattleUnit(id, extraPower, side, knockback, x, y)};
      }

      for(int i = 0; spawned != null && i < spawned.length; ++i) {
        // A sprite that starts overlapping its shooter, or that already meets its own end
        // condition, is discarded and never becomes active.
        if(!spawned[i].hitTest(shooter.getRectOfType(3)) && !spawned[i].hitTest(spawned[i].getRectOfType(1))) {
          active.addElement(spawned[i]);
          if(kind == 1) {
            Battle.dynamicMap.add(spawned[i]);
          } else if(kind == 2) {
            Battle.dynamicMap.add(spawned[i]);
          }
        }
      }

    } else {
      System.out.println(String.valueOf(new StringBuffer().append("不存在的弹药编号，错误码：").append(id)));
    }
  }

  public static void clearAll() {
    active = new Vector();
  }

  public static boolean hasEnemyActive() {
    boolean found = false;

    for(short i = 0; i < active.size(); ++i) {
      // Stops at the first sprite on SIDE_ENEMY. An empty list returns false.
      if(((Sprite)active.elementAt(i)).side == Actor.SIDE_ENEMY) {
        found = true;
        break;
      }
    }

    return found;
  }

  public static boolean hasFlag(int id, byte flag) {
    // Expects an id present in GameData.ammoIds. This lookup does not check for a negative index
    // the way spawn does.
    short index = GameData.indexOfShort(GameData.ammoIds, id);
    byte[] flags = GameData.ammoFlags[index];
    return GameUtil.contains(flags, flag);
  }

  public static boolean hasFlag(byte[] flags, byte flag) {
    return GameUtil.contains(flags, flag);
  }
}
