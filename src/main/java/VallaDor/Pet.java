/*
 * Models one creature: the constructor derives stats from species base values plus type growth
 * scaled by level, gainExp levels it up and may evolve it, and useSkill writes battle damage into
 * shared Game fields. readFrom and writeTo persist it in one fixed field order. Every formula
 * reads Game's tables, with speciesData column 6 giving the type and column 5 the evolution
 * target, so the owning Game must be set before any other call.
 */
package VallaDor;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Pet {

	public Pet(byte specieId, byte level, boolean verbose, Game owner) {
		this.skills = new int[8];
		this.species = specieId;
		this.verbose = verbose;
		this.game = owner;
		this.level = level;
		this.exp = 0;
		this.type = game.speciesData[specieId][6];
		// Experience needed grows by 200 per level: level 1 needs 100, and level 5 needs 4*200+100
		// = 900.
		this.expToNext = (level - 1) * 200 + 100;
		// Each stat is the species base plus (level - 1) times the type's growth; e.g. base hp 50
		// with growth 10 at level 4 gives 50 + 3*10 = 80.
		this.maxHp = ((level - 1) * game.typeGrowth[game.speciesData[specieId][6]][0]
				+ game.speciesData[specieId][0]);
		this.hp = maxHp;
		this.maxMp = ((level - 1) * game.typeGrowth[game.speciesData[specieId][6]][1]
				+ game.speciesData[specieId][1]);
		this.mp = maxMp;
		this.attack = ((level - 1) * game.typeGrowth[game.speciesData[specieId][6]][2]
				+ game.speciesData[specieId][2]);
		this.defense = ((level - 1) * game.typeGrowth[game.speciesData[specieId][6]][3]
				+ game.speciesData[specieId][3]);
		this.speed = ((level - 1) * game.typeGrowth[game.speciesData[specieId][6]][4]
				+ game.speciesData[specieId][4]);
		this.status = 0;
		this.happiness = 50;
		this.alive = true;
		for (int i = 0; i < skills.length; ++i) {
			skills[i] = -1;
		}
		// Slot 0 always starts with skill 21; learnSkill appends after it, and unused slots stay
		// -1.
		this.skills[0] = 21;
		this.skillCount = 1;
		this.ready = true;
		// Runs for levels 0 through level, so the skill tied to the starting level itself is granted
		// too.
		for (int i = 0; i <= level; ++i) {
			learnSkillsAtLevel(i);
		}
	}

	public final void gainExp(int exp) {
		this.exp += exp;
		// Only one level-up happens per call; experience beyond the new threshold waits for the
		// next gain.
		if (this.exp >= this.expToNext) {
			this.exp -= this.expToNext;
			++this.level;
			this.happiness += 5;
			++this.evolvePoints;
			this.game.messageBox.show(new StringBuffer().append(this.game.speciesNames[this.species])
					.append("升级了").toString());
			learnSkillsAtLevel(this.level);
			this.maxHp += this.game.typeGrowth[this.game.speciesData[this.species][6]][0];
			this.maxMp += this.game.typeGrowth[this.game.speciesData[this.species][6]][1];
			this.attack += this.game.typeGrowth[this.game.speciesData[this.species][6]][2];
			this.defense += this.game.typeGrowth[this.game.speciesData[this.species][6]][3];
			this.speed += this.game.typeGrowth[this.game.speciesData[this.species][6]][4];
			this.expToNext = (this.level - 1) * 200 + 100;
			// evolve once enough level-ups and happiness have accumulated
			if (this.evolvePoints >= 10
					&& this.game.speciesData[this.species][5] > -1
					&& this.happiness >= 90) {
				// Column 5 of speciesData holds the species to evolve into, and -1 blocks
				// evolution; only ten points are spent, so any extra carry over.
				this.evolvePoints -= 10;
				this.maxHp += 30;
				this.maxMp += 25;
				this.attack += 20;
				this.defense += 20;
				this.speed += 20;
				if (this.game.speciesData[this.species][9] > -1) {
					this.learnSkill(this.game.speciesData[this.species][9]);
				}
				this.game.messageBox.show(new StringBuffer()
						.append(this.game.speciesNames[this.species]).append("进化成了")
						.append(this.game.speciesNames[this.game.speciesData[this.species][5]])
						.toString());
				// The species changes only after the message, which still needs the old name; the
				// player's flag for the new species is set afterwards.
				this.species = this.game.speciesData[this.species][5];
				this.game.player.flags[this.species] = 1;
			}
			// Happiness rises by 5 per level and stats by growth and evolution bonuses, so the
			// caps are applied once at the end.
			this.clampStats();
		}
	}

	/**
	 * Apart from the status check in canAct, this works on the game's battlePet and enemyPet
	 * rather than on this instance; on success it stores the damage and target and sets
	 * battleState to 2.
	 */
	final void useSkill(int skillId) {
		if (canAct()) {
			if (this.game.skillData[skillId][1] <= this.game.battlePet.mp) {
				this.game.pendingAction = null;
				this.game.battlePet.mp -= this.game.skillData[skillId][1];
				this.game.attackEffect = this.game.skillData[skillId][5];
				this.game.attackEffectParam = this.game.skillData[skillId][6];
				int dmg = this.game.battlePet.attack + this.game.skillData[skillId][0];
				// Equipment 8 doubles damage for type-2 species, 9 does so for type-3 species, and
				// 10 sets the enemy's status to 3.
				switch (this.game.battlePet.equip) {
				case 8:
					if (this.game.speciesData[this.game.battlePet.species][6] == 2) {
						dmg *= 2;
					}
					break;
				case 9:
					if (this.game.speciesData[this.game.battlePet.species][6] == 3) {
						dmg *= 2;
					}
					break;
				case 10:
					this.game.enemyPet.status = 3;
					break;
				}
				dmg *= this.game.typeMultiplier(this.game.enemyPet.species, this.game.battlePet.species);
				dmg /= 2;
				// damage is reduced by the enemy's defense
				dmg = dmg * (dmg * dmg * 100 / (dmg * dmg + this.game.enemyPet.defense
						* this.game.enemyPet.defense)) / 100;
				// Worked example: attack 60 plus skill power 40 gives 100, a multiplier of 2 makes
				// 200, and halving gives 100; against defense 100 the factor is
				// 100*100*100/(10000+10000) = 50, so the damage is 50.
				this.game.pendingDamage = dmg;
				this.game.battleState = 2;
				this.game.damageTarget = this.game.enemyPet;
			} else {
				this.game.messageBox.show("法力不够了，喝点米酒提提神吧");
			}
		}
	}

	/**
	 * Any status above 1 ticks statusTurns down each call and resets to 0 when it runs out; 2 and
	 * 4 skip the turn with a message, and 3 costs a fifth of current hp but still allows action.
	 */
	final boolean canAct() {
		boolean canAct = true;
		if (this.status > 1) {
			if (this.status == 4 || this.status == 2) {
				this.game.messageBox.show(new StringBuffer()
						.append(this.game.speciesNames[this.species])
						.append(this.game.statusNames[this.status]).append("了").toString());
				canAct = false;
			} else if (this.status == 3) {
				this.hp = this.hp * 8 / 10;
			}
			--this.statusTurns;
			if (this.statusTurns <= 0) {
				this.status = 0;
			}
		}
		return canAct;
	}

	final void clampStats() {
		// Caps in order: max hp, max mp, attack, defense, speed, happiness; current hp and mp are
		// not clamped here.
		int[] maxes = { 1000, 500, 1000, 1000, 1000, 100 };
		if (this.maxHp > maxes[0]) {
			this.maxHp = maxes[0];
		}
		if (this.maxMp > maxes[1]) {
			this.maxMp = maxes[1];
		}
		if (this.attack > maxes[2]) {
			this.attack = maxes[2];
		}
		if (this.defense > maxes[3]) {
			this.defense = maxes[3];
		}
		if (this.speed > maxes[4]) {
			this.speed = maxes[4];
		}
		if (this.happiness > maxes[5]) {
			this.happiness = (byte) maxes[5];
		}
	}

	public final void restoreFull() {
		this.hp = this.maxHp;
		this.mp = this.maxMp;
		this.status = 0;
	}

	final void equip(int equipId) {
		// An equip of 0 means nothing is worn; otherwise the old item goes back into the inventory
		// count.
		if (this.equip > 0) {
			++this.game.itemCounts[this.equip];
		}
		this.equip = (byte) equipId;
		this.game.messageBox.show(new StringBuffer().append(this.game.speciesNames[this.species])
				.append("装备了").append(this.game.itemTable[equipId][0]).toString());
	}

	final boolean hasCutSkill() {
		boolean hasSkill = false;
		for (int i = 0; i < this.skillCount; ++i) {
			// Looks only among the learned skills for skill 19, 利刃斩.
			if (this.skills[i] == 19) {
				hasSkill = true;
				break;
			}
		}
		return hasSkill;
	}

	final boolean learnSkill(int skillId) {
		if (skillId == -1) {
			return true;
		}
		// At most four skills are kept, and a full list returns false, while -1 returns true
		// without change.
		if (this.skillCount >= 4) {
			return false;
		}
		this.skills[this.skillCount] = skillId;
		++this.skillCount;
		if (this.verbose) {
			this.game.messageBox.show(new StringBuffer().append(this.game.speciesNames[this.species])
					.append("学会了").append(this.game.skillNames[skillId]).toString());
		}
		return true;
	}

	/**
	 * Reads in exactly the order writeTo writes; type and expToNext are recomputed, not stored,
	 * and game and skills must already exist from the constructor.
	 */
	public final void readFrom(DataInputStream dis) throws Exception {
		this.species = dis.readByte();
		this.type = this.game.speciesData[this.species][6];
		this.level = dis.readByte();
		this.expToNext = (this.level - 1) * 200 + 100;
		this.hp = dis.readInt();
		this.maxHp = dis.readInt();
		this.mp = dis.readInt();
		this.maxMp = dis.readInt();
		this.attack = dis.readInt();
		this.defense = dis.readInt();
		this.speed = dis.readInt();
		this.happiness = dis.readByte();
		this.evolvePoints = dis.readByte();
		this.exp = dis.readInt();
		this.status = dis.readByte();
		this.equip = dis.readByte();
		this.skillCount = dis.readInt();
		for (int i = 0; i < this.skillCount; ++i) {
			this.skills[i] = dis.readInt();
		}
	}

	final void learnSkillsAtLevel(int level) {
		if (level == 20) {
			// Tables are indexed by type 0 to 4, and a -1 entry means that type learns nothing at
			// that level.
			int skill = new int[] { 12, -1, 9, 1, -1 }[this.game.speciesData[this.species][6]];
			this.learnSkill(skill);
		} else if (level == 15) {
			int skill = new int[] { 11, -1, 8, -1, 15 }[this.game.speciesData[this.species][6]];
			this.learnSkill(skill);
		} else if (level == 10) {
			int skill = new int[] { -1, 4, 7, 0, 14 }[this.game.speciesData[this.species][6]];
			this.learnSkill(skill);
		}
	}

	public final void writeTo(DataOutputStream dos) throws Exception {
		dos.writeByte(this.species);
		dos.writeByte(this.level);
		dos.writeInt(this.hp);
		dos.writeInt(this.maxHp);
		dos.writeInt(this.mp);
		dos.writeInt(this.maxMp);
		dos.writeInt(this.attack);
		dos.writeInt(this.defense);
		dos.writeInt(this.speed);
		dos.writeByte(this.happiness);
		dos.writeByte(this.evolvePoints);
		dos.writeInt(this.exp);
		dos.writeByte(this.status);
		dos.writeByte(this.equip);
		dos.writeInt(this.skillCount);
		for (int i = 0; i < this.skillCount; ++i) {
			dos.writeInt(this.skills[i]);
		}
	}

	public final void heal(int amount) {
		this.hp += amount;
		if (this.hp > this.maxHp) {
			this.hp = this.maxHp;
		}
	}

	public final void restoreMp(int amount) {
		this.mp += amount;
		if (this.mp > this.maxMp) {
			this.mp = this.maxMp;
		}
	}

	/**
	 * Links used by PetQueue to chain pets.
	 */
	Pet next;
	Pet prev;
	int[] skills;
	int skillCount;
	byte species;
	byte type;
	byte level;
	byte evolvePoints;
	byte happiness;
	byte status;
	byte equip;
	int hp;
	int maxHp;
	int mp;
	int maxMp;
	int attack;
	int defense;
	int speed;
	int exp;
	int expToNext;
	int statusTurns;
	Game game;
	boolean verbose;
	boolean alive;
	boolean ready;
}
