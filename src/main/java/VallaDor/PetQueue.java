/*
 * Chains pets from head through next and prev; add appends at the tail and mutes skill messages,
 * and findAvailable returns the first pet whose status is not 1, or null.
 */
package VallaDor;

public final class PetQueue {

	public PetQueue(int index, Game game) {
		this.index = index;
	}

	public final void add(Pet pet) {
		if (this.head != null) {
			Pet p = this.head;
			while (p.next != null) {
				p = p.next;
			}
			p.next = pet;
			pet.prev = p;
		} else {
			this.head = pet;
		}
		pet.verbose = false;
	}

	final Pet findAvailable() {
		Pet p = null;
		for (p = this.head; p != null; p = p.next) {
			if (p.status != 1) {
				break;
			}
		}
		return p;
	}

	int index;
	Pet head;
}
