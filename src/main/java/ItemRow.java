import javax.microedition.lcdui.Graphics;

/** Draws a single row of the item table. */
final class ItemRow implements RowItem {
	private String label;
	private byte level;
    private final ItemList owner;

    public ItemRow(ItemList owner, String label, int level) {
        this.owner = owner;
        this.label = label;
        this.level = (byte)level;
    }

	public final short getType() {
		return 0;
	}

	public final String getLabel() {
		return null;
	}

	public final void draw(Graphics g, int x, int y, boolean selected) {
		ItemList.drawCell(g, x, y, ItemList.getLayout(owner).width, ItemList.getLayout(owner).height, selected);
		// Level 5 and above uses a different color
		int color = 15073280;
		if(level >= 5) {
			color = 959758;
		}
		Draw.drawText(g, label, x+10, y+(ItemList.getLayout(owner).height-GameUtil.fontHeight)/2, color, 1055008, Graphics.TOP | Graphics.LEFT);
		// Draws five pips from the right inset; pip i uses the filled image when level > i, so
		// level 3 lights three.
		for(byte i=0; i<5; i++) {
			// Pips are spaced by the off image height, with the fifth pip at the rightmost position.
			g.drawImage(UiFrame.pickImage(ItemList.getLevelOnImage(owner), ItemList.getLevelOffImage(owner), level > i), 
				ItemList.getLayout(owner).x+ItemList.getLayout(owner).rightInset-10-ItemList.getLevelOffImage(owner).getHeight()*(4-i), y+ItemList.getLayout(owner).height/2, Graphics.VCENTER | Graphics.RIGHT);
		}
	}

}
