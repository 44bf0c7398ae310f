import javax.microedition.lcdui.Font;

/**
 * Wraps a text to a width and cuts it into pages of the lines that fit a height.
 */
public class TextPaginator {

	private final String[] lines;

	private final int linesPerPage;

	/** gap is the space between two lines. */
	public TextPaginator(String text, int width, int height, int gap, Font font) {
		lines = GameCanvas.wrapText(text, width, font);
		linesPerPage = Math.max(1, (height + gap) / (font.getHeight() + gap));
	}

	public int getPageCount() {
		return Math.max(1, (lines.length + linesPerPage - 1) / linesPerPage);
	}

	/** The lines of page 1 .. getPageCount(). */
	public String[] getPage(int page) {
		int from = (page - 1) * linesPerPage;
		int count = Math.max(0, Math.min(linesPerPage, lines.length - from));
		String[] result = new String[count];
		System.arraycopy(lines, from, result, 0, count);
		return result;
	}
}
