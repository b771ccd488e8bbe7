import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 战斗控制器：场景的加载、每帧更新与绘制、按键分派以及压在战场上的页面
 */
public final class Battle implements Updatable, Callback {
	/** 场景内的全部对象 */
	public static DynamicMap dynamicMap;
	/** 保护目标：受击后生命不低于上限的 focusRate% */
	public static boolean focusMode;
	public static Object focusTarget;
	public static int focusRate;
	public static boolean enemiesAlive;
	/** 倒计时 */
	public static int countdownSeconds;
	public static long countdownStart;
	public static int countdownEvent;
	/** 剧情中的死亡：不弹死亡菜单，剧情继续 */
	public static boolean plotDeath;
	public static Object activeObject;

	public BattleScene scene;
	public EventManager eventManager;
	/** 0 战场，2 黑屏，4 死亡，6 章节标题，8 驾驶 */
	public byte mode;
	/** 1 加载中，3 自由行动 */
	public byte state;
	private LoadingScreen loading;
	private boolean paintingBackdrop;
	private Stack screens = new Stack();

	public final void start() {
		requestSceneChange();
	}

	public final void requestSceneChange() {
		// State 1 stops update until onFinished sets state 3.
		state = 1;
		loading = new LoadingScreen(this, (byte) 1);
		loading.start();
	}

	public final void onLoaded() {
		// The HUD images must be loaded before the scene is built; scene is set before loadScene
		// because releaseScene reaches it through GameCanvas.instance.battle.
		if (scene == null) {
			BattleScene.loadImages();
			BattleRole.loadProButton();
			Actor.loadBloodEffect();
			scene = new BattleScene(this);
		}
		scene.loadScene(loading);
	}

	public final void onFinished() {
		loading = null;
		mode = 0;
		state = 3;
	}

	public final void update() {
		// Runs only in free play with no page open. Driving advances inside paint instead.
		if (state != 3 || !screens.empty() || mode == 8) {
			return;
		}
		// On the death screen only the player is updated, so the death animation keeps playing.
		if (mode == 4) {
			SaveManager.camera.update();
			return;
		}
		if (mode == 0) {
			walk();
			scene.update();
			Sprite.updateAll();
			enemiesAlive = Enemy.anyActive();
			// Checked after the scene update so damage taken this frame is seen at once.
			if (SaveManager.camera.stats[1] <= 0) {
				BattleScene.showDeath();
			}
		}
		// Events also advance in the black-screen and chapter-title modes.
		eventManager.update();
	}

	private void walk() {
		if (!isInputEnabled()) {
			return;
		}
		int[] keys = { Canvas.DOWN, Canvas.UP, Canvas.LEFT, Canvas.RIGHT };
		// The facing index follows the key order: 0 down, 1 up, 2 left, 3 right. The first held
		// key wins. Holding a key while unable to act still returns, so the walk state is not
		// reset.
		for (byte facing = 0; facing < 4; facing++) {
			if (GameCanvas.isKeyDown(keys[facing])) {
				if (SaveManager.camera.canAct()) {
					SaveManager.camera.startMoveTo(facing);
				}
				return;
			}
		}
		// With no direction held, walking (1) drops to idle.
		if (SaveManager.camera.actionState == 1) {
			SaveManager.camera.setState((byte) 0);
		}
	}

	public final void paint(Graphics g) {
		// LoadingScreen paints the battle behind its bar through this same method.
		if (loading != null && !paintingBackdrop) {
			// Set so the nested call from the loading screen paints the battle instead of
			// recursing.
			paintingBackdrop = true;
			loading.paint(g);
			paintingBackdrop = false;
			return;
		}
		if (mode == 8) {
			DriveScreen.updateAndDraw(g);
		} else if (mode == 6) {
			ChapterTitleScreen.paint(g);
		} else if (mode == 4) {
			scene.paintDeath(g);
		} else if (scene != null) {
			scene.paint(g);
			if (mode == 2) {
				MessageOverlay.render(g);
			}
		}
		// The top page is painted over every mode.
		if (!screens.empty()) {
			((UiFrame) screens.peek()).paintContent(g);
		}
	}

	public final void keyPressed(int key) {
		if (loading != null) {
			return;
		}
		if (!screens.empty()) {
			((UiFrame) screens.peek()).handleKey(key);
		} else if (mode == 8) {
			DriveScreen.onKey(key);
		} else if (mode == 4) {
			scene.onCommand(key);
		} else if (mode == 2) {
			MessageOverlay.onKeyPressed(key);
		} else if (mode == 0) {
			if (ChatBubble.isActive()) {
				ChatBubble.handleKey(key);
			} else if (!BattleScene.updateFight(key)) {
				handleCommand(key);
			}
		}
	}

	public final void pointerPressed(int x, int y) {
		// Touches reach the scene only on the battlefield with no page open.
		if (loading == null && screens.empty() && mode == 0) {
			scene.onTouch(x, y);
		}
	}

	public final void handleCommand(int key) {
		if (!isInputEnabled()) {
			return;
		}
		Camera player = SaveManager.camera;
		if (key == Canvas.KEY_NUM1) {
			SaveManager.allowShowRadar = !SaveManager.allowShowRadar;
		} else if (key == Canvas.KEY_NUM3) {
			if (scene.selectedRole != null) {
				scene.triggerScript();
			}
		} else if (key == Canvas.KEY_NUM7) {
			ItemInventory.useItem(player.getShortcutItem(), true);
		} else if (key == Canvas.KEY_NUM9) {
			player.reload();
		} else if (key == KeyCodes.SWITCH_WEAPON) {
			scene.switchWeapon();
		} else if (key == KeyCodes.confirmKey) {
			if (SaveManager.openSysUI) {
				showScreen(new MainMenuScreen());
			}
		} else if (key == Canvas.FIRE) {
			player.attack();
		}
	}

	public final void showScreen(UiFrame page) {
		page.setCallback(this);
		screens.push(page);
	}

	/** 页面关闭：弹出最上层页面，页面全部关闭后让等待的剧情继续 */
	public final void call() {
		if (!screens.empty()) {
			screens.pop();
		}
		// The waiting script resumes only after the last page closes.
		if (screens.empty() && eventManager != null) {
			eventManager.resume(0);
		}
	}

	public static boolean isStarted() {
		return GameCanvas.instance.battle != null && GameCanvas.instance.battle.state == 3;
	}

	public static boolean isInputEnabled() {
		Battle battle = GameCanvas.instance.battle;
		return battle != null && battle.mode == 0 && battle.screens.empty()
				&& battle.eventManager != null && !battle.eventManager.active
				&& !ChatBubble.isActive();
	}

	/** 加入队伍的角色离开场景，随队伍行动 */
	public static void addMember(Actor role) {
		if (role != null) {
			// The team array is copied one longer. Adding the same role twice lists it twice.
			Actor[] team = new Actor[SaveManager.teamRoles == null ? 1 : SaveManager.teamRoles.length + 1];
			if (SaveManager.teamRoles != null) {
				System.arraycopy(SaveManager.teamRoles, 0, team, 0, SaveManager.teamRoles.length);
			}
			team[team.length - 1] = role;
			SaveManager.teamRoles = team;
			// The id is recorded so the role is removed from the scene rather than shown there.
			SaveManager.deleteRoleIds = GameUtil.append(SaveManager.deleteRoleIds, role.id);
			refreshTeam();
		}
	}

	public static void refreshTeam() {
		for (int i = 0; dynamicMap != null && SaveManager.teamRoles != null && i < SaveManager.teamRoles.length; i++) {
			dynamicMap.remove(SaveManager.teamRoles[i]);
		}
	}

	public static Actor findActor(short id) {
		for (int i = 0; dynamicMap != null && dynamicMap.actors != null && i < dynamicMap.actors.length; i++) {
			if (dynamicMap.actors[i] != null && dynamicMap.actors[i].type == 1 && dynamicMap.actors[i].id == id) {
				return (Actor) dynamicMap.actors[i];
			}
		}
		return null;
	}

	public static Actor2 findOwner(short id) {
		for (int i = 0; dynamicMap != null && dynamicMap.actors != null && i < dynamicMap.actors.length; i++) {
			// Any object type matches here, and the first with the id wins. findActor only matches
			// characters.
			if (dynamicMap.actors[i] != null && dynamicMap.actors[i].id == id) {
				return dynamicMap.actors[i];
			}
		}
		return null;
	}

	/** 过场黑边压在HUD之上、对话之下 */
	public static void paintOverlay(Graphics g) {
		CurtainTransition.paint(g);
	}

	public static void resetState() {
		focusMode = false;
		focusTarget = null;
		countdownSeconds = 0;
		plotDeath = false;
		enemiesAlive = false;
	}

	public static void checkData() {
		// 场景数据随程序发布，无需检查
	}

	/** 读档前清掉上一局 */
	public static void reset() {
		SaveManager.reset();
		// exitBattle runs only when a scene has been built.
		if (GameCanvas.instance.battle != null && GameCanvas.instance.battle.scene != null) {
			BattleScene.exitBattle();
		}
		resetState();
	}

	/** 原地复活 */
	public static void resetBattle() {
		BattleScene.revive();
	}
}
