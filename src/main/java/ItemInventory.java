/**
 * Manages the team's item table teamItems, inherited from SaveManager, whose rows are [item id,
 * count] pairs. addItem either redirects by item type or merges the count into a matching row,
 * appending a row when none matches. removeItem spends counts across matching rows and then drops
 * every row whose count is zero or less. useItem looks the item up in GameData, applies its effect
 * to camera's stats and removes one unit, unless the effect was refused because the stat was
 * already full.
 */
public final class ItemInventory extends SaveManager {
    /**
     * Ids of zero or below are ignored and add nothing.
     */
    public static void addItem(int itemId, int count) {
        if (itemId <= 0) {
            return;
        }
        short index = GameData.indexOfShort(GameData.itemIds, itemId);
        byte type;
        // For type 6 the item's own id and count are replaced by the pair in its effect table, so
        // count is unused. For example, effects {12, 3} add three of item 12 however many were
        // passed.
        if ((type = GameData.itemTypes[index]) == 6) {
            addItem(GameData.itemEffects[index][0], GameData.itemEffects[index][1]);
            return;
        }
        // Type 7 creates a single piece of equipment from the first effect value and hands it to
        // the team; count is not used and no table row is made.
        if (type == 7) {
            Equipment.addToTeam(Equipment.create(GameData.itemEffects[index][0]));
            return;
        }
        // The first stored item creates a one-row table.
        if (teamItems == null) {
            (teamItems = new int[1][2])[0][0] = itemId;
            teamItems[0][1] = count;
            return;
        }
        int found = 0;
        // Only the first row with this id is increased.
        for (int row = 0; teamItems != null && row < teamItems.length; row++) {
            if (teamItems[row][0] == itemId) {
                teamItems[row][1] += count;
                found = 1;
                break;
            }
        }
        // With no match, the rows are copied into an array one row longer and the new pair goes
        // last.
        if (found == 0) {
            int[][] grown = new int[teamItems.length + 1][2];
            System.arraycopy(teamItems, 0, grown, 0, teamItems.length);
            grown[grown.length - 1][0] = itemId;
            grown[grown.length - 1][1] = count;
            teamItems = grown;
        }
    }

    /**
     * Takes count units from the rows holding itemId, in table order, until count reaches zero. If
     * those rows hold fewer in total, they are all emptied and the shortfall is ignored. For
     * example, rows [5,2] and [5,3] with count 4 leave the first at 0 and the second at 1.
     */
    public static void removeItem(int itemId, int count) {
        if (teamItems == null) {
            return;
        }
        for (int row = 0; count > 0 && row < teamItems.length; row++) {
            if (teamItems[row][0] == itemId) {
                if (teamItems[row][1] >= count) {
                    teamItems[row][1] -= count;
                    count = 0;
                } else {
                    count -= teamItems[row][1];
                    teamItems[row][1] = 0;
                }
            }
        }
        // Walks backwards so that removing a row does not shift rows not yet checked. This pass
        // drops any row at zero or below, whatever its id.
        for (int row = teamItems.length - 1; row >= 0; row--) {
            if (teamItems[row][1] <= 0) {
                teamItems = GameUtil.removeAt(teamItems, row);
            }
        }
    }

    /**
     * Deletes only the first row with this id, however many units it holds, and stops.
     */
    public static void removeAllOf(int itemId) {
        for (int row = 0; teamItems != null && row < teamItems.length; row++) {
            if (teamItems[row][0] == itemId) {
                teamItems = GameUtil.removeAt(teamItems, row);
                return;
            }
        }
    }

    /**
     * Sums counts over every row with this id; the result is 0 when the table is null or the id is
     * absent.
     */
    public static short countItem(int itemId) {
        short total = 0;
        for (int row = 0; teamItems != null && row < teamItems.length; row++) {
            if (teamItems[row] != null && teamItems[row][0] == itemId) {
                total += teamItems[row][1];
            }
        }
        return total;
    }

    /**
     * Returns the effect message, or null when itemId is not positive or none are held; when show
     * is set, the message is also displayed as a toast.
     */
    public static String useItem(int itemId, boolean show) {
        if (itemId > 0 && countItem(itemId) > 0) {
            short index = GameData.indexOfShort(GameData.itemIds, itemId);
            String message = null;
            // consume drops to 0 only when a heal or stamina item finds its stat already at its
            // cap, so the item is kept.
            int consume = 1;
            if (GameData.itemTypes[index] == 1) {
                if (GameData.itemEffects[index][0] == 1) {
                    // Index 1 is compared against index 0 as current value against cap. Effect 1
                    // heals by the listed amount and effect 2 by the whole cap.
                    if (camera.stats[1] < camera.stats[0]) {
                        camera.heal(GameData.itemEffects[index][1]);
                        message = new StringBuffer().append("生命 +").append(GameData.itemEffects[index][1]).toString();
                    } else {
                        message = "生命充足";
                        consume = 0;
                    }
                } else if (GameData.itemEffects[index][0] == 2) {
                    if (camera.stats[1] < camera.stats[0]) {
                        camera.heal(camera.stats[0]);
                        message = "生命补满";
                    } else {
                        message = "生命充足";
                        consume = 0;
                    }
                } else if (GameData.itemEffects[index][0] == 3) {
                    if (camera.stats[3] < camera.stats[2]) {
                        camera.addStamina(GameData.itemEffects[index][1]);
                        message = new StringBuffer().append("体力 +").append(GameData.itemEffects[index][1]).toString();
                    } else {
                        message = "体力充足";
                        consume = 0;
                    }
                } else if (GameData.itemEffects[index][0] == 4) {
                    // Effect 4 has no cap check, so it is always consumed.
                    camera.freezeStamina(GameData.itemEffects[index][1]);
                    message = new StringBuffer().append(GameData.itemEffects[index][1]).append("秒内不消耗体力").toString();
                } else if (GameData.itemEffects[index][0] == 5) {
                    camera.curePoison();
                    message = "解毒";
                }
            } else if (GameData.itemTypes[index] == 2) {
                if (GameData.itemEffects[index][0] == 1) {
                    // Raising the cap at index 0 also sets index 1 to it, refilling the stat. The
                    // index 2 raise below leaves index 3 unchanged.
                    camera.stats[0] += GameData.itemEffects[index][1];
                    camera.stats[1] = camera.stats[0];
                    message = new StringBuffer().append("生命上限 +").append(GameData.itemEffects[index][1]).toString();
                } else if (GameData.itemEffects[index][0] == 2) {
                    camera.stats[2] += GameData.itemEffects[index][1];
                    message = new StringBuffer().append("体力上限 +").append(GameData.itemEffects[index][1]).toString();
                }
            }
            // Any item past the first guard that is not refused loses one unit, including one
            // whose type or effect code matches no branch.
            if (consume != 0) {
                removeItem(itemId, 1);
            }
            if (show) {
                Alert.showToast(message);
            }
            return message;
        }
        return null;
    }
}
