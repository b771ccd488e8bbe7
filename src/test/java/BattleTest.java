import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The battle controller on the shipped scenes (/bin/s1c.txt, s1r.txt, sceneChange.txt). */
public class BattleTest {
	private static Graphics g;

	@BeforeClass
	public static void loadGameData() throws Exception {
		GameCanvasTest.title(); // the shared start: its device keeps MicroEmulator's event thread alive
		g = Image.createImage(240, 320).getGraphics();
	}

	// Leaves no scene behind for the next test's new game.
	@After
	public void endGame() {
		// Clears statics so the next test's new game starts clean.
		Battle.reset();
	}

	/** A new story game at scene 1 with the given progress. */
	private static Battle start(int phase, int[] finishedEvents) throws Exception {
		// Reset first, so the progress set below is not cleared.
		Battle.reset();
		SaveManager.phase = phase;
		SaveManager.finishedEvents = finishedEvents;
		// The new battle is stored on the canvas before start, so code reading
		// GameCanvas.instance.battle finds it.
		Battle battle = GameCanvas.instance.battle = new Battle();
		GameCanvas.state = 5;
		battle.start();
		waitLoaded(battle);
		return battle;
	}

	private static void waitLoaded(Battle battle) throws Exception {
		// Waits for state 3 for up to 500 paints, 20 ms apart (about 10 s).
		for (int i = 0; i < 500 && battle.state != 3; i++) {
			battle.paint(g);
			Thread.sleep(20);
		}
		assertEquals(3, battle.state);
	}

	private static void frame(Battle battle) {
		// Advances the frame counter as the canvas would, since update and paint are called
		// directly here.
		GameCanvas.instance.frameCount++;
		battle.update();
		battle.paint(g);
	}

	@Test
	public void scriptShowsDialogueWaitsForItAndResumes() throws Exception {
		Battle battle = start(1, new int[] { 1 });
		ScriptRecord script = new ScriptRecord();
		script.lines = new String[][] { { "say", "5.你好" }, { "phase", "7" } };
		battle.eventManager.runScript(script);
		frame(battle);
		frame(battle);
		assertTrue(ChatBubble.isActive());
		// The phase line waits until the bubble closes.
		assertEquals(1, SaveManager.phase);
		for (int i = 0; i < 300 && ChatBubble.isActive(); i++) {
			frame(battle);
			if (i % 10 == 9) {
				// Presses confirm every 10 frames to page through the dialogue.
				battle.keyPressed(KeyCodes.confirmKey);
			}
		}
		assertFalse(ChatBubble.isActive());
		frame(battle);
		assertEquals(7, SaveManager.phase);
		assertFalse(battle.eventManager.active);
	}

	@Test
	public void aRoleWhoJoinsIsNotPlacedAgainAfterALoad() throws Exception {
		Battle battle = start(1, new int[] { 1 });
		ScriptRecord script = new ScriptRecord();
		script.lines = new String[][] { { "move", "6", "220,260", "0", "1", "1" } }; // 小李 joins on arrival
		battle.eventManager.runScript(script);
		for (int i = 0; i < 500 && battle.eventManager.active; i++) {
			frame(battle);
		}
		// A role that has joined the team is no longer placed on the map.
		assertNull(Battle.findActor((short) 6));
		SaveManager.saveGame(0, battle);
		Alert.handleKey(KeyCodes.backKey); // "存档已完成！"
		Battle.reset();
		battle = GameCanvas.instance.battle = new Battle();
		// Load before start so the scene is built from the saved progress.
		SaveManager.loadGame(0);
		battle.start();
		waitLoaded(battle);
		assertNull(Battle.findActor((short) 6));
		assertEquals(1, SaveManager.teamRoles.length);
		assertEquals(6, SaveManager.teamRoles[0].id);
	}

	@Test
	public void walkingIntoAnExitLoadsTheConnectedScene() throws Exception {
		Battle battle = start(1, new int[] { 1 });
		// 455, 240 lies in the exit, so a single update starts loading (state 1).
		SaveManager.camera.setPosition(455, 240);
		battle.update();
		assertEquals(1, battle.state);
		waitLoaded(battle);
		assertEquals(2, battle.scene.getSceneId());
		// The player arrives at 60, 240 in scene 2.
		assertEquals(60, SaveManager.camera.x);
		assertEquals(240, SaveManager.camera.y);
	}

	@Test
	public void keySevenUsesTheShortcutItem() throws Exception {
		Battle battle = start(1, new int[] { 1 });
		ItemInventory.addItem(1, 2);
		SaveManager.camera.stats[1] = 10;
		// 55 is the key code of '7'. Item 1 raises health from 10 to 60 and uses one of the two
		// items.
		battle.keyPressed(55);
		assertEquals(60, SaveManager.camera.stats[1]);
		assertEquals(1, ItemInventory.countItem(1));
	}

	@Test
	public void deathOpensTheDeathMenu() throws Exception {
		Battle battle = start(1, new int[] { 1 });
		// Health (stat 1) at 0 triggers death, shown as mode 4.
		SaveManager.camera.stats[1] = 0;
		frame(battle);
		assertEquals(4, battle.mode);
		// The menu reads 原地复活, 回主菜单 once the death animations have played.
		for (int i = 0; i < 2000 && GameCanvas.instance.battle != null; i++) {
			frame(battle);
			if (i % 20 == 19) {
				battle.keyPressed(6);
				battle.keyPressed(KeyCodes.confirmKey);
			}
		}
		assertNull(GameCanvas.instance.battle);
	}

	@Test
	public void storyPhaseAndFinishedEventsChooseRolesAndEvents() throws Exception {
		// Role 6 stands at its phase-1 spot only once event 1 is finished.
		Battle battle = start(1, null);
		Actor role = Battle.findActor((short) 6);
		// Without event 1 finished, role 6 stands at x 320; with it finished, at 260.
		assertEquals(320, role.x);
		battle = start(1, new int[] { 1 });
		role = Battle.findActor((short) 6);
		assertEquals(260, role.x);
		// Event 2 (phase 1, after event 1) starts when the player walks into it, and only once.
		SaveManager.camera.setPosition(410, 240);
		frame(battle);
		assertTrue(battle.eventManager.active);
		// Event 2 is marked finished as it starts, so it runs only once.
		assertTrue(GameUtil.contains(SaveManager.finishedEvents, 2));
		// In phase 0 the same walk does not start event 2.
		battle = start(0, new int[] { 1 });
		SaveManager.camera.setPosition(410, 240);
		frame(battle);
		assertFalse(battle.eventManager.active);
	}

	@Test
	public void emotionsEndingTogetherLeaveTheOneStillPlaying() throws Exception {
		Battle battle = start(1, new int[] { 1 });
		// emotionList is private and static, so it is read through reflection.
		java.lang.reflect.Field list = BattleScene.class.getDeclaredField("emotionList");
		list.setAccessible(true);
		BattleScene.showEmotion(SaveManager.camera, 1);
		BattleScene.showEmotion(SaveManager.camera, 1);
		frame(battle);
		frame(battle); // the two are a frame ahead of the third
		BattleScene.showEmotion(SaveManager.camera, 1);
		Object third = ((Object[]) list.get(null))[2];
		for (int i = 0; i < 20 && ((Object[]) list.get(null)).length == 3; i++) {
			frame(battle);
		}
		// The two that ended together are removed, and the third moves to index 0.
		assertSame(third, ((Object[]) list.get(null))[0]);
		for (int i = 0; i < 20 && list.get(null) != null; i++) {
			frame(battle); // an emotion still playing would resume the next test's script
		}
	}
}
