public class DriveSlot {
    AnimatedSprite file;
    byte kind;
    byte group;
    byte slot;
    boolean locked;
    byte weight;
    boolean ready;

    public short getWeight() {
        return (short) weight;
    }

    public DriveSlot(DriveScreen screen, int index) {
        this.file = Draw.loadSprite((AnimatedSprite) null, new StringBuffer().append("/drive/").append(DriveScreen.getSpriteNames()[index]).toString(), 5, false);
        this.file.setPosition(DriveScreen.getSpriteFlags()[index] ? DriveScreen.toScreenX(screen, DriveScreen.getCheckpoints(screen)[Draw.randomBetween(0, DriveScreen.getCheckpoints(screen).length - 1)]) : DriveScreen.toScreenX(screen, Draw.randomBetween(DriveScreen.getSpawnRates(screen)[0], DriveScreen.getSpawnRates(screen)[1])), -this.file.getAnchors()[3]);
        if (DriveScreen.getSpriteAggro()[index] == 1) {
            this.file.setAnimId(Draw.randomBetween(0, 3));
        }
        kind = DriveScreen.getSpriteAggro()[index];
        group = DriveScreen.getSpriteRange()[index];
        slot = DriveScreen.getSpriteLifetime()[index];
        locked = DriveScreen.getSpriteScale()[index] == 1;
        weight = DriveScreen.getSpriteWeight()[index];
        ready = true;
    }
}
