import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one full-screen canvas. Its thread runs the frames; paint draws the logo slides, then the
 * title, then the battle (which runs its pages and the drive game itself), and on top the alerts
 * and the busy panel. Keys reach the same screen: soft keys and digits as raw codes, arrows and
 * fire as game actions.
 */
public final class GameCanvas extends Canvas implements Runnable {
  public static GameCanvas instance;
  // 0 title and menus, 5 in game (StorageReadPage sets it while it rebuilds the battle)
  public static byte state;
  public short width;
  public short height;
  public int frameCount;
  // bobbing distance of the selection arrows
  public int arrowOffset;
  public Battle battle;
  public UiFrame pendingScreen;
  public Object pendingBubble;
  public boolean busy;
  // set while another Displayable is shown; cleared when the canvas shows again
  public boolean transitioning;
  private SlideShow slides;
  private TitleScene title;
  private static int heldKeys;
  private static SoundPlayer music;
  private static String musicPath;
  private static SoundPlayer sound;

  public GameCanvas() {
    setFullScreenMode(true);
    instance = this;
    width = (short)getWidth();
    height = (short)getHeight();
    slides = new SlideShow();
    // Started last, so the first frame already sees the size and the slide show.
    new Thread(this).start();
  }

  public final void run() {
    while(true) {
      long start = System.currentTimeMillis();
      // While another Displayable is up or the busy panel waits, frames stop: no repaint and
      // frameCount does not advance.
      if(!transitioning && !busy) {
        ++frameCount;
        // Steps through 0, 1, 2 and changes every third frame: frames 3 to 5 give 1, and frame 9
        // gives 0 again.
        arrowOffset = frameCount / 3 % 3;
        repaint();
        serviceRepaints();
      }
      // Aims for one frame per 80 ms. A slow frame still sleeps 10 ms so the other threads get
      // time.
      long left = 80L - (System.currentTimeMillis() - start);
      try {
        Thread.sleep(left > 10L ? left : 10L);
      } catch (InterruptedException e) {
      }
    }
  }

  protected final void sizeChanged(int w, int h) {
    width = (short)w;
    height = (short)h;
  }

  protected final void showNotify() {
    transitioning = false;
  }

  protected final void paint(Graphics g) {
    g.setClip(0, 0, width, height);
    // all text is measured with GameUtil.font
    g.setFont(GameUtil.font);
    if(slides != null) {
      slides.paint(g);
    } else if(battle != null && state == 5) {
      // a game loaded from the title's save page leaves the title behind
      title = null;
      battle.update();
      battle.paint(g);
    } else if(title != null) {
      title.paint(g);
    }
    // A scene may leave a smaller clip. The reset lets the alert and the busy panel, drawn last
    // and so on top, reach the whole screen.
    g.setClip(0, 0, width, height);
    if(Alert.isShowing()) {
      Alert.paint(g);
    }
    ScoreManager.drawBusyPanel(g);
  }

  protected final void keyPressed(int keyCode) {
    int key = mapKey(keyCode);
    // Only game actions 1 to 8 fit the held mask. Digits (raw codes from 48) and negative soft
    // keys are not tracked.
    if(key > 0 && key < 9) {
      heldKeys |= 1 << key;
    }
    // The held state is recorded even when the alert or the busy panel swallows the press.
    if(Alert.isShowing()) {
      Alert.handleKey(key);
    } else if(ScoreManager.isBusy() || slides != null) {
      return;
    } else if(battle != null && state == 5) {
      battle.keyPressed(key);
    } else if(title != null) {
      title.onKeyPressed(key);
    }
  }

  protected final void keyReleased(int keyCode) {
    int key = mapKey(keyCode);
    if(key > 0 && key < 9) {
      heldKeys &= ~(1 << key);
    }
  }

  protected final void pointerPressed(int x, int y) {
    if(Alert.isShowing() || ScoreManager.isBusy()) {
      return;
    }
    if(battle != null && state == 5) {
      battle.pointerPressed(x, y);
    } else if(title != null) {
      // Any tap on the title counts as start.
      title.pressStart();
    }
  }

  // Soft keys and digits stay raw; the arrows and fire become game actions 1, 2, 5, 6 and 8.
  private int mapKey(int keyCode) {
    if(keyCode < 0) {
      try {
        // getGameAction throws IllegalArgumentException for a code that is not a key. Such a code,
        // like any soft key, is passed on raw.
        int action = getGameAction(keyCode);
        if(action == UP || action == DOWN || action == LEFT || action == RIGHT || action == FIRE) {
          return action;
        }
      } catch (IllegalArgumentException e) {
      }
    }
    return keyCode;
  }

  public static boolean isKeyDown(int action) {
    return (heldKeys & 1 << action) != 0;
  }

  public final void showNextScreen() {
    slides = null;
    title = new TitleScene();
    title.startLoading();
  }

  public final void startGame() {
    stopMusic();
    // Battle.reset() runs SaveManager.reset(), which also clears the difficulty just chosen and
    // drops the team and the finished events; gameSet holds the defaults, so it is read again
    byte difficulty = SaveManager.difficultyLevel;
    Battle.reset();
    SaveManager.difficultyLevel = difficulty;
    GameData.rawConfig = GameUtil.readText("/data/gameSet.txt");
    GameData.loadTeamConfig();
    title = null;
    battle = new Battle();
    // State becomes 5 only once the battle exists, because paint and the key handlers check both.
    state = 5;
    battle.start();
  }

  public final void returnToMainMenu() {
    stopMusic();
    Battle.reset();
    state = 0;
    battle = null;
    DriveScreen.instance = null;
    Draw.clearCache();
    ResourceCache.release();
    title = new TitleScene();
    title.startLoading();
  }

  // Actor replays a queued key here (the melee combo)
  public static void runAction(int actionId) {
    // Only valid while a battle exists; on the title, battle is null.
    instance.battle.handleCommand(actionId);
  }

  public static void playMusic(String path) {
    // The same track that is already playing is not restarted.
    if(path.equals(musicPath) && music != null) {
      return;
    }
    stopMusic();
    // The path is kept even with music off, so refresh can start the track once music is turned
    // on.
    musicPath = path;
    if(!SaveManager.musicOn) {
      return;
    }
    music = new SoundPlayer();
    music.play(path);
    music.setVolume(SaveManager.musicVolume);
    music.start();
  }

  public static void stopMusic() {
    if(music != null) {
      music.stop();
      music.release();
      music = null;
    }
    musicPath = null;
  }

  // turns the music on or off after the settings screen flipped SaveManager.musicOn
  public static void refresh() {
    // Saved first, because stopMusic clears musicPath.
    String path = musicPath;
    if(SaveManager.musicOn && path != null) {
      stopMusic();
      playMusic(path);
    } else if(!SaveManager.musicOn && music != null) {
      music.stop();
      music.release();
      music = null;
    }
  }

  public static void setMusicVolume(byte volume) {
    SaveManager.musicVolume = volume;
    if(music != null) {
      music.setVolume(volume);
    }
  }

  public static void playSound(String path, int loops) {
    if(!SaveManager.soundOn) {
      return;
    }
    // Only one effect plays at a time; a new one releases the one before it.
    if(sound != null) {
      sound.release();
    }
    sound = new SoundPlayer();
    sound.play(path);
    sound.setLoopCount(loops);
    sound.setVolume(SaveManager.soundVolume);
    sound.start();
  }

  public final void playEffect(int soundId) {
    // Effects share the id and path table with the music. An unknown id plays nothing.
    short i = GameData.indexOfByte(GameData.musicIds, soundId);
    if(i >= 0) {
      playSound(GameData.musicPaths[i], 1);
    }
  }

  /**
   * The caller owns the returned player and frees it with releaseSound. The result is null when
   * the id is unknown or sound is off.
   */
  public static SoundPlayer loadSound(short soundId) {
    short i = GameData.indexOfByte(GameData.musicIds, soundId);
    if(i < 0 || !SaveManager.soundOn) {
      return null;
    }
    SoundPlayer player = new SoundPlayer();
    player.play(GameData.musicPaths[i]);
    player.setLoopCount(1);
    player.setVolume(SaveManager.soundVolume);
    player.start();
    return player;
  }

  public static void releaseSound(SoundPlayer player) {
    // Accepts the null that loadSound can return.
    if(player != null) {
      player.stop();
      player.release();
    }
  }
}
