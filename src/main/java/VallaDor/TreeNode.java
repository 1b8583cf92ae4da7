package VallaDor;

/**
 * Children form a doubly linked sibling list, with firstChild and tail as the ends and childCount
 * as the length.
 */
public final class TreeNode {
	public String name;
	public int count;
	public TreeNode firstChild;
	public TreeNode tail;
	public TreeNode next;
	public TreeNode parent;
	public TreeNode prevSibling;
	public int childCount;
	public int level;
	public int index;
	public boolean alive = true;

	public final void addChild(TreeNode paramTreeNode) {
		++childCount;
		if (firstChild == null) {
			firstChild = paramTreeNode;
		} else {
			tail.next = paramTreeNode;
			paramTreeNode.prevSibling = tail;
		}
		paramTreeNode.parent = this;
		tail = paramTreeNode;
	}

	// true when the given node has children and none of this node's children
	// before the last one has children of its own
	private boolean hasNestedChild(TreeNode paramTreeNode) {
		boolean flag = true;
		if (paramTreeNode.firstChild != null) {
			for (TreeNode localObject = firstChild; localObject.next != null; localObject = localObject.next) {
				if (localObject.firstChild != null) {
					flag = false;
					break;
				}
			}
			return flag;
		}
		return false;
	}

	public final void clearChildren() {
		// When the check fails, nothing is cleared. On success, tail is left pointing at the old
		// last child, but addChild overwrites it because firstChild is null.
		if (hasNestedChild(this)) {
			TreeNode localTreeNode;
			localTreeNode = firstChild;
			firstChild = null;
			if (localTreeNode.next != null)
				while (localTreeNode.next != null)
					(localTreeNode = localTreeNode.next).prevSibling = null;
			childCount = 0;
			return;
		}
	}
}
