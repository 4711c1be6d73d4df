/*
 * Holds one block's statement list, its incoming and outgoing edge sets, and a map from variable
 * name to that name's phi statement. Phis are inserted at the front of the list. Block addresses
 * come from the first or last statement that carries an original instruction. The two split
 * methods move the tail of the list into a new block and link the halves with a jump.
 */
package cfg.basicblock;

import cfg.IrElement;
import cfg.IrType;
import cfg.expression.VariableRefUnlinked;
import cfg.statement.JumpStmt;
import cfg.statement.PhiStmt;
import cfg.statement.Statement;
import cfg.variable.SsaVariable;
import cfg.variable.VariableName;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import util.NumPrint;

public class BasicBlock implements IrElement{
	private final long id;
	/**
	 * The map is keyed by the variable name, both in insertPhi and in hasPhiFor.
	 */
	private HashMap<Object, PhiStmt> phi = new HashMap<>();
	private LinkedList<Statement> code = new LinkedList<>();
	private Set<BbEdge> inlist = new HashSet<BbEdge>();
	private Set<BbEdge> outlist = new HashSet<BbEdge>();

	public BasicBlock(long id){
		this.id = id;
	}

	public Collection<PhiStmt> getPhis() {
		return phi.values();
	}
	
	public boolean hasPhiFor(VariableName name){
		return phi.containsKey(name);
	}
	
	/**
	 * Adds one option per incoming edge that exists at the time of the call, keyed by the source
	 * block's id, each an unlinked reference to the same name; edges added later get no option.
	 * Index 0 means that a later phi ends up before an earlier one.
	 */
	public void insertPhi(SsaVariable var){
		assert !hasPhiFor(var.getName());
		PhiStmt phi = new PhiStmt(var);
		for(BbEdge e : inlist){
			phi.getOption().put(e.getSrc().getId(), new VariableRefUnlinked(var.getName()));
		}
		this.phi.put(var.getName(), phi);
		this.code.add(0, phi);
	}
	
	/**
	 * @return the id of this {@link BasicBlock}.
	 */
	public long getId() {
		return id;
	}

	/**
	 * Skips statements without an original, such as the jump the split methods add. A list with
	 * none of them throws. getLastAddr reuses this scan with a reverse iterator.
	 */
	private long getFirstAddr(Iterator<Statement> it) {
		while (it.hasNext()) {
			Statement s = it.next();
			if (s.getOriginal() != null)
				return s.getOriginal().getAddress();
		}
		throw new RuntimeException("no original statement found");
	}

	/**
	 * @return the first address in this {@link BasicBlock}.
	 */
	public long getFirstAddr() {
		return getFirstAddr(code.iterator());
	}

	/**
	 * @return the last address in this {@link BasicBlock}.
	 */
	public long getLastAddr() {
		return getFirstAddr(code.descendingIterator());
	}

	/**
	 * adds the instruction to the code of this {@link BasicBlock}
	 */
	public void addCode(Statement s) {
		code.add(s);
	}

	/**
	 * @return the code
	 */
	public LinkedList<Statement> getCode() {
		// Returns the live list, so edits by callers change the block; the split methods rely on
		// this.
		return code;
	}
	
	/**
	 * Copies the list, so clearing the source's subList afterward leaves this block's code intact.
	 */
	public void setCode(List<Statement> l){
		code = new LinkedList<Statement>(l);
	}

	public void addEdgeOut(BbEdge next) {
		assert next.getSrc() == this;
		outlist.add(next);
	}

	public void addEdgeIn(BbEdge edge) {
		assert edge.getDst() == this;
		this.inlist.add(edge);
	}

	/**
	 * @return the inlist
	 */
	public Set<BbEdge> getInlist() {
		return inlist;
	}

	/**
	 * @return the outlist
	 */
	public Set<BbEdge> getOutlist() {
		return outlist;
	}

	public void setOutlist(Set<BbEdge> set) {
		this.outlist = set;
	}

	public void setInlist(Set<BbEdge> set) {
		this.inlist = set;
	}
	
	@Override
	public String toString(){
		return NumPrint.toString(id);
	}
	
	@Override
	public IrType getIrType(){
		return IrType.BasicBlock;
	}

	@Override
	public List<? extends IrElement> getChildren() {
		return code;
	}
	
	/**
	 * @return returns a BB where the code is moved to
	 */
	public static BasicBlock splitAtAddr(BasicBlock bb, long addr) {
		// Returns null when addr is already the block's first address. Example: statements at
		// addresses 10, 14 and 18 split at 14 give a new block with id 14 holding 14 and 18, while
		// the old block keeps 10 and then a jump to 14. The edge sets are not changed here.
		if (bb.getFirstAddr() == addr)
			return null;
		BasicBlock newBb = new BasicBlock(addr);
		for (int i = 0; i < bb.getCode().size(); i++) {
			Statement stmt = bb.getCode().get(i);
			if (stmt.getOriginal() != null && stmt.getOriginal().getAddress() == addr) {
				// The copy must come before the clear, because subList is a view that the clear
				// empties.
				newBb.setCode(bb.getCode().subList(i, bb.getCode().size()));
				bb.getCode().subList(i, bb.getCode().size()).clear();
				
				// --------------------------
				// |Establish the connection|
				// --------------------------
				{
					bb.addCode(new JumpStmt(0, null, newBb.getId())); // jmp to newBb
				}
				return newBb;
			}
		}
		throw new RuntimeException("Address not found in BB: "+NumPrint.toString(addr));
	}
	
	public static BasicBlock splitAtStmt(BasicBlock in, int stmt_idx) {
		assert stmt_idx >= 0;
		assert stmt_idx < in.getCode().size();

		// Index 0 would leave the old block empty, so no split is made.
		if (stmt_idx == 0)
			return null;
		
		List<Statement> l = in.getCode().subList(stmt_idx, in.getCode().size());
		
		// The new block's id is the original address of the first moved statement, which must
		// therefore have an original.
		BasicBlock out = new BasicBlock(l.get(0).getOriginal().getAddress());
		
		out.setCode(l);
		in.getCode().subList(stmt_idx, in.getCode().size()).clear();
		
		// --------------------------
		// |Establish the connection|
		// --------------------------
		{
			in.addCode(new JumpStmt(0, null, out.getId())); // jmp to out

			// move edges
			Set<BbEdge> s = new HashSet<>();
			// Each outgoing edge is rebuilt with the new block as its source and keeps its number,
			// and the old edge is removed from the destination's inlist.
			for (BbEdge e: in.getOutlist()) {
				s.add(new BbEdge(out, e.getDst(), e.getNr()));
				e.getDst().getInlist().remove(e);
			}
			out.setOutlist(s);
			s = new HashSet<>();
			// After the split, the old block's only outgoing edge is edge 0 to the new block.
			s.add(new BbEdge(in, out, 0));
			in.setOutlist(s);
			
		}
		return out;
	}

	@Override
	public int hashCode(){
		// Truncates the long id to int; equals is not overridden, so equality stays identity.
		return (int) id;
	}
}
