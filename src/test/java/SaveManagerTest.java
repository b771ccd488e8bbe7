import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;

/**
 * A save read back gives the same weapons and challenge states, and the fields written after
 * them, which stay in step only while every field (the weapon serial, the challenge id) is read
 * in the width it was written in. A save whose data cannot be built leaves the slot as it was.
 */
public class SaveManagerTest {
    @After
    public void leaveTheGame() {
        // JUnit runs this after every test, failed or not, so the next test never begins inside
        // this one's game.
        GameCanvasTest.leave();
    }

    @Test
    public void loadReadsBackWhatSaveWrote() throws Exception {
        GameCanvasTest.title();
        SaveManager.setMode(0);
        SaveManager.difficultyLevel = 2;
        GameCanvas.instance.startGame();
        // The weapon is equipped and the save written only once the first scene has reached state
        // 3.
        GameCanvasTest.paintUntil("the first scene", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(GameCanvas.instance.battle.state == 3);
            }
        });
        // With the team's equipment cleared, the gun is its only entry, which the length of 1
        // checked after loading relies on.
        SaveManager.teamEquips = null;
        Equipment gun = Equipment.create(2);
        Equipment.addToTeam(gun);
        SaveManager.camera.equipWeapon(gun);
        SaveManager.challengeStates[1] = 3;
        SaveManager.alreadyRescueCount = 4;
        SaveManager.saveGame(0, GameCanvas.instance.battle);

        SaveManager.reset();
        // Zeroed after the reset, so the 3 checked below can only have come back from the save.
        SaveManager.challengeStates[1] = 0;
        SaveManager.loadGame(0);
        assertEquals(1, SaveManager.teamEquips.length);
        assertEquals(2, SaveManager.teamEquips[0].id);
        assertEquals(gun.serialNo, SaveManager.teamEquips[0].serialNo);
        // The loaded camera holds the very entry in the team list, not an equal weapon of its own.
        assertSame(SaveManager.teamEquips[0], SaveManager.camera.getWeapon());
        assertEquals(3, SaveManager.challengeStates[1]);
        assertEquals(4, SaveManager.alreadyRescueCount);
        assertEquals(2, SaveManager.difficultyLevel);
    }

    @Test
    public void aSaveThatCannotBeBuiltKeepsTheSlotAndIsNotReported() throws Exception {
        DriveScreenTest.field();
        Battle battle = GameCanvas.instance.battle;
        SaveManager.teamMoney = 77;
        SaveManager.saveGame(0, battle);
        // Closes the first save's alert, so the check below sees only what the failed saves did.
        Alert.handleKey(KeyCodes.backKey);
        byte[] states = SaveManager.challengeStates;
        SaveManager.challengeStates = null; // writing the challenge states throws
        SaveManager.teamMoney = 5;
        SaveManager.saveGame(0, battle);
        // A second slot fails the same way.
        SaveManager.saveGame(1, battle);
        // Put back before the asserts, so a failing assert does not leave a null array for later
        // tests.
        SaveManager.challengeStates = states;
        assertFalse(Alert.isShowing()); // no "存档已完成！"
        assertEquals("", SaveManager.slotTitles[0][1]);
        // 77 is the money of the first save; the failed save with 5 did not replace it.
        SaveManager.loadGame(0);
        assertEquals(77, SaveManager.teamMoney);
    }
}
