/**
 * When executed, saves the game to the owning page's selected slot, passing the page along.
 */
final class LoadTask
        implements GroundTask {
    private final StorageReadPage owner;

    LoadTask(StorageReadPage owner) {
        this.owner = owner;
    }

    public final void execute() {
        SaveManager.saveGame(StorageReadPage.getSelectedIndex(owner), owner);
    }
}
