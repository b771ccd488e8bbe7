/**
 * Finds a route for a sprite across a rectangular search area split into square cells, and returns
 * the cell centres to walk through. findPath checks its input, then builds or reuses a grid of
 * nodes whose walkability comes from testing the sprite box, centred on each cell, against the
 * obstacle rectangles. It then repeatedly takes the cheapest open node and opens its eight
 * neighbours until the end cell is taken. Grids are cached in five parallel static arrays, keyed
 * by sprite box, obstacles, search area and cell size, and every use copies the grid, so search
 * state never touches a cached grid.
 */
public final class PathFinder
{
  /**
   * The grid is row-major: the node for row r and column c sits at r * columnCount + c, which is
   * the layout that both findPath and openNeighbor index by.
   */
  private PathNode[] nodes;
  private PathNode startNode;
  private PathNode endNode;
  private short cellSize;
  private short rowCount;
  private short columnCount;
  // 缓存存储
  private static PathNode[][] cachedNodeGrids = null;
  private static short[][] cachedSprites = null;
  private static short[][] cachedObstacles = null;
  private static short[][] cachedSearchAreas = null;
  private static int[] cachedCellSizes = null;

  private PathFinder(){}

  // 通过坐标找节点
  private PathNode findNodeAt(int x, int y)
  {
	// Each node claims the square from its centre minus half a cell to its centre plus half,
	// inclusive. With cellSize 5, half is 2, so a centre at x 12 covers 10 to 14. With even sizes,
	// neighbours share an edge line and the earlier node in row-major order wins. Points beyond
	// the grid give null after the log line.
	for (int i = 0; (this.nodes != null) && (i < this.nodes.length); i++)
	  if ((x >= PathNode.getX(this.nodes[i]) - this.cellSize / 2) && (x <= PathNode.getX(this.nodes[i]) + this.cellSize / 2) && (y >= PathNode.getY(this.nodes[i]) - this.cellSize / 2) && (y <= PathNode.getY(this.nodes[i]) + this.cellSize / 2))
		return this.nodes[i];
	System.out.println(new StringBuffer("getNodeByPos 未找到指定点的节点 错误码：").append(x).append(" ").append(y).toString());
	return null;
  }

  private PathNode findLowestOpenNode()
  {
	PathNode node = null;
	// 9999 is the starting best cost, so only open nodes costing less can be picked; the strict
	// comparison keeps the earliest node when costs tie.
	short totalCost = 9999;
	for (int i = 0; (this.nodes != null) && (i < this.nodes.length); i++)
		// 在Open列表中找总花费最少的节点
	  if ((PathNode.getState(this.nodes[i]) == 2) && (PathNode.getCost(this.nodes[i]) < totalCost))
	  {
		totalCost = PathNode.getCost(this.nodes[i]);
		node = this.nodes[i];
	  }
	return node;
  }

  // 扩展点
  private void openNeighbor(PathNode curNode, int targetRow, int targetCol)
  {
	// 目标点不在有效范围内
	if ((targetRow < 0) || (targetRow > this.rowCount - 1) || (targetCol < 0) || (targetCol > this.columnCount - 1))
	  return;
	int gid = targetRow * this.columnCount + targetCol;
	// Only walkable nodes still in state 0 are opened, so a node keeps the parent that first
	// reached it. As findPath uses them, state 2 means open and state 1 means closed.
	if ((PathNode.isWalkable(this.nodes[gid])) && (PathNode.getState(this.nodes[gid]) == 0))
	{
		// 计算花费并打开节点添加到Open列表中
	  this.nodes[gid].setParent(curNode);
	  this.nodes[gid].setState((byte) 2);
	}
  }

  /**
   * Two nulls count as equal, so a call with no obstacles matches a cached entry that was stored
   * with no obstacles.
   */
  private static boolean arraysEqual(short[] arr1, short[] arr2) {
	if (arr1 == null && arr2 == null) return true;
	if (arr1 == null || arr2 == null) return false;
	if (arr1.length != arr2.length) return false;
	for (int i = 0; i < arr1.length; i++) {
	  if (arr1[i] != arr2[i]) return false;
	}
	return true;
  }

  /**
   * New nodes owned by this finder are built from position, row, column and walkability only, so
   * parent and state set during a search are never carried into or out of the cache.
   */
  private PathNode[] copyNodes(PathNode[] srcNodes) {
	if (srcNodes == null) return null;
	PathNode[] copy = new PathNode[srcNodes.length];
	for (int i = 0; i < srcNodes.length; i++) {
	  // 深拷贝每个节点对象
	  copy[i] = new PathNode(this, PathNode.getX(srcNodes[i]), PathNode.getY(srcNodes[i]),
		  PathNode.getRow(srcNodes[i]), PathNode.getColumn(srcNodes[i]), PathNode.isWalkable(srcNodes[i]));
	}
	return copy;
  }

  private static short[] copyShorts(short[] src) {
	if (src == null) return null;
	short[] copy = new short[src.length];
	System.arraycopy(src, 0, copy, 0, src.length);
	return copy;
  }

  /**
   * The array grows by one element per call and is copied in full each time; a null source starts
   * a one-element array.
   */
  private static PathNode[] appendNode(PathNode[] srcArray, PathNode newNode) {
	if (srcArray == null) {
	  PathNode[] newArray = new PathNode[1];
	  newArray[0] = newNode;
	  return newArray;
	}
	PathNode[] newArray = new PathNode[srcArray.length + 1];
	System.arraycopy(srcArray, 0, newArray, 0, srcArray.length);
	newArray[newArray.length - 1] = newNode;
	return newArray;
  }

  public static short[][] findPath(int startX, int startY, int endX, int endY, int cellSize, short[] spriteRect, short[] mapRects, short[] searchArea, boolean is8Way)
  {
    PathFinder finder = new PathFinder();
    short[][] path = null;
    // 格子大小固定为 5，且总是八方向扩展，传入的 cellSize 与 is8Way 不起作用
    cellSize = 5;
    is8Way = true;

    // 校验输入参数
    if (spriteRect == null) {
      System.out.println("精灵碰撞框为空，无法寻路！");
      return null;
    }
    if (searchArea == null) {
      System.out.println("搜索范围为空，无法寻路！");
      return null;
    }
    // The bounds are exclusive on every side, so a point lying exactly on the area's edge is
    // rejected.
    if ((startX <= searchArea[0]) || (startY <= searchArea[1]) || (startX >= searchArea[0] + searchArea[2]) || (startY >= searchArea[1] + searchArea[3])) {
      System.out.println("精灵在搜索范围之外，无法寻路！");
      return null;
    }
    if ((endX <= searchArea[0]) || (endY <= searchArea[1]) || (endX >= searchArea[0] + searchArea[2]) || (endY >= searchArea[1] + searchArea[3])) {
      System.out.println("终点在搜索范围之外，无法寻路！");
      return null;
    }

    // 确定格子大小
    if (cellSize == 0) {
      cellSize = Math.max(spriteRect[2], spriteRect[3]);
    }
    finder.cellSize = (short)cellSize;
    // This is ceiling division: a 23-pixel-high area with 5-pixel cells gives 4 full rows plus 1
    // partial row, 5 rows in all.
    finder.rowCount = (short)(searchArea[3] / finder.cellSize + (searchArea[3] % finder.cellSize > 0 ? 1 : 0));
    finder.columnCount = (short)(searchArea[2] / finder.cellSize + (searchArea[2] % finder.cellSize > 0 ? 1 : 0));

    // 检查缓存
    System.currentTimeMillis();
    PathNode[] cachedNodes = null;

    for (int i = 0; cachedNodeGrids != null && i < cachedNodeGrids.length; i++) {
      if (arraysEqual(cachedSprites[i], spriteRect) &&
          arraysEqual(cachedObstacles[i], mapRects) &&
          arraysEqual(cachedSearchAreas[i], searchArea) &&
          cachedCellSizes[i] == finder.cellSize) {
        // A hit is copied before use, because the search below rewrites parent and state on the
        // nodes it is given.
        cachedNodes = finder.copyNodes(cachedNodeGrids[i]);
        System.out.println("DFS缓存中找到数据，返回使用");
        break;
      }
    }

    if (cachedNodes == null) {
      cachedNodes = new PathNode[finder.rowCount * finder.columnCount];
      for (int y = 0; y < finder.rowCount; y++)
      {
        for (int x = 0; x < finder.columnCount; x++)
        {
          // Each cell centre uses the integer half-cell: with cell size 5, column 2 of an area
          // starting at x 100 is at 100 + 10 + 2 = 112.
          int cellX = searchArea[0] + finder.cellSize * x + finder.cellSize / 2;
          int cellY = searchArea[1] + finder.cellSize * y + finder.cellSize / 2;

          boolean isWalkable = true;

          // Obstacles are read four values at a time as x, y, width and height; the bound skips a
          // trailing group of fewer than four values.
          for (int b = 0; (mapRects != null) && (b < mapRects.length - 3); b += 4)
          {
            // 检查碰撞
            if (GameUtil.intersects(cellX - spriteRect[2] / 2, cellY - spriteRect[3] / 2, spriteRect[2], spriteRect[3], mapRects[b], mapRects[(b + 1)], mapRects[(b + 2)], mapRects[(b + 3)]))
            {
              isWalkable = false;
              break;
            }
          }
          cachedNodes[(y * finder.columnCount + x)] = new PathNode(finder, cellX, cellY, y, x, isWalkable);
        }
      }

      // 更新缓存，过长时先清空
      if (cachedNodeGrids != null && cachedNodeGrids.length >= 100) {
        cachedNodeGrids = null;
        cachedSprites = null;
        cachedObstacles = null;
        cachedSearchAreas = null;
        cachedCellSizes = null;
        System.out.println("缓存长度过长，强制清除缓存");
      }
      // The cache stores its own copy of the grid and of each key array, so later changes made by
      // the caller or by this search do not alter stored entries.
      PathNode[] gridCopy = finder.copyNodes(cachedNodes);
      if (cachedNodeGrids == null) {
        cachedNodeGrids = new PathNode[][] { gridCopy };
      } else {
        PathNode[][] grids = new PathNode[cachedNodeGrids.length + 1][];
        System.arraycopy(cachedNodeGrids, 0, grids, 0, cachedNodeGrids.length);
        grids[grids.length - 1] = gridCopy;
        cachedNodeGrids = grids;
      }
      cachedSprites = GameUtil.append(cachedSprites, copyShorts(spriteRect));
      cachedObstacles = GameUtil.append(cachedObstacles, copyShorts(mapRects));
      cachedSearchAreas = GameUtil.append(cachedSearchAreas, copyShorts(searchArea));
      cachedCellSizes = GameUtil.append(cachedCellSizes, finder.cellSize);
      System.out.println(new StringBuffer("DFS缓存中未找到，创建新数据并加入到缓存，缓存长度：").append(cachedNodeGrids.length).toString());
    }

    finder.nodes = cachedNodes;

    // 初始化起点和终点
    System.currentTimeMillis();
    finder.startNode = finder.findNodeAt(startX, startY);
    finder.endNode = finder.findNodeAt(endX, endY);
    System.currentTimeMillis();

    if (!PathNode.isWalkable(finder.startNode)) {
      System.out.println("始节点不可用，无法寻路");
      return null;
    }
    if (!PathNode.isWalkable(finder.endNode)) {
      System.out.println("终节点不可用，无法寻路");
      return null;
    }

    if (finder.startNode.equals(finder.endNode)) {
      System.out.println("起点与终点相同，不需要寻路");
      return null;
    }

    // 初始化算法
    finder.startNode.setParent(null);
    // The start node becomes the only open node and has no parent, which is where the parent chain
    // stops when the path is read back.
    finder.startNode.setState((byte)2);
    boolean searching = true;

    // A*算法
    while (searching) {
      PathNode currentNode = finder.findLowestOpenNode();
      // An empty open list means every reachable cell was closed without ever taking the end cell.
      if (currentNode == null) {
        System.out.println("无法到达");
        return null;
      }
      if (currentNode.equals(finder.endNode)) {
        PathNode[] pathNodes = null;
        // The path is gathered end first: the exact end point, then the end cell and each of its
        // ancestors, stopping before the parentless start node. For start, A, end this gives [end
        // point, end cell, A], which the loop below reverses to A, end cell, end point.
        pathNodes = appendNode(pathNodes, new PathNode(finder, endX, endY, PathNode.getRow(finder.endNode), PathNode.getColumn(finder.endNode), true));
        while (PathNode.getParent(currentNode) != null) {
          pathNodes = appendNode(pathNodes, currentNode);
          currentNode = PathNode.getParent(currentNode);
        }
        // Each row holds x and y, then the cell width and height, then the sprite width and
        // height.
        path = new short[pathNodes.length][6];
        for (int i = 0; i < pathNodes.length; i++) {
          path[i][0] = PathNode.getX(pathNodes[pathNodes.length - i - 1]);
          path[i][1] = PathNode.getY(pathNodes[pathNodes.length - i - 1]);
          path[i][2] = finder.cellSize;
          path[i][3] = finder.cellSize;
          path[i][4] = spriteRect[2];
          path[i][5] = spriteRect[3];
        }
        System.out.println("找到路径");
        searching = false;
      } else {
        // 扩展邻居节点（8方向）
        finder.openNeighbor(currentNode, PathNode.getRow(currentNode) - 1, PathNode.getColumn(currentNode));
        finder.openNeighbor(currentNode, PathNode.getRow(currentNode) + 1, PathNode.getColumn(currentNode));
        finder.openNeighbor(currentNode, PathNode.getRow(currentNode), PathNode.getColumn(currentNode) - 1);
        finder.openNeighbor(currentNode, PathNode.getRow(currentNode), PathNode.getColumn(currentNode) + 1);

        if (is8Way) {
          finder.openNeighbor(currentNode, PathNode.getRow(currentNode) - 1, PathNode.getColumn(currentNode) - 1);
          finder.openNeighbor(currentNode, PathNode.getRow(currentNode) - 1, PathNode.getColumn(currentNode) + 1);
          finder.openNeighbor(currentNode, PathNode.getRow(currentNode) + 1, PathNode.getColumn(currentNode) - 1);
          finder.openNeighbor(currentNode, PathNode.getRow(currentNode) + 1, PathNode.getColumn(currentNode) + 1);
        }

        // Closing the node after expanding it keeps findLowestOpenNode from picking it again, so
        // each node is expanded at most once.
        currentNode.setState((byte)1);
      }
    }

    System.currentTimeMillis();
    return path;
  }

  // 返回寻路器的终点节点
  static PathNode getEndNode(PathFinder finder) {
	return finder.endNode;
  }
}
