import java.util.Vector;

/**
 * 场景事件与剧情脚本。脚本一行一条命令，列用 TAB 分开：
 * say 文本 | ask 选项,选项 事件,事件 | overlay 类型 文本 图片 毫秒 (类型 hide 关闭, text 改文本)
 * | chapter 编号 | curtain 1/0 | fight 动画 x,y 键,键 | effect 动画 x,y 翻转 次数 等待
 * | emotion 角色 表情 等待 | focus 0,x,y,速度,吸附 / 1,角色,速度,吸附 / 2,吸附
 * | shake 方式 样式 步距,步距 (0 停止) | message 文本 颜色 | scene 场景,入口 (next 下一场景)
 * | move 角色 x,y 朝向 入队(1)/离队(2) 等待 | anim 角色 动作 次数 之后的动作 等待
 * | countdown 秒 事件 | finish 事件 | phase 阶段 | team 角色 1/2 | give 物品(0 金钱) 数量
 * | copyright (激活点：买下正版激活才继续)
 * | hud 1/0 | shop 类型 等级 状态 | map 载具 | equip | upgrade | buy | pass
 * | protect 角色 百分比 (百分比 0 取消) | die | task 任务 | trap 机关号 状态(0 开, 1 关)
 * 等待：通道 0 画面与页面，2 角色与特效，3 对话。
 */
public final class EventManager {
	public EventData[] triggers;
	public boolean clearRequired;
	public boolean active;
	private String[][] lines;
	private int line;
	/**
	 * -1 means not waiting; otherwise the channel that resume must name.
	 */
	private int waitChannel = -1;
	private short[] choiceEvents;
	/**
	 * Line arrays of scripts waiting to run after the current one.
	 */
	private Vector queue = new Vector();

	/**
	 * Without scene text, the previous triggers and clear flag stay.
	 */
	public final void load(short sceneId) {
		String text = EventData.text(sceneId);
		if (text == null) {
			return;
		}
		clearRequired = GameUtil.readByte(text, "clear") == 1;
		short[] ids = GameUtil.readShorts(text, "events");
		triggers = new EventData[ids == null ? 0 : ids.length];
		for (int i = 0; i < triggers.length; i++) {
			triggers[i] = new EventData(ids[i], GameUtil.section(text, "event" + ids[i] + ":", "event" + ids[i] + "End"));
		}
	}

	/** 触发本场景的事件，正在运行的脚本结束后执行 */
	public static void trigger(int eventId) {
		EventManager events = GameCanvas.instance.battle.eventManager;
		// Triggering the countdown's event zeroes the remaining seconds. Every matching ready
		// trigger starts.
		if (eventId == Battle.countdownEvent) {
			Battle.countdownSeconds = 0;
		}
		for (int i = 0; events.triggers != null && i < events.triggers.length; i++) {
			if (events.triggers[i].eventId == eventId && events.triggers[i].isReady()) {
				events.start(events.triggers[i]);
			}
		}
	}

	private void start(EventData event) {
		// Non-repeat events are marked finished when they start, not when they end, so isReady
		// fails at once and update cannot start them again.
		if (!event.repeat) {
			EventFlags.set(event.eventId);
		}
		ScriptRecord script = new ScriptRecord();
		script.lines = event.lines;
		runScript(script);
	}

	public final void runScript(ScriptRecord script) {
		queue.addElement(script.lines);
		// A script only becomes current here; its lines run in update.
		if (!active) {
			next();
		}
	}

	private void next() {
		// Goes inactive when nothing is queued.
		active = !queue.isEmpty();
		if (active) {
			lines = (String[][]) queue.elementAt(0);
			queue.removeElementAt(0);
			line = 0;
			waitChannel = -1;
		}
	}

	public final void resume(int channel) {
		// A resume on any other channel is ignored.
		if (channel == waitChannel) {
			waitChannel = -1;
			// A scripted death ends once the death animation has played.
			if (Battle.plotDeath && GameCanvas.instance.battle.mode == 4) {
				Battle.plotDeath = false;
				BattleScene.revive();
			}
		}
	}

	/** 对话选项：运行选中项对应的事件 */
	public final void onChoice(String choice) {
		// line has already moved past the ask line, so line - 1 is that line. The options and
		// choiceEvents are matched by position.
		String[] options = GameUtil.split(lines[line - 1][1], ",");
		for (int i = 0; i < options.length; i++) {
			if (options[i].equals(choice)) {
				trigger(choiceEvents[i]);
			}
		}
	}

	public final void update() {
		if (!active) {
			// Only while idle, and at most one event per update. Kind 2 never starts here.
			for (int i = 0; triggers != null && i < triggers.length; i++) {
				EventData event = triggers[i];
				if (event.kind != 2 && event.isReady() && (event.kind == 0
						|| GameUtil.intersects(SaveManager.camera.getRectOfType(1), event.rect))) {
					start(event);
					break;
				}
			}
		}
		// Runs lines until a command waits or nothing is left; a script with no waiting command
		// finishes within one update, then the queued ones run.
		while (active && waitChannel < 0) {
			if (lines == null || line >= lines.length) {
				next();
			} else {
				execute(lines[line++]);
			}
		}
	}

	// A command that waits sets waitChannel before it starts its part, since some parts resume at once.
	private void execute(String[] cmd) {
		String name = cmd[0];
		BattleScene scene = GameCanvas.instance.battle.scene;
		if (name.equals("say")) {
			waitChannel = 3;
			ChatBubble.show((byte) 0, new String[] { cmd[1] });
		} else if (name.equals("ask")) {
			waitChannel = 3;
			ChatBubble.show((byte) 2, GameUtil.split(cmd[1], ","));
			choiceEvents = GameUtil.splitShorts(cmd[2], ",");
		} else if (name.equals("overlay")) {
			waitChannel = 0;
			if (cmd[1].equals("hide")) {
				MessageOverlay.hide();
			} else if (cmd[1].equals("text")) {
				MessageOverlay.setMessage(cmd[2]);
			} else {
				MessageOverlay.show(GameUtil.parseByte(cmd[1]), cmd[2], cmd.length > 3 ? cmd[3] : null,
						cmd.length > 4 ? GameUtil.parseInt(cmd[4]) : 0);
			}
		} else if (name.equals("chapter")) {
			waitChannel = 0;
			ChapterTitleScreen.start(GameUtil.parseInt(cmd[1]));
		} else if (name.equals("curtain")) {
			waitChannel = 0;
			if (cmd[1].equals("1")) {
				CurtainTransition.show();
			} else {
				CurtainTransition.beginClose();
			}
		} else if (name.equals("fight")) {
			waitChannel = 0;
			short[] pos = GameUtil.splitShorts(cmd[2], ",");
			short[] keys = GameUtil.splitShorts(cmd[3], ",");
			int[] sequence = new int[keys.length];
			for (int i = 0; i < keys.length; i++) {
				sequence[i] = keys[i];
			}
			BattleScene.startFight(cmd[1], pos[0], pos[1], sequence);
		} else if (name.equals("effect")) {
			short[] pos = GameUtil.splitShorts(cmd[2], ",");
			BattleScene.addEffect(cmd[1], pos[0], pos[1], GameUtil.parseByte(cmd[3]), GameUtil.parseByte(cmd[4]));
			waitOn(cmd[5], 2);
		} else if (name.equals("emotion")) {
			BattleScene.showEmotion(actor(cmd[1]), GameUtil.parseInt(cmd[2]));
			waitOn(cmd[3], 2);
		} else if (name.equals("focus")) {
			short[] args = GameUtil.splitShorts(cmd[1], ",");
			// The last value is the snap flag; only a snap waits.
			boolean snap = args[args.length - 1] == 1;
			if (args[0] == 0) {
				BattleScene.focusOn(args[1], args[2], args[3], snap);
			} else if (args[0] == 1) {
				BattleScene.followRole(Battle.findActor(args[1]), args[2], snap);
			} else {
				BattleScene.resetFocus(snap);
			}
			if (snap) {
				waitChannel = 0;
			}
		} else if (name.equals("shake")) {
			if (cmd[1].equals("0")) {
				BattleScene.stopShake();
			} else {
				BattleScene.startShake(GameUtil.parseByte(cmd[1]), GameUtil.parseByte(cmd[2]), GameUtil.splitBytes(cmd[3], ","));
			}
		} else if (name.equals("message")) {
			scene.addMessage(cmd[1], GameUtil.parseInt(cmd[2]));
		} else if (name.equals("scene")) {
			if (cmd[1].equals("next")) {
				scene.nextScene();
			} else {
				scene.changeScene(GameUtil.splitShorts(cmd[1], ","));
			}
		} else if (name.equals("move")) {
			short[] pos = GameUtil.splitShorts(cmd[2], ",");
			actor(cmd[1]).moveTo(0, pos[0], pos[1], GameUtil.parseInt(cmd[3]), GameUtil.parseByte(cmd[4]), 1);
			waitOn(cmd[5], 2);
		} else if (name.equals("anim")) {
			actor(cmd[1]).beginPerform(GameUtil.parseInt(cmd[2]), GameUtil.parseInt(cmd[3]), GameUtil.parseInt(cmd[4]), true);
			waitOn(cmd[5], 2);
		} else if (name.equals("countdown")) {
			Battle.countdownSeconds = GameUtil.parseInt(cmd[1]);
			Battle.countdownEvent = cmd.length > 2 ? GameUtil.parseInt(cmd[2]) : 0;
			Battle.countdownStart = System.currentTimeMillis();
		} else if (name.equals("finish")) {
			EventFlags.set(GameUtil.parseInt(cmd[1]));
		} else if (name.equals("phase")) {
			SaveManager.phase = GameUtil.parseInt(cmd[1]);
		} else if (name.equals("team")) {
			// Moving in place joins (1) or leaves (2) the team on arrival.
			Actor role = actor(cmd[1]);
			role.moveTo(0, role.x, role.y, -1, GameUtil.parseByte(cmd[2]), 0);
		} else if (name.equals("give")) {
			int id = GameUtil.parseInt(cmd[1]);
			int count = GameUtil.parseInt(cmd[2]);
			// Money takes any count, including a negative one; for items a non-positive count
			// removes -count.
			if (id == 0) {
				SaveManager.teamMoney += count;
			} else if (count > 0) {
				ItemInventory.addItem(id, count);
			} else {
				ItemInventory.removeItem(id, -count);
			}
		} else if (name.equals("hud")) {
			SaveManager.setUiFlags(cmd[1].equals("1"));
		} else if (name.equals("shop")) {
			ShopPanel.setRecordFlag(GameUtil.parseByte(cmd[1]), GameUtil.parseByte(cmd[2]), GameUtil.parseByte(cmd[3]));
			showPage(new ShopPanel(GameUtil.parseInt(cmd[1]), GameUtil.parseInt(cmd[2])));
		} else if (name.equals("map")) {
			showPage(new MapScreen(GameUtil.parseByte(cmd[1])));
		} else if (name.equals("equip")) {
			showPage(new WeaponEquipScreen());
		} else if (name.equals("upgrade")) {
			showPage(new UpgradePanel());
		} else if (name.equals("buy")) {
			showPage(new PurchaseScreen());
		} else if (name.equals("task")) {
			SaveManager.doTasks = Task.append(SaveManager.doTasks, new Task(GameUtil.parseShort(cmd[1])));
		} else if (name.equals("copyright")) {
			// The trial stops here: the command runs again each time the purchase page closes, until
			// product 1 is bought.
			if (Config.needCopyRight && GameData.indexOfByte(PurchaseScreen.purchases, PurchaseScreen.TYPE_COPYRIGHT) < 0) {
				// Stepping back makes the same line run again after the page closes. showPage sets
				// waitChannel, which stops the loop.
				line--;
				showPage(new PurchaseScreen(PurchaseScreen.TYPE_COPYRIGHT));
			}
		} else if (name.equals("pass")) {
			SaveManager.passFlag = true;
		} else if (name.equals("protect")) {
			Battle.focusTarget = Battle.findActor(GameUtil.parseShort(cmd[1]));
			Battle.focusMode = Battle.focusTarget != null;
			Battle.focusRate = cmd.length > 2 ? GameUtil.parseInt(cmd[2]) : 0;
		} else if (name.equals("trap")) {
			// The mechanism number must be listed in Trap.mechNums.
			SaveManager.mechStates[GameData.indexOfShort(Trap.mechNums, GameUtil.parseShort(cmd[1]))] = GameUtil.parseByte(cmd[2]);
		} else if (name.equals("die")) {
			Battle.plotDeath = true;
			SaveManager.camera.stats[1] = 0;
			// Waits on channel 0; resuming it in mode 4 clears plotDeath and revives.
			waitChannel = 0;
		} else {
			// Unknown commands only print; the script carries on.
			System.out.println("未知脚本命令：" + name);
		}
	}

	private Actor actor(String id) {
		return Battle.findActor(GameUtil.parseShort(id));
	}

	private void waitOn(String flag, int channel) {
		// Only "1" waits; any other flag continues at once.
		if (flag.equals("1")) {
			waitChannel = channel;
		}
	}

	private void showPage(UiFrame page) {
		GameCanvas.instance.battle.showScreen(page);
		// Every page waits on channel 0.
		waitChannel = 0;
	}
}
