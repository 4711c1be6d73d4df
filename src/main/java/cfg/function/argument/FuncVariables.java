package cfg.function.argument;

import cfg.variable.VariableName;

public enum FuncVariables implements VariableName {
    argPtr, // input argument at stack pointer
    argVal, // input/output argument at stack pointer at call time
    locPtr; // local variable of a function; RW

    @Override
    public boolean onlyLocalScope() {
        return true;
    }
}
