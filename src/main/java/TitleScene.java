/*
 * Runs the title flow of the game: loading, a blinking start prompt, a main menu with an optional
 * sub menu, and settings, help, about, save, ranking and purchase screens. Both paint and
 * onKeyPressed branch on the byte state, and each state hands drawing and keys to the object that
 * owns that screen. Sub screens come back through call(), which moves state one level up.
 * Confirming a menu entry does not act at once. startIntro sets animating, and the action runs in
 * paintGunAndBomb once the gun and bomb animations end. The static dataLoaded flag makes the large
 * table load in onLoaded happen once per process, while the menu is rebuilt on every pass.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * call() is the Callback that the volume, help, about, storage and purchase screens are given, so
 * each can end itself and return control to this scene.
 */
public final class TitleScene implements Updatable, Callback {

    // 0 loading, 1 title prompt, 2 main menu, 3 sub menu, 4/5 sub screens, 6 purchase screen
    private byte state;
    /**
     * Set by startIntro and cleared only at the end of paintGunAndBomb. While it is true,
     * onKeyPressed drops every key, so a selection cannot be changed or repeated mid-animation.
     */
    private boolean animating;
    /**
     * Becomes true once the gun animation is past frame 2 and the bomb is being drawn, and is
     * reset with animating. Other classes read it through isBombVisible.
     */
    private boolean bombVisible;
    /**
     * Whether the prompt text is drawn in the current half-second phase of the blink.
     */
    private boolean blinkOn;
    /**
     * Time of the last blink toggle. Zero means the prompt has not been painted yet, and the first
     * paint in state 1 starts the cycle.
     */
    private long blinkTime;
    /**
     * Number of menu.txt rows whose shown flag is 1. The selected-item strip images are divided by
     * this count to get one row's height, so loadMenu needs at least one shown row or those
     * divisions fail.
     */
    private byte menuItemCount;
    /**
     * itemIds, itemNames, itemShown, itemTypes and itemHints are parallel arrays with one slot per
     * menu.txt row, in file order, including rows that are not shown.
     */
    private byte[] itemIds;
    private String[] itemNames;
    private byte[] itemShown;
    private byte[] itemTypes;
    /**
     * One slot per menu.txt row holding that row's sub menu ids. The slot stays null when the
     * row's fifth column is "0".
     */
    private byte[][] subItemIds;
    private String[] itemHints;
    private ItemList mainList;
    private ItemList subList;
    private MenuScreen difficultyMenu;
    private HintBar hintBar;
    private VolumeSettingsScreen volumeScreen;
    private HelpScreen helpScreen;
    private AboutScreen aboutScreen;
    private PurchaseScreen purchaseScreen;
    private StorageReadPage storagePage;
    private RankScreen rankScreen;
    private Image background;
    private Image titleImage;
    private Image item1Normal;
    private Image item1Selected;
    /**
     * The Alt images are built from the same files as item1Normal and item1Selected, but through
     * ByteUtil.decode rather than Draw.loadImage.
     */
    private Image item1NormalAlt;
    private Image item1SelectedAlt;
    private Image item2Normal;
    private Image item2Selected;
    private Image lockImage;
    private AnimatedSprite aimSprite;
    private AnimatedSprite gunSprite;
    private AnimatedSprite bombSprite;
    private Image smsImage;
    /**
     * Prompt anchor. The prompt is centred horizontally and sits two font heights above the bottom
     * edge.
     */
    private int promptX;
    private int promptY;
    private int loadTitleX;
    private int loadTitleY;
    private int menuTitleX;
    private int menuTitleY;
    /**
     * Bounds of the translucent panel behind the menu lists, drawn only when Config.drawMenuPanel
     * is set.
     */
    private int panelWidth;
    private int panelHeight;
    private int panelX;
    private int panelY;
    private LoadingScreen loadingScreen;
    /**
     * Static, so it outlives any one TitleScene. A later scene instance skips the table load in
     * onLoaded and only rebuilds its own menu.
     */
    private static boolean dataLoaded;

    /**
     * Builds all menu images, layout numbers, list contents and settings screens for this
     * instance. onLoaded calls it on every pass, after the shared data is ready. The text arrays
     * are grown by append starting from this instance's fields, so it is meant to run once per
     * instance.
     */
    private void loadMenu() {
        // The "menu" entry holds key/value settings that readString and getInt read: the
        // background file and the title positions.
        String menuConfig = GameData.lookupUiPos("menu");
        this.background = Draw.loadImage(null, GameUtil.readString(menuConfig, "fm"), -1, true);
        this.titleImage = Draw.loadImage(null, "/sys/menu_title.png", -1, true);
        this.item1Normal = Draw.loadImage(null, "/sys/menu_item1_a.png", -1, true);
        this.item1Selected = Draw.loadImage(null, "/sys/menu_item1_b.png", -1, true);
        this.item2Normal = Draw.loadImage(null, "/sys/menu_item2_a.png", -1, true);
        this.item2Selected = Draw.loadImage(null, "/sys/menu_item2_b.png", -1, true);
        this.lockImage = Draw.loadImage(null, "/sys/lock.png", -1, true);
        this.aimSprite = Draw.loadSprite(null, "/sys/menu_aim.av", -1, true);
        this.gunSprite = Draw.loadSprite(null, "/sys/menu_gun.av", -1, true);
        this.bombSprite = Draw.loadSprite(null, "/sys/menu_bomb.av", -1, true);
        this.smsImage = Draw.loadImage(null, "/sys/sms.png", -1, true);
        // The same two files are also read raw and passed through ByteUtil.decode, which builds a
        // second image pair. Those are handed out through getItem1SelectedAlt and getItem1NormalAlt alongside the
        // plain loads.
        byte[] rawItem1Normal = Draw.readResource("/sys/menu_item1_a.png", -1);
        byte[] decoded = ByteUtil.decode(rawItem1Normal, null);
        this.item1NormalAlt = Image.createImage(decoded, 0, decoded.length);
        byte[] rawItem1Selected = Draw.readResource("/sys/menu_item1_b.png", -1);
        byte[] decoded2 = ByteUtil.decode(rawItem1Selected, null);
        this.item1SelectedAlt = Image.createImage(decoded2, 0, decoded2.length);
        this.loadTitleX = GameUtil.getInt(menuConfig, "loadTitleX");
        this.loadTitleY = GameUtil.getInt(menuConfig, "loadTitleY");
        this.menuTitleX = GameUtil.getInt(menuConfig, "menuTitleX");
        this.menuTitleY = GameUtil.getInt(menuConfig, "menuTitleY");
        // Example on a 240x320 screen with a 16-pixel font: promptX = 120 and promptY = 320 - 32 =
        // 288.
        this.promptX = GameCanvas.instance.width / 2;
        this.promptY = GameCanvas.instance.height - (GameUtil.fontHeight << 1);
        // The panel is a fixed 145 pixels wide and centred, so on a 240-pixel screen panelX = (240
        // - 145) / 2 = 47. It starts at the menu title's y and stops one font height above the
        // bottom, where the hint bar sits.
        this.panelWidth = 145;
        this.panelX = (GameCanvas.instance.width - this.panelWidth) / 2;
        this.panelY = this.menuTitleY;
        this.panelHeight = (GameCanvas.instance.height - this.panelY) - GameUtil.fontHeight;
        String menuText = GameUtil.readText("/data/menu.txt");
        // Each row between the "menu:" and "menuEnd" markers is split on tabs. Columns are id,
        // name, shown flag, type, sub menu ids and hint, so each row needs six columns.
        String[][] rows = GameUtil.parseSection(menuText, "menu:", "menuEnd", null, "\t");
        // Sized to the row count up front so that subItemIds[b] lines up with row b even though
        // most other arrays are grown by append.
        this.subItemIds = new byte[rows.length][];
        for (byte b = 0; rows != null && b < rows.length; b = (byte) (b + 1)) {
            this.itemIds = GameUtil.append(this.itemIds, GameUtil.parseByte(rows[b][0]));
            this.itemNames = GameUtil.append(this.itemNames, rows[b][1]);
            this.itemShown = GameUtil.append(this.itemShown, GameUtil.parseByte(rows[b][2]));
            this.itemTypes = GameUtil.append(this.itemTypes, GameUtil.parseByte(rows[b][3]));
            // A fifth column of "0" means the entry has no sub menu, and its subItemIds slot stays
            // null. Selecting such an entry then falls through to the direct actions in paintGunAndBomb.
            if (rows[b][4] != null && !rows[b][4].equals("0")) {
                this.subItemIds[b] = GameUtil.splitBytes(rows[b][4], ",");
            }
            this.itemHints = GameUtil.append(this.itemHints, rows[b][5]);
        }
        // Only shown rows go into the main list, so this count is the number of visible main
        // entries and the number of frames in the item1 strip images.
        for (byte b2 = 0; this.itemIds != null && b2 < this.itemIds.length; b2 = (byte) (b2 + 1)) {
            if (this.itemShown[b2] == 1) {
                this.menuItemCount = (byte) (this.menuItemCount + 1);
            }
        }
        // Each item1 image is a vertical strip with one row per visible entry, so rowHeight =
        // imageHeight / menuItemCount. For example, a 240-pixel strip with 6 entries gives
        // 40-pixel rows.
        int width = this.item1Selected.getWidth();
        int listX = (GameCanvas.instance.width - width) / 2;
        // The expression reduces to ItemList.alignToStep(panelHeight - 20, 0, rowHeight), so the
        // list height is derived from the panel height less 20 pixels and the row height. listY
        // then centres that height inside the panel.
        int listHeight = this.panelHeight - 20 - (this.panelHeight - 20 - ItemList.alignToStep(this.panelHeight - 20, 0, this.item1Normal.getHeight() / this.menuItemCount));
        int listY = this.panelY + (this.panelHeight - listHeight) / 2;
        int subListWidth = this.item2Selected.getWidth();
        int subListX = (GameCanvas.instance.width - subListWidth) / 2;
        // The sub list starts two main-row heights below the main list and is that much shorter.
        // This leaves room for the selected main entry, which paint draws at the main cursor while
        // in state 3.
        int subListY = listY + ((this.item1Selected.getHeight() / this.menuItemCount) << 1);
        int subListHeight = listHeight - ((this.item1Selected.getHeight() / this.menuItemCount) << 1);
        // Main list row height equals one frame of the item1 strip, so the list cursor and the
        // strip frames move in step.
        this.mainList = new ItemList((byte) 3, listX, listY, width, listHeight, 0, this.item1Selected.getHeight() / this.menuItemCount, 17);
        for (byte b3 = 0; this.itemIds != null && b3 < this.itemIds.length; b3 = (byte) (b3 + 1)) {
            if (this.itemShown[b3] == 1) {
                // Rows whose name equals this literal are renamed in itemNames itself. getHintText
                // compares against the list's names, so renaming the array entry keeps hint lookup
                // working.
                if (this.itemNames[b3].equals("更多精彩")) {
                    this.itemNames[b3] = Texts.moreLabel;
                }
                // Entries carry the row's id, not its position. Hidden rows are skipped, so list
                // indexes and row indexes differ, and the rest of the class selects by id.
                this.mainList.addItem(new CardEntry(this, this.itemTypes[b3], this.itemIds[b3], this.itemNames[b3]));
            }
        }
        // Each sub list row is a quarter of the item2Selected height, so that image is treated as
        // a four-frame strip.
        this.subList = new ItemList((byte) 3, subListX, subListY, subListWidth, subListHeight, 0, this.item2Selected.getHeight() / 4, 17);
        // The hint bar runs across the bottom font-height strip with a 10-pixel margin on each
        // side. Its text colour 11184810 is 0xAAAAAA, a grey.
        this.hintBar = new HintBar(getHintText(), 10, GameCanvas.instance.height - GameUtil.fontHeight, GameCanvas.instance.width - 20, GameUtil.fontHeight, 11184810, 0, 17);
        this.volumeScreen = new VolumeSettingsScreen();
        this.volumeScreen.setCallback(this);
        this.helpScreen = new HelpScreen();
        this.helpScreen.setCallback(this);
        this.aboutScreen = new AboutScreen();
        this.aboutScreen.setCallback(this);
    }

    /**
     * Draws only what the current state owns. Before any branch after loading, the background is
     * drawn centred with anchor 3 (HCENTER|VCENTER).
     */
    @Override
    public final void paint(Graphics graphics) {
        // State 0 shows only the loading screen, since the menu images may not be loaded yet.
        if (this.state == 0) {
            this.loadingScreen.paint(graphics);
            return;
        }
        graphics.drawImage(this.background, GameCanvas.instance.width / 2, GameCanvas.instance.height / 2, 3);
        if (this.state == 1) {
            // Anchor 33 is HCENTER|BOTTOM, so loadTitleX and loadTitleY name the bottom centre of
            // the title image.
            graphics.drawImage(this.titleImage, this.loadTitleX, this.loadTitleY, 33);
            // The blink clock starts on the first prompt frame rather than when loading ends, so
            // the first visible phase always lasts a full 500 ms.
            if (this.blinkTime == 0) {
                this.blinkOn = true;
                this.blinkTime = System.currentTimeMillis();
            }
            // A white band is filled under the prompt on every frame. In the off phase this band
            // stays empty, which produces the blink.
            graphics.setColor(16777215);
            graphics.fillRect(0, this.promptY, GameCanvas.instance.width, GameUtil.fontHeight);
            if (this.blinkOn) {
                graphics.setColor(11206656);
                graphics.drawString("按任意键开始游戏", this.promptX, this.promptY, 17);
            }
            // Toggles once more than 500 ms have passed since the last toggle. For example, with
            // blinkTime at 1000 the text flips on the first frame painted after time 1500, and the
            // clock restarts from that frame.
            if (System.currentTimeMillis() - this.blinkTime > 500) {
                this.blinkOn = !this.blinkOn;
                this.blinkTime = System.currentTimeMillis();
                return;
            }
            return;
        }
        if (this.state == 2 || this.state == 3) {
            // The hint text is recomputed every frame, so it follows the cursor without the key
            // handler having to update it.
            this.hintBar.setText(getHintText());
            // Alpha 60 darkens the strip behind the hint bar. The bar is drawn after it so the
            // text sits on top.
            Draw.fillAlphaRect(graphics, 0, GameCanvas.instance.height - GameUtil.fontHeight, GameCanvas.instance.width, GameUtil.fontHeight, 0, 60);
            this.hintBar.draw(graphics);
            graphics.drawImage(this.titleImage, this.menuTitleX, this.menuTitleY, 33);
            if (Config.drawMenuPanel) {
                Draw.fillAlphaRect(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight, 0, 50);
            }
            if (this.state == 2) {
                this.mainList.paint(graphics);
                return;
            }
            if (this.state == 3) {
                // In state 3 the main list is not painted. Only the selected main entry is drawn,
                // as frame getSelectedIndex of the item1Selected strip at the main list's cursor
                // y, with the sub list below it.
                GameUtil.drawFrame(graphics, this.item1Selected, this.item1Selected.getWidth(), this.item1Selected.getHeight() / this.menuItemCount, this.mainList.getSelectedIndex(), GameCanvas.instance.width / 2, this.mainList.cursorY, 17);
                this.subList.paint(graphics);
                UiFrame.drawBottomBar(graphics, (byte) 2);
                // The difficulty menu is drawn last so it overlays the sub list and the bottom
                // bar.
                if (this.difficultyMenu != null) {
                    this.difficultyMenu.paint(graphics);
                    return;
                }
                return;
            }
            return;
        }
        if (this.state != 4 && this.state != 5) {
            if (this.state == 6) {
                this.purchaseScreen.paintContent(graphics);
                return;
            }
            return;
        }
        // States 4 and 5 choose their screen from the current main and sub ids. These pairings
        // must match those in onKeyPressed and paintGunAndBomb, or a screen could be drawn without
        // receiving keys, or the reverse.
        byte mainId = (byte) this.mainList.getSelectedId();
        byte subId = (byte) this.subList.getSelectedId();
        if (this.state == 4) {
            // Main ids 3, 4 and 5 map to the volume, help and about screens. Any other id in state
            // 4 draws nothing beyond the background.
            if (mainId == 3) {
                this.volumeScreen.paintContent(graphics);
                return;
            } else if (mainId == 4) {
                this.helpScreen.paintContent(graphics);
                return;
            } else {
                if (mainId == 5) {
                    this.aboutScreen.paintContent(graphics);
                    return;
                }
                return;
            }
        }
        if (this.state != 5) {
            return;
        }
        // Main ids 0 and 1 share the storage page under sub id 10. Main id 2 uses the rank screen
        // under sub id 11.
        if (mainId != 0 && mainId != 1) {
            if (mainId == 2 && subId == 11) {
                this.rankScreen.paintContent(graphics);
            }
            return;
        }
        if (subId == 10) {
            this.storagePage.paintContent(graphics);
        }
    }

    public final void paintBackground(Graphics graphics) {
    }

    /**
     * Routes a key by state. Most confirm actions only start the animation through startIntro, and
     * the real transition happens later in paintGunAndBomb.
     */
    public final void onKeyPressed(int keyCode) {
        if (this.state == 0) {
            return;
        }
        // Keys are ignored while the gun and bomb animation plays. The real action is taken in
        // paintGunAndBomb once the animation ends, so a second key must not start another one.
        if (this.animating) {
            return;
        }
        // Both ids are read before branching, because several states route by the main selection
        // even while the sub list is active.
        byte mainId = (byte) this.mainList.getSelectedId();
        byte subId = (byte) this.subList.getSelectedId();
        if (this.state == 1) {
            // Any key leaves the prompt, including keys that have no other meaning.
            this.state = 2;
            return;
        }
        if (this.state == 2) {
            if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
                this.mainList.handleKey(keyCode, true);
                return;
            }
            if (keyCode == KeyCodes.confirmKey || keyCode == Canvas.FIRE) {
                // For entries that SaveManager treats as a valid mode, the mode must already be
                // open, or a purchase screen is offered. Mode 1 also needs passFlag, and both
                // purchase offers require GameData.vibrateOn. Anything else gets a toast. Off a
                // phone, only an alert is shown.
                if (SaveManager.isValidMode(mainId)) {
                    if (Device.isPhone()) {
                        if (SaveManager.isModeOpen(mainId)) {
                            startIntro();
                            return;
                        }
                        if (GameData.vibrateOn && mainId == 1 && SaveManager.passFlag && !SaveManager.isModeOpen(1)) {
                            this.purchaseScreen = new PurchaseScreen(PurchaseScreen.TYPE_INFINITE_BULLETS);
                            this.purchaseScreen.setCallback(this);
                            this.state = 6;
                            return;
                        } else if (GameData.vibrateOn && mainId == 2 && !SaveManager.isModeOpen(2)) {
                            this.purchaseScreen = new PurchaseScreen(PurchaseScreen.TYPE_SURVIVAL);
                            this.purchaseScreen.setCallback(this);
                            this.state = 6;
                            return;
                        } else {
                            Alert.showToast("尚未开启！");
                            return;
                        }
                    }
                    Alert.show("请在手机上运行游戏！");
                    return;
                }
                // Main id 6 first asks for confirmation through an alert tagged 6 instead of
                // starting the animation.
                if (mainId == 6) {
                    Alert.show("连接网络会关闭游戏，是否继续？", (byte) 6);
                    return;
                } else {
                    // Settings, help, about, exit and other entries all start the same animation.
                    // What happens next is decided from the selected id when it finishes.
                    startIntro();
                    return;
                }
            }
        } else if (this.state == 3) {
            // While the difficulty menu is open it takes up, down, confirm and back. Other keys
            // are dropped, and back closes only the menu, staying in state 3.
            if (this.difficultyMenu != null) {
                if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
                    this.difficultyMenu.handleKey(keyCode, false);
                    return;
                }
                if (keyCode != KeyCodes.confirmKey && keyCode != Canvas.FIRE) {
                    if (keyCode == KeyCodes.backKey) {
                        this.difficultyMenu = null;
                        return;
                    }
                    return;
                } else {
                    // The difficulty index is stored as a byte: 0 for easy, 1 for normal, 2 for
                    // hard, following the order of the labels built in paintGunAndBomb.
                    SaveManager.difficultyLevel = (byte) this.difficultyMenu.getSelectedIndex();
                    GameCanvas.instance.startGame();
                    return;
                }
            }
            if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
                this.subList.handleKey(keyCode, true);
                return;
            }
            if (keyCode == KeyCodes.confirmKey || keyCode == Canvas.FIRE) {
                // Sub id 11 starts a ranking request with an UploadTask bound to this scene
                // instead of the animation. Every other sub entry animates first.
                if (subId != 11) {
                    startIntro();
                    return;
                } else {
                    ScoreManager.requestRanking(new UploadTask(this));
                    return;
                }
            } else if (keyCode == KeyCodes.backKey) {
                this.state = 2;
                return;
            }
        } else if (this.state == 4) {
            // Keys follow the same main-id mapping that paint uses for state 4.
            if (mainId == 3) {
                this.volumeScreen.handleKey(keyCode);
                return;
            } else if (mainId == 4) {
                this.helpScreen.handleKey(keyCode);
                return;
            } else {
                if (mainId == 5) {
                    this.aboutScreen.handleKey(keyCode);
                    return;
                }
                return;
            }
        } else if (this.state == 5) {
            // Keys follow the same id pairings that paint uses for state 5.
            if (mainId != 0 && mainId != 1) {
                if (mainId == 2 && subId == 11) {
                    this.rankScreen.handleKey(keyCode);
                }
                return;
            }
            if (subId == 10) {
                this.storagePage.handleKey(keyCode);
            }
            return;
        } else if (this.state == 6) {
            this.purchaseScreen.handleKey(keyCode);
        }
    }

    @Override
    public final void call() {
        if (this.state == 4) {
            this.state = 2;
        } else if (this.state == 5) {
            this.state = 3;
        } else if (this.state == 6) {
            this.state = 2;
            this.purchaseScreen = null;
        }
        UiFrame.releaseIcons();
    }

    /**
     * Acts only while the prompt is showing, by feeding it a FIRE key. In any other state the call
     * does nothing.
     */
    public final void pressStart() {
        if (this.state == 1) {
            onKeyPressed(Canvas.FIRE);
        }
    }

    /**
     * Finds the hint by comparing the selected name with the row names, so the first row with an
     * equal name wins. Outside states 2 and 3, or when nothing matches, the result is an empty
     * string.
     */
    private String getHintText() {
        String selectedName = "";
        String hint = "";
        if (this.state == 2) {
            selectedName = this.mainList.getSelectedName();
        } else if (this.state == 3) {
            selectedName = this.subList.getSelectedName();
        }
        for (byte b = 0; this.itemNames != null && b < this.itemNames.length; b = (byte) (b + 1)) {
            if (this.itemNames[b].equals(selectedName)) {
                hint = this.itemHints[b];
                break;
            }
        }
        return hint;
    }

    public final void startIntro() {
        // Setting animating starts the gun animation drawn through paintGunAndBomb. It also locks out
        // keys until that code clears the flag.
        this.animating = true;
        // The sound starts together with the animation, on the same key press.
        GameCanvas.playSound("/music/sq.wav", 1);
    }

    /**
     * Setting state 0 makes paint show only the loading screen and makes onKeyPressed ignore keys
     * until onFinished moves to the prompt.
     */
    public final void startLoading() {
        this.loadingScreen = new LoadingScreen(this, (byte) 0);
        this.loadingScreen.start();
        this.state = 0;
    }

    /**
     * Loads shared game data, then this scene's menu, reporting progress at each stage. The large
     * block runs only while dataLoaded is false. Battle.checkData, loadMenu and the music start
     * run on every call.
     */
    public final void onLoaded() {
        if (!dataLoaded) {
            this.loadingScreen.setProgressText(10, "加载场景数据...");
            // gameSet.txt holds key/value settings. The raw text is kept in GameData.rawConfig,
            // and individual keys are read from it here.
            GameData.rawConfig = GameUtil.readText("/data/gameSet.txt");
            GameData.storyStartScene = GameUtil.readShorts(GameData.rawConfig, "storyDefault");
            GameData.survivalStartScene = GameUtil.readShorts(GameData.rawConfig, "existDefault");
            GameData.finishedFlag = GameUtil.readByte(GameData.rawConfig, "smsItemShopNum");
            GameData.firstBufferOn = GameUtil.readByte(GameData.rawConfig, "firstBuffer") == 1;
            GameData.musicEnabled = GameUtil.readByte(GameData.rawConfig, "music") == 1;
            GameData.soundEnabled = GameUtil.readByte(GameData.rawConfig, "sound") == 1;
            // Music volume is fixed at 50, while sound volume comes from the config.
            SaveManager.musicVolume = 50;
            SaveManager.soundVolume = GameUtil.readByte(GameData.rawConfig, "soundVolume");
            // vibrateOn is true for every edition value except 1001001. onKeyPressed requires it
            // before offering either purchase screen.
            GameData.vibrateOn = GameUtil.getInt(GameData.rawConfig, "edition") != 1001001;
            BattleScene.loadData();
            this.loadingScreen.setProgressText(40, "加载公共数据...");
            // A non-null enemyIds means the tables were already filled. The append calls below
            // would otherwise add a second copy of every row.
            if (GameData.enemyIds == null) {
                // All twelve tables come from one data.txt, each between its own start and end
                // markers, with tab-separated columns.
                String dataText = GameUtil.readText("/data/data.txt");
                String[][] enemyRows = GameUtil.parseSection(dataText, "enemy:", "enemyEnd", null, "\t");
                String[][] attackTypeRows = GameUtil.parseSection(dataText, "enatktype:", "enatktypeEnd", null, "\t");
                String[][] weaponRows = GameUtil.parseSection(dataText, "weapon:", "weaponEnd", null, "\t");
                String[][] ammoRows = GameUtil.parseSection(dataText, "ammo:", "ammoEnd", null, "\t");
                String[][] itemRows = GameUtil.parseSection(dataText, "item:", "itemEnd", null, "\t");
                String[][] musicRows = GameUtil.parseSection(dataText, "music:", "musicEnd", null, "\t");
                String[][] imgIconRows = GameUtil.parseSection(dataText, "imgicon:", "imgiconEnd", null, "\t");
                String[][] avIconRows = GameUtil.parseSection(dataText, "avicon:", "aviconEnd", null, "\t");
                String[][] changeRows = GameUtil.parseSection(dataText, "change:", "changeEnd", null, "\t");
                String[][] emotionRows = GameUtil.parseSection(dataText, "emotion:", "emotionEnd", null, "\t");
                String[][] enemyAttackRows = GameUtil.parseSection(dataText, "enemyatk:", "enemyatkEnd", null, "\t");
                String[][] challengeRows = GameUtil.parseSection(dataText, "challenge:", "challengeEnd", null, "\t");
                // Drop tables are pre-sized per enemy row so index i matches the enemy. A row
                // whose column 13 is "0" keeps null entries for both drops and drop chances.
                GameData.enemyDrops = new short[enemyRows.length][][];
                GameData.enemyDropChances = new short[enemyRows.length][];
                // Enemy rows need 20 columns, indexes 0 to 19. Every array appended here gains
                // exactly one element per row, keeping them parallel by enemy index.
                for (int i = 0; enemyRows != null && i < enemyRows.length; i++) {
                    GameData.enemyIds = GameUtil.append(GameData.enemyIds, GameUtil.parseShort(enemyRows[i][0]));
                    GameData.enemyDisplayNames = GameUtil.append(GameData.enemyDisplayNames, enemyRows[i][1]);
                    GameData.enemyChangeIds = GameUtil.append(GameData.enemyChangeIds, GameUtil.splitBytes(enemyRows[i][2], ","));
                    GameData.enemyAnims = GameUtil.append(GameData.enemyAnims, enemyRows[i][3]);
                    GameData.enemyMaxHealths = GameUtil.append(GameData.enemyMaxHealths, GameUtil.parseByte(enemyRows[i][4]));
                    GameData.enemyMoveSteps = GameUtil.append(GameData.enemyMoveSteps, GameUtil.parseInt(enemyRows[i][5]));
                    GameData.enemyDetectRanges = GameUtil.append(GameData.enemyDetectRanges, GameUtil.parseShort(enemyRows[i][6]));
                    GameData.enemyAttackRanges = GameUtil.append(GameData.enemyAttackRanges, GameUtil.parseShort(enemyRows[i][7]));
                    GameData.enemyDamages = GameUtil.append(GameData.enemyDamages, GameUtil.parseShort(enemyRows[i][8]));
                    GameData.enemyArmors = GameUtil.append(GameData.enemyArmors, GameUtil.parseShort(enemyRows[i][9]));
                    GameData.enemyAttackTypes = GameUtil.append(GameData.enemyAttackTypes, GameUtil.parseShort(enemyRows[i][10]));
                    GameData.enemyAttackIntervals = GameUtil.append(GameData.enemyAttackIntervals, GameUtil.parseShort(enemyRows[i][11]));
                    GameData.enemyResistances = GameUtil.append(GameData.enemyResistances, GameUtil.parseInt(enemyRows[i][12]));
                    if (enemyRows[i][13] != null && !enemyRows[i][13].equals("0")) {
                        GameData.enemyDrops[i] = GameUtil.parseTable(enemyRows[i][13], "|", ",");
                        GameData.enemyDropChances[i] = GameUtil.splitShorts(enemyRows[i][14], ",");
                    }
                    GameData.enemyScores = GameUtil.append(GameData.enemyScores, GameUtil.parseByte(enemyRows[i][15]));
                    GameData.groupCodes = GameUtil.append(GameData.groupCodes, GameUtil.parseByte(enemyRows[i][16]));
                    GameData.enemyFlinchThresholds = GameUtil.append(GameData.enemyFlinchThresholds, GameUtil.parseByte(enemyRows[i][17]));
                    GameData.enemyFlinchIntervals = GameUtil.append(GameData.enemyFlinchIntervals, GameUtil.parseByte(enemyRows[i][18]));
                    GameData.enemyRemoveFlags = GameUtil.append(GameData.enemyRemoveFlags, GameUtil.parseByte(enemyRows[i][19]));
                }
                for (int i2 = 0; attackTypeRows != null && i2 < attackTypeRows.length; i2++) {
                    GameData.attackTypeIds = GameUtil.append(GameData.attackTypeIds, GameUtil.parseByte(attackTypeRows[i2][0]));
                    GameData.attackTypeAmmoIds = GameUtil.append(GameData.attackTypeAmmoIds, GameUtil.parseByte(attackTypeRows[i2][1]));
                    GameData.attackTypeRanges = GameUtil.append(GameData.attackTypeRanges, GameUtil.parseByte(attackTypeRows[i2][2]));
                }
                // Weapon rows need 18 columns. faceFiles and weaponUpgradeCosts keep the raw
                // strings unparsed.
                for (int i3 = 0; weaponRows != null && i3 < weaponRows.length; i3++) {
                    GameData.weaponIds = GameUtil.append(GameData.weaponIds, GameUtil.parseShort(weaponRows[i3][0]));
                    GameData.weaponNames = GameUtil.append(GameData.weaponNames, weaponRows[i3][1]);
                    GameData.weaponPrices = GameUtil.append(GameData.weaponPrices, GameUtil.parseInt(weaponRows[i3][2]));
                    GameData.weaponPowers = GameUtil.append(GameData.weaponPowers, GameUtil.parseShort(weaponRows[i3][3]));
                    GameData.weaponReloadTimes = GameUtil.append(GameData.weaponReloadTimes, GameUtil.parseInt(weaponRows[i3][4]));
                    GameData.weaponBulletLevels = GameUtil.append(GameData.weaponBulletLevels, GameUtil.splitBytes(weaponRows[i3][5], ","));
                    GameData.weaponSoundIds = GameUtil.append(GameData.weaponSoundIds, GameUtil.parseShort(weaponRows[i3][6]));
                    GameData.weaponBulletIds = GameUtil.append(GameData.weaponBulletIds, GameUtil.splitShorts(weaponRows[i3][7], ","));
                    GameData.weaponFireRates = GameUtil.append(GameData.weaponFireRates, GameUtil.parseByte(weaponRows[i3][8]));
                    GameData.weaponUpgradeGains = GameUtil.append(GameData.weaponUpgradeGains, GameUtil.parseInt(weaponRows[i3][9]));
                    GameData.weaponClipSizes = GameUtil.append(GameData.weaponClipSizes, GameUtil.parseByte(weaponRows[i3][10]));
                    GameData.weaponRanges = GameUtil.append(GameData.weaponRanges, GameUtil.parseInt(weaponRows[i3][11]));
                    GameData.faceFiles = GameUtil.append(GameData.faceFiles, weaponRows[i3][12]);
                    GameData.weaponKinds = GameUtil.append(GameData.weaponKinds, GameUtil.parseByte(weaponRows[i3][13]));
                    GameData.weaponIconIndexes = GameUtil.append(GameData.weaponIconIndexes, GameUtil.parseByte(weaponRows[i3][14]));
                    GameData.weaponUpgradeCosts = GameUtil.append(GameData.weaponUpgradeCosts, weaponRows[i3][15]);
                    GameData.weaponDescriptions = GameUtil.append(GameData.weaponDescriptions, weaponRows[i3][16]);
                    GameData.weaponHalfFlinchFlags = GameUtil.append(GameData.weaponHalfFlinchFlags, GameUtil.parseByte(weaponRows[i3][17]));
                }
                // The four ammo arrays sized here are indexed by row. A "0" in columns 5, 6, 8 or
                // 9 leaves that slot null rather than shifting later rows.
                GameData.ammoEffectAnims = new String[ammoRows.length];
                GameData.ammoFlags = new byte[ammoRows.length][];
                GameData.ammoBodyAnims = new String[ammoRows.length];
                GameData.ammoTailAnims = new String[ammoRows.length];
                for (int i4 = 0; ammoRows != null && i4 < ammoRows.length; i4++) {
                    GameData.ammoIds = GameUtil.append(GameData.ammoIds, GameUtil.parseShort(ammoRows[i4][0]));
                    GameData.ammoKinds = GameUtil.append(GameData.ammoKinds, GameUtil.parseShort(ammoRows[i4][1]));
                    GameData.ammoSpeeds = GameUtil.append(GameData.ammoSpeeds, GameUtil.parseInt(ammoRows[i4][2]));
                    GameData.ammoPowers = GameUtil.append(GameData.ammoPowers, GameUtil.parseShort(ammoRows[i4][3]));
                    GameData.ammoRadii = GameUtil.append(GameData.ammoRadii, GameUtil.parseShort(ammoRows[i4][4]));
                    if (ammoRows[i4][5] != null && !ammoRows[i4][5].equals("0")) {
                        GameData.ammoEffectAnims[i4] = ammoRows[i4][5];
                        // Effect, body and tail sprites are loaded through Draw at this point,
                        // during the load screen.
                        Draw.loadSprite(null, "/battle/" + GameData.ammoEffectAnims[i4], 1, true);
                    }
                    if (ammoRows[i4][6] != null && !ammoRows[i4][6].equals("0")) {
                        GameData.ammoFlags[i4] = GameUtil.splitBytes(ammoRows[i4][6], ",");
                    }
                    GameData.ammoSoundIds = GameUtil.append(GameData.ammoSoundIds, GameUtil.parseInt(ammoRows[i4][7]));
                    if (ammoRows[i4][8] != null && !ammoRows[i4][8].equals("0")) {
                        GameData.ammoBodyAnims[i4] = ammoRows[i4][8];
                        Draw.loadSprite(null, "/battle/" + GameData.ammoBodyAnims[i4], 1, false);
                    }
                    if (ammoRows[i4][9] != null && !ammoRows[i4][9].equals("0")) {
                        GameData.ammoTailAnims[i4] = ammoRows[i4][9];
                        Draw.loadSprite(null, "/battle/" + GameData.ammoTailAnims[i4], 1, false);
                    }
                    GameData.ammoHudImages = GameUtil.append(GameData.ammoHudImages, ammoRows[i4][10]);
                    GameData.ammoHudMaxBullets = GameUtil.append(GameData.ammoHudMaxBullets, GameUtil.parseByte(ammoRows[i4][11]));
                }
                for (int i5 = 0; itemRows != null && i5 < itemRows.length; i5++) {
                    GameData.itemIds = GameUtil.append(GameData.itemIds, GameUtil.parseShort(itemRows[i5][0]));
                    GameData.itemNames = GameUtil.append(GameData.itemNames, itemRows[i5][1]);
                    GameData.itemIcons = GameUtil.append(GameData.itemIcons, GameUtil.splitBytes(itemRows[i5][2], ","));
                    GameData.itemAvIconIds = GameUtil.append(GameData.itemAvIconIds, GameUtil.parseInt(itemRows[i5][3]));
                    GameData.itemTypes = GameUtil.append(GameData.itemTypes, GameUtil.parseInt(itemRows[i5][4]));
                    GameData.itemEffects = GameUtil.append(GameData.itemEffects, GameUtil.splitShorts(itemRows[i5][5], ","));
                    GameData.itemPrices = GameUtil.append(GameData.itemPrices, GameUtil.parseByte(itemRows[i5][6]));
                    GameData.speeds = GameUtil.append(GameData.speeds, GameUtil.parseByte(itemRows[i5][7]));
                    GameData.itemDescriptions = GameUtil.append(GameData.itemDescriptions, itemRows[i5][8]);
                }
                for (int i6 = 0; musicRows != null && i6 < musicRows.length; i6++) {
                    GameData.musicIds = GameUtil.append(GameData.musicIds, GameUtil.parseByte(musicRows[i6][0]));
                    GameData.musicPaths = GameUtil.append(GameData.musicPaths, musicRows[i6][1]);
                    GameData.musicKinds = GameUtil.append(GameData.musicKinds, GameUtil.parseInt(musicRows[i6][2]));
                }
                for (int i7 = 0; imgIconRows != null && i7 < imgIconRows.length; i7++) {
                    GameData.imgIconIds = GameUtil.append(GameData.imgIconIds, GameUtil.parseInt(imgIconRows[i7][0]));
                    GameData.imgIconNames = GameUtil.append(GameData.imgIconNames, imgIconRows[i7][1]);
                    GameData.imgIconAltNames = GameUtil.append(GameData.imgIconAltNames, imgIconRows[i7][2]);
                    GameData.imgIconSizes = GameUtil.append(GameData.imgIconSizes, GameUtil.parseInt(imgIconRows[i7][3]));
                }
                for (int i8 = 0; avIconRows != null && i8 < avIconRows.length; i8++) {
                    GameData.avIconIds = GameUtil.append(GameData.avIconIds, GameUtil.parseInt(avIconRows[i8][0]));
                    GameData.avIconNames = GameUtil.append(GameData.avIconNames, avIconRows[i8][1]);
                    // Each av icon sprite is loaded from /icon/ under the name in column 1, so
                    // these rows need exactly two columns.
                    Draw.loadSprite(null, new StringBuffer().append("/icon/").append(GameData.avIconNames[i8]).toString(), 1, false);
                }
                GameData.changeFromNames = new String[changeRows.length][];
                GameData.changeToNames = new String[changeRows.length][];
                // Change rows split their from and to columns on commas. Unlike the other optional
                // columns, these are compared with "0" without a null check, so both columns must
                // be present.
                for (int i9 = 0; changeRows != null && i9 < changeRows.length; i9++) {
                    GameData.changeIds = GameUtil.append(GameData.changeIds, GameUtil.parseInt(changeRows[i9][0]));
                    if (!changeRows[i9][1].equals("0")) {
                        GameData.changeFromNames[i9] = GameUtil.split(changeRows[i9][1], ",");
                    }
                    if (!changeRows[i9][2].equals("0")) {
                        GameData.changeToNames[i9] = GameUtil.split(changeRows[i9][2], ",");
                    }
                }
                for (int i10 = 0; emotionRows != null && i10 < emotionRows.length; i10++) {
                    GameData.emotionIds = GameUtil.append(GameData.emotionIds, GameUtil.parseShort(emotionRows[i10][0]));
                    GameData.emotionNames = GameUtil.append(GameData.emotionNames, emotionRows[i10][1]);
                    Draw.loadSprite(null, "/emotion/" + GameData.emotionNames[i10], 1, true);
                }
                // Attack paths are pre-sized per row and stay null where column 3 is "0". The
                // remaining columns are appended, so those arrays stay parallel by row.
                GameData.attackPaths = new short[enemyAttackRows.length][];
                for (int i11 = 0; enemyAttackRows != null && i11 < enemyAttackRows.length; i11++) {
                    GameData.attackIds = GameUtil.append(GameData.attackIds, GameUtil.parseShort(enemyAttackRows[i11][0]));
                    GameData.questStates = GameUtil.append(GameData.questStates, GameUtil.parseInt(enemyAttackRows[i11][1]));
                    GameData.questFlags = GameUtil.append(GameData.questFlags, GameUtil.parseInt(enemyAttackRows[i11][2]));
                    if (enemyAttackRows[i11][3] != null && !enemyAttackRows[i11][3].equals("0")) {
                        GameData.attackPaths[i11] = GameUtil.splitShorts(enemyAttackRows[i11][3], ",");
                    }
                    GameData.mapSpawns = GameUtil.append(GameData.mapSpawns, GameUtil.splitShorts(enemyAttackRows[i11][4], ","));
                    GameData.mapLayers = GameUtil.append(GameData.mapLayers, GameUtil.splitBytes(enemyAttackRows[i11][5], ","));
                    GameData.mapFlags = GameUtil.append(GameData.mapFlags, GameUtil.parseInt(enemyAttackRows[i11][6]));
                    GameData.mapExits = GameUtil.append(GameData.mapExits, GameUtil.splitShorts(enemyAttackRows[i11][7], ","));
                    GameData.mapCollision = GameUtil.append(GameData.mapCollision, GameUtil.splitBytes(enemyAttackRows[i11][8], ","));
                }
                // itemTables is indexed by challenge row and stays null where column 2 is "0".
                // challengeGoals is appended for every row.
                GameData.itemTables = new short[challengeRows.length][];
                for (byte b = 0; challengeRows != null && b < challengeRows.length; b = (byte) (b + 1)) {
                    GameData.challengeIds = GameUtil.append(GameData.challengeIds, GameUtil.parseByte(challengeRows[b][0]));
                    GameData.challengeNames = GameUtil.append(GameData.challengeNames, challengeRows[b][1]);
                    if (challengeRows[b][2] != null && !challengeRows[b][2].equals("0")) {
                        GameData.itemTables[b] = GameUtil.splitShorts(challengeRows[b][2], ",");
                    }
                    GameData.challengeGoals = GameUtil.append(GameData.challengeGoals, GameUtil.splitShorts(challengeRows[b][3], ","));
                }
                // One challenge state is allotted per challenge row, so the challenge section must
                // have at least one row or challengeIds stays null here.
                SaveManager.challengeStates = new byte[GameData.challengeIds.length];
            }
            this.loadingScreen.setProgressText(45, "加载事件数据...");
            // These loaders run in a fixed order after the common tables, and each reports its own
            // progress step.
            EventData.load();
            this.loadingScreen.setProgressText(50, "加载场景物品数据...");
            Wall.loadData();
            ShopPanel.loadShopData();
            Trap.loadData();
            Turret.loadData();
            Task.loadData();
            this.loadingScreen.setProgressText(70, "加载公共资源...");
            Draw.loadCommonResources();
            this.loadingScreen.setProgressText(75, "初始化游戏设置...");
            SaveManager.initModeNames();
            SaveManager.loadHeadArchive();
            PurchaseScreen.loadRecords();
            ScoreManager.loadProfile();
            GameData.loadTeamConfig();
            // Set only after every loader above has returned. If one throws, a later call repeats
            // the block, and the enemyIds guard keeps the tables from being appended twice.
            dataLoaded = true;
        }
        this.loadingScreen.setProgressText(80, "检查游戏数据...");
        // Runs on every pass, even when the shared data was already loaded by an earlier scene.
        Battle.checkData();
        this.loadingScreen.setProgressText(95, "加载菜单资源...");
        // Builds this instance's menu last, after SaveManager and the shared data are ready.
        loadMenu();
        this.loadingScreen.setProgressText(100, "加载音乐...");
        GameCanvas.playMusic("/music/cover.mid");
    }

    /**
     * Moves to the start prompt and drops the loading screen so it can be collected. The first
     * prompt paint then starts the blink clock.
     */
    public final void onFinished() {
        this.state = 1;
        this.loadingScreen = null;
    }

    /**
     * Static helpers that take the scene as an argument. They give other classes access to private
     * fields. setRankScreen is the only one that writes, and it returns the value it stores.
     */
    static RankScreen setRankScreen(TitleScene titleScene, RankScreen rankScreen) {
        titleScene.rankScreen = rankScreen;
        return rankScreen;
    }

    static RankScreen getRankScreen(TitleScene titleScene) {
        return titleScene.rankScreen;
    }

    static byte getState(TitleScene titleScene) {
        return titleScene.state;
    }

    static ItemList getMainList(TitleScene titleScene) {
        return titleScene.mainList;
    }

    static boolean isBombVisible(TitleScene titleScene) {
        return titleScene.bombVisible;
    }

    static Image getItem1Selected(TitleScene titleScene) {
        return titleScene.item1Selected;
    }

    static Image getItem1SelectedAlt(TitleScene titleScene) {
        return titleScene.item1SelectedAlt;
    }

    static byte getMenuItemCount(TitleScene titleScene) {
        return titleScene.menuItemCount;
    }

    static Image getLockImage(TitleScene titleScene) {
        return titleScene.lockImage;
    }

    static Image getSmsImage(TitleScene titleScene) {
        return titleScene.smsImage;
    }

    /**
     * Draws the aim sprite at the given point and steps it one frame every third canvas frame. The
     * true argument to nextFrame is used here and not in paintGunAndBomb.
     */
    static void paintAim(TitleScene titleScene, Graphics graphics, int x, int y) {
        titleScene.aimSprite.setPosition(x, y);
        titleScene.aimSprite.paint(graphics);
        if (GameCanvas.instance.frameCount % 3 == 0) {
            titleScene.aimSprite.nextFrame(true);
        }
    }

    /**
     * Draws the gun every time it is called. While animating, it advances the gun every third
     * frame, draws the bomb once the gun is past frame 2, and carries out the pending selection
     * when the bomb reaches its last frame. For example, stepping every third frame, the gun
     * reaches frame 3 about nine frames after startIntro.
     */
    static void paintGunAndBomb(TitleScene titleScene, Graphics graphics, int gunX, int gunY, int bombX, int bombY) {
        titleScene.gunSprite.setPosition(gunX, gunY);
        titleScene.gunSprite.paint(graphics);
        if (titleScene.animating) {
            if (GameCanvas.instance.frameCount % 3 == 0) {
                titleScene.gunSprite.nextFrame(false);
            }
            if (titleScene.gunSprite.getFrame() > 2) {
                titleScene.bombVisible = true;
                titleScene.bombSprite.setPosition(bombX, bombY);
                titleScene.bombSprite.paint(graphics);
                if (GameCanvas.instance.frameCount % 3 == 0) {
                    titleScene.bombSprite.nextFrame(false);
                }
                // the selected entry is acted on once the bomb animation has finished
                if (titleScene.bombSprite.getFrame() >= titleScene.bombSprite.getAnimLength() - 1) {
                    byte mainId = (byte) titleScene.mainList.getSelectedId();
                    byte subId = (byte) titleScene.subList.getSelectedId();
                    if (titleScene.state == 2) {
                        byte[] subIds = null;
                        // Looks up the selected main entry by id. The loop runs over all rows, so
                        // if two rows shared an id, the last one would win.
                        for (byte b3 = 0; titleScene.itemIds != null && b3 < titleScene.itemIds.length; b3 = (byte) (b3 + 1)) {
                            if (titleScene.itemIds[b3] == titleScene.mainList.getSelectedId()) {
                                subIds = titleScene.subItemIds[b3];
                            }
                        }
                        if (subIds != null) {
                            titleScene.subList.clear();
                            for (byte b4 = 0; subIds != null && b4 < subIds.length; b4 = (byte) (b4 + 1)) {
                                // Sub ids are menu.txt row ids, resolved back to their row for
                                // type and name. Those rows can have shown set to 0, which keeps
                                // them out of the main list while still serving as sub entries.
                                short index = GameData.indexOfByte(titleScene.itemIds, subIds[b4]);
                                titleScene.subList.addItem(new CardEntry(titleScene, titleScene.itemTypes[index], subIds[b4], titleScene.itemNames[index]));
                            }
                            // For game modes, the mode becomes current. With a save present, the
                            // cursor moves to the second sub entry so continuing is preselected.
                            if (SaveManager.isValidMode(mainId)) {
                                SaveManager.setMode(mainId);
                                if (SaveManager.hasSavedData(mainId)) {
                                    titleScene.subList.scrollTo(1);
                                }
                            }
                            titleScene.state = 3;
                        } else if (mainId == 6) {
                            Main.self.openURL(Texts.storeUrl);
                        } else if (mainId == 3) {
                            titleScene.state = 4;
                        } else if (mainId == 4) {
                            titleScene.state = 4;
                        } else if (mainId == 5) {
                            titleScene.state = 4;
                        } else if (mainId == 7) {
                            try {
                                Main.self.destroyApp(true);
                            } catch (MIDletStateChangeException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (titleScene.state == 3) {
                        // Sub id 8 only opens the difficulty menu and leaves state at 3. The game
                        // starts from onKeyPressed when a level is confirmed there. Sub id 9
                        // starts the game directly.
                        if (subId == 8) {
                            titleScene.difficultyMenu = new MenuScreen(new String[]{"简单", "普通", "困难"});
                        } else if (subId == 9) {
                            GameCanvas.instance.startGame();
                        } else if (subId == 10) {
                            // A new storage page is built for each visit and given this scene as
                            // callback, so call() returns from state 5 to the sub menu.
                            titleScene.storagePage = new StorageReadPage((byte) 1);
                            titleScene.storagePage.setCallback(titleScene);
                            titleScene.state = 5;
                        } else if (subId == 11) {
                            // State 5 for sub id 11 then paints and routes keys to rankScreen,
                            // which this class receives only through setRankScreen.
                            titleScene.state = 5;
                        }
                    }
                    // Resetting both sprites to frame 0 makes the next selection replay the full
                    // animation. Clearing animating unlocks keys.
                    titleScene.animating = false;
                    titleScene.bombVisible = false;
                    titleScene.gunSprite.setFrame(0);
                    titleScene.bombSprite.setFrame(0);
                }
            }
        }
    }

    static Image getItem1Normal(TitleScene titleScene) {
        return titleScene.item1Normal;
    }

    static Image getItem1NormalAlt(TitleScene titleScene) {
        return titleScene.item1NormalAlt;
    }

    static ItemList getSubList(TitleScene titleScene) {
        return titleScene.subList;
    }

    static Image getItem2Selected(TitleScene titleScene) {
        return titleScene.item2Selected;
    }

    static Image getItem2Normal(TitleScene titleScene) {
        return titleScene.item2Normal;
    }
}
