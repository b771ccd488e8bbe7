/*
 * Plays a sequence of logo slides configured in Texts, then calls
 * GameCanvas.instance.showNextScreen from paint once the last slide has ended. Each slide is
 * loaded on its first paint: a .gf or .png path as an image, an .av path as an animation. The
 * kinds array records which one loaded. An image slide holds for durations[index] ms after it is
 * first drawn. An animation slide advances every third canvas frame until the last frame of
 * animation 0, then holds for its duration.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlideShow {
  private Image image;
  private AnimatedSprite animation;
  private String[] paths;
  private short[] durations;
  private int[] bgColors;
  /**
   * Per slide: 0 means neither suffix matched, 1 means image and 2 means animation.
   */
  private byte[] kinds;
  private boolean[] loaded;
  private byte index;
  private long startTime;
  private boolean timerStarted;

  public SlideShow() {
    // Without Texts.slidePaths the arrays stay null and paint cannot run. durations and bgColors
    // must be at least as long as paths.
    if(Texts.slidePaths != null) {
      this.paths = Texts.slidePaths;
      this.durations = Texts.slideDurations;
      this.bgColors = Texts.slideColors;
      this.kinds = new byte[this.paths.length];
    }

    if(this.paths != null) {
      this.loaded = new boolean[this.paths.length];
    }

  }

  public final void paint(Graphics graphics) {
    graphics.setColor(0);
    if(this.bgColors != null) {
      graphics.setColor(this.bgColors[this.index]);
    }

    graphics.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
    // loaded allows only one load attempt per slide. It is set even when no suffix matches; that
    // slide keeps kind 0 and falls straight through to nextSlide.
    if(!this.loaded[this.index]) {
      if(!this.paths[this.index].toLowerCase().endsWith(".gf") && !this.paths[this.index].toLowerCase().endsWith(".png")) {
        if(this.paths[this.index].toLowerCase().endsWith(".av")) {
          this.animation = new AnimatedSprite();
          this.animation.loadSingle(this.paths[this.index], "pics", -1);
          this.animation.setPosition(GameCanvas.instance.width / 2, GameCanvas.instance.height / 2);
          this.kinds[this.index] = 2;
        }
      } else {
        this.image = Draw.loadImage(null, this.paths[this.index], -1, true);
        this.startTime = System.currentTimeMillis();
        this.kinds[this.index] = 1;
      }

      this.loaded[this.index] = true;
    }

    if(this.kinds[this.index] == 1) {
      // A failed image load skips the slide instead of drawing.
      if(this.image == null) {
        this.nextSlide();
        return;
      }

      graphics.drawImage(this.image, GameCanvas.instance.width / 2, GameCanvas.instance.height / 2, 3);
      // The hold time counts from the first draw, not from loading. This early return also
      // guarantees that the image is drawn at least once.
      if(!this.timerStarted) {
        this.startTime = System.currentTimeMillis();
        this.timerStarted = true;
        return;
      }

      if(System.currentTimeMillis() - this.startTime < this.durations[this.index]) {
        return;
      }
    } else if(this.kinds[this.index] == 2) {
      if(this.animation == null) {
        this.nextSlide();
        return;
      }

      this.animation.paint(graphics);
      // Steps every third canvas frame. An animation with 10 frames therefore needs about 27
      // canvas frames to reach its end.
      if(this.animation.getFrame() < this.animation.getFrameCountOf(0) - 1) {
        if(GameCanvas.instance.frameCount % 3 == 0) {
          this.animation.nextFrame(false);
        }

        // The hold timer restarts when the end frame is reached. Later paints skip this branch and
        // fall to the duration check.
        if(this.animation.getFrame() >= this.animation.getAnimLength() - 1) {
          this.startTime = System.currentTimeMillis();
        }

        return;
      }

      if(System.currentTimeMillis() - this.startTime < this.durations[this.index]) {
        return;
      }
    }

    this.nextSlide();
  }

  private void nextSlide() {
    // On the last slide, paint keeps calling showNextScreen rather than advancing the index.
    if(this.index < this.paths.length - 1) {
      ++this.index;
      this.timerStarted = false;
    } else {
      GameCanvas.instance.showNextScreen();
    }

  }
}
