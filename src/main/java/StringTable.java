/*
 * Reads UTF-8 strings by index from the resource dialog.t. The file holds a short count, then that
 * many int byte offsets from the start of the file, then the string bytes. load must run first: it
 * creates the instance whose class resolves resources, fills offsets and measures the file length
 * into dataSize. getString then reopens the file for each lookup, skips to the string's offset,
 * reads up to the next offset and closes, so the shared stream is open only during a call.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringTable {
	private static int[] offsets;
	/**
	 * -2 means no stream is positioned at a known string, and each method here sets it back to -2.
	 */
	private static int currentIndex;
	private static DataInputStream stream;
	private static String dialogFile;
	private static int dataSize;
	private static int stringCount;
	private static StringTable instance;

	static {
		StringTable.offsets = null;
		StringTable.currentIndex = -2;
		StringTable.stream = null;
		StringTable.dialogFile = "dialog.t";
		StringTable.dataSize = 0;
		StringTable.stringCount = 0;
		StringTable.instance = null;
	}

	public StringTable() {
		System.out.println("create a dialog");
	}

	/**
	 * Exceptions are swallowed, so a missing or short file leaves offsets, stringCount and
	 * dataSize only as complete as the read got.
	 */
	public static void load() {
		try {
			if (StringTable.instance == null) {
				StringTable.instance = new StringTable();
			}
			final InputStream is = StringTable.instance.getClass().getResourceAsStream(StringTable.dialogFile);
			StringTable.stream = new DataInputStream(is);

			StringTable.offsets = new int[StringTable.stringCount = StringTable.stream.readShort()];
			for (int i = 0; i < StringTable.offsets.length; ++i) {
				StringTable.offsets[i] = StringTable.stream.readInt();
			}
			// The rest of the stream is counted, so dataSize is the whole file length and the last
			// string's offset can be measured against it.
			StringTable.dataSize = 2 + 4 * StringTable.stringCount;
			while (StringTable.stream.read() >= 0) {
				++StringTable.dataSize;
			}
			StringTable.stream.close();
			StringTable.stream = null;
			StringTable.currentIndex = -2;
			System.out.println(new StringBuffer().append("strNum :").append(StringTable.stringCount).toString());
		} catch (Exception ex) {
		}
	}

	/**
	 * Opens any resource for the caller, who owns the stream and must close it. It returns null
	 * only if an exception is thrown, as when load has not yet created the instance.
	 */
	public static DataInputStream openStream(final String filename) {
		DataInputStream instream = null;
		try {
			final InputStream is = StringTable.instance.getClass().getResourceAsStream(filename);
			instream = new DataInputStream(is);
		} catch (Exception ex) {
		}
		return instream;
	}

	public static void closeStream() {
		try {
			if (StringTable.stream != null) {
				StringTable.currentIndex = -2;
				StringTable.stream.close();
				StringTable.stream = null;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Rereads the offset table into the array load allocated, skipping the 2-byte count, so load
	 * must have run.
	 */
	public static void reloadOffsets() {
		try {
			final InputStream is = StringTable.instance.getClass().getResourceAsStream(StringTable.dialogFile);
			StringTable.stream = new DataInputStream(is);
			StringTable.stream.skipBytes(2);
			for (int i = 0; i < StringTable.offsets.length; ++i) {
				StringTable.offsets[i] = StringTable.stream.readInt();
			}
			StringTable.stream.close();
			StringTable.stream = null;
			StringTable.currentIndex = -2;
		} catch (Exception ex) {
		}
	}

	/**
	 * Replaces only the first occurrence of pattern.
	 */
	private static String replace(final String str, final String pattern, final String replace) {
		final int s = str.indexOf(pattern);
		if (s < 0) {
			return str;
		}
		return new StringBuffer().append(str.substring(0, s)).append(replace).append(str.substring(s + pattern.length())).toString();
	}

	public static synchronized String getString(final int idx) {
		return getString(idx, null);
	}

	/**
	 * idx -1 gives null. Only IOException is caught, which returns null after closing the stream;
	 * an index outside the table throws instead.
	 */
	public static synchronized String getString(final int idx, final String[] args) {
		String str = null;
		if (idx != -1) {
			try {
				if (str == null) {
					if (StringTable.currentIndex != -2 && idx >= StringTable.currentIndex) {
						StringTable.stream.skipBytes(StringTable.offsets[idx] - StringTable.offsets[StringTable.currentIndex]);
					} else {
						if (StringTable.stream != null) {
							StringTable.stream.close();
							StringTable.stream = null;
						}
						final InputStream is = StringTable.instance.getClass().getResourceAsStream(StringTable.dialogFile);
						StringTable.stream = new DataInputStream(is);
						StringTable.stream.skipBytes(StringTable.offsets[idx]);
					}

					byte[] bytes = null;
					// A string's length is the gap to the next offset, or to dataSize for the last
					// string, so offsets 14 and 20 give 6 bytes.
					if (idx + 1 < StringTable.stringCount) {
						bytes = new byte[StringTable.offsets[idx + 1] - StringTable.offsets[idx]];
					} else {
						bytes = new byte[StringTable.dataSize - StringTable.offsets[idx]];
					}
					StringTable.stream.readFully(bytes);
					str = new String(bytes, "UTF-8");
					closeStream();
					StringTable.currentIndex = -2;
				}
				// One argument fills %U; several fill %0U, %1U and so on in order, so "%0U of %1U"
				// with 5 and 9 gives "5 of 9".
				if (args != null) {
					if (args.length == 1) {
						str = replace(str, "%U", args[0]);
					} else {
						for (int i = 0; i < args.length; ++i) {
							str = replace(str, new StringBuffer().append("%").append(i).append("U").toString(), args[i]);
						}
					}
				}
			} catch (IOException ex) {
				str = null;
				closeStream();
				System.out.println(new StringBuffer().append("read str error: ").append(ex).toString());
			}
		}
		return str;
	}
}
