/*
 * Shows a save or load screen with one box per Config.rmsCount slot, filled from SaveManager's
 * tables for the current mode. Up and down move the selection, and back fires the frame callback.
 * Confirm in save mode shows a progress dialog and queues a LoadTask with this page as its
 * callback, and call() removes the dialog. Confirm in load mode rebuilds the battle from the
 * selected slot. While the dialog is non-null, paint draws it on top and handleKey ignores every
 * key.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StorageReadPage extends UiFrame implements Callback {
   /**
    * With any other value, the title stays empty and confirm does nothing.
    */
   private byte mode;              // 0: save, 1: load
   private byte selectedIndex;
   private String title;
   private LoadingText progressDialog;
   private Image icon;
   private int textX;
   private int itemWidth;
   private int itemHeight;
   private int firstItemY;

   public StorageReadPage(byte mode) {
      this.mode = mode;
      this.title = "";
      if(mode == 0) {
         this.title = "存储记录";
      } else if(mode == 1) {
         this.title = "读取记录";
      }
      this.icon = Draw.loadImage(null, "/sys/ui_dl.png", -1, false);
      this.textX = getInnerLeft() + 5;
      // Shifting left by one doubles the inset, so the boxes keep the same margin on both sides.
      this.itemWidth = GameCanvas.instance.width - (this.textX << 1);
      // Two font lines, enough for a slot's title and its time.
      this.itemHeight = GameUtil.fontHeight << 1;
      // Centres the block of rmsCount boxes, each itemHeight tall with 5 px gaps, in the space
      // between the label and the bottom margin. For example, 3 slots of 40 px take 130 px in all.
      this.firstItemY = getLabelBottom() + (GameCanvas.instance.height - getLabelBottom() - getBottomMargin() - (this.itemHeight * Config.rmsCount + 5 * (Config.rmsCount - 1))) / 2;
   }

   public final void paintContent(Graphics g) {
      this.paintFrame(g);
      this.paintTitleBar(g);
      this.drawLabel(g, this.title);
      g.setColor(16777215);
      // Anchor 36 is BOTTOM | LEFT, so the mode name sits just above the first box.
      g.drawString(SaveManager.modeNames[SaveManager.getMode()], this.textX, this.firstItemY, 36);
      
      for(int i = 0; i < Config.rmsCount; ++i) {
         // Each slot is one box height plus a 5 px gap below the last. With 40 px boxes, slot 2
         // starts 90 px below slot 0.
         short offsetY = (short)((this.itemHeight + 5) * i);
         boolean selected = i == this.selectedIndex;
         drawSelectBox(g, this.textX, this.firstItemY + offsetY, this.itemWidth, this.itemHeight, selected);
         if(selected) {
            g.setColor(16777214);
         } else {
            g.setColor(7829367);
         }

         // An empty title marks an empty slot. Its single line is shifted down half a font height
         // to sit nearer the box's middle.
         if(SaveManager.slotTitles[SaveManager.getMode()][i].equals("")) {
            g.drawString("没有记录", GameCanvas.instance.width / 2, this.firstItemY + GameUtil.fontHeight / 2 + offsetY, 17);
         } else {
            g.drawString(SaveManager.slotTitles[SaveManager.getMode()][i], GameCanvas.instance.width / 2, this.firstItemY + offsetY, 17);
            g.drawString(SaveManager.slotTimes[SaveManager.getMode()][i], GameCanvas.instance.width / 2, this.firstItemY + GameUtil.fontHeight + offsetY, 17);
         }

         // A negative difficulty draws no icon. Otherwise the icon image is cut into frames one
         // third of its width, and the difficulty picks the frame.
         if(SaveManager.slotDifficulties[SaveManager.getMode()][i] >= 0) {
            GameUtil.drawFrame(g, this.icon, this.icon.getWidth() / 3, this.icon.getHeight(), 
                                    SaveManager.slotDifficulties[SaveManager.getMode()][i], 
                                    this.textX + 15, this.firstItemY + offsetY + this.itemHeight / 2 - 5, 6);
         }
      }

      this.drawBottomBar(g, (byte)2);
      if(this.progressDialog != null) {
         this.progressDialog.draw(g);
      }

   }

   public final void handleKey(int keyCode) {
      // While the progress dialog is showing, every key is ignored until call clears it.
      if(this.progressDialog == null) {
         if(keyCode == KeyCodes.confirmKey || keyCode == Canvas.FIRE || keyCode == Canvas.KEY_NUM3) {
            if(this.mode == 0) {
               this.progressDialog = new LoadingText("存储中");
               // The task receives only this page, and getSelectedIndex exposes which slot is
               // chosen.
               TaskQueue.getInstance().enqueue(new LoadTask(this));
               return;
            }

            // Confirming on an empty slot in load mode does nothing.
            if(this.mode == 1 && !SaveManager.slotTitles[SaveManager.getMode()][this.selectedIndex].equals("")) {
               GameCanvas canvas = GameCanvas.instance;
               // rebuild the battle scene and fill it from the chosen slot
               GameCanvas.state = 0;
               Battle.reset();
               // a load from the drive's death menu leaves the drive too
               DriveScreen.instance = null;
               canvas.battle = new Battle();
               // The slot is loaded into the new Battle before start runs, so the battle starts
               // from the loaded data.
               SaveManager.loadGame(this.selectedIndex);
               GameCanvas.state = 5;
               canvas.battle.start();
               canvas.pendingScreen = null;
               Draw.clearCache();
               ResourceCache.release();
               this.fireCallback();
               return;
            }
         } else if(keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
            // Keys 1 and 6 step the selection, clamped to the range 0 through rmsCount - 1.
            this.selectedIndex = (byte)Draw.stepIndex(this.selectedIndex, 0, Config.rmsCount - 1, keyCode, false);
            return;
         } else if(keyCode == KeyCodes.backKey) {
            this.fireCallback();
         }

      }
   }

   /**
    * Invoked by the queued task. Clearing the dialog stops it being drawn and lets keys through
    * again.
    */
   public final void call() {
      this.progressDialog = null;
   }

   static byte getSelectedIndex(StorageReadPage page) {
      return page.selectedIndex;
   }
}
