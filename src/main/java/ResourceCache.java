import java.util.Hashtable;

/**
 * 场景特效的动画，按路径缓存，换场景时释放
 */
public final class ResourceCache {
	private static Hashtable sprites = new Hashtable();

	public static AnimatedSprite sprite(String path) {
		AnimatedSprite sprite = (AnimatedSprite) sprites.get(path);
		// One sprite is shared per path, so every user of a path advances and moves the same
		// object.
		if (sprite == null) {
			sprite = Draw.loadSprite(null, path, 0, true);
			sprites.put(path, sprite);
		}
		return sprite;
	}

	public static void release() {
		sprites.clear();
	}
}
