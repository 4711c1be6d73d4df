/*
 * Models a small type hierarchy rooted at Generic, where each constant names its parent through
 * getSupertype. The depth, supertype test, common-type and narrowing helpers all work by climbing
 * that parent chain toward Generic.
 */
package ast.type;

public enum Type {
	Generic,
	Integer, Boolean, Number,
	Pointer,
	String,
	Void,
	Scalar;
	
	public Type getSupertype(){
		switch(this){
		case Generic:
			return Generic;
		case Scalar:
			return Generic;
		case Boolean:
			return Scalar;

		case Number:
			return Scalar;
		case Integer:
			return Number;

		case Pointer:
			return Number;

		case String:
			return Generic;
		case Void:
			return Generic;
		}
		throw new RuntimeException("Not yet handled type: "+this);
	}
	
	public boolean isSupertypeOf(Type type){
		// Climbs from the argument toward Generic and stops early on a match; for example,
		// Number.isSupertypeOf(Pointer) climbs Pointer to Number and returns true, and Generic is
		// a supertype of everything.
		while( this != type && type != Type.Generic ){
			type=type.getSupertype();
		}
		return this==type;
	}
	
	public int getDeepth(){
		int deepth=0;
		Type type=this;
	
		while(type!=Type.Generic){			
			type=type.getSupertype();
			deepth+=1;
		}
		return deepth;
	}
	
	public static Type getCommonType(Type a, Type b){
		int deepthA=a.getDeepth();
		int deepthB=b.getDeepth();
		if( deepthA != deepthB ){
			// Lifts the deeper type until the depths match: for Integer (depth 3) and Boolean
			// (depth 2), Integer becomes Number, then both climb once and meet at Scalar.
			for( int i=deepthA; i>deepthB; i-- ){
				a=a.getSupertype();
			}
			for( int i=deepthB; i>deepthA; i-- ){
				b=b.getSupertype();
			}
		}
		
		assert( a.getDeepth() == b.getDeepth() );
		// both are on the same level now; climb up together until they meet
		while( a != b ){
			a=a.getSupertype();
			b=b.getSupertype();
		}
		return a;
	}
	
	public static Type getNarrowType(Type a, Type b){
		assert( a.isSupertypeOf(b) || b.isSupertypeOf(a) );
		// Returns the deeper, more specific of two related types, and b when the depths are equal.
		if( a.getDeepth() > b.getDeepth() )
			return a;
		return b;
	}

}
