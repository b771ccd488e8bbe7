import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * This panel allows the player to upgrade their equipment.
 */
public final class UpgradePanel extends UiFrame {
	private AnimatedSprite backgroundAnim; 
	private AnimatedSprite levelAnim;
	private AnimatedSprite[] bulletAnims;
	private Image weaponImage;
	private Image arrowImage;
	private InfoPanel noteBox;
	private ActionButton remodelButton;
	private Equipment nextLevelItem;
	private int selectedIndex;
	/** Bounds of the weapon background box. */
	private int panelX, panelY, panelW, panelH;
	/** Coordinates of the currently selected preview image. */
	private int centerX, centerY;
	/** Coordinates of the upgrade progress bar. */
	private int proX, proY;
	private byte bulletIconSize;
	private int iconStartX, iconY, iconAreaW, iconAreaH;
	private int proLength;

	public UpgradePanel() {
		String data = GameData.lookupUiPos("rem");
		backgroundAnim = Draw.loadSprite(null, "/sys/ui_weabg.av", 2, true);
		backgroundAnim.setAnimId(2);
		levelAnim = Draw.loadSprite(null, "/sys/ui_wealv.av", 2, true);
		bulletAnims = new AnimatedSprite[3];
		for(byte i=0; i<bulletAnims.length; i++) {
			bulletAnims[i] = Draw.loadSprite(null, "/sys/ui_bullock.av", 2, true);
		}
		weaponImage = Draw.loadImage(null, "/sys/ui_wea_type_1.png", 2, true);
		arrowImage = Draw.loadImage(null, "/sys/ui_arrow_w.png", 2, true);
		panelX = getInnerLeft() + 2;
		panelY = getTitleBottom() + 3;
		panelW = GameUtil.getInt(data, "weaBgW");
		panelH = GameUtil.getInt(data, "weaBgH");
		centerX = GameUtil.getInt(data, "weaCenterX");
		centerY = GameUtil.getInt(data, "weaCenterY");
		proX = GameUtil.getInt(data, "weaProX");
		proY = GameUtil.getInt(data, "weaProY");
		bulletIconSize = GameUtil.readByte(data, "bulIconSize");
		// Three slots, each the icon plus 2 px padding per side; with bulIconSize 16 this gives 60
		// x 20.
		iconAreaW = (bulletIconSize+4)*3;
		iconAreaH = (bulletIconSize+4);
		iconStartX = centerX - iconAreaW/2;
		// Places the slot strip 5 px below the sum of anchors 1 and 3 of the background animation,
		// measured from the preview centre.
		iconY = centerY + backgroundAnim.getAnchors()[1] + backgroundAnim.getAnchors()[3] + 5;
		proLength = GameUtil.getInt(data, "proLength");
		int noteX = GameUtil.getInt(data, "noteX");
		int noteY = GameUtil.getInt(data, "noteY");
		int noteW = GameUtil.getInt(data, "noteW");
		int noteH = GameUtil.getInt(data, "noteH");
		noteBox = new InfoPanel(noteX, noteY, noteW, noteH);
		// Must run before the button is built and before the first paint, since it sets
		// nextLevelItem and the animation ids that paintContent reads.
		refreshInfo();
		int remBtnW = GameUtil.getInt(data, "remButtonW");
		int btnX = panelX + (panelW-remBtnW)/2;
		Image image = Draw.loadImage(null, "/sys/ui_item_bg_s.png", 2, true);
		// Centres the button vertically in the space left between the slot strip and the bottom of
		// the weapon box, using the item background image height as the button height.
		int btnY = iconY + iconAreaH + (panelY+panelH-iconY-iconAreaH-image.getHeight())/2;
		remodelButton = new ActionButton("改造", btnX, btnY, remBtnW);
	}

	public final void paintContent(Graphics g) {
		paintFrame(g);
		drawTitleBar(g, 7);
		drawBox(g, panelX, panelY, panelW, panelH);
		backgroundAnim.paintAt(g, centerX, centerY);
		levelAnim.paintAt(g, centerX, centerY);
		// The weapon sheet is one column of 10 equal frames, picked by iconIndex.
		GameUtil.drawFrame(g, weaponImage, weaponImage.getWidth(), weaponImage.getHeight()/10, SaveManager.teamEquips[selectedIndex].iconIndex, centerX, centerY, Graphics.VCENTER|Graphics.HCENTER);
		// ui_weabg动画每2帧走一帧
		if(GameCanvas.instance.frameCount % 2 == 0) {
			backgroundAnim.nextFrame(true);
		}
		drawWeaponStats(g, SaveManager.teamEquips[selectedIndex], nextLevelItem, proX, proY, proLength);
		if(selectedIndex > 0) {
			// Left and right arrows appear only when there is a previous or next equipment to move
			// to, and bob with the shared timer offset.
			GameUtil.drawFrame(g, arrowImage, arrowImage.getWidth()/2, arrowImage.getHeight(), 0, 
					panelX+5+GameCanvas.instance.arrowOffset, panelY+panelH/2, Graphics.VCENTER|Graphics.RIGHT);
		}
		if(selectedIndex < (SaveManager.teamEquips.length-1)) {
			GameUtil.drawFrame(g, arrowImage, arrowImage.getWidth()/2, arrowImage.getHeight(), 1, 
					panelX+panelW-5-GameCanvas.instance.arrowOffset, panelY+panelH/2, Graphics.VCENTER|Graphics.LEFT);
		}
		// Type 1 equipment has no part slots, so the slot strip is skipped for it.
		if(SaveManager.teamEquips[selectedIndex].kind != 1) {
			g.setColor(6514020);
			// Three nested rectangles draw a 2 px border round the slot strip.
			g.fillRect(iconStartX-2, iconY-2, iconAreaW+4, iconAreaH+4);
			g.setColor(4671816);
			g.fillRect(iconStartX-1, iconY-1, iconAreaW+2, iconAreaH+2);
			g.setColor(724490);
			g.fillRect(iconStartX, iconY, iconAreaW, iconAreaH);
			short[] partIds = Equipment.getBulletIds(SaveManager.teamEquips[selectedIndex]);
			short[] slotIds = Equipment.getUsableBullets(SaveManager.teamEquips[selectedIndex]);
			for(int i=0; i<partIds.length; i++) {
				short itemIndex = GameData.indexOfShort(GameData.itemIds, partIds[i]);
				drawIcon(g, GameData.itemIcons[itemIndex], iconStartX+2+(bulletIconSize+4)*i, iconY+2, Graphics.TOP|Graphics.LEFT, true);
				// A part already in the current slots gets no overlay. Otherwise the overlay uses
				// anim 1 if the next level adds the part, and anim 0 if it stays locked.
				if(!GameUtil.contains(slotIds, partIds[i])) {
					if(GameUtil.contains(Equipment.getUsableBullets(nextLevelItem), partIds[i])) {
						bulletAnims[i].setAnimId(1);
					} else {
						bulletAnims[i].setAnimId(0);
					}
					bulletAnims[i].paintAt(g, iconStartX+bulletIconSize/2+2+(bulletIconSize+4)*i, iconY+bulletIconSize/2+2);
					if(GameCanvas.instance.frameCount % 3 == 0) {
						bulletAnims[i].nextFrame(true);
					}
				}
			}
		}
		remodelButton.paint(g, true);
		noteBox.paint(g);
		drawBottomBar(g, (byte)1);
	}

	public final void handleKey(int key) {
		// Fire confirms just like the configured confirm key.
		if(key == KeyCodes.confirmKey || key == Canvas.FIRE) {
			if(SaveManager.teamEquips[selectedIndex].level < 3) {
				Equipment equip = SaveManager.teamEquips[selectedIndex];
				String warn = null;
				// The cost table for a kind is the hint string split on "|#|", one section per
				// current level; each row is type,value[,count].
				short costIndex = GameData.indexOfShort(GameData.weaponIds, equip.id);
				String[] hints = GameUtil.split(GameData.weaponUpgradeCosts[costIndex], "|#|");
				short[][] costs = GameUtil.parseTable(hints[equip.level], "|", ",");
				// Checks every requirement before anything is spent, so a failed check leaves
				// money and items untouched. Only types 1 and 2 are consumed; types 3 and 4 are
				// gates.
				for(int i=0; costs != null && i<costs.length; i++) {
					if(costs[i][0] == 1) {
						if(SaveManager.teamMoney < costs[i][1]) {
							warn = "金钱不足";
							break;
						}
					} else if(costs[i][0] == 2) {
						if(ItemInventory.countItem(costs[i][1]) < costs[i][2]) {
							warn = "材料不足";
							break;
						}	
					} else if(costs[i][0] == 3) {
						if(SaveManager.alreadyRescueCount < costs[i][1]) {
							warn = "基地人数不足";
							break;
						}
					} else if(costs[i][0] == 4) {
						if(!SaveManager.openRemSkill) {
							warn = "缺乏技术支持";
							break;
						}
					}
				}
				if(warn == null) {
					for(int i=0; costs != null && i<costs.length; i++) {
						if(costs[i][0] == 1) {
							SaveManager.teamMoney -= costs[i][1];
						} else if(costs[i][0] == 2) {
							ItemInventory.removeItem(costs[i][1], costs[i][2]);
						}
					}
					SaveManager.teamEquips[selectedIndex].upgrade();
					Alert.showTimed("改造成功", 500);
				} else {
					Alert.show(warn);
				}
			} else {
				Alert.show("已改造完全");
			}
		} else if(key == Canvas.LEFT || key == Canvas.RIGHT) {
			selectedIndex = Draw.stepIndex(selectedIndex, 0, SaveManager.teamEquips.length-1, key, false);
		} else if(key == KeyCodes.backKey) {
			fireCallback();
		}
		// Runs after every key, even unhandled ones, so the cost colours and counts stay current
		// after spending.
		refreshInfo();
	}

	private void refreshInfo() {
		Equipment equip =SaveManager.teamEquips[selectedIndex];
		// Setting empty text and clearing before the hint resets the box's previous content.
		noteBox.setTitle("");
		noteBox.clear();
		noteBox.setTitle(equip.name);
		StringBuffer sb = new StringBuffer();
		if(equip.level < 3) {
			String costHeader = "改造消耗：|";
			sb.append(costHeader);
			short costIndex = GameData.indexOfShort(GameData.weaponIds, equip.id);
			String[] hints = GameUtil.split(GameData.weaponUpgradeCosts[costIndex], "|#|");
			short[][] costs = GameUtil.parseTable(hints[equip.level], "|", ",");
			for(int i=0; costs != null && i<costs.length; i++) {
				if(costs[i][0] == 1) {
					String moneyNodeStart = "金钱：";
					sb.append(moneyNodeStart);
					String moneyValue = costs[i][1]+" / ";
					// Each requirement renders as "need / have"; a met requirement uses the muted
					// colour and an unmet one uses red. For example, a cost of 500 with 320 held
					// shows "500 / 320" in red.
					if(SaveManager.teamMoney >= costs[i][1]) {  
						String moneyColorEnd = "<0xb2a88c" + moneyValue + SaveManager.teamMoney + ">|";
						sb.append(moneyColorEnd);
					} else {
						String moneyColorEnd = "<0xF23131" + moneyValue + SaveManager.teamMoney + ">|";
						sb.append(moneyColorEnd);
					}
				} else if(costs[i][0] == 2) {
					short itemIndex = GameData.indexOfShort(GameData.itemIds, costs[i][1]);
					String itemNodeStart = "材料：" + GameData.itemNames[itemIndex] + " ";
					sb.append(itemNodeStart);
					String itemValue = costs[i][2]+" / ";
					if(ItemInventory.countItem(costs[i][1]) >= costs[i][2]) {
						String itemColorEnd = "<0xb2a88c" + itemValue + ItemInventory.countItem(costs[i][1]) + ">|";
						sb.append(itemColorEnd);
					} else {
						String itemColorEnd = "<0xF23131" + itemValue + ItemInventory.countItem(costs[i][1]) + ">|";
						sb.append(itemColorEnd);
					}
				} else if(costs[i][0] == 3) {
					String baseNodeStart = "基地人数：";
					sb.append(baseNodeStart);
					String baseValue = costs[i][1]+" / ";
					if(SaveManager.alreadyRescueCount >= costs[i][1]) {
						String baseColorEnd = "<0xb2a88c" + baseValue + SaveManager.alreadyRescueCount + ">|";
						sb.append(baseColorEnd);
					} else {
						String baseColorEnd = "<0xF23131" + baseValue + SaveManager.alreadyRescueCount + ">|";
						sb.append(baseColorEnd);
					}
				} else if(costs[i][0] == 4) {
					if(!SaveManager.openRemSkill) {
						String skillWarn = "<0xF23131缺乏技术支持>|";
						sb.append(skillWarn);
					}
				}
			}
		} else {
			sb.append("已改造完全。");
		}
		// "|" separates the lines of the note box, which is why each entry ends with it.
		noteBox.setText(sb.toString(), "|");
		backgroundAnim.setAnimId(SaveManager.teamEquips[selectedIndex].equipState);
		levelAnim.setAnimId(SaveManager.teamEquips[selectedIndex].level);
		// Rebuilds the next-level preview for the new selection.
		buildNextLevelItem();
		for(byte i=0; i<bulletAnims.length; i++) {
			// Restart the slot overlays so a newly selected item does not carry on mid-animation.
			bulletAnims[i].setFrame(0);
		}
	}

	/** 生成下一改造等级的装备预览，已改造完全时为null */
	private void buildNextLevelItem() {
		nextLevelItem = null;
		if(SaveManager.teamEquips[selectedIndex].level < 3) {
			nextLevelItem = Equipment.create(SaveManager.teamEquips[selectedIndex].id);
			// Replays upgrades on a new instance up to the current level, then adds one, giving
			// the stats at level+1.
			for(byte i=0; i<SaveManager.teamEquips[selectedIndex].level; i++) {
				nextLevelItem.upgrade();
			}
			nextLevelItem.upgrade();
		}
	}

}
