import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * One sprite set's record in /a.bin. Entries whose flag has bit 0x80 share an earlier record.
 */
public class Cell {

	/** Per sprite set: bit n set means the set is needed at player level n. */
	public static long[] levelMasks;

	/** Per sprite set: the frame its actions start at. */
	public static int[] firstFrames;

	/** This record's first frame. */
	public int firstFrame;

	/** The set's frames while they are loaded. */
	public Image sprite;

	public void readFrom(DataInputStream in, int index) throws IOException {
		firstFrame = in.readUnsignedShort();
	}
}
