/*
 * Shows a money or item pickup that sits at a map position until the camera's collision rectangle
 * touches it. updateAll then credits the money or item, posts a scene message, takes the pickup
 * off Battle.dynamicMap and marks it collected. paintAll draws collected pickups with a "+amount"
 * label rising near the camera, and each pickup removes itself from activeEffects after its
 * animation. New effects go into pendingEffects through addPending, and flushPending moves them
 * into activeEffects and dynamicMap under the shared lock.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpriteEffect extends Actor2
{
	
	/**
	 * params[0] is the kind. For money, params[1] is the amount; for an item, params[1] is the
	 * item id and params[2] the amount. Any other kind keeps icon id 0.
	 */
	public SpriteEffect(short[] params, int x, int y)
	{
		layer = 2;
		
		kind = (byte) params[0];
		byte iconId = 0;
		
		if (kind == KIND_MONEY)
		{
			amount = params[1];
			iconId = 1;
		}
		else if (kind == KIND_ITEM)
		{
			itemId = params[1];
			amount = params[2];
			
			short index = GameData.indexOfShort(GameData.itemIds, itemId);			
			iconId = GameData.itemAvIconIds[index];
		}
		
		String spriteFileName = "/icon/" + GameData.avIconNames[GameData.indexOfByte(GameData.avIconIds, iconId)];
		sprite = Draw.loadSprite(null, spriteFileName, 1, false);
		sprite.setAnimId(0);
		sprite.setFrame(0);
		iconHeight = (byte) sprite.getBounds()[2];
		
		setPosition(x, y);
		state = PHASE_INITIAL;
	}
	
	public final void paint(Graphics g)
	{
		short drawX = 0;
		short drawY = 0;
		
		// An uncollected pickup is drawn at its own position. A collected one is anchored to the
		// camera and rises 1 pixel per paint while frames runs from 0 to 20, so it is drawn 21
		// times and removed on the next paint.
		if (state == PHASE_INITIAL)
		{
			drawX = x;
			drawY = y;			
		}
		else if (state == PHASE_COLLECTED)
		{
			String amountText = " +" + amount;
			
			if (frames <= 20)
			{
				drawX = (short) (SaveManager.camera.x - GameUtil.font.stringWidth(amountText) / 2);
				drawY = (short) (SaveManager.camera.getCenterY() - frames);
				frames++;
			}
			else
			{
				activeEffects.removeElement(this);
				return;
			}
			
			g.setColor(0xFFFFFF);
			g.drawString(amountText, drawX + iconHeight / 2, drawY - iconHeight / 2 - (GameUtil.fontHeight - iconHeight) / 2, Graphics.LEFT | Graphics.TOP);
		}					
		
		sprite.setPosition(drawX, drawY);
		sprite.paint(g);
		sprite.setMirrored(true);
	}
	
	/**
	 * Type -1 returns the frame-0 boxes of the current animation and is used for pickup and debug
	 * drawing; any other type returns null.
	 */
	public final short[] getRectOfType(int rectType)
	{
		short[] box = null;
	
		if (rectType == 1){
		}
		else if (rectType == -1)
		{
			box = sprite.getBoxesFor(sprite.getAnimId(), 0, 1);
		}
		
		return box;
	}
	
	public final short[] getBounds()
	{
		return sprite.getBounds();
	}
	
	public final void drawDebugBoxes(Graphics g)
	{
		g.setColor(0xFF0000);
		short[] box = getRectOfType(-1);
		g.drawRect (box[0], box[1],box[2], box[3]);
	}
	
	private boolean isState(byte phase)
	{
		if(state == phase)
		{
			return true;
		}
		else
		{
			return (false);
		}
	}
	
	/**
	 * Shifts drawing by the given offset around the loop and restores it afterwards; only
	 * collected effects are painted here.
	 */
	public static void paintAll (Graphics g,int x, int y)
	{
		g.translate(-x, -y);
		
		int iIndex = 0;
		
		while (iIndex < activeEffects.size ()) {
			SpriteEffect se = (SpriteEffect) activeEffects.elementAt (iIndex);
			if (se.isState(PHASE_COLLECTED)) {
				se.paint (g);
			}

			// an effect that removed itself in paint has moved the next one into this index
			if (iIndex < activeEffects.size() && activeEffects.elementAt(iIndex) == se) {
				iIndex++;
			}
		}

		g.translate(x, y);
	}
	
	/**
	 * Nothing is removed from activeEffects here, so index moves forward on every pass.
	 */
	public static void updateAll ()
	{
		short index = 0;
	
		while (index < activeEffects.size ()) {
			SpriteEffect s = (SpriteEffect) activeEffects.elementAt (index);

			if (s.isState(PHASE_INITIAL)) 
			{
				if (s.state == PHASE_INITIAL && GameUtil.intersects(SaveManager.camera.getRectOfType (1), s.getRectOfType (-1)))
				{
					if(s.kind == KIND_MONEY)
					{
						SaveManager.teamMoney += s.amount;
					}
					else if (s.kind == KIND_ITEM)
					{
						ItemInventory.addItem(s.itemId, s.amount);
					}
					
					String msg = "";
					if (s.kind == KIND_MONEY)
					{
						msg = "金钱";
					}
					else if (s.kind == KIND_ITEM)
					{
						short itemIndex = GameData.indexOfShort(GameData.itemIds, s.itemId);
						msg = GameData.itemNames[itemIndex];
					}
					msg +=" +"+s.amount;
					GameCanvas.instance.battle.scene.addMessage(msg, 0);
					
					Battle.dynamicMap.remove(s);
					s.state = PHASE_COLLECTED;
				}
			}
			index ++;
		}
	}
	
	
	/**
	 * Creation is deferred to a GroundItemTask on the shared TaskQueue.
	 */
	public static void spawn (short[] params,int originX,int originY,boolean findFreeSpot)
	{
		TaskQueue queue = TaskQueue.getInstance ();
		queue.enqueue (new GroundItemTask (params,originX, originY,findFreeSpot));
	}

	

	/**
	 * Replaces both lists without taking the lock.
	 */
	public static void reset ()
	{
		activeEffects = new Vector ();
		pendingEffects = new Vector ();
	}

	public static void flushPending ()
	{
		synchronized (lock) {

			if (pendingEffects.size () > 0) {
				for (int i = 0; i < pendingEffects.size (); i++) {
					SpriteEffect sp = (SpriteEffect) pendingEffects.elementAt (i);
					activeEffects.addElement (sp);
					Battle.dynamicMap.add (sp);
				}

				pendingEffects.removeAllElements ();
			}
		}
	}

	static void addPending (SpriteEffect sp)
	{
		synchronized (lock) {
			pendingEffects.addElement (sp);
		}
	}
	
	private byte state;
	private byte kind;
	private short itemId;
	private short amount;
	private byte frames = 0;
	private AnimatedSprite sprite;
	
	private byte iconHeight;
	
	private final static byte PHASE_INITIAL = 1;
	private final static byte PHASE_COLLECTED = 2;
	
	public final static byte KIND_MONEY = 1;
	public final static byte KIND_ITEM = 2;

	private static Vector activeEffects = new Vector();
    /**
     * Zero-length array used only as the monitor for pendingEffects access.
     */
    private static byte[] lock = new byte[0];
    private static Vector pendingEffects = new Vector();
}
