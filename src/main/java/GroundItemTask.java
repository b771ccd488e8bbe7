/**
 * Holds a ground item's data and a wanted pixel position. When executed, it checks that the data
 * is long enough for its type and, if asked, picks a nearby random spot that is inside the map and
 * not blocked. It then queues the item as a SpriteEffect at the chosen point. The constructor only
 * stores its arguments, narrowing the coordinates to short, and advances SaveManager's serial, so
 * all placement work happens in execute.
 */
final class GroundItemTask implements GroundTask {
    /* ====================== 数据域 ====================== */
    /** 地面物品数据：[0] = 类型 */
    private short[] itemData;
    /** 生成物品的坐标 (像素) */
    private short spawnX, spawnY;
    /** 是否需要在附近随机寻找可放置位置 */
    private boolean findFreeSpot;

    /* ====================== 构造 ====================== */
    /**
     * @param data        物品数据
     * @param originX     期望放置X
     * @param originY     期望放置Y
     * @param needSearch  true=需要随机找空位；false=直接放在指定位置
     */
    public GroundItemTask(short[] data, int originX, int originY, boolean needSearch) {
        itemData = data;
        spawnX = (short) originX;
        spawnY = (short) originY;
        findFreeSpot = needSearch;
        SaveManager.nextSerial();
    }

    /* ====================== 执行 ====================== */
    /**
     * 把物品生成到地面。
     * 逻辑：
     *   1. 校验物品数据长度
     *   2. 若 findFreeSpot=true，则最多尝试 10 次随机找一个“可放置”位置
     *   3. 把物品包装成 SpriteEffect 加入队列
     */
    public final void execute() {
        // Only types 1 and 2 have a minimum length, 2 and 3 elements. Any other type value counts
        // as valid whatever the array length.
        int valid = 1;
        if (itemData[0] == 1) {
            /* 类型 1 至少需要 2 个元素 */
            valid = itemData.length >= 2 ? 1 : 0;
        } else if (itemData[0] == 2) {
            /* 类型 2 至少需要 3 个元素 */
            valid = itemData.length >= 3 ? 1 : 0;
        }

        if (valid != 0) {
            // Without a search the item goes exactly at the spawn point.
            short x = spawnX, y = spawnY;
            if (findFreeSpot) {
                byte attempts = 0;
                int again;
                do {
                    // Each try draws both coordinates from a window 8 pixels either side of the
                    // spawn point.
                    x = (short) Draw.randomBetween(spawnX - 8, spawnX + 8);
                    y = (short) Draw.randomBetween(spawnY - 8, spawnY + 8);
                    /* ① 是否与地图障碍重叠 */
                    boolean blocked = GameCanvas.instance.battle.scene.map.collides(new short[]{x, y, 0, 0}, 1);
                    /* ② 是否在地图区域内 */
                    int outOfMap = !Draw.hitTest(x, y, new short[]{0, 0, GameCanvas.instance.battle.scene.mapWidth, GameCanvas.instance.battle.scene.mapHeight})
                            ? 1 : 0;
                    /* 两个条件任一不满足则继续随机 */
                    again = !blocked && outOfMap == 0 ? 0 : 1;
                    if (again != 0) {
                        ++attempts;
                    }
                    /* 超过 10 次仍找不到，强行放在原位 */
                    if (attempts >= 10) {
                        // After ten rejected tries the search gives up and falls back to the spawn
                        // point, which is never itself checked; clearing again also ends the loop.
                        x = spawnX;
                        y = spawnY;
                        again = 0;
                        System.out.println("循环次数满，强行设置地面物品位置");
                    }
                } while (again != 0);
            }

            /* 把物品包装成对象并加入队列 */
            SpriteEffect.addPending(new SpriteEffect(itemData, x, y));
        } else {
            System.out.println("地面物品信息参数错误！ length : " + (itemData != null ? itemData.length : 0));
        }
    }
}
