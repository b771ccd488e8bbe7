/*
 * Runs the in-game purchase flow in three modes: a menu, a buy confirmation and a shop. From the
 * menu, picking the money entry loads that product into the text box and switches to buy mode;
 * picking the shop entry hands painting and keys to a ShopPanel until its callback returns to the
 * menu. Confirming in buy mode builds a priced description and either applies the purchase at once
 * (offline) or opens a PayDialog. showMessage applies the effects and saves static purchase
 * counters, which saveRecords and loadRecords store under archiveKey in a fixed field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 打开计费点对话框的界面。
 */
public final class PurchaseScreen extends UiFrame implements Callback, KeyHandler
{
	/**
	 * Product type codes are compared in showProduct, handleKey, showMessage, onPaymentResult and
	 * grantReward; TYPE_MONEY is private, so money is only bought through the menu.
	 */
	public static byte TYPE_COPYRIGHT = 1;
	public static byte TYPE_RELIVE = 2;
	private static byte TYPE_MONEY = 3;
	public static byte TYPE_INFINITE_BULLETS = 4;
	public static byte TYPE_SURVIVAL = 5;
	
	private int x;
	private int y;
	private int width;
	private int height;
	private ItemList itemList;
	private ShopPanel shopPanel;
	private TextBox textBox;
	private byte mode;
	
	private byte productType;
	private String description;

	public PurchaseScreen()
	{		
		String[] items = {"购买金钱", "随身商店"};
		// With vibrateOn false, index 0 ("购买金钱") is dropped and the menu offers only the shop.
		if(!GameData.vibrateOn){
			items=GameUtil.removeAt(items,0);
		}
		this.x = getInnerLeft();
		// Centers the money bar by taking the left inset off both sides of the screen width.
		this.width = GameCanvas.instance.width - (this.x << 1);
		this.y = getTitleBottom() + 12;
		this.height = 13;
		int listX = getInnerLeft() + 10;
		int listY = y + height + 10;
		int listWidth = GameCanvas.instance.width - (listX << 1);
		int listHeight = GameCanvas.instance.height - listY - getBottomMargin();
		itemList = new ItemList((byte) 1, listX, listY, listWidth, listHeight, 5, GameUtil.fontHeight + 10, 17);		
		itemList.setItems(items);
		mode = MODE_MENU;
	}

	/**
	 * Opens straight into buy mode for one product; itemList is not built on this path.
	 */
	public PurchaseScreen(byte productType)
	{
		showProduct(productType);
		mode = MODE_BUY;
	}

	public final void paintContent(Graphics g)
	{
		if (mode == MODE_MENU)
		{
			paintFrame(g);
			drawTitleBar(g, 4);

			g.setColor(0x757776);
			g.fillRect(x, y, width, height);
			drawMoney(g, SaveManager.teamMoney, x + 10, y + height, Graphics.LEFT | Graphics.BOTTOM);

			itemList.paint(g);
			drawBottomBar(g, (byte) 2);
		}
		else if (mode == MODE_BUY)
		{
			paintFrame(g);
			drawTitleBar(g, 4);
			drawLabel(g, "购买信息");

			textBox.paint(g);
			// The text box is updated after every paint while the confirmation is shown.
			textBox.update();

			drawBottomBar(g, (byte) 2);
		}
		else if (mode == MODE_SHOP)
		{
			shopPanel.paintContent(g);
		}
	}

	public final void handleKey(int key)
	{
		if (mode == MODE_MENU)
		{
			if (key == 8 || key == KeyCodes.confirmKey)
			{
				if (itemList.getSelectedName().equals("购买金钱"))
				{
					showProduct(TYPE_MONEY);
					mode = MODE_BUY;
				}
				else if (itemList.getSelectedName().equals("随身商店"))
				{
					// The panel gets this screen as its callback, so call() brings the menu back
					// when the shop is left.
					shopPanel = new ShopPanel(3, GameData.finishedFlag);
					shopPanel.setCallback(this);
					mode = MODE_SHOP;
				}
			}
			else if (key == KeyCodes.backKey)
			{
				fireCallback();
			}
			else if (key == 1 || key == 6)
			{
				itemList.handleKey(key, true);
			}
		}
		else if (mode == MODE_BUY)
		{
			if (key == 8 || key == KeyCodes.confirmKey)
			{				
				// Both TYPE_INFINITE_BULLETS and TYPE_SURVIVAL send product number "17"; they
				// differ only in the channel number on the next line.
				String productNo = null;
				if(productType == TYPE_COPYRIGHT){
					productNo = "01";
				}else if (productType == TYPE_MONEY){
					productNo = "06";
				}else if (productType == TYPE_RELIVE){
					productNo = "02";
				}else if (productType == TYPE_INFINITE_BULLETS){
					productNo = "17";
				}else if (productType == TYPE_SURVIVAL){
					productNo = "17";
				}
				String channelNo = productType == TYPE_SURVIVAL ? "01": "00";
				int counts = productType == TYPE_COPYRIGHT ? 4: 2;
				String productInfo = description;
				StringBuffer temp = new StringBuffer();
				// Makes the description end in a form that "价格N元" can follow: "！", "？" or "，" is
				// kept, a final "。" becomes "，", and anything else gets "，" added. For example,
				// the money text becomes "购买后可立即获得10000金钱，价格2元".
				if (productInfo.charAt(productInfo.length() - 1) == '！' || productInfo.charAt(productInfo.length() - 1) == '？' || productInfo.charAt(productInfo.length() - 1) == '，')
				{
					temp.append(productInfo);
				}
				else if (productInfo.charAt(productInfo.length() - 1) == '。')
				{
					temp.append(productInfo.substring(0, productInfo.length() - 1));
					temp.append("，");
				}
				else
				{
					temp.append(productInfo);
					temp.append("，");
				}
				temp.append("价格");
				temp.append(counts);
				temp.append("元");
				String realDescription = temp.toString();			
				// The offline path applies the effects first and then reports result code 0, so
				// rewards and saves happen before the success alert.
				if(OfflineFlag.enabled){
					showMessage(null);
					onPaymentResult(0,null);			
				}else{
					// busy is set before the dialog is created and shown.
					GameCanvas.instance.busy = true;
					//调用PayDialog
					PayDialog payDia = new PayDialog(Main.self,GameCanvas.instance.width,GameCanvas.instance.height,false,this);
					payDia.show(counts*100,productNo,channelNo,realDescription);
				}
			}
			else if (key == KeyCodes.backKey)
			{
				// Backing out is reported as result code 1, so the user sees "购买失败" and the
				// per-type navigation still runs.
				onPaymentResult(1,null);			
			}
		}
		else if (mode == MODE_SHOP)
		{
			shopPanel.handleKey(key);
		}
	}

	/**
	 * Callback from ShopPanel that returns to the menu and drops the panel, so opening the shop
	 * again builds a new one.
	 */
	public final void call()
	{
		mode = MODE_MENU;
		shopPanel = null;
	}
	
	/**
	 * Records the product type and its description, then shows the description plus a confirm
	 * prompt. The text box is created on the first call only and reused after that.
	 */
	private void showProduct(byte productType)
	{
		StringBuffer temp = new StringBuffer();
		

		this.productType = productType;
		
		description = null;
		if (this.productType == TYPE_COPYRIGHT)
		{
			description = "开启正版激活即可继续享受惊险刺激的生存之旅，并赠送您3000金钱";
		}
		else if (this.productType == TYPE_MONEY)
		{
			description = "购买后可立即获得10000金钱";		
		}
		else if (this.productType == TYPE_RELIVE)
		{
			description = "立即原地复活，并赠送您1瓶紧急喷雾、手枪弹100发、1000金钱";
		}
		else if (this.productType == TYPE_INFINITE_BULLETS)
		{
			description = "立即开启超爽“子弹无限模式”";
		}
		else if (this.productType == TYPE_SURVIVAL)
		{
			description = "立即开启紧张刺激的“生存模式”";
		}
		
		temp.append(description);
		temp.append("，点击确认进入购买界面。");
		String info = temp.toString();
		
		if (textBox == null)
		{
			// These locals shadow the fields; the text box is placed below the label and leaves
			// room for the bottom bar.
			byte y = getLabelBottom();
			int width = GameCanvas.instance.width - 20;
			int height = GameCanvas.instance.height - y - (getBottomMargin() + 3) - 5;
			textBox = new TextBox((byte) 1, 10, y, width, height, 5);
		}
		textBox.update();
		textBox.setText(info, null, 20, 0xFFFFFF);		
	}
	
	private static final byte MODE_MENU = 0;
	private static final byte MODE_SHOP = 1;
	private static final byte MODE_BUY = 2;

	/**
	 * Product types kept across saves; showMessage appends only TYPE_COPYRIGHT to it.
	 */
	public static byte[] purchases;
	
	/**
	 * Set when a relive purchase restarts the battle outside DriveScreen.
	 */
	public static boolean reviving;
	
	// 购买正版计费点次数
	private static byte copyRightCount;
	// 购买金钱计费点次数
	private static byte moneyCount;
	// 复活计费点次数
	private static byte reliveCount;
	
	/**
	 * Record name built from the first configured store name, used by both saveRecords and
	 * loadRecords.
	 */
	private static final String archiveKey = Config.rmsNames[0] + "sms";
	
	/**
	 * Applies the purchased effect for the current productType, grants its reward once and saves
	 * at once. A relive inside an active DriveScreen goes to DriveScreen.revive and does not
	 * increase reliveCount.
	 */
	public final void showMessage(String orderNo)
	{
		if (productType == TYPE_COPYRIGHT)
		{
			purchases = GameUtil.append(purchases, productType);
			copyRightCount++;			
		}
		else if (productType == TYPE_MONEY)
		{
			moneyCount++;
		}
		else if (productType == TYPE_RELIVE)
		{
			if (DriveScreen.isActive())
			{
				DriveScreen.revive();
			}
			else
			{
				reviving = true;		
				Battle.resetBattle();		
				// Puts the battle mode back to 0 after the reset, for the revived battle.
				GameCanvas.instance.battle.mode = 0;
				reliveCount++;
				
				if (SaveManager.isCurrentMode(2))
				{
					ScoreManager.countRevive();
				}
			}
		}
		else if (productType == TYPE_INFINITE_BULLETS)
		{
			SaveManager.openMode((byte) 1);
		}
		else if (productType == TYPE_SURVIVAL)
		{
			SaveManager.openMode((byte) 2);
		}
		
		
		grantReward(productType, 1);
		saveRecords();
	}
	
	public final void onPaymentResult(int resultCode, String feeStatus)
	{		
		boolean failed = false;

		if (productType == TYPE_COPYRIGHT)
		{
			fireCallback();
			failed = true;
		}
		else if (productType == TYPE_MONEY)
		{
			mode = MODE_MENU;
		}
		else if (productType == TYPE_RELIVE)
		{
			fireCallback();
		}
		else if (productType == TYPE_INFINITE_BULLETS)
		{
			fireCallback();
		}
		else if (productType == TYPE_SURVIVAL)
		{
			fireCallback();
		}
		
		String message;
		if (resultCode == 0)
		{
			message = null;
			if (productType == TYPE_COPYRIGHT)
			{
				message = "激活正版成功，获得3000金钱，您可继续享受完整剧情。";
			}
			else if (productType == TYPE_MONEY)
			{
				message = "购买成功，获得10000金钱。";
			}
			else if (productType == TYPE_RELIVE)
			{
				message = "复活成功，获得1瓶紧急喷雾、手枪弹100发、1000金钱。";
			}
			else if (productType == TYPE_INFINITE_BULLETS)
			{
				message = "无限模式开启成功，您可立即享受任意射击、爽快度满点的无限子弹模式。";
			}
			else if (productType == TYPE_SURVIVAL)
			{
				message = "生存模式开启成功，您可立即踏上紧张刺激的无双杀戮之旅。";
			}
		}
		else
		{
			message = "购买失败";
		}

		if (failed)
		{
			Alert.showError(message);
		}
		else
		{
			Alert.show(message);
		}
	}
	
	/**
	 * Adds the reward for count purchases of a type; a count of zero or less adds nothing, and the
	 * two mode types have no entry here. For example, relive with count 2 adds 2 of item 4, 200 of
	 * item 6 and 2000 money.
	 */
	private static void grantReward(int type, int count)
	{
		if(count>0){
			if(type == TYPE_COPYRIGHT){
				SaveManager.teamMoney += 3000 * count;
			}else if(type == TYPE_MONEY){
				SaveManager.teamMoney += 10000 * count;
			}else if(type == TYPE_RELIVE){
				ItemInventory.addItem(4,1 * count);
				ItemInventory.addItem(6,100 * count);
				SaveManager.teamMoney += 1000 * count;
			}
		}
	}
	
	/**
	 * Grants again the total reward of every counted purchase, for example moneyCount 3 adds 30000
	 * money.
	 */
	public static void getOrnamentHeight()
	{
		grantReward(TYPE_COPYRIGHT, copyRightCount);
		grantReward(TYPE_MONEY, moneyCount);
		grantReward(TYPE_RELIVE, reliveCount);
		System.out.println("添加购买计费点获得的相关物品 ：," + copyRightCount + "," + moneyCount + "," + reliveCount);
	}
	
	/**
	 * Zeroes the three counters and saves them; the purchases array is left as is.
	 */
	public static void clearRecords()
	{
		copyRightCount = 0;
		moneyCount = 0;
		reliveCount = 0;

		saveRecords();
		System.out.println("清除购买计费点次数的记录。");
	}
	
	private static void saveRecords()
	{
		try
        {
        	System.out.println("------Sms 存档-------");
            ByteArrayOutputStream baiaos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baiaos);
            // The length is cast to byte, so it only round-trips while purchases holds at most 127
            // entries.
            byte purchaseCount = (byte) (purchases != null ? purchases.length : 0);
            SaveManager.writeByteField(dos, purchaseCount, "Sms");
        
            for (byte i = 0; purchases != null && i < purchases.length; i++)
            {
            	SaveManager.writeByteField(dos, purchases[i], "Sms");
            }
            
            SaveManager.writeByteField(dos, copyRightCount, "buyCopyRightTimes");
            SaveManager.writeByteField(dos, moneyCount, "buyMoneyTimes");
            SaveManager.writeByteField(dos, reliveCount, "buyReliveTimes");
            byte ba[] = baiaos.toByteArray();
            if (ba != null)
            {
            	SaveManager.saveRecord(archiveKey, ba);
            	System.out.println("------存档完成,数据长度 : " + ba.length + "------");
            }
            else
            {
            	System.out.println("获取存储数据失败,数据为空！");
            }
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
	
	/**
	 * Reads the fields back in the order saveRecords writes them. If no record exists, the static
	 * values stay unchanged.
	 */
	public static void loadRecords()
    {
        try
        {
        	System.out.println("------Sms 取挡-------");
            byte data[] = SaveManager.loadRecord(archiveKey);
            if(data != null)
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                purchases = new byte[SaveManager.readByteField(dis, "Sms")];
                for (int i = 0; i < purchases.length; i++)
                {
                    purchases[i] = SaveManager.readByteField(dis, "Sms");
                }
                
                copyRightCount = SaveManager.readByteField(dis, "buyCopyRightTimes");
                moneyCount = SaveManager.readByteField(dis, "buyMoneyTimes");
                reliveCount = SaveManager.readByteField(dis, "buyReliveTimes");
                
                System.out.println("------取挡完成,数据长度 : " + data.length + "------");
            }
            else
            {
            	System.out.println("读取存档数据失败,数据为空！");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
