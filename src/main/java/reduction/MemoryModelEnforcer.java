package reduction;

import cfg.Application;
import cfg.statement.Statement;

import java.util.List;

import knowledge.KnowFuncCall;
import knowledge.KnowMemAccess;
import knowledge.MemAccess;

/**
 * Decides whether a statement may be moved forward to a later statement in the same block without
 * changing what memory it reads or writes.
 */
public class MemoryModelEnforcer {

	private KnowMemAccess kma;
	private KnowFuncCall kfc;

	public MemoryModelEnforcer(Application app) {
		kma = app.getKb().getEntry(KnowMemAccess.class);
		kfc = app.getKb().getEntry(KnowFuncCall.class);
	}

	/**
	 * from must come before to in list; if to is not found after from, the move is refused. A
	 * statement containing a function call is never moved.
	 */
	public boolean isMoveAllowed(
			List<Statement> list,
			Statement from, Statement to) {
		assert (!from.isDeleted());
		assert (!to.isDeleted());
		if (kfc.hasFuncCall(from)) {
			return false;
		}

		// if any variable references dynamic memory, the effects on the memory
		// model can not be calculated, so be conservative and only allow the
		// move if no conflicting access is done between.
		if (kma.doesDynamicWrite(from)) {
			return checkList(list, from, to, false);
		} else if (kma.doesDynamicRead(from)) {
			return checkList(list, from, to, true);
		}

		// statement is static read write or a combination, no function calls,
		// no dynamic access. check for further requirements case by case

		List<MemAccess> stReads = kma.getStaticReads(from);
		List<MemAccess> stWrites = kma.getStaticWrites(from);

		// check the trival case
		if (stReads.isEmpty() && stWrites.isEmpty()) {
			return true;
		}

		// a static write only allows the move if nothing is read or written between
		if (!stWrites.isEmpty()) {
			return checkList(list, from, to, false);
		}

		return checkStaticReadList(list, from, to, stReads);
	}

	/**
	 * Reads of from stay valid unless a statement in between writes dynamically or writes a static
	 * location that may overlap them; to itself is not inspected.
	 */
	private boolean checkStaticReadList(List<Statement> list,
			Statement from, Statement to, List<MemAccess> stReads) {
		// scan the statements after from until to is reached; any write that
		// may change what from reads blocks the move.
		int pos = list.indexOf(from) + 1;
		while (list.size() > pos) {
			Statement t = list.get(pos);
			if (t == to) {
				return true;
			}
			// if there is a dynamic write, then from can not be moved by now
			if (kma.doesDynamicWrite(t)) {
				return false;
			}

			// there is a static write, if that write could be overwriting
			// from's read, abort
			List<MemAccess> stWrites = kma.getStaticWrites(t);
			if (!stWrites.isEmpty()) {
				if (MemAccess.mayOverlap(stReads, stWrites)) {
					return false;
				}
			}

			// in the remaining case there is no static overlap -> fine.
			pos++;
		}

		// failed to find moveTo before block end
		return false;
	}

	/**
	 * With ignoreReads false, reads in between also block, since moving a write past them would
	 * change what they see.
	 */
	private boolean checkList(List<Statement> blockCode,
			Statement from, Statement to,
			boolean ignoreReads) {
		// scan the statements after from until to is reached; any write, and
		// any read unless ignored, blocks the move.
		int pos = blockCode.indexOf(from) + 1;
		while (blockCode.size() > pos) {
			Statement t = blockCode.get(pos);
			if (t == to) {
				return true;
			}

			// if there is any write, then from can not be moved by now
			if (kma.doesWrite(t)) {
				return false;
			}

			if (!ignoreReads && kma.doesRead(t)) {
				return false;
			}

			pos++;
		}

		// failed to find moveTo before block end
		return false;
	}
	
}
