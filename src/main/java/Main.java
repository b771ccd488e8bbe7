import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class Main extends MIDlet {
  public static Main self;
  public static Display disp;

  protected final void startApp() {
    // startApp runs again after a pause; the canvas is only made once
    if(self != null) {
      disp.setCurrent(GameCanvas.instance);
      return;
    }
    self = this;
    disp = Display.getDisplay(this);
    // getAppProperty returns null when the descriptor has no storeUrl.
    Texts.storeUrl = getAppProperty("storeUrl");
    // Config comes first: ScoreManager's static init reads Config.rmsNames
    Config.load("/data/config.txt");
    GameData.loadUiPos();
    TaskQueue.init();
    disp.setCurrent(new GameCanvas());
  }

  protected final void pauseApp() {
  }

  public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    // Music stops before the MIDlet reports itself destroyed.
    GameCanvas.stopMusic();
    notifyDestroyed();
  }

  // opening the link closes the game
  public final void openURL(String url) {
    try {
      platformRequest(url);
    } catch (ConnectionNotFoundException e) {
      e.printStackTrace();
    }
    // The game closes even when platformRequest throws, so a failed link also ends the session.
    GameCanvas.stopMusic();
    notifyDestroyed();
  }
}
