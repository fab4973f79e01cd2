/*
 * Shows a binary clock on a full-screen canvas: a background thread calls repaint in a loop, and
 * each paint reads the current time, splits it into six decimal digits and lights one dot per set
 * bit in a grid of four rows by six columns. All images come from the midlet's shared m_images
 * table under keys SkinNum to SkinNum+3, which load_res fills as 0 to 3. Soft keys open a
 * PopUpMenu that calls back into MenuAction. MenuAction either delegates to the midlet or flips
 * the help and text-clock flags and saves them through the shared BinaryClockRms.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class BinaryClockCanvas extends Canvas implements Runnable{
	
	private Thread thread = null;
	private BinaryClockMidlet bcmidlet = null;
	private BinaryClockRms BCSettings = null;
	private PopUpMenu mpopup = null;
	private Font f;
	private Calendar calendar;
	private boolean stopped = false;
	private boolean ShowClock = false;
	private boolean ShowHelp = false;
	/**
	 * Offset added to every m_images key; at 0 it matches the keys 0 to 3 that load_res stores.
	 */
	private int SkinNum = 0;
	
	
	/**
	 * Screen size is read once, after setFullScreenMode, and all layout in paint uses these cached
	 * values.
	 */
	public int w = 0;
	public int h = 0;
	
	public BinaryClockCanvas(BinaryClockMidlet midlet,BinaryClockRms BCRms){
	        setFullScreenMode(true);
		bcmidlet = midlet;
		BCSettings = BCRms;
		Runtime.getRuntime().gc();
		calendar=Calendar.getInstance(); 
		calendar.setTime(new Date());
		w = getWidth();
		h = getHeight();
		// Settings[1] and Settings[2] hold the help and text-clock flags as 1 or 0, the same
		// encoding MenuAction writes back.
		if(BCRms.Settings[1]==1) ShowHelp = true;
		if(BCRms.Settings[2]==1) ShowClock = true;
		// The thread is started last so that run's repaint calls only see fully initialised
		// fields.
		thread = new Thread(this);
    	thread.start();
	 }
	
    /**
     * Pads to two characters: 7 gives "07", 12 gives "12".
     */
    private String AddZ (int a){
    	return a<10? "0"+a :""+a;
    }
    
    /**
     * Uses the calendar as last refreshed by paint, so the text matches the dots drawn in the same
     * frame.
     */
    public String GetCTime(){
    	return AddZ(calendar.get(Calendar.HOUR_OF_DAY))+":"+AddZ(calendar.get(Calendar.MINUTE))+":"+AddZ(calendar.get(Calendar.SECOND));
    }
    
    /**
     * Splits the time into six decimal digits, e.g. 13:05:42 -> {1,3,0,5,4,2}.
     */
    public int[] GetDigits(int hour,int minute, int second){
    	
	int[] digits =new int[6];
	digits[0]=hour/10;
	digits[1]=hour%10;
	digits[2]=minute/10;
	digits[3]=minute%10;	
	digits[4]=second/10;
	digits[5]=second%10;

	return digits;	
    }
    
	public void paint(Graphics g) {
		calendar.setTime(new Date());
		g.setColor(0xffffff);
	    	g.fillRect(0, 0, w, h);
	    	Image bg = (Image) bcmidlet.m_images.get(new Integer(SkinNum+1));
	    	Image off = (Image) bcmidlet.m_images.get(new Integer(SkinNum));// unlit dot
	    		
		int xx = bg.getWidth();
		int yy = bg.getHeight();
		// When the background is larger than the screen, xp and yp crop a centred window. For
		// example, a 300 px wide image on a 240 px screen gives xp = 150 - 120 = 30 and xx = 240,
		// drawn at x 0. A smaller image gives xp 0 and is drawn centred.
		int xp = bg.getWidth()/2-w/2;
		if(xp<0) xp = 0;
		int yp = bg.getHeight()/2-h/2;
		if(yp<0) yp =0;
		if(xx>w) xx=w;
		if(yy>h) yy = h;
		g.drawRegion(bg,xp,yp,xx,yy, Sprite.TRANS_NONE, w/2-xx/2,h/2-yy/2, Graphics.TOP | Graphics.LEFT); 		
		Image help = (Image) bcmidlet.m_images.get(new Integer(SkinNum+3));
		// Drawn 72 px right of centre (-74 + 146) and 62 px above it; on a 240 px wide screen its
		// left edge is at x 192.
		if(ShowHelp) g.drawImage(help,w/2-74+146, h/2-60-2,0);

	     	// Grid origin: column 0 sits 74 px left of centre and the bottom row 18 px below
	     	// centre. Columns are 26 px apart, so the six columns span offsets 0 to 130.
	     	int rx = w/2-74;
	      	int ry = h/2+60-42;
				
		Image dot = (Image) bcmidlet.m_images.get(new Integer(SkinNum+2));// dot	
		int [] digits = GetDigits(calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND));
		int j = 0;	
		int ii=0;
		// 4 rows of 6 digit columns (bit 1, 2, 4, 8); -1 marks cells that are never drawn
		int[] matr = {0,0,0,0,0,0,0,0,0,0,0,0,-1,0,0,0,0,0,-1,0,-1,0,-1,0};
	
	// Cell index is row*6 + column, and rows 0 to 3 carry bit values 1, 2, 4 and 8. Digit 5 in
	// column 3 sets matr[3] and matr[15]. A digit of 0 leaves its column unlit. The -1 cells
	// cannot be reached: the hour tens digit is at most 2 and the minute and second tens digits
	// are at most 5.
	for (ii=0;ii<digits.length;ii++){
                        switch (digits[ii]){
                       	case 1: matr[0+ii]=1; 									break; // 1
              		case 2: matr[6+ii]=1; 								 		break; // 2
             		case 3: matr[0+ii]=1; matr[6+ii]=1; 						 		break; // 3
              		case 4: matr[12+ii]=1; 							 		break; // 4
             		case 5: matr[0+ii]=1; matr[12+ii]=1; 						 	break; // 5
              		case 6: matr[6+ii]=1; matr[12+ii]=1; 						 	break; // 6					
              		case 7: matr[12+ii]=1; matr[6+ii]=1; matr[0+ii]=1; 					 	break;// 7
               		case 8: matr[18+ii]=1; 							 		break; // 8					
              		case 9: matr[18+ii]=1; matr[0+ii]=1; 							 	break; // 9

                       }
		 
     }
                // k2 moves up 26 px after every six cells, so row 0 (bit 1) is drawn at ry and row
                // 3 (bit 8) at ry - 78.
                int k2=0;
         for (int ii2=0;ii2<matr.length;ii2++){

                	if(j==6) {k2=k2-26;j=0;}
			int xR = rx+(j*26);
			int yR = ry+k2;
            j++;
	        // 0 draws the unlit image, 1 the lit one, and -1 draws nothing.
	        if(matr[ii2]==0){
			g.drawRegion(off,0,0,off.getWidth(),off.getHeight(), Sprite.TRANS_NONE, xR, yR, Graphics.TOP | Graphics.LEFT); }
	        if(matr[ii2]==1){
			g.drawRegion(dot,0,0,dot.getWidth(),dot.getHeight(), Sprite.TRANS_NONE, xR, yR, Graphics.TOP | Graphics.LEFT);
	        }

              }  
		if(ShowClock){
	
		f = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN, Font.SIZE_LARGE);
		g.setFont(f);
		g.setColor(0,0,0);
		// The black copy is offset by 1 px under the white one to give a shadow. The y value is
		// midway between ry and the bottom edge: with h = 320, ry = 178, so y = 320 - 71 = 249.
		g.drawString(GetCTime(), (w/2)+1, (h-(h-ry)/2)+1, Graphics.TOP | Graphics.HCENTER);
		g.setColor(255,255,255);
		g.drawString(GetCTime(), (w/2), (h-(h-ry)/2), Graphics.TOP | Graphics.HCENTER);	
		}
		// Drawn last so the menu overlays the clock.
		if (mpopup !=null) mpopup.draw_popup(g);
}

/**
 * Creates the menu if none is open; otherwise hides it and drops the reference, which paint and
 * keyPressed treat as closed.
 */
private void switch_popup(){
    if (mpopup ==null){
        mpopup = new PopUpMenu(this);
    }
    else{
        mpopup.hide();
        mpopup = null;
    }
}

/**
 * 0 opens skins, 1 and 2 flip a flag and persist it immediately, 3 shows about, 4 exits; the
 * trailing switch_popup closes the menu if it is open.
 */
public void MenuAction(int Act){
	switch (Act)
	{
	  case 0: bcmidlet.show_skins(); break;
	  case 1:
	  	ShowHelp = !ShowHelp;
		BCSettings.Settings[1]=(ShowHelp?1:0);
		BCSettings.Save();
	  	break;
	  case 2:
	  	ShowClock = !ShowClock;
		BCSettings.Settings[2]=(ShowClock?1:0);
		BCSettings.Save();		
	  	break;
	  case 3: bcmidlet.show_about();  break;
	  case 4: bcmidlet.destroyApp(false); break;
	}
	switch_popup();
}

public void keyPressed(int keyCode){
    
    // While the menu is open, -11 closes it and every other key goes to the menu.
    if (mpopup != null){
        if (keyCode == -11)
            switch_popup();
        else
            mpopup.keyPressed(keyCode);
    }
    else{
        // device-specific soft key codes
        switch (keyCode){
			case -11: switch_popup(); break;
			case -7: switch_popup(); break;
			case -6: switch_popup(); break;			
         }
	}   
}

   /**
    * Requests a repaint about every 10 ms until stopped is set; exceptions from sleep are ignored.
    */
   public void run(){
	while (!stopped) {
		repaint();
	          try {	
			Thread.sleep(10);
		     } catch(Exception e){
                }
	}	
    }
}
