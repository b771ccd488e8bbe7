/*
 * Draws a focusable row made of a square check box followed by a text label, and places itself
 * below the content already in a panel. attach must run before paint, because it sets the position
 * and size that paint draws into; setChecked only flips the flag that paint reads to decide
 * whether to draw the tick pixels.
 */
import javax.microedition.lcdui.Graphics;

public final class LabelButton extends UiComponent{
  private String label;
  private boolean checked;
  // 勾选标记的像素点坐标，按 x、y 成对排列
  private static final byte[] ICON_PIXELS={
	0,6,1,5,2,6,2,7,3,8,4,6,4,7,5,4,5,5,6,2,6,3,7,0,7,1
  };

  public LabelButton(String text)
  {
    super(true);
    this.label=text;
  }

  public final void paint(Graphics graphics)
  {
    int back = 16777215;
    int fore = 4077616;
    // When focused, a one-pixel outline and a filled interior are drawn first, and the box colours
    // are swapped so the box stays visible against the new fill.
    if (this.focused)
    {
      graphics.setColor(0);
      graphics.fillRect(this.posX, this.posY, this.width, this.height);
      graphics.setColor(16760131);
      graphics.fillRect(this.posX + 1, this.posY + 1, this.width - 2, this.height - 2);
      back = 4077616;
      fore = 16760131;
    }
    // 复选框的大小由当前文字的fontSize决定
    byte fontSize = (byte) GameUtil.fontHeight;
    graphics.setColor(back);
    // The outer square is fontSize - 4 wide at offset 2 and the inner one is fontSize - 6 wide at
    // offset 3, which leaves a one-pixel border in the back colour; at font height 16 these are 12
    // and 10 pixels.
    graphics.fillRect(this.posX + 2, this.posY + 2, fontSize - 4, fontSize - 4);
    graphics.setColor(fore);
    graphics.fillRect(this.posX + 3, this.posY + 3, fontSize - 6, fontSize - 6);
    if (this.checked){
      // 输出勾选图标
      int startX=this.posX+(fontSize-8)/2;
      int startY=this.posY+(fontSize-8)/2;
      graphics.setColor(back);
      for(int i=0;i<ICON_PIXELS.length-1;i+=2){
        graphics.drawLine(startX+ICON_PIXELS[i],startY+ICON_PIXELS[i+1],startX+ICON_PIXELS[i],startY+ICON_PIXELS[i+1]);
      }
    }
    graphics.setColor(back);
    graphics.drawString(this.label, this.posX + fontSize + 2, this.posY, 20);
  }
  public final void attach(Bounds panel)
  {
    this.parent=panel;
    this.posX=panel.getItemMargin();
    this.posY=(short)(panel.getItemStartY()+panel.getContentHeight());
    // The width is the panel width less the margin on both sides (the shift doubles it), and posY
    // stacks this item after the panel's existing content.
    this.width=(short)(panel.getPanelWidth()-(panel.getItemMargin()<<1));
    this.height=GameUtil.fontHeight;
  }
  // 设置复选框为勾选状态
  public final void setChecked(boolean checked){
    this.checked = checked;
  }
}
