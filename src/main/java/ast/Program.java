/*
 * Root of a program tree. It holds its functions in a list that the getter returns directly, so
 * callers add to it, and an output name fixed at construction.
 */
package ast;

import java.util.ArrayList;
import java.util.List;

public class Program implements Ast {

    private List<PrgFunc> function = new ArrayList<>();
    private String outName;

    public Program(String outputName) {
        this.outName = outputName;
    }

    public List<PrgFunc> getFunction() {
        return function;
    }

    public String getOutputName() {
        return outName;
    }

}
