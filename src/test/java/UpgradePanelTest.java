import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A remodel pays the level's cost from data.txt (weapon 1: 100, then 200) and raises the level;
 * one the money does not cover spends nothing.
 */
public class UpgradePanelTest {
    @Test
    public void remodelCostsMoneyAndRaisesTheLevel() throws Exception {
        DriveScreenTest.field();
        SaveManager.teamEquips = null;
        Equipment.addToTeam(Equipment.create(1));
        SaveManager.teamMoney = 150;
        UpgradePanel panel = new UpgradePanel();
        // 150 covers level 1's cost of 100: the level goes from 0 to 1 and 50 is left.
        panel.handleKey(KeyCodes.confirmKey);
        assertEquals(1, SaveManager.teamEquips[0].level);
        assertEquals(50, SaveManager.teamMoney);
        // The next level costs 200, more than the 50 left, so neither the level nor the money
        // changes.
        panel.handleKey(8);
        assertEquals(1, SaveManager.teamEquips[0].level);
        assertEquals(50, SaveManager.teamMoney);
        Alert.handleKey(KeyCodes.backKey); // "金钱不足"
    }
}
