import javax.microedition.lcdui.Graphics;

/**
 * The owner of a LoadingScreen: onLoaded runs on the loader thread, onFinished once 100% has
 * been shown, and paint draws the backdrop when the loading screen asks for it.
 */
public interface Updatable {
    void paint(Graphics g);

    void onLoaded();

    void onFinished();
}
