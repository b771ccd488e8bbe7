/*
 * Shows a shop screen in one of two modes: type 1 pages through a fixed row of weapons, and type 3
 * shows items in a scrollable list. The constructor chooses the stock by matching the shop level
 * and that shop's record flag against the static config that loadShopData reads from a text file,
 * so loadShopData must run before any panel is built. Keys move the selection, then open a buy
 * dialog whose confirm takes the money and hands the goods to the team, and refreshInfo keeps the
 * description and status text in step. The static ownedRecords table holds one flag per shop type
 * and level, and save and load write it to and read it from the save stream.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopPanel extends UiFrame {
	/**
	 * Chooses the mode: 1 builds the weapon pages and 3 builds the item list, and every paint, key
	 * and price branch tests this value.
	 */
	private byte shopType; // 商铺类型
	private byte shopLevel; // 商铺级别
	/**
	 * Set by refreshInfo together with statusColor, and drawn near the right end of the money bar.
	 */
	private String statusText; // 是否拥有该物品
	private int statusColor; // 文本颜色
	/**
	 * Time of the last direction press in the buy dialog; 0 means no key is being held, which
	 * turns off the repeat check in paintContent.
	 */
	private long lastKeyTime; // 最后按键的时间

	private InfoPanel infoPanel; // 描述区信息
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	/**
	 * The money bar starts 12 pixels below the panel top and is centred across the screen: a
	 * 240-pixel screen with contentX 10 gives a width of 220.
	 */
	private int contentX;
	private int contentY;
	private int contentWidth;
	private int contentHeight;

	private BubbleAnim buyBox;
	private Image arrowImage; // 数量箭头
	/**
	 * While true, handleKey sends every key to the buy dialog and paintContent draws the dialog
	 * over the page.
	 */
	private boolean buying;// 是否在购买
	/**
	 * Clamped by adjustBuyCount to what the team's money can pay for, and set back to 0 when the
	 * dialog closes.
	 */
	private int buyCount; // 购买的数量
	private int buyX; // 起点坐标
	private int buyHeight; // 对话框高度
	private int buyY; // 起点坐标
	private int buyWidth; // 对话宽度

	// 武器
	private AnimatedSprite weaponBg; // 武器背景
	private AnimatedSprite busAnim; // 公交车
	private AnimatedSprite[] bulletLockAnims; // 子弹锁定
	private Image weaponTypeImage; // 武器种类
	private Image arrowWImage; // 箭头
	/**
	 * Filled in the constructor from one matching config row, and indexed by selectedIndex in
	 * paintContent, getPrice and refreshInfo, so a weapon shop needs at least one entry.
	 */
	private Equipment[] weapons; // 当前商店可以购买的武器
	private int selectedIndex; // 当前选中的武器
	private int weaCenterX; // 武器中心
	private int weaCenterY; // 点坐标
	private int proX; // 属性坐标
	private int proY; // 属性坐标
	private byte bulIconSize; // 子弹尺寸
	private int bulX; // 子弹坐标
	private int bulY; // 子弹坐标
	/**
	 * The box has room for three icons, each with 2 pixels of space on every side; for bulIconSize
	 * 16 it is 60 by 20.
	 */
	private int bulBoxWidth; // 子弹框的尺寸
	private int bulBoxHeight; // 子弹框的尺寸
	private int proLength; // 进度条的尺寸

	// 列表Item
	private ItemList shopList; // 商品列表

	// 商铺的存货记录
	private static byte[][] ownedRecords; // [i][0] 商铺类型, [1] 商铺级别, [2] 状态

	// 商铺的武器配置
	private static byte[] weaponShopLevels; // 商铺级别
	private static byte[] weaponShopFlags; // 对应的记录状态
	private static short[][] weaponIds; // 武器编号

	// 商铺的道具配置
	private static byte[] itemShopLevels; // 商铺级别
	private static byte[] itemShopFlags; // 对应的记录状态
	private static short[][] itemIds; // 道具编号

	// 商铺构造
	public ShopPanel(int shopType, int shopLevel) {
		// Every position and size read below is looked up by key in this layout string.
		final String layout = GameData.lookupUiPos("shop");
		this.shopType = (byte) shopType;
		this.shopLevel = (byte) shopLevel;
		// 坐标
		panelX = getInnerLeft() + 2; // 起点x
		panelY = getTitleBottom() + 3; // 起点y坐标
		panelWidth = GameUtil.getInt(layout, "panBgW"); // 描述区宽度
		panelHeight = GameUtil.getInt(layout, "panBgH"); // 描述区高度
		contentX = panelX;
		contentY = panelY + 12;
		contentWidth = (GameCanvas.instance.width - (contentX << 1));
		contentHeight = 13;

		int desX = GameUtil.getInt(layout, "noteX"); // 描述区坐标
		int desY = GameUtil.getInt(layout, "noteY"); // 描述区坐标
		int desWidth = GameUtil.getInt(layout, "noteW"); // 描述区宽度
		int desHeight = GameUtil.getInt(layout, "noteH"); // 描述区高度

		// 数量箭头资源
		arrowImage = Draw.loadImage(null, "/sys/ui_countarrow.png", 2, true);

		// [购买列表]的尺寸
		buyX = 15;
		buyHeight = GameUtil.fontHeight * 7;
		// Centres the seven-line dialog vertically, and buyWidth leaves a 15-pixel margin on each
		// side, so a 240-pixel screen gives 210.
		buyY = (GameCanvas.instance.height - buyHeight) / 2;
		buyWidth = (GameCanvas.instance.width - (buyX << 1));

		// 初始化武器商店
		if (shopType == 1) {
			weaponBg = Draw.loadSprite(null, "/sys/ui_weabg.av", 2, true);
			weaponBg.setAnimId(3);

			busAnim = Draw.loadSprite(null, "/sys/ui_shop_bus.av", 2, true); // 公交车
			bulletLockAnims = new AnimatedSprite[3];
			for (byte i = 0; i < bulletLockAnims.length; i++) {
				bulletLockAnims[i] = Draw.loadSprite(null, "/sys/ui_bullock.av", 2, true);
			}

			weaponTypeImage = Draw.loadImage(null, "/sys/ui_wea_type_1.png", 2, true);
			arrowWImage = Draw.loadImage(null, "/sys/ui_arrow_w.png", 2, true);
			weaCenterX = GameUtil.getInt(layout, "weaCenterX");
			weaCenterY = GameUtil.getInt(layout, "weaCenterY");
			proX = GameUtil.getInt(layout, "weaProX"); // 属性条x坐标
			proY = GameUtil.getInt(layout, "weaProY"); // 属性条y坐标
			bulIconSize = GameUtil.readByte(layout, "bulIconSize"); // 子弹尺寸
			bulBoxWidth = ((bulIconSize + 4) * 3); // 子弹后面框的尺寸
			bulBoxHeight = (bulIconSize + 4); // 子弹后面框的尺寸
			// Centres the bullet box under the weapon, and bulY puts it 5 pixels below the weapon
			// background by adding the sprite's anchor values at indexes 1 and 3 to its centre y.
			bulX = weaCenterX - (bulBoxWidth / 2); // 子弹坐标
			bulY = weaCenterY + weaponBg.getAnchors()[1] + weaponBg.getAnchors()[3] + 5; // 子弹坐标
			proLength = GameUtil.getInt(layout, "proLength"); // 属性条的长度

			// 配置当前需要购买的武器
			for (byte i = 0; i < weaponShopLevels.length; i++) {
				// Only the first row whose level matches and whose flag equals this shop's current
				// record flag is used, and the break skips the rest, so changing a shop's flag
				// through setRecordFlag changes the stock of panels built after that.
				if (weaponShopLevels[i] == this.shopLevel && weaponShopFlags[i] == getRecordFlag(this.shopType, this.shopLevel)) {
					// 当前商铺可以购买的武器编号
					for (byte j = 0; weaponIds[i] != null && j < weaponIds[i].length; j++) {
						// Ids become Equipment entries in config order, which is also the
						// left-to-right paging order.
						weapons = Equipment.append(weapons, Equipment.create(weaponIds[i][j]));
					}
					break;
				}
			}
		}
		// 初始化道具商店
		else if (shopType == 3) {
			byte iconSize = GameUtil.readByte(layout, "iconSize");
			// The list fills the panel below the money bar with 10-pixel insets: its height is the
			// panel height minus the bar's offset, the bar itself and two 10-pixel gaps.
			shopList = new ItemList((byte) 2, panelX + 10, contentY + contentHeight + 10, panelWidth - 20, panelHeight - (contentY - panelY + contentHeight + 10) - 10, 8, iconSize, 3);
			if (shopList != null) {
				shopList.clear();
				for (byte i = 0; i < itemShopLevels.length; i++) {
					if (itemShopLevels[i] == this.shopLevel && itemShopFlags[i] == getRecordFlag(this.shopType, this.shopLevel)) {
						// 当前商铺可以购买的道具编号
						for (byte j = 0; itemIds[i] != null && j < itemIds[i].length; j++) {
							short itemIndex;
							// Ids missing from GameData.itemIds are printed and skipped, so the
							// list can hold fewer entries than the config row.
							if ((itemIndex = GameData.indexOfShort(GameData.itemIds, itemIds[i][j])) >= 0) {
								shopList.addItem(0, itemIds[i][j], 1, GameData.itemNames[itemIndex], GameData.itemIcons[itemIndex], null);
							} else {
								System.out.println("不存在的道具编号:" + itemIds[i][j]);
							}
						}

						// 加入随身小店的物品
						addOwnedItems();
						break;
					}
				}
			}
		}
		// 初始化描述区
		infoPanel = new InfoPanel(desX, desY, desWidth, desHeight);
		// Runs last because it reads weapons or shopList, which the branches above fill.
		refreshInfo(); // 刷新描述区
	}

	// 绘制
	public final void paintContent(Graphics g) {
		// 页面框体
		paintFrame(g);
		drawTitleBar(g, 6);

		// 面板
		drawBox(g, panelX, panelY, panelWidth, panelHeight);

		// 金钱
		g.setColor(7698294);
		g.fillRect(contentX, contentY, contentWidth, contentHeight);
		drawMoney(g, SaveManager.teamMoney, contentX + 10, contentY + contentHeight, 36);
		Draw.drawText(g, statusText, contentX + contentWidth - 5, contentY + contentHeight, statusColor, 0, 40);

		// 武器商店绘制方式
		if (shopType == 1) {
			weaponBg.paintAt(g, weaCenterX, weaCenterY);
			// The type image holds 10 frames stacked vertically, and iconIndex picks one.
			GameUtil.drawFrame(g, weaponTypeImage, weaponTypeImage.getWidth(), weaponTypeImage.getHeight() / 10, weapons[selectedIndex].iconIndex, weaCenterX, weaCenterY,
					Graphics.HCENTER | Graphics.VCENTER); // 武器种类

			busAnim.paintAt(g, weaCenterX, weaCenterY); // 公交车
			// The price is drawn only while the team does not own the weapon, which matches
			// handleKey's refusal to sell a weapon that is already owned.
			if (!Equipment.hasWeapon(SaveManager.teamEquips, weapons[selectedIndex].id)) {
				Draw.drawValue(g, (byte) 1, weapons[selectedIndex].price, weaCenterX + 10, weaCenterY - 24, Graphics.TOP | Graphics.LEFT);
			}

			// Advancing only on even frame counts runs the background animation at half the frame
			// rate.
			if (GameCanvas.instance.frameCount % 2 == 0) {
				weaponBg.nextFrame(true);
			}
			drawWeaponStats(g, weapons[selectedIndex], null, proX, proY, proLength); // 武器属性
			// The arrow image holds two frames side by side; frame 0 is drawn at the left edge
			// only when a previous weapon exists, and frame 1 at the right edge only when a next
			// one exists.
			if (selectedIndex > 0) {
				GameUtil.drawFrame(g, arrowWImage, arrowWImage.getWidth() / 2, arrowWImage.getHeight(), 0, panelX + 5 + GameCanvas.instance.arrowOffset, panelY + panelHeight / 2, Graphics.RIGHT
						| Graphics.VCENTER);
			}
			if (selectedIndex < weapons.length - 1) {
				GameUtil.drawFrame(g, arrowWImage, arrowWImage.getWidth() / 2, arrowWImage.getHeight(), 1, panelX + panelWidth - 5 - GameCanvas.instance.arrowOffset, panelY + panelHeight / 2,
						Graphics.LEFT | Graphics.VCENTER);
			}
			// Weapons of kind 1 get no bullet box; for the others, three nested rectangles draw a
			// bordered frame and then the bullet icons.
			if (weapons[selectedIndex].kind != 1) {
				// 子弹的背面
				g.setColor(6514020);
				g.fillRect(bulX - 2, bulY - 2, bulBoxWidth + 4, bulBoxHeight + 4);
				g.setColor(4671816);
				g.fillRect(bulX - 1, bulY - 1, bulBoxWidth + 2, bulBoxHeight + 2);
				g.setColor(724490);
				g.fillRect(bulX, bulY, bulBoxWidth, bulBoxHeight);

				// 子弹图标
				short[] bullets = Equipment.getBulletIds(weapons[selectedIndex]);
				short[] usableIds = Equipment.getUsableBullets(weapons[selectedIndex]);
				// Slot i starts 2 + (bulIconSize + 4) * i pixels into the box, so with size 16 the
				// third slot starts 42 pixels in; the box and bulletLockAnims have three slots
				// each, so a weapon is expected to list at most three bullets.
				for (int i = 0; i < bullets.length; i++) {
					short itemIndex = GameData.indexOfShort(GameData.itemIds, bullets[i]);
					drawIcon(g, GameData.itemIcons[itemIndex], bulX + 2 + (bulIconSize + 4) * i, bulY + 2, Graphics.LEFT | Graphics.TOP, true);
					// Bullets missing from the usable list get a lock sprite centred on their
					// slot.
					if (!GameUtil.contains(usableIds, bullets[i])) {
						// 未解锁的子弹画锁
						bulletLockAnims[i].paintAt(g, bulX + bulIconSize / 2 + 2 + (bulIconSize + 4) * i, bulY + bulIconSize / 2 + 2);
					}
				}
			}
		}
		// 道具商店绘制方式
		else if (shopType == 3) {
			shopList.paint(g);
		}

		// 描述区
		infoPanel.paint(g);

		drawBottomBar(g, (byte) 2);

		// 购买界面
		if (buying) {
			buyBox.paint(g);
			// The dialog text waits until the bubble animation has finished, and handleKey ignores
			// keys until then as well.
			if (buyBox.isFinished()) {
				g.setColor(0xffffff);
				// 标题
				g.drawString("购买", buyX + buyWidth / 2, buyY, Graphics.TOP | Graphics.HCENTER);

				// 分隔线
				g.drawLine(buyX + 5, buyY + GameUtil.fontHeight, buyX + buyWidth - 5, buyY + GameUtil.fontHeight);

				// 名字,单价,数量,总价
				int textY = buyY + GameUtil.fontHeight + 3;
				int textX = buyX + 10;

				g.drawString("购买", textX, textY, Graphics.TOP | Graphics.LEFT);
				g.drawString("单价", textX, textY + GameUtil.fontHeight, Graphics.TOP | Graphics.LEFT);
				g.drawString("数量", textX, textY + (GameUtil.fontHeight << 1), Graphics.TOP | Graphics.LEFT);
				g.drawString("总价", textX, textY + GameUtil.fontHeight * 3, Graphics.TOP | Graphics.LEFT);

				// 购买物品 对应总价 数量 名字
				textX = textX + (GameUtil.charWidth << 2);
				g.setColor(0x24fe00);

				// 购买
				String name = null;
				if (shopType == 1) {
					name = weapons[selectedIndex].name;
				} else if (shopType == 3) {
					name = shopList.getSelectedName();
				}
				g.drawString(name, textX, textY, Graphics.TOP | Graphics.LEFT);
				g.setColor(0xffff00);

				// 单价
				g.drawString("" + getPrice(), textX, textY + GameUtil.fontHeight, Graphics.TOP | Graphics.LEFT);
				// 数量
				g.drawString("" + buyCount, textX, textY + (GameUtil.fontHeight << 1), Graphics.TOP | Graphics.LEFT);

				// 总价
				g.drawString("" + buyCount * getPrice(), textX, textY + GameUtil.fontHeight * 3, Graphics.TOP | Graphics.LEFT);

				// 菜单选项
				Draw.drawSoftKeys(g, "\u786e\u8ba4", "\u8fd4\u56de", buyX + 5, buyY + buyHeight - 1, buyX + buyWidth - 5, buyY + buyHeight - 1);

				// 为道具数量左右移动绘制小箭头
				if (shopType == 3) {
					GameUtil.drawFrame(g, arrowImage, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, textX - 2 - GameCanvas.instance.arrowOffset, textY + (GameUtil.fontHeight << 1) + GameUtil.fontHeight / 2,
							Graphics.RIGHT | Graphics.VCENTER);
					GameUtil.drawFrame(g, arrowImage, arrowImage.getWidth() / 2, arrowImage.getHeight(), 1, textX + GameUtil.font.stringWidth("" + buyCount) + 2 + GameCanvas.instance.arrowOffset,
							textY + (GameUtil.fontHeight << 1) + GameUtil.fontHeight / 2, Graphics.LEFT | Graphics.VCENTER);

					// Key repeat: a direction key pressed through handleKey and held for 300 ms or
					// more changes the count once on every painted frame, and releasing all four
					// keys clears lastKeyTime.
					if (lastKeyTime != 0) {
						int heldKey = -1;
						// 左键减少
						if (GameCanvas.isKeyDown(Canvas.LEFT)) {
							heldKey = Canvas.LEFT;
						}
						// 右键增加
						else if (GameCanvas.isKeyDown(Canvas.RIGHT)) {
							heldKey = Canvas.RIGHT;
						}
						// 上键增加
						else if (GameCanvas.isKeyDown(Canvas.UP)) {
							heldKey = Canvas.UP;
						}
						// 下键减少
						else if (GameCanvas.isKeyDown(Canvas.DOWN)) {
							heldKey = Canvas.DOWN;
						}

						// 按住方向键超过300毫秒时连续调整数量
						if (heldKey != -1) {
							// If lastKeyTime was set at 1000 ms, frames painted before 1300 ms
							// leave the count alone, and from then on each frame steps it once.
							if (System.currentTimeMillis() - lastKeyTime >= 300) {
								adjustBuyCount();
								return;
							}
						} else {
							lastKeyTime = 0;
						}
					}
				}
			}
		}
	}

	// 根据按键调整购买数量
	private void adjustBuyCount() {
		// 左键减少
		if (GameCanvas.isKeyDown(Canvas.LEFT)) {
			// Only the first held key in the order left, right, up, down counts: left and right
			// step by 1, up and down by 10.
			buyCount--;
		}
		// 右键增加
		else if (GameCanvas.isKeyDown(Canvas.RIGHT)) {
			buyCount++;
		}
		// 上键增加
		else if (GameCanvas.isKeyDown(Canvas.UP)) {
			buyCount += 10;
		}
		// 下键减少
		else if (GameCanvas.isKeyDown(Canvas.DOWN)) {
			buyCount -= 10;
		}

		// Values below 1 become 1 and values above the affordable count become that count.
		// Example: with money 250 and price 30 the cap is 8 by integer division, so pressing up
		// from 5 gives 15 and then 8.
		if (buyCount <= 0) {
			buyCount = 1;
		} else {
			if (buyCount > SaveManager.teamMoney / getPrice()) {
				buyCount = SaveManager.teamMoney / getPrice();
			}
		}
	}

	// 处理按键
	public final void handleKey(int keyCode) {
		// 处在购买状态
		if (buying) {
			// 等待动画完成
			if (buyBox.isFinished()) {
				// Confirm or fire buys and back cancels; after either one, the count is reset and
				// the dialog closes.
				if (keyCode == KeyCodes.confirmKey || keyCode == Canvas.FIRE || keyCode == KeyCodes.backKey) {
					if (keyCode == KeyCodes.confirmKey || keyCode == Canvas.FIRE) {
						// The money is taken before the goods are added; a weapon purchase keeps
						// buyCount at 1, because only the item shop adjusts the count.
						SaveManager.teamMoney -= (getPrice() * buyCount); // 买
						StringBuffer sb = new StringBuffer();
						sb.append("获得 ");

						// 武器商店处理
						if (shopType == 1) {
							// A weapon is added as a single piece, and refreshInfo then switches
							// the status text and bus animation to owned.
							Equipment.addToTeam(weapons[selectedIndex]);
							sb.append(weapons[selectedIndex].name);
							refreshInfo(); // 刷新描述区
						}
						// 道具商店处理
						else if (shopType == 3) {
							// An item purchase adds the full buyCount to the inventory and shows
							// it in the message.
							ItemInventory.addItem(shopList.getSelectedId(), buyCount);
							sb.append(shopList.getSelectedName());
							sb.append("x" + buyCount);
							refreshInfo(); // 刷新描述区
						}
						Alert.show(sb.toString());
					}

					// 归零
					buyCount = 0;
					buyBox.close();
					buying = false;
				} else if (keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT || keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
					// 处理道具购买界面的数量左右移动处理
					if (shopType == 3) {
						// 调整购买数量
						adjustBuyCount();
						lastKeyTime = System.currentTimeMillis();
					}
				}
			}
			// Every key is used up while the dialog is open, even before its animation finishes.
			return;
		}

		// 物品购买
		if (keyCode == KeyCodes.confirmKey || keyCode == Canvas.FIRE) {
			// A weapon the team already owns cannot be bought again, and the toast reports that it
			// is out of stock.
			if (shopType == 1 && Equipment.hasWeapon(SaveManager.teamEquips, weapons[selectedIndex].id)) {
				Alert.showToast("没有库存了！");
				return;
			}
			// Opening the dialog needs enough money for one unit, and the count starts at 1.
			if (SaveManager.teamMoney >= getPrice()) {
				// 购买操作
				buyCount = 1;
				buyBox = new BubbleAnim(3, buyX, buyY, buyWidth, buyHeight, 3);
				buying = true;
			} else {
				Alert.showToast("金钱不足");
			}
		}
		// 方向键
		else if (keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT || keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
			// 武器商店方向键处理
			if (shopType == 1) {
				if (keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT) {
					// Up and down do nothing in the weapon shop; left and right move selectedIndex
					// and keep it within 0 to weapons.length - 1.
					selectedIndex = Draw.stepIndex(selectedIndex, 0, weapons.length - 1, keyCode, false);
				}
			}
			// 道具商店方向键处理
			else if (shopType == 3) {
				shopList.handleKey(keyCode, false);
			}

			// Runs after any direction key, even one that did not move the selection.
			refreshInfo(); // 刷新描述区
		} else if (keyCode == KeyCodes.backKey) {
			fireCallback(); // 返回
		}
	}

	// 获取当前商品的价格
	private int getPrice() {
		int price = 0;
		// 武器
		if (shopType == 1) {
			// 武器的价格
			price = weapons[selectedIndex].price;
		}
		// 道具
		else if (shopType == 3) {
			// 道具价格
			int priceIndex = GameData.indexOfShort(GameData.itemIds, shopList.getSelectedId());
			// The base price is read from the item table at the index of the selected id.
			price = GameData.itemPrices[priceIndex];

			// 随身小店价格额外加10%
			if (shopLevel == GameData.finishedFlag) {
				// The markup is 10% rounded down but never less than 1: price 25 gives 2 for a
				// total of 27, and price 5 gives 0, which is raised to 1 for a total of 6.
				int markup = (GameData.itemPrices[priceIndex] * 10) / 100;
				if (markup <= 0) {
					markup = 1;
				}
				price += markup;
			}
		}
		return price;
	}

	// 加入随身小店可以购买的物品
	private void addOwnedItems() {
		// 随身小店 购入玩家现在拥有的所有武器对应的子弹
		if (shopLevel == GameData.finishedFlag) {
			// Collects each distinct positive bullet id across all team equipment in the order
			// first seen, and the contains check stops a bullet shared by two weapons from being
			// added twice.
			short[] ids = null;
			for (byte i = 0; SaveManager.teamEquips != null && i < SaveManager.teamEquips.length; i++) {
				short[] bulletIds = Equipment.getBulletIds(SaveManager.teamEquips[i]);
				for (byte j = 0; bulletIds != null && j < bulletIds.length; j++) {
					if (bulletIds[j] > 0 && !GameUtil.contains(ids, bulletIds[j])) {
						ids = GameUtil.append(ids, bulletIds[j]);
					}
				}
			}

			// 绑定道具
			for (byte i = 0; ids != null && i < ids.length; i++) {
				short itemIndex = GameData.indexOfShort(GameData.itemIds, ids[i]);
				if (itemIndex >= 0) {
					// These entries are added after the configured items in the same list.
					shopList.addItem(0, ids[i], 1, GameData.itemNames[itemIndex], GameData.itemIcons[itemIndex], null);
				} else {
					System.out.println("加入到随身商店的物品 编号错误：" + ids[i]);
				}
			}
		}
	}

	// 获取商铺商品记录
	private static byte getRecordFlag(byte type, byte level) {
		// Searches the table in order and needs ownedRecords to exist; a type and level with no
		// record read as flag 0, the value addRecord and resetRecordFlags store.
		for (byte i = 0; i < ownedRecords.length; i++) {
			if (type == ownedRecords[i][0] && level == ownedRecords[i][1]) {
				return ownedRecords[i][2];
			}
		}
		return 0;
	}

	// 刷新描述区
	private void refreshInfo() {
		String title = null;
		String text = null;
		if (this.shopType == 1) {
			title = weapons[selectedIndex].name;
			text = weapons[selectedIndex].description;
		} else if (this.shopType == 3) {
			int textIndex = GameData.indexOfShort(GameData.itemIds, shopList.getSelectedId());
			title = GameData.itemNames[textIndex];
			text = GameData.itemDescriptions[textIndex];
		}

		// 描述标题
		infoPanel.setTitle(title);

		infoPanel.clear();

		// 解析对话内容
		infoPanel.setText(text, "|");

		// 状态信息
		if (this.shopType == 1) {
			// 拥有或者未拥有
			if (Equipment.hasWeapon(SaveManager.teamEquips, weapons[selectedIndex].id)) {
				statusText = "已拥有";
				statusColor = 0x00ff00;
			} else {
				statusText = "未拥有";
				statusColor = 0xff0000;
			}

			// 公交车动画状态
			busAnim.setAnimId(Equipment.hasWeapon(SaveManager.teamEquips, weapons[selectedIndex].id) ? 1 : 0);
		} else if (this.shopType == 3) {
			// 道具数量
			short num = ItemInventory.countItem(shopList.getSelectedId());
			// Shows the count the bag already holds, or red text when it holds none.
			if (num > 0) {
				statusText = "背包里有" + num + "个";
				statusColor = 0xffffff;
			} else {
				statusText = "背包里没有";
				statusColor = 0xff0000;
			}
		}
	}

	// 加载商铺出售的商品数据
	public static void loadShopData() {
		final String TAG_WEAPON = "weapon:";
		final String TAG_WEAPON_END = "weaponEnd";
		final String TAG_ITEM = "item:";
		final String TAG_ITEM_END = "itemEnd";

		// Both sections come from the same file, and each row has tab-separated columns: level,
		// flag, and a comma-separated list of ids.
		String data = GameUtil.readText("/data/shop.txt");
		String[][] weaponArrays = GameUtil.parseSection(data, TAG_WEAPON, TAG_WEAPON_END, null, "\t");
		String[][] itemArrays = GameUtil.parseSection(data, TAG_ITEM, TAG_ITEM_END, null, "\t");

		// 武器数据
		for (byte i = 0; weaponArrays != null && i < weaponArrays.length; i++) {
			// Rows are appended in file order, so index i of weaponShopLevels, weaponShopFlags and
			// weaponIds always describes the same config row.
			weaponShopLevels = GameUtil.append(weaponShopLevels, GameUtil.parseByte(weaponArrays[i][0]));
			weaponShopFlags = GameUtil.append(weaponShopFlags, GameUtil.parseByte(weaponArrays[i][1]));
			weaponIds = GameUtil.append(weaponIds, GameUtil.splitShorts(weaponArrays[i][2], ","));

			// 添加记录
			addRecord(new byte[]{1, weaponShopLevels[i], weaponShopFlags[i]});
		}

		// 道具数据
		for (byte i = 0; itemArrays != null && i < itemArrays.length; i++) {
			// Item rows use the same column layout and register a record under type 3.
			itemShopLevels = GameUtil.append(itemShopLevels, GameUtil.parseByte(itemArrays[i][0]));
			itemShopFlags = GameUtil.append(itemShopFlags, GameUtil.parseByte(itemArrays[i][1]));
			itemIds = GameUtil.append(itemIds, GameUtil.splitShorts(itemArrays[i][2], ","));

			// 添加记录
			addRecord(new byte[]{3, itemShopLevels[i], itemShopFlags[i]});
		}
	}

	// 添加记录
	private static void addRecord(byte[] record) {
		// Only the first record for a type and level is kept, and its flag is set to 0 whatever
		// the config row's flag was, so several config rows with different flags share one record.
		boolean add = true;
		for (byte i = 0; ownedRecords != null && i < ownedRecords.length; i++) {
			if (record[0] == ownedRecords[i][0] && record[1] == ownedRecords[i][1]) {
				add = false;
				break;
			}
		}

		if (add) {
			record[2] = 0;
			ownedRecords = GameUtil.append(ownedRecords, record);
		}
	}

	// 设置商铺记录
	public static void setRecordFlag(byte type, byte level, byte flag) {
		// Changes only an existing record and ignores an unknown type and level; the new flag
		// decides which config row newly built panels of that shop use.
		for (byte i = 0; i < ownedRecords.length; i++) {
			if (type == ownedRecords[i][0] && level == ownedRecords[i][1]) {
				// 状态
				ownedRecords[i][2] = flag;
				break;
			}
		}
	}

	// 保存商铺商品记录
	public static void save(DataOutputStream dos) throws IOException {
		// The format is one count byte, then type, level and flag bytes for each record, and a
		// null table is written as count 0; the count is cast to byte, so it holds for at most 127
		// records.
		SaveManager.writeByteField(dos, (byte) (ownedRecords != null ? ownedRecords.length : 0), "shop");
		for (byte i = 0; ownedRecords != null && i < ownedRecords.length; i++) {
			SaveManager.writeByteField(dos, ownedRecords[i][0], "shop");
			SaveManager.writeByteField(dos, ownedRecords[i][1], "shop");
			SaveManager.writeByteField(dos, ownedRecords[i][2], "shop");
		}
	}

	// 读档
	public static void load(DataInputStream is) throws IOException {
		// Replaces the whole table with the stream's records, in the order save wrote them.
		ownedRecords = new byte[SaveManager.readByteField(is, "shop")][3];
		for (byte i = 0; i < ownedRecords.length; i++) {
			byte type = SaveManager.readByteField(is, "shop");
			byte level = SaveManager.readByteField(is, "shop");
			byte flag = SaveManager.readByteField(is, "shop");
			ownedRecords[i] = new byte[]{type, level, flag};
		}
	}

	// 重置商铺记录状态
	public static void resetRecordFlags() {
		// Sets every flag back to 0 but keeps the types and levels, so each shop goes back to the
		// config rows whose flag is 0.
		for (byte i = 0; ownedRecords != null && i < ownedRecords.length; i++) {
			ownedRecords[i][2] = 0;
		}
	}

}
