/*
 * Defines the shared behaviour of a battle character: a per-frame update that advances its
 * animation by action state, plays scripted performances, walks it toward a move target and runs a
 * one-shot blood effect, plus static helpers that move any Actor2 with collision checks. init must
 * run first, because it binds the sprite that nearly every other method reads. Movement and
 * attacks read the global battle state through Battle.dynamicMap.actors,
 * GameCanvas.instance.battle and SaveManager. Finished moves and finished performances report back
 * to the script by calling eventManager.resume(2). Subclasses choose the animation for each state
 * and facing, and decide what can block or hurt this actor.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Subclasses supply setState, getAnimFacing, getAnimState, canHit and onHit. The type value 1 set
 * in init is what lets hitTargets and checkCollision cast Actor2 entries back to Actor.
 */
public abstract class Actor extends Actor2 {
    /**
     * isMyTurn compares frameCount modulo the period with turnCounter, so period 1 can run on
     * every frame and period 2 runs on every other frame.
     */
    private static final byte TURN_PERIOD_MOVING = 1;  // 移动状态每1回合有效一次
    private static final byte TURN_PERIOD_DEFAULT = 2; // 默认每2回合有效一次
    /**
     * hitTargets hits only actors whose side differs from this one, and isBattleSide treats only
     * the player and enemy sides as able to bleed.
     */
    public static byte SIDE_PLAYER = 1;
    public static byte SIDE_ENEMY = 2;
    public static byte SIDE_ALLY = 3;
    public byte side;
    /**
     * Pixels per step; update also uses it as the snap tolerance near a move target, and the
     * sidestep search uses it to cap each shift.
     */
    public byte moveStep;
    public byte actionState;       // 当前动作状态(待命、移动，攻击等)
    /**
     * A value of -1 means nothing is queued; the next moveTowardStep applies this state once in
     * place of walking state 1, then clears it.
     */
    private byte queuedState = -1;        // 准备调整的动作
    private boolean moving;
    /**
     * In update, mode 4 closes the x gap before the y gap; every other mode closes the y gap
     * first.
     */
    private byte moveMode;
    private short targetX;
    private short targetY;
    private byte onArriveFacing;
    /**
     * Team change tied to the move: 1 joins the team on arrival, and 2 leaves the team as soon as
     * moveTo is called.
     */
    private byte onArriveMode;
    private boolean idleOnArrive;      // 到达后是否恢复待命状态
    private byte savedMoveStep;
    private boolean performing;
    private byte nextFacing;
    private byte nextState;
    private short endAnimId;
    /**
     * Remaining full loops of the performed animation; it counts down in update.
     */
    private int actionTimer;
    private byte prevFacing;
    private byte prevState;
    private boolean pendingResume;
    /**
     * The frame-count remainder on which this actor takes its turn, set by setMode.
     */
    private byte turnCounter;
    /**
     * The last state passed to setMode; the turn phase is recomputed only when this changes.
     */
    private byte cachedMode;
    public Actor2 target;
    private boolean bloodVisible;
    private AnimatedSprite bloodAnim;
    private boolean actionFinished;
    private short[] hitBox;
    public short customAnimId;

    /**
     * On a null sprite only type, side and bloodAnim are set, so position, facing, state and
     * hitBox stay unset. Facing is stored before setState, so the state's animation is picked for
     * the new facing.
     */
    public final void init(byte side, AnimatedSprite sprite, int moveStep, int positionX, int positionY, int state, int facing) {
        this.type = 1;
        this.side = side;
        // Only player and enemy actors get a blood sprite, and update, paint and showBlood check
        // isBattleSide before touching it.
        if (isBattleSide()) {
            bloodAnim = Draw.loadSprite(null, "/battle/bulletBlood.av", 1, true);
        }
        this.sprite = sprite;
        if (sprite != null) {
            this.moveStep = (byte)moveStep;
            this.facing = (byte)facing;
            setState((byte)state);
            hitBox = sprite.getBounds();
            setPosition(positionX, positionY);
        } else {
            System.out.println("人物动画加载失败！");
        }
    }

    private boolean isBattleSide() {
        if (side == SIDE_PLAYER || side == SIDE_ENEMY) return true;
        return false;
    }

    /**
     * Uses the anchor of animation 0, frame 0 shifted by the position, then moves up 5 pixels,
     * whatever animation is currently playing.
     */
    public final short getHeadY() {
        return (short)(getOffsetRect(0, 0)[1] - 5);
    }

    public final short[] getFrameRect() {
        return getOffsetRect(sprite.getAnimId(), sprite.getFrame());
    }

    /**
     * Adds the position into the array that sprite.getAnchorsFor returns and returns that same
     * array.
     */
    private short[] getOffsetRect(int animId, int frameIdx) {
        short[] rect = sprite.getAnchorsFor(animId, frameIdx);
        rect[0] += x;
        rect[1] += y;
        return rect;
    }

    /**
     * The collision rect shifted one step in the facing direction: down for facing 0, up for 1,
     * left for 2, right for 3. The x shift is doubled, so moveStep 3 with facing 2 subtracts 6
     * from x.
     */
    public final short[] getFacingRect() {
        short[] rect = getRectOfType(1);
        if (facing == 0) {
            rect[1] += moveStep;
        } else if (facing == 1) {
            rect[1] -= moveStep;
        } else if (facing == 2) {
            rect[0] -= (moveStep << 1);
        } else if (facing == 3) {
            rect[0] += (moveStep << 1);
        }
        return rect;
    }

    /**
     * When the type-1 rect exists it is returned as is. Otherwise the sprite's anchors shifted by
     * the position are used. When both are missing, a zero-size rect at the position is returned.
     */
    public final short[] getActionArea() {
        short[] actionRect = sprite.getAnchors();
        short[] rect = getRectOfType(1);
        short[] result;
        if (actionRect != null || rect != null) {
            if (rect == null) {
                if (actionRect != null) {
                    result = actionRect;
                    result[0] += x;
                    result[1] += y;
                    return result;
                } else {
                    if (actionRect[2] * actionRect[3] >= rect[2] * rect[3]) {
                        result = actionRect;
                        result[0] += x;
                        result[1] += y;
                        return result;
                    }
                }
            }
            result = rect;
        } else {
            result = new short[]{x, y, 0, 0};
            System.out.println("操作对象的操作区域为空");
        }
        return result;
    }

    /**
     * 设置当前的位置
     */
    public final void setPosition(int x, int y) {
        this.x = (short)x;
        this.y = (short)y;
        // The sprite keeps its own copy of the position, so it must be updated together with x and
        // y.
        sprite.setPosition(x, y);
    }

    /**
     * True only while the battle has started, input is enabled and the current state is one that
     * isIdleState accepts.
     */
    public final boolean canAct() {
        boolean isActing = Battle.isStarted() && Battle.isInputEnabled();

        if (isActing && isIdleState()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * States 2, 4, 5 and 10 are left out; update plays those animations once rather than looping
     * them.
     */
    public final boolean isIdleState() {
        if (actionState == 1 || actionState == 0
                || actionState == 3 || actionState == 7 || actionState == 9
                || actionState == 6 || actionState == 8) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 每帧更新角色状态
     */
    public final void update() {
        // Animation advances only on this actor's turn, while the blood effect and the movement
        // below run on every call.
        if (sprite != null) {
            if (isMyTurn()) {
                // actionTimer counts full loops of the performed animation, decremented each time
                // the last frame is reached. At zero, the saved facing and state are restored,
                // endAnimId is passed to changeAction as an animation index, and script signal 2
                // is sent once.
                if (performing) {
                    // 正在播放自定义动作
                    if (actionTimer > 0) {
                        // Looping playback wraps back to frame 0, so reaching the last frame marks
                        // one finished loop.
                        sprite.nextFrame(true);
                        if (sprite.getFrame() >= sprite.getAnimLength() - 1) {
                            --actionTimer;  // 一轮播放完毕，剩余次数减一
                        }
                    } else if (actionTimer == 0) {
                        // 播放次数用完，恢复之前的朝向和状态
                        setFacing(prevFacing);
                        setState(prevState);
                        performing = false;
                        // This runs after the saved facing and state are restored, so when
                        // endAnimId is in range its state and facing replace the restored ones.
                        changeAction(endAnimId);
                        if (pendingResume) {
                            GameCanvas.instance.battle.eventManager.resume(2);
                            pendingResume = false;
                        }
                    }
                } else {
                    // For the player in state 4 with exactly one camera entry, frames 5 and 11 are
                    // checkpoints. If the leader is ready its action runs and the animation goes
                    // on; otherwise stopFrame holds the animation on that frame until it becomes
                    // ready.
                    int stopFrame = 0;
                    if (side == SIDE_PLAYER && actionState == 4 && SaveManager.camera.getCount() == 1 && (sprite.getFrame() == 5 || sprite.getFrame() == 11)) {
                        Camera player = SaveManager.camera.getLeader();
                        if (player.ready) {
                            GameCanvas.runAction(player.actionId);
                        } else {
                            stopFrame = 1;
                        }
                    }

                    // These states play once and then switch: 4 goes to 3, 2 goes to 0, and 5 goes
                    // to 3 if markFinishedAction flagged it, otherwise to 0.
                    if (actionState == 4 || actionState == 5 || actionState == 2) {
                        if (sprite.getFrame() < sprite.getAnimLength() - 1 && stopFrame == 0) {
                            sprite.nextFrame(false);
                        } else {
                            if (actionState == 4) {
                                // 动作执行完毕
                                setState((byte)3);
                            } else {
                                if (actionState == 5) {
                                    // The flag is cleared as it is used, so one markFinishedAction
                                    // affects only one finish of state 5.
                                    if (actionFinished) {
                                        setState((byte)3);
                                        actionFinished = false;
                                    } else {
                                        setState((byte)0);
                                    }
                                } else {
                                    if (actionState == 2) {
                                        // 回到待命状态
                                        this.setState((byte)0);
                                    }
                                }
                            }
                        }
                    } else {
                        // States 6 and 8 keep their current frame. State 10 stops on its last
                        // frame, and all other states loop.
                        if (actionState != 6 && actionState != 8) {
                            if (actionState == 10) {
                                // 不循环播放
                                sprite.nextFrame(false);
                            } else {
                                sprite.nextFrame(true);
                            }
                        }
                    }
                }
            }

            if (isBattleSide() && bloodVisible) {
                // The blood animation plays one pass, then hides and rewinds to frame 0 so the
                // next showBlood starts fresh.
                if (bloodAnim.getFrame() >= bloodAnim.getAnimLength() - 1) {
                    bloodVisible = false;
                    bloodAnim.setFrame(0);
                } else {
                    bloodAnim.nextFrame(false);
                }
            }

            if (moving) {
                if (x != targetX || y != targetY) {
                    // The y axis is handled first unless x is still off and the mode is 4; once x
                    // matches, only y is worked on. For example, from y 100 toward 110 with
                    // moveStep 4 the gap of -10 triggers facing-0 steps, and once the gap is under
                    // 4 it is closed directly.
                    if (x == targetX || y != targetY && moveMode != 4) {
                        if (y != targetY) {
                            // A negative gap means the target lies below, which is facing 0, the
                            // direction that adds to y.
                            if (y - targetY <= -moveStep) {
                                setState((byte)1);
                                startMoveTo((byte)0);
                            } else if (y - targetY >= moveStep) {
                                setState((byte)1);
                                startMoveTo((byte)1);
                            } else {
                                // The final partial step skips the collision check, so the actor
                                // lands exactly on the target.
                                moveActor(this, 0, targetY - y, false);
                            }
                        }
                    } else if (x - targetX <= -moveStep) {
                        startMoveTo((byte)3);
                    } else if (x - targetX >= moveStep) {
                        setState((byte)1);
                        startMoveTo((byte)2);
                    } else {
                        moveActor(this, targetX - x, 0, false);
                    }
                } else {
                    // On arrival: face onArriveFacing unless it is negative, join the team for
                    // mode 1, go to state 0 when requested, restore the moveStep saved by moveTo,
                    // then signal the script with 2.
                    moving = false;
                    if (onArriveFacing >= 0) {
                        setFacing(onArriveFacing);
                    }

                    if (onArriveMode == 1) {
                        changeMembership((byte)1);
                    }

                    if (idleOnArrive) {
                        setState((byte)0);
                    }

                    // moveTo saved this value, so any moveStep change made during the move lasts
                    // only until arrival.
                    moveStep = savedMoveStep;
                    // Tells the script that the move has finished.
                    GameCanvas.instance.battle.eventManager.resume(2);
                }
            }
        }

    }

    public final void paint(Graphics g) {
        if (sprite != null) {
            sprite.paint(g);
        }

        // The blood effect is drawn after the body so that it appears on top.
        if (isBattleSide() && bloodVisible) {
            bloodAnim.paint(g);
        }
    }

    public final void drawDebugBoxes(Graphics g) {
        if (sprite != null) {
            sprite.drawDebugBoxes(g);
        }

    }

    /**
     * Reapplies the current state so the subclass can switch to that state's animation for the new
     * facing.
     */
    public final void setFacing(int facing) {
        this.facing = (byte)facing;
        this.setState(this.actionState);
    }

    public final void setQueuedState(byte state) {
        queuedState = state;
    }

    /**
     * 根据方向触发移动
     */
    public final void startMoveTo(byte facing) {
        // Draw.toDirection turns the facing code into a direction, which moveTowardStep turns back
        // into a facing after computing the step vector.
        moveTowardStep(Draw.toDirection(facing));
    }

    public final void moveTowardStep(int dir) {
        // The step vector for the direction at moveStep length, converted to whole-pixel offsets.
        long[] movePos4Dir = Draw.getMoveVector(dir, moveStep);
        int moveX = MathUtil.toPixel(movePos4Dir[0]);
        int moveY = MathUtil.toPixel(movePos4Dir[1]);
        byte newFacing = Draw.toFacing(dir, true);
        facing = newFacing;
        if (queuedState >= 0) {
            setState(queuedState);
            queuedState = -1;   // 用过后清空
        } else {
            setState((byte)1);
        }

        if (sprite == null) return;

        // During a moveTo, steps are applied without any collision check, so scripted moves are
        // not stopped by obstacles.
        if (moving) {
            moveActor(this, moveX, moveY, false);
            return;
        }

        // 预测下一步碰撞
        short[] collisionRect = getRectOfType(1);
        // When blocked, the actor first slides as far as it can along the blocked step, then may
        // try to sidestep.
        if (isBlocked(this, collisionRect, moveX, moveY)) {
            alignOnCollision(this, moveX, moveY);
            boolean moved = false;
            // Players sidestep only when Wall.isPlayerAgainstWall is false, enemies always
            // sidestep, and allies never do.
            if (side == SIDE_PLAYER) {
                if (!Wall.isPlayerAgainstWall()) moved = true;
            } else if (side == SIDE_ENEMY) {
                moved = true;
            }
            if (moved) {
                // 被挡住时尝试侧移绕过障碍
                for (byte shift = 0; shift < 15; ++shift) {
                    // Facings 2 and 3 move along x, so their sidestep is vertical; facings 0 and 1
                    // get a horizontal sidestep.
                    if (facing != 1 && facing != 0) {
                        if (facing == 2 || facing == 3) {
                            if (!isBlocked(this, new short[]{collisionRect[0], (short)(collisionRect[1] - shift), collisionRect[2], collisionRect[3]},
                                    facing == 2 ? -moveStep : moveStep, 0)) {
                                moveActor(this, 0, shift < moveStep ? -shift : -moveStep, true);
                                return;
                            }

                            if (!isBlocked(this, new short[]{collisionRect[0], (short)(collisionRect[1] + shift), collisionRect[2], collisionRect[3]},
                                    facing == 2 ? -moveStep : moveStep, 0)) {
                                moveActor(this, 0, shift < moveStep ? shift : moveStep, true);
                                return;
                            }
                        }
                    } else {
                        if (!isBlocked(this, new short[]{(short)(collisionRect[0] - shift), collisionRect[1], collisionRect[2], collisionRect[3]},
                                0, facing == 1 ? -moveStep : moveStep)) {
                            moveActor(this, shift < moveStep ? -shift : -moveStep, 0, true);
                            return;
                        }

                        if (!isBlocked(this, new short[]{(short)(collisionRect[0] + shift), collisionRect[1], collisionRect[2], collisionRect[3]},
                                0, facing == 1 ? -moveStep : moveStep)) {
                            moveActor(this, shift < moveStep ? shift : moveStep, 0, true);
                            return;
                        }
                    }
                }
            }
        } else {
            // The path is free, so the full step is applied, with the check repeated inside
            // moveActor.
            moveActor(this, moveX, moveY, true);
        }
    }

    /**
     * Types 1 and 2 always read frame 0 of the current animation, while types 3 and 4 read the
     * current frame. Any other type gives null. Collision uses type 1, the hittable box is type 2,
     * and showHitEffect's attack area is type 3.
     */
    public final short[] getRectOfType(int rectType) {
        if (rectType == 1) {
            return getAnimRect(sprite.getAnimId(), 0, rectType);
        } else if (rectType == 2) {
            return getAnimRect(sprite.getAnimId(), 0, rectType);
        } else if (rectType == 3) {
            return getAnimRect(sprite.getAnimId(), sprite.getFrame(), rectType);
        } else {
            return rectType == 4 ? getAnimRect(sprite.getAnimId(), sprite.getFrame(), rectType) : null;
        }
    }

    public final short[] getAnimRect(int animId, int frameIdx, int rectType) {
        return sprite != null ? sprite.getBoxesFor(animId, frameIdx, rectType) : null;
    }

    public final short[] getBounds() {
        return hitBox;
    }
    
    /**
     * With period 2 and turnCounter 1, the turn falls on frames 1, 3, 5 and so on. With period 1
     * the remainder is always 0, so it is true on every frame only when turnCounter is 0.
     */
    public final boolean isMyTurn() {
        // 游戏总回合到轮到本角色回合的间隔
        byte period = getTurnPeriod(actionState);

        return (GameCanvas.instance.frameCount % period) == turnCounter;
    }

    private static byte getTurnPeriod(byte actionState) {
        return actionState == 1 ? TURN_PERIOD_MOVING : TURN_PERIOD_DEFAULT;
    }

    /**
     * 根据角色当前的状态修改本角色的回合
     */
    public final void setMode(byte state) {
        if (state != cachedMode) {
            // 游戏总回合到轮到本角色回合的间隔
            byte period = getTurnPeriod(state);
            turnCounter = (byte)(GameCanvas.instance.frameCount % period);
            cachedMode = state;
        }
    }

    public final void showHitEffect(int damage, int knockback) {
        // Uses the attack box of the current animation frame as the area to hit.
        hitTargets(getRectOfType(3), damage, knockback);
    }

    /**
     * 对攻击区域内的其他阵营角色和墙体造成攻击
     */
    public final void hitTargets(short[] area, int damage, int knockback) {
        // Runs only on this actor's turn frames. Any active type-1 actor of another side whose
        // type-2 box overlaps the area gets onHit with this actor's position as the source. Active
        // type-12 entries are passed to Wall.hit.
        if (isMyTurn() && area != null) {
            Actor2[] actors = Battle.dynamicMap.actors;

            for (int i = 0; i < actors.length; ++i) {
                if (actors[i] != null && actors[i].active) {
                    if (actors[i].type == 1) {
                        Actor target = (Actor)actors[i];
                        if (target.side != this.side && GameUtil.intersects(target.getRectOfType(2), area)) {
                            target.onHit(damage, x, y, knockback, null);
                        }
                    } else if (actors[i].type == 12) {
                        Wall.hit((Wall)actors[i], area);
                    }
                }
            }
        }
    }

    /**
     * Turns a direction and distance into a moveTo target: 2 is left and 3 is right (mode 4), 0 is
     * down and 1 is up (mode 5). For example, direction 2, distance 30 from x 100 gives target x
     * 70. Facing is kept and the team is unchanged.
     */
    public final void moveDistance(int direction, int distance, int resetState) {
        int mode = 5;
        int x = this.x;
        int y = this.y;
        if (direction == 2) {
            mode = 4;
            x -= distance;
        } else if (direction == 3) {
            mode = 4;
            x += distance;
        } else if (direction == 0) {
            y += distance;
        } else if (direction == 1) {
            y -= distance;
        }
        moveTo(mode, x, y, -1, (byte)0, resetState);
    }

    /**
     * Only records the target; the walking happens in later update calls. arriveFacing -1 keeps
     * the current facing, and resetState 1 switches to state 0 on arrival.
     */
    public final void moveTo(int mode, int x, int y, int arriveFacing, byte arriveMode, int resetState) {
        moveMode = (byte)mode;
        targetX = (short)x;
        targetY = (short)y;
        onArriveFacing = (byte)arriveFacing;
        this.onArriveMode = arriveMode;
        if (arriveMode == 2) {
            changeMembership((byte)2);
        }
        idleOnArrive = resetState == 1;
        moving = true;
        // update restores moveStep from savedMoveStep on arrival.
        savedMoveStep = moveStep;
    }

    /**
     * 1：加入队伍；2：离开队伍
     */
    private void changeMembership(byte mode) {
        // Joining adds this actor to the battle by id. An ally is also unregistered and
        // deactivated, so the caller must pass a BattleRole for side 3, or the cast throws
        // ClassCastException.
        if (mode == 1) {
            Battle.addMember(Battle.findActor(this.id));
            if (side == SIDE_ALLY) {
                BattleRole.unregister((BattleRole)this);
                this.active = false;
                return;
            }
        } else if (mode == 2) {
            if (side == SIDE_ALLY) {
                BattleRole.register((BattleRole)this);
                this.active = true;
            }
            // Leaving removes the first teamRoles entry with this id by shifting later entries
            // left and copying into an array one shorter. For example, ids [4,7,9] minus 7 give
            // [4,9], and removing the only entry sets the array to null.
            short id = this.id;
            boolean notFound = true;
            if (SaveManager.teamRoles != null) {
                int index = -1;
                for (int i = 0; i < SaveManager.teamRoles.length; i++) {
                    if (id == SaveManager.teamRoles[i].id) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    if (SaveManager.teamRoles.length == 1) {
                        SaveManager.teamRoles = null;
                    } else {
                        for (int i = index; i < SaveManager.teamRoles.length - 1; i++) {
                            SaveManager.teamRoles[i] = SaveManager.teamRoles[i + 1];
                        }
                        Actor[] remaining = new Actor[SaveManager.teamRoles.length - 1];
                        System.arraycopy(SaveManager.teamRoles, 0, remaining, 0, SaveManager.teamRoles.length - 1);
                        SaveManager.teamRoles = remaining;
                    }
                    Battle.refreshTeam();
                    notFound = false;
                }
            }
            if (notFound) {
                System.out.println("要移除的人物不存在！");
            }
        }
    }

    public final void showBlood(int direction, short[] hitRect) {
        if (isBattleSide()) {
            short x = this.x;
            // The default height is halfway between the feet and getHeadY. Example: y 100 and
            // head 60 give 80.
            short y = (short)(this.y + (getHeadY() - this.y) / 2);
            // A hit rect's vertical centre replaces the default only when it lies strictly between
            // the head and the feet. For example, head 60, feet 100 and a hit rect at y 70 with
            // height 10 give 75.
            if (hitRect != null && hitRect[1] + hitRect[3] / 2 > getHeadY() && hitRect[1] + hitRect[3] / 2 < this.y) {
                y = (short)(hitRect[1] + hitRect[3] / 2);
            }
            bloodAnim.setPosition(x, y);
            // The direction becomes a facing, and that facing is used as the blood animation id.
            byte bloodFacing = Draw.toFacing(direction, true);
            bloodAnim.setAnimId(bloodFacing);
            bloodAnim.setFrame(0);
            bloodVisible = true;
        }
    }

    public final void knockbackBy(int speed, int angle) {
        // Pushes the actor by speed along angle, stopping short of obstacles through
        // moveWithCollision.
        long[] vec = Draw.getMoveVector(angle, speed);
        moveWithCollision(this, MathUtil.toPixel(vec[0]), MathUtil.toPixel(vec[1]));
    }

    public final int getBackAngle(int srcX, int srcY) {
        short[] hitRect = getRectOfType(2);
        int angle;
        if (hitRect != null) {
            // Measures the angle from the source to the bottom centre of the hittable box, or to
            // the position when that box is missing.
            angle = GameUtil.angleBetween(srcX, srcY, hitRect[0] + hitRect[2] / 2, hitRect[1] + hitRect[3]);
        } else {
            angle = GameUtil.angleBetween(srcX, srcY, x, y);
            System.out.println("getBackAngle 被攻击碰撞框为空");
        }

        return angle;
    }

    /**
     * Saves the current facing and state, then switches to those of animId; update plays it repeat
     * full loops and then resumes the script. Repeat 0 ends on the next turn, while a negative
     * count never reaches zero, so performing stays set.
     */
    public final void beginPerform(int animId, int repeat, int endAnim, boolean b) {
        prevFacing = facing;
        prevState = actionState;
        nextFacing = getAnimFacing(animId);
        nextState = getAnimState(animId);
        actionTimer = repeat;
        endAnimId = (short)endAnim;
        setFacing(nextFacing);
        setState(nextState);
        pendingResume = true;
        performing = true;
    }

    /**
     * 按动作序号切换状态和朝向
     */
    public final void changeAction(int animId) {
        // Valid indexes run from 0 to getAnimCount minus 1. The state is set first, then setFacing
        // applies the facing and reapplies that state.
        if (animId <= sprite.getAnimCount() - 1) {
            setState(getAnimState(animId));
            setFacing(getAnimFacing(animId));
        } else {
            System.out.println("换动作超出动画动作长度！");
        }
    }

    public final int getTargetAngle() {
        // target must be set; both actors are measured from the centres of their type-2 boxes.
        return angleBetween(getRectOfType(2), target.getRectOfType(2));
    }

    /**
     * Uses the centres of both rects, so {10,20,8,6} gives (14,23). If either rect is null, this
     * actor's position and the target field's position are used instead.
     */
    public final int angleBetween(short[] srcRect, short[] targetRect) {
        int srcX = x;
        int srcY = y;
        int targetX = target.x;
        int targetY = target.y;

        if (srcRect != null && targetRect != null) {
            srcX = srcRect[0] + srcRect[2] / 2;
            srcY = srcRect[1] + srcRect[3] / 2;
            targetX = targetRect[0] + targetRect[2] / 2;
            targetY = targetRect[1] + targetRect[3] / 2;
        }

        int angle = GameUtil.angleBetween(srcX, srcY, targetX, targetY);

        return angle;
    }

    /**
     * Flags a finish only in states 3 or 4; update uses the flag when state 5 ends, choosing state
     * 3 instead of 0.
     */
    public final void markFinishedAction() {
        if (actionState == 3 || actionState == 4) {
            actionFinished = true;
        }
    }

    /**
     * Called from setFacing, update and movement; implementations must not call setFacing, because
     * setFacing calls setState.
     */
    public abstract void setState(byte state);

    public abstract byte getAnimFacing(int animId);

    public abstract byte getAnimState(int animId);

    /**
     * checkCollision asks this only when this actor is the mover; an other that fails it does not
     * block.
     */
    public abstract boolean canHit(Actor2 other);

    /**
     * 受到攻击的效果的统一流程
     * @param damage 伤害数值
     * @param attackerPosX 攻击坐标
     * @param attackerPosY
     * @param knockback 击退距离
     * @param hitBox 受击区域
     */
    public abstract void onHit(int damage, int attackerPosX, int attackerPosY, int knockback, short[] hitBox);

    /**
     * 碰撞时逐步缩短移动距离，移动到不碰撞的最远位置
     * The y step is shortened first; only when no shorter y step is free is the x step shortened.
     */
    private static void alignOnCollision(Actor2 person, int stepX, int stepY) {
        // Each loop starts with the full step and shortens it by one pixel at a time. For example,
        // stepY -5 tries -5, -4, -3, -2 and -1, keeping the full stepX, and applies the first free
        // one.
        byte step;
        short[] rect = person.getRectOfType(1);
        if (stepY < 0) {
            for(step = 0; step > stepY; --step) {
                if (!isBlocked(person, rect, stepX, stepY - step)) {
                    moveActor(person, stepX, stepY - step, true);
                    return;
                }
            }
        } else if (stepY > 0) {
            for(step = 0; step < stepY; ++step) {
                if (!isBlocked(person, rect, stepX, stepY - step)) {
                    moveActor(person, stepX, stepY - step, true);
                    return;
                }
            }
        }

        if (stepX < 0) {
            for(step = 0; step > stepX; --step) {
                if (!isBlocked(person, rect, stepX - step, stepY)) {
                    moveActor(person, stepX - step, stepY, true);
                    break;
                }
            }
        } else if (stepX > 0) {
            for(step = 0; step < stepX; ++step) {
                if (!isBlocked(person, rect, stepX - step, stepY)) {
                    moveActor(person, stepX - step, stepY, true);
                    break;
                }
            }
        }
    }

    /**
     * 按增量移动角色，checkFirst 为 true 时若移动后会碰撞则不移动
     */
    public static void moveActor(Actor2 person, int stepX, int stepY, boolean checkFirst) {
        // With checkFirst false the move is applied without checks; in both cases the sprite is
        // moved to the new position.
        if (checkFirst && isBlocked(person, person.getRectOfType(1), stepX, stepY)) {
            return;
        } else {
            person.x += stepX;
            person.y += stepY;
            person.sprite.setPosition(person.x, person.y);
        }
    }

    /**
     * 带碰撞检测的移动，碰撞时移动到不碰撞的最远位置
     */
    public static void moveWithCollision(Actor2 person, int stepX, int stepY) {
        // A zero step returns before any rect is read, so nothing happens.
        if (stepX == 0 && stepY == 0) {
            return;
        }

        short[] collisionRect = person.getRectOfType(1);
        if (isBlocked(person, collisionRect, stepX, stepY)) {
            // 碰撞后调整人物位置
            alignOnCollision(person, stepX, stepY);
        } else {
            moveActor(person, stepX, stepY, true);
        }
    }

    /**
     * 判断传入的碰撞框移动后的碰撞情况
     */
    public static boolean isBlocked(Actor2 person, short[] collisionRect, int destX, int destY) {
        // Checks with no excluded actors.
        return checkCollision(person, null, collisionRect, destX, destY);
    }

    /**
     * 生成移动检测碰撞框
     * @param currentRect 当前的碰撞框
     * @param destX x 方向移动量
     * @param destY y 方向移动量
     * @return 移动方向上的检测框，传入的碰撞框为空时返回 null
     */
    public static short[] expandRect(short[] currentRect, int destX, int destY) {
        // Returns only the strip the move sweeps, not the original box. For example, {10,20,8,6}
        // with destX 3 gives {18,20,3,6}, and with destX -3 gives {7,20,3,6}. When both amounts
        // are nonzero the strip is the diagonal corner.
        short[] expandedRect = null;
        if (currentRect != null) {
            expandedRect = new short[]{currentRect[0], currentRect[1], currentRect[2], currentRect[3]};
            if (destX != 0) {
                if (destX > 0) {
                    // 正向碰撞框在原有碰撞框右侧
                    expandedRect[0] += expandedRect[2];
                } else {
                    // 负向碰撞框在原有碰撞框左侧
                    expandedRect[0] += destX;
                }
                // 碰撞框宽为 x 方向移动量
                expandedRect[2] = (short)Math.abs(destX);
            }
            if (destY != 0) {
                if (destY > 0) {
                    // 正向碰撞框在原有碰撞框下侧
                    expandedRect[1] += expandedRect[3];
                } else {
                    // 负向碰撞框在原有碰撞框上侧
                    expandedRect[1] += destY;
                }
                // 碰撞框高为 y 方向移动量
                expandedRect[3] = (short)Math.abs(destY);
            }
        } else {
            System.out.println("生成移动检测碰撞框失败，传入的移动碰撞框为空");
        }

        return expandedRect;
    }

    /**
     * 判断传入的碰撞框移动后是否与其他角色、场景障碍物或地图边界碰撞
     * @param person 检测主体
     * @param others 不参与检测的角色
     * @param collisionRect 碰撞框
     * @param destX x 方向移动量
     * @param destY y 方向移动量
     * @return 是否碰撞
     */
    public static boolean checkCollision(Actor2 person, Actor2[] others, short[] collisionRect, int destX, int destY) {
        // A null rect counts as no collision; otherwise the swept strip is tested against actors,
        // the dynamic map, the scene map and the map edges.
        boolean collided = false;
        if (collisionRect != null) {
            // 新人物碰撞框
            short[] expandedRect = expandRect(collisionRect, destX, destY);
            if (GameCanvas.instance.battle != null) {
                if (Battle.dynamicMap != null) {
                    // Check collision
                    for(int i = 0; Battle.dynamicMap.actors != null && i < Battle.dynamicMap.actors.length; ++i) {
                        Actor2 other;
                        // The mover itself (same id), inactive actors and type-8 entries never
                        // block.
                        if ((other = Battle.dynamicMap.actors[i]) != null && other.active && other.id != person.id && other.type != 8) {
                            short j = 0;
                            boolean excluded = false;

                            // 判断是否在排除列表中
                            while(others != null && j < others.length) {
                                if (other.id == others[j].id) {
                                    excluded = true;
                                    break;
                                }
                                ++j;
                            }

                            if (!excluded) {
                                // Movers that are not type 1 are blocked by every remaining actor;
                                // Actor movers are blocked only by actors that canHit accepts.
                                if (person.type != 1 || ((Actor)person).canHit(other)) {
                                    short[] hitRect = other.getRectOfType(1);
                                    if (GameUtil.intersects(expandedRect, hitRect)) {
                                        collided = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (Battle.dynamicMap.collides(expandedRect, 1)) {
                        collided = true;
                    }
                }

                if (GameCanvas.instance.battle.scene.map != null) {
                    if (GameCanvas.instance.battle.scene.map.collides(expandedRect, 1)) {
                        collided = true;
                    }

                    // Leaving the scene bounds also blocks. For example, with mapWidth 240, a
                    // strip at x 235 with width 8 reaches 243 and collides.
                    if (expandedRect[0] < 0 || expandedRect[1] < 0 || expandedRect[0] + expandedRect[2] > GameCanvas.instance.battle.scene.mapWidth || expandedRect[1] + expandedRect[3] > GameCanvas.instance.battle.scene.mapHeight) {
                        collided = true;
                    }
                }
            }
        }

        return collided;
    }

    public static void loadBloodEffect() {
        // Loads the same blood sprite that init loads for battle-side actors.
        Draw.loadSprite(null, "/battle/bulletBlood.av", 1, true);
    }
}
