/*
 * Shows a full-screen image browser that lists one directory at a time, with directories before
 * files, and lets the user move a highlighted row, enter directories, preview an image, or pick an
 * image as the program background. The constructor starts a repaint loop that runs until stopped
 * and fetches the root listing on a separate thread through FileAction. Listings come back through
 * updateDirList and loaded images through ImageReceived. keyPressed moves the selection and the
 * visible window, and traverse changes currentDir before asking for the new listing. paint,
 * keyPressed and updateDirList are synchronized because they share the list and the selection
 * state.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FileBrowsingCanvas extends Canvas implements FileActionInvoker,Runnable{

	/** !! never change the order of strings when adding !! */
	private static int stringIndex = 0;
	public static final int TXT_CLOSE = stringIndex++;
	public static final int TXT_VIEW = stringIndex++;
	public static final int TXT_SELECT = stringIndex++;
	public static final int TXT_BACK = stringIndex++;
	public static final int TXT_VIEW_IMAGE = stringIndex++;

	/**
	 * Rows are indexed by the TXT_ constants; row 0 is the hint drawn under a previewed image.
	 */
	private static final char[][] systemText = {
		"PRESS ANY KEY TO GO BACK".toCharArray(),
		"View".toCharArray(),
		"Select".toCharArray(),
		"Back".toCharArray(),
		"View Image".toCharArray()
	};

	/**
	 * Read once in the constructor, after full-screen mode is set.
	 */
	private final int WIDTH,HEIGHT;
	private static String ROOT = "/";
	private static String UP = "..";

	private int dirIndex = 0;
	private String currentDir = ROOT;
	/** The directory whose entries dirList holds. */
	private String listedDir = ROOT;
	/**
	 * Directory entries fill indices 0 to lastDirIndex-1, with ".." at 0 when not at root, and
	 * files follow.
	 */
	private Vector dirList = new Vector();
	private int dirSize = 0;
	/**
	 * Count of directory entries at the head of dirList; an index below it is a directory.
	 */
	private int lastDirIndex = 0;

	private Image folderImage,fileImage,downArrowImage,upArrowImage;

	public static final int TYPE_IMAGE_BROWSER = 0;

	/**
	 * Ends the repaint loop in run; set whenever the browser hands the display to next.
	 */
	private boolean stopped = false;

	private int browserType;
	private Font small_Font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private Font medium_Font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private int font_medium_Height,font_small_Height;
	private int font_medium_Width,font_small_Width;

	private int text_button_Width;

	/**
	 * Rows visibleTopIndex to visibleBottomIndex-1 are drawn; visibleBottomIndex_START is how many
	 * rows fit on screen.
	 */
	private int visibleTopIndex,visibleBottomIndex,visibleBottomIndex_START;
	private Thread thread = null;

	private boolean showingImage = false;
	private Image image = null;
	/**
	 * Recomputed on every selection move and cleared on each new listing.
	 */
	private boolean dirIndexIsImage = false;

	/** FileAction signals this browser when image is loaded */
	protected FileAction fileAction = null;
	protected BinaryClockMidlet bcmidlet = null;
	private Displayable next;

	/**
	 * User can select a image that is used as image background
	 */
	public FileBrowsingCanvas(BinaryClockMidlet bcmidlet,Displayable next,int browserType) {
		// Set first so that getWidth and getHeight below return full-screen sizes.
		setFullScreenMode(true);
		this.bcmidlet = bcmidlet;
		this.next = next;

		this.browserType = browserType;
		fileAction = new FileAction(this);

		WIDTH = getWidth();
		HEIGHT = getHeight();

		// Needs HEIGHT, so it must run after HEIGHT is assigned.
		setProperties();

		loadProgramImages();

		//repaint thread
		thread = new Thread(this);
		thread.start();

		// The first listing is fetched off the UI thread and arrives later through updateDirList.
		new Thread (
				new Runnable() {
					public void run() {
						fileAction.getDirContent(currentDir);
					}
		}).start();
	}

	public synchronized void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0,0,WIDTH,HEIGHT);

		g.setColor(0);
		g.setFont(medium_Font);
		g.drawString("Image browser",0,0,0);

		String str;
		int x = 0;
		int y = 0;

		// Caps the loop at the list size when the window reaches past the last entry.
		int s = visibleBottomIndex < dirSize ? visibleBottomIndex : dirSize;

		if(showingImage) {
			/* draw image background */
			g.setColor(0x5394A6);
			g.fillRect(0,0,WIDTH,HEIGHT);
			g.setColor(0);

			/* clip so that image is not painted on top of the text */
			/* 10 is just a constant to leave a bit room from the border */
			g.setClip(10,10,WIDTH-(10*2),HEIGHT-(10*2));
			g.drawImage(image,WIDTH/2,HEIGHT/2,Graphics.VCENTER | Graphics.HCENTER);
			/* remove clip */
			g.setClip(0,0,WIDTH,HEIGHT);

			g.drawChars(
				systemText[TXT_CLOSE],
				0,
				systemText[TXT_CLOSE].length,
				WIDTH/2,
				HEIGHT,
				Graphics.HCENTER | Graphics.BOTTOM);

		} else {

			int counter = 0;
			// Row n of the window is drawn at medium height + (n+1) * small height; with fonts 16
			// and 12, the first row is at 28 and the second at 40.
			for (int i=visibleTopIndex ; i<s ; i++) {
				str =  (String)dirList.elementAt(i);
				x = 0;
				y = 0;

				if(dirIndex == i){
					g.setColor(0x5394A6);
					g.drawRoundRect(x,medium_Font.getHeight() + ((counter+1)*font_small_Height),WIDTH,font_small_Height,4,2);
				}

				if(i < lastDirIndex){
					g.drawImage(folderImage,x,(medium_Font.getHeight() + ((counter+1) * font_small_Height)),0);
				}
				else{
					g.drawImage(fileImage,x,(medium_Font.getHeight() + ((counter+1) * font_small_Height)),0);
				}

				// Text starts 16 pixels in, to the right of the icon.
				x = 16;
				y = medium_Font.getHeight() + ((counter+1) * font_small_Height);
				g.drawString(str,x,y,0);
				g.setColor(0);
				counter++;
			}

			g.setColor(0x5394A6);
			// Arrows show only when entries lie below or above the window.
			if(visibleBottomIndex < dirSize){
				g.drawImage(downArrowImage,WIDTH-30,HEIGHT-(font_medium_Height*2) - 10,0);
			}
			if(visibleTopIndex > 0){
				g.drawImage(upArrowImage,WIDTH-30,font_medium_Height,0);
			}

			// Soft-key labels sit in the two medium-font lines below this separator.
			g.drawLine(0,(HEIGHT-(font_medium_Height*2)),WIDTH,(HEIGHT-(font_medium_Height*2)));

			g.drawChars(
					systemText[TXT_BACK],
					0,
					systemText[TXT_BACK].length,
					0,
					HEIGHT,
					Graphics.LEFT | Graphics.BOTTOM);

			// A directory offers only View; an image offers View Image on the left and Select on
			// the right; other files offer neither.
			if(dirIndex < lastDirIndex) {
				g.drawChars(
						systemText[TXT_VIEW],
						0,
						systemText[TXT_VIEW].length,
						0,
						HEIGHT-font_medium_Height,
						Graphics.LEFT | Graphics.BOTTOM);
			} else if(dirIndexIsImage) {
				g.drawChars(
						systemText[TXT_VIEW_IMAGE],
						0,
						systemText[TXT_VIEW_IMAGE].length,
						0,
						HEIGHT-font_medium_Height,
						Graphics.LEFT | Graphics.BOTTOM);

				g.drawChars(
						systemText[TXT_SELECT],
						0,
						systemText[TXT_SELECT].length,
						WIDTH,
						HEIGHT-font_medium_Height,
						Graphics.RIGHT | Graphics.BOTTOM);
			}
		}
		g.setColor(0,0,0);
	}

	public synchronized void keyPressed(int keyCode){
		// While an image is shown, any key closes it and does nothing else.
		if(showingImage){
			showingImage = false;
			return;
		}

		switch (keyCode){
			/* down */
			case -2:{
				// If the next entry is still inside the window, only the selection moves;
				// otherwise the window slides by one. With 10 rows, top 0, bottom 10 and dirIndex
				// 9, a press gives dirIndex 10, top 1 and bottom 11.
				if(dirIndex >= (dirList.size()-1)){
					return;
				}

				if(visibleBottomIndex > (dirIndex+1)){
					dirIndex++;
					dirIndexIsImage = isImage((String)dirList.elementAt(dirIndex));
				}
				else{
					dirIndex++;
					visibleBottomIndex++;
					visibleTopIndex++;
					dirIndexIsImage = isImage((String)dirList.elementAt(dirIndex));
				}
			} break;

			/* up */
			case -1:{
				if(dirIndex == 0){
					return;
				}

				// At the top of the list only the selection moves; otherwise the window slides up
				// with it.
				if(visibleTopIndex == 0){
					dirIndex--;
					dirIndexIsImage = isImage((String)dirList.elementAt(dirIndex));
				}
				else{
					dirIndex--;
					visibleTopIndex--;
					visibleBottomIndex--;
					dirIndexIsImage = isImage((String)dirList.elementAt(dirIndex));
				}
			} break;

			/* left softkey and fire */
			case -6:
			case -5:{
				// Image preview takes priority, then entering a directory.
				if(dirIndexIsImage){
					loadImage();
					return;
				}

				if(dirIndex < lastDirIndex){
					traverse();
				}
			} break;

			/* right softkey: set image as program background */
			case -7:{
				if(dirIndexIsImage){
					final String choosenImage = "file://" + currentDir + dirList.elementAt(dirIndex);
					new Thread(new Runnable() {
						public void run() {
							bcmidlet.set_bg_image(choosenImage);
						}
					}).start();

					stopped = true;
					BinaryClockMidlet.display.setCurrent(next);
				}
			} break;

			/* back */
			case -11:{
				stopped = true;
				BinaryClockMidlet.display.setCurrent(next);
			} break;
		}
	}

	/**
	 * A null enumeration leaves the current list and selection untouched, and goes back to the
	 * directory they belong to. Synchronized with paint and keyPressed, which read the list.
	 */
	public synchronized void updateDirList(Enumeration en,boolean rootFlag){
		if(en == null){
			currentDir = listedDir;
			return;
		}
		// Records which directory this listing belongs to, so that a later null listing can
		// restore currentDir.
		listedDir = currentDir;

		dirList.removeAllElements();
		lastDirIndex = 0;
		visibleTopIndex = 0;
		visibleBottomIndex = visibleBottomIndex_START;
		dirIndex = 0;

		// Outside the root, ".." comes first and counts as a directory.
		if(!rootFlag){
			dirList.addElement(UP);
			lastDirIndex++;
		}

		while(en.hasMoreElements()){
			String str = (String)en.nextElement();

			// Names ending in "/" are inserted after the earlier directories, so files stay after
			// them in arrival order. "a.txt", "b/", "c/" outside the root give "..", "b/", "c/",
			// "a.txt" with lastDirIndex 3.
			if(str.endsWith("/")){
				dirList.insertElementAt(str,lastDirIndex);
				lastDirIndex = lastDirIndex + 1;
			} else{
				dirList.addElement(str);
			}
		}
		dirSize = dirList.size();
		dirIndexIsImage = false;
	}

	private void traverse(){
		String dirname = (String)dirList.elementAt(dirIndex);

		if(dirname.equals(UP)){
			// The search starts before the trailing slash: "/e/pics/" becomes "/e/", and "/e/"
			// becomes "/". For "/" itself the search finds nothing, and the result is ROOT.
			int i = currentDir.lastIndexOf('/',currentDir.length()-2);
			if (i != -1) {
				currentDir = currentDir.substring(0,i + 1);
			} else {
				currentDir = ROOT;
			}

			new Thread (
					new Runnable() {
						public void run() {
							fileAction.getDirContent(currentDir);
						}
					}
				).start();
		}

		else if(dirIndex < lastDirIndex){
			// Directory names keep their trailing slash, so "/e/" + "pics/" gives "/e/pics/".
			currentDir = currentDir + dirname;

			new Thread(
					new Runnable() {
						public void run() {
							fileAction.getDirContent(currentDir);
						}
					}
				).start();
		}
	}

	public void run() {
		// Repaints about every 10 ms, so state changed by other threads shows up without explicit
		// repaint calls.
		while (! stopped) {
			repaint();
			try {
				Thread.sleep(10);
			} catch(Exception e) { }
		}
	}

	/**
	 * check if image type is supported by our loader
	 */
	private boolean isImage(String str) {
		// Compares the last four characters. Names of four characters or fewer are rejected, so
		// ".png" is false but "a.png" is true.
		int strLen = str.length() - 4;
		if(strLen < 1)
			return false;

		str = str.substring(strLen);
		if(str.equalsIgnoreCase(".jpg"))
			return true;
		else if(str.equalsIgnoreCase(".gif"))
			return true;
		else if(str.equalsIgnoreCase(".png"))
			return true;
		else if(str.equalsIgnoreCase(".bmp"))
			return true;

		return false;
	}

	private void loadImage() {
		// The image loads on a separate thread, and the result comes back through ImageReceived.
		final String choosenImage = "file://"+currentDir+dirList.elementAt(dirIndex);
		new Thread(new Runnable() {
			public void run() {
				fileAction.getImage(choosenImage);
			}
		}).start();
	}

	/**
	 * FileAction signals this function when image is loaded
	 */
	public void ImageReceived(Image image) {
		// A null image leaves the list view as it is.
		if(image == null)
			return;

		this.image = image;
		showingImage = true;
	}

	private void setProperties() {
		font_medium_Height  = medium_Font.getHeight();
		font_small_Height = small_Font.getHeight();
		font_medium_Width = medium_Font.charWidth('w');
		font_small_Width= small_Font.charWidth('w');
		text_button_Width = 4 * font_medium_Width;

		visibleTopIndex = 0;
		// Screen height minus four medium lines, divided by the small line height. With HEIGHT
		// 320, medium 20 and small 15, (320-80)/15 gives 16 rows.
		visibleBottomIndex_START = (HEIGHT-(4*font_medium_Height))/font_small_Height;
		visibleBottomIndex = visibleBottomIndex_START;
		currentDir = ROOT;
	}

	private void loadProgramImages(){
		try {
			folderImage = Image.createImage("/folder.png");
			fileImage = Image.createImage("/file.png");
			downArrowImage = Image.createImage("/downArrow.png");
			upArrowImage = Image.createImage("/upArrow.png");

		}catch (Exception e) {
			// On failure the error is printed, and any icons not yet loaded stay null.
			System.out.println("LoadProgramImages:" + e.toString());
		}
	}
}
