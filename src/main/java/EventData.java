import java.util.Hashtable;

/**
 * 场景事件：/bin/s{id}c.txt 中 "event{id}:" 段，键 name、trigger（0 进场即触发，1 玩家走进 rect，
 * 2 只由 EventManager.trigger 触发）、rect、phase（0 不限）、preEvent（0 不限）、repeat，以及 script 段。
 */
public final class EventData {
	/**
	 * Filled by load(), which must run before text().
	 */
	private static Hashtable texts;

	public int eventId;
	public String label;
	public byte kind;
	public short[] rect;
	public boolean repeat;
	public String[][] lines;
	private byte[] phases;
	private short[] preEvents;

	/** 读入全部场景的事件脚本 */
	public static void load() {
		texts = new Hashtable();
		// Scene ids come from the SceneNum key. Scenes whose file is missing are skipped, so
		// text() gives null for them.
		short[] ids = GameUtil.readShorts(GameUtil.readText("/bin/sceneChange.txt"), "SceneNum");
		for (int i = 0; ids != null && i < ids.length; i++) {
			String text = GameUtil.readText("/bin/s" + ids[i] + "c.txt");
			if (text != null) {
				texts.put(new Short(ids[i]), text);
			}
		}
	}

	public static String text(short sceneId) {
		return (String) texts.get(new Short(sceneId));
	}

	public EventData(int eventId, String text) {
		this.eventId = eventId;
		label = GameUtil.readString(text, "name");
		kind = GameUtil.readByte(text, "trigger");
		rect = GameUtil.readShorts(text, "rect");
		repeat = GameUtil.readByte(text, "repeat") == 1;
		phases = GameUtil.readBytes(text, "phase");
		preEvents = GameUtil.readShorts(text, "preEvent");
		// A single 0 means no restriction.
		if (phases != null && phases.length == 1 && phases[0] == 0) {
			phases = null;
		}
		if (preEvents != null && preEvents.length == 1 && preEvents[0] == 0) {
			preEvents = null;
		}
		lines = GameUtil.parseSection(text, "script:", "scriptEnd", null);
	}

	/** 故事阶段、前置事件都满足，且未完成过（可重复的除外） */
	public final boolean isReady() {
		return (repeat || !GameUtil.contains(SaveManager.finishedEvents, eventId))
				&& StateCheck.isValid(phases) && StateCheck.isValid(preEvents);
	}
}
