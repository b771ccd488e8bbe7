/*
 * Runs one battle map: static tables for scenes, local maps, roles, faces and scene links are
 * parsed once from text resources, and each BattleScene instance holds the view, HUD layout and
 * per-scene state. A scene change goes through the static changeSceneData: changeScene stores the
 * target and asks the owner to switch, and loadScene later reads it to rebuild the tile map,
 * dynamic map, entities, minimap scale and event manager. update runs once per frame. It scrolls
 * the view toward a focus point, steps the subsystems, checks exits and advances screen shake.
 * paint then draws up to five layers and the HUD in screen coordinates. The static helpers for
 * focus, effects, emotions, shake, key-sequence fights and death all act on the current scene
 * through GameCanvas.instance.battle.scene or on shared static lists that paint consumes.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 战斗场景主类
 */
public final class BattleScene {
	/** 战斗地图数据信息 */
	private static short[] sceneIds;
	private static String[] sceneNames;
	private static int[] sceneTypes;
	private static String[] mapFiles;
	private static String[] buildingFiles;
	/**
	 * Per-scene group number. loadScene looks it up in GameData.musicIds to choose the background
	 * music, and stops the music when no entry matches.
	 */
	private static byte[] sceneGroups;
	/**
	 * Returned by getSceneWeight for the current scene.
	 */
	private static byte[] sceneWeights;
	/** 局域地图信息 */
	public static byte[] uimapIds;
	public static String[] uimapNames;
	public static short[][] uimapRects;
	/**
	 * One bounds array per local map. The entry is left null where the data column is "0", so
	 * readers must check each entry for null.
	 */
	public static short[][] uimapBounds;
	public static short[][] uimapLinks;
	public static short[][] uimapSpots;
	private static String[] uimapTexts;

	/** 战斗人物数据信息 */
	public static short[] roleIds;
	public static String[] roleNames;
	public static String[] roleAnims;
	public static byte[] roleChangeIds;
	public static byte[] roleFlags;

	/** 表情数据信息 */
	public static short[] faceIds;
	public static String[] faceFiles;

	/** 换场景信息 */
	private static short[] sceneNumbers;
	/**
	 * Rows read from the Connect section. update matches column 0 against the current scene id and
	 * column 1 against the 1-based exit number, then passes columns 2 and 3 to changeScene as the
	 * target scene and entrance number.
	 */
	private static short[][] sceneConnections;
	/**
	 * Indexed in step with sceneNumbers. Each entry is that scene's exit rectangles, one x, y,
	 * width, height row per exit, in exit-number order.
	 */
	private static short[][][] sceneExits;
	/**
	 * Indexed in step with sceneNumbers. Each row holds an entrance's x, y and facing, and
	 * loadScene reads it with a 1-based entrance number.
	 */
	private static short[][][] sceneEntrances;

	/** 场景编号 */
	private short sceneId;
	/** 场景编号索引 */
	private short sceneIndex;

	/** 场景出口信息 */
	private short[][] exitRects;

	/** 遮挡区域 */
	private short[] blockRects;

	/** 与角色不相交时绘制的遮挡区域 */
	private short[] walkRects;

	/** 地图宽高 */
	public short mapWidth;
	public short mapHeight;

	/** 系统绘制区域偏移量 */
	private short viewX;
	private short viewY;
	private short viewWidth;
	private short viewHeight;
	private short offsetX;
	private short offsetY;

	/** 状态更新闪烁定值 */
	private short flashInterval;
	/** 坐标点的类型 */
	private byte[] pointTypes;
	/** 坐标点X */
	private short[] pointXs;
	/** 坐标点Y */
	private short[] pointYs;
	/** 上次闪烁的时间 */
	private long lastFlashTime;
	/** 是否闪烁 */
	private boolean flashOn;
	/** 关卡拥有者 */
	private Battle owner;
	/** 场景地图数据控制器 */
	public TileMap map;

	/** 地图振动类型 */
	private byte shakeMode;
	/**
	 * MODE_SINGLE toggles a vertical offset until stopShake. MODE_LOOP and MODE_STEP are handled
	 * identically in update: both step through shakeSteps and stop after the last step.
	 */
	public static byte MODE_SINGLE = 1;
	public static byte MODE_LOOP = 2;
	public static byte MODE_STEP = 3;
	/** 振动进行标识 */
	private boolean shaking;
	/** 振动动作编号 */
	private byte shakePattern;
	/** X轴振动偏移量 */
	private byte shakeX;
	/** Y轴振动偏移量 */
	private byte shakeY;
	/** 振动索引 */
	private byte shakeIndex;
	/** 振动动作步距信息 */
	private byte[] shakeSteps;
	/** 战场碰撞信息 */
	private short[] collisionRects;

	/** 角色信息 */
	public BattleRole selectedRole;

	/** 屏幕出血特效 */
	private static AnimatedSprite[] bloodEffects;

	/**
	 * Pending scene change: [0] is the target scene id, [1] the 1-based entrance number, and
	 * optionally [2] is a focus mode with its arguments in [3] and [4]. It is set by changeScene
	 * or load, read by loadScene and cleared by exitBattle; only the first two entries are saved.
	 */
	private static short[] changeSceneData;

	/** 渐进绘制帧数 */
	private byte layerFrame;

	/**
	 * Key-sequence fight state. startFight fills it, updateFight advances fightIndex, and paint
	 * rewinds fightIndex when no correct key arrives within 399 ms of the previous one.
	 */
	private static boolean fightActive;
	private static AnimatedSprite fightEffect;
	private static int[] fightSequence;
	private static long fightStartTime;
	private static byte fightIndex;

	private static Image weaponLeftImage;
	private static Image weaponRightImage;
	private static Image weaponRightMaskImage;
	private static Image weaponIconSmall;
	private static Image weaponIconLarge;
	private static Image infiniteNumImage;
	private static Image reloadingImage;
	private static Image menuIconImage;
	private static Image barBgImage;
	private static Image barHpImage;
	private static Image barHpBgImage;
	private static Image barPhyImage;
	private static Image button1Image;
	private static Image button3Image;
	private static Image button7Image;
	private static Image button9Image;

	private boolean showBullets;
	private short weaponX;
	private short weaponY;
	private short weaponRightX;
	private short weaponRightY;
	private short ammoX;
	private short ammoY;
	private short iconX;
	private short iconY;
	private short bulletStartX;
	private short bulletY;
	private short shortCutBgX;
	private short shortCutBgY;
	private short shortCutIconX;
	private short shortCutIconY;
	private short shortCutCountX;
	private short shortCutCountY;

	/**
	 * Side in pixels of the square minimap area, which is also the touch target for key 1.
	 */
	private byte radarSize;
	private byte menuColumn;
	private byte menuRow;
	private short messageX;
	private short messageY;
	private short messageTextX;
	private short messageTextY;
	private short messageOffset;
	private short lastRowY;
	private short logY;
	private short logHeight;
	private short spotX;

	/**
	 * messages, messageTimers and messageColors are parallel arrays, kept in step by addMessage
	 * and paintMessages.
	 */
	private String[] messages;
	private byte[] messageTimers;
	private byte[] messageColors;
	/**
	 * HP shown by the trailing damage bar. It jumps up to the current HP at once but falls by one
	 * every third frame, so a hit leaves a shrinking background segment behind the front bar.
	 */
	private int lastHpValue;
	/**
	 * Index into GameData.ammoIds whose HUD image is held in bulletImage; the initial -1 forces
	 * the first load.
	 */
	private short cachedBulletIndex = -1;
	private Image bulletImage;
	/**
	 * showWeaponMenu keeps the stacked weapon list drawn until it has scrolled away.
	 * weaponMenuOpen covers only the slide animation that ends in equipping the next weapon, and
	 * switchWeapon does nothing while it is set.
	 */
	private boolean showWeaponMenu;
	private long menuOpenTime;
	private boolean weaponMenuOpen;
	private byte menuPhase;
	private byte menuOffsetY;
	private byte menuHighlight;
	private byte menuScrollCount;

	private AnimatedSprite deathAnimation;
	private MenuScreen deathMenu;
	/**
	 * Death sequence step: 0 waits for the player's sprite animation, 1 plays the death banner,
	 * and 2 shows the menu and accepts input in onCommand.
	 */
	private byte deathState;

	/**
	 * World pixels per minimap pixel, plus the minimap's drawn width and height; loadScene
	 * computes all three from the map size.
	 */
	private short radarScale;
	private short radarWidth;
	private short radarHeight;
	/**
	 * Indexed by minimap point type: 0 for the player side, 1 for enemies and actors of type 13, 2
	 * for hostile allies.
	 */
	private static final int[] radarColors = {0xA86DF, 0xFF0000, 0xF7BB69};
	/**
	 * Set once the clear-enemies warning has been shown at an exit. This stops the warning from
	 * repeating while the player stays inside any exit rectangle.
	 */
	private boolean sceneCleared;

	/**
	 * Pixels the view moves per update toward its target. Zero means unset, in which case update
	 * takes the player's moveStep.
	 */
	private static short scrollSpeed;
	private static boolean usePresetFocus;
	private static short focusX;
	private static short focusY;
	private static Actor focusObject;
	/**
	 * 0 follows the fixed point focusX/focusY and 1 follows focusObject. It is read only while
	 * usePresetFocus is true.
	 */
	private static byte focusMode;
	/**
	 * When true, the event manager is resumed once, as soon as the view reaches its target.
	 */
	private static boolean cameraSnap;
	/**
	 * effectList and effectLifes are parallel. A life is the number of full animation loops the
	 * effect has left before paint removes it.
	 */
	private static AnimatedSprite[] effectList;
	private static byte[] effectLifes;
	private static AnimatedSprite[] emotionList;

	/**
	 * Computes the HUD layout once from the screen size. loadImages must have run first, because
	 * several image sizes are read here. Most positions are bottom-right anchors measured from the
	 * last pixel; on a 240x320 screen, for example, weaponRightX is 239 and ammoX is 234.
	 */
	public BattleScene(Battle battle) {
		owner = battle;
		String uiPrefix = GameData.lookupUiPos("scene");
		showBullets = GameUtil.readByte(uiPrefix, "drawBul") == 1;
		weaponRightX = (short) (GameCanvas.instance.width - 1);
		weaponRightY = (short) (GameCanvas.instance.height - 1);
		weaponX = (short) (GameCanvas.instance.width - weaponRightImage.getWidth() - 1);
		weaponY = (short) (GameCanvas.instance.height - 1);
		ammoX = (short) (weaponRightX - 5);
		ammoY = (short) (weaponRightY - 5);
		iconX = (short) (weaponRightX - 3);
		iconY = (short) (weaponRightY
				- weaponLeftImage.getHeight()
				- weaponIconSmall.getHeight()
				/ 10
				/ 2);
		// Bullet icons start eight digit widths left of the ammo counter, leaving room for the
		// clip and reserve numbers drawn by paintWeapon.
		bulletStartX = (short) (ammoX - (Draw.DIGIT_WIDTH << 3) - 2);
		bulletY = (short) (weaponY - 3);
		// With bullets shown, the action button sits left of the weapon panel; otherwise it is
		// centred horizontally.
		if (showBullets && weaponLeftImage != null) {
			spotX = (short) (weaponX - weaponLeftImage.getWidth()
					- button9Image.getWidth()
					/ 2
					- 20);
		} else {
			spotX = (short) (GameCanvas.instance.width / 2);
		}
		shortCutBgX = GameUtil.readShort(uiPrefix, "shortCutBgX");
		shortCutBgY = GameUtil.readShort(uiPrefix, "shortCutBgY");
		shortCutIconX = GameUtil.readShort(uiPrefix, "shortCutIconX");
		shortCutIconY = GameUtil.readShort(uiPrefix, "shortCutIconY");
		shortCutCountX = GameUtil.readShort(uiPrefix, "shortCutCountX");
		shortCutCountY = GameUtil.readShort(uiPrefix, "shortCutCountY");
		// 小地图尺寸按240宽的屏幕缩放
		radarSize = (byte) Math.min(
				GameCanvas.instance.width < 240 ? 80 * GameCanvas.instance.width / 240 : 80,
				UiFrame.scaleForScreen(80));
		menuColumn = 0;
		menuRow = 0;
		messageX = 2;
		// The scene-name line sits just below the HUD bar background, and the AI status text one
		// font height plus two pixels lower.
		messageY = (short) (0 + barBgImage.getHeight() + 2);
		messageTextX = messageX;
		messageTextY = (short) (messageY + GameUtil.fontHeight + 2);
		messageOffset = 0;
		lastRowY = (short) (messageTextY + GameUtil.fontHeight + 5);
		// The message log is four text lines tall and sits above the menu icon at the bottom;
		// paintMessages draws upward from its bottom edge.
		logHeight = (short) (GameUtil.fontHeight << 2);
		logY = (short) (GameCanvas.instance.height - menuIconImage.getHeight()
				- 5 - logHeight);
	}

	/**
	 * 加载场景、人物与换场景数据
	 */
	public static void loadData() {
		// The null check on sceneIds means the tables are parsed only once per run. Each loop
		// appends one row to a set of parallel arrays, so index i refers to the same scene, local
		// map or role in every array of its group.
		if (sceneIds == null) {
			String data = GameUtil.readText("/data/scene.txt");
			String[][] sceneStrings = GameUtil.parseSection(data, "data:", "dataEnd", null, "\t");
			String[][] uimapStrings = GameUtil.parseSection(data, "uimap:", "uimapEnd", null,
					"\t");
			// Scene columns are id, name, type, map file, building file, group and weight.
			for (int i = 0; sceneStrings != null && i < sceneStrings.length; i++) {
				sceneIds = GameUtil.append(sceneIds, GameUtil.parseShort(sceneStrings[i][0]));
				sceneNames = GameUtil.append(sceneNames, sceneStrings[i][1]);
				sceneTypes = GameUtil.append(sceneTypes, GameUtil.parseInt(sceneStrings[i][2]));
				mapFiles = GameUtil.append(mapFiles, sceneStrings[i][3]);
				buildingFiles = GameUtil.append(buildingFiles, sceneStrings[i][4]);
				sceneGroups = GameUtil.append(sceneGroups, GameUtil.parseByte(sceneStrings[i][5]));
				sceneWeights = GameUtil.append(sceneWeights, GameUtil.parseByte(sceneStrings[i][6]));
			}
			uimapBounds = new short[uimapStrings.length][];
			for (int j = 0; uimapStrings != null && j < uimapStrings.length; j++) {
				uimapIds = GameUtil.append(uimapIds, GameUtil.parseInt(uimapStrings[j][0]));
				uimapNames = GameUtil.append(uimapNames, uimapStrings[j][1]);
				uimapRects = GameUtil.append(uimapRects, GameUtil.splitShorts(uimapStrings[j][2], ","));
				// A bounds column of "0" leaves this entry null instead of parsing it.
				if (uimapStrings[j][3] != null && !uimapStrings[j][3].equals("0")) {
					uimapBounds[j] = GameUtil.splitShorts(uimapStrings[j][3], ",");
				}
				uimapLinks = GameUtil.append(uimapLinks, GameUtil.splitShorts(uimapStrings[j][4], ","));
				uimapSpots = GameUtil.append(uimapSpots, GameUtil.splitShorts(uimapStrings[j][5], ","));
				uimapTexts = GameUtil.append(uimapTexts, uimapStrings[j][6]);
			}
			String roleText = GameUtil.readText("/data/role.txt");
			String[][] roleStrings = GameUtil.parseSection(roleText, "role:", "roleEnd",
					null, "\t");
			String[][] faceStrings = GameUtil.parseSection(roleText, "face:", "faceEnd",
					null, "\t");
			for (int k = 0; roleStrings != null && k < roleStrings.length; k++) {
				roleIds = GameUtil.append(roleIds, GameUtil.parseShort(roleStrings[k][0]));
				roleNames = GameUtil.append(roleNames, roleStrings[k][1]);
				roleAnims = GameUtil.append(roleAnims, roleStrings[k][2]);
				roleChangeIds = GameUtil.append(roleChangeIds, GameUtil.parseByte(roleStrings[k][3]));
				roleFlags = GameUtil.append(roleFlags, GameUtil.parseByte(roleStrings[k][4]));
			}
			for (int l = 0; faceStrings != null && l < faceStrings.length; l++) {
				faceIds = GameUtil.append(faceIds, GameUtil.parseShort(faceStrings[l][0]));
				faceFiles = GameUtil.append(faceFiles, faceStrings[l][1]);
			}
			String changeText = GameUtil.readText("/bin/sceneChange.txt");
			// sceneNumbers lists the scenes that have exit and entrance sections; its order fixes
			// the index into sceneExits and sceneEntrances.
			sceneNumbers = GameUtil.readShorts(changeText, "SceneNum");
			sceneConnections = GameUtil.parseShortTable(changeText, "Connect:", "ConnectEnd", "=");
			// One exit table and one entrance table per entry of sceneNumbers, looked up by
			// section names built from the scene number, e.g. scene 12 reads sections
			// "S12A:"…"S12AEnd" and "S12P:"…"S12PEnd".
			sceneExits = new short[sceneNumbers.length][][];
			sceneEntrances = new short[sceneNumbers.length][][];
			for (short l = 0; l < sceneNumbers.length; l++) {
				sceneExits[l] = GameUtil.parseShortTable(changeText, (new StringBuffer())
						.append("S").append(sceneNumbers[l]).append("A:")
						.toString(),
						(new StringBuffer()).append("S")
								.append(sceneNumbers[l]).append("AEnd")
								.toString(), "=");
				sceneEntrances[l] = GameUtil.parseShortTable(changeText, (new StringBuffer())
						.append("S").append(sceneNumbers[l]).append("P:")
						.toString(),
						(new StringBuffer()).append("S")
								.append(sceneNumbers[l]).append("PEnd")
								.toString(), "=");
			}
		}
	}

	/**
	 * 战场信息循环及控制
	 */
	public final void update() {
		// Takes the player's step size when no focus call has set a speed yet.
		if (scrollSpeed == 0)
			scrollSpeed = SaveManager.camera.moveStep;
		// The target view origin centres the focus point on screen and is then clamped to keep the
		// view inside the map; a map smaller than the screen clamps to 0. Example: on a 240-wide
		// screen with a 640-wide map and focus x 600, 600-120 = 480 exceeds 640-240 = 400, so
		// cameraX becomes 400.
		short currentFocusX = 0;
		short currentFocusY = 0;
		if (usePresetFocus) {
			if (focusMode == 0) {
				currentFocusX = focusX;
				currentFocusY = focusY;
			} else if (focusMode == 1) {
				currentFocusX = focusObject.x;
				currentFocusY = focusObject.y;
			}
		} else {
			currentFocusX = SaveManager.camera.x;
			currentFocusY = SaveManager.camera.y;
		}
		short cameraX = (short) (currentFocusX - GameCanvas.instance.width
				/ 2);
		short cameraY = (short) (currentFocusY - GameCanvas.instance.height
				/ 2);
		if (cameraX < 0)
			cameraX = 0;
		else if (cameraX > mapWidth - GameCanvas.instance.width) {
			cameraX = (short) (mapWidth - GameCanvas.instance.width);
			if (cameraX < 0)
				cameraX = 0;
		}
		if (cameraY < 0)
			cameraY = 0;
		else if (cameraY > mapHeight - GameCanvas.instance.height) {
			cameraY = (short) (mapHeight - GameCanvas.instance.height);
			if (cameraY < 0)
				cameraY = 0;
		}
		// The view moves at most scrollSpeed per call and never overshoots. Going from viewX 100
		// toward 107 at speed 4, it reads 104, then 108, which is clamped to 107.
		if (viewX < cameraX && viewX < mapWidth - GameCanvas.instance.width) {
			viewX += scrollSpeed;
			if (viewX > cameraX)
				viewX = cameraX;
		} else if (viewX > cameraX && viewX > 0) {
			viewX -= scrollSpeed;
			if (viewX < cameraX)
				viewX = cameraX;
		}
		if (viewY < cameraY && viewY < mapHeight - GameCanvas.instance.height) {
			viewY += scrollSpeed;
			if (viewY > cameraY)
				viewY = cameraY;
		} else if (viewY > cameraY && viewY > 0) {
			viewY -= scrollSpeed;
			if (viewY < cameraY)
				viewY = cameraY;
		}
		// Maps smaller than the screen are shown at their own size; paint centres them using
		// offsetX and offsetY.
		viewWidth = GameCanvas.instance.width <= mapWidth ? GameCanvas.instance.width : mapWidth;
		viewHeight = GameCanvas.instance.height <= mapHeight ? GameCanvas.instance.height : mapHeight;
		if (map != null) {
			map.setView(viewX, viewY, viewWidth, viewHeight);
		}
		if (Battle.dynamicMap != null) {
			Battle.dynamicMap.setView(viewX, viewY, viewWidth, viewHeight);
		}
		// A snapped focus holds the event manager until the view arrives. The flag is cleared so
		// that the resume happens only once.
		if (cameraSnap && viewX == cameraX && viewY == cameraY) {
			GameCanvas.instance.battle.eventManager.resume(0);
			cameraSnap = false;
		}
		// Entities are updated every call, but the dynamic map itself advances only every third
		// frame.
		Enemy.updateAll();
		BattleRole.updateAll();
		SpriteEffect.flushPending();
		SpriteEffect.updateAll();
		// 处理NPC的照明逻辑
		Lighting.update(Battle.dynamicMap.actors);
		// 处理物件的使用和消失
		MapItems.update();
		if (GameCanvas.instance.frameCount % 3 == 0) {
			Battle.dynamicMap.update();
		}
		SaveManager.camera.update();
		SkyEffects.update();
		Drops.update();
		// 检测角色移动开始换场
		if (owner.state == 3) {
			boolean activeExit = false;
			// 切换关卡逻辑
			for (int i = 0; exitRects != null && i < exitRects.length; i++) {
				if (GameUtil.intersects(SaveManager.camera.getRectOfType(1), exitRects[i])) {
					// 已提示过清敌要求
					if (sceneCleared) {
						activeExit = true;
						break;
					}

					// 数组中的编号从1开始
					int index = i + 1;
					// The first connection row for this scene and exit decides the target.
					// changeScene only records it and asks the owner to switch; the map is rebuilt
					// later in loadScene.
					for (int j = 0; j < sceneConnections.length; j++) {
						// 判断即将前往的战斗场景信息
						if (sceneConnections[j][0] == sceneId
								&& sceneConnections[j][1] == index) {
							// When the event manager requires clearing, living enemies stop the
							// player at this exit and show the warning; with none alive the scene
							// changes as from any exit.
							if (GameCanvas.instance.battle.eventManager.clearRequired) {
								if (Battle.enemiesAlive) {
									SaveManager.camera.setState((byte) 0);
									// 提示需先消灭全部敌人
									Alert.show("先消灭场景里的全部敌人！");
									sceneCleared = true;
									activeExit = true;
									break;
								}
							}
							changeScene(new short[] { sceneConnections[j][2],
									sceneConnections[j][3] });
							break;
						}
					}
				}
			}

			// 离开出口后重置提示
			if (sceneCleared && !activeExit) {
				sceneCleared = false;
			}
		}

		BattleRole.selectNear(SaveManager.camera.getFacingRect());
		// 震屏
		if (shaking) {
			// Shake steps advance every third frame. The pattern picks the direction of the step
			// value: 0 down, 1 up, 2 left, 3 right, 4 left-down, 5 right-up, 6 left-up, 7
			// right-down, in screen coordinates where y grows downward. paint adds shakeX and
			// shakeY to its drawing offset.
			if (GameCanvas.instance.frameCount % 3 == 0) {
				if (shakeMode == MODE_LOOP || shakeMode == MODE_STEP) {
					if (shakePattern == 0)
						shakeY = shakeSteps[shakeIndex];
					else if (shakePattern == 1)
						shakeY = (byte) (-shakeSteps[shakeIndex]);
					else if (shakePattern == 2)
						shakeX = (byte) (-shakeSteps[shakeIndex]);
					else if (shakePattern == 3)
						shakeX = shakeSteps[shakeIndex];
					else if (shakePattern == 4) {
						shakeX = (byte) (-shakeSteps[shakeIndex]);
						shakeY = shakeSteps[shakeIndex];
					} else if (shakePattern == 5) {
						shakeX = shakeSteps[shakeIndex];
						shakeY = (byte) (-shakeSteps[shakeIndex]);
					} else if (shakePattern == 6) {
						shakeX = (byte) (-shakeSteps[shakeIndex]);
						shakeY = (byte) (-shakeSteps[shakeIndex]);
					} else if (shakePattern == 7) {
						shakeX = shakeSteps[shakeIndex];
						shakeY = shakeSteps[shakeIndex];
					}
					// The reset after the last step runs in the same call that wrote that step. So
					// steps {4, 2} with pattern 0 show shakeY 4 for one tick and then 0, after
					// which shaking is off.
					shakeIndex++;
					if (shakeIndex >= shakeSteps.length) {
						shakeIndex = 0;
						shakeX = 0;
						shakeY = 0;
						shakeSteps = null;
						shaking = false;
					}
				} else if (shakeMode == MODE_SINGLE) {
					// MODE_SINGLE alternates shakeY between 0 and 4 on every third frame until
					// stopShake clears it.
					if (shakeY == 4)
						shakeY = 0;
					else if (shakeY == 0)
						shakeY = 4;
				}
			}
		}
		AiStatus.update();
	}

	/**
	 * 战场信息渲染绘制
	 */
	public final void paint(Graphics g) {
		// 设置绘制区域
		Draw.clip(g, offsetX + shakeX, offsetY + shakeY,
				GameCanvas.instance.width - (offsetX + shakeX << 1),
				GameCanvas.instance.height - (offsetY + shakeY << 1));
		// The clip and origin are shifted by the centring offset plus the shake, and the clip
		// shrinks by twice that amount. Every later translate is paired with its inverse, so the
		// origin is back at the screen corner before the HUD in layer 4.
		g.translate(offsetX + shakeX, offsetY + shakeY);
		// With firstBuffer on, only one of five layers is painted per frame, cycled by layerFrame;
		// otherwise every layer is painted each frame.
		if (isLayerActive(0)) {
			// 绘制基础地图
			if (map != null) {
				// Map layers draw at 0, 0 because update already set their scroll position through
				// setView, while the effect and sprite helpers take viewX and viewY directly.
				map.paintBase(g, 0, 0);
			}
			// 绘制余影
			BattleEffect.paintLingering(g, viewX, viewY);
			// 绘制地图层的地面特效图
			GroundEffects.paint(g, viewX, viewY,
					!(SaveManager.camera.layer == 3 || SaveManager.camera.layer == 5 || SaveManager.camera.layer == 7));
			if (Battle.dynamicMap != null) {
				Battle.dynamicMap.paintBase(g, 0, 0);
			}
			// 绘制地图层的建筑特效图
			GroundEffects.paint(g, viewX, viewY, SaveManager.camera.layer == 3 || SaveManager.camera.layer == 5
					|| SaveManager.camera.layer == 7);
			// 绘制人物层
			BattleEffect.paintAll(g, viewX, viewY);
		}
		if (isLayerActive(1)) {
			// 绘制高空地图层
			if (map != null) {
				map.paintTop(g, 0, 0);
			}
			// 绘制高空特效图
			SkyEffects.paint(g, viewX, viewY);
			// 绘制场景特效
			g.translate(-viewX, -viewY);
			// Effects are positioned in world coordinates, hence the translate by the negative
			// view origin. They advance every second frame, and each completed loop costs one
			// life.
			if (effectList != null) {
				for (int i = 0; effectList != null && i < effectList.length; i++) {
					if (effectList[i] != null) {
						effectList[i].paint(g);
						if (GameCanvas.instance.frameCount % 2 == 0) {
							effectList[i].nextFrame(false);
							if (effectList[i].getFrame() >= effectList[i]
									.getAnimLength() - 1) {
								effectLifes[i]--;
								effectList[i].setFrame(0);
								if (effectLifes[i] <= 0) {
									effectList = GameUtil.removeAt(effectList, i);
									effectLifes = GameUtil.removeAt(effectLifes, i);
									GameCanvas.instance.battle.eventManager
											.resume(2);
									i--; // the next effect has moved into this index
								}
							}
						}
					}
				}
			}
			g.translate(viewX, viewY);
			// 绘制高空建筑图
			if (Battle.dynamicMap != null) {
				Battle.dynamicMap.paintTop(g, 0, 0);
			}
			// 绘制近景前页面
			if (Battle.dynamicMap != null) {
				Battle.dynamicMap.paintFront(g, 0, 0);
			}
		}
		if (isLayerActive(2)) {
			g.translate(-viewX, -viewY);
			// 遮挡区域
			g.setColor(0x000000);
			// blockRects is a flat list of x, y, width, height quadruples, always filled black.
			for (int i = 0; blockRects != null && i < blockRects.length; i += 4) {
				g.fillRect(blockRects[i], blockRects[i + 1], blockRects[i + 2],
						blockRects[i + 3]);
			}
			// 与角色不相交的遮挡区域
			short playerMoveRect[] = SaveManager.camera.getRectOfType(1);
			// The player's movement rectangle takes its x and width from the type 2 rectangle.
			// Walk rectangles are painted black only while they do not overlap the resulting
			// rectangle.
			short playerFeatRect[] = SaveManager.camera.getRectOfType(2);
			if (playerMoveRect != null && playerFeatRect != null) {
				playerMoveRect[0] = playerFeatRect[0];
				playerMoveRect[2] = playerFeatRect[2];
			}
			for (int i = 0; walkRects != null && i < walkRects.length; i += 4) {
				if (!GameUtil.intersects(
						playerMoveRect,
						(new short[] { walkRects[i], walkRects[i + 1],
								walkRects[i + 2], walkRects[i + 3] })))
					g.fillRect(walkRects[i], walkRects[i + 1], walkRects[i + 2],
							walkRects[i + 3]);
			}
			g.translate(viewX, viewY);

			// 绘制其他人物对象
			SpriteEffect.paintAll(g, viewX, viewY);

			// 绘制人物表情
			g.translate(-viewX, -viewY);
			// Finished emotions are collected first and removed after the loop so removal does not
			// shift indexes mid-iteration; each removal moves the later collected ones down by one.
			byte indexes[] = null;
			for (int i = 0; emotionList != null && i < emotionList.length; i++) {
				emotionList[i].paint(g);
				if (GameCanvas.instance.frameCount % 2 == 0) {
					emotionList[i].nextFrame(false);
				}
				if (emotionList[i].getFrame() >= emotionList[i]
						.getAnimLength() - 1) {
					indexes = GameUtil.append(indexes, i);
				}
			}
			g.translate(viewX, viewY);
			for (int i = 0; indexes != null && i < indexes.length; i++) {
				emotionList = GameUtil.removeAt(emotionList, indexes[i] - i);
				GameCanvas.instance.battle.eventManager.resume(2);
			}

			// 绘制掉落品
			Drops.paint(g, viewX, viewY);
			// 目标人物高亮显示
			BattleRole.drawSelected(g, viewX, viewY);
		}
		// This layer draws character status and the fight sprite, which advances one frame on
		// every painted frame.
		if (isLayerActive(3)) {
			// 绘制角色状态
			Camera.paintStatus(g, viewX, viewY);
			// 绘制战斗特效
			if (fightEffect != null) {
				g.translate(-viewX, -viewY);
				fightEffect.paint(g);
				fightEffect.nextFrame(true);
				g.translate(viewX, viewY);
				// If 399 ms pass after the last correct key without another, the sequence restarts
				// from its first key. A fightStartTime of 0 means no key is pending.
				if (fightStartTime > 0
						&& (System.currentTimeMillis() - fightStartTime) >= 399) {
					fightStartTime = 0;
					fightIndex = 0;
				}
			}
		}
		// Undoes the scene offset and clip, because the HUD below is drawn in screen coordinates.
		g.translate(-offsetX - shakeX, -offsetY - shakeY);
		Draw.resetClip(g);
		if (isLayerActive(4)) {
			if (Config.debug) {
				// 绘制Debug信息
				g.translate(offsetX, offsetY);
				// 绘制地图
				g.translate(-viewX, -viewY);
				if (map != null) {
					map.paintDebug(g);
				}

				g.setColor(0x7DF674);
				for (int i = 0; exitRects != null && i < exitRects.length; i++) {
					g.drawRect(exitRects[i][0], exitRects[i][1],
							exitRects[i][2], exitRects[i][3]);
				}
				// 绘制事件触发区域
				EventManager eventManager = owner.eventManager;
				if (Config.debug) {
					for (int i = 0; eventManager.triggers != null && i < eventManager.triggers.length; i++) {
						if (GameUtil.contains(SaveManager.finishedEvents, eventManager.triggers[i].eventId)) {
							g.setColor(0xEE0000);
						} else {
							g.setColor(0xFFFFFF);
						}
						g.drawRect(eventManager.triggers[i].rect[0], eventManager.triggers[i].rect[1],
								eventManager.triggers[i].rect[2], eventManager.triggers[i].rect[3]);
						g.drawString((new StringBuffer()).append("").append(eventManager.triggers[i].label)
								.toString(), eventManager.triggers[i].rect[0], eventManager.triggers[i].rect[1], 20);
					}
				}
				// 绘制动态地图
				Battle.dynamicMap.paintDebug(g);

				g.translate(viewX, viewY);
				g.translate(-offsetX, -offsetY);
				g.setColor(0xFF00);
				g.drawString((new StringBuffer()).append("场景：").append(sceneId)
						.toString(), GameCanvas.instance.width / 2, GameCanvas.instance.height / 2,
						17);
			}
			if (SaveManager.openRoleInfoUI) {
				// 绘制关卡HUD信息
				g.drawImage(barBgImage, 0, 0, 20);
				// 绘制血条
				if (SaveManager.camera.stats[1] > lastHpValue) {
					lastHpValue = SaveManager.camera.stats[1];
				} else if (SaveManager.camera.stats[1] < lastHpValue && GameCanvas.instance.frameCount % 3 == 0) {
					lastHpValue--;
				}
				Draw.clip(g, 4, 8, lastHpValue
						* barHpBgImage.getWidth() / SaveManager.camera.stats[0],
						barHpBgImage.getHeight());
				g.drawImage(barHpBgImage, 4, 8,
						20);
				Draw.resetClip(g);
				Draw.clip(g, 4, 8, SaveManager.camera.stats[1]
						* barHpImage.getWidth() / SaveManager.camera.stats[0],
						barHpImage.getHeight());
				if (SaveManager.camera.stats[1] > SaveManager.camera.stats[0] / 2
						|| GameCanvas.instance.frameCount % 4 != 0) {
					g.drawImage(barHpImage, 4, 8,
							20);
				}
				Draw.resetClip(g);
				// 绘制体力条
				Draw.clip(g, 4, 15,
						SaveManager.camera.stats[3] * barPhyImage.getWidth() / SaveManager.camera.stats[2],
						barPhyImage.getHeight());
				// The stamina bar is clipped to stats[3] out of stats[2] and blinks the same way
				// while the player is exhausted.
				if (!SaveManager.camera.isExhausted()
						|| GameCanvas.instance.frameCount % 4 != 0) {
					g.drawImage(barPhyImage, 4, 15,
							20);
				}
				Draw.resetClip(g);
				// 绘制血量和最大血量数值
				UiFrame.drawPair(g, SaveManager.camera.stats[1], SaveManager.camera.stats[0], 6, 10,
						36);
				// 绘制提示信息
				if (SaveManager.isCurrentMode(2)) {
					Draw.drawText(
							g,
							(new StringBuffer()).append("挑战积分：")
									.append(ScoreManager.getScore()).toString(),
							messageX, messageY, 0xFAFAFA, 0x0C1C24, 20);
				}else{
					Draw.drawText(g, getSceneName(), messageX, messageY, 0xFAFAFA, 0x0C1C24, 20);
				}
				// 绘制AI状态
				AiStatus.paint(g, messageTextX, messageTextY);
			}
			// 绘制小地图
			paintMinimap(g);
			if (SaveManager.openSysUI) {
				// 绘制菜单图标
				g.drawImage(menuIconImage, 0, GameCanvas.instance.height, 36);
			}
			if (SaveManager.openShortCutUI) {
				g.drawImage(button7Image, shortCutBgX, shortCutBgY, 40);
				// A shortcut item id above 0 draws that item's icon and its inventory count; the
				// icon call is told whether any of the item remain.
				if (SaveManager.camera.getShortcutItem() > 0) {
					short index = GameData.indexOfShort(GameData.itemIds,
							SaveManager.camera.getShortcutItem());
					UiFrame.drawIcon(g, GameData.itemIcons[index],
							shortCutIconX, shortCutIconY, 40,
							ItemInventory.countItem(SaveManager.camera.getShortcutItem()) > 0);
					Draw.drawValue(
							g,
							(byte) 1,
							ItemInventory.countItem(SaveManager.camera.getShortcutItem()),
							shortCutCountX,
							shortCutCountY,
							40);
				}
			}
			// 绘制武器提示
			paintWeapon(g);
			// 绘制战斗物品信息
			paintMessages(g);
			long now;
			// 绘制动作按钮
			if (SaveManager.openFindUI) {
				if (button3Image != null) {
					g.drawImage(button3Image, 0, lastRowY, 20);
				}
			}
			// The countdown box is five big digits wide plus padding, centred near the top-right
			// corner, and is drawn only while the remaining whole seconds are not negative.
			if (Battle.countdownSeconds > 0) {
				now = System.currentTimeMillis();
				int outerWidth = Draw.bigDigitWidth * 5
						+ 10;
				int outerHeight = Draw.bigDigitHeight + 10;
				int outerX = GameCanvas.instance.width - outerWidth
						/ 2
						- 5;
				int outerY = outerHeight / 2
						+ 5;
				int rectX = outerX - outerWidth / 2;
				int rectY = outerY - outerHeight / 2;
				// mills is the remaining hundredths within the current second, e.g. 300 ms elapsed
				// in a second gives 70; sec subtracts an extra 1 for the second under way so the
				// display reads sec.mills counting down.
				int mills = (int) (1000 - (now - Battle.countdownStart) % 1000) / 10;
				long passed = now - Battle.countdownStart;
				int sec = (int) (Battle.countdownSeconds - passed / 1000 - 1);
				if (sec >= 0) {
					g.setColor(0x811515);
					g.fillRect(rectX, rectY, outerWidth, outerHeight);
					g.setColor(0xDA0205);
					Draw.drawRect(g, rectX, rectY, outerWidth,
							outerHeight);
					g.setColor(0xFEB6B7);
					Draw.drawRect(g, rectX
							+ 1,
							rectY
									+ 1,
							outerWidth
									- 2,
							outerHeight
									- 2);
					Draw.drawSymbol(g, (byte) 4, 10, outerX, outerY, 3);
					Draw.drawValue(g, (byte) 4, sec, outerX - Draw.bigDigitWidth
							/ 2, outerY, 10);
					Draw.drawValue(g, (byte) 4, mills, outerX + Draw.bigDigitWidth
							/ 2, outerY, 6);
				}
				// Once the elapsed time reaches countdownSeconds times 1000 ms (30 000 ms for a
				// 30-second countdown), the countdown event is triggered and the event manager
				// resumed.
				if (now - Battle.countdownStart >= Battle.countdownSeconds * 1000) {
					// 倒计时结束触发事件
					EventManager.trigger(Battle.countdownEvent);
					GameCanvas.instance.battle.eventManager.resume(0);
				}
			}
			Battle.paintOverlay(g);
			// 绘制屏幕出血
			paintBlood(g);

			// 绘制战斗中的情节控制
			PlotOverlay.paint(g);
		}
		// layerFrame cycles 0..4 to pick the single layer painted next frame.
		if (GameData.firstBufferOn) {
			layerFrame++;
			if (layerFrame > 4) {
				layerFrame = 0;
			}
		}
	}

	/**
	 * With firstBufferOn, returns true only for the layer that matches layerFrame; otherwise it
	 * returns true for every layer.
	 */
	private boolean isLayerActive(int num) {
		if (GameData.firstBufferOn) {
			return layerFrame == num;
		} else {
			return true;
		}
	}

	/**
	 * Starts a key-sequence fight. The sprite is placed at x, y in world coordinates, and
	 * fightSequenceKeys lists the keys to press in order. fightIndex is not reset here; it is back
	 * at 0 after a completed fight or a timeout in paint.
	 */
	public static void startFight(String fightSpriteName, int x, int y,
			int[] fightSequenceKeys) {
		fightEffect = Draw
				.loadSprite(null, fightSpriteName, -1, true);
		fightEffect.setPosition(x, y);
		fightSequence = fightSequenceKeys;
		fightActive = true;
	}

	/**
	 * Called with each key. A key equal to the next expected one advances fightIndex and restarts
	 * the 399 ms window checked in paint; any other key is ignored. After the last key, the fight
	 * state is cleared and the event manager resumed. Returns whether a fight is still running,
	 * false when none was active. Example: with keys {4, 6}, pressing 4 returns true and then 6
	 * returns false.
	 */
	public static boolean updateFight(int key) {
		if (fightActive) {
			if (key == fightSequence[fightIndex]) {
				fightStartTime = System.currentTimeMillis();
				fightIndex++;
			}
			if (fightIndex > fightSequence.length - 1) {
				fightActive = false;
				fightEffect = null;
				fightSequence = null;
				fightStartTime = 0;
				fightIndex = 0;
				GameCanvas.instance.battle.eventManager.resume(0);
			}
		}
		return fightActive;
	}

	/**
	 * Each message starts with a timer of 10. paintMessages decrements it once per fifth frame and
	 * removes the message on the tick after it reaches 0. Colour 0 and colour 1 select the two
	 * text colours.
	 */
	public final void addMessage(String message, int color) {
		if (message != null) {
			messages = GameUtil.append(messages, message);
			messageTimers = GameUtil.append(messageTimers, 10);
			messageColors = GameUtil.append(messageColors, color);
		} else {
			System.out.println((new StringBuffer())
					.append("物品提示加入失败： ").append(message).toString());
		}
	}

	/**
	 * The newest message sits on the log's bottom row, and older ones move up one font height
	 * each; only the newest four fit, because rowOffset must stay within three rows. The
	 * background is filled once per remaining timer tick, so the stacked translucent fills fade as
	 * the timer runs down. The text disappears once the timer drops below 2.
	 */
	private void paintMessages(Graphics g) {
		if (messages != null) {
			byte messageIndex = 0;
			for (; messages != null && messageIndex < messages.length;) {
				boolean keepIndex = true;
				short rowOffset = (short) (GameUtil.fontHeight
						* (messages.length - 1 - messageIndex));
				if (logHeight - GameUtil.fontHeight - rowOffset >= 0
						&& messageIndex >= messages.length - 1
								- 3) {
					if (Config.alphaFill) {
						for (int i = 0; i < messageTimers[messageIndex]; i++) {
							Draw.fillAlphaRect(g, 0, logY
									+ logHeight - GameUtil.fontHeight - rowOffset,
									GameUtil.font
											.stringWidth(messages[messageIndex]) + 4,
									GameUtil.fontHeight, 0x1B2327, 20);
						}
					}

					if (messageTimers[messageIndex] >= 2) {
						if (Config.alphaFill) {
							if (messageColors[messageIndex] == 0) {
								g.setColor(0x98B8C8);
							} else if (messageColors[messageIndex] == 1) {
								g.setColor(0xC89898);
							}
						} else {
							if (messageColors[messageIndex] == 0) {
								g.setColor(0x93CBE5);
							} else if (messageColors[messageIndex] == 1) {
								g.setColor(0xE88888);
							}
						}
						g.drawString(messages[messageIndex], 2,
								logY + logHeight - rowOffset, 36);
					}
				}
				if (GameCanvas.instance.frameCount % 5 == 0) {
					if (messageTimers[messageIndex] > 0) {
						messageTimers[messageIndex]--;
					} else {
						// Removing a message shifts the next one into this index, so the index is
						// not advanced.
						messages = GameUtil.removeAt(messages, messageIndex);
						messageTimers = GameUtil
								.removeAt(messageTimers, messageIndex);
						messageColors = GameUtil.removeAt(messageColors,
								messageIndex);
						keepIndex = false;
					}
				}
				if (keepIndex) {
					messageIndex++;
				}
			}
		}
	}

	/**
	 * Weapons of kind 1, and any weapon in unlimited-ammo mode, show the infinity image. Other
	 * weapons show reserve and clip ammo, a reload image while reloading, and optionally bullet
	 * icons. Digits are right-aligned at ammoX: with reserve 120 and 6-pixel digits, the slash
	 * sits at ammoX-18 and the clip count ends at ammoX-24.
	 */
	private void paintWeapon(Graphics g) {
		if (!SaveManager.openWeaponUI || SaveManager.camera.getWeapon() == null) {
			return;
		}
		Equipment weapon = SaveManager.camera.getWeapon();
		if (weapon.kind == 1) {
			g.drawImage(weaponRightMaskImage, weaponX, weaponY, 40);
			g.drawImage(weaponRightImage, weaponRightX, weaponRightY,
					40);
			g.drawImage(infiniteNumImage, ammoX, ammoY, 40);
		} else {
			RangedWeapon gun = (RangedWeapon) weapon;
			if (RangedWeapon.isUnlimited()) {
				g.drawImage(weaponRightMaskImage, weaponX, weaponY, 40);
				g.drawImage(weaponRightImage, weaponRightX, weaponRightY,
						40);
				g.drawImage(infiniteNumImage, ammoX, ammoY, 40);
			} else {
				short clipAmmo = gun.getClipAmmo();
				short reserveAmmo = ItemInventory.countItem(gun.getBulletId());
				short slashX = (short) (ammoX - GameUtil.digitCount(reserveAmmo) * Draw.DIGIT_WIDTH);
				short clipX = (short) (slashX - Draw.DIGIT_WIDTH);
				g.drawImage(weaponRightImage, weaponRightX, weaponRightY,
						40);
				if (showBullets) {
					g.drawImage(weaponLeftImage, weaponX, weaponY, 40);
				} else {
					g.drawImage(weaponRightMaskImage, weaponX, weaponY, 40);
				}
				if (gun.isReloading()) {
					g.drawImage(reloadingImage, ammoX, ammoY, 40);
				} else {
					Draw.drawValue(g, (byte) 1, reserveAmmo, ammoX, ammoY, 40);
					Draw.drawSymbol(g, (byte) 1, 10, slashX,
							ammoY, 40);
					Draw.drawValue(g, (byte) 1, clipAmmo, clipX, ammoY,
							40);
					if (showBullets) {
						short index = GameData.indexOfShort(
								GameData.ammoIds,
								gun.getBulletId());
						// The bullet image is reloaded only when the ammo type changes, not on
						// every frame.
						if (cachedBulletIndex != index) {
							cachedBulletIndex = index;
							bulletImage = Draw.loadImage(null,
									(new StringBuffer()).append("/sys/")
											.append(GameData.ammoHudImages[index]).toString(),
									1, true);
						}
						clipAmmo = (short) Math.min(clipAmmo,
								GameData.ammoHudMaxBullets[index]);
						// Bullets are drawn leftward from bulletStartX, one per round in the clip,
						// capped at the ammo type's HUD maximum.
						for (int i = 0; i < clipAmmo; i++) {
							g.drawImage(bulletImage,
									bulletStartX - i * bulletImage.getWidth(),
									bulletY, 40);
						}
					}
				}
				g.drawImage(button9Image, spotX, GameCanvas.instance.height,
						33);
			}
		}
		// While the weapon menu is showing, it replaces the single weapon icon. The icon sheet
		// holds ten frames stacked vertically, and iconIndex picks one.
		if (showWeaponMenu) {
			paintWeaponMenu(g);
		} else {
			GameUtil.drawFrame(g, weaponIconSmall, weaponIconSmall
					.getWidth(), weaponIconSmall.getHeight()
					/ 10, weapon.iconIndex, iconX,
					iconY, 24);
		}
	}

	/**
	 * Opens the weapon menu only when at least two owned weapons exist and no slide animation is
	 * running. The actual swap happens at the end of the slide in paintWeaponMenu.
	 */
	public final void switchWeapon() {
		if (weaponMenuOpen) {
			return;
		}
		if (SaveManager.camera.getWeapon() != null) {
			Equipment[] weapons = Equipment.listOf(Equipment.ownedIds());
			if (weapons == null || weapons.length < 2) {
				System.out.println("没有其他可用武器");
				return;
			}
			weaponMenuOpen = true;
			showWeaponMenu = true;
			menuOpenTime = System.currentTimeMillis();
			menuScrollCount = 0;
		} else {
			System.out.println("当前使用武器为空");
		}
	}

	/**
	 * Draws the owned weapons stacked upward from iconY, one icon height apart and shifted by
	 * menuOffsetY. The entry at menuHighlight is drawn again from the small sheet over its large
	 * icon.
	 */
	private void paintWeaponMenu(Graphics g) {
		Equipment[] weapons = Equipment.listOf(Equipment.ownedIds());
		int iconHeight = weaponIconSmall.getHeight()
				/ 10;
		g.translate(0, menuOffsetY);
		for (byte i = 0; i < weapons.length - menuScrollCount; i++) {
			GameUtil.drawFrame(g, weaponIconLarge, weaponIconSmall
					.getWidth(), weaponIconSmall.getHeight()
					/ 10, weapons[i].iconIndex,
					iconX, iconY - iconHeight * i, 24);
			if (i == menuHighlight) {
				GameUtil.drawFrame(g, weaponIconSmall, weaponIconSmall.getWidth(),
						weaponIconSmall.getHeight()
								/ 10, weapons[i].iconIndex,
						iconX, iconY - iconHeight * i, 24);
			}
		}
		g.translate(0, -menuOffsetY);
		// The menu slides through phases 0..4, one per even frame, and at phase 4 equips weapons[1],
		// the weapon after the current one in the owned list.
		if (weaponMenuOpen && GameCanvas.instance.frameCount % 2 == 0) {
			// The four slide steps move the stack by -1, +11, +7 and -1, a net 16 pixels, before
			// the offset is reset to 0.
			if (menuPhase == 0) {
				menuOffsetY--;
				menuPhase++;
			} else if (menuPhase == 1) {
				menuHighlight = 1;
				menuOffsetY += 11;
				menuPhase++;
			} else if (menuPhase == 2) {
				menuOffsetY += 7;
				menuPhase++;
			} else if (menuPhase == 3) {
				menuOffsetY--;
				menuPhase++;
			} else if (menuPhase == 4) {
				weaponMenuOpen = false;
				menuOffsetY = 0;
				menuPhase = 0;
				menuHighlight = 0;
				SaveManager.camera.equipWeapon(weapons[1]);
				SaveManager.camera.equipWeapon(weapons[1]);
			}
		}
		// One second after opening, one entry is dropped from the top on every second frame. Once
		// at most one remains, showWeaponMenu is cleared and paintWeapon returns to the single
		// icon; three weapons, for example, need two drops.
		if ((System.currentTimeMillis() - menuOpenTime) >= 1000
				&& GameCanvas.instance.frameCount % 2 == 0) {
			if (weapons.length - menuScrollCount > 0) {
				menuScrollCount++;
				if (weapons.length - menuScrollCount <= 1) {
					showWeaponMenu = false;
				}
			} else {
				menuOpenTime = 0;
				menuScrollCount = 0;
			}
		}
	}

	/**
	 * Hit areas are tested in order, and only the first match sends its command to owner. The
	 * order is the minimap square at the top-right, the find button, the shortcut button, the
	 * action button and the weapon panel; several areas are widened by 30 pixels beyond their
	 * images.
	 */
	public final void onTouch(int mx, int my) {
		if (Draw.hitTest(
				mx,
				my,
				(new short[] { (short) (GameCanvas.instance.width - radarSize), 0, radarSize,
						radarSize }))) {
			owner
					.handleCommand(Canvas.KEY_NUM1);
		} else if (Draw
				.hitTest(
						mx,
						my,
						(new short[] {
								0,
								(short) (lastRowY - 30),
								(short) (button3Image.getWidth() + 30),
								(short) (button3Image.getHeight() + 60) }))) {
			owner
					.handleCommand(Canvas.KEY_NUM3);
		} else if (Draw
				.hitTest(
						mx,
						my,
						(new short[] {
								(short) (shortCutBgX
										- button7Image.getWidth() - 30),
								(short) (shortCutBgY - button7Image.getHeight()),
								(short) (button7Image.getWidth() + 30),
								(short) button7Image.getHeight() }))) {
			owner
					.handleCommand(Canvas.KEY_NUM7);
		} else if (Draw
				.hitTest(
						mx,
						my,
						(new short[] {
								(short) (spotX - button9Image
										.getWidth()
										/ 2),
								(short) ((GameCanvas.instance.height - button9Image
										.getHeight()) - 30),
								(short) button9Image.getWidth(),
								(short) (button9Image.getHeight() + 30) }))) {
			owner
					.handleCommand(Canvas.KEY_NUM9);
		} else if (Draw.hitTest(
				mx,
				my,
				(new short[] {
						(short) (weaponX - weaponLeftImage
								.getWidth()),
						(short) (weaponY - weaponLeftImage
								.getHeight()),
						(short) (GameCanvas.instance.width - (weaponX - weaponLeftImage
								.getWidth())), (short) weaponLeftImage.getHeight() }))) {
			owner
					.handleCommand(KeyCodes.SWITCH_WEAPON);
		}
	}

	/**
	 * Clears the screen and draws only the player, then steps deathState. State 0 waits for the
	 * player's sprite to reach its last frame, then calls playEffect(35) and builds the banner and
	 * menu. State 1 advances the banner every second frame. State 2 shows the menu, or resumes the
	 * event manager when the death is part of a plot.
	 */
	public final void paintDeath(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
		// 绘制人物动画
		g.translate(offsetX + shakeX, offsetY + shakeY);
		g.translate(-viewX, -viewY);
		SaveManager.camera.paint(g);
		g.translate(viewX, viewY);
		g.translate(-offsetX - shakeX, -offsetY - shakeY);
		// 绘制死亡提示信息
		if (deathState == 0) {
			if (SaveManager.camera.sprite.getFrame() >= SaveManager.camera.sprite.getAnimLength() - 1) {
				GameCanvas.instance.playEffect(35);
				deathAnimation = Draw
						.loadSprite(deathAnimation, "/battle/died.av", -1, true);
				deathAnimation.setPosition(GameCanvas.instance.width
						/ 2, GameCanvas.instance.height
						/ 3);
				String[] options;
				// Mode 2 adds the score upload and restart entries.
				if (SaveManager.isCurrentMode(2)) {
					options = new String[] { "原地复活", "上传积分",
										"重新开始", "回主菜单" };
				} else {
					options = new String[] { "原地复活", "回主菜单" };
				}
				if (!GameData.vibrateOn) {
					options = GameUtil.removeAt(options, 0);
				}
				deathMenu = new MenuScreen(
						options);
				deathState++;
			}
		} else if (deathState == 1 || deathState == 2) {
			if (!Battle.plotDeath) {
				deathAnimation.paint(g);
			}
			if (deathState == 1) {
				if (GameCanvas.instance.frameCount % 2 == 0)
					deathAnimation.nextFrame(false);
				if (deathAnimation.getFrame() >= deathAnimation.getAnimLength() - 1) {
					deathState++;
				}
			} else {
				if (Battle.plotDeath) {
					// 剧情中死亡，继续剧情
					GameCanvas.instance.battle.eventManager.resume(0);
				} else {
					deathMenu.paint(g);
				}
			}
		}
	}

	/**
	 * Calls playEffect(10) and puts the battle in mode 4; revive later sets mode 0 again.
	 */
	public static void showDeath() {
		GameCanvas.instance.playEffect(10);
		GameCanvas.instance.battle.mode = 4;
	}

	/**
	 * Input is accepted only once the menu is showing (deathState 2) and not during a plot death.
	 * Confirm, FIRE or key 3 acts on the selected entry by its label text, while UP and DOWN move
	 * the selection.
	 */
	public final void onCommand(int command) {
		if (deathState == 2) {
			if (Battle.plotDeath) {
				return;
			}
			if (command == KeyCodes.confirmKey || command == Canvas.FIRE || command == Canvas.KEY_NUM3) {
				if (deathMenu.getSelectedItem().equals("原地复活")) {
					owner.showScreen(new PurchaseScreen(PurchaseScreen.TYPE_RELIVE));
				} else if (deathMenu.getSelectedItem().equals("读取存档")) {
					GameCanvas.instance.battle.showScreen(new StorageReadPage(
							(byte) 1));
				} else if (deathMenu.getSelectedItem().equals("回主菜单")) {
					GameCanvas.instance.returnToMainMenu();
				} else if (deathMenu.getSelectedItem().equals("上传积分")) {
					ScoreManager.requestBestScore(new UploadTask());
				} else if (deathMenu.getSelectedItem().equals("重新开始")) {
					GameCanvas.instance.startGame();
				}
			} else if (command == Canvas.UP || command == Canvas.DOWN) {
				deathMenu.handleKey(command, false);
			}
		}
	}

	/**
	 * Clears the death state only when a death sequence got as far as loading its animation.
	 */
	private void resetDeath() {
		if (deathAnimation != null) {
			deathAnimation = null;
			deathMenu = null;
			deathState = 0;
		}
	}

	/**
	 * At each flash interval the dots are toggled. When they turn on, dot positions are rebuilt
	 * from the dynamic map's actors divided by radarScale and the next toggle waits 500 ms; when
	 * they turn off it waits 200 ms. The dots therefore blink, and their positions refresh about
	 * every 700 ms.
	 */
	private void paintMinimap(Graphics g) {
		if (!SaveManager.openMapUI) {
			return;
		}
		if (!SaveManager.allowShowRadar) {
			g.drawImage(button1Image, GameCanvas.instance.width, 0,
					24);
			return;
		}
		short mx = (short) (GameCanvas.instance.width - radarWidth - 3);
		short my = 3;
		if (System.currentTimeMillis() - lastFlashTime >= flashInterval) {
			flashOn = !flashOn;
			if (flashOn) {
				pointTypes = null;
				pointXs = pointYs = null;
				for (int i = 0; i < Battle.dynamicMap.actors.length; i++) {
					Actor2 npc = Battle.dynamicMap.actors[i];
					if (npc == null) {
						continue;
					}
					int type = -1;
					if (npc.type == 1) {
						Actor role = (Actor) npc;
						// 非敌对的中立人物不显示
						if (role.side == Actor.SIDE_ALLY
								&& !((BattleRole) role).isEnemy()) {
							continue;
						}
						if (role.side == Actor.SIDE_PLAYER) {
							type = 0;
						} else if (role.side == Actor.SIDE_ENEMY) {
							type = 1;
						} else if (role.side == Actor.SIDE_ALLY) {
							type = 2;
						}
					} else if (npc.type == 13) {
						type = 1;
					}
					if (type >= 0) {
						pointTypes = GameUtil.append(pointTypes, type);
						pointXs = GameUtil.append(pointXs, mx + npc.x
								/ radarScale);
						pointYs = GameUtil.append(pointYs, my + npc.y
								/ radarScale);
					}
				}
				flashInterval = 500;
			} else {
				flashInterval = 200;
			}
			lastFlashTime = System.currentTimeMillis();
		}
		Draw.fillAlphaRect(g, mx,
				my,
				radarWidth, radarHeight, 0xD4D4D4, 60);
		// Map collision rectangles are drawn in grey and exits in green, underneath the dots.
		paintMinimapRects(g, map.getRects(1), mx, my,
				0x5E5E5E);
		for (byte i = 0; exitRects != null && i < exitRects.length; i++) {
			paintMinimapRects(g, exitRects[i], mx, my, 0x1FE047);
		}
		if (flashOn) {
			for (int i = 0; pointXs != null && pointYs != null && i < pointXs.length; i++) {
				// 闪烁点
				if (GameUtil.intersects(mx, my, radarSize, radarSize, pointXs[i], pointYs[i], 0, 0)) {
					int color = radarColors[pointTypes[i]];
					g.setColor(color);
					g.fillRect(pointXs[i] - 1, pointYs[i] - 1, 3, 3);
				}
			}
		}
		// Three nested outlines frame the minimap, and the key 1 button sits below it.
		g.setColor(0xFFF5D3);
		Draw.drawRect(g, mx - 3, 0,
				radarWidth + 6, radarHeight + 6);
		g.setColor(0xD3CEBB);
		Draw.drawRect(g, mx - 2, 1,
				radarWidth + 4, radarHeight + 4);
		g.setColor(0xFFF5D3);
		Draw.drawRect(g, mx - 1, 2,
				radarWidth + 2, radarHeight + 2);
		g.drawImage(button1Image, GameCanvas.instance.width, my + radarHeight
				+ 2, 24);
	}

	/**
	 * Scales each x, y, width, height quadruple down by radarScale. A scaled size above zero gets
	 * one extra pixel, and a zero size is drawn one pixel wide, so small objects stay visible.
	 * With scale 13, a 30-wide rectangle becomes 2+1 = 3 pixels and a 10-wide one becomes 1. The y
	 * position uses the fixed top margin of 3 rather than the my argument.
	 */
	private void paintMinimapRects(Graphics g, short[] rects, int mx, int my, int color) {
		if (rects == null) {
			return;
		}
		g.setColor(color);
		for (short i = 0; i < rects.length - 3; i += 4) {
			short dw = (short) (rects[i + 2] / radarScale);
			short dh = (short) (rects[i + 3] / radarScale);
			dw = (short) (dw + (rects[i + 2] / radarScale > 0 ? 1 : 0));
			dh = (short) (dh + (rects[i + 3] / radarScale > 0 ? 1 : 0));
			g.fillRect((short) (mx + rects[i]
					/ radarScale), (short) (3 + rects[i + 1]
					/ radarScale), dw == 0 ? 1 : dw,
					dh == 0 ? 1 : dh);
		}
	}

	/**
	 * A pair with 1000 in either slot is not stored. A valid pair is kept in changeSceneData, and
	 * owner.requestSceneChange is called so that loadScene can read it.
	 */
	public final void changeScene(short[] data) {
		if (data != null && data[0] != 1000
				&& data[1] != 1000) {
			changeSceneData = data;
			owner.requestSceneChange();
		} else if (data == null) {
			System.out.println("换场景数据为空");
		} else if (data[0] != 1000
				|| data[1] != 1000) {

			System.out.println((new StringBuffer())
					.append("无效换场景碰撞框 错误码：").append(data[0])
					.toString());
		}
	}

	/**
	 * Rebuilds everything for the scene in changeSceneData, falling back to the survival or story
	 * start scene when none is pending. releaseScene runs first because it replaces
	 * Battle.dynamicMap, which the rest of this method fills. Progress rises from 20 to 100 along
	 * the way.
	 */
	public final void loadScene(LoadingScreen loadView) {
		loadView.setProgress(20);
		if (changeSceneData == null) {
			if (SaveManager.isCurrentMode(2)) {
				changeSceneData = GameData.survivalStartScene;
				ScoreManager.beginSession();
			} else {
				changeSceneData = GameData.storyStartScene;
			}
		}
		// 释放场景内存
		releaseScene();
		try {
			// Asks the runtime to collect the released scene and pauses briefly before new
			// resources load.
			System.gc();
			Thread.sleep(200);
		} catch (InterruptedException iex) {
			iex.printStackTrace();
		}
		loadView.setProgress(60);
		short mapIndex = GameData
				.indexOfShort(sceneIds, changeSceneData[0]);
		short sn = GameData.indexOfShort(sceneNumbers,
				changeSceneData[0]);
		// Entrance numbers are 1-based in the data, so entrance 2 reads row 1 of the scene's
		// entrance table.
		short entryIndex = (short) (changeSceneData[1] - 1);
		loadView.setProgress(65);

		short px = sceneEntrances[sn][entryIndex][0];
		short py = sceneEntrances[sn][entryIndex][1];
		short ndir = sceneEntrances[sn][entryIndex][2];
		// keepPosition skips the placement once and is cleared here.
		if (SaveManager.camera.keepPosition) {
			// 保持当前位置
			SaveManager.camera.keepPosition = false;
		} else {
			SaveManager.camera.setPosition(px, py);
			SaveManager.camera.setFacing(ndir % 4);
			SaveManager.camera.setState((byte) 0);
		}
		// The player is taken out of the dynamic map while the two parallel tables are passed to
		// DynamicMap.setFrameMirror, and is added back afterwards.
		Battle.dynamicMap.remove(SaveManager.camera);
		// 设置动作图像索引
		DynamicMap.setFrameMirror(new int[] {
				0, 1, 4, 5, 8, 9, 12, 13,
				16, 17, 20, 21, 24, 25, 28, 29,
				36, 37, 44, 45, 48, 49, 50, 51, 52, 53,56, 57, 58, 59, 60, 61, 64, 65,
				66, 67, 68, 69, 72, 73, 74, 75, 76, 77, 80, 81,
				82, 83, 84, 85, 88, 89, 90, 91, 92, 93, 96, 97,
				98, 99, 100, 101, 104, 105, 106, 107, 108, 109, 112, 113,
				114, 115, 116, 117, 120, 121, 122, 123, 124, 125, 132, 133,
				140, 141, 148, 149, 156, 157, 160, 161, 162, 163, 164, 165,
				168, 169, 170, 171, 172, 173, 176, 177, 178, 179, 180, 181,
				184, 185, 186, 187 },
				new int[] { 1, 0, 5, 4, 9, 8, 13,
						12, 17, 16, 21, 20, 25, 24, 29, 28, 37, 36, 45, 44,
						50, 51, 48, 49, 53, 52, 58, 59, 56, 57, 61, 60, 66, 67,
						64, 65, 69, 68, 74, 75, 72, 73, 77, 76, 82, 83, 80, 81,
						85, 84, 90, 91, 88, 89, 93, 92, 98, 99, 96, 97, 101,
						100, 106, 107, 104, 105, 109, 108, 114, 115, 112, 113,
						117, 116, 122, 123, 120, 121, 125, 124, 133, 132, 141,
						140, 149, 148, 157, 156, 162, 163, 160, 161, 165, 164,
						170, 171, 168, 169, 173, 172, 178, 179, 176, 177, 181,
						180, 186, 187, 184, 185 });
		Battle.dynamicMap.addAll(new Actor2[] { SaveManager.camera });
		loadView.setProgress(75);
		Enemy.loadScene(changeSceneData[0]);
		SkyEffects.load(changeSceneData[0]);
		Drops.load(changeSceneData[0]);
		// 加载人物灯光配置
		Lighting.load(changeSceneData[0]);
		MapItems.load(changeSceneData[0]);
		// 加载角色信息
		BattleRole.loadRoles(changeSceneData[0]);

		// 初始化动态地图
		int index = GameData.indexOfShort(sceneIds, changeSceneData[0]);
		// Scenes whose building-file entry is empty skip loading a dynamic map file.
		if (!"".equals(buildingFiles[index])) {
			Battle.dynamicMap.setPhase(SaveManager.phase);
			Battle.dynamicMap.setFinishedEvents(SaveManager.finishedEvents);
			Battle.dynamicMap.load((new StringBuffer()).append("/building/")
					.append(buildingFiles[index]).append(".dat").toString(),
					"/sprite/",
					"/sprite/pics");
		}

		loadView.setProgress(80);

		// 初始化基础地图
		map = new TileMap();
		map.load((new StringBuffer()).append("/map/")
				.append(mapFiles[mapIndex]).toString());
		map.loadImages("pics", 0);
		mapWidth = map.getWidth();
		mapHeight = map.getHeight();
		// Maps smaller than the screen are centred: a 200-wide map on a 240-wide screen gets
		// offsetX 20.
		offsetX = 0;
		if (mapWidth < GameCanvas.instance.width) {
			offsetX = (short) ((GameCanvas.instance.width - mapWidth) / 2);
		}
		offsetY = 0;
		if (mapHeight < GameCanvas.instance.height) {
			offsetY = (short) ((GameCanvas.instance.height - mapHeight) / 2);
		}
		// Optional focus: an entry 2 of 0 points the view at (entry 3, entry 4), and 1 follows the
		// actor whose id is entry 3. Both scroll at the player's step speed without snapping.
		if (changeSceneData.length > 2) {
			if (changeSceneData[2] == 0) {
				focusOn(changeSceneData[3], changeSceneData[4],
						SaveManager.camera.moveStep, false);
			} else if (changeSceneData[2] == 1) {
				Actor focusChar = Battle
						.findActor(changeSceneData[3]);
				if (focusChar != null) {
					followRole(focusChar,
							SaveManager.camera.moveStep, false);
				} else {
					System.out.println((new StringBuffer())
							.append("焦点对象不存在，人物编号：").append(
									changeSceneData[3]).toString());
				}
			}
		}
		// The first view is placed directly on the clamped target, unlike update, which scrolls
		// toward it.
		short currentFocusX = 0;
		short currentFocusY = 0;
		if (usePresetFocus) {
			if (focusMode == 0) {
				currentFocusX = focusX;
				currentFocusY = focusY;
			} else if (focusMode == 1) {
				currentFocusX = focusObject.x;
				currentFocusY = focusObject.y;
			}
		} else {
			currentFocusX = SaveManager.camera.x;
			currentFocusY = SaveManager.camera.y;
		}
		viewX = (short) (currentFocusX - GameCanvas.instance.width
				/ 2);
		viewY = (short) (currentFocusY - GameCanvas.instance.height
				/ 2);
		viewWidth = GameCanvas.instance.width <= mapWidth ? GameCanvas.instance.width : mapWidth;
		viewHeight = GameCanvas.instance.height <= mapHeight ? GameCanvas.instance.height : mapHeight;
		if (viewX < 0)
			viewX = 0;
		else if (viewX > mapWidth - GameCanvas.instance.width) {
			viewX = (short) (mapWidth - GameCanvas.instance.width);
			if (viewX < 0)
				viewX = 0;
		}
		if (viewY < 0)
			viewY = 0;
		else if (viewY > mapHeight - GameCanvas.instance.height) {
			viewY = (short) (mapHeight - GameCanvas.instance.height);
			if (viewY < 0)
				viewY = 0;
		}
		map.setView(viewX, viewY, viewWidth, viewHeight);
		// Type 4 and type 5 rectangles from the tile map become the always-black and
		// player-dependent masks drawn in paint.
		blockRects = map.getRects(4);
		walkRects = map.getRects(5);

		Battle.dynamicMap.setView(viewX, viewY, viewWidth, viewHeight);
		loadView.setProgress(85);

		// The scene's group picks the music track; a group with no track stops the music.
		short musicIndex = -1;
		if ((musicIndex = GameData.indexOfByte(GameData.musicIds,
				sceneGroups[mapIndex])) >= 0) {
			GameCanvas.playMusic(GameData.musicPaths[musicIndex]);
		} else {
			GameCanvas.stopMusic();
		}

		// 计算小地图缩放比例
		byte bx = (byte) (mapWidth % radarSize);
		byte by = (byte) (mapHeight % radarSize);
		short mapSide = (short) Math.max(
				(short) (mapWidth - bx + (bx > 0 ? radarSize : 0)),
				(short) (mapHeight - by + (by > 0 ? radarSize : 0)));
		radarScale = (short) (mapSide / radarSize);
		radarWidth = (short) (radarSize - (mapSide - mapWidth)
				/ radarScale);
		radarHeight = (short) (radarSize - (mapSide - mapHeight)
				/ radarScale);
		// 初始化事件管理
		loadView.setProgress(90);
		// A fresh EventManager is created for each scene; update and paint reach it through owner.
		owner.eventManager = new EventManager();
		owner.eventManager.load(changeSceneData[0]);
		loadView.setProgress(95);
		sceneId = changeSceneData[0];
		sceneIndex = GameData.indexOfShort(sceneIds, sceneId);
		// 加载传送点的碰撞框信息
		if (sceneNumbers != null) {
			short snum = GameData.indexOfShort(sceneNumbers,
					changeSceneData[0]);
			exitRects = sceneExits[snum];
		}
		GameCanvas.instance.pendingScreen = null;
		// 地图Rect
		short mrects[] = map.getRects(1);
		// 动态地图Rect
		short msrects[] = Battle.dynamicMap.getBlockRects(getMapBounds());
		int max = mrects != null ? mrects.length : 0;
		collisionRects = new short[max + (msrects != null ? msrects.length : 0)];
		if (mrects != null) {
			System.arraycopy(mrects, 0, collisionRects, 0, mrects.length);
		}
		if (msrects != null) {
			System.arraycopy(msrects, 0, collisionRects, max, msrects.length);
		}
		// With firstBuffer on, the loader waits five two-second steps once, then clears firstBufferOn so later
		// loads skip it.
		if (GameData.firstBufferOn) {
			loadView.enableBackdrop();
			for (int i = 1; i <= 5; i++) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				// Progress steps from 96 to 100, one step per two-second wait.
				loadView.setProgress(i
						+ 95);
			}
			GameData.firstBufferOn = false;
		} else {
			loadView.setProgress(100);
		}
	}

	/**
	 * 战场地图位置重置
	 */
	public final void centerOn(int x, int y) {

		// 确定绘制区域
		int originX = x
				- GameCanvas.instance.width / 2;
		int originY = y
				- GameCanvas.instance.height / 2;

		// Sets both map views around x, y without clamping to the map and without changing viewX
		// or viewY.
		if (map != null) {
			// 底层地图设置
			map.setView(originX, originY, viewWidth, viewHeight);
		}

		if (Battle.dynamicMap != null) {
			// 动态地图设置
			Battle.dynamicMap.setView(originX, originY, viewWidth, viewHeight);
		}
	}

	/**
	 * 判断视图是否已到达焦点位置
	 */
	public final boolean isViewSettled() {
		// Recomputes the same clamped target as update and reports whether the scrolled view has
		// reached it exactly.
		short curFocusX = 0;
		short curFocusY = 0;
		if (usePresetFocus) {
			if (focusMode == 0) {
				// 直接根据坐标
				curFocusX = focusX;
				curFocusY = focusY;
			} else if (focusMode == 1) {
				// 根据对象坐标
				curFocusX = focusObject.x;
				curFocusY = focusObject.y;
			}
		} else {
			// 根据玩家坐标
			curFocusX = SaveManager.camera.x;
			curFocusY = SaveManager.camera.y;
		}
		short x = (short) (curFocusX - GameCanvas.instance.width / 2);
		short y = (short) (curFocusY - GameCanvas.instance.height / 2);
		if (x < 0)
			x = 0;
		else if (x > mapWidth - GameCanvas.instance.width) {
			x = (short) (mapWidth - GameCanvas.instance.width);
			if (x < 0)
				x = 0;
		}
		if (y < 0)
			y = 0;
		else if (y > mapHeight - GameCanvas.instance.height) {
			y = (short) (mapHeight - GameCanvas.instance.height);
			if (y < 0)
				y = 0;
		}

		if (viewX == x && viewY == y) {
			return true;
		}
		return false;
	}

	/**
	 * 外部触发剧情
	 */
	public final void triggerScript() {
		// One script file per scene: scene 12, for example, reads /bin/s12c.txt. Inside it, a role
		// section for selectedRole's id holds "amount" groups named group1 to groupN, so
		// selectedRole must be set.
		String script = GameUtil.readText((new StringBuffer()).append("/bin/s").append(sceneId).append("c.txt").toString());
		if (script != null) {
			String role = GameUtil.section(
					script,
					(new StringBuffer()).append("role").append(
							selectedRole.id).append(":").toString(),
					(new StringBuffer()).append("role").append(
							selectedRole.id).append("End").toString());
			byte groupCount = 0;
			byte g = 0;
			String[][] defaultScript = null;
			String[][] scriptInfo = null;

			// The first pass picks, as the default, the first group with no phase list or a list
			// of just 0. The second pass picks the first group whose phase list contains the
			// current phase, and that group wins. Example: with phases {0} in group1 and {3, 4} in
			// group2, phase 4 runs group2 and phase 2 runs group1.
			groupCount = GameUtil.readByte(role, "amount");
			for (g = 0; g < groupCount; g++) {
				// 查找默认剧情
				String str = GameUtil.section(role, (new StringBuffer()).append("group")
						.append(g + 1).append(":").toString(), (new StringBuffer()).append("group")
						.append(g + 1).append("End").toString());
				byte[] usePhase = GameUtil.readBytes(str, "phase");
				if (usePhase == null
						|| (usePhase != null && usePhase.length == 1 && usePhase[0] == 0)) {
					defaultScript = GameUtil.parseSection(str, "script:", "scriptEnd",
							null);
					break;
				}
			}

			// 查找当前阶段的剧情(有则优先)
			boolean find = false;
			for (g = 0; g < groupCount; g++) {
				String str = GameUtil.section(role, (new StringBuffer()).append("group")
						.append(g + 1).append(":").toString(), (new StringBuffer()).append("group")
						.append(g + 1).append("End").toString());
				byte[] usePhase = GameUtil.readBytes(str, "phase");
				if (GameUtil.contains(usePhase, SaveManager.phase)) {
					scriptInfo = GameUtil.parseSection(str, "script:", "scriptEnd",
							null);
					find = true;
					break;
				}
			}
			// 没有当前阶段的剧情时使用默认剧情
			if (!find && defaultScript != null) {
				scriptInfo = defaultScript;
				find = true;
			}
			if (find && scriptInfo != null) {
				ScriptRecord record = new ScriptRecord();
				record.lines = scriptInfo;
				GameCanvas.instance.battle.eventManager.runScript(record);
			}
		}
	}

	public final String getSceneName() {

		// sceneIndex is set by loadScene, so this needs a loaded scene.
		return sceneNames[sceneIndex];
	}

	public final byte getSceneWeight() {

		return sceneWeights[sceneIndex];
	}

	/**
	 * Returns a copy, so the stored rectangles never grow. Each call appends the type 1 rectangles
	 * of dynamic-map actors of type 12 or 5 and of allied roles.
	 */
	public final short[] getCollisionRects() {
		short areas[] = new short[collisionRects.length];
		System.arraycopy(collisionRects, 0, areas, 0, collisionRects.length);
		for (int i = 0; i < Battle.dynamicMap.actors.length; i++) {
			Actor2 tile = Battle.dynamicMap.actors[i];
			short trects[] = null;
			if (tile.type == 12) {
				trects = tile.getRectOfType(1);
			} else if (tile.type == 5) {
				trects = tile.getRectOfType(1);
			} else if (tile.type == 1) {
				Actor role = (Actor) tile;
				if (role.side == Actor.SIDE_ALLY) {
					trects = role.getRectOfType(1);
				}
			}
			for (int j = 0; trects != null && j < trects.length; j++) {
				areas = GameUtil.append(areas, trects[j]);
			}
		}
		return areas;
	}

	public final short[] getMapBounds() {

		return (new short[] { 0, 0, map.getWidth(), map.getHeight() });
	}

	/**
	 * 前往下一个地图
	 */
	public final void nextScene() {
		// 前往下一关
		int nextSceneIndex = sceneIndex + 1;
		// Past the last scene it wraps back to the first, always at entrance 1.
		if (nextSceneIndex > sceneIds.length - 1) {
			// 地图库循环
			nextSceneIndex = 0;
		}
		changeScene(new short[] { sceneIds[nextSceneIndex], 1 });
	}

	public final short getSceneId() {

		return sceneId;
	}

	/**
	 * focusOn, followRole and resetFocus only set the target and speed; update does the scrolling.
	 * With snap, the event manager resumes once the view arrives.
	 */
	public static void focusOn(int fx, int fy, int speed,
			boolean snap) {
		focusMode = 0;
		focusX = (short) fx;
		focusY = (short) fy;
		usePresetFocus = true;
		cameraSnap = snap;
		scrollSpeed = (short) speed;
	}

	public static void followRole(Actor role,
			int speed, boolean snap) {
		focusMode = 1;
		focusObject = role;
		usePresetFocus = true;
		cameraSnap = snap;
		scrollSpeed = (short) speed;
	}

	/**
	 * Acts only when a player exists. Returns the view to following the player at the player's own
	 * step speed.
	 */
	public static void resetFocus(boolean snap) {
		if (SaveManager.camera != null) {
			usePresetFocus = false;
			focusX = 0;
			focusY = 0;
			focusObject = null;
			focusMode = -1;
			cameraSnap = snap;
			SaveManager.camera.setState((byte) 0);
			scrollSpeed = SaveManager.camera.moveStep;
		}
	}

	public static short[] getViewOrigin() {
		return (new short[] {
				GameCanvas.instance.battle.scene.viewX,
				GameCanvas.instance.battle.scene.viewY });
	}

	/**
	 * Converts world to screen as offset plus world coordinate minus view origin; offset 20, viewX
	 * 100 and ox 150 give 70.
	 */
	public static short toScreenX(int ox) {

		return (short) (GameCanvas.instance.battle.scene.offsetX + ox - GameCanvas.instance.battle.scene.viewX);
	}

	public static short toScreenY(int oy) {

		return (short) (GameCanvas.instance.battle.scene.offsetY + oy - GameCanvas.instance.battle.scene.viewY);
	}

	/**
	 * Names stored in SaveManager.cnIds and cnNames take precedence over the role table.
	 */
	public static String getRoleName(short charno) {
		String cname = null;
		if (GameUtil.contains(SaveManager.cnIds, charno)) {
			for (int i = 0; i < SaveManager.cnIds.length; i++) {
				if (SaveManager.cnIds[i] == charno) {
					cname = SaveManager.cnNames[i];
					break;
				}
			}
		} else {
			short roleIndex = GameData.indexOfShort(roleIds,
					charno);
			cname = roleNames[roleIndex];
		}
		return cname;
	}

	/**
	 * life is the number of animation loops before paint removes the effect, and mirror 1 flips
	 * the sprite.
	 */
	public static void addEffect(String sname, int x, int y,
			byte mirror, byte life) {
		AnimatedSprite fx = Draw
				.loadSprite(null, sname, -1, true);
		fx.setPosition(x, y);
		if (mirror == 1) {
			fx.mirrored = true;
		}
		effectLifes = GameUtil.append(effectLifes, life);
		effectList = GameUtil.append(effectList, fx);
	}

	/**
	 * Placed at the actor's head in world coordinates. paint removes it after one pass through its
	 * animation.
	 */
	public static void showEmotion(Actor role, int emotype) {
		short emoindex = GameData.indexOfByte(GameData.emotionIds,
				emotype);
		AnimatedSprite emotion = Draw
				.loadSprite(null, (new StringBuffer())
						.append("/emotion/").append(GameData.emotionNames[emoindex])
						.toString(), 1, true);
		emotion.setPosition(role.x,
				role.getHeadY());
		emotionList = GameUtil.append(emotionList, emotion);
	}

	/**
	 * Clears battle effects, revives the player, clears the death state and sets the battle mode
	 * back to 0.
	 */
	public static void revive() {
		BattleEffect.clear();
		// 战死恢复游戏
		SaveManager.camera.revive();
		GameCanvas.instance.battle.scene.resetDeath();
		GameCanvas.instance.battle.mode = 0;
	}

	/**
	 * Adds a count from Draw.randomBetween(1, 3) of blood sprites, each with a random animation at
	 * a random screen position.
	 */
	public static void addBloodSplash() {
		int bloodNum = (byte) Draw.randomBetween(1, 3);
		for (byte i = 0; i < bloodNum; i++) {
			AnimatedSprite blood = Draw.loadSprite(null, "/battle/scrBlood.av", 1, true);
			blood.setAnimId(Draw.randomBetween(0, blood.getAnimCount() - 1));
			blood.setFrame(0);
			blood.setPosition(Draw.randomBetween(0, GameCanvas.instance.width), Draw.randomBetween(0, GameCanvas.instance.height));
			bloodEffects = GameUtil.append(bloodEffects, blood);
		}
	}

	/**
	 * Drawn in screen coordinates over the HUD. Each sprite advances every fifth frame and is
	 * removed on reaching its last frame; the index is kept after a removal so the next sprite is
	 * not skipped.
	 */
	private static void paintBlood(Graphics g) {
		if (bloodEffects != null) {
			for (int i = 0; bloodEffects != null && i < bloodEffects.length;) {
				bloodEffects[i].paint(g);
				if (bloodEffects[i].getFrame() >= bloodEffects[i].getAnimLength() - 1) {
					bloodEffects = GameUtil.removeAt(bloodEffects, i);
				} else {
					if (GameCanvas.instance.frameCount % 5 == 0) {
						bloodEffects[i].nextFrame(false);
					}
					i++;
				}
			}
		}
	}

	/**
	 * Restarts any shake from step 0. shakeX and shakeY keep their current values until update
	 * writes new ones.
	 */
	public static void startShake(byte shakeMode, byte shakePattern, byte[] shakeSteps) {
		BattleScene scene = GameCanvas.instance.battle.scene;
		scene.shaking = false;
		scene.shakeMode = shakeMode;
		scene.shakePattern = shakePattern;
		scene.shakeSteps = shakeSteps;
		scene.shakeIndex = 0;
		scene.shaking = true;
	}

	/**
	 * Ends the shake at once and zeroes both offsets, so paint draws unshifted from the next
	 * frame.
	 */
	public static void stopShake() {
		BattleScene scene = GameCanvas.instance.battle.scene;
		scene.shaking = false;
		scene.shakeMode = 0;
		scene.shakePattern = -1;
		scene.shakeSteps = null;
		scene.shakeX = 0;
		scene.shakeY = 0;
	}

	/**
	 * Only the scene id and entrance number are written, so changeSceneData must be non-null and
	 * any focus entries are not saved.
	 */
	public static void save(DataOutputStream data) throws IOException {
		for (int i = 0; i < 2; i++) {
			SaveManager.writeShortField(data, changeSceneData[i], "changeSceneData");
		}
	}

	/**
	 * Restores a two-entry pending change, which the next loadScene uses as its target.
	 */
	public static void load(DataInputStream data) throws IOException {
		changeSceneData = new short[2];
		for (byte i = 0; i < 2; i++) {
			changeSceneData[i] = SaveManager.readShortField(
					data, "changeSceneData");
		}
	}

	/**
	 * Clearing changeSceneData makes the next loadScene start from the current mode's start scene.
	 */
	public static void exitBattle() {
		resetFocus(false);
		releaseScene();
		changeSceneData = null;
		ScoreManager.endSession();
	}

	/**
	 * Must run before the constructor, which reads the sizes of several of these images.
	 */
	public static void loadImages() {
		// 加载战场UI图像
		weaponLeftImage = Draw.loadImage(null,
				"/sys/ui_wp_left.png", 1, true);
		weaponRightImage = Draw.loadImage(null,
				"/sys/ui_wp_right.png", 1, true);
		weaponRightMaskImage = Draw.loadImage(null,
				"/sys/ui_wp_right_m.png", 1, true);
		weaponIconSmall = Draw.loadImage(null,
				"/sys/ui_wea_icon_s.png", 1, true);
		weaponIconLarge = Draw.loadImage(null,
				"/sys/ui_wea_icon_h.png", 1, true);
		infiniteNumImage = Draw.loadImage(null,
				"/sys/ui_infnum.png", 1, true);
		reloadingImage = Draw.loadImage(null,
				"/sys/ui_reloading.png", 1, true);
		menuIconImage = Draw.loadImage(null,
				"/sys/ui_menuicon.png", 1, true);
		barBgImage = Draw.loadImage(null,
				"/sys/ui_barbg.png", 1, true);
		barHpImage = Draw.loadImage(null,
				"/sys/ui_barhp.png", 1, true);
		barHpBgImage = Draw.loadImage(null,
				"/sys/ui_barhpbg.png", 1, true);
		barPhyImage = Draw.loadImage(null,
				"/sys/ui_barphy.png", 1, true);
		button1Image = Draw.loadImage(null,
				"/sys/ui_but1.png", 1, true);
		button3Image = Draw.loadImage(null,
				"/sys/ui_but3.png", 1, true);
		button7Image = Draw.loadImage(null,
				"/sys/ui_but7.png", 1, true);
		button9Image = Draw.loadImage(null,
				"/sys/ui_but9.png", 1, true);
		Draw.loadSprite(null, "/battle/scrBlood.av", 1, true);
	}

	/**
	 * Resets every per-scene subsystem and replaces Battle.dynamicMap with an empty one. It reads
	 * GameCanvas.instance.battle.scene, so a scene must already exist. The player is attached to
	 * Drops last, after everything else has been reset.
	 */
	public static void releaseScene() {
		// 释放地图资源
		BattleEffect.clear();
		BattleEffect.clearLingering();
		SpriteEffect.reset();
		GroundEffects.clear();
		Drops.clear();
		Enemy.initEnemies();
		Lighting.clear();
		Battle.activeObject = null;
		BattleRole.initRegistry();
		SkyEffects.clear();
		Sprite.clearAll();
		AiStatus.clear();
		ResourceCache.release();
		bloodEffects = null;
		Draw.clearCache((byte) 0);
		Battle.dynamicMap = new DynamicMap();
		Battle.resetState();
		GameCanvas.instance.battle.scene.resetDeath();
		resetFocus(false);
		Drops.attach(SaveManager.camera);
	}
}
