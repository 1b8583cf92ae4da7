/*
 * Builds a tree in which each node keeps its first and last child, a child count and siblings
 * linked through next and prevSibling; addChild appends at the tail.
 */
package VallaDor;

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
	public boolean enabled = true;

	public final void addChild(TreeNode child) {
		++childCount;
		if (firstChild == null) {
			firstChild = child;
		} else {
			tail.next = child;
			child.prevSibling = tail;
		}
		child.parent = this;
		tail = child;
	}

	// true when the given node has children and none of this node's children
	// before the last one has children of its own
	private boolean hasOnlyLeafChildren(TreeNode node) {
		boolean flag = true;
		if (node.firstChild != null) {
			for (TreeNode child = firstChild; child.next != null; child = child.next) {
				if (child.firstChild != null) {
					flag = false;
					break;
				}
			}
			return flag;
		}
		return false;
	}

	/**
	 * Acts only when hasOnlyLeafChildren holds for this node: drops firstChild, zeroes childCount
	 * and clears prevSibling on the later children; otherwise nothing changes.
	 */
	public final void clearChildren() {
		if (hasOnlyLeafChildren(this)) {
			TreeNode node = firstChild;
			firstChild = null;
			if (node.next != null)
				while (node.next != null)
					(node = node.next).prevSibling = null;
			childCount = 0;
			return;
		}
	}
}
