package cfg;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Depth-first pre-order walk. The stack holds the path from the root to the element returned next.
 * The iterator is also its own Iterable, so it can be consumed only once.
 */
public class IrItr implements Iterator<IrElement>, Iterable<IrElement>{
	private LinkedList<IrElement> path;
	
	public IrItr(IrElement root){
		path=new LinkedList<IrElement>();
		path.push(root);
	}
	
	@Override
	public boolean hasNext(){
		return !path.isEmpty();
	}
	
	@Override
	public IrElement next(){
		assert(hasNext());
		IrElement top=path.peek();
		
		List<? extends IrElement> children=top.getChildren();
		// Pushing the first child now makes it the next element returned.
		if(children.isEmpty() == false){
			path.push(children.get(0));
			return top;
		}
				
		// climb up until an ancestor has a next sibling to visit
		while(true){
			IrElement removed=path.pop();
			// Popping the root ends the walk.
			if(path.isEmpty())
				break;
			
			// The tree must not change during the walk. indexOf finds the first equal sibling, and
			// the walk resumes after that sibling.
			children=path.peek().getChildren(); // children.contains(removed)
			int nextIndex=1+children.indexOf(removed);
			if(nextIndex >= children.size())
				continue;
			path.push(children.get(nextIndex));
			break;
		}
		
		return top;
	}
	
	public IrElement peek(){
		return path.peek();
	}

	@Override
	public Iterator<IrElement> iterator(){
		return this;
	}

	@Override
	public void remove(){
		throw new RuntimeException("Not yet implemented");
	}
}
