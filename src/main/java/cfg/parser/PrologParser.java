package cfg.parser;

import cfg.Flags;
import cfg.IntConstant;
import cfg.expression.IntegerOp;
import cfg.matcher.Matcher;
import cfg.matcher.MultiMatcher;
import cfg.matcher.PushMatcher;
import cfg.matcher.VarCopyMatcher;
import cfg.matcher.VarnameIntOpChangeMatcher;
import cfg.statement.AssignmentStmt;
import cfg.statement.PhiStmt;
import cfg.statement.Statement;
import cfg.variable.SsaVariable;
import cfg.variable.VariableName;

import disassembler.diStorm3.Registers;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Analyzes the prolog of a function.
 *
 * It extracts the pushed variables and the stacksize and marks those statements as deleted.
 */
public class PrologParser {
	private LinkedList<VariableName> stack;
	private long stacksize;
	private boolean foundStacksize;
	private boolean useEbpAsStackAddressing;

	public PrologParser(List<Statement> statements) {
		stack = new LinkedList<>();
		stacksize = 0;
		foundStacksize = false;
		useEbpAsStackAddressing = false;

		parse(statements);
	}

	/**
	 * Contains the function parameters and found potential local variables.
	 * 
	 * @return A list of potential local variables and function parameters. The topmost element is the lowest memory address.
	 */
	public List<VariableName> getStack() {
		return stack;
	}

	public long getStacksize() {
		return stacksize;
	}

	public boolean useEbpAsStackAddressing() {
		return useEbpAsStackAddressing;
	}

	/**
	 * Walks the leading statements while each one matches a prolog pattern. Matched statements are
	 * flagged as deleted but stay in the list.
	 */
	private void parse(List<Statement> statements) {
		Set<Matcher> m = new HashSet<>();
		m.add(new PushMatcher());
		m.add(new VarCopyMatcher(Registers.EBP, Registers.ESP));
		m.add(new VarnameIntOpChangeMatcher(Registers.ESP));
		MultiMatcher matcher = new MultiMatcher(m);
		Set<? extends Matcher> set;

		// statements.size() is re-read on every pass, because the loop inserts at the front of the
		// list.
		for (int c = 0; c < statements.size(); c++) {
			Statement stmt = statements.get(c);
			set = matcher.match(stmt);

			// Inspect the matches
			if (set.size() > 1)
				throw new RuntimeException("Very unexpected behaviour");
			else if (!set.isEmpty()) {
				Matcher match = set.iterator().next();
				if (match instanceof PushMatcher) {
					// push adds at the head, so the most recently pushed variable ends up first.
					// This matches getStack's lowest-address-first order.
					stack.push(((PushMatcher) match).getVariable());
				} else if (match instanceof VarCopyMatcher) {
					useEbpAsStackAddressing = true;
					// Copying ESP into EBP gives EBP an initial SSA version 0 at the start of the
					// function.
					statements.add(0, new PhiStmt(new SsaVariable(((VarCopyMatcher) match).getDst(), 0)));
					c++; // Compensate for the statement inserted at the front.
				} else if (match instanceof VarnameIntOpChangeMatcher) {
					VarnameIntOpChangeMatcher opmatcher = (VarnameIntOpChangeMatcher) match;
					// Only one ESP adjustment is expected in a prolog, and it must be a
					// subtraction. Its operand becomes the stack size.
					assert !foundStacksize;
					assert opmatcher.getOp() == IntegerOp.Sub;
					foundStacksize = true;
					stacksize = opmatcher.getValue();
				}

				// Not needed anymore.
				stmt.setDeleted();
			} else {
				// No longer in the prolog.
				break;
			}
		}

		// Phi statement for the stack pointer.
		statements.add(0, new PhiStmt(new SsaVariable(Registers.ESP, 0)));

		// Clear the direction flag.
		List<cfg.Assignable> defs = new LinkedList<>();
		// The flag is defined with SSA number 0. This statement is inserted last at index 0, so it
		// comes before the ESP phi and any EBP phi.
		defs.add(new SsaVariable(Flags.Direction, 0));
		statements.add(0, new AssignmentStmt(0, defs, new IntConstant(0L)));
	}
}
