import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CardGame
{
	public static GameScreen screen;
	private static Object[] valueTable;
	private static int entryCount;
	private static int[] capacities;
	private static int[] columnWidths;
	private static int[] rowOffsets;
	private static int[] cardStates;
	private static int[] pendingIds;
	private static int pendingCount;
	private static int[] flushIds;
	public static int focusIndex;
	private static int nestingDepth;
	private static boolean isLoadingPaused;
	public static Thread gameThread;
	private static Command softKeyCommand;
	public static int[] cardIndexes;
	public static int animStep;
	public static boolean isDebug;
	private static Font debugFont;
	public static int[] columnSpacing;
	public static int itemCount;
	public static char[][] cardNames;
	public static boolean hinting;
	public static boolean isDirty;

	public static int frameCount;
	public static int gameState;
	public static int stateTimer;
	public static int screenWidth;
	public static int screenHeight;
	public static int barLength;
	public static long lastTickTime;
	public static String appName;
	public static String appVersion;
	public static char[] titleChars;
	public static char[] messageChars;
	public static char[] footerChars;
	public static String statusText;
	public static boolean isPaused;
	public static String errorText;
	public static int keyCode;
	public static int keyState;
	public static int pressedKeys;
	public static int flagBits;
	public static int menuIndex;
	public static int menuCount;
	public static int[] menuItems;
	public static int offsetX;
	public static int offsetY;
	public static boolean animating2;
	public static char[] backgroundChars;
	public static boolean soundOn;
	public static int bidAmount;
	public static int cardHeight;
	public static int cardGap;
	public static int itemWidth;
	public static int fadeLevel;
	public static boolean isCentered;
	public static int cursorPos;
	public static int panelHeight;
	public static int blinkTimer;
	public static int lastProgress;
	public static int lives;
	public static int bonus;
	public static int moveCount;
	public static int chipTotal;
	public static int cursorX;
	public static int bonusCount;
	public static int unlockFlags;
	private static int[] columnX;
	private static byte[] resourceBuffer;

	// Integrity values compared against SplashCanvas.keys before each method runs.
	public static int checkKey0 = 60565;
	public static int checkKey1 = 56639;
	public static int checkKey2 = 53923;
	public static int checkKey3 = 37593;
	public static int checkKey4 = 39147;
	public static int checkKey5 = 42221;
	public static int checkKey6 = 27031;
	public static int checkKey7 = 9911;

	private static void paintHud(Graphics g)
	{
		if (checkKey4 != SplashCanvas.keys[4]) return;
		int hintTextY = moveCount;
		int hintTextW = itemWidth;
		if (hinting)
		{
			CardTable.drawFrame(g, bonus - 3, moveCount - 3, itemWidth + 6 + 2 - 1, fadeLevel + 6 + 2 - 1, backgroundChars);

			if (backgroundChars != null)
				hintTextY += getAscent() * 2;
		}

		if (cardHeight > 0)
			hintTextW -= 5;

		drawLabel(g, bonus, hintTextY, hintTextW, isCentered, CardTable.primaryFont, bidAmount * cardGap, cardGap);

		if (cardHeight > 0)
		{
			int sbX = bonus;
			int sbW = hintTextW;
			int sbY = hintTextY + 4;
			int sbH = cardGap * getAscent() - getLineHeight() - 8;

			int thumbH = sbH / (cardHeight + 1);
			int thumbY = sbY + (sbH - thumbH) * bidAmount / cardHeight;

			g.setColor(0x8691b2);
			g.fillRect(sbX + sbW + 2, thumbY, 3, thumbH);
			fillDiamond(g, sbX + sbW + 2 + 1, sbY - 2 - 2, 2, (bidAmount > 0) ? 0x586088 : 0x8691b2);
			fillDiamond(g, sbX + sbW + 2 + 1, sbY + sbH - 1 + 2 + 2, -2, (bidAmount < cardHeight) ? 0x586088 : 0x8691b2);
		}

		if (cursorPos != 0)
		{
			int cy = moveCount + fadeLevel - getAscent();
			if (cursorPos == 3)
			{
				int pbX = screenWidth / 4;
				int pbW = barLength;
				int pbY = cy - getAscent() / 4;
				int pbH = getAscent() / 2;

				g.setColor(0x444444);
				g.drawRect(pbX - 1, pbY - 1, pbW + 1, pbH + 1);
				g.setColor(0xacb3c8);
				g.fillRect(pbX, pbY, pbW * lastProgress / lives, pbH);

				return;
			}

			int iy = cy - CardTable.tickImagesC[0].height / 2;

			switch (cursorPos)
			{
				case 1:
					CardTable.drawAnimatedFrame(g, CardTable.tickImagesC, barLength, iy, 17, blinkTimer);
					break;
				case 2:
					CardTable.drawAnimatedFrame(g, CardTable.tickImagesA, (screenWidth - 16) / 2, iy, 24, (panelHeight == 0) ? blinkTimer : 0);
					CardTable.drawAnimatedFrame(g, CardTable.tickImagesB, (screenWidth + 16) / 2, iy, 20, (panelHeight == 1) ? blinkTimer : 0);
					break;
			}
		}
	}

	private static void tickInput(int dt)
	{
		if (checkKey0 != SplashCanvas.keys[0]) return;
		blinkTimer += dt;

		if ((flagBits & 0x100) != 0 && bidAmount > 0) bidAmount--;
		if ((flagBits & 0x80) != 0 && bidAmount < cardHeight) bidAmount++;

		if ((flagBits & 0x60) != 0 && cursorPos == 2)
		{
			panelHeight = 1 - panelHeight;
			blinkTimer = 500;
		}

		if (soundOn && ((flagBits & 0x400010) != 0 || ((flagBits & 0x2200000) != 0 && focusIndex != 2)))
		{
			animating2 = false;
			selectPile(4);
		}
	}

	private static int getCost(int idx)
	{
		if (checkKey4 != SplashCanvas.keys[4]) return 0;
		final String costs = "\0\0\u0001\u0001\u0001\u0001\u0001";
		return 2000 * costs.charAt(idx);
	}

	private static boolean isUnlocked(int idx)
	{
		if (checkKey1 != SplashCanvas.keys[1]) return false;
		return (unlockFlags & (1 << idx)) != 0;
	}

	private static void unlock(int idx)
	{
		if (checkKey2 != SplashCanvas.keys[2]) return;
		chipTotal -= getCost(idx);
		unlockFlags |= 1 << idx;
	}

	private static void resetStats()
	{
		if (checkKey5 != SplashCanvas.keys[5]) return;
		chipTotal = 0;
		cursorX = 0;
		bonusCount = 0;
		unlockFlags = (1 << 0) | (1 << 1);
	}

	private static void readStats(DataInputStream input) throws IOException
	{
		if (checkKey6 != SplashCanvas.keys[6]) return;
		chipTotal = input.readInt();
		cursorX = input.readUnsignedShort();
		bonusCount = input.readUnsignedShort();
		unlockFlags = input.readUnsignedShort();
	}

	private static void writeStats(DataOutputStream output) throws IOException
	{
		if (checkKey3 != SplashCanvas.keys[3]) return;
		output.writeInt(chipTotal);
		output.writeShort(cursorX);
		output.writeShort(bonusCount);
		output.writeShort(unlockFlags);
	}

	private static int defaultResourceBank;

	public static void setDefaultBank(int bank)
	{
		if (checkKey2 != SplashCanvas.keys[2]) return;
		defaultResourceBank = bank;
	}

	private static void resetPending()
	{
		if (checkKey2 != SplashCanvas.keys[2]) return;
		for (int i = 0; i < 3; i++)
		{
			rowOffsets[i] = 0;
			capacities[i] = 0;
		}

		addProgress(0, 0);
	}

	private static void setCapacity(int index, int capacity)
	{
		if (checkKey6 != SplashCanvas.keys[6]) return;
		capacities[index] = capacity;
		rowOffsets[index] = 0;
	}

	private static void addProgress(int index, int delta)
	{
		if (checkKey1 != SplashCanvas.keys[1]) return;
		rowOffsets[index] += delta;

		int a = 0, b = 0;
		for (int i = 0; i < 3; i++)
		{
			if (capacities[i] > 0)
				a += rowOffsets[i] * columnWidths[i] / capacities[i];

			b += columnWidths[i];
		}

		cardStates[0] = a;
		cardStates[1] = b;
	}

	private static void completeProgress(int index)
	{
		if (checkKey3 != SplashCanvas.keys[3]) return;
		addProgress(index, capacities[index] - rowOffsets[index]);
	}

	private static void releaseEntry(int id)
	{
		if (checkKey5 != SplashCanvas.keys[5]) return;
		if ((id & (1 << 30)) != 0) return;
		freeEntry(id);
	}

	private static void freeEntry(int id)
	{
		if (checkKey4 != SplashCanvas.keys[4]) return;
		int type = getEntryType(id);
		if (type == (5 << 24))
			loadIntArray(id);

		int foundIndex = binarySearchMasked(columnX, id, (1 << 15) - 1, entryCount);
		if (foundIndex < 0) return;

		Object old = valueTable[foundIndex];
		valueTable[foundIndex] = null;
		columnX[foundIndex] = (1 << 31) - 1;
		sortEntries(columnX, valueTable, (1 << 15) - 1, foundIndex, entryCount);
		entryCount--;

		growTables();

		switch (type)
		{
			case (5 << 24):
				int[] ids = (int[])old;
				for (int i = 0; i < ids.length; i++)
					freeEntry(ids[i]);
				break;
		}
	}

	private static Object findEntry(int id)
	{
		if (checkKey5 != SplashCanvas.keys[5]) return null;
		final int searchKey = (1 << 15) - 1;
		int foundIndex = binarySearchMasked(columnX, id, searchKey, entryCount);
		if (foundIndex < 0) return null;

		return valueTable[foundIndex];
	}

	private static void putEntry(int id, Object value)
	{
		if (checkKey4 != SplashCanvas.keys[4]) return;
		final int searchKey = (1 << 15) - 1;
		int foundIndex = binarySearchMasked(columnX, id, searchKey, entryCount);

		if (foundIndex < 0)
		{
			valueTable[entryCount] = value;
			columnX[entryCount] = (short)getEntryId(id);

			sortEntries(columnX, valueTable, (1 << 15) - 1, entryCount, ++entryCount);
			growTables();
		}
		else
		{
			valueTable[foundIndex] = value;
		}
	}

	private static void growTables()
	{
		if (checkKey3 != SplashCanvas.keys[3]) return;
		int cap = valueTable.length, olc = cap;
		int olh = olc >> 1;
		if (entryCount >= cap) cap <<= 1;
		else if (entryCount < olh) cap = olh;

		if (cap == olc) return;
		final int MIN_CAPACITY = 1 << 3;

		if (cap < MIN_CAPACITY) return;
		int[] ids = new int[cap];
		System.arraycopy(columnX, 0, ids, 0, entryCount);
		columnX = ids;
		Object[] oas = new Object[cap];
		System.arraycopy(valueTable, 0, oas, 0, entryCount);
		valueTable = oas;
	}

	private static void sortEntries(int[] ids, Object[] oas, int search, int key, int sz)
	{
		if (checkKey5 != SplashCanvas.keys[5]) return;
		int id;
		int pos;
		Object ot;
		for (int i = key; i < sz; i++)
		{
			id = ids[i];
			ot = oas[i];
			key = id & search;

			for (pos = i; pos > 0; pos--)
			{
				if ((ids[pos - 1] & search) > key)
				{
					ids[pos] = ids[pos - 1];
					oas[pos] = oas[pos - 1];
				}
				else
				{
					break;
				}
			}

			ids[pos] = id;
			oas[pos] = ot;
		}
	}

	private static int[] sortUnique(int[] ids, int search)
	{
		if (checkKey6 != SplashCanvas.keys[6]) return null;
		sortByMask(ids, 0, ids.length - 1, search);

		int length = ids.length;
		int pos = 0;
		for (int i = 1; i < length; i++)
		{
			if (ids[i] != ids[pos])
				ids[++pos] = ids[i];
		}

		pos++;

		int[] unique = new int[pos];
		System.arraycopy(ids, 0, unique, 0, pos);
		return unique;
	}

	private static int[] removeFreed(int[] ids)
	{
		if (checkKey0 != SplashCanvas.keys[0]) return null;
		int length = ids.length;
		int count = length;
		for (int i = 0; i < length; i++)
		{
			if (findEntry(ids[i]) != null)
			{
				ids[i] = 0;
				count--;
			}
		}

		if (count == length)
			return ids;
		else if (count == 0)
			return null;

		int[] d = new int[count];
		int pos = -1;
		for (int i = 0; i < length; i++)
		{
			if (ids[i] != 0)
				d[++pos] = ids[i];
		}

		return d;
	}

	private static byte[] loadBytesCached(int id)
	{
		if (checkKey0 != SplashCanvas.keys[0]) return null;
		return loadBytes(id, true);
	}

	private static byte[] loadBytes(int id, boolean cache)
	{
		if (checkKey3 != SplashCanvas.keys[3]) return null;
		if (id == 32767 || id == 0) return null;
		byte[] d;

		Object entry = (cache) ? findEntry(id) : null;

		if (entry != null)
		{
			d = (byte[])entry;
		}
		else
		{
			d = loadPacked(id);
			if (d == null)
			{
				openHelp();
				byte[] temp = new byte[512];
				InputStream is = openResource(id);
				ByteArrayOutputStream baos = new ByteArrayOutputStream(256);

				try
				{
					int length;
					while ((length = is.read(temp)) > 0)
						baos.write(temp, 0, length);

					is.close();
					baos.close();
					d = baos.toByteArray();
				}
				catch (IOException ioe)
				{
					throw new RuntimeException();
				}
			}
		}

		return d;
	}

	public static InputStream openStream(int id)
	{
		if (checkKey3 != SplashCanvas.keys[3]) return null;
		if (id == 32767 || id == 0) return null;

		Object entry = findEntry(id);
		byte[] data = (entry != null) ? (byte[])entry : loadPacked(id);
		InputStream stream = (data == null) ? (openResource(id)) : (new ByteArrayInputStream(data));

		return stream;
	}

	private static InputStream openResource(int id)
	{
		if (checkKey4 != SplashCanvas.keys[4]) return null;
		openHelp();

		return "/".getClass().getResourceAsStream("/" + Integer.toHexString(getEntryId(id)));
	}

	private static byte[] loadPacked(int id)
	{
		if (checkKey3 != SplashCanvas.keys[3]) return null;
		byte[] data = null;

		if ((id & (1 << 29)) != 0)
		{
			loadSegment(new int[]{id}, 0);
			data = (byte[])findEntry(id);
		}

		return data;
	}

	private static int[] loadIntArray(int id)
	{
		if (checkKey1 != SplashCanvas.keys[1]) return null;
		if (id == 32767 || id == 0) return null;
		Object entry = findEntry(id);
		if (entry != null) return (int[])entry;

		DataInputStream dis;
		int[] ids;
		int length;

		try
		{
			dis = new DataInputStream(openStream(id));
			length = dis.readUnsignedShort();
			ids = readIntArray(dis, length);

			dis.close();
		}
		catch (IOException ioe)
		{
			throw new RuntimeException();
		}

		putEntry(id, ids);
		return flattenIntArrays(ids, 0, length);
	}

	private static int[] flattenIntArrays(int[] ids, int offset, int length)
	{
		if (checkKey4 != SplashCanvas.keys[4]) return null;
		boolean topLevel = nestingDepth++ == 0;
		int total = length - offset;
		int pos = 0;
		int id;
		int[] temp = new int[total];

		Vector v = new Vector(total);
		for (; offset < length; offset++)
		{
			id = ids[offset];

			switch (getEntryType(id))
			{
				case (5 << 24):
				{
					int[] nested = loadIntArray(id);
					v.addElement(nested);
					total += nested.length - 1;
					id = 0;
					break;
				}
				case (6 << 24):
					id = 0;
					break;
			}

			temp[pos] = id;

			if (topLevel)
				addProgress(0, 1);

			pos++;
		}

		v.addElement(temp);

		pos = 0;
		ids = new int[total];
		for (int i = 0; i < v.size(); i++)
		{
			temp = (int[])v.elementAt(i);
			for (int j = 0; j < temp.length; j++)
			{
				if (temp[j] != 0)
					ids[pos++] = temp[j];
			}
		}

		nestingDepth--;
		return ids;
	}

	// Reads the bank file holding ids[pos] and caches each consecutive requested entry found in it;
	// returns the index of the first id not loaded.
	private static int loadSegment(int[] ids, int pos)
	{
		if (checkKey7 != SplashCanvas.keys[7]) return 0;
		int i = pos;
		final int length = ids.length;
		int resBank = (ids[pos] & (0xFF << 16)) >> 16;
		if (resBank == 255)
			resBank = defaultResourceBank;

		DataInputStream dis = new DataInputStream(openResource(resBank));
		try
		{
			int indexFlags = dis.readUnsignedShort();
			boolean compactedIndex = (indexFlags & (1 << 15)) != 0;
			int count = dis.readUnsignedShort();
			int[] indices = new int[count];
			int baseData = 0;
			int[] dataOffsets = new int[count + 1];

			if (compactedIndex)
				baseData = dis.readUnsignedShort();

			for (int j = 0; j < count; j++)
			{
				if (compactedIndex)
				{
					indices[j] = baseData + j;
				}
				else
				{
					indices[j] = dis.readUnsignedShort();
				}

				dataOffsets[j] = dis.readInt();
			}

			dataOffsets[count] = dis.readInt();

			byte[] data;
			int skip = 0;
			int blockSize;

			for (int j = 0; j < count && i < length; j++)
			{
				openHelp();
				blockSize = dataOffsets[j + 1] - dataOffsets[j];

				if (indices[j] == getEntryId(ids[i]))
				{
					if (skip > 0)
					{
						dis.skip(skip);
						skip = 0;
					}

					Object value = null;

					switch (getEntryType(ids[i]))
					{
						case (1 << 24):
							value = dis.readUTF().toCharArray();
							break;
						default:
							value = data = new byte[blockSize];
							dis.readFully(data);
							break;
					}

					putEntry(ids[i], value);
					i++;

					if (length > 1)
						addProgress(2, 1);
				}
				else
				{
					skip += blockSize;
				}
			}

			dis.close();
		}
		catch (IOException ioe)
		{
			throw new RuntimeException();
		}

		if (i == pos) throw new RuntimeException();

		return i;
	}

	private static int[] copyArray(int[] ids)
	{
		if (checkKey5 != SplashCanvas.keys[5]) return null;

		if (ids.length > 0)
		{
			setCapacity(1, 2);

			ids = sortUnique(ids, 0xFF7FFF);

			addProgress(1, 1);

			ids = removeFreed(ids);

			completeProgress(1);

			if (ids != null)
			{
				setCapacity(2, ids.length);

				for (int i = 0; i < ids.length; )
				{
					int id = ids[i];

					if ((id & (1 << 29)) != 0)
					{
						i = loadSegment(ids, i);
						continue;
					}

					putEntry(id, loadBytes(id, false));
					i++;
					addProgress(2, 1);
				}

				completeProgress(2);
			}
		}

		return ids;
	}

	public static char[] getChars(int id)
	{
		if (checkKey3 != SplashCanvas.keys[3]) return null;
		if (isDebug && (id & (1 << 29)) != 0 && (id & (0xFF << 16)) == (0xFF << 16))
			return String.valueOf(id).toString().toCharArray();

		if (id == 32767 || id == 0) return null;

		Object entry = findEntry(id);
		if (entry == null)
		{
			copyArray(new int[]{id});
			entry = findEntry(id);
		}

		return (char[])entry;
	}

	public static void registerId(int id)
	{
		if (checkKey0 != SplashCanvas.keys[0]) return;
		if (id == 32767 || id == 0) return;

		if (pendingIds == null)
		{
			pendingIds = new int[Math.max(1 << 3, pendingCount >> 1)];
			pendingCount = 0;
		}

		pendingIds[pendingCount] = id;
		pendingCount++;

		int length = pendingIds.length;

		if (pendingCount >= length)
		{
			int[] temp = new int[length << 1];
			System.arraycopy(pendingIds, 0, temp, 0, length);
			pendingIds = temp;
		}
	}

	public static void flushRegistered()
	{
		if (checkKey2 != SplashCanvas.keys[2]) return;
		resetPending();

		if (pendingIds == null) return;

		setCapacity(0, pendingCount);

		int[] ids = flattenIntArrays(pendingIds, 0, pendingCount);

		completeProgress(0);

		pendingCount = 0;

		flushIds = copyArray(ids);
	}

	public static void checkEndgame()
	{
		if (checkKey5 != SplashCanvas.keys[5]) return;
		if (flushIds != null)
		{
			for (int i = flushIds.length - 1; i >= 0; i--)
				releaseEntry(flushIds[i]);

			flushIds = null;
		}

	}

	private static void openHelp()
	{
		if (checkKey5 != SplashCanvas.keys[5]) return;
		while (isLoadingPaused)
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException ie)
			{
			}
	}

	private static void setLoading(boolean flag)
	{
		if (checkKey0 != SplashCanvas.keys[0]) return;
		isLoadingPaused = flag;
	}

	// The entry type is kept in bits 24-28 of an id.
	public static int getEntryType(int id)
	{
		if (checkKey0 != SplashCanvas.keys[0]) return 0;
		return id & 0x1f000000;
	}

	// The low 15 bits of an id name the resource.
	private static int getEntryId(int id)
	{
		if (checkKey4 != SplashCanvas.keys[4]) return 0;
		return id & ((1 << 15) - 1);
	}

	private static void setLineText(char[] src, int srcLen, char[] addendum, int spaceSz)
	{
		if (checkKey4 != SplashCanvas.keys[4]) return;
		int pos = 0;
		if (srcLen == -1)
			srcLen = charArrayLength(src);

		char[] d = cardNames[itemCount];
		System.arraycopy(src, 0, d, pos, srcLen);
		pos += srcLen;
		d[pos] = '\0';

		if (addendum != null)
		{
			int addendumLength = charArrayLength(addendum);

			for (int i = 0; i < 4; i++)
				d[pos++] = ' ';

			d[pos++] = '<';
			d[pos++] = ' ';
			System.arraycopy(addendum, 0, d, pos, addendumLength);
			pos += addendumLength;
			d[pos++] = ' ';
			d[pos++] = '>';
			d[pos] = '\0';
		}

		columnSpacing[itemCount++] = spaceSz;
	}
}
