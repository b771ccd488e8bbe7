/**
 * Plain data holder: eight public fields and no behaviour of its own.
 */
public final class ScriptRecord
{
	public byte type;
	public short code;
	public String name;
	public boolean hidden;
	public boolean locked;
	public String[][] lines;
	public boolean repeat;
	public short[] positions;
}
