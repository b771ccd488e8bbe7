/*
 * Lets the player pick a team weapon and its bullet, in two states. In state 0, left and right
 * choose among SaveManager.teamEquips and confirm toggles the chosen weapon's equipState. In state
 * 1, left and right choose a usable bullet for a ranged weapon and confirm loads it. The
 * constructor reads the layout from the "equip" UI position config. handleKey updates SaveManager
 * and the camera's weapon, then refreshDisplay reloads the note box and animations, and
 * paintContent draws from the current state on every frame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WeaponEquipScreen extends UiFrame {
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	private int centerX;
	private int centerY;
	private int bulletStartX;
	private int bulletStartY;
	private int bulletsTotalWidth;
	private int bulletBoxSize;
	private int selectedIndex;
	private int selectedBullet;
	private int progressLength;
	private int progressX;
	private int progressY;
	private byte bulletIconSize;
	/**
	 * 0 while choosing a weapon and 1 while choosing a bullet; paintContent and handleKey branch
	 * on it.
	 */
	private byte state;
	private Image typeIcon;
	private Image arrowIcon;
	private AnimatedSprite weaponBgAnim;
	private AnimatedSprite levelAnim;
	private AnimatedSprite[] bulletAnims;
	private InfoPanel noteBox;

	public WeaponEquipScreen() {
		String cfg = GameData.lookupUiPos("equip");
		this.weaponBgAnim = Draw.loadSprite(null, "/sys/ui_weabg.av", 2, true);
		this.levelAnim = Draw.loadSprite(null, "/sys/ui_wealv.av", 2, true);
		this.bulletAnims = new AnimatedSprite[3];

		for (byte i = 0; i < this.bulletAnims.length; ++i) {
			this.bulletAnims[i] = Draw.loadSprite(null, "/sys/ui_bullock.av", 2, true);
		}

		this.typeIcon = Draw.loadImage(null, "/sys/ui_wea_type_1.png", 2, true);
		this.arrowIcon = Draw.loadImage(null, "/sys/ui_arrow_w.png", 2, true);
		// Opens on the weapon the camera holds, matched by id. With no weapon or no match,
		// selectedIndex stays 0.
		if (SaveManager.camera.getWeapon() != null) {
			for (byte i = 0; i < SaveManager.teamEquips.length; ++i) {
				if (SaveManager.teamEquips[i].id == SaveManager.camera.getWeapon().id) {
					this.selectedIndex = i;
					break;
				}
			}
		}

		this.panelX = this.getInnerLeft() + 2;
		this.panelY = this.getTitleBottom() + 3;
		this.panelWidth = GameUtil.getInt(cfg, "weaBgW");
		this.panelHeight = GameUtil.getInt(cfg, "weaBgH");
		this.centerX = GameUtil.getInt(cfg, "weaCenterX");
		this.centerY = GameUtil.getInt(cfg, "weaCenterY");
		this.progressX = GameUtil.getInt(cfg, "weaProX");
		this.progressY = GameUtil.getInt(cfg, "weaProY");
		this.bulletIconSize = GameUtil.readByte(cfg, "bulIconSize");
		// Three slots of bulletIconSize + 4 px each, matching the three lock sprites. An icon size
		// of 16 gives 20 px slots, a 60 px row and bulletStartX = centerX - 30.
		this.bulletsTotalWidth = (this.bulletIconSize + 4) * 3;
		this.bulletBoxSize = this.bulletIconSize + 4;
		this.bulletStartX = this.centerX - this.bulletsTotalWidth / 2;
		// The bullet row starts 5 px below the weapon background, offset by getAnchors()[1] +
		// getAnchors()[3] of its sprite.
		this.bulletStartY = this.centerY + this.weaponBgAnim.getAnchors()[1] + this.weaponBgAnim.getAnchors()[3] + 5;
		this.progressLength = GameUtil.getInt(cfg, "proLength");
		int noteX = GameUtil.getInt(cfg, "noteX");
		int noteY = GameUtil.getInt(cfg, "noteY");
		int noteW = GameUtil.getInt(cfg, "noteW");
		int noteH = GameUtil.getInt(cfg, "noteH");
		this.noteBox = new InfoPanel(noteX, noteY, noteW, noteH);
		// Fills the note box and animations for the starting weapon.
		this.refreshDisplay();
	}

	public final void paintContent(Graphics g) {
		this.paintFrame(g);
		this.drawTitleBar(g, 0);
		this.drawBox(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
		this.weaponBgAnim.paintAt(g, this.centerX, this.centerY);
		this.levelAnim.paintAt(g, this.centerX, this.centerY);
		// typeIcon is cut into ten equal rows; iconIndex picks the row, drawn centred (anchor 3)
		// on the weapon.
		GameUtil.drawFrame(g, this.typeIcon, this.typeIcon.getWidth(), this.typeIcon.getHeight() / 10, SaveManager.teamEquips[this.selectedIndex].iconIndex, this.centerX, this.centerY, 3);
		// The background animation advances only on even frame counts, so it runs at half the
		// frame rate.
		if (GameCanvas.instance.frameCount % 2 == 0) {
			this.weaponBgAnim.nextFrame(true);
		}

		this.drawWeaponStats(g, SaveManager.teamEquips[this.selectedIndex], null, this.progressX, this.progressY, this.progressLength);
		if (this.state == 0) {
			// Each side arrow appears only when there is another weapon in that direction,
			// matching the non-wrapping stepIndex in handleKey.
			if (this.selectedIndex > 0) {
				GameUtil.drawFrame(g, this.arrowIcon, this.arrowIcon.getWidth() / 2, this.arrowIcon.getHeight(), 0,
						this.panelX + 5 + GameCanvas.instance.arrowOffset, this.panelY + this.panelHeight / 2, 10);
			}

			if (this.selectedIndex < SaveManager.teamEquips.length - 1) {
				GameUtil.drawFrame(g, this.arrowIcon, this.arrowIcon.getWidth() / 2, this.arrowIcon.getHeight(), 1,
						this.panelX + this.panelWidth - 5 - GameCanvas.instance.arrowOffset, this.panelY + this.panelHeight / 2, 6);
			}
		}

		// Weapons of kind 1 have no bullet row, and down does not enter bullet selection for
		// them.
		if (SaveManager.teamEquips[this.selectedIndex].kind != 1) {
			g.setColor(6514020);
			g.fillRect(this.bulletStartX - 2, this.bulletStartY - 2, this.bulletsTotalWidth + 4, this.bulletBoxSize + 4);
			g.setColor(4671816);
			g.fillRect(this.bulletStartX - 1, this.bulletStartY - 1, this.bulletsTotalWidth + 2, this.bulletBoxSize + 2);
			g.setColor(724490);
			g.fillRect(this.bulletStartX, this.bulletStartY, this.bulletsTotalWidth, this.bulletBoxSize);
			short[] ids = Equipment.getBulletIds(SaveManager.teamEquips[this.selectedIndex]);
			short[] usableIds = Equipment.getUsableBullets(SaveManager.teamEquips[this.selectedIndex]);

			// ids must hold no more than three entries, since slot i uses bulletAnims[i]. Slot i's
			// icon sits at bulletStartX + 2 + (bulletIconSize + 4) * i, which is +2, +22 and +42
			// for size 16.
			for (int i = 0; i < ids.length; ++i) {
				short idx = GameData.indexOfShort(GameData.itemIds, ids[i]);
				drawIcon(g, GameData.itemIcons[idx], this.bulletStartX + 2 + (this.bulletIconSize + 4) * i, this.bulletStartY + 2, 20, true);
				// bullets that cannot be used yet get a lock overlay
				if (!GameUtil.contains(usableIds, ids[i])) {
					// The lock sprite is centred on the slot, bulletIconSize / 2 + 2 px in from
					// the slot's corner.
					this.bulletAnims[i].paintAt(g, this.bulletStartX + this.bulletIconSize / 2 + 2 + (this.bulletIconSize + 4) * i, this.bulletStartY + this.bulletIconSize / 2 + 2);
				}
			}

			// selectedBullet indexes the list from getUsableBullets, which also bounds the right
			// arrow; the marker goes on that bullet's slot in ids.
			if (this.state == 1) {
				this.drawFocusMarkers(g, this.bulletStartX + this.bulletIconSize / 2 + 2 + (this.bulletIconSize + 4) * GameData.indexOfShort(ids, usableIds[this.selectedBullet]), this.bulletStartY + this.bulletIconSize / 2 + 2, this.bulletIconSize,
						this.bulletIconSize);
				if (this.selectedBullet > 0) {
					GameUtil.drawFrame(g, this.arrowIcon, this.arrowIcon.getWidth() / 2, this.arrowIcon.getHeight(), 0,
							this.bulletStartX - 5 + GameCanvas.instance.arrowOffset, this.bulletStartY + this.bulletBoxSize / 2, 10);
				}

				if (this.selectedBullet < usableIds.length - 1) {
					GameUtil.drawFrame(g, this.arrowIcon, this.arrowIcon.getWidth() / 2, this.arrowIcon.getHeight(), 1,
							this.bulletStartX + this.bulletsTotalWidth + 5 - GameCanvas.instance.arrowOffset, this.bulletStartY + this.bulletBoxSize / 2, 6);
				}
			}
		}

		this.noteBox.paint(g);
		this.drawBottomBar(g, (byte) 2);
	}

	public final void handleKey(int key) {
		if (this.state == 0) {
			// Confirm toggles equipState between 2 and 1. Clearing the team's current weapon
			// equips the first weapon that findEquipped returns for selectedIndex + 1. If there is
			// none, a message is logged and the team is left unarmed.
			if (key == KeyCodes.confirmKey || key == Canvas.FIRE) {
				if (SaveManager.teamEquips[this.selectedIndex].equipState == 2) {
					SaveManager.teamEquips[this.selectedIndex].equipState = 1;
					// A weapon needs replacing on the camera only when the camera is holding it;
					// otherwise only its state changes.
					if (SaveManager.teamEquips[this.selectedIndex].equals(SaveManager.camera.getWeapon())) {
						SaveManager.camera.unequipWeapon();
						Equipment[] equipped;
						if ((equipped = Equipment.findEquipped(this.selectedIndex + 1)) != null) {
							SaveManager.camera.equipWeapon(equipped[0]);
						} else {
							System.out.println("没有处于已装备状态的武器。");
						}
					}
				} else {
					// Equipping makes the selected weapon the camera's weapon directly.
					SaveManager.teamEquips[this.selectedIndex].equipState = 2;
					SaveManager.camera.equipWeapon(SaveManager.teamEquips[this.selectedIndex]);
				}
			} else if (key == Canvas.LEFT || key == Canvas.RIGHT) {
				// Left and right step through the weapons without wrapping.
				this.selectedIndex = Draw.stepIndex(this.selectedIndex, 0, SaveManager.teamEquips.length - 1, key, false);
			} else if (key == Canvas.DOWN) {
				if (SaveManager.teamEquips[this.selectedIndex].kind != 1) {
					// Entering bullet selection casts the weapon to RangedWeapon and puts the
					// cursor on its current bullet's position in the usable list.
					this.selectedBullet = GameData.indexOfShort(Equipment.getUsableBullets(SaveManager.teamEquips[this.selectedIndex]), ((RangedWeapon) SaveManager.teamEquips[this.selectedIndex]).getBulletId());
					this.state = 1;
				}
			} else if (key == KeyCodes.backKey) {
				this.fireCallback();
			}
		} else if (this.state == 1) {
			// In bullet selection, confirm loads the chosen usable bullet, and up or back
			// returns to weapon selection.
			short[] usableIds = Equipment.getUsableBullets(SaveManager.teamEquips[this.selectedIndex]);
			if (key == KeyCodes.confirmKey || key == Canvas.FIRE) {
				((RangedWeapon) SaveManager.teamEquips[this.selectedIndex]).setBulletId(usableIds[this.selectedBullet]);
			} else if (key == Canvas.LEFT || key == Canvas.RIGHT) {
				this.selectedBullet = Draw.stepIndex(this.selectedBullet, 0, usableIds.length - 1, key, false);
			} else if (key == Canvas.UP || key == KeyCodes.backKey) {
				this.state = 0;
			}
		}

		// Runs after every key, handled or not, so the note box and both animations follow
		// selectedIndex and equipState.
		this.refreshDisplay();
	}

	private void refreshDisplay() {
		this.noteBox.clear();
		this.noteBox.setTitle(SaveManager.teamEquips[this.selectedIndex].name);
		this.noteBox.setText(SaveManager.teamEquips[this.selectedIndex].description, "|");
		// The background animation id is the weapon's equipState, so toggling equip with confirm
		// changes the background on the next paint.
		this.weaponBgAnim.setAnimId(SaveManager.teamEquips[this.selectedIndex].equipState);
		this.levelAnim.setAnimId(SaveManager.teamEquips[this.selectedIndex].level);
	}
}
