/**
 * Reads the number tables that /s.bin keeps as texts: each row is one text of comma separated
 * numbers, for example "0,3,0,90,0,-1,-1,0".
 */
public class DataLoader {

	/** Rows start .. start + count - 1 of GameCanvas.buttonLabels, each parsed to shorts. */
	public static short[][] loadShortTable(int start, int count) {
		short[][] table = new short[count][];
		for (int i = 0; i < count; i++) {
			table[i] = parseRow(GameCanvas.buttonLabels[start + i]);
		}
		return table;
	}

	private static short[] parseRow(String row) {
		int fields = 1;
		for (int i = 0; i < row.length(); i++) {
			if (row.charAt(i) == ',') {
				fields++;
			}
		}
		short[] values = new short[fields];
		int from = 0;
		for (int i = 0; i < fields; i++) {
			int to = row.indexOf(',', from);
			if (to < 0) {
				to = row.length();
			}
			values[i] = Short.parseShort(row.substring(from, to).trim());
			from = to + 1;
		}
		return values;
	}
}
