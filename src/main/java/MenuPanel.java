/*
 * Keeps one on-screen panel in static fields and draws it with MIDP Graphics, either as a list of
 * rows with icons, a selection highlight and arrows for cut-off rows, or as text wrapped into
 * pages. initResources must run first, as the fonts, screen size and arrow strip come from it.
 * Lists are built with open and addItem and drawn by drawItems or drawItemsWithIcons; text is set
 * with setTextArea then setText, paged by scroll, and drawn by drawPlainText, paintTip or the
 * scrolling paint. Each setup calls reset, so only one list or text is held at a time.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuPanel
{
	/**
	 * Title-bar image drawn by drawTitle at the top left, or centered when hasIcon is set; reset
	 * clears it.
	 */
	private static Image icon = null;
	/**
	 * Title lines drawn by drawTitle; with more than one, they take turns in a vertical marquee
	 * inside the 30-pixel title bar.
	 */
	private static String[] marqueeLines = null;
	/**
	 * RGB colors picked by index: 6 is row text, 7 the selection bar, 5 and 9 the fill and border
	 * in drawFrame.
	 */
	private static int[] palette = {16711680, 65280, 255, 16776960, 65535, 16711935, 8947848, 16746564, 4491519, 4473924};
	/**
	 * Vertical strip of three equal frames; drawArrowUp shows the top frame and drawArrowDown a
	 * lower one.
	 */
	private static Image arrowImage = null;
	/**
	 * Row count kept by addItem; the draw loops stop here, not at the array length given to open.
	 */
	private static int itemCount = 0;
	/**
	 * Row that gets the highlight; -1 means none, and both list draws set -1 whenever called
	 * without showSelection, so setSelected must run again to bring it back.
	 */
	private static int selectedIndex = 0;
	/**
	 * Clock value in milliseconds at which the marquee cycle began; 0 means it starts on the next
	 * draw.
	 */
	private static long marqueeStartTime = 0L;
	/**
	 * Parallel per-row arrays sized by open: icon, wrapped lines and kind.
	 */
	private static Image[] itemIcons = null;
	private static String[][] itemLines = null;
	private static int[] itemKinds = null;
	/**
	 * Sets the row height together with the font; starts at 10 but reset makes it 16, so after
	 * reset a drawItems row is at least 18 pixels tall.
	 */
	private static int maxIconHeight = 10;
	/**
	 * Widest icon seen so far; row text starts after this column plus 16 pixels.
	 */
	private static int maxIconWidth = 0;
	/**
	 * Wrapped text as pages[page][line], built by setText; the draw methods read only
	 * pages[pageIndex].
	 */
	static String[][] pages = null;
	static int pageIndex = 0;
	/**
	 * Wrap width for setText, set by setLayout to the panel width less 8 pixels on each side; -1
	 * after reset.
	 */
	private static int textWidth = -1;
	private static int panelHeight = -1;
	private static int panelX = -1;
	private static int panelY = -1;
	private static int panelWidth = -1;
	/**
	 * 1 centers text on the panel middle, 0 left-aligns it after an 8-pixel margin or the icon
	 * column.
	 */
	private static int layoutMode = 0;
	/**
	 * -1 means the default white.
	 */
	private static int textColor = -1;
	public static Font titleFont = null;
	public static Font textFont = null;
	/**
	 * True only when setText produced more than one page; scroll and the page arrows act only
	 * then.
	 */
	private static boolean paged = false;
	/**
	 * Set when the last page is shown; single-page text sets it at once.
	 */
	private static boolean atEnd = false;
	/**
	 * 0 makes drawFrame skip its fill and border.
	 */
	private static int shadowMode = -1;
	/**
	 * Top of the text block in paint; setLayout starts it at the panel bottom and paint moves it
	 * up one pixel per call.
	 */
	private static int scrollY = 0;
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static boolean hasIcon = false;
	/**
	 * Ends paint's scroll; set by paint itself or by markScrollDone, cleared only by setLayout or
	 * by writing the field.
	 */
	static boolean scrollDone = false;
	
	/**
	 * Must run before any other method, since measuring, drawing and the clamps to the screen use
	 * what is set here. A failed arrow load is ignored, so the arrow methods need /arrow.png to be
	 * present.
	 */
	public static void initResources()
	{
		titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		textFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		screenWidth = GameMIDlet.screenWidth;
		screenHeight = GameMIDlet.screenHeight;
		try
		{
			arrowImage = Image.createImage("/arrow.png");
		}
		catch (Exception ignore) {}
	}
	
	/**
	 * Starts a list of count rows: clears the old panel, allocates the row arrays and sets the
	 * rectangle, where a width or height of -1 means the full screen. The width is then cut so the
	 * panel ends at the screen's right edge; for example x 20 and width -1 on a 176-wide screen
	 * give 156.
	 */
	public static void open(int count, Image image, int ignored, int layout, int x, int y, int width, int height)
	{
		itemCount = 0;
		reset();
		itemIcons = new Image[count];
		itemLines = new String[count][];
		itemKinds = new int[count];
		panelX = x;
		panelY = y;
		panelWidth = width;
		if (panelWidth == -1) {
			panelWidth = screenWidth;
		}
		panelWidth = Math.min(panelWidth, screenWidth - panelX);
		panelHeight = Math.min(panelHeight, screenHeight - panelY);
		panelHeight = height;
		if (panelHeight == -1) {
			panelHeight = screenHeight;
		}
		layoutMode = layout;
		// Makes the title marquee start again from its first line on the next draw.
		marqueeStartTime = 0L;
	}
	
	/**
	 * Must precede setText, since setLayout derives the wrap width and the scroll start from this
	 * rectangle.
	 */
	public static void setTextArea(int x, int y, int width, int height, int shadow, int layout, int color)
	{
		reset();
		setLayout(x, y, width, height, shadow, layout);
		textColor = color;
	}
	
	/**
	 * Rows must be added in index order from 0: itemCount grows by one only when index is past it,
	 * so adding index 3 to an empty list gives a count of 1. Each row wraps to the panel width
	 * less 16 and the widest icon seen so far, so earlier rows keep a wider wrap if a wider icon
	 * comes later. Example: panel 176 wide and widest icon 16 give a wrap width of 144.
	 */
	public static void addItem(int index, Image image, String text, int kind)
	{
		if (image != null)
		{
			maxIconHeight = Math.max(maxIconHeight, image.getHeight());
			maxIconWidth = Math.max(maxIconWidth, image.getWidth());
		}
		if (index + 1 > itemCount) {
			++itemCount;
		}
		itemIcons[index] = image;
		itemLines[index] = wrapText(text, panelWidth - 16 - maxIconWidth, textFont);
		itemKinds[index] = kind;
	}
	
	/**
	 * Wraps text into pages of as many lines as fit: 8 pixels of padding, and 24 more for a
	 * footer, come off the panel height first. Example: a 100-pixel panel with a footer leaves 68,
	 * which with a 14-pixel font gives 4 lines per page.
	 */
	public static void setText(String text, boolean withFooter)
	{
		// textWidth is -1 after reset, so setTextArea must run first to set the wrap width.
		int availableHeight = panelHeight - 8;
		if (withFooter) {
			availableHeight -= 24;
		}
		pages = wrapTextLines(text, availableHeight / textFont.getHeight(), textWidth, textFont);
		if (pages.length > 1)
		{
			paged = true;
			pageIndex = 0;
		}
		else
		{
			// Single-page text is at its end at once, and paged stays false, so scroll does
			// nothing.
			atEnd = true;
		}
	}
	
	/**
	 * Wraps with no line limit, so only \p markers in the text start a new page.
	 */
	public static void setText(String text)
	{
		pages = wrapTextLines(text, -1, textWidth, textFont);
		if (pages.length > 1)
		{
			paged = true;
			pageIndex = 0;
		}
		else
		{
			atEnd = true;
		}
	}
	
	/**
	 * Moves by delta pages, clamped to the first and last page: with 3 pages, index 2 plus 1 stays
	 * at 2. atEnd follows whether the clamped index is the last page, so scrolling back clears it.
	 */
	public static void scroll(int delta)
	{
		if (paged)
		{
			pageIndex += delta;
			pageIndex = Math.max(0, pageIndex);
			pageIndex = Math.min(pages.length - 1, pageIndex);
			atEnd = pageIndex == pages.length - 1;
		}
	}
	
	/**
	 * Unlike isAtEnd, false for single-page text, which never sets paged.
	 */
	public static boolean isOnLastPage()
	{
		if (paged) {
			return pageIndex == pages.length - 1;
		}
		return false;
	}
	
	public static boolean isAtEnd()
	{
		return atEnd;
	}
	
	/**
	 * Returns the text before the first full-width colon in the current page's first line, or null
	 * when there is none or it starts the line. The current page must have at least one line.
	 */
	public static String getSpeakerName()
	{
		String name = null;
		int colon = pages[pageIndex][0].indexOf("\uff1a");
		if (colon > 0) {
			name = pages[pageIndex][0].substring(0, colon);
		}
		return name;
	}
	
	/**
	 * Clamps the rectangle to the screen from its corner, derives the wrap width, and puts the
	 * scroll start at the panel's bottom edge with scrollDone cleared, so paint scrolls in from
	 * there.
	 */
	private static void setLayout(int x, int y, int width, int height, int shadow, int layout)
	{
		panelX = x;
		panelY = y;
		panelWidth = width;
		panelHeight = height;
		shadowMode = shadow;
		layoutMode = layout;
		panelWidth = Math.min(panelWidth, screenWidth - panelX);
		panelHeight = Math.min(panelHeight, screenHeight - panelY);
		textWidth = panelWidth - 16;
		scrollY = panelY + panelHeight;
		scrollDone = false;
	}
	
	/**
	 * Clears list, text and panel fields before a new setup; marqueeStartTime, layoutMode, hasIcon
	 * and scrollY keep their values.
	 */
	private static void reset()
	{
		icon = null;
		marqueeLines = null;
		atEnd = false;
		pageIndex = 0;
		itemCount = 0;
		selectedIndex = 0;
		itemIcons = null;
		itemLines = null;
		itemKinds = null;
		maxIconHeight = 16;
		maxIconWidth = 0;
		atEnd = false;
		pageIndex = 0;
		pages = null;
		textWidth = -1;
		panelX = -1;
		panelY = -1;
		panelWidth = -1;
		panelHeight = -1;
		shadowMode = -1;
		textColor = -1;
		paged = false;
	}
	
	/**
	 * Not bounds-checked; an index with no row highlights nothing.
	 */
	public static void setSelected(int index)
	{
		selectedIndex = index;
	}
	
	/**
	 * Draws the title and the list, scrolled so the selected row sits near the middle, with arrows
	 * when rows are cut off. A first pass sums row heights to find the selected row's offset, and
	 * a second draws each line only when it lies wholly inside the list window. panelY and
	 * panelHeight are changed in place to clear the 30-pixel title bar and keep 10 pixels free at
	 * the bottom, so later draws see the adjusted rectangle.
	 */
	public static void drawItems(Graphics g, boolean showSelection, Image highlight)
	{
		drawTitle(g);
		if (!showSelection) {
			selectedIndex = -1;
		}
		// A row's first line takes rowHeight; each further wrapped line adds one font height.
		int rowHeight = Math.max(textFont.getHeight(), maxIconHeight + 2);
		g.setFont(textFont);
		int textX = panelX + 16 + maxIconWidth;
		int iconX = panelX + 8;
		if (layoutMode == 1) {
			textX = panelX + (panelWidth >> 1);
		}
		panelY = Math.max(panelY, 30);
		if (hasIcon) {
			panelY = Math.max(panelY, icon.getHeight());
		}
		// The list starts 20 pixels below the panel top, and 40 pixels of height are kept for the
		// arrows.
		int listTop = panelY + 12 + 8;
		panelHeight = Math.min(screenHeight - (panelY + 10), panelHeight);
		int listHeight = panelHeight - 40;
		int visibleRows = listHeight / rowHeight;
		// Rows shown above the selection: (visibleRows - 1) / 2 through the shift.
		int halfRows = visibleRows - 1 >> 1;
		int iconOffsetY = rowHeight - maxIconHeight >> 1;
		int textOffsetY = rowHeight - textFont.getHeight() >> 1;
		// Stays rowHeight when no row is selected, which after clamping shows the list from its
		// top unless fewer than three rows fit.
		int selectedOffset = rowHeight;
		int totalHeight = 0;
		for (int item = 0; item < itemCount; ++item)
		{
			String[] lines = itemLines[item];
			if (item == selectedIndex) {
				selectedOffset = totalHeight;
			}
			totalHeight += rowHeight + textFont.getHeight() * (lines.length - 1);
		}
		// Example: rowHeight 20 and listHeight 100 give 5 visible rows and 2 above the selection;
		// selecting row 6 of 10 single-line rows gives 120 - 40 = 80, under the maximum of 200 -
		// 100, so row 6 lands in the middle slot at listTop + 40.
		int scrollOffset = selectedOffset - halfRows * rowHeight;
		int moreAbove = 0;
		int moreBelow = 0;
		// The clamp keeps the scroll between the top and the point where the last row meets the
		// window bottom; a list shorter than the window gives a negative maximum, which becomes 0.
		int y = listTop - Math.max(0, Math.min(scrollOffset, totalHeight - visibleRows * rowHeight));
		for (int item = 0; item < itemCount; ++item)
		{
			String[] lines = itemLines[item];
			if (item == selectedIndex) {
				// Without a highlight image a bar 35 pixels in from each screen side marks the
				// row; otherwise the image is centered on the row's full multi-line height.
				if (highlight == null)
				{
					g.setColor(palette[7]);
					g.fillRect(35, y, screenWidth - 70, rowHeight + textFont.getHeight() * (lines.length - 1));
				}
				else
				{
					g.drawImage(highlight, screenWidth - highlight.getWidth() >> 1, y + (rowHeight + textFont.getHeight() * (lines.length - 1) >> 1) - (highlight.getHeight() >> 1), 20);
				}
			}
			// Kind 2 rows keep the normal color when selected; other selected rows turn white, as
			// setColor ignores the top byte of -1.
			if (itemKinds[item] == 2)
			{
				g.setColor(palette[6]);
			}
			else
			{
				g.setColor(palette[6]);
				if (item == selectedIndex) {
					g.setColor(-1);
				}
			}
			// 17 is HCENTER|TOP and 20 is LEFT|TOP, so any layoutMode other than 0 centers on
			// textX.
			int anchor = 17;
			if (layoutMode == 0) {
				anchor = 20;
			}
			for (int line = 0; line < lines.length; ++line)
			{
				// A line not wholly inside the window is skipped and marks an arrow: above when
				// its row comes before the selection, otherwise below, so with no selection every
				// hidden line counts as below.
				if ((y < listTop) || (y + rowHeight > listTop + listHeight))
					{
					if (item < selectedIndex) {
						moreAbove = 1;
					} else {
						moreBelow = 1;
					}
				}
				else
				{
					if ((itemIcons[item] != null) && (line == 0))
					{
						int iconShift = 0;
						// Centered text has no fixed column, so the icon moves with half the row's
						// widest line; with panelX 0 an icon maxIconWidth wide ends where the
						// centered line begins.
						if (layoutMode == 1)
						{
							int widest = 0;
							for (int l = 0; l < lines.length; ++l) {
								widest = Math.max(widest, textFont.stringWidth(lines[l]));
							}
							iconShift = textX - (maxIconWidth + 8 + (widest >> 1));
						}
						g.drawImage(itemIcons[item], iconX + iconShift, y + iconOffsetY, 20);
					}
					g.drawString(lines[line], textX, y + textOffsetY, anchor);
				}
				// Only lines after the first advance by a font height here; rowHeight is added
				// once after the loop.
				if (line < lines.length - 1) {
					y += textFont.getHeight();
				}
			}
			y += rowHeight;
		}
		if (moreAbove != 0) {
			// Both arrows are centered on the panel, the up one 8 pixels below its top and the
			// down one 20 pixels above its bottom.
			drawArrowUp(g, panelX + panelWidth / 2 - 6, panelY + 8, true);
		}
		if (moreBelow != 0) {
			drawArrowDown(g, panelX + panelWidth / 2 - 6, panelY + panelHeight - 12 - 8, false);
		}
	}
	
	/**
	 * Same layout as drawItems, with one more pixel under the tallest icon and the list 4 pixels
	 * higher, but each line can come from labelStrip, an image of rows equal frames stacked
	 * vertically, instead of text. With a strip and a highlight image, the highlight is drawn
	 * twice, 30 pixels in from each screen edge. animateArrows makes the arrows bob outward.
	 */
	public static void drawItemsWithIcons(Graphics g, Image labelStrip, int rows, boolean showSelection, boolean animateArrows, Image highlight)
	{
		drawTitle(g);
		if (!showSelection) {
			selectedIndex = -1;
		}
		int rowHeight = Math.max(textFont.getHeight(), maxIconHeight + 3);
		g.setFont(textFont);
		int textX = panelX + 16 + maxIconWidth;
		int iconX = panelX + 8;
		if (layoutMode == 1) {
			textX = panelX + (panelWidth >> 1);
		}
		panelY = Math.max(panelY, 30);
		if (hasIcon) {
			panelY = Math.max(panelY, icon.getHeight());
		}
		int listTop = panelY + 12 + 4;
		panelHeight = Math.min(GameMIDlet.screenHeight - (panelY + 10), panelHeight);
		int listHeight = panelHeight - 40;
		int visibleRows = listHeight / rowHeight;
		int halfRows = visibleRows - 1 >> 1;
		int iconOffsetY = rowHeight - maxIconHeight >> 1;
		int textOffsetY = rowHeight - textFont.getHeight() >> 1;
		int selectedOffset = rowHeight;
		int totalHeight = 0;
		for (int item = 0; item < itemCount; ++item)
		{
			String[] lines = itemLines[item];
			if (item == selectedIndex) {
				selectedOffset = totalHeight;
			}
			totalHeight += rowHeight + textFont.getHeight() * (lines.length - 1);
		}
		int scrollOffset = selectedOffset - halfRows * rowHeight;
		int moreAbove = 0;
		int moreBelow = 0;
		int y = listTop - Math.max(0, Math.min(scrollOffset, totalHeight - visibleRows * rowHeight));
		for (int item = 0; item < itemCount; ++item)
		{
			String[] lines = itemLines[item];
			if (item == selectedIndex) {
				if (highlight == null)
				{
					g.setColor(palette[7]);
					g.fillRect(35, y, GameMIDlet.screenWidth - 70, rowHeight + textFont.getHeight() * (lines.length - 1));
				}
				else if (labelStrip == null)
				{
					g.drawImage(highlight, GameMIDlet.screenWidth - highlight.getWidth() >> 1, -4 + y + (rowHeight + textFont.getHeight() * (lines.length - 1) >> 1) - (highlight.getHeight() >> 1), 20);
				}
				else
				{
					// Each label resets its clip; this reset frees the highlight from the clip the caller left.
					g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
					// Centered on the row using one strip frame's height in place of the text
					// height, and raised 7 pixels.
					g.drawImage(highlight, 30, -7 + y + (rowHeight + labelStrip.getHeight() / rows >> 1) - (highlight.getHeight() >> 1), 20);
					g.drawImage(highlight, GameMIDlet.screenWidth - 30 - highlight.getWidth(), -7 + y + (rowHeight + labelStrip.getHeight() / rows >> 1) - (highlight.getHeight() >> 1), 20);
				}
			}
			if (itemKinds[item] == 2)
			{
				g.setColor(palette[6]);
			}
			else
			{
				g.setColor(palette[6]);
				if (item == selectedIndex) {
					g.setColor(-1);
				}
			}
			int anchor = 17;
			if (layoutMode == 0) {
				anchor = 20;
			}
			for (int line = 0; line < lines.length; ++line)
			{
				if ((y < listTop) || (y + rowHeight > listTop + listHeight))
					{
					if (item < selectedIndex) {
						moreAbove = 1;
					} else {
						moreBelow = 1;
					}
				}
				else
				{
					if ((itemIcons[item] != null) && (line == 0))
					{
						int iconShift = 0;
						if (layoutMode == 1)
						{
							int widest = 0;
							for (int l = 0; l < lines.length; ++l) {
								widest = Math.max(widest, textFont.stringWidth(lines[l]));
							}
							iconShift = textX - (maxIconWidth + 8 + (widest >> 1));
						}
						g.drawImage(itemIcons[item], iconX + iconShift, y + iconOffsetY, 20);
					}
					if (labelStrip == null)
					{
						g.drawString(lines[line], textX, y + textOffsetY, anchor);
					}
					else
					{
						// the label is one row of the image strip
						int stripWidth = labelStrip.getWidth();
						int frameHeight = labelStrip.getHeight() / rows;
						// Left-aligned labels take the frame of their line number; centered ones
						// take the frame GameMenu.visibleItems gives for the row. The clip shows
						// one frame and the strip is shifted up by index times frameHeight: with
						// 20-pixel frames, index 3 draws the strip 60 pixels higher so its fourth
						// frame fills the clip.
						if (anchor == 20)
						{
							g.setClip(textX, y + textOffsetY, stripWidth, frameHeight);
							g.drawImage(labelStrip, textX, y + textOffsetY - line * frameHeight, anchor);
						}
						if (anchor == 17)
						{
							g.setClip(textX - (stripWidth >> 1), y + textOffsetY, stripWidth, frameHeight);
							g.drawImage(labelStrip, textX, y + textOffsetY - GameMenu.visibleItems[item] * frameHeight, anchor);
						}
						// Reset after each label so later rows and the arrows are not cut to that
						// frame.
						g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
					}
				}
				if (line < lines.length - 1) {
					y += textFont.getHeight();
				}
			}
			y += rowHeight;
		}
		int bob = 0;
		if (animateArrows) {
			// Steps 0, 0, 1, 1, 2, 2 over six frames, moving the up arrow up and the down arrow
			// down by that many pixels.
			bob = GameMIDlet.frameCount % 6 / 2;
		}
		if (moreAbove != 0) {
			drawArrowUp(g, panelX + panelWidth / 2 - 6, panelY + 8 - bob, true);
		}
		if (moreBelow != 0) {
			drawArrowDown(g, panelX + panelWidth / 2 - 6, panelY + panelHeight - 12 - 8 + bob, false);
		}
	}
	
	/**
	 * Title, then the current page with no arrows.
	 */
	private static void drawAll(Graphics g)
	{
		drawTitle(g);
		drawPlainText(g, false, false);
	}
	
	/**
	 * Unless shadowMode is 0, fills and outlines the panel before drawing the current page without
	 * arrows.
	 */
	private static void drawFrame(Graphics g)
	{
		int right = panelX + panelWidth;
		int bottom = panelY + panelHeight;
		g.setClip(panelX, panelY, right, bottom);
		if (shadowMode != 0)
		{
			g.setColor(palette[5]);
			g.fillRect(panelX, panelY, panelWidth, panelHeight);
			g.setColor(palette[9]);
			g.drawLine(panelX, panelY, right, panelY);
			g.drawLine(right, panelY, right, bottom);
			g.drawLine(panelX, bottom, right, bottom);
			g.drawLine(panelX, panelY, panelX, bottom);
		}
		drawPlainText(g, true, false);
	}
	
	/**
	 * Draws the icon and title lines in a 30-pixel bar at the screen top; textOffset centers the
	 * title font in that bar and also serves as the left margin.
	 */
	private static void drawTitle(Graphics g)
	{
		int textOffset = 30 - titleFont.getHeight() >> 1;
		int textX = textOffset;
		int textY = 0;
		if (icon != null) {
			if (hasIcon) {
				g.drawImage(icon, screenWidth / 2 - icon.getWidth() / 2, 1, 20);
			} else {
				g.drawImage(icon, 1, 1, 20);
			}
		}
		String current;
		if (marqueeLines != null)
		{
			g.setColor(0);
			g.setFont(titleFont);
			if (marqueeLines.length > 1)
			{
				// The start time is taken on the first draw and cleared by open() but not by
				// reset(), so setTextArea continues the earlier cycle.
				if (marqueeStartTime == 0L) {
					marqueeStartTime = System.currentTimeMillis();
				}
				// each line stays 1000 ms, then scrolls out for 500 ms
				int elapsed = (int)(System.currentTimeMillis() - marqueeStartTime) % ((1000 + 500) * marqueeLines.length + 500);
				int lineIndex = elapsed / (1000 + 500);
				int phase = elapsed % (1000 + 500);
				// phase is negative during the 1000 ms still time and runs 0 to 499 during the
				// slide.
				if (lineIndex < marqueeLines.length) {
					phase -= 1000;
				} else {
					lineIndex = -1;
				}
				// The clip keeps sliding lines inside the 30-pixel bar; the old clip is saved and
				// restored so the caller's clip survives.
				int clipWidth = screenWidth - 27;
				int lineHeight = 30;
				int oldClipX = g.getClipX();
				int oldClipY = g.getClipY();
				int oldClipWidth = g.getClipWidth();
				int oldClipHeight = g.getClipHeight();
				g.setClip(textX, textY, clipWidth, lineHeight);
				current = null;
				if (lineIndex >= 0) {
					current = marqueeLines[lineIndex];
				}
				if (phase < 0)
				{
					if (current != null) {
						g.drawString(current, textX, textY + textOffset, 20);
					}
				}
				else
				{
					String next = null;
					if (lineIndex + 1 < marqueeLines.length) {
						next = marqueeLines[(lineIndex + 1)];
					}
					// Covers the full 30-pixel line in 500 ms; phase 250 gives a 15-pixel shift.
					int shift = lineHeight * phase / 500;
					if (current != null) {
						g.drawString(current, textX, textY + textOffset - shift, 20);
					}
					if (next != null) {
						g.drawString(next, textX, textY + textOffset + lineHeight - shift, 20);
					}
				}
				g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
			}
			else
			{
				// A single line is drawn still, without the clock.
				g.drawString(marqueeLines[0], textX, textY + textOffset, 20);
			}
		}
	}
	
	/**
	 * The next paint call then snaps scrollY to the end position of its direction.
	 */
	static void markScrollDone()
	{
		scrollDone = true;
	}
	
	static boolean isScrollDone()
	{
		return scrollDone;
	}
	
	/**
	 * Draws the current page as a block moving up one pixel per call: in from the panel bottom
	 * until it rests against it, or with scrollOut up until it has passed the top. outline draws
	 * each line four times at diagonal one-pixel offsets in outlineColor before the text color.
	 * Once the text has nearly left, image is drawn centered in the panel.
	 */
	public static void paint(Graphics g, boolean scrollOut, Image image, boolean outline, int outlineColor)
	{
		int left = panelX;
		int centerX = panelX + panelWidth / 2;
		int top = panelY;
		int bottom = panelY + panelHeight;
		int y = scrollY;
		int lineHeight = textFont.getHeight() + 3;
		int textX = left + 8;
		if (textColor == -1) {
			g.setColor(16777215);
		} else {
			g.setColor(textColor);
		}
		g.setFont(textFont);
		y += 8;
		g.setClip(left, top, panelWidth, panelHeight);
		for (int line = 0; line < pages[pageIndex].length; ++line)
		{
			// Lines that overlap the panel even partly are drawn; the clip trims the rest.
			if ((y > top - lineHeight) && (y < top + panelHeight))
			{
				if (layoutMode == 1)
				{
					if (outline)
					{
						g.setColor(outlineColor);
						g.drawString(pages[pageIndex][line], centerX - 1, y - 1, 17);
						g.drawString(pages[pageIndex][line], centerX - 1, y + 1, 17);
						g.drawString(pages[pageIndex][line], centerX + 1, y + 1, 17);
						g.drawString(pages[pageIndex][line], centerX + 1, y - 1, 17);
					}
					if (textColor == -1) {
						g.setColor(16777215);
					} else {
						g.setColor(textColor);
					}
					g.drawString(pages[pageIndex][line], centerX, y, 17);
				}
				else
				{
					if (outline)
					{
						g.setColor(outlineColor);
						g.drawString(pages[pageIndex][line], textX - 1, y - 1, 20);
						g.drawString(pages[pageIndex][line], textX - 1, y + 1, 20);
						g.drawString(pages[pageIndex][line], textX + 1, y - 1, 20);
						g.drawString(pages[pageIndex][line], textX + 1, y + 1, 20);
					}
					if (textColor == -1) {
						g.setColor(16777215);
					} else {
						g.setColor(textColor);
					}
					g.drawString(pages[pageIndex][line], textX, y, 20);
				}
			}
			y += lineHeight;
		}
		// The block counts as the page's lines plus one. Example: panel from 40 to 240 with 4
		// lines of 15 pixels gives 75, so scrollY falls from 240 to 165 over 75 calls and then
		// stays there.
		if (!scrollOut)
		{
			if (scrollDone) {
				scrollY = (bottom - (pages[pageIndex].length + 1) * lineHeight);
			} else if (scrollY + (pages[pageIndex].length + 1) * lineHeight > bottom) {
				--scrollY;
			} else {
				scrollDone = true;
			}
		}
		else {
			// scrollDone is shared with the scroll-in, so after a finished scroll-in this branch
			// snaps the block above the top unless the flag was cleared first.
			if (scrollDone) {
				scrollY = (top - (pages[pageIndex].length + 1) * lineHeight);
			} else if (scrollY + (pages[pageIndex].length + 1) * lineHeight > top) {
				--scrollY;
			} else {
				scrollDone = true;
			}
			// The image appears once the block's bottom is within 30 pixels of the panel top.
			if ((scrollY + (pages[pageIndex].length + 1) * lineHeight <= top + 30) && (image != null))
			{
				int imageCenterX = centerX;
				int imageCenterY = panelY + panelHeight / 2;
				int imageWidth = image.getWidth();
				int imageHeight = image.getHeight();
				int imageX = imageCenterX - (imageWidth >> 1);
				int imageY = imageCenterY - (imageHeight >> 1);
				g.setClip(imageX, imageY, imageWidth, imageHeight);
				g.drawImage(image, imageX, imageY, 20);
			}
		}
		// Leaves a full-screen clip for later drawing.
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	
	/**
	 * Draws the current page in place, lines spaced by font height plus 1 and starting 8 pixels
	 * down, or 16 with arrows. With withArrows an up arrow marks earlier pages, and at the bottom
	 * comes either the done arrow, when atEnd and showDone, or the plain down arrow while more
	 * pages follow.
	 */
	public static void drawPlainText(Graphics g, boolean showDone, boolean withArrows)
	{
		int left = panelX;
		int centerX = panelX + panelWidth / 2;
		int top = panelY;
		int bottom = panelY + panelHeight;
		int y = top;
		if (withArrows) {
			y += 8;
		}
		int lineHeight = textFont.getHeight() + 1;
		int textX = left + 8;
		if (textColor == -1) {
			g.setColor(16777215);
		} else {
			g.setColor(textColor);
		}
		g.setFont(textFont);
		// drawArrowUp keeps its frame clip here; the panel clip set below replaces it.
		if ((withArrows) && (paged) && (pageIndex > 0)) {
			drawArrowUp(g, centerX - 6, top + 2, false);
		}
		y += 8;
		g.setClip(left, top, panelWidth, panelHeight);
		for (int line = 0; line < pages[pageIndex].length; ++line)
		{
			if (layoutMode == 1) {
				g.drawString(pages[pageIndex][line], centerX, y, 17);
			} else {
				g.drawString(pages[pageIndex][line], textX, y, 20);
			}
			y += lineHeight;
		}
		if (withArrows) {
			if (atEnd)
			{
				if (showDone) {
					drawArrowDown(g, centerX - 6, bottom - 12 - 1, true);
				}
			}
			else if (paged) {
				drawArrowDown(g, centerX - 6, bottom - 12 - 1, false);
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	
	/**
	 * Same layout and arrows as drawPlainText, plus the optional four-offset outline that paint
	 * uses.
	 */
	public static void paintTip(Graphics g, boolean showDone, boolean withArrows, boolean outline, int outlineColor)
	{
		int left = panelX;
		int centerX = panelX + panelWidth / 2;
		int top = panelY;
		int bottom = panelY + panelHeight;
		int y = top;
		if (withArrows) {
			y += 8;
		}
		int lineHeight = textFont.getHeight() + 1;
		int textX = left + 8;
		if (textColor == -1) {
			g.setColor(16777215);
		} else {
			g.setColor(textColor);
		}
		g.setFont(textFont);
		if ((withArrows) && (paged) && (pageIndex > 0)) {
			drawArrowUp(g, centerX - 6, top + 2, false);
		}
		y += 8;
		g.setClip(left, top, panelWidth, panelHeight);
		for (int line = 0; line < pages[pageIndex].length; ++line)
		{
			if (layoutMode == 1)
			{
				if (outline)
				{
					g.setColor(outlineColor);
					g.drawString(pages[pageIndex][line], centerX - 1, y - 1, 17);
					g.drawString(pages[pageIndex][line], centerX - 1, y + 1, 17);
					g.drawString(pages[pageIndex][line], centerX + 1, y - 1, 17);
					g.drawString(pages[pageIndex][line], centerX + 1, y + 1, 17);
				}
				if (textColor == -1) {
					g.setColor(16777215);
				} else {
					g.setColor(textColor);
				}
				g.drawString(pages[pageIndex][line], centerX, y, 17);
			}
			else
			{
				if (outline)
				{
					g.setColor(outlineColor);
					g.drawString(pages[pageIndex][line], textX - 1, y - 1, 20);
					g.drawString(pages[pageIndex][line], textX - 1, y + 1, 20);
					g.drawString(pages[pageIndex][line], textX + 1, y - 1, 20);
					g.drawString(pages[pageIndex][line], textX + 1, y + 1, 20);
				}
				if (textColor == -1) {
					g.setColor(16777215);
				} else {
					g.setColor(textColor);
				}
				g.drawString(pages[pageIndex][line], textX, y, 20);
			}
			y += lineHeight;
		}
		if (withArrows) {
			if (atEnd)
			{
				if (showDone) {
					drawArrowDown(g, centerX - 6, bottom - 12 - 1, true);
				}
			}
			else if (paged) {
				drawArrowDown(g, centerX - 6, bottom - 12 - 1, false);
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	
	/**
	 * Shows the top third of arrowImage at (x, y). With discardClip false the clip stays on that
	 * frame, so the caller must set its own clip before drawing more.
	 */
	public static void drawArrowUp(Graphics g, int x, int y, boolean discardClip)
	{
		g.setClip(x, y, arrowImage.getWidth(), arrowImage.getHeight() / 3);
		g.drawImage(arrowImage, x, y, 20);
		if (discardClip) {
			g.setClip(0, 0, screenWidth, screenHeight);
		}
	}
	
	/**
	 * Shows one frame of arrowImage clipped at (x, y): the plain arrow shifts the strip up by one
	 * frame height, the done arrow by a fixed 24 pixels. The clip is always reset to the full
	 * screen afterwards.
	 */
	public static void drawArrowDown(Graphics g, int x, int y, boolean done)
	{
		int width = arrowImage.getWidth();
		int frameHeight = arrowImage.getHeight() / 3;
		if (done)
		{
			int frameY = y - 24;
			g.setClip(x, y, width, frameHeight);
			g.drawImage(arrowImage, x, frameY, 20);
		}
		else
		{
			g.setClip(x, y, width, frameHeight);
			g.drawImage(arrowImage, x, y - frameHeight, 20);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	
	/**
	 * No line limit, and only the first page is returned, so text after a \p marker is dropped.
	 */
	public static String[] wrapText(String text, int maxWidth, Font font)
	{
		return wrapTextLines(text, -1, maxWidth, font)[0];
	}
	
	// Splits text into pages of lines; "\n" ends a line, "\p" ends a page.
	public static String[][] wrapTextLines(String text, int maxLines, int maxWidth, Font font)
	{
		// The markers are the two-character sequences backslash-n and backslash-p, not control
		// characters. Each pass takes text from pos up to the nearer marker, keeps as many whole
		// words as stay narrower than maxWidth, and emits them as a line; what did not fit is
		// taken by the next pass. A page also closes after maxLines lines unless maxLines is -1.
		int length = text.length();
		Vector pageList = new Vector();
		Vector lineList = null;
		int pos = 0;
		int lineCount = 0;
		// Nonzero only for a final unmarked segment that fits whole, which ends the loop, so every
		// emitted line is measured from 0.
		int carriedWidth = 0;
		int nextNewline = 0;
		int nextPageBreak = 0;
		String line;
		do
		{
			boolean endPage = false;
			boolean endLine = false;
			boolean skipSeparator = false;
			boolean forceBreak = false;
			if (lineList == null)
			{
				if (maxLines != -1) {
					lineList = new Vector(maxLines);
				} else {
					lineList = new Vector();
				}
				lineCount = 0;
			}
			// Marker positions are searched again only once pos has passed them, not on every
			// wrapped line.
			if (nextNewline <= pos)
			{
				nextNewline = text.indexOf("\\n", pos);
				if (nextNewline == -1) {
					nextNewline = length;
				}
			}
			if (nextPageBreak <= pos)
			{
				nextPageBreak = text.indexOf("\\p", pos);
				if (nextPageBreak == -1) {
					nextPageBreak = length;
				}
			}
			int segmentStart;
			int segmentEnd;
			int next;
			// With neither marker left both equal length, and the segment runs to the end of the
			// text.
			if (nextPageBreak < nextNewline)
			{
				segmentStart = pos;
				segmentEnd = nextPageBreak;
				next = nextPageBreak + "\\p".length();
				endPage = true;
				endLine = true;
			}
			else
			if (nextNewline < nextPageBreak)
			{
				segmentStart = pos;
				segmentEnd = nextNewline;
				next = nextNewline + "\\n".length();
				endLine = true;
			}
			else
			{
				segmentStart = pos;
				segmentEnd = length;
				next = length;
			}
			// wordEnd starts at the end of the first word, limited to the segment.
			int space = text.indexOf(32, segmentStart);
			if (space == -1) {
				space = length;
			}
			int wordEnd = Math.min(space, segmentEnd);
			int width = carriedWidth + font.substringWidth(text, pos, wordEnd - pos);
			int lastFit = -1;
			// take whole words while they still fit
			while ((width < maxWidth) && (wordEnd != -1))
			{
				lastFit = wordEnd;
				if (lastFit == segmentEnd) {
					break;
				}
				wordEnd = text.indexOf(32, wordEnd + 1);
				if ((wordEnd > segmentEnd) || (wordEnd == -1)) {
					wordEnd = segmentEnd;
				}
				width = carriedWidth + font.substringWidth(text, pos, wordEnd - pos);
			}
			// Example: for "one two three" where "one two" fits but the whole does not, lastFit is
			// 7, the line is "one two" and the next pass starts at 8, after the space. endPage is
			// dropped, so a \p ends the page only on the pass that reaches it.
			if (lastFit == -1) {
				forceBreak = true;
			} else if (lastFit < segmentEnd) {
				segmentEnd = lastFit;
				next = lastFit + 1;
				endLine = true;
				endPage = false;
			}
			int lineWidth = carriedWidth + font.substringWidth(text, pos, segmentEnd - pos);
			line = text.substring(pos, segmentEnd);
			if (forceBreak)
			{
				// not even the first word fits: cut it character by character
				next = pos;
				// Adds characters while the prefix stays narrower than maxWidth; the first one
				// that does not fit is backed off and starts the next line, and reaching the end
				// of the text ends the line there.
				while (true)
				{
					next++;
					String candidate = text.substring(pos, next);
					if (font.stringWidth(candidate) < maxWidth)
					{
						line = candidate;
						if (next < length) {
							continue;
						}
					}
					else
					{
						next--;
					}
					endLine = true;
					break;
				}
			}
			carriedWidth = lineWidth;
			if (endLine)
			{
				lineList.addElement(line);
				line = null;
				lineCount++;
				carriedWidth = 0;
				// With a line limit, a full page closes even without a \p marker.
				if ((maxLines != -1) && (lineCount >= maxLines)) {
					endPage = true;
				}
			}
			if (endPage)
			{
				pageList.addElement(lineList);
				lineList = null;
			}
			if (skipSeparator) {
				next++;
			}
			pos = next;
		} while (pos < length);
		// With a positive maxWidth, empty text still gives one page holding one empty line: the
		// single pass fits the empty segment without ending it, and it is added here. Text ending
		// in \p leaves lineList null, so no empty page follows.
		if (lineList != null)
		{
			if (line != null)
			{
				lineList.addElement(line);
			}
			pageList.addElement(lineList);
		}
		// Copies each Vector into an array of exactly its size.
		String[][] result = new String[pageList.size()][];
		for (int page = 0; page < pageList.size(); page++)
		{
			Vector lines = (Vector)pageList.elementAt(page);
			int size = lines.size();
			result[page] = new String[size];
			for (int l = 0; l < size; l++) {
				result[page][l] = ((String)lines.elementAt(l));
			}
		}
		return result;
	}
}
