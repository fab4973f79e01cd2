/*
 * A MIDlet that owns the settings store, the clock canvas and a static image table that the canvas
 * draws from. The constructor reads the settings first, then loads either a bundled skin or a
 * custom background file. The canvas becomes current in startApp. load_res fills image keys 0 to 3
 * from a four-image group of res_img. set_bg_image loads skin 0 and then swaps in a file image as
 * the background. commandAction handles Back, alert dismissal, and OK on the skin form; OK either
 * applies a bundled skin and saves it, or opens a file browser for a custom image.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class BinaryClockMidlet extends MIDlet implements CommandListener{


        /**
         * Keys 0 to 3 hold the unlit dot, background, lit dot and help image, in the order each
         * res_img group lists them.
         */
        public static Hashtable m_images = new Hashtable();
	public static Display display;
	private Displayable current;
	private FileBrowsingCanvas filebrowser;
        private BinaryClockCanvas ClockCanvas;
	private BinaryClockRms BCSettings;
	
	int width = 240;
   	int height = 320;

	private Graphics g;
	private Form skinForm;
	private ChoiceGroup cg;
	private int idx = 0;
	private int action = 0;
	/**
	 * Four images per skin, so entry skin*4 + k lands at image key k.
	 */
	private String[] res_img     = {"/nodot0.png","/bg0.png","/dot0.png","/help0.png",
				        "/nodot1.png","/bg1.png","/dot1.png","/help1.png",
		                        "/nodot2.png","/bg2.png","/dot2.png","/help2.png" };
     
        private Vector MainMenuCommands;
	private Command BackCommand = new Command("Back", Command.BACK, 0);
	private Command OkCommand = new Command("OK", Command.ITEM, 0);
	
	public BinaryClockMidlet(){
		BCSettings = new BinaryClockRms();
		ClockCanvas = new BinaryClockCanvas(this, BCSettings);
		ClockCanvas.setCommandListener(this);
		// Settings[0] == 3 marks a custom background whose file URL is kept in FilePath.
		if(BCSettings.Settings[0]==3 && BCSettings.FilePath!=""){
			set_bg_image(BCSettings.FilePath);
		} else {
			idx = BCSettings.Settings[0];
			load_res(idx);
		}
                current = ClockCanvas;
        }

       public void startApp(){
		// The Display is fetched once and reused if startApp runs again.
		if(display == null)
			display = Display.getDisplay(this);
        	display.setCurrent(current);
	}

/**
 * For skin 2, entries 8 to 11 go to keys 0 to 3. Clearing first drops the previous skin's images.
 */
public void load_res(int skin){
       	Runtime.getRuntime().gc();
	m_images.clear();
	int beginf = skin*4;
	int elem = 0;

for (int i = beginf; i < (beginf+4); i++){
		m_images.put(new Integer(elem), getResImage(res_img[i]));
		elem++;
	}
}

/**
 * On a failed read, skin 0 stays loaded with an empty path and Settings[0] = 0. On success, only
 * key 1 is replaced, keeping skin 0's dots and help image, and the skin is recorded as 3. The
 * result is saved in both cases.
 */
public void set_bg_image(String filename){
Image img = null;
FileConnection con = null;
InputStream is = null;
try
  {
    con = (FileConnection) Connector.open(filename);
    is = con.openInputStream();
    img = Image.createImage(is);
  }
        catch (Exception e)
         {
          System.out.println("BinaryClockMidlet.set_bg_image:"+e.toString());
         }
        finally
         {
          // Each close has its own try so a failure closing the stream still lets the connection
          // close.
          try { if (is != null) is.close(); } catch (Exception e) { }
          try { if (con != null) con.close(); } catch (Exception e) { }
         }
	load_res(0);
	BCSettings.FilePath = "";
	BCSettings.Settings[0] = 0;
       if (img != null){
		m_images.put(new Integer(1), img);
		BCSettings.FilePath = filename;
		BCSettings.Settings[0] = 3;
	}
	BCSettings.Save();	 
}

/**
 * Returns null when the resource cannot be read.
 */
private Image getResImage(String res)
        {
	    Image img=null;
        
	    try {
                img = Image.createImage(res);
	    } catch (IOException e) {
                e.printStackTrace();
	    }

	return img;
    }

public void show_about(){
	Alert about = new Alert("About BinaryClock:" , 
	" version "+getAppProperty("MIDlet-Version")+"\n"+
	" Created by Sample Dev. 2007.\n\n"+
	" contact@sampledev.example\n"+
		" http://sampledev.example",null,AlertType.CONFIRMATION);
	about.setCommandListener(this);
	display.setCurrent(about);        
	}

/**
 * action = 1 tells commandAction that OK belongs to this form. The four choices are indexed 0 to 3
 * like the skin numbers, with 3 meaning custom. Default is always preselected, whatever skin is
 * saved.
 */
public void show_skins(){
	action = 1;
	skinForm = new Form("Skin");
	cg= new ChoiceGroup("Choose Skin:",Choice.EXCLUSIVE);
	cg.append("Default",null);
	cg.append("Red",null);
	cg.append("Numbers",null);
	cg.append("Custom Background",null);
	cg.setSelectedIndex(0,true);

	skinForm.append(cg);
	skinForm.addCommand(OkCommand);
	skinForm.addCommand(BackCommand);
	skinForm.setCommandListener(this);
        display.setCurrent(skinForm);

}
	public void pauseApp(){
        }

        public void destroyApp(boolean unconditional){
            display.setCurrent(null);
            notifyDestroyed();
        }

	public void commandAction(Command c, Displayable d) {
		// Both alert dismissal and Back return to the clock canvas.
		if (c == Alert.DISMISS_COMMAND) { display.setCurrent(ClockCanvas);}
		if (c == BackCommand ) { display.setCurrent(ClockCanvas); }
		if (c == OkCommand ){
		 if(action==1){
			idx = this.cg.getSelectedIndex();
			// Custom background opens a FileBrowsingCanvas in image mode instead of returning to
			// the clock.
			if(idx==3){
				current = new FileBrowsingCanvas(this,ClockCanvas,FileBrowsingCanvas.TYPE_IMAGE_BROWSER);
				display.setCurrent(current);
			}
			else{
				// Bundled skin: reload images, clear any custom path, store the index and persist
				// before showing the clock.
				load_res(idx);
				BCSettings.FilePath = "";
				BCSettings.Settings[0]=idx;
				BCSettings.Save();	 
				display.setCurrent(ClockCanvas);
			}
		  idx =0;
		 }
		}
	}

}
