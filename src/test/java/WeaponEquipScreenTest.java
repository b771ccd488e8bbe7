import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Unequipping the weapon in hand hands over to another equipped one; a ranged weapon's ammo is
 * chosen from the kinds its level has unlocked.
 */
public class WeaponEquipScreenTest {
    @Test
    public void equipAndLoadAmmo() throws Exception {
        DriveScreenTest.field();
        SaveManager.teamEquips = null;
        Equipment saber = Equipment.create(1);
        RangedWeapon pistol = (RangedWeapon) Equipment.create(2);
        Equipment.addToTeam(saber);
        Equipment.addToTeam(pistol);
        // Both start equipped, so unequipping one leaves the other to hand over to.
        saber.equipState = 2;
        pistol.equipState = 2;
        pistol.upgrade(); // level 1 unlocks the second ammo kind
        // The saber is in hand, so unequipping it must move the camera to the pistol.
        SaveManager.camera.equipWeapon(saber);
        WeaponEquipScreen screen = new WeaponEquipScreen();
        screen.handleKey(KeyCodes.confirmKey);
        assertEquals(1, saber.equipState);
        assertSame(pistol, SaveManager.camera.getWeapon());
        screen.handleKey(5);
        screen.handleKey(6);
        screen.handleKey(5);
        screen.handleKey(8);
        // Index 1 is the second ammo kind, usable only because the upgrade above raised the pistol
        // to level 1.
        assertEquals(Equipment.getUsableBullets(pistol)[1], pistol.getBulletId());
    }
}
