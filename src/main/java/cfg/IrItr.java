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
	/**
	 * The position of each element of path among its siblings.
	 */
	private LinkedList<Integer> index;
	
	public IrItr(IrElement root){
		path=new LinkedList<IrElement>();
		path.push(root);
		index=new LinkedList<Integer>();
		index.push(0);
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
			index.push(0);
			return top;
		}
				
		// climb up until an ancestor has a next sibling to visit
		while(true){
			path.pop();
			int nextIndex=1+index.pop();
			// Popping the root ends the walk.
			if(path.isEmpty())
				break;
			
			// The tree must not change during the walk. The walk resumes after the sibling just
			// left, found by its position, so equal siblings are each visited once.
			children=path.peek().getChildren();
			if(nextIndex >= children.size())
				continue;
			path.push(children.get(nextIndex));
			index.push(nextIndex);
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
