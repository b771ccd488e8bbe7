/*
 * One segment of a smoke trail, linking its point to the next segment's point (target). fall moves
 * it down by the owning DriveScreen's speed. paint draws five parallel lines with offsets from -2
 * to 2, making a band about five pixels wide. A segment without a target draws nothing.
 */
import javax.microedition.lcdui.Graphics;

final class SmokeTrail {
  private SmokeTrail target;
  private short posX;
  private short posY;
  private final DriveScreen owner;

  public SmokeTrail(DriveScreen owner, SmokeTrail target, int x, int y) {
    this.owner = owner;
    this.target = target;
    this.posX = (short)x;
    this.posY = (short)y;
  }

  public final void fall() {
    this.posY += DriveScreen.getSpeed(this.owner);
  }

  public final void paint(Graphics graphics) {
    if(this.target != null) {
      graphics.setColor(1841950);

      for(int offset = -2; offset <= 2; ++offset) {
        // Flips the x offset with the slope direction, so the band keeps its width whichever way
        // the line leans.
        if(this.posX < this.target.posX) {
          graphics.drawLine(this.posX + offset, this.posY + offset, this.target.posX + offset, this.target.posY + offset);
        } else {
          graphics.drawLine(this.posX - offset, this.posY + offset, this.target.posX - offset, this.target.posY + offset);
        }
      }
    }

  }

  static short getY(SmokeTrail trail) {
    return trail.posY;
  }
}
