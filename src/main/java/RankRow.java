import javax.microedition.lcdui.Graphics;

/**
 * 排行榜单行实体：
 * 实现 RowItem，具备独立绘制能力。
 * 前三名使用不同的背景色；登录后自己的名次用高亮字体标记。
 */
final class RankRow implements RowItem {
    /* 排名序号，用于决定背景色与高亮策略 */
    private int rank;
    /* 名称，nickName 为 "0" 时显示 */
    private String name;
    /* 第三列文本，不为 "0" 时代替 name 显示 */
    private String nickName;
    /* 额外信息列，右对齐 */
    private String score;
    /** 单行高度 */
    public final short getType() {
        // Returns 0, so the list must size rows from the panel and not from this value.
        return 0;
    }

    /** 无额外弹窗提示 */
    public final String getLabel() {
        return null;
    }

    private final RankScreen panel;
    /**
     * @param panel    所属排行界面
     * @param cells    四列数据：[0]排名 [1]名称 [2]昵称 [3]分数
     */
    public RankRow(RankScreen panel, String[] cells) {
        this.panel = panel;
        // cells must have at least 4 entries; rank drives both the row colour and the highlight.
        rank = GameUtil.parseInt(cells[0]);
        name = cells[1];
        nickName = cells[2];
        score = cells[3];
    }

    public final void draw(Graphics g, int boxX, int boxY, boolean enabled) {
        /* 按排名绘制背景 */
        if (rank == 1) {
            g.setColor(0x5e5e5e);     // 第1名
        } else if (rank == 2) {
            g.setColor(0x3c3c3c);     // 第2名
        } else if (rank == 3) {
            g.setColor(0x2d2d2d);     // 第3名
        } else {
            g.setColor(0x1e1e1e);     // 其余
        }
        // Rows take their size from the panel, not from getType.
        g.fillRect(boxX, boxY, RankScreen.getRankList(panel).width, RankScreen.getRankList(panel).height);
        /* 字体颜色：已登录且是自己的名次 → 高亮，其余白色 */
        if (ScoreManager.isLoggedIn() && rank == RankScreen.getYourRank(panel)) {
            g.setColor(0xc34141);
        } else {
            g.setColor(0xffffff);
        }

        /* 排名数字 */
        g.drawString(rank + "", boxX + 15, boxY, Graphics.TOP | Graphics.RIGHT);
        /* 名称列 */
        g.drawString(nickName.equals("0") ? name : nickName, boxX + GameUtil.font.stringWidth("999 "), boxY, Graphics.TOP | Graphics.LEFT);
        /* 额外列 */
        g.drawString(score, GameCanvas.instance.width - boxX - 10, boxY, Graphics.TOP | Graphics.RIGHT);
    }
}
