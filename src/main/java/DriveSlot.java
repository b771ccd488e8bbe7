/**
 * Holds one sprite for the drive screen. The index picks a row of DriveScreen's parallel tables.
 * The constructor uses that row to load the sprite and choose its start x. It then copies the
 * kind, slowdown, health change, shake flag and weight from the same row.
 */
public class DriveSlot {
    AnimatedSprite sprite;
    byte kind;
    byte slowdown;
    byte healthDelta;
    boolean shakes;
    byte weight;
    boolean ready;

    public short getWeight() {
        return weight;
    }

    public DriveSlot(DriveScreen screen, int index) {
        this.sprite = Draw.loadSprite(null, new StringBuffer().append("/drive/").append(DriveScreen.getSpriteNames()[index]).toString(), 5, false);
        // X is a random lane when the table flags this index as on-lane; otherwise it is a random
        // value in the spawn range. Y is the negative of the sprite's fourth anchor value.
        this.sprite.setPosition(DriveScreen.getSpriteOnLane()[index] ? DriveScreen.toScreenX(screen, DriveScreen.getLanes(screen)[Draw.randomBetween(0, DriveScreen.getLanes(screen).length - 1)]) : DriveScreen.toScreenX(screen, Draw.randomBetween(DriveScreen.getSpawnRange(screen)[0], DriveScreen.getSpawnRange(screen)[1])), -this.sprite.getAnchors()[3]);
        if (DriveScreen.getSpriteKinds()[index] == 1) {
            this.sprite.setAnimId(Draw.randomBetween(0, 3));
        }
        kind = DriveScreen.getSpriteKinds()[index];
        slowdown = DriveScreen.getSpriteSlowdowns()[index];
        healthDelta = DriveScreen.getSpriteHealthDeltas()[index];
        // The shake flag is true only when the table holds exactly 1.
        shakes = DriveScreen.getSpriteShakes()[index] == 1;
        weight = DriveScreen.getSpriteWeight()[index];
        ready = true;
    }
}
