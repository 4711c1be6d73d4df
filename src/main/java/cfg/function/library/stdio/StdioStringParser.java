/*
 * Helpers for the stdio replacers. They split a format string into tokens and count its integer
 * conversions. They also recover a call's format string address by finding the statement before
 * the call that writes argument slot 0, then following variable definitions back to an integer
 * constant.
 */
package cfg.function.library.stdio;

import cfg.IntConstant;
import cfg.IrType;
import cfg.basicblock.BasicBlock;
import cfg.expression.CallExprLinked;
import cfg.expression.Expression;
import cfg.expression.VariableRefLinked;
import cfg.statement.AssignmentStmt;
import cfg.statement.Statement;
import cfg.variable.ArrayAccess;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import knowledge.KnowOwner;

public class StdioStringParser {

	
	/**
	 * Text accumulates in s and is flushed before each newline or conversion and at the end. For
	 * example, "a=%i\n" gives String "a=", Integer, Newline. Any conversion other than %i throws,
	 * and a trailing '%' makes charAt throw StringIndexOutOfBoundsException.
	 */
	public static List<FormatToken> parseFormat(String format) {
		List<FormatToken> tokens = new ArrayList<>();
		String s = "";
		for(int i = 0; i < format.length(); i++) {
			char cur = format.charAt(i);
			switch(cur) {
			case '\n':
				if (s.length() > 0) {
					tokens.add(new StringFormat(s));
					s = "";
				}
				tokens.add(new NewlineFormat());
				break;
			case '%':
				if (s.length() > 0) {
					tokens.add(new StringFormat(s));
					s = "";
				}
				i++;
				if (format.charAt(i) == 'i') {
					tokens.add(new IntegerFormat());
				} else {
					throw new RuntimeException("format to complicated for me: " + format);
				}
				break;
			default:
				s += format.charAt(i);
				break;
			}
		}
		if (s.length() > 0) {
			tokens.add(new StringFormat(s));
		}
		return tokens;
	}

	/**
	 * Counts only the Integer tokens; text and newlines add nothing.
	 */
	public static int getArgCount(List<FormatToken> parts) {
		int res = 0;
		for(FormatToken token : parts) {
			switch(token.getType()) {
			case Integer:
				res++;
				break;
			default:
				break;
			}
		}
		return res;
	}


	/**
	 * Searches the owning block backwards from the statement just before the call for the write to
	 * array offset 0.
	 */
	public static long getFormatStringAddr(CallExprLinked expr, KnowOwner ko) {
		//printf should have at least one parameter: the format string
		assert(expr.getParam().size() >= 1);
		
		//get code around printf call
		Statement paramStmt = ko.getExprOwner(expr);
		BasicBlock block = ko.getStmtOwner(paramStmt);
		int stmtIndex = block.getCode().indexOf(paramStmt);
		
		Expression formatExpr = getArrayWriteExpr(block.getCode(), stmtIndex - 1, 0);
		assert(formatExpr != null);
		
		return followAssignements(formatExpr, ko);
	}

	/**
	 * A constant is returned as is. A variable reference is resolved to its defining assignment,
	 * and the search recurses on that assignment's source. For example, v = 4096 with slot 0 set
	 * to v yields 4096. Any other expression or defining statement throws.
	 */
	private static long followAssignements(Expression expr, KnowOwner ko) {
		switch(expr.getIrType()) {
		case IntConstant:
			return ((IntConstant)expr).getValue();
		case VariableRefLinked: {
			Statement owner = ko.getVarOwner(((VariableRefLinked)expr).getReference());
			if (owner instanceof AssignmentStmt) {
				return followAssignements(((AssignmentStmt)owner).getSource(), ko);
			} else {
				throw new RuntimeException("expected assignement: " + owner);
			}
		}
		default:
			throw new RuntimeException("unhandled expression type: " + ko.getExprOwner(expr));
		}
	}


	/**
	 * Scans from codeIndex down to 0 and returns the source of the nearest single-destination
	 * assignment to an array access at index 0 whose base offset equals arrayIndex. Returns null
	 * if none is found, including when codeIndex is -1.
	 */
	public static Expression getArrayWriteExpr(LinkedList<Statement> code, int codeIndex, int arrayIndex) {
		for(int i = codeIndex; i >= 0; i--) {
			Statement stmt = code.get(i);
			if (stmt.getIrType() == IrType.AssignmentStmt) {
				AssignmentStmt assign = (AssignmentStmt) stmt;
				if (assign.getDestination().size() != 1) {
					continue;
				}
				if (assign.getDestination().get(0) instanceof ArrayAccess) {
					ArrayAccess access = (ArrayAccess) assign.getDestination().get(0);
					assert(access.getIndex() instanceof IntConstant);
					assert(((IntConstant)access.getIndex()).getValue() == 0);
					if (access.getBase().getOffset() == arrayIndex) {
						return assign.getSource();
					}
				}
			}
		}
		return null;
	}
}
