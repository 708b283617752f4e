/*
 * Public fields i and j hold two Atributes; both start null.
 */
package tracking;

public class Pairs
{
	public Atributes i;
	public Atributes j;
}
