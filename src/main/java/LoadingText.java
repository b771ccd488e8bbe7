/*
 * Draws a band two font heights above the bottom of the screen, holding a centred label and a row
 * of dots that grows every third frame. Its fields read GameCanvas.instance when the object is
 * built, so the canvas must exist first.
 */
import javax.microedition.lcdui.Graphics;

final class LoadingText
{
  private short startX=0;
  private short width=GameCanvas.instance.width;
  private short height=GameUtil.fontHeight;
  private short posY=(short)(GameCanvas.instance.height-(height<<1));
  private String label;
  private StringBuffer dotAnimation;

  public LoadingText(String text)
  {
    this.label=text;
    this.dotAnimation=new StringBuffer("");
  }

  public final void draw(Graphics graphics)
  {
    Draw.fillAlphaRect(graphics, this.startX, this.posY, this.width, this.height, 16777215, 70);
    graphics.setColor(11206656);
    graphics.drawString(this.label, GameCanvas.instance.width / 2, this.posY, 17);
    // The dots start at the right edge of the centred label, using anchor TOP|LEFT where the label
    // uses TOP|HCENTER.
    graphics.drawString(this.dotAnimation.toString(), GameCanvas.instance.width / 2 + GameUtil.font.stringWidth(this.label) / 2, this.posY, 20);
    if(GameCanvas.instance.frameCount%3==0){
      // 追加一个点
      if(this.dotAnimation.length()<4){
        this.dotAnimation.append(".");
      }
      else {
        // 重置
        this.dotAnimation=new StringBuffer("");
      }
    }
  }
}
