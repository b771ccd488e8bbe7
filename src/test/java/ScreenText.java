import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The text a screen shows: a Graphics that paints into an off-screen 240x320 image and keeps
 * every string drawn, in order, a line each.
 */
final class ScreenText extends Graphics {
    /**
     * Everything drawn also reaches a real Graphics, so clip, colour and translate read back as
     * they would on screen.
     */
    private final Graphics g = Image.createImage(240, 320).getGraphics();
    private final StringBuffer text = new StringBuffer();

    // one frame of the game canvas
    static String shown() {
        ScreenText s = new ScreenText();
        // paint is called directly rather than through repaint, so the text is that of exactly one
        // frame and ready when this returns.
        GameCanvas.instance.paint(s);
        return s.text.toString();
    }

    // one frame of a page
    static String shown(UiFrame page) {
        ScreenText s = new ScreenText();
        page.paintContent(s);
        return s.text.toString();
    }

    // one frame of a screen shown in the canvas's place (the payment and profile forms)
    static String shown(Canvas canvas) throws Exception {
        // getDeclaredMethod looks only at the screen's own class, so that class must declare paint
        // itself; setAccessible lets a paint declared protected be called from here.
        java.lang.reflect.Method paint = canvas.getClass().getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        ScreenText s = new ScreenText();
        paint.invoke(canvas, s);
        return s.text.toString();
    }

    /**
     * Apart from the text-drawing methods, every method only forwards to the image's Graphics.
     */
    public void clipRect(int a0, int a1, int a2, int a3) { g.clipRect(a0, a1, a2, a3); }
    public void drawArc(int a0, int a1, int a2, int a3, int a4, int a5) { g.drawArc(a0, a1, a2, a3, a4, a5); }
    /**
     * A single char gets no newline, so chars drawn one after another join on one line.
     */
    public void drawChar(char a0, int a1, int a2, int a3) { text.append(a0); g.drawChar(a0, a1, a2, a3); }
    /**
     * Records a2 chars starting at offset a1; ("abcde", 1, 3) records "bcd".
     */
    public void drawChars(char[] a0, int a1, int a2, int a3, int a4, int a5) { text.append(a0, a1, a2); g.drawChars(a0, a1, a2, a3, a4, a5); }
    public void drawImage(Image a0, int a1, int a2, int a3) { g.drawImage(a0, a1, a2, a3); }
    public void drawLine(int a0, int a1, int a2, int a3) { g.drawLine(a0, a1, a2, a3); }
    public void drawRect(int a0, int a1, int a2, int a3) { g.drawRect(a0, a1, a2, a3); }
    public void drawRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) { g.drawRoundRect(a0, a1, a2, a3, a4, a5); }
    /**
     * Each string on a line of its own, so a test can match a whole entry by its trailing "\n".
     */
    public void drawString(String a0, int a1, int a2, int a3) { text.append(a0).append('\n'); g.drawString(a0, a1, a2, a3); }
    /**
     * The arguments are offset and length, not an end index: ("abcdef", 2, 3) records "cde".
     */
    public void drawSubstring(String a0, int a1, int a2, int a3, int a4, int a5) { text.append(a0.substring(a1, a1 + a2)).append('\n'); g.drawSubstring(a0, a1, a2, a3, a4, a5); }
    public void fillArc(int a0, int a1, int a2, int a3, int a4, int a5) { g.fillArc(a0, a1, a2, a3, a4, a5); }
    public void fillRect(int a0, int a1, int a2, int a3) { g.fillRect(a0, a1, a2, a3); }
    public void fillRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) { g.fillRoundRect(a0, a1, a2, a3, a4, a5); }
    public int getBlueComponent() { return g.getBlueComponent(); }
    public int getClipHeight() { return g.getClipHeight(); }
    public int getClipWidth() { return g.getClipWidth(); }
    public int getClipX() { return g.getClipX(); }
    public int getClipY() { return g.getClipY(); }
    public int getColor() { return g.getColor(); }
    public Font getFont() { return g.getFont(); }
    public int getGrayScale() { return g.getGrayScale(); }
    public int getGreenComponent() { return g.getGreenComponent(); }
    public int getRedComponent() { return g.getRedComponent(); }
    public int getStrokeStyle() { return g.getStrokeStyle(); }
    public int getTranslateX() { return g.getTranslateX(); }
    public int getTranslateY() { return g.getTranslateY(); }
    public void setClip(int a0, int a1, int a2, int a3) { g.setClip(a0, a1, a2, a3); }
    public void setColor(int a0) { g.setColor(a0); }
    public void setColor(int a0, int a1, int a2) { g.setColor(a0, a1, a2); }
    public void setFont(Font a0) { g.setFont(a0); }
    public void setGrayScale(int a0) { g.setGrayScale(a0); }
    public void setStrokeStyle(int a0) { g.setStrokeStyle(a0); }
    public void translate(int a0, int a1) { g.translate(a0, a1); }
    public void drawRegion(Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8) { g.drawRegion(a0, a1, a2, a3, a4, a5, a6, a7, a8); }
    public void drawRGB(int[] a0, int a1, int a2, int a3, int a4, int a5, int a6, boolean a7) { g.drawRGB(a0, a1, a2, a3, a4, a5, a6, a7); }
    public void fillTriangle(int a0, int a1, int a2, int a3, int a4, int a5) { g.fillTriangle(a0, a1, a2, a3, a4, a5); }
    public void copyArea(int a0, int a1, int a2, int a3, int a4, int a5, int a6) { g.copyArea(a0, a1, a2, a3, a4, a5, a6); }
    public int getDisplayColor(int a0) { return g.getDisplayColor(a0); }
}
