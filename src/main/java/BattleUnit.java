/*
 * Runs a battle unit that, when flag 5 is set in ammoFlags, moves through a state machine keyed on
 * its sprite's animation id. It waits for an opposing actor inside its type-2 box and fixes that
 * actor's position as a target. It then plays a wind-up and moves toward the target, along a
 * PathFinder path or in steps of up to 5 per axis. It finishes after the closing animation, and
 * only then does hitTest report a hit. Without the flag, update only advances the sprite, and
 * hitTest damages the first opposing actor in the given area.
 */
import javax.microedition.lcdui.Graphics;

public final class BattleUnit extends Sprite {
   /**
    * Set only when the state-3 animation reaches its last frame. After that, update skips the
    * state machine and a flagged hitTest returns true.
    */
   private boolean finished;                 // 是否完成
   private short targetX;
   private short targetY;
   /**
    * Holds [x, y] points returned by PathFinder, with pathStep as the index of the next one.
    * pathStep is never reset, so a unit follows at most one path.
    */
   private short[][] path;
   private short pathStep;

   public BattleUnit(int spriteId, int extraPower, byte side, int knockback, int startX, int startY) {
      super(spriteId, extraPower, side, knockback);
      // The image path is built from imagePath, so that field must already hold a value once the
      // superclass constructor returns.
      this.sprite = Draw.loadSprite(null, "/battle/" + this.imagePath, 1, false);
      this.setPosition(startX, startY);
   }

   /**
    * Keeps the unit's own coordinates and its sprite's position in step. Both inputs are truncated
    * to short.
    */
   public final void setPosition(int x, int y) {
      this.x = (short)x;
      this.y = (short)y;
      this.sprite.setPosition(x, y);
   }
   /**
    * Restarting only on a real change lets update call this every frame without pinning the
    * animation at frame 0.
    */
   private void setState(int state) {
      if(state != this.sprite.getAnimId()) {
         this.sprite.setAnimId(state);
         this.sprite.setFrame(0);
      }

   }

   // states: 0 wait for an enemy in range, 1 wind-up, 2 move towards target, 3 finish
   public final void update() {
      if(hasFlag(this.ammoFlags, (byte)5) && !finished) {
         int animId = this.sprite.getAnimId();
         boolean hasTarget = false;
         short[] attackBox;
         if (animId == 0) {
             // A type-2 box is used to spot enemies, which is wider than the type-1 contact
             // test used while moving.
             attackBox = getRectOfType(2);
             Actor2[] mapNodes = Battle.dynamicMap.actors;
             for (int i = 0; mapNodes != null && i < mapNodes.length; i++) {
                 Actor fighter;
                 // Only type-1 actors that are neither SIDE_ALLY nor on this unit's side qualify.
                 // The first match wins, and its position at this moment becomes a fixed target
                 // that is not tracked afterwards.
                 if (mapNodes[i].type == 1 
                         && (fighter = (Actor)mapNodes[i]).side != Actor.SIDE_ALLY 
                         && fighter.side != side 
                         && GameUtil.intersects(fighter.getRectOfType(1), attackBox)) {
                 	targetX = fighter.x;
                 	targetY = fighter.y;
                     hasTarget = true;
                     break;
                 }
             }
             if (hasTarget) {
                 setState(1);
             }
         } else if (animId == 1) {
             // The path is computed once, on the last wind-up frame, with step 5, this unit's
             // type-1 box, the scene's collision rects and the map bounds.
             if (this.sprite.getFrame() >= this.sprite.getAnimLength() - 1) {
                 setState(2);
                 this.path = PathFinder.findPath(this.x, this.y, this.targetX, this.targetY, 5, getRectOfType(1), GameCanvas.instance.battle.scene.getCollisionRects(), GameCanvas.instance.battle.scene.getMapBounds(), true);
             }
         } else if (animId == 2) {
             if (this.path != null) {
                 // Path points are visited one per update except the last, which is replaced by
                 // the exact target. For a 4-point path, points 0 to 2 are used and the fourth
                 // update snaps to the target, so the arrival test below can succeed.
                 if (this.pathStep < this.path.length - 1) {
                     this.setPosition(this.path[this.pathStep][0], this.path[this.pathStep][1]);
                     ++this.pathStep;
                 } else {
                     this.setPosition(this.targetX, this.targetY);
                 }
             } else {
                 // Without a path the unit moves straight, at most 5 per axis per update, so the
                 // byte cast cannot overflow. For x = 12 and a target of 20, x becomes 17, then
                 // 20.
                 byte xDiff = (byte)Math.min(5, Math.abs(this.x - this.targetX));
                 byte yDiff = (byte)Math.min(5, Math.abs(this.y - this.targetY));
                 if (this.x < this.targetX) {
                     this.x += xDiff;
                 } else if (this.x > this.targetX) {
                     this.x -= xDiff;
                 }
                 if (this.y < this.targetY) {
                     this.y += yDiff;
                 } else if (this.y > this.targetY) {
                     this.y -= yDiff;
                 }
                 this.setPosition(this.x, this.y);
             }
             // Touching any qualifying opposing actor ends the move, not just the one that set the
             // target.
             boolean closeToTarget = false;
             attackBox = this.getRectOfType(1);
             Actor2[] mapNodes = Battle.dynamicMap.actors;
             for (int j = 0; mapNodes != null && j < mapNodes.length; j++) {
                 Actor fighter;
                 if (mapNodes[j].type == 1 
                         && (fighter = (Actor)mapNodes[j]).side != Actor.SIDE_ALLY 
                         && fighter.side != side 
                         && GameUtil.intersects(fighter.getRectOfType(1), attackBox)) {
                     closeToTarget = true;
                     break;
                 }
             }
             if (closeToTarget || (this.x == this.targetX && this.y == this.targetY)) {
                 setState(3);
             }
         } else if (animId == 3) {
             if (this.sprite.getFrame() >= this.sprite.getAnimLength() - 1) {
                 this.finished = true;
             }
         }
     }
     // Runs on every call, including after finishing and when the flag is unset.
     sprite.nextFrame(true);
 }

   public final void paint(Graphics g) {
      this.sprite.paint(g);
   }

   /**
    * Without the flag, the first type-1 actor on another side whose type-1 box meets the area is
    * hit. Damage is applied only when radius is at most 0, but the effect is spawned and true
    * returned either way.
    */
   public final boolean hitTest(short[] targetArea) {
      if(!hasFlag(this.ammoFlags, (byte)5)) {
         Actor2[] nodes = Battle.dynamicMap.actors;

         for(int i = 0; nodes != null && i < nodes.length; ++i) {
            if(nodes[i].type == 1) {
               Actor f = (Actor)nodes[i];
               if(f.side != this.side && GameUtil.intersects(f.getRectOfType(1), targetArea)) {
                  if(this.radius <= 0) {
                     f.onHit(this.power, this.x, this.y, this.knockback, targetArea);
                  }

                  BattleEffect.spawn(this, targetArea, true);
                  return true;
               }
            }
         }

         return false;
      } else {
         if(this.finished) {
            BattleEffect.spawn(this, targetArea, true);
            return true;
         } else {
            return false;
         }
      }
   }

   public final short[] getRectOfType(int rectType) {
      // Boxes always come from frame 0 of the current animation, not from the frame being shown.
      return this.sprite.getBoxesFor(this.sprite.getAnimId(), 0, rectType);
   }

   public final short[] getBounds() {
      return this.sprite.getBounds();
   }

   public final short[] getPosition() {
      // A new array is built on each call from the sprite's coordinates.
      return new short[]{this.sprite.x, this.sprite.y};
   }

   public final void drawDebugBoxes(Graphics g) {
      this.sprite.drawDebugBoxes(g);
   }
}
