/*
 * Contract for key packets that collect short codes, clear them, and report their size, serialize
 * and print themselves.
 */
package valrodex.protocol;

public abstract class Keys extends Object 
{	
	public abstract int SizeOf();
	public abstract void Format(byte[] buffer);
	public abstract boolean SetData(short boardkey);
	public abstract void clearData();
	public abstract String Printf(byte [] src);
}
