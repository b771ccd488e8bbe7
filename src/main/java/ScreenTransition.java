/*
 * Animates a full-screen fill in colour 0, in one of four styles chosen at random: sliding bars,
 * squares, columns, or staggered 8-pixel rows. start picks a style and arms the reversing phase,
 * which covers the screen; reverse arms the running phase, which uncovers it. draw must be called
 * once per frame and advances progress on each call, and isFinished turns true once neither phase
 * is active.
 */
import javax.microedition.lcdui.Graphics;

public final class ScreenTransition
{
  private byte mode;
  private static byte MODE_BARS=0;
  private static byte MODE_SQUARES=1;
  private static byte MODE_COLUMNS=2;
  private static byte MODE_ROWS=3;
  private short screenWidth;
  private short screenHeight;
  private boolean running;
  private boolean reversing;
  /**
   * progress is a pixel offset for bars and a size for the other styles; stepLimit is the cell
   * size for squares and columns and the base strip height for rows.
   */
  private int progress;
  private int stepLimit=30;

  public ScreenTransition()
  {
    this.screenWidth = GameCanvas.instance.width;
    this.screenHeight = GameCanvas.instance.height;
  }

  // 随机启动特效 正向效果
  public final void start()
  {
    this.mode=((byte)Draw.randomBetween(0, 3));
    this.running = false;
    this.reversing = true;
    if (this.mode == MODE_BARS)
    {
      // 条带从屏幕左侧之外开始，逐步移入直至覆盖整个屏幕
      this.progress = (-this.screenWidth);
      return;
    }
    this.progress = 0;
  }
  // 反向效果
  public final void reverse()
  {
    this.running = true;
    this.reversing = false;
    if (this.mode == MODE_BARS)
    {
      // Bars uncover from the left edge and squares shrink from full size; columns and rows keep
      // the progress the covering phase left behind, which is 0 once that phase has completed.
      this.progress = 0;
      return;
    }
    if (this.mode == MODE_SQUARES)
      this.progress = this.stepLimit;
  }

  // 展示结束
  public final boolean isFinished()
  {
    return (!this.running) && (!this.reversing);
  }

  public final void draw(Graphics graphics)
  {
    graphics.setColor(0);
    if (this.mode == MODE_BARS)
    {
      if (this.running)
      {
        // The leading bars widen from 4 to 16 pixels and the solid block starts 80 pixels after
        // progress. At width 240, frames are drawn at progress 0 to 240, 13 frames, and the phase
        // then stops.
        graphics.fillRect(this.progress, 0, 4, this.screenHeight);
        graphics.fillRect(this.progress + 20, 0, 8, this.screenHeight);
        graphics.fillRect(this.progress + 40, 0, 12, this.screenHeight);
        graphics.fillRect(this.progress + 60, 0, 16, this.screenHeight);
        graphics.fillRect(this.progress + 80, 0, this.screenWidth, this.screenHeight);
        this.progress += 20;
        if (this.progress > this.screenWidth)
          this.running = false;
      }
      else if (this.reversing)
      {
        // This is checked before drawing, so the frame where progress has reached 0 is still drawn
        // fully covered before the phase ends; from -240 the steps are -240, -220 … -20, 0.
        if (this.progress >= 0)
          this.reversing = false;
        graphics.fillRect(this.progress, 0, 4, this.screenHeight);
        graphics.fillRect(this.progress + 20, 0, 8, this.screenHeight);
        graphics.fillRect(this.progress + 40, 0, 12, this.screenHeight);
        graphics.fillRect(this.progress + 60, 0, 16, this.screenHeight);
        graphics.fillRect(this.progress, 0, this.screenWidth, this.screenHeight);
        graphics.fillRect(this.progress + this.screenWidth + 20 - 16, 0, 16, this.screenHeight);
        graphics.fillRect(this.progress + this.screenWidth + 40 - 12, 0, 12, this.screenHeight);
        graphics.fillRect(this.progress + this.screenWidth + 60 - 8, 0, 8, this.screenHeight);
        graphics.fillRect(this.progress + this.screenWidth + 80 - 4, 0, 4, this.screenHeight);
        // Clamping to 0 handles widths that are not multiples of 20, so the block never passes the
        // left edge.
        if (this.progress + 20 > 0)
        {
          this.progress = 0;
          return;
        }
        this.progress += 20;
      }
    }
    else if (this.mode == MODE_SQUARES)
    {
      // One more than fits across, so partial squares reach the right and bottom edges.
      int columns = (byte)(this.screenWidth / this.stepLimit + 1);
      int rows = (byte)(this.screenHeight / this.stepLimit + 1);
      if (this.running)
      {
        for (int m = 0; m < columns; m++)
          for (int n = 0; n < rows; n++)
            graphics.fillRect(m * this.stepLimit, n * this.stepLimit, this.progress, this.progress);
        // From 30 in steps of 3, the sizes drawn are 30, 27 … 0, eleven frames, and the phase ends
        // when progress drops below 0.
        this.progress -= 3;
        if (this.progress < 0)
          this.running = false;
      }
      else if (this.reversing)
      {
        for (int m = 0; m < columns; m++)
          for (int n = 0; n < rows; n++)
            graphics.fillRect(m * this.stepLimit, n * this.stepLimit, this.progress, this.progress);
        this.progress += 3;
        if (this.progress > this.stepLimit)
        {
          this.reversing = false;
          this.progress = 0;
        }
      }
    }
    else if (this.mode == MODE_COLUMNS)
    {
      int m = this.screenWidth / this.stepLimit;
      if (this.screenWidth % this.stepLimit != 0)
        m++;
      if (this.running)
      {
        for (int n = 0; n < m; n++)
          graphics.fillRect(n * this.stepLimit, 0, this.stepLimit - this.progress, this.screenHeight);
        this.progress += 3;
        // progress runs to 36, past the column width of 30; at progress 30 and 33 the width is 0
        // or negative, so those frames fill nothing.
        if (this.progress >= this.stepLimit + 6)
          this.running = false;
      }
      else if (this.reversing)
      {
        for (int n = 0; n < m; n++)
          graphics.fillRect(n * this.stepLimit, 0, this.progress, this.screenHeight);
        this.progress += 3;
        if (this.progress >= this.stepLimit + 6)
        {
          this.reversing = false;
          this.progress = 0;
        }
      }
    }
    else if (this.mode == MODE_ROWS)
    {
      // Strips start every 8 pixels; any rows of the height left below the last full strip are not
      // drawn.
      int m = this.screenHeight / 8;
      if (this.running)
      {
        for (int n = 0; n < m; n++)
        {
          // The shift binds after the subtraction, so this is (m - 1 - n) * 8, which makes strip 0
          // the bottom strip in this phase.
          int stripY = m - 1 - n << 3;
          // Each strip lags the one before it by a pixel, giving a staggered edge; with progress
          // 12, strip 5 is 30 - 12 - 5 = 13 pixels high.
          int stripHeight = this.stepLimit - this.progress - n;
          Draw.clip(graphics, 0, stripY, this.screenWidth, stripHeight);
          graphics.fillRect(0, stripY, this.screenWidth, stripHeight);
          Draw.resetClip(graphics);
        }
        this.progress += 3;
        if (this.progress >= this.stepLimit + 6)
          this.running = false;
      }
      else if (this.reversing)
      {
        for (int n = 0; n < m; n++)
        {
          int stripY = n << 3;
          // Strip n starts growing only once progress passes n, and progress peaks at 33, so strip
          // n reaches at most 33 - n pixels.
          int stripHeight = this.progress - n;
          Draw.clip(graphics, 0, stripY, this.screenWidth, stripHeight);
          graphics.fillRect(0, stripY, this.screenWidth, stripHeight);
          Draw.resetClip(graphics);
        }
        this.progress += 3;
        if (this.progress >= this.stepLimit + 6)
        {
          this.reversing = false;
          this.progress = 0;
        }
      }
    }
  }
}
