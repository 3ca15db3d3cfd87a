/**
 * Packs a cell's sudoku state into one short: bits 0–8 are candidate digits 1–9, bits 9–12 the
 * resolved value and bit 13 the fixed flag, so new CellCandidates(5) stores 16 + 2560 + 8192 =
 * 10768. eliminate removes a neighbour's digits while the cell has no value, and resolve sets the
 * value once exactly one candidate bit, and no other bit, remains. tally counts candidates into a
 * nine-slot array, and matches tests whether an unresolved cell holds every counted digit.
 */
public final class CellCandidates {
	private static int NONE = 0,
		ALL_MASK = (1 << 9) - 1,
		VALUE_SHIFT = 9,
		VALUE_MASK = ((1 << 4) - 1) << VALUE_SHIFT,
		FIXED_SHIFT = 13,
		FIXED_BIT = 1 << FIXED_SHIFT;
	private short bits = 0;
	
	public CellCandidates(boolean all) {
		bits = (short)(all ? ALL_MASK : NONE);
	}
	public CellCandidates(int value) {
		bits = (short)((1 << (value - 1)) | (value << VALUE_SHIFT)
			| FIXED_BIT);
	}
	
	public final boolean isFixed() { return (bits & FIXED_BIT) != NONE; }
	
	public final void eliminate(CellCandidates c) {
		if ((bits & VALUE_MASK) == NONE)
			bits &= ~(c.bits & ALL_MASK);
	}
	
	public final boolean resolve() { 
		if ((bits & VALUE_MASK) != NONE) return true;
		for (int i = 1; i <= 9; i++)
			if (bits == 1 << (i - 1)) {
				bits |= (i << VALUE_SHIFT);
				return true;
			}
		return false;
	}
	
	public final byte getValue() {
		return (byte)((bits & VALUE_MASK) >> VALUE_SHIFT);
	}
	
	// Resolves the given cell and adds its value as a candidate:
	public final void addCandidate(CellCandidates c) {
		byte value;
		if (c.resolve() && ((value = c.getValue()) != 0))
			bits |= 1 << (value - 1);
	}
	
	public final void tally(byte[] counters) {
		// Fixed cells add nothing, and resolved cells count only their value.
		if ((bits & FIXED_BIT) != NONE) return;
		if ((bits & VALUE_MASK) != NONE) {
			counters[((bits & VALUE_MASK) >> VALUE_SHIFT) - 1]++;
			return;
		}
		for (int i = 1; i <= 9; i++)
			if ((bits & (1 << (i - 1))) != NONE) counters[i - 1]++;
	}
	
	public final boolean matches(byte[] counters) {
		if ((bits & VALUE_MASK) != NONE)
			// The cell has a value: no chance to be equal:
			return false;
		for (int i = 0; i < counters.length; i++)
			if (counters[i] > NONE)
				if ((bits & (1 << i)) == NONE)
					return false;
		return true;
	}
	
	public final String toString() {
		if ((bits & VALUE_MASK) != NONE)
			return String.valueOf((bits & VALUE_MASK) >> VALUE_SHIFT);
		String s = "";
		for (int i = 1; i <= 9; i++)
			if ((bits & (1 << (i - 1))) != NONE)
				s += (s.length() > 0 ? " " : "") + i;
		return s;
	}
}
