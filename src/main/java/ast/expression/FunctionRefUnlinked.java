package ast.expression;

/**
 * Unlinked function reference holding the target address and a tag.
 */
public class FunctionRefUnlinked extends FunctionRef {

    private long addr;
    private String tag;

    public FunctionRefUnlinked(long addr, String tag) {
        this.addr = addr;
        this.tag = tag;
    }

    public long getAddr() {
        return addr;
    }

    public final String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        // Only the tag is printed; the address is left out.
        return "FunctionRefUnlinked:" + tag;
    }
}
