/*
 * Shows a full-screen loading display with a progress bar while a parent Updatable does its
 * loading on a background thread. start spawns a thread whose run waits 50 ms, calls
 * parent.onLoaded and then sets finished. paint is called each frame; it moves shownPercent one
 * step toward targetPercent and calls parent.onFinished while finished is set and the bar has
 * reached 100. Type 0 shows a text line set through setProgressText. Type 1 shows a random tip
 * from /data/tip.txt above an animated player sprite.
 */
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen implements Runnable {
  /**
   * Goal value set by setProgress; shownPercent climbs toward it one step per paint.
   */
  private byte targetPercent;
  private byte shownPercent;
  private boolean paintParentFirst;
  private Updatable parent;
  private String text;
  private String[] tipLines;
  private AnimatedSprite animation;
  private byte type;
  private boolean finished;

  public LoadingScreen(Updatable parent, byte type) {
    this.parent = parent;
    this.type = type;
    if(this.type == 0) {
      this.text = "";
    } else if(this.type == 1) {
      this.animation = Draw.loadSprite(null, "/role/player.av", 1, true);
      this.animation.setAnimId(7);
      this.animation.setPosition(GameCanvas.instance.width / 2, GameCanvas.instance.height / 2);
      String[] tips;
      if((tips = GameUtil.splitBetween(GameUtil.readText("/data/tip.txt"), "tip:", "tipEnd", "\r\n")) != null) {
        // Takes an index from randomBetween over 0 to length - 1, and wraps that tip to the screen
        // width minus 10 px.
        this.tipLines = GameUtil.wrapText(tips[Draw.randomBetween(0, tips.length - 1)], GameCanvas.instance.width - 10);
      } else {
        System.out.println("tip is null!");
      }
    }
  }

  public final void start() {
    (new Thread(this)).start();
  }

  public final void paint(Graphics graphics) {
    // Moves at most one percent per painted frame. A climb from 20 to 60 takes 40 frames to show.
    if(this.shownPercent < this.targetPercent) {
      ++this.shownPercent;
    }

    if(this.paintParentFirst) {
      this.parent.paint(graphics);
    }

    graphics.setColor(0);
    graphics.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
    if(this.type == 0) {
      graphics.setColor(16765232);
      graphics.drawString(this.text, GameCanvas.instance.width / 2, GameCanvas.instance.height / 2, 33);
    } else if(this.type == 1) {
      if(this.tipLines != null) {
        int x = GameCanvas.instance.width / 2;
        int anchor = 17;
        // A single tip line is centred at the top (HCENTER|TOP, 17). Two or more lines are
        // left-aligned at x = 5 (LEFT|TOP, 20).
        if(this.tipLines.length >= 2) {
          x = 5;
          anchor = 20;
        }

        graphics.setColor(16415801);

        for(byte line = 0; line < this.tipLines.length; ++line) {
          graphics.drawString(this.tipLines[line], x, 5 + GameUtil.fontHeight * line, anchor);
        }
      }

      graphics.setColor(16777215);
      graphics.fillArc(this.animation.x - 50, this.animation.y - 20, 100, 40, 0, 360);
      this.animation.paint(graphics);
      this.animation.nextFrame(true);
    }

    graphics.setColor(3552822);
    // The bar sits two font heights above the bottom edge and is one font height tall.
    graphics.fillRect(0, GameCanvas.instance.height - (GameUtil.fontHeight << 1), GameCanvas.instance.width, GameUtil.fontHeight);
    graphics.setColor(15088443);
    graphics.drawString(String.valueOf(new StringBuffer().append(this.shownPercent).append("试玩BT版%")), GameCanvas.instance.width / 2, GameCanvas.instance.height - (GameUtil.fontHeight << 1), 17);
    graphics.setColor(16777215);
    // Multiplies before dividing to keep precision. On a 240 px wide screen at 50 percent the fill
    // is 240 * 50 / 100 = 120 px.
    graphics.fillRect(0, GameCanvas.instance.height - (GameUtil.fontHeight << 1), GameCanvas.instance.width * this.shownPercent / 100, GameUtil.fontHeight);
    graphics.setColor(11206656);
    // The label is drawn twice, first over the whole bar and then clipped to the filled part in
    // another colour. The text therefore changes colour exactly where the fill passes under it.
    Draw.clip(graphics, 0, GameCanvas.instance.height - (GameUtil.fontHeight << 1), GameCanvas.instance.width * this.shownPercent / 100, GameUtil.fontHeight);
    graphics.drawString(String.valueOf(new StringBuffer().append(this.shownPercent).append("试玩BT版%%")), GameCanvas.instance.width / 2, GameCanvas.instance.height - (GameUtil.fontHeight << 1), 17);
    Draw.resetClip(graphics);
    if(this.finished && this.shownPercent >= 100) {
      this.parent.onFinished();
    }

  }

  public final void run() {
    try {
      Thread.sleep(50L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    // onLoaded runs on this worker thread, not on the thread that calls paint.
    this.parent.onLoaded();
    this.finished = true;
  }

  public final void setProgress(int progress) {
    // Jumps the shown value to the previous target before storing the new one, so any climb still
    // in progress finishes at once. Targets 30 then 70 show 30 immediately and then climb to 70.
    // The byte cast keeps values from 0 to 127 unchanged.
    this.shownPercent = this.targetPercent;
    this.targetPercent = (byte)progress;
  }

  public final void setProgressText(int progress, String text) {
    this.setProgress(progress);
    this.text = text;
  }

  public final void enableBackdrop() {
    this.paintParentFirst = true;
  }
}
