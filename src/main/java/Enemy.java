/*
 * Runs the enemies of a battle. Each one is built from the GameData row matching its type, scaled
 * by SaveManager.difficultyLevel, and kept in both the static enemies list and Battle.dynamicMap
 * through addEnemy. initEnemies must create that list before loadScene, addEnemy or updateAll use
 * it. loadScene spawns a scene's groups from /bin/enemyarea.txt, and updateAll advances every
 * enemy each frame: it checks sight, reach and pursuit, starts melee, self-destruct or projectile
 * attacks, wanders when idle and removes corpses. onHit applies damage, flinch and knockback,
 * while die handles drops, kill counts and the death state.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends Actor {

    public short typeId;                // 敌人类型编号（对应 GameData 精灵 id）

    public int maxHealth;               // 最大生命值

    private short detectRange;          // 发现玩家的视野范围
    private short attackRange;          // 近身距离（在此距离内直接进入攻击判定）
    private short chaseRange;           // 仇恨状态下的追击距离（超过则脱离战斗）
    public short damage;               // 攻击伤害
    private short armor;      // 防御力（每次受击减伤）
    private short weaponType; // 攻击方式（0=近战，-1/-2=攻击动画结束后自毁，其他=弹道编号）
    private short attackInterval;       // 攻击间隔（毫秒）
    private byte resistance;  // 击退抵抗（0~10，越高越难击退）
    private byte flinchThreshold; // 触发受击硬直所需的累计伤害（％最大HP）
    private byte flinchInterval;  // 累计伤害重置间隔（秒）
    private boolean removeAfterDeath;          // 死亡动画结束后是否移除

    public int health;                 // 当前生命值

    private long lastAttackTime;       // 上次行动的时间戳（毫秒）
    private long deathTime;            // 死亡时间戳（用于延迟移除）
    /**
     * Start time of the current flinch window; 0 means no window is open.
     */
    private long flinchStartTime;
    /**
     * Damage summed inside the current flinch window, compared as a percentage of maxHealth
     * against flinchThreshold.
     */
    private short flinchDamage;
    /**
     * Set by any non-lethal damaging hit. It keeps the enemy pursuing beyond detectRange up to
     * chaseRange, and is cleared once the target is outside both view and chase range.
     */
    private boolean isAggro;
    /**
     * Distance to the target, recomputed in updateAll only when the target is a living type-1
     * actor; the projectile range check reads it.
     */
    private int distance;
    private int targetDir;          // 移动方向角度
    /**
     * Angle from the centre of the first attack rect to the target's body centre, used as the
     * direction of spawned projectiles.
     */
    private int targetAngle;

    /**
     * Rect as x, y, width, height. While it is set, an enemy that cannot attack walks toward its
     * centre instead of idling or wandering.
     */
    private short[] forcedTarget;

    private static final short[] specialTypeIds = {19, 20}; // 非普通敌人 ID 列表
    /**
     * Shared by all enemies and null until initEnemies runs.
     */
    public static Vector enemies;

    /**
     * Stats come from the GameData row whose enemyIds entry equals typeId. The difficulty
     * argument only reaches the sprite loaders; health and damage scaling follow
     * SaveManager.difficultyLevel instead.
     */
    public Enemy(int typeId, int x, int y, int initialFacing, int difficulty) {

        short idx = GameData.indexOfShort(GameData.enemyIds, typeId);
        this.id = SaveManager.nextSerial();
        this.typeId = (short) typeId;
        // Picks one of the row's enemyChangeIds entries at random; a positive entry selects the split
        // sprite set below, otherwise a plain animation is loaded.
        byte animIndex = (byte) Draw.randomBetween(0, GameData.enemyChangeIds[idx].length - 1);

        this.maxHealth = GameData.enemyMaxHealths[idx];

        this.detectRange = GameData.enemyDetectRanges[idx];
        this.attackRange = GameData.enemyAttackRanges[idx];
        // Chase range is twice the detection range, e.g. 80 gives 160.
        this.chaseRange = (short) (this.detectRange << 1);

        this.damage = GameData.enemyDamages[idx];
        this.armor = GameData.enemyArmors[idx];
        this.weaponType = GameData.enemyAttackTypes[idx];
        this.attackInterval = GameData.enemyAttackIntervals[idx];

        // Clamped to at most 10, so the knockback factor (10 - resistance) / 10 in onHit cannot go
        // negative.
        this.resistance = GameData.enemyResistances[idx] > 10 ? 10 : GameData.enemyResistances[idx];
        this.flinchThreshold = GameData.enemyFlinchThresholds[idx];
        this.flinchInterval = GameData.enemyFlinchIntervals[idx];
        this.removeAfterDeath = GameData.enemyRemoveFlags[idx] == 1;

        int hpAdjust = 0;
        int atkAdjust = 0;
        // Percent multipliers per difficulty level: 0 keeps base stats, 1 gives 150% health and
        // 120% damage, 2 gives 200% health and 150% damage.
        switch (SaveManager.difficultyLevel) {

            case 0:
                hpAdjust = 100;
                atkAdjust = 100;
                break;

            case 1:
                hpAdjust = 150;
                atkAdjust = 120;
                break;

            case 2:
                hpAdjust = 200;
                atkAdjust = 150;
                break;
        }

        // Multiplying before dividing keeps precision: base health 300 at level 1 becomes 300 *
        // 150 / 100 = 450, and damage 40 becomes 48.
        this.maxHealth = this.maxHealth * hpAdjust / 100;
        this.damage = (short) (this.damage * atkAdjust / 100);
        this.health = this.maxHealth;

        // This fresh sprite is kept only in the split-set case; the else branch replaces it with
        // the one Draw.loadSprite returns.
        AnimatedSprite sprite = new AnimatedSprite();
        if (GameData.enemyChangeIds[idx][animIndex] > 0) {

            short changeIdx = GameData.indexOfByte(GameData.changeIds, GameData.enemyChangeIds[idx][animIndex]);

            sprite.loadSplit("/enemy/" + GameData.enemyAnims[idx], "pics",
                    GameData.changeFromNames[changeIdx], GameData.changeToNames[changeIdx], difficulty);
        } else {

            sprite = Draw.loadSprite(null, "/enemy/" + GameData.enemyAnims[idx], difficulty, true);
        }

        // Registers as an enemy-side actor with this row's move step, then aims at
        // SaveManager.camera as its target.
        super.init(Actor.SIDE_ENEMY, sprite, GameData.enemyMoveSteps[idx], x, y, 0, initialFacing);
        super.target = SaveManager.camera;
    }

    public final void draw(Graphics g) {

        super.paint(g);

        // Debug builds print current health in white at the head position, anchored bottom and
        // horizontal centre (0x21).
        if (Config.debug) {

            g.setColor(0x00ffffff);
            g.drawString("血量：" + this.health, super.x, super.getHeadY(), 0x21);
        }
    }


    /**
     * Maps an animation group and the current facing to an animation id. Groups 0–4 have four
     * directions each (ids 0–19) and fold facings 4–7 down to 0–3, writing the folded value back
     * to facing. Groups 5 and up have eight directions starting at id 20, so group 6 with facing 2
     * gives 20 + 8 + 2 = 30. The frame is reset only when the id changes, so repeating the same
     * state keeps its animation running.
     */
    private void setAnimFrame(int group) {

        if (super.sprite != null) {

            int targetIdx;
            if (group <= 4) {

                if (super.facing > 3) {

                    super.facing = (byte) (super.facing - 4);
                }

                targetIdx = (group << 2) + super.facing;
            } else {

                targetIdx = 20 + ((group - 5 << 3) + super.facing);
            }

            if (super.sprite.getAnimId() != targetIdx) {

                super.sprite.setAnimId(targetIdx);
                super.sprite.setFrame(0);
            }
        }
    }

    /**
     * State to animation group: 0→0, 1→1, 11→2, 5→3, 10→4, 3→5, 4→6; state 12 plays the id kept in
     * customAnimId.
     */
    public final void setState(byte newState) {

        // A dead enemy accepts only the death state 10, so later calls cannot swap its death
        // animation.
        if (this.health <= 0 && newState != 10) return;
     
        super.actionState = newState;
        if (super.actionState == 0) {

            this.setAnimFrame(0);
        } else if (super.actionState == 1) {

            this.setAnimFrame(1);
        } else if (super.actionState == 11) {

            this.setAnimFrame(2);
        } else if (super.actionState == 3) {

            this.setAnimFrame(5);
        } else if (super.actionState == 4) {

            this.setAnimFrame(6);
        } else if (super.actionState == 5) {

            this.setAnimFrame(3);
        } else if (super.actionState == 10) {

            this.setAnimFrame(4);
        } else if (super.actionState == 12) {

            super.sprite.setAnimId(super.customAnimId);
            super.sprite.setFrame(0);
        }

        super.setMode(super.actionState);
    }

    /**
     * Turns an animation id back into the state that plays it, inverting setAnimFrame's layout.
     * Ids below 24 divide by 4 into groups 0–5. From 24 up, (id - 20) / 8 + 5 is used, so 24–27
     * land in group 5, 28–35 in group 6, and 36 or more in group 7 or above, which becomes custom
     * state 12. For example, id 30 gives group 6 and state 4, the attack. A custom id is also
     * written to customAnimId.
     */
    public final byte getAnimState(int frameIdx) {

        int group;
        if (frameIdx / 4 <= 5) {

            group = frameIdx / 4;
        } else {

            group = (frameIdx - 20) / 8 + 5;
        }

        byte groupId;
        int state;
        if ((groupId = (byte) group) == 1) {

            state = 1;
        } else if (groupId == 2) {

            state = 11;
        } else if (groupId == 0) {

            state = 0;
        } else if (groupId == 3) {

            state = 5;
        } else if (groupId == 4) {

            state = 10;
        } else if (groupId == 5) {

            state = 3;
        } else if (groupId == 6) {

            state = 4;
        } else {

            // 其余动画作为自定义动作播放
            super.customAnimId = (short) frameIdx;
            // The id stored in customAnimId is what setState(12) later plays.
            state = 12;
        }

        return (byte) state;
    }

    /**
     * Reads the direction out of an animation id. Ids 0–19 use id % 4; larger ids use (id - 12) %
     * 8, which equals (id - 20) % 8, the offset inside an eight-direction group, so id 30 gives 2.
     * Custom ids keep the current facing, and the getAnimState call here can overwrite
     * customAnimId.
     */
    public final byte getAnimFacing(int frameIdx) {

        int dir = super.facing;
        if (this.getAnimState(frameIdx) != 12) {

            if (frameIdx / 4 <= 4) {

                dir = frameIdx % 4;
            } else {

                dir = (frameIdx - 12) % 8;
            }
        }

        return (byte) dir;
    }

    /**
     * Collects the type-3 rects of every frame of the attack animation for the current facing (28
     * + facing, the group-6 ids) into one flat array, value by value. Returns null when no frame
     * has such a rect; callers reading indices 0–3 see only the first rect.
     */
    private short[] getAttackRects() {

        int attackAnim = 28 + super.facing;
        short[] rect = null;
        for (int i = 0; i < super.sprite.getFrameCountOf(attackAnim); ++i) {

            short[] hitBox;
            if ((hitBox = this.getAnimRect(attackAnim, i, 3)) != null) {

                for (int j = 0; j < hitBox.length; ++j) {

                    rect = GameUtil.append(rect, hitBox[j]);
                }
            }
        }

        return rect;
    }

    public final void onHit(int attackPower, int hitX, int hitY, int knockback, short[] hurtBox) {

        // Hits are ignored while dying (state 10), while not hittable, or when the attack power is
        // not positive.
        if (this.actionState != 10 && super.hittable && attackPower > 0) {

            // Armor is subtracted flat; a result of 0 or less deals no damage and shows no blood.
            int damageDealt = (short) (attackPower - this.armor);
            if (GameFlags.instantKill) {

                damageDealt = (short) this.health;
            }

            if (damageDealt > 0) {
                // In focus mode the focus target cannot be brought below focusRate percent of
                // maxHealth. With maxHealth 1000, focusRate 30 and health 400, the cap is 400 -
                // 300 = 100, so a 250 hit deals 100.
                if (Battle.focusMode && Battle.focusTarget != null && this.equals(Battle.focusTarget)) {

                    int maxDmg = this.health - this.maxHealth * Battle.focusRate / 100;
                    if (damageDealt > maxDmg) {

                        damageDealt = maxDmg;
                    }
                }

                short actualDamage;
                // Clamped to the remaining health so health stops at exactly 0.
                if ((actualDamage = (short) damageDealt) > this.health) {

                    actualDamage = (short) this.health;
                }

                this.health -= actualDamage;
                int backAngle = this.getBackAngle(hitX, hitY);
                if (this.health <= 0) {

                    this.die();
                } else {

                    boolean shouldFlinch = true;
                    // A threshold of 0 or less means every surviving hit flinches.
                    if (this.flinchThreshold > 0) {

                        // The window opens on the first hit and restarts, dropping the sum, once
                        // flinchInterval seconds have passed since it opened.
                        if (this.flinchStartTime == 0L) {

                            this.flinchStartTime = System.currentTimeMillis();
                        } else if (System.currentTimeMillis() - this.flinchStartTime >= this.flinchInterval * 1000) {

                            this.flinchStartTime = System.currentTimeMillis();
                            this.flinchDamage = 0;
                        }

                        this.flinchDamage = (short) (this.flinchDamage + actualDamage);
                        // The threshold is a percentage of maxHealth. With maxHealth 500 and
                        // threshold 20, hits of 60 then 50 in one window sum to 110, which is 22%
                        // and flinches, clearing the window; 60 alone, at 12%, does not.
                        if (this.flinchDamage * 100 / this.maxHealth >= this.flinchThreshold) {

                            this.flinchStartTime = 0L;
                            this.flinchDamage = 0;
                        } else {

                            shouldFlinch = false;
                        }
                    }

                    // With the camera's half-flinch flag set, a random roll below 50 cancels the
                    // flinch, on top of the threshold check.
                    if (SaveManager.camera.getHalfFlinchFlag() == 1) {
                        byte roll = (byte) Draw.randomBetween(0, 100);
                        if (roll < 50) {
                            shouldFlinch = false;
                        }
                    }

                    if (shouldFlinch) {

                        // A flinch interrupts the current action and plays state 5. It also resets
                        // lastAttackTime, which delays the next timed attack and the next idle
                        // wander.
                        super.markFinishedAction();
                        this.setState((byte) 5);
                        this.lastAttackTime = System.currentTimeMillis();
                        if (super.moveStep != 0) {

                            // Knockback shrinks with resistance: knockback 20 and resistance 4
                            // give 20 * 6 / 10 = 12, resistance 10 gives none, and enemies with
                            // moveStep 0 are never pushed.
                            super.knockbackBy(knockback * (10 - this.resistance) / 10, backAngle);
                        }
                    }

                    // Aggro is set on every surviving damaging hit, including one that does not
                    // flinch.
                    this.isAggro = true;
                }

                // Blood shows for every damaging hit, lethal ones included.
                super.showBlood(backAngle, hurtBox);
            }
        }
    }

    private void die() {

        // Forcing health to 0 matters on the self-destruct path, where health is still positive.
        // Setting it to 0 lets setState(10) and the onHit guard treat the enemy as dead.
        this.health = 0;

        short idx = GameData.indexOfShort(GameData.enemyIds, this.typeId);
        // Rows with no drop list skip the loop.
        for (int i = 0; GameData.enemyDrops[idx] != null && i < GameData.enemyDrops[idx].length; ++i) {

            // Each drop entry spawns with a chance of enemyDropChances[idx][i] percent.
            if (Draw.randomBetween(0, 100) < GameData.enemyDropChances[idx][i]) {

                short[] drop = Draw.loadSpriteData(GameData.enemyDrops[idx][i]);
                SpriteEffect.spawn(drop, super.x, super.y, true);
            }
        }

        this.setState((byte) 10);
        // Stops blocking and taking hits at once but stays painted so the death animation plays;
        // updateAll removes it later.
        this.active = false;
        this.deathTime = System.currentTimeMillis();
        Task.countKill(this.typeId);
        // In mode 2 the kill is also recorded for scoring.
        if (SaveManager.isCurrentMode(2)) {

            ScoreManager.recordKill(this.typeId);
        }
    }

    public final boolean canHit(Actor2 other) {

        // Returns true whatever actor is passed.
        return true;
    }

    public final void setAttackRange(int length) {

        this.attackRange = (short) length;
    }

    public final void setForcedTarget(short[] target) {

        this.forcedTarget = target;
    }

    public final boolean isNormalType() {

        // Types 19 and 20 count as special; every other type is normal.
        return !GameUtil.contains(specialTypeIds, this.typeId);
    }

    public static void updateAll() {

        // update() runs for each enemy even while paused, but the AI and corpse removal below run
        // only when not paused.
        for (int i = 0; i < enemies.size(); ++i) {

            Enemy enemy = (Enemy) enemies.elementAt(i);
            enemy.update();
            if (!GameFlags.paused) {

                if (enemy.actionState != 10) {

                    if (Battle.isStarted() && Battle.isInputEnabled()) {

                        if (enemy.isMyTurn()) {

                            // Attacking (4), state 11 and custom (12) enemies are not re-planned
                            // until those states end.
                            if (enemy.actionState != 4 && enemy.actionState != 11 && enemy.actionState != 12) {

                                boolean canAttack = false;
                                // Only a living target of type 1 can be attacked. Otherwise
                                // canAttack stays false and the enemy falls through to the
                                // forced-target or wander logic.
                                if (enemy.target.type == 1 && ((Actor) enemy.target).actionState != 10) {

                                    enemy.distance = GameUtil.distance(enemy.x, enemy.y, enemy.target.x, enemy.target.y);
                                    // Inside attackRange the target is engaged without any view
                                    // check.
                                    if (enemy.distance > enemy.attackRange) {

                                        if (enemy.distance <= enemy.detectRange) {

                                            // Beyond attackRange but within detectRange, the
                                            // target must lie in a 90-degree cone tied to facing:
                                            // 0 covers 45–134, 1 covers 225–314, 2 covers 135–224,
                                            // and 3 covers 0–44 and 315–359.
                                            int angle = GameUtil.angleBetween(enemy.x, enemy.y, enemy.target.x,
                                                    enemy.target.y);
                                            boolean inView = false;
                                            if (enemy.facing == 0) {

                                                if (angle >= 45 && angle < 135) {

                                                    inView = true;
                                                }
                                            } else if (enemy.facing == 1) {

                                                if (angle >= 225 && angle < 315) {

                                                    inView = true;
                                                }
                                            } else if (enemy.facing == 2) {

                                                if (angle >= 135 && angle < 225) {

                                                    inView = true;
                                                }
                                            } else if (enemy.facing == 3) {

                                                if (angle < 45 || angle >= 315 && angle < 360 || angle == 0) {

                                                    inView = true;
                                                }
                                            }

                                            if (inView) {

                                                canAttack = true;
                                            }
                                        }

                                        // 视野内已发现目标时不再检查仇恨状态
                                        if (!canAttack) {

                                            // Aggro keeps the chase going below chaseRange. With
                                            // detectRange 80 and chaseRange 160, a target 120 away
                                            // and out of view is still pursued, while at 170 aggro
                                            // is dropped.
                                            if (enemy.isAggro && enemy.distance < enemy.chaseRange) {

                                                canAttack = true;
                                            } else {

                                                enemy.isAggro = false;
                                            }
                                        }
                                    } else {

                                        canAttack = true;
                                    }
                                }

                                if (canAttack) {

                                    boolean canHit = false;
                                    short[] hitbox;
                                    // A null rect list, meaning no type-3 rect in the attack
                                    // animation, leaves canHit false so the enemy only moves.
                                    if ((hitbox = enemy.getAttackRects()) != null) {

                                        // Melee (0) and type -1 test the attack rects against the
                                        // target's type-2 rect, while type -2 tests against its
                                        // type-1 rect.
                                        if (enemy.weaponType == 0) {

                                            if (GameUtil.intersects(hitbox, enemy.target.getRectOfType(2))) {

                                                canHit = true;
                                            }
                                        } else if (enemy.weaponType == -1) {

                                            if (GameUtil.intersects(hitbox, enemy.target.getRectOfType(2))) {

                                                canHit = true;
                                            }
                                        } else if (enemy.weaponType == -2) {

                                            if (GameUtil.intersects(hitbox, enemy.target.getRectOfType(1))) {

                                                canHit = true;
                                            }
                                        } else {

                                            // Projectile types engage once distance is within the
                                            // attackTypeRanges value of their GameData.attackTypeIds row, turning
                                            // to face the target first.
                                            short typeIndex = GameData.indexOfByte(GameData.attackTypeIds, enemy.weaponType);
                                            if (enemy.distance <= GameData.attackTypeRanges[typeIndex]) {

                                                // Facing is turned first, so the second
                                                // getAttackRects call reads the attack animation for
                                                // the new facing.
                                                enemy.targetDir = enemy.getTargetAngle();
                                                enemy.setFacing(Draw.toFacing(enemy.targetDir));

                                                short[] weaponBox;
                                                if ((weaponBox = enemy.getAttackRects()) != null) {

                                                    short[] bodyRect = enemy.target.getRectOfType(2);
                                                    int tx = enemy.target.x;
                                                    // Without a type-2 rect, the aim point falls back to
                                                    // the target's position raised by half of its anchor
                                                    // value at index 3.
                                                    int ty = enemy.target.y - enemy.target.sprite.getAnchors()[3] / 2;
                                                    if (bodyRect != null) {

                                                        tx = bodyRect[0] + bodyRect[2] / 2;
                                                        ty = bodyRect[1] + bodyRect[3] / 2;
                                                    }

                                                    enemy.targetAngle = GameUtil.angleBetween(weaponBox[0] + weaponBox[2] / 2, weaponBox[1] + weaponBox[3] / 2, tx, ty);
                                                }

                                                // Projectile types count as hitting once in range
                                                // even when there are no rects to aim with;
                                                // targetAngle then keeps its previous value.
                                                canHit = true;
                                            }
                                        }
                                    }

                                    if (canHit) {

                                        // Attacks start only from an idle state. Melee waits until
                                        // the current animation reaches its last frame, -1 and -2
                                        // start at once, and projectiles wait attackInterval ms
                                        // since lastAttackTime.
                                        if (enemy.isIdleState()) {

                                            boolean canAttackNow = false;
                                            if (enemy.weaponType == 0) {

                                                if (enemy.sprite.getFrame() >= enemy.sprite.getAnimLength() - 1) {

                                                    canAttackNow = true;
                                                }
                                            } else if (enemy.weaponType == -1 || enemy.weaponType == -2) {

                                                canAttackNow = true;
                                            } else if (System.currentTimeMillis() - enemy.lastAttackTime >= enemy.attackInterval) {

                                                canAttackNow = true;
                                            }

                                            if (canAttackNow) {

                                                enemy.setState((byte) 4);
                                            }
                                        }
                                    } else {

                                        // Out of reach, the enemy takes one step along the angle
                                        // that angleBetween(null, null) returns.
                                        enemy.targetDir = enemy.angleBetween(null, null);
                                        enemy.moveTowardStep(enemy.targetDir);
                                    }
                                } else {

                                    if (enemy.forcedTarget != null) {

                                        enemy.targetDir = GameUtil.angleBetween(enemy.x, enemy.y, enemy.forcedTarget[0] + enemy.forcedTarget[2] / 2, enemy.forcedTarget[1] + enemy.forcedTarget[3] / 2);
                                        enemy.moveTowardStep(enemy.targetDir);
                                    } else if (enemy.actionState == 0) {

                                        boolean doneIdling = false;
                                        // Idling lasts until the animation ends when
                                        // attackInterval is 0 or less. Otherwise it lasts four
                                        // intervals, so 500 ms gives 2000 ms since lastAttackTime.
                                        // The enemy then turns to a random facing 0–3 and walks.
                                        if (enemy.attackInterval <= 0) {

                                            if (enemy.sprite.getFrame() >= enemy.sprite.getAnimLength() - 1) {

                                                doneIdling = true;
                                            }
                                        } else if (System.currentTimeMillis() - enemy.lastAttackTime >= enemy.attackInterval << 2) {

                                            doneIdling = true;
                                        }

                                        if (doneIdling) {

                                            enemy.setFacing(Draw.randomBetween(0, 3));
                                            enemy.setState((byte) 1);
                                        }
                                    } else if (enemy.actionState == 1) {

                                        // Walking continues in the current facing until the walk
                                        // animation's last frame, then returns to idle and
                                        // restarts the idle timer.
                                        if (enemy.sprite.getFrame() >= enemy.sprite.getAnimLength() - 1) {

                                            enemy.setState((byte) 0);
                                            enemy.lastAttackTime = System.currentTimeMillis();
                                        } else {

                                            enemy.startMoveTo(enemy.facing);
                                        }
                                    } else {

                                        // Any other state while nothing is attackable drops back
                                        // to idle.
                                        enemy.setState((byte) 0);
                                    }
                                }
                            }

                            // This block runs in the frame the attack was started and on every
                            // later frame of state 4, so the effects below repeat once per frame.
                            if (enemy.actionState == 4) {

                                if (enemy.actionState == 4) {

                                    if (enemy.weaponType == 0) {

                                        // Passes damage and a tenth of it to showHitEffect, e.g.
                                        // 48 and 4.
                                        enemy.showHitEffect(enemy.damage, enemy.damage / 10);
                                    } else if (enemy.weaponType != -1 && enemy.weaponType != -2) {

                                        short typeIndex = GameData.indexOfByte(GameData.attackTypeIds, enemy.weaponType);
                                        short ammoId = GameData.attackTypeAmmoIds[typeIndex];
                                        short range = GameData.attackTypeRanges[typeIndex];
                                        short[] hitbox;
                                        if ((hitbox = enemy.getRectOfType(3)) != null) {

                                            // Projectiles start from the centre of the current
                                            // type-3 rect, using the row's ammo id and range, and
                                            // fly along targetAngle toward the target.
                                            Sprite.spawn(ammoId, enemy.damage, Actor.SIDE_ENEMY, 10, range, hitbox[0] + hitbox[2] / 2, hitbox[1] + hitbox[3] / 2, enemy.targetAngle, enemy, enemy.target);
                                        }
                                    } else {

                                        enemy.showHitEffect(enemy.damage, enemy.damage / 10);
                                        // Types -1 and -2 hit like melee, then the enemy kills
                                        // itself on the attack's last frame.
                                        if (enemy.sprite.getFrame() >= enemy.sprite.getAnimLength() - 1) {

                                            enemy.die();
                                        }
                                    }
                                }

                                if (enemy.sprite.getFrame() >= enemy.sprite.getAnimLength() - 1) {

                                    // Stamping the end of the attack spaces out projectile attacks
                                    // and times the next idle period.
                                    enemy.lastAttackTime = System.currentTimeMillis();
                                }
                            } else if (enemy.actionState == 11) {

                                if (enemy.sprite.getFrame() >= enemy.sprite.getAnimLength() - 1) {

                                    // State 11 plays once, then returns to idle.
                                    enemy.setState((byte) 0);
                                }
                            }
                        }
                    } else {

                        // Outside an active battle with input enabled, living enemies are set back
                        // to idle every frame; setAnimFrame keeps the idle animation from
                        // restarting.
                        enemy.setState((byte) 0);
                    }
                } else {

                    // Dead enemies are removed only when removeAfterDeath is set, the death animation has
                    // ended and 2000 ms have passed since death.
                    if (enemy.sprite != null && enemy.removeAfterDeath && enemy.sprite.getFrame() >= enemy.sprite.getAnimLength() - 1 && System.currentTimeMillis() - enemy.deathTime >= 2000L) {

                        removeEnemy(enemy);
                        --i; // the next enemy has moved into this index
                    }
                }
            }
        }
    }

    public static boolean anyActive() {

        // True as soon as one enemy is not in death state 10. An empty list gives false, and dying
        // enemies still in the list count as inactive.
        boolean anyAlive = false;

        for (int i = 0; i < enemies.size(); ++i) {

            if (((Enemy) enemies.elementAt(i)).actionState != 10) {

                anyAlive = true;
                break;
            }
        }

        return anyAlive;
    }

    public static void addEnemy(Enemy enemy) {

        // Both registries must stay in step, since removeEnemy takes the enemy out of each.
        Battle.dynamicMap.add(enemy);
        enemies.addElement(enemy);
    }

    public static void removeEnemy(Enemy enemy) {

        if (Battle.findOwner(enemy.id) != null) {

            Battle.dynamicMap.remove(enemy);
        } else {

            Battle.dynamicMap.remove(enemy);
        }

        enemies.removeElement(enemy);
    }

    /**
     * Reads the tab-separated rows between "sceneN:" and "sceneNEnd". Column 2 lists type,count
     * pairs split by '|', column 4 is the spawn rect x,y,width,height, and columns 6 and 7 are
     * state and mode ranges where "0" becomes null. For "3,2|5,1", two type-3 enemies and one
     * type-5 enemy spawn, each at a random point inside the rect with a random facing 0–3 and
     * difficulty argument 0.
     */
    public static void loadScene(int sceneId) {

        String text = GameUtil.readText("/bin/enemyarea.txt");
        String[][] fields = GameUtil.parseSection(text, "scene" + sceneId + ":", "scene" + sceneId + "End", null, "\t");

        for (int i = 0; fields != null && i < fields.length; ++i) {

            short[][] typesAndCounts = GameUtil.parseTable(fields[i][2], "|", ",");
            short[] spawnArea = GameUtil.splitShorts(fields[i][4], ",");

            byte[] stateRange = !fields[i][6].equals("0") ? GameUtil.splitBytes(fields[i][6], ",") : null;
            short[] modeRange = !fields[i][7].equals("0") ? GameUtil.splitShorts(fields[i][7], ",") : null;

            for (int j = 0; j < typesAndCounts.length; ++j) {

                if (StateCheck.isValid(stateRange) && StateCheck.isValid(modeRange)) {

                    // A count of 0 or less spawns nothing.
                    for (int k = 0; typesAndCounts[j][1] > 0 && k < typesAndCounts[j][1]; ++k) {

                        short spawnX = (short) Draw.randomBetween(spawnArea[0], spawnArea[0] + spawnArea[2]);
                        short spawnY = (short) Draw.randomBetween(spawnArea[1], spawnArea[1] + spawnArea[3]);
                        addEnemy(new Enemy(typesAndCounts[j][0], spawnX, spawnY, Draw.randomBetween(0, 3), 0));
                    }
                }
            }
        }
    }

    public static void initEnemies() {

        // Starts a new empty list; Battle.dynamicMap is not cleared here.
        enemies = new Vector();
    }
}
