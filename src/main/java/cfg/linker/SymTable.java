package cfg.linker;

import cfg.IntConstant;
import cfg.expression.Expression;
import cfg.expression.IntegerExpr;
import cfg.expression.IntegerOp;
import cfg.expression.VariableKilled;
import cfg.expression.VariableRefLinked;
import cfg.function.Function;
import cfg.variable.Variable;
import cfg.variable.VariableName;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Tracks the current value of each variable name while linking, with dword, word and byte names
 * sharing storage through an alias. A name sits in at most one of def, dirty and killed (invariant
 * 1), and at most one member of an alias sits in def, or else both bytes (invariant 2).
 */
public class SymTable {
	
	private class Alias {
		VariableName lowByte;
		VariableName highByte;
		VariableName word;
		VariableName dword;
		
		public Alias( VariableName dword, VariableName word, VariableName highByte, VariableName lowByte ) {
			this.dword = dword;
			this.word = word;
			this.highByte = highByte;
			this.lowByte = lowByte;
		}
		
		/**
		 * Byte offset inside the dword; only highByte has offset 1. Names are matched by identity,
		 * so callers must pass the same instances that were registered.
		 */
		public int getOffset( VariableName name ) {
			if( name == lowByte )
				return 0;
			if( name == highByte )
				return 1;
			if( name == word )
				return 0;
			if( name == dword )
				return 0;
			throw new RuntimeException("Not an element of this set");
		}
		
		public int getSize( VariableName name ) {
			if( name == lowByte )
				return 1;
			if( name == highByte )
				return 1;
			if( name == word )
				return 2;
			if( name == dword )
				return 4;
			throw new RuntimeException("Not an element of this set");
		}
	}

	/**
	 * Every member of one alias maps to the same Alias object.
	 */
	private Map<VariableName, Alias> alias = new HashMap<>();
	
	private Map<VariableName, Variable> def = new HashMap<>();
	/**
	 * Holds a value that a smaller def has since partly overwritten; it is read through
	 * reconstructDirty.
	 */
	private Map<VariableName, Variable> dirty = new HashMap<>();
	private Map<VariableName, Function> killed = new HashMap<>();
	
	public void addAlias( VariableName dword, VariableName word, VariableName highByte, VariableName lowByte ) {
		assert !alias.containsKey(dword);
		assert !alias.containsKey(word);
		assert !alias.containsKey(highByte);
		assert !alias.containsKey(lowByte);
		Alias a = new Alias( dword, word, highByte, lowByte);
		alias.put(dword, a);
		alias.put(word, a);
		alias.put(highByte, a);
		alias.put(lowByte, a);
	}
	
	/**
	 * Two-name alias: the byte members stay null.
	 */
	public void addAlias( VariableName dword, VariableName word ) {
		assert !alias.containsKey(dword);
		assert !alias.containsKey(word);
		Alias a = new Alias( dword, word, null, null);
		alias.put(dword, a);
		alias.put(word, a);
	}
	
	/**
	 * Order matters: a kill hides any other entry, and an exact def wins over any reconstruction.
	 */
	public Expression getAsExpr(VariableName name) {
		assert hasDefinition(name);
		checkInvariant();

		if( killed.containsKey(name) )
			return new VariableKilled(name, killed.get(name));
		if( def.containsKey(name) )
			return createRefTo(def.get(name));
		Alias a = alias.get(name);
		// A word whose two bytes are defined is rebuilt from them, as a dirty word is.
		if( dirty.containsKey(name) || a != null && name == a.word && def.containsKey(a.lowByte) && def.containsKey(a.highByte) )
			return reconstructDirty(name);
		return reconstructFromBigger(name);
	}
	
	private Expression reconstructFromBigger(VariableName name) {
		Alias a = alias.get(name);
		if( a == null )
			return null;
		
		int size = a.getSize(name);
		int offset = a.getOffset(name);
		Expression full;
		
		// A defined or dirty bigger name is used, the word before the dword; a dword has nothing
		// bigger and ends in the throw.
		switch( size ) {
			case 1:
				// i use the word, if it is possible
				if( def.containsKey(a.word) || dirty.containsKey(a.word) ) {
					full = getAsExpr(a.word);
					break;
				}
				//$FALL-THROUGH$
			case 2:
				if( def.containsKey(a.dword) || dirty.containsKey(a.dword) ) {
					full = getAsExpr(a.dword);
					break;
				}
				//$FALL-THROUGH$
			default:
				throw new RuntimeException("Can not reconstruct from bigger type for size " + size );
		}
		
		// move the wanted part down before masking it out
		Expression shifted = full;
		if( offset > 0 ) {
			shifted = new IntegerExpr(full, new IntConstant(offset*8), IntegerOp.ShiftRight);
		}
		
		// Example: highByte has offset 1 and size 1, giving (word >> 8) & 0xFF; a word gets the
		// mask 0xFFFF.
		return new IntegerExpr(shifted, new IntConstant( ((1<<(size*8))-1) ), IntegerOp.And);
	}

	private Expression reconstructDirty(VariableName name) {
		checkInvariant();

		Alias a = alias.get(name);
		Expression result;

		int size = a.getSize(name);
		assert dirty.containsKey(name) || size == 2;
                // Merges the newest smaller def into the old value of the dirty name.
                switch( size ) {
		case 2:
			if( def.containsKey(a.lowByte) && def.containsKey(a.highByte) ) {
				// we have both bytes (lh0 and lh1) defined
				VariableRefLinked lh0 = createRefTo(def.get(a.lowByte));
				VariableRefLinked lh1 = createRefTo(def.get(a.highByte));
				
				// Example: high 0x12 and low 0x34 give (0x12 << 8) | 0x34 = 0x1234.
				IntegerExpr shift = new IntegerExpr(lh1, new IntConstant(8), IntegerOp.ShiftLeft);
				result = new IntegerExpr(shift, lh0, IntegerOp.Or);
			}else if( def.containsKey(a.lowByte) ) {
				// low byte (lh0) is defined
				// TODO create smaller IR, if we have to mask out anyway
				VariableRefLinked old = createRefTo(dirty.get(name));
				VariableRefLinked lh0 = createRefTo(def.get(a.lowByte));
				
				IntegerExpr oldHigh = new IntegerExpr(old, new IntConstant(0xFF00), IntegerOp.And);
				result = new IntegerExpr(lh0, oldHigh, IntegerOp.Or);
			}else if( def.containsKey(a.highByte) ) {
				// high byte (lh1) is defined
				VariableRefLinked old = createRefTo(dirty.get(name));
				VariableRefLinked lh1 = createRefTo(def.get(a.highByte));
				
				IntegerExpr shift = new IntegerExpr(lh1, new IntConstant(8), IntegerOp.ShiftLeft);
				IntegerExpr old_l = new IntegerExpr(old, new IntConstant(0xFF), IntegerOp.And);
				result = new IntegerExpr(shift, old_l, IntegerOp.Or);
			}else {
				// we should never get here, because the invariants prevent it
				throw new RuntimeException("Unexpected case");
			}
			break;
		case 4:
		{
			VariableRefLinked old = createRefTo(dirty.get(name));
			// When both bytes are defined this yields the word, which getAsExpr in turn rebuilds
			// from the bytes.
			VariableName defined = getDefined(a);
			
			if( a.getSize(defined) == 2 ) {
				// if a word is defined
				IntegerExpr old_l = new IntegerExpr(old, new IntConstant(0xFFFF0000), IntegerOp.And);
			
				result = new IntegerExpr(old_l, getAsExpr(defined), IntegerOp.Or);
			}else {
				assert a.getSize(defined) == 1;
				if( a.getOffset(defined) == 0 ) {
					// if the lower byte is defined
					IntegerExpr old_l = new IntegerExpr(old, new IntConstant(0xFFFFFF00), IntegerOp.And);
					result = new IntegerExpr(old_l, getAsExpr(defined), IntegerOp.Or);
				}else{
					
					// Keep everything but bits 8 to 15, then place the high byte there.
					IntegerExpr old_l = new IntegerExpr(old, new IntConstant(0xFFFF00FF), IntegerOp.And);
					IntegerExpr defined_ = new IntegerExpr(getAsExpr(defined), new IntConstant(8), IntegerOp.ShiftLeft);
					
					result = new IntegerExpr(old_l, defined_, IntegerOp.Or); 
				}
			}
		}
		break;
		default:
			throw new RuntimeException("Unsupported size: " + size );
		}
		
		return result;
	}
	
	/**
	 * Finds one definition in the given alias
	 */
	private VariableName getDefined(Alias a) {
		// Both bytes together stand for the word, so that case is checked before either byte
		// alone.
		if( def.containsKey(a.lowByte) && def.containsKey(a.highByte) )
			return a.word;
		if( def.containsKey(a.lowByte) )
			return a.lowByte;
		if( def.containsKey(a.highByte) )
			return a.highByte;
		if( def.containsKey(a.word) )
			return a.word;
		if( def.containsKey(a.dword) )
			return a.dword;
		throw new RuntimeException("Nothing defined for " + a.dword );
	}

	private VariableRefLinked createRefTo(Variable var) {
		return new VariableRefLinked(var);
	}

	/**
	 * Writing a smaller name leaves the bigger ones dirty; writing a bigger name drops the smaller
	 * ones, which are then read back out of it by reconstructFromBigger.
	 */
	public void def(VariableName name, Variable var) {
		checkInvariant();
		Alias a = alias.get(name);
		
		if( a != null ) {
			int size = a.getSize(name);
			switch( size ) {
				case 1:
					// the dword is dirty
					// the word is dirty
					makeDirty(a.word);
					makeDirty(a.dword);
					break;
				case 2:
					// the dword is dirty
					// lowByte and highByte are killed by the bigger def
					killedByBigger(a.lowByte);
					killedByBigger(a.highByte);
					makeDirty(a.dword);
					break;
				case 4:
					killedByBigger(a.lowByte);
					killedByBigger(a.highByte);
					killedByBigger(a.word);
					break;
				default:
					throw new RuntimeException("Unknown type size: " + size);
			}
		}
		// Clearing the name's own old state keeps invariant 1 before the put.
		killed.remove(name);
		dirty.remove(name);
		
		def.put(name, var);
		checkInvariant();
	}
	
	/**
	 * The name is forgotten, an earlier kill too, so later reads shift and mask the bigger def.
	 */
	private void killedByBigger(VariableName name) {
		def.remove(name);
		dirty.remove(name);
		killed.remove(name);
		checkInvariant(name);
	}
	
	/**
	 * Moves the current value to dirty only if one exists; a name that is already dirty keeps its
	 * older base.
	 */
	private void makeDirty(VariableName name) {
		if( def.containsKey(name) ) {
			dirty.put(name, def.get(name));
			def.remove(name);
		}
		checkInvariant(name);
	}

	/**
	 * A call clobbers the whole alias, so every member is marked killed by func.
	 */
	public void kill(VariableName name, Function func) {
		Alias a = alias.get(name);
		if( a != null ) {
			dirty.remove(a.dword);
			def.remove(a.dword);
			killed.put(a.dword, func);

			dirty.remove(a.word);
			def.remove(a.word);
			killed.put(a.word, func);

			dirty.remove(a.highByte);
			def.remove(a.highByte);
			killed.put(a.highByte, func);

			dirty.remove(a.lowByte);
			def.remove(a.lowByte);
			killed.put(a.lowByte, func);
		}else {
			dirty.remove(name);
			def.remove(name);
			killed.put(name, func);
		}
		checkInvariant(name);
	}
	
	public void killAll( Collection<? extends VariableName> reset, Function func ) {
		checkInvariant();
		for( VariableName v : reset ) {
			kill(v, func);
		}
		checkInvariant();
	}
        
	public boolean hasDefinition( VariableName name ) {
		checkInvariant();

		// A killed name counts as defined, since getAsExpr returns a VariableKilled for it.
		if( killed.containsKey(name) )
			return true;
		
		if( dirty.containsKey(name) || def.containsKey(name))
			return true;

		Alias a = alias.get(name);
		if( a != null ) {
			int size = a.getSize(name);
				
			// size is never above 4, so a dirty or defined dword covers every member.
			if (size <= 4
					&& (dirty.containsKey(a.dword) || def
							.containsKey(a.dword)))
				return true;
				
			if (size <= 2
					&& (dirty.containsKey(a.word) || def
							.containsKey(a.word)))
				return true;
			
			// Only a word can be rebuilt from its two bytes.
			return size == 2 && def.containsKey( a.lowByte )
					&& def.containsKey( a.highByte );
		}else {
			return false;
		}
	}
	
	private void checkInvariant() {
		Set<VariableName> toCheck = new HashSet<>();
		toCheck.addAll( def.keySet() );
		toCheck.addAll( dirty.keySet() );
		toCheck.addAll( killed.keySet() );
		
		for( VariableName var : toCheck ) {
			Alias a = alias.get( var );
			if( a != null ) {
				checkInvariant( a );
			}else {
				checkInvariant( var );
			}
		}
	}

	private void checkInvariant(Alias a ) {
		checkInvariant( a.lowByte );
		checkInvariant( a.highByte );
		checkInvariant( a.word );
		checkInvariant( a.dword );
		
		int found = 0;
		
		// Both bytes together count as one, as they make up the word.
		if( def.containsKey( a.lowByte ) || def.containsKey( a.highByte ) )
			found++;
		if( def.containsKey( a.word ) )
			found++;
		if( def.containsKey( a.dword ) )
			found++;
		if( found > 1 )
			throw new RuntimeException("Invariant 2 does not hold for: " + a.dword );
	}
	
	private void checkInvariant( VariableName var ) {
		int found = 0;
		
		if( def.containsKey( var ) )
			found++;
		if( dirty.containsKey( var ) )
			found++;
		if( killed.containsKey( var ) )
			found++;
		
		if( found > 1 )
			throw new RuntimeException("Invariant 1 does not hold for: " + var );
	}
}
