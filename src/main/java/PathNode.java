/**
 * 寻路节点
 */
final class PathNode {
   /**
    * Stored and returned unchanged. The meaning of its values is left to the code that calls
    * setState.
    */
   private byte state;
   private PathNode parent;
   private short x;
   private short y;
   private short row;
   private short column;
   private boolean walkable;
   /**
    * Always depthCost plus heuristic, recomputed whenever setParent runs.
    */
   private short cost;
   private short depthCost;
   private short heuristic;
   private PathFinder pathFinder;

   public PathNode(PathFinder finder, int x, int y, int row, int column, boolean walkable) {
      this.pathFinder = finder;
      this.x = (short)x;
      this.y = (short)y;
      this.row = (short)row;
      this.column = (short)column;
      this.walkable = walkable;
   }

   /**
    * A root node gets depthCost 1, and each child gets its parent's plus 1. For a node at (10,4)
    * with the end at (13,0), the Manhattan heuristic is 7, so at depth 2 its cost is 9. The
    * finder's end node must exist before this is called.
    */
   public final void setParent(PathNode parent) {
      this.parent = parent;
      this.depthCost = (short)((parent != null?parent.depthCost:0) + 1);
      // The heuristic uses the finder's end node, not this node's own row and column fields.
      this.heuristic = (short)(Math.abs(this.x - PathFinder.getEndNode(this.pathFinder).x) + Math.abs(this.y - PathFinder.getEndNode(this.pathFinder).y));
      this.cost = (short)(this.depthCost + this.heuristic);
   }

   public final void setState(byte state) {
      this.state = state;
   }

   /**
    * These static accessors let the finder read the private fields through a node reference.
    */
   static boolean isWalkable(PathNode node) {
      return node.walkable;
   }

   static short getRow(PathNode node) {
      return node.row;
   }

   static short getColumn(PathNode node) {
      return node.column;
   }

   static PathNode getParent(PathNode node) {
      return node.parent;
   }

   static short getX(PathNode node) {
      return node.x;
   }

   static short getY(PathNode node) {
      return node.y;
   }

   static byte getState(PathNode node) {
      return node.state;
   }

   static short getCost(PathNode node) {
      return node.cost;
   }
}
