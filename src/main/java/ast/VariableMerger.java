/*
 * Merges groups of interchangeable variables in one function. merge maps each group member to its
 * ordered group list. The traverser then redirects references to the first member and drops the
 * other members' definitions. merge returns how many variables were removed.
 */
package ast;

import ast.traverser.AstTraverser;
import ast.variable.Variable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VariableMerger extends AstTraverser<Map<Variable, List<Variable>>> {

    public VariableMerger() {
        super(new StmtVariableMerger());
    }

    public static int merge(PrgFunc func, Set<List<Variable>> mergeCandidates) {
        int removed = 0;
        Map<Variable, List<Variable>> mapping = new HashMap<>();

        for (List<Variable> candidate : mergeCandidates) {
            // Singleton groups need no change; a group of three removes two variables.
            if (candidate.size() > 1) {
                removed += candidate.size() - 1;

                // Every member maps to the same list object, so all members resolve to one
                // representative.
                List<Variable> replacement = createList(candidate, func.getParam());

                for (Variable var : replacement) {
                    mapping.put(var, replacement);
                }
            }
        }

        if (!mapping.isEmpty()) {
            /// replace merged variables by the first one of their group
            new VariableMerger().visit(func, mapping);
        } else {
            assert (removed == 0);
        }

        return removed;
    }

    /**
     * Puts a group's parameter member (at most one, by assertion) first and the remaining members
     * after it in natural order; e.g. [c, p, a] with parameter p gives [p, a, c]. The parameter
     * therefore becomes the representative and keeps its definition.
     */
    private static List<Variable> createList(List<Variable> candidates, List<Variable> parameter) {

        List<Variable> candidate = new ArrayList<>(candidates);
        List<Variable> param = new ArrayList<>(candidate);
        param.retainAll(parameter);
        assert (param.size() <= 1);

        candidate.removeAll(param); // remove params

        Collections.sort(candidate); // sort remaining variables by natural order
        candidate.addAll(0, param);  // a parameter, if any, becomes the first element

        return candidate;
    }
}
