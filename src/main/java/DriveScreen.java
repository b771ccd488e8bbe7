/*
 * Runs a vertical-scrolling driving sequence as a single static instance that moves through
 * numbered states. enter stores the requested track and vehicle ids and starts a LoadingScreen.
 * onLoaded parses the drive, vehicle and sprite sections of /data/drive.txt into static parallel
 * arrays, picks the matching rows, and loads the map, car sprite and HUD images; onFinished then
 * starts the intro transition. Each frame, updateAndDraw dispatches on state: it scrolls the
 * camera by speed, applies steering, rolls per-sprite spawn timers into DriveSlot opponents,
 * resolves contacts in updateOpponents and paints through drawScene. onKey, call and revive move
 * between the pause, death, revive and grace states, and exitDrive switches to the track's exit
 * scene and drops the static tables.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 驾驶玩法（纵版赛车）。
 * 核心职责：
 * - 加载车道/车型/NPC 配置；
 * - 每帧更新车辆速度、碰撞、状态；
 * - 按配置节奏生成拦路 NPC；
 * - 处理复活等回调。
 */
public final class DriveScreen implements Updatable, Callback {
    // 生命周期状态：
    // 0=加载 1=开场过渡 2=正常行驶 3=到达终点驶离 4=死亡动画 5=死亡菜单 6=复活面板 7=复活无敌宽限 8=暂停菜单
    private byte state;

    /**
     * Distance at which the run ends: once distance reaches it, drawScene clamps distance and
     * switches to state 3. It is also the divisor for the progress bar.
     */
    private int trackLength;
    /**
     * 已行驶里程。
     */
    private int distance;
    /**
     * Scene handed to the battle scene's changeScene when the drive ends.
     */
    private short[] exitScene;
    /**
     * Sprite ids that may spawn on this track; spawnThreshold and spawnTimers hold one entry per
     * id at the same index.
     */
    private byte[] trackSpriteIds;
    private short[] lanes;
    private short[] spawnRange;
    /**
     * For each track sprite id, the scrolled distance (summed speed) that must pass before a spawn
     * roll. It is copied from the sprite's spacing, or left 0 when the id has no sprite row.
     */
    private short[] spawnThreshold;
    /**
     * Running counters compared against spawnThreshold. In state 2 each grows by speed every
     * frame, and after each roll it restarts at a random value within a tenth of the spacing
     * either side of zero.
     */
    private short[] spawnTimers;
    /**
     * Player health, 100 at start and after a revive. addHealth caps it at 100 but has no lower
     * bound, so it can fall below zero; any value of 0 or less in state 2 starts the crash.
     */
    byte health;
    /**
     * Count of kind 1 contacts on this run, shown at the top right; each contact also adds 1 to
     * SaveManager.teamMoney.
     */
    private short coins;
    private TileMap map;
    private short mapWidth;
    /**
     * mapHeight also sets the camera wrap: when cameraY drops below 0 it jumps forward by half of
     * this value.
     */
    private short mapHeight;
    /**
     * 地图渲染起始偏移（地图窄于屏幕时居中显示）。
     */
    private short mapOffsetX;
    /**
     * Vertical counterpart of mapOffsetX, non-zero only when the map is shorter than the screen.
     */
    private short mapOffsetY;
    /**
     * Horizontal camera position, set once in onLoaded to centre a map that is wider than the
     * screen; nothing changes it later.
     */
    private short cameraX;
    /**
     * 当前镜头 Y 坐标（地图滚动随车速前进）。
     */
    private short cameraY;
    /**
     * Size of the map window passed to setView: the smaller of the screen and the map on each
     * axis.
     */
    private short viewWidth;
    private short viewHeight;
    /**
     * Player car. Its frame index doubles as its lateral lean: steer moves it one frame per call
     * while a key is held and reads gearStep at that index, with the middle frame meaning straight
     * ahead.
     */
    private AnimatedSprite player;
    /**
     * Active opponents in spawn order. The field is null rather than empty when none are left, and
     * state 3 relies on that to know when to drive off.
     */
    private DriveSlot[] opponents;
    private Image mapFrame;
    private AnimatedSprite sparkEffect;
    private AnimatedSprite smokeEffect;
    /**
     * deathEffect is loaded on entering state 5 and cleared by revive; invincibleEffect is loaded
     * by revive and cleared when the grace period ends.
     */
    private AnimatedSprite deathEffect;
    private AnimatedSprite invincibleEffect;
    private Image menuIcon;
    private Image hpBarBackground;
    private Image hpBar;
    private Image disTop;
    private Image disBottom;
    private Image disPosition;
    private Image moneyIcon;
    /**
     * Skid trails that fall down the screen. drawScene moves, culls and paints them, and adds one
     * per side each frame while the car is turning.
     */
    private Vector smokeTrails = new Vector();
    /**
     * Newest trail on each side, handed to the next SmokeTrail so the segments link up. It is
     * reset to null when the car straightens or that side's region is missing.
     */
    private SmokeTrail leftSmoke;
    private SmokeTrail rightSmoke;
    /**
     * Death menu built when health runs out; onKey matches its labels as strings.
     */
    private MenuScreen menu;
    private ScreenTransition intro;
    /**
     * Revive purchase panel shown in state 6; call clears it.
     */
    private PurchaseScreen overlay;
    /**
     * Pause dialog shown in state 8, opened by the confirm key in state 2.
     */
    private MainMenuScreen dialog;
    /**
     * Scroll speed in pixels per frame. It drives the camera, distance, opponent movement and
     * spawn timers.
     */
    private byte speed;
    /**
     * Target speed while the car goes straight (animation 0), taken from the vehicle row's third
     * column.
     */
    private byte idleSpeed;
    /**
     * Floor for speed after road-edge and collision penalties, taken from the vehicle row's fourth
     * column.
     */
    private byte minSpeed;
    /**
     * Target speed while the car is turning (animation not 0). onLoaded computes it and never lets
     * it fall below minSpeed.
     */
    private byte maxSpeed;
    /**
     * State that call restores when the revive panel closes: 5 when the panel was opened from the
     * death menu, or 7 once revive has run.
     */
    private byte savedState;
    private boolean invincible;
    /**
     * System.currentTimeMillis when the grace period started; invincibility ends 10000 ms later.
     */
    private long invincibleStart;
    /**
     * Set when a contact has nudged the player 2 px down. After hitTimer counts up to 4, the car
     * moves 2 px back up. A new hit while this is pending only resets the count, so the car is
     * never pushed down twice.
     */
    private boolean hitPending;
    private byte hitTimer;
    private byte shakeIndex;
    private byte[][] shakePattern;
    private byte shakeX;
    private byte shakeY;
    /**
     * When true, the next state-2 frame only repaints and skips every update, which holds the
     * picture for one frame after a slowing hit.
     */
    private boolean redraw;
    /**
     * Lateral pixels per frame for each player frame. Entry 7 of the 15 is 0; entries before it
     * move left and entries after it move right, reaching 4 at either end.
     */
    private final byte[] gearStep = new byte[]{
        -4, -3, -3, -3, -2, -2, -1, 0, 1, 2, 2, 3, 3, 3, 4
    };
    /**
     * Screen shake offsets as x,y pairs that shrink toward zero. drawScene steps one pair every
     * third frame, so a full shake lasts about 24 frames.
     */
    private final byte[][] shakeTable = new byte[][]{
        {6, -20},
        {-3, 16},
        {2, -10},
        {-1, 7},
        {0, -4},
        {0, 2},
        {0, -1},
        {0, 1}
    };
    /**
     * HUD layout computed in onLoaded. The distance bar sits at hudX between the health bar
     * background and the menu icon, with a markerWidth-pixel strip centred in it at barX.
     */
    private int hudX;
    private int hudTopY;
    private int hudBottomY;
    private int barTop;
    private int barHeight;
    private int barWidth;
    private int markerWidth;
    private int barX;
    /**
     * Loading screen used in state 0; null after onFinished.
     */
    private LoadingScreen loading;
    /**
     * The only live instance. While it is null, updateAndDraw and onKey do nothing.
     */
    static DriveScreen instance;
    /**
     * Parallel tables from the drive section, one entry per row in file order; a track's row is
     * found by looking up its id in trackIds.
     */
    private static byte[] trackIds;
    private static String[] mapNames;
    private static int[] trackLengths;
    private static short[][] exitScenes;
    private static byte[][] trackSpriteIdSets;
    private static short[][] laneSets;
    private static short[][] spawnRanges;
    private static byte[] musicIds;
    /**
     * Parallel tables from the vehicle section, indexed by the position of a vehicle id in
     * vehicleIds.
     */
    private static byte[] vehicleIds;
    private static String[] driveNames;
    private static byte[] minSpeeds;
    private static byte[] maxSpeeds;
    /**
     * Parallel tables from the sprite section, indexed by the position of a sprite id in
     * spriteIds.
     */
    private static byte[] spriteIds;
    private static byte[] spriteKinds;
    private static String[] spriteNames;
    private static short[] spriteSpacings;
    private static byte[] spriteChance;
    private static boolean[] spriteOnLane;
    private static byte[] spriteSlowdowns;
    private static byte[] spriteHealthDeltas;
    private static byte[] spriteShakes;
    private static byte[] spriteWeight;
    /**
     * Ids requested by enter, read by onLoaded and reset to 0 by onFinished.
     */
    private static int startTrack;
    private static int startVehicle;

    /**
     * 构造驾驶页。
     */
    private DriveScreen() {
    }

    /**
     * 开始撞击震屏（从抖动序列第一帧开始）。
     */
    private void resetShake() {
        // drawScene consumes the pattern, so a hit during a running shake restarts it from the
        // strongest offset.
        this.shakePattern = this.shakeTable;
        this.shakeIndex = 0;
    }

    /**
     * 每帧更新车速与镜头推进。
     * 前进方向是从地图下方向上行驶（cameraY 递减）。
     */
    private void updateSpeed() {
        // The target is idleSpeed when driving straight and maxSpeed when turning. Speed climbs by
        // 1 only on frames divisible by 4 but drops to the target at once; rising from 2 to 6
        // takes about 16 frames.
        byte targetSpeed = this.player.getAnimId() == 0 ? this.idleSpeed : this.maxSpeed;
        if (this.speed < targetSpeed) {
            if (GameCanvas.instance.frameCount % 4 == 0) {
                this.speed += 1;
            }
        } else if (this.speed > targetSpeed) {
            this.speed = targetSpeed;
        }
        // Scrolling up moves the camera toward y 0 and adds the same amount to distance, and
        // distance alone decides when the track ends.
        this.cameraY -= this.speed;
        this.distance += this.speed;
        // Jumping ahead by half the map height keeps the view looping over the map; for example,
        // mapHeight 800 and cameraY -3 give 397.
        if (this.cameraY < 0) {
            this.cameraY += this.mapHeight / 2;
        }
        this.map.setView(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight);
    }

    /**
     * 处理转向与偏离颠簸惩罚。
     */
    private void steer() {
        // The step comes from the frame before this call changes it, so the car moves by its
        // previous lean and only in the direction it already leans. Pressing LEFT from straight
        // first just turns the frame.
        byte lateralStep = this.gearStep[this.player.getFrame()];
        if (GameCanvas.isKeyDown(Canvas.LEFT)) {
            this.player.setAnimId(2);
            this.player.setFrame(this.player.getFrame() - 1);
            if (lateralStep < 0) {
                this.moveVehicle(lateralStep, 0);
            }
        } else if (GameCanvas.isKeyDown(Canvas.RIGHT)) {
            this.player.setAnimId(1);
            this.player.setFrame(this.player.getFrame() + 1);
            if (lateralStep > 0) {
                this.moveVehicle(lateralStep, 0);
            }
        } else if (this.player.getAnimId() != 0) {
            // With no key held, the lean drifts back toward the centre by one frame per call while
            // still moving by the old lean. With 15 frames, frame 9 moves 2 px right as it goes to
            // frame 8. Animation 0 returns only at the centre frame.
            if (this.player.getFrame() < this.getCenterSlot()) {
                this.player.setAnimId(1);
                this.player.setFrame(this.player.getFrame() + 1);
                this.moveVehicle(lateralStep, 0);
            } else if (this.player.getFrame() > this.getCenterSlot()) {
                this.player.setAnimId(2);
                this.player.setFrame(this.player.getFrame() - 1);
                this.moveVehicle(lateralStep, 0);
            } else {
                this.player.setAnimId(0);
            }
        }
        // Leaning while a region-2 box touches a road-edge rect costs 1 health every other frame
        // and 1 speed per frame, down to minSpeed.
        if (this.player.getFrame() != this.getCenterSlot() && GameUtil.intersects(this.getTrackBounds(), this.getVehicleRegion(2))) {
            if (GameCanvas.instance.frameCount % 2 == 0) {
                this.addHealth(-1);
            }
            this.speed = (byte) Math.max(this.minSpeed, this.speed - 1);
        }
    }

    /**
     * 返回当前车辆动画的“直行中位槽位帧序号”，供方向键判定与偏中回正使用。
     */
    private int getCenterSlot() {
        // For example, 15 frames give slot 7, the zero entry of gearStep.
        return this.player.getAnimLength() / 2;
    }

    /**
     * 更新 NPC 运动、碰撞与特殊类型效果。
     */
    private void updateOpponents() {
        int index;
        // Undoes the collision nudge on the fifth call after the hit: hitTimer goes from 0 to 4
        // over four calls, then the car moves 2 px back up and the flag clears.
        if (this.hitPending) {
            if (this.hitTimer >= 4) {
                this.moveVehicle(0, -2);
                this.hitTimer = 0;
                this.hitPending = false;
            } else {
                this.hitTimer += 1;
            }
        }

        index = 0;
        while (this.opponents != null && index < this.opponents.length) {
            DriveSlot record;
            boolean remove;
            record = this.opponents[index];
            // Opponents slide down by speed so they keep their place relative to the road.
            this.shiftVehicle(record.sprite, 0, this.speed);

            // Kind 1 sprites also drift 1 px every fourth frame in the direction of their
            // animation: 0 down, 1 up, 2 left, 3 right. Other animations, such as the 4 that a
            // kind 1 contact sets, stay put.
            if (GameCanvas.instance.frameCount % 4 == 0 && record.kind == 1) {
                if (record.sprite.getAnimId() == 0) {
                    this.shiftVehicle(record.sprite, 0, 1);
                } else if (record.sprite.getAnimId() == 1) {
                    this.shiftVehicle(record.sprite, 0, -1);
                } else if (record.sprite.getAnimId() == 2) {
                    this.shiftVehicle(record.sprite, -1, 0);
                } else if (record.sprite.getAnimId() == 3) {
                    this.shiftVehicle(record.sprite, 1, 0);
                }
            }

            // Off-screen test: the sprite's y plus its second anchor value is past the screen
            // bottom. It is decided before the contact check so that a kind 2 hit can force
            // removal.
            remove = record.sprite.y + record.sprite.getAnchors()[1] > GameCanvas.instance.height;
            // Only ready opponents collide, and contact clears ready, so each opponent affects the
            // player at most once.
            if (record.ready) {
                short[] playerBox = this.getVehicleRegion(1);
                short[] npcBox = null;
                if (record.sprite != null) {
                    int animId = record.sprite.getAnimId();
                    npcBox = record.sprite.getBoxesFor(animId, 0, 1);
                }
                // On contact the kind decides the reaction: kind 1 switches to animation 4 and
                // pays one coin to both the run and the team, kind 2 disappears, and kind 3
                // switches to animation 1.
                if (GameUtil.intersects(playerBox, npcBox)) {
                    if (record.kind == 1) {
                        record.sprite.setAnimId(4);
                        record.sprite.setFrame(0);
                        coins += 1;
                        SaveManager.teamMoney += 1;
                    } else if (record.kind == 2) {
                        remove = true;
                    } else if (record.kind == 3) {
                        record.sprite.setAnimId(1);
                        record.sprite.setFrame(0);
                    }
                    record.ready = false;
                    // The health change comes from the healthDelta value, so it can heal or hurt;
                    // addHealth caps it at 100. The grace after a revive keeps off the hurt.
                    if (!this.invincible || record.healthDelta > 0) {
                        this.addHealth(record.healthDelta);
                    }
                    if (record.kind == 1 || record.kind == 3) {
                        // Kinds 1 and 3 slow the player by their slowdown value, never below
                        // minSpeed.
                        this.speed = (byte) Math.max(this.minSpeed, this.speed - record.slowdown);
                        // The first hit pushes the car 2 px down and arms the timer that moves it
                        // back; later hits inside that window only restart the timer.
                        if (!this.hitPending) {
                            this.moveVehicle(0, 2);
                            this.hitPending = true;
                        } else {
                            this.hitTimer = 0;
                        }
                        this.redraw = true;
                    }
                    if (record.shakes) {
                        this.resetShake();
                    }
                }
            }

            // Removal shifts later entries left and copies them into an array one shorter, and
            // removing the last entry sets opponents to null. index stays put so the entry shifted
            // into this slot is processed next.
            if (remove) {
                DriveSlot[] source = this.opponents;
                DriveSlot[] trimmed = null;
                if (source != null && source.length != 1) {
                    int moveIndex = index;
                    while (moveIndex < source.length - 1) {
                        source[moveIndex] = source[moveIndex + 1];
                        moveIndex += 1;
                    }
                    trimmed = new DriveSlot[source.length - 1];
                    System.arraycopy(source, 0, trimmed, 0, source.length - 1);
                }
                this.opponents = trimmed;
            } else {
                index += 1;
            }
        }
    }

    /**
     * 修改玩家血量。
     *
     * @param hpDelta 生命增减值。
     */
    private void addHealth(int hpDelta) {
        // Only the upper bound is enforced: 90 + 20 gives 100, but 10 - 30 gives -20.
        if ((this.health + hpDelta) > 100) {
            this.health = 100;
        } else {
            this.health += (byte) hpDelta;
        }
    }

    /**
     * 绘制驾驶主场景。
     *
     * @param g 绘制上下文。
     */
    private void drawScene(Graphics g) {
        int i;
        // The shake advances on frames divisible by 3. Once the index runs past the last pair, the
        // offsets reset and the pattern is dropped.
        if (this.shakePattern != null && GameCanvas.instance.frameCount % 3 == 0) {
            if (this.shakeIndex > this.shakePattern.length - 1) {
                this.shakeX = 0;
                this.shakeY = 0;
                this.shakeIndex = 0;
                this.shakePattern = null;
            } else {
                this.shakeX = this.shakePattern[this.shakeIndex][0];
                this.shakeY = this.shakePattern[this.shakeIndex][1];
                this.shakeIndex += 1;
            }
        }
        // The whole scene is offset by the shake; the matching negative translate before the HUD
        // keeps the HUD still.
        g.translate(this.shakeX, this.shakeY);
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
        g.translate(0, 0);
        g.translate(this.mapOffsetX, this.mapOffsetY);
        // Painting order: the base map layer at the map offset, then opponents, trails, player and
        // effects, then the top map layer over them.
        this.map.paintBase(g, 0, 0);
        g.translate(-this.mapOffsetX, -this.mapOffsetY);
        {
            i = 0;
            while (this.opponents != null && i < this.opponents.length) {
                DriveSlot e;
                e = this.opponents[i];
                e.sprite.paint(g);
                // Each opponent's frame advances right after it is painted, and its ready flag is
                // passed to nextFrame.
                e.sprite.nextFrame(e.ready);
                i += 1;
            }
        }
        {
            i = 0;
            // Trails fall first and are dropped once their y reaches the screen height; the index
            // advances only when nothing was removed.
            while (i < this.smokeTrails.size()) {
                SmokeTrail currTrail;
                currTrail = (SmokeTrail) this.smokeTrails.elementAt(i);
                currTrail.fall();
                if (SmokeTrail.getY(currTrail) >= GameCanvas.instance.height) {
                    this.smokeTrails.removeElement(currTrail);
                } else {
                    i += 1;
                }
            }
            i = 0;
            while (i < this.smokeTrails.size()) {
                SmokeTrail trail = (SmokeTrail) this.smokeTrails.elementAt(i);
                trail.paint(g);
                i += 1;
            }
            // While turning, a new trail starts each frame at the centre of regions 3 and 4,
            // linked to the previous trail on that side; a missing region breaks that side's
            // chain.
            if (this.player.getAnimId() != 0) {
                short[] leftBox = this.getVehicleRegion(3);
                short[] rightBox = this.getVehicleRegion(4);
                if (leftBox != null) {
                    SmokeTrail leftTrail;
                    leftTrail = new SmokeTrail(this, this.leftSmoke,
                            leftBox[0] + (leftBox[2] / 2),
                            leftBox[1] + (leftBox[3] / 2));
                    this.leftSmoke = leftTrail;
                    this.smokeTrails.addElement(this.leftSmoke);
                } else {
                    this.leftSmoke = null;
                }
                if (rightBox != null) {
                    SmokeTrail rightTrail;
                    rightTrail = new SmokeTrail(this, this.rightSmoke,
                            rightBox[0] + (rightBox[2] / 2),
                            rightBox[1] + (rightBox[3] / 2));
                    this.rightSmoke = rightTrail;
                    this.smokeTrails.addElement(this.rightSmoke);
                } else {
                    this.rightSmoke = null;
                }
            } else {
                this.leftSmoke = null;
                this.rightSmoke = null;
            }
        }
        drawOverlays(g);
        g.translate(this.mapOffsetX, this.mapOffsetY);
        this.map.paintTop(g, 0, 0);
        g.translate(-this.mapOffsetX, -this.mapOffsetY);
        g.translate(0, 0);
        // The frame image is drawn at the top-left and mirrored at the top-right; 20 and 24 are
        // Graphics TOP|LEFT and TOP|RIGHT.
        if (Config.showMapLayer && this.mapFrame != null) {
            g.drawImage(this.mapFrame, 0, 0, 20);
            Draw.drawCorner(g, this.mapFrame, Sprite.TRANS_MIRROR, GameCanvas.instance.width, 0, 24);
        }
        {
            // The debug pass translates into map space to draw the map's debug shapes, then draws
            // the collision boxes of the player and of every opponent in screen space.
            if (Config.debug) {
            g.translate(0, 0);
            g.translate(this.mapOffsetX, this.mapOffsetY);
            g.translate(-this.cameraX, -this.cameraY);
            this.map.paintDebug(g);
            g.translate(this.cameraX, this.cameraY);
            g.translate(-this.mapOffsetX, -this.mapOffsetY);
            this.player.drawDebugBoxes(g);
            i = 0;
            while (this.opponents != null && i < this.opponents.length) {
                this.opponents[i].sprite.drawDebugBoxes(g);
                i += 1;
            }
                g.translate(0, 0);
            }
        }
        g.translate(-this.shakeX, -this.shakeY);
        {
            // 到达路段终点后进入驶离状态
            if (this.distance >= this.trackLength) {
                this.distance = this.trackLength;
                this.state = 3;
            }
            // The bar fill grows upward from the bottom of the bar: barHeight 200, distance 1500
            // and trackLength 6000 give a 50 px strip that starts 150 px below barTop.
            int stripHeight;
            stripHeight = this.barHeight * this.distance / this.trackLength;
            int markerY;
            markerY = (this.barTop + this.barHeight) - stripHeight;
            // Anchors: 20 is TOP|LEFT, 36 is BOTTOM|LEFT, and 3 (HCENTER|VCENTER) centres the
            // position marker on the fill's top edge.
            g.drawImage(this.disTop, this.hudX, this.hudTopY, 20);
            g.drawImage(this.disBottom, this.hudX, this.hudBottomY, 36);
            g.setColor(4997682);
            g.fillRect(this.hudX, this.barTop, this.barWidth, this.barHeight);
            g.setColor(16774611);
            g.fillRect(this.hudX, this.barTop, this.barWidth - 1, this.barHeight);
            g.setColor(1117709);
            g.fillRect(this.hudX, this.barTop, 1, this.barHeight);
            g.setColor(4079425);
            g.fillRect(this.barX, this.barTop, this.markerWidth, this.barHeight);
            g.setColor(689887);
            g.fillRect(this.barX, markerY, this.markerWidth, stripHeight);
            g.drawImage(this.disPosition, this.hudX + (this.barWidth / 2), markerY, 3);
            g.drawImage(this.menuIcon, 0, GameCanvas.instance.height, 36);
            g.drawImage(this.hpBarBackground, 0, 0, 20);
            // The health bar is clipped to health percent of its width; a 60 px bar at health 50
            // shows 30 px.
            Draw.clip(g, 32, 11, (this.hpBar.getWidth() * this.health) / 100,
                    this.hpBar.getHeight());
            g.drawImage(this.hpBar, 32, 11, 20);
            Draw.resetClip(g);
            UiFrame.drawPair(g, this.health, 100, 35, 5, 20);
            // The money icon and coin count sit left of a four-digit-wide area at the right edge
            // (DIGIT_WIDTH shifted left by 2 is four digits).
            g.drawImage(this.moneyIcon,
                    (GameCanvas.instance.width - (Draw.DIGIT_WIDTH << 2)) - 6, 4, 24);
            Draw.drawValue(g, (byte) 1, this.coins,
                    (GameCanvas.instance.width - (Draw.DIGIT_WIDTH << 2)) - 3, 10, 20);
        }
    }

    /**
     * 绘制场景中的角色、特效与血量相关提示。
     *
     * @param g 绘制上下文。
     */
    private void drawOverlays(Graphics g) {
        // Only the first region-2 box that touches the road edge gets a spark, at its top-right
        // corner, so at most one spark is drawn per frame.
        this.player.paint(g);
        short[] playerRegion = this.getVehicleRegion(2);
        for (int hitIndex = 0; playerRegion != null && hitIndex < playerRegion.length - 3; hitIndex += 4) {
            short[] hitBox = new short[]{
                playerRegion[hitIndex],
                playerRegion[hitIndex + 1],
                playerRegion[hitIndex + 2],
                playerRegion[hitIndex + 3]
            };
            if (GameUtil.intersects(this.getTrackBounds(), hitBox)) {
                this.sparkEffect.paintAt(g, hitBox[0] + hitBox[2], hitBox[1]);
                this.sparkEffect.nextFrame(true);
                break;
            }
        }
        // Engine smoke shows while health is below 66 and above 0, using animation 1 below 33 and
        // animation 0 otherwise; it animates every other frame.
        if (this.health < 66 && this.health > 0) {
            short[] smokeRegion = this.getVehicleRegion(5);
            if (smokeRegion != null) {
                if (this.health < 33) {
                    this.smokeEffect.setAnimId(1);
                } else {
                    this.smokeEffect.setAnimId(0);
                }
                this.smokeEffect.setPosition(smokeRegion[0] + smokeRegion[2], smokeRegion[1] + smokeRegion[3]);
                this.smokeEffect.paint(g);
                if (GameCanvas.instance.frameCount % 2 == 0) {
                    this.smokeEffect.nextFrame(true);
                }
            }
        }
        // The invincibility glow is drawn at the player's x and a quarter of its fourth anchor
        // value below its y.
        if (this.invincible) {
            this.invincibleEffect.paintAt(g, this.player.x, this.player.y + (this.player.getAnchors()[3] / 4));
            this.invincibleEffect.nextFrame(true);
        }
    }

    /**
     * 从复活面板或暂停菜单返回后恢复状态。
     */
    public final void call() {
        // Closing the revive panel restores savedState. That is 5 (back to the death menu) unless
        // revive ran, which sets it to 7, the grace state.
        if (this.state == 6) {
            this.state = this.savedState;
            this.overlay = null;
            return;
        }
        // Closing the pause dialog in state 8 resumes driving.
        if (this.state == 8) {
            this.state = 2;
            this.overlay = null;
        }
    }

    /**
     * 获取玩家碰撞盒区域（指定区域索引）。
     *
     * @param regionIndex 区域索引。
     * @return 指定区域矩形。
     */
    private short[] getVehicleRegion(int regionIndex) {
        // Returns null when there is no player. The region types used here are 1 for the body, 2
        // for the edge boxes, 3 and 4 for the trail points, and 5 for engine smoke.
        short[] region = null;
        if (this.player != null) {
            region = this.player.getRectOfType(regionIndex);
        }
        return region;
    }

    /**
     * 尝试移动玩家车辆；若目标位置与道路边界相交，则逐步缩小偏移后再移动。
     *
     * @param deltaX X 方向偏移。
     * @param deltaY Y 方向偏移。
     */
    private void moveVehicle(int deltaX, int deltaY) {
        // The region is read once, before any move. If the full move clears the road edge the car
        // moves at once; otherwise each axis is retried with a shrinking step.
        short[] playerRegion = this.getVehicleRegion(1);
        if (this.touchesBorder(playerRegion, deltaX, deltaY)) {
            // The vertical pass tries deltaY, then one pixel less each time toward zero, and
            // applies the first step that clears the edge; it never tries a zero step.
            if (deltaY < 0) {
                byte move = 0;
                while (move > deltaY) {
                    // At this point deltaX is still the full value, so the vertical pass also tests the
                    // full horizontal step.
                    if (!this.touchesBorder(playerRegion, deltaX, deltaY - move)) {
                        this.shiftVehicle(this.player, deltaX, deltaY - move);
                        break;
                    }
                    move -= 1;
                }
            } else if (deltaY > 0) {
                byte move = 0;
                while (move < deltaY) {
                    if (!this.touchesBorder(playerRegion, deltaX, deltaY - move)) {
                        this.shiftVehicle(this.player, deltaX, deltaY - move);
                        break;
                    }
                    move += 1;
                }
            }
            // The horizontal pass works the same way with the full deltaY. A blocked deltaX of -4
            // tries -4, -3, -2 and -1 and moves by the first clear value, or not at all.
            if (deltaX < 0) {
                byte move = 0;
                while (move > deltaX) {
                    if (!this.touchesBorder(playerRegion, deltaX - move, deltaY)) {
                        this.shiftVehicle(this.player, deltaX - move, deltaY);
                        return;
                    }
                    move -= 1;
                }
                return;
            }
            if (deltaX > 0) {
                byte move = 0;
                while (move < deltaX) {
                    if (!this.touchesBorder(playerRegion, deltaX - move, deltaY)) {
                        this.shiftVehicle(this.player, deltaX - move, deltaY);
                        return;
                    }
                    move += 1;
                }
                return;
            }
            return;
        }
        this.shiftVehicle(this.player, deltaX, deltaY);
    }

    /**
     * 判定区域偏移后是否与道路边界矩形相交。
     *
     * @param baseRegion 基础区域。
     * @param deltaX     X 方向偏移。
     * @param deltaY     Y 方向偏移。
     * @return 相交返回 true。
     */
    private boolean touchesBorder(short[] baseRegion, int deltaX, int deltaY) {
        boolean touches = false;
        // Tests the body region, adjusted by the deltas through Actor.expandRect, against every
        // road-edge rect of the map.
        short[] moved = Actor.expandRect(baseRegion, deltaX, deltaY);
        if (GameUtil.intersects(this.getTrackBounds(), moved)) {
            touches = true;
        }
        return touches;
    }

    /**
     * 获取道路边界矩形（用于越界/碰撞判定）。
     *
     * @return 道路矩形数据。
     */
    private short[] getTrackBounds() {
        // Road edges are the map's type-1 rects, stored as x, y, w, h groups. The x and y of each
        // group are rewritten to screen space in the returned array; w and h are left as they are.
        short[] bounds = this.map.getRects(1);
        for (int pointIndex = 0; bounds != null && pointIndex < bounds.length - 3; pointIndex += 4) {
            bounds[pointIndex] = (short) this.toScreenX(bounds[pointIndex]);
            bounds[pointIndex + 1] = (short) ((bounds[pointIndex + 1] - this.cameraY) + this.mapOffsetY);
        }
        return bounds;
    }

    /**
     * 平移车辆。
     *
     * @param sprite 目标车辆。
     * @param deltaX X 偏移。
     * @param deltaY Y 偏移。
     */
    private void shiftVehicle(AnimatedSprite sprite, int deltaX, int deltaY) {
        // Moves by whole pixels with no bounds check; for the player, moveVehicle performs the
        // edge checks before calling this.
        sprite.x += deltaX;
        sprite.y += deltaY;
        sprite.equals(this.player);
    }

    /**
     * 将地图坐标转换为屏幕 X 坐标。
     *
     * @param mapX 地图坐标。
     * @return 屏幕坐标。
     */
    private int toScreenX(int mapX) {
        // For example, cameraX 40, mapOffsetX 0 and mapX 100 give 60.
        return (mapX - this.cameraX) + this.mapOffsetX;
    }

    /**
     * 加载路段、车型与拦路车配置，并初始化场景。
     */
    public final void onLoaded() {
        byte i;
        // Progress goes 20, 40, 60, 80, 95 and then 100, whether or not the ids are found.
        this.loading.setProgress(20);
        BattleScene.releaseScene();
        this.loading.setProgress(40);
        String text = GameUtil.readText("/data/drive.txt");
        // The three tab-separated sections come from the same file, and each row becomes one entry
        // appended to the static tables, so column order matters. Drive rows are id, map, length,
        // exit scene, sprite ids, lanes, spawn range and music; vehicle rows are id, sprite name
        // and two speeds; sprite rows have ten columns ending with weight.
        String[][] driveTable = GameUtil.parseSection(text, "drive:", "driveEnd", null, "\t");
        String[][] vehicleTable = GameUtil.parseSection(text, "vehicle:", "vehicleEnd", null, "\t");
        String[][] obstacleTable = GameUtil.parseSection(text, "sprite:", "spriteEnd", null, "\t");
        for (i = 0; driveTable != null && i < driveTable.length; i += 1) {
            trackIds = GameUtil.append(trackIds, GameUtil.parseByte(driveTable[i][0]));
            mapNames = GameUtil.append(mapNames, driveTable[i][1]);
            trackLengths = GameUtil.append(trackLengths, GameUtil.parseInt(driveTable[i][2]));
            exitScenes = GameUtil.append(exitScenes, GameUtil.splitShorts(driveTable[i][3], ","));
            trackSpriteIdSets = GameUtil.append(trackSpriteIdSets, GameUtil.splitBytes(driveTable[i][4], ","));
            laneSets = GameUtil.append(laneSets, GameUtil.splitShorts(driveTable[i][5], ","));
            spawnRanges = GameUtil.append(spawnRanges, GameUtil.splitShorts(driveTable[i][6], ","));
            musicIds = GameUtil.append(musicIds, GameUtil.parseInt(driveTable[i][7]));
        }
        for (i = 0; vehicleTable != null && i < vehicleTable.length; i += 1) {
            vehicleIds = GameUtil.append(vehicleIds, GameUtil.parseInt(vehicleTable[i][0]));
            driveNames = GameUtil.append(driveNames, vehicleTable[i][1]);
            minSpeeds = GameUtil.append(minSpeeds, GameUtil.parseInt(vehicleTable[i][2]));
            maxSpeeds = GameUtil.append(maxSpeeds, GameUtil.parseInt(vehicleTable[i][3]));
        }
        for (i = 0; obstacleTable != null && i < obstacleTable.length; i += 1) {
            spriteIds = GameUtil.append(spriteIds, GameUtil.parseInt(obstacleTable[i][0]));
            spriteKinds = GameUtil.append(spriteKinds, GameUtil.parseInt(obstacleTable[i][1]));
            spriteNames = GameUtil.append(spriteNames, obstacleTable[i][2]);
            spriteSpacings = GameUtil.append(spriteSpacings, GameUtil.parseInt(obstacleTable[i][3]));
            spriteChance = GameUtil.append(spriteChance, GameUtil.parseInt(obstacleTable[i][4]));
            spriteOnLane = GameUtil.append(spriteOnLane, GameUtil.parseBoolean(obstacleTable[i][5]));
            spriteSlowdowns = GameUtil.append(spriteSlowdowns, GameUtil.parseInt(obstacleTable[i][6]));
            spriteHealthDeltas = GameUtil.append(spriteHealthDeltas, GameUtil.parseInt(obstacleTable[i][7]));
            spriteShakes = GameUtil.append(spriteShakes, GameUtil.parseInt(obstacleTable[i][8]));
            spriteWeight = GameUtil.append(spriteWeight, GameUtil.parseInt(obstacleTable[i][9]));
        }
        this.loading.setProgress(60);
        short trackIndex = GameData.indexOfByte(trackIds, startTrack);
        short vehicleIndex = GameData.indexOfByte(vehicleIds, startVehicle);
        // An unknown track or vehicle id ends the drive at once through exitDrive and prints both
        // ids.
        if (trackIndex < 0 || vehicleIndex < 0) {
            exitDrive();
            System.out.println("驾驶模式编号不存在或座驾不存在，错误码：" + startTrack + " " + startVehicle);
        } else {
            DriveScreen page = instance;
            short roadIndex = GameData.indexOfByte(trackIds, startTrack);
            short carIndex = GameData.indexOfByte(vehicleIds, startVehicle);
            page.trackLength = trackLengths[roadIndex];
            page.exitScene = exitScenes[roadIndex];
            page.trackSpriteIds = trackSpriteIdSets[roadIndex];
            page.lanes = laneSets[roadIndex];
            page.spawnRange = spawnRanges[roadIndex];
            // There is one spawn timer per track sprite id; ids with no matching sprite keep
            // threshold 0 and are skipped when spawning.
            page.spawnThreshold = new short[page.trackSpriteIds.length];
            page.spawnTimers = new short[page.trackSpriteIds.length];
            short spawnIndex = 0;
            // Timers start between minus and plus a tenth of the spacing, so the first spawns of
            // different sprites don't all arrive together.
            while (spawnIndex < page.spawnThreshold.length) {
                short spriteIndex = GameData.indexOfByte(spriteIds, page.trackSpriteIds[spawnIndex]);
                if (spriteIndex >= 0) {
                    page.spawnThreshold[spawnIndex] = spriteSpacings[spriteIndex];
                    page.spawnTimers[spawnIndex] = (short) (Draw.randomBetween(-spriteSpacings[spriteIndex],
                            spriteSpacings[spriteIndex]) / 10);
                }
                spawnIndex += 1;
            }
            // idleSpeed and minSpeed come from the vehicle's third and fourth columns. maxSpeed is
            // derived from idleSpeed through Draw.getMoveVector(60, ...) and MathUtil.toPixel, but
            // is never below minSpeed.
            page.idleSpeed = minSpeeds[carIndex];
            page.minSpeed = maxSpeeds[carIndex];
            page.maxSpeed = (byte) Math.max(MathUtil.toPixel(Draw.getMoveVector(60, page.idleSpeed)[1]), page.minSpeed);
            page.health = 100;
            page.loading.setProgress(80);
            page.map = new TileMap();
            page.map.load(new StringBuffer().append("/map/").append(mapNames[roadIndex]).toString());
            page.map.loadImages("pics", 5);
            page.mapWidth = page.map.getWidth();
            page.mapHeight = page.map.getHeight();
            // A map narrower than the screen is centred by the offset with cameraX 0; a wider one
            // is centred by cameraX with offset 0, so screen 240 and map 320 give cameraX 40.
            // cameraY starts at the bottom of the map.
            page.mapOffsetX = (short) Math.max((GameCanvas.instance.width - page.mapWidth) / 2, 0);
            page.mapOffsetY = (short) Math.max((GameCanvas.instance.height - page.mapHeight) / 2, 0);
            page.cameraX = (short) Math.max((page.mapWidth - GameCanvas.instance.width) / 2, 0);
            page.cameraY = (short) Math.max(page.mapHeight - GameCanvas.instance.height, 0);
            page.viewWidth = (short) Math.min(GameCanvas.instance.width, page.mapWidth);
            page.viewHeight = (short) Math.min(GameCanvas.instance.height, page.mapHeight);
            page.map.setView(page.cameraX, page.cameraY, page.viewWidth, page.viewHeight);
            short musicIndex = GameData.indexOfByte(GameData.musicIds, musicIds[roadIndex]);
            page.player = Draw.loadSprite(null, new StringBuffer().append("/drive/").append(driveNames[carIndex]).toString(), 5, true);
            // The car starts at the horizontal centre, raised from the bottom by its fourth anchor
            // value, on the centre frame so it faces straight.
            page.player.setPosition(GameCanvas.instance.width / 2,
                    GameCanvas.instance.height - page.player.getAnchors()[3]);
            page.player.setAnimId(0);
            page.player.setFrame(page.getCenterSlot());
            page.mapFrame = Draw.loadImage(null, "/sys/ui_map_blackhorn.png", 5, false);
            page.sparkEffect = Draw.loadSprite(null, "/drive/dr_spark.av", 5, false);
            page.smokeEffect = Draw.loadSprite(null, "/drive/dr_smoke.av", 5, false);
            page.menuIcon = Draw.loadImage(null, "/sys/ui_menuicon.png", 1, true);
            page.hpBarBackground = Draw.loadImage(null, "/sys/dr_hpbgbar.png", 5, false);
            page.hpBar = Draw.loadImage(null, "/sys/ui_barhp.png", 1, false);
            page.disTop = Draw.loadImage(null, "/sys/dr_dis_top.png", 5, false);
            page.disBottom = Draw.loadImage(null, "/sys/dr_dis_bottom.png", 5, false);
            page.disPosition = Draw.loadImage(null, "/sys/dr_dis_pos.png", 5, false);
            page.moneyIcon = Draw.loadImage(page.moneyIcon, "/sys/ui_money.png", 5, true);
            // The distance bar spans from just below the health bar background to just above the
            // menu icon, with a 5 px gap at each end, and its top and bottom cap images come out
            // of that span.
            page.hudX = 3;
            page.hudTopY = page.hpBarBackground.getHeight() + 5;
            page.hudBottomY = GameCanvas.instance.height - page.menuIcon.getHeight() - 5;
            page.barTop = page.hudTopY + page.disTop.getHeight();
            page.barHeight = page.hudBottomY - page.disBottom.getHeight() - page.barTop;
            page.barWidth = page.disBottom.getWidth();
            page.markerWidth = 3;
            page.barX = (page.hudX + (page.barWidth / 2)) - (page.markerWidth / 2);
            page.loading.setProgress(95);
            // The track's music id is looked up in GameData.musicIds to find the path to play.
            GameCanvas.playMusic(GameData.musicPaths[musicIndex]);
        }
        this.loading.setProgress(100);
    }

    /**
     * 驾驶模式默认不绘制背景层。
     *
     * @param g 绘制上下文。
     */
    public final void paint(Graphics g) {
    }

    /**
     * 开始进入驾驶流程。
     */
    public final void onFinished() {
        // The intro transition runs reversed while state 1 scrolls the road. The start ids are
        // reset, so a later entry must pass new ones.
        this.intro = new ScreenTransition();
        this.intro.reverse();
        this.state = 1;
        this.loading = null;
        startTrack = 0;
        startVehicle = 0;
    }

    /**
     * 追加拦路车对象。
     *
     * @param current 当前拦路车数组。
     * @param opponent 新增拦路车。
     * @return 追加后的拦路车数组。
     */
    private static DriveSlot[] appendOpponent(DriveSlot[] current, DriveSlot opponent) {
        // Grows the array by one with a full copy each time; a null array starts a new one-element
        // array.
        if (current == null) {
            DriveSlot[] next = new DriveSlot[1];
            next[0] = opponent;
            return next;
        }
        DriveSlot[] next = new DriveSlot[current.length + 1];
        System.arraycopy(current, 0, next, 0, current.length);
        next[next.length - 1] = opponent;
        return next;
    }

    /**
     * 按照路段与座驾编号进入驾驶模式。
     *
     * @param trackId 路段编号。
     * @param vehicleId  座驾编号。
     */
    public static void enter(int trackId, int vehicleId) {
        // Each call creates a new instance that replaces any previous one, and sets the battle
        // mode to 8 while loading runs in state 0.
        startTrack = trackId;
        startVehicle = vehicleId;
        DriveScreen drive = new DriveScreen();
        instance = drive;
        drive.loading = new LoadingScreen(drive, (byte) 1);
        drive.loading.start();
        drive.state = 0;
        GameCanvas.instance.battle.mode = 8;
    }

    /**
     * 退出 DriveScreen，并释放场景资源。
     */
    private static void exitDrive() {
        // exitDrive clears all static tables, so onLoaded rebuilds them from the text file each
        // time.
        GameCanvas.instance.battle.scene.changeScene(instance.exitScene);
        // Battle mode 0 and a null instance end the drive. Every static table is then dropped, and
        // Draw's cache is cleared for 5, the value passed when loading the map images and most
        // drive images.
        GameCanvas.instance.battle.mode = 0;
        instance = null;
        trackIds = null;
        mapNames = null;
        trackLengths = null;
        exitScenes = null;
        trackSpriteIdSets = null;
        laneSets = null;
        spawnRanges = null;
        musicIds = null;
        vehicleIds = null;
        driveNames = null;
        minSpeeds = null;
        maxSpeeds = null;
        spriteIds = null;
        spriteKinds = null;
        spriteNames = null;
        spriteSpacings = null;
        spriteOnLane = null;
        spriteChance = null;
        spriteSlowdowns = null;
        spriteHealthDeltas = null;
        spriteShakes = null;
        spriteWeight = null;
        Draw.clearCache((byte) 5);
    }

    /**
     * 驾驶模式帧更新入口。
     */
    public static void updateAndDraw(Graphics g) {
        // Dispatches one frame by state; each branch both updates and paints, then returns.
        if (instance != null) {
            DriveScreen page = instance;
            if (page.state == 0) {
                page.loading.paint(g);
                return;
            }
            // State 1 scrolls and paints under the intro without steering or spawning, and enters
            // state 2 once the intro has finished.
            if (page.state == 1) {
                page.updateSpeed();
                page.drawScene(g);
                page.intro.draw(g);
                if (page.intro.isFinished()) {
                    page.state = 2;
                    return;
                }
                return;
            }
            if (page.state == 2) {
                if (page.redraw) {
                    page.drawScene(g);
                    page.redraw = false;
                    return;
                }
                // Invincibility expires 10 seconds after the grace state ended, and its effect
                // sprite is dropped.
                if (page.invincible && System.currentTimeMillis() - page.invincibleStart >= 10000L) {
                    page.invincible = false;
                    page.invincibleStart = 0L;
                    page.invincibleEffect = null;
                }
                page.updateSpeed();
                page.steer();
                // Spawning: each track sprite id's timer grows by speed until it reaches its
                // threshold. Then one roll of randomBetween(0, 100) against the sprite's chance
                // decides whether a DriveSlot is added.
                for (int spawnIndex = 0; spawnIndex < page.trackSpriteIds.length; spawnIndex += 1) {
                    short spriteIndex = GameData.indexOfByte(spriteIds, page.trackSpriteIds[spawnIndex]);
                    if (spriteIndex >= 0) {
                        if (page.spawnTimers[spawnIndex] < page.spawnThreshold[spawnIndex]) {
                            page.spawnTimers[spawnIndex] = (short) (page.spawnTimers[spawnIndex] + page.speed);
                        } else {
                            if (Draw.randomBetween(0, 100) < spriteChance[spriteIndex]) {
                                DriveSlot slot = new DriveSlot(page, spriteIndex);
                                page.opponents = appendOpponent(page.opponents, slot);
                                // A kind 1 spawn gets a further roll below 20 that adds a
                                // randomBetween(3, 5) count of followers, each placed 3 to 5 px to
                                // either side of the leader on both axes.
                                if (spriteKinds[spriteIndex] == 1 && Draw.randomBetween(0, 100) < 20) {
                                    int group = Draw.randomBetween(3, 5);
                                    int groupIndex = 0;
                                    while (groupIndex < group) {
                                        DriveSlot follower = new DriveSlot(page, spriteIndex);
                                        follower.sprite.x = (short) (slot.sprite.x + (Draw.randomBetween(0, 1) == 1 ? Draw.randomBetween(-5, -3) : Draw.randomBetween(3, 5)));
                                        follower.sprite.y = (short) (slot.sprite.y + (Draw.randomBetween(0, 1) == 1 ? Draw.randomBetween(-5, -3) : Draw.randomBetween(3, 5)));
                                        page.opponents = appendOpponent(page.opponents, follower);
                                        groupIndex += 1;
                                    }
                                }
                            }
                            // The timer restarts at a random value in ±1/10 of the sprite's
                            // spawn threshold, e.g. with a threshold of 300 it starts between -30
                            // and 30, so the gap between spawns varies by about 10%.
                            page.spawnTimers[spawnIndex] = (short) (Draw.randomBetween(-spriteSpacings[spriteIndex], spriteSpacings[spriteIndex]) / 10);
                        }
                    }
                }
                page.updateOpponents();
                // A wreck plays the crash anims (state 4) and then the death menu (state 5).
                if (page.health <= 0) {
                    // Crash: animation 3, a new shake and the death menu. The menu's first item,
                    // 原地复活, is offered only when GameData.vibrateOn is set.
                    page.player.setAnimId(3);
                    page.player.setFrame(0);
                    page.resetShake();
                    page.menu = new MenuScreen(GameData.vibrateOn ? new String[]{"原地复活", "读取存档", "回主菜单"} : new String[]{"读取存档", "回主菜单"});
                    page.state = 4;
                }
                page.drawScene(g);
                return;
            }
            // Grace state after a revive: the screen only repaints until no Alert is showing, then
            // the 10 s invincibility starts and driving resumes.
            if (page.state == 7) {
                page.drawScene(g);
                if (!Alert.isShowing()) {
                    page.invincible = true;
                    page.invincibleStart = System.currentTimeMillis();
                    page.state = 2;
                    return;
                }
                return;
            }
            // End of track: while opponents remain, the road keeps scrolling and steering still
            // works. Once none are left, the car drives straight up at the current speed until it
            // is fully above the screen, and then exitDrive runs.
            if (page.state == 3) {
                if (page.opponents != null) {
                    page.updateSpeed();
                    page.steer();
                    page.updateOpponents();
                } else if (page.player.y > -page.player.getAnchors()[3]) {
                    page.player.setAnimId(0);
                    page.player.setFrame(page.getCenterSlot());
                    page.moveVehicle(0, -page.speed);
                } else {
                    exitDrive();
                }
                page.drawScene(g);
                return;
            }
            // Crash animation 3 plays once to its last frame, then animation 4 loops. State 5
            // begins once the shake has ended and animation 4 is showing.
            if (page.state == 4) {
                page.drawScene(g);
                if (page.player.getAnimId() == 3) {
                    if (page.player.getFrame() >= page.player.getAnimLength() - 1) {
                        page.player.setAnimId(4);
                        page.player.setFrame(0);
                    }
                    page.player.nextFrame(false);
                } else if (page.player.getAnimId() == 4) {
                    page.player.nextFrame(true);
                }
                if (page.shakePattern == null && page.player.getAnimId() == 4) {
                    page.deathEffect = Draw.loadSprite(page.deathEffect, "/battle/died.av", -1, true);
                    page.deathEffect.setPosition(GameCanvas.instance.width / 2,
                            GameCanvas.instance.height / 3);
                    page.state = 5;
                    return;
                }
                return;
            }
            // Death screen on black: the death effect plays once, and then the menu is painted
            // over it.
            if (page.state == 5) {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
                page.drawOverlays(g);
                page.player.nextFrame(true);
                page.deathEffect.paint(g);
                if (page.deathEffect.getFrame() < page.deathEffect.getAnimLength() - 1) {
                    page.deathEffect.nextFrame(false);
                    return;
                } else {
                    page.menu.paint(g);
                    return;
                }
            } else if (page.state == 6) {
                page.overlay.paintContent(g);
                return;
            } else if (page.state == 8) {
                page.dialog.paintContent(g);
                return;
            }
        }
    }

    /**
     * 处理驾驶页按键输入。
     *
     * @param keyCode 按键码。
     */
    public static void onKey(int keyCode) {
        if (instance != null) {
            DriveScreen page = instance;
            // While driving, only the confirm key acts; it opens the pause dialog with this screen
            // as its callback.
            if (page.state == 2) {
                if (keyCode == KeyCodes.confirmKey) {
                    page.dialog = new MainMenuScreen();
                    page.dialog.setCallback(page);
                    page.state = 8;
                    return;
                }
                return;
            } else if (page.state == 5) {
                // The confirm key, FIRE and KEY_NUM3 confirm; UP and DOWN move the selection.
                if (keyCode != KeyCodes.confirmKey && keyCode != Canvas.FIRE && keyCode != Canvas.KEY_NUM3) {
                    if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
                        page.menu.handleKey(keyCode, false);
                        return;
                    }
                } else {
                    // Menu items are matched by label. Choosing revive stores state 5 in
                    // savedState before showing the purchase panel, so call returns to this menu
                    // if no revive happens.
                    if (page.menu.getSelectedItem().equals("原地复活")) {
                        page.overlay = new PurchaseScreen(PurchaseScreen.TYPE_RELIVE);
                        page.overlay.setCallback(page);
                        page.savedState = page.state;
                        page.state = 6;
                        return;
                    }
                    if (page.menu.getSelectedItem().equals("读取存档")) {
                        GameCanvas.instance.battle.showScreen(new StorageReadPage((byte) 1));
                        return;
                    }
                    if (page.menu.getSelectedItem().equals("回主菜单")) {
                        GameCanvas.instance.returnToMainMenu();
                        return;
                    }
                    return;
                }
            } else if (page.state == 6) {
                // The panels in states 6 and 8 receive every key.
                page.overlay.handleKey(keyCode);
                return;
            } else if (page.state == 8) {
                page.dialog.handleKey(keyCode);
                return;
            } else {
                return;
            }
        }
    }

    /**
     * 判断当前是否处于驾驶场景。
     *
     * @return 场景存在返回 true。
     */
    public static boolean isActive() {
        return instance != null;
    }

    /**
     * 复活玩家。
     */
    public static void revive() {
        // Restores full health and a straight pose and loads the invincible effect. savedState 7
        // makes the next call enter the grace state, and invincibility itself starts only when
        // that state ends.
        DriveScreen drive;
        (drive = instance).health = 100;
        drive.player.setAnimId(0);
        drive.player.setFrame(drive.getCenterSlot());
        drive.invincibleEffect = Draw.loadSprite(null, "/battle/invincible.av", -1, false);
        drive.savedState = 7;
        drive.menu = null;
        drive.deathEffect = null;
    }

    /**
     * These package-level getters expose the per-sprite tables and per-instance track data. They
     * return the arrays themselves, so callers see and share the live tables.
     */
    static String[] getSpriteNames() {
        return spriteNames;
    }

    static boolean[] getSpriteOnLane() {
        return spriteOnLane;
    }

    static short[] getLanes(DriveScreen screen) {
        return screen.lanes;
    }

    /**
     * Static wrapper that lets other classes convert map x to screen x with this screen's camera
     * and offset.
     */
    static int toScreenX(DriveScreen screen, int mapX) {
        return screen.toScreenX(mapX);
    }

    static short[] getSpawnRange(DriveScreen screen) {
        return screen.spawnRange;
    }

    static byte[] getSpriteKinds() {
        return spriteKinds;
    }

    static byte[] getSpriteSlowdowns() {
        return spriteSlowdowns;
    }

    static byte[] getSpriteHealthDeltas() {
        return spriteHealthDeltas;
    }

    static byte[] getSpriteShakes() {
        return spriteShakes;
    }

    static byte[] getSpriteWeight() {
        return spriteWeight;
    }

    static byte getSpeed(DriveScreen screen) {
        return screen.speed;
    }
}
