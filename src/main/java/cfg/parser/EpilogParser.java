/*
 * Checks that a block of statements ends in a function epilog that undoes a known prolog: first an
 * ESP add of the frame size, then pops of the saved variables in order, then a return. The
 * constructor picks the first expected step and feeds each statement through the state machine in
 * parseSym. Matched ESP adds and pops are marked deleted. isSuccess holds only when the return is
 * the last statement.
 */
package cfg.parser;

import cfg.IrItr;
import cfg.IrType;
import cfg.expression.IntegerOp;
import cfg.matcher.PopMatcher;
import cfg.matcher.VarnameIntOpChangeMatcher;
import cfg.statement.Statement;
import cfg.variable.VariableName;

import disassembler.diStorm3.Registers;

import java.util.LinkedList;
import java.util.List;

public class EpilogParser
{
	/**
	 * The head is the variable the next pop must restore; isPop removes it once matched.
	 */
	private LinkedList<VariableName> stack = new LinkedList<VariableName>();
	/**
	 * Frame size still to be released; isEspDec sets it to zero once the matching ESP add is seen.
	 */
	private long stacksize = 0;
	private State state;


	public EpilogParser(List<Statement> statements, List<VariableName> stackVars, long stacksize)
	{
		this.stack.addAll(stackVars);
		this.stacksize = stacksize;

		// With no frame and nothing saved, only a return is searched for.
		if (!findNextState()) {
			this.state = State.waitret;
		}

		parse(statements);
	}

	public boolean isSuccess()
	{
		return state == State.success;
	}


	private boolean findNextState()
	{
		if (this.stacksize > 0) {
			this.state = State.waitespdec;
		} else if (!stack.isEmpty()) {
			this.state = State.waitpop;
		} else {
			return false;
		}

		return true;
	}


	private void parseSym(Statement t)
	{
		switch (this.state) {
			case waitespdec:
				// While waiting, statements that do not match are skipped without failing.
				if (isEspDec(t)) {
					t.setDeleted();
					if (!findNextState()) {
						// After the last ESP add or pop, the very next statement must be the
						// return.
						this.state = State.expectret;
					}
				}
				break;
			case waitpop:
			case expectpop:
				if (isPop(t)) {
					t.setDeleted();
					if (!findNextState()) {
						this.state = State.expectret;
					}
				} else if (this.state == State.expectpop) {
					this.state = State.fail;
				}
				break;
			case waitret:
			case expectret:
				if (isRet(t)) {
					this.state = State.success;
				} else if (this.state == State.expectret) {
					this.state = State.fail;
				}
				break;
			case fail:
				// stay in this state
				break;
			// Any statement after the return turns success into fail.
			case success:
				this.state = State.fail;
				break;
			default:
				throw new RuntimeException("Unknown state: " + this.state);
		}
	}


	private boolean isRet(Statement t)
	{
		return (t.getIrType() == IrType.RetStmt);
	}


	private boolean isPop(Statement t)
	{
		PopMatcher match = new PopMatcher();
		match.parse(new IrItr(t));

		if (match.hasError()) {
			return false;
		}

		// A pop of some other variable throws instead of returning false, so the pop order must
		// match the saved order exactly.
		if (match.getVariable() != stack.peek()) {
			throw new RuntimeException("Stack problem, got " + match.getVariable()
					+ " expected " + stack.peek());
		}

		stack.pop();
		return true;
	}


	/**
	 * Pattern: ESP += stacksize
	 */
	private boolean isEspDec(Statement t)
	{
		VarnameIntOpChangeMatcher match = new VarnameIntOpChangeMatcher(Registers.ESP);
		match.parse(new IrItr(t));

		if (match.hasError()) {
			return false;
		}

		// With stacksize 16, only ESP += 16 matches; ESP -= 16 or ESP += 8 is skipped.
		if ((match.getOp() != IntegerOp.Add) || (match.getValue() != this.stacksize)) {
			return false;
		}

		this.stacksize = 0;
		return true;
	}


	private void parse(List<Statement> statements)
	{
		for (int i = 0; i < statements.size(); i++) {
			parseSym(statements.get(i));
		}
	}

}
