/*
 * Draws a pop-up list of five fixed labels in a box anchored near the bottom-right corner of the
 * canvas, with the chosen row highlighted. keyPressed moves the highlight with wrap-around, and
 * fire passes the row index to the canvas's MenuAction. Screen width and height are copied from
 * the canvas once, at construction.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PopUpMenu { 

	//popup menu 
	private final static int [] BG_COLOR = {255,255,255};
	private final static int [] FRAME_COLOR = {180,180,180};
	private final static int [] SEL_BG_COLOR = {190,190,190};
	
	private final static int [] TXT_COLOR = {0,0,0};
	private final static int [] SEL_TXT_COLOR = {0,0,0};
	
	private final static String [] popup_menu_txt = {
		"Change Skin","Show/Hide Help","Show/Hide Clock","About","Exit",
	};
	
	private BinaryClockCanvas canvas;
    /**
     * Highlighted row, kept between 0 and popup_menu_txt.length-1.
     */
    private int cindex = 0;

	private int w; //screen w
	private int h = 0;
	
	public PopUpMenu(BinaryClockCanvas c){
		this.canvas = c;
		this.w = c.w;
		this.h = c.h;
		cindex = 0;
	}
	
	public void draw_popup(Graphics g) {
		Font f = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		
		g.setFont(f);
		int lineHeight = f.getHeight();
		
		// The widest label sets the box width.
		int maxw = -1;
		int t = 0;
		for (int i = 0; i < popup_menu_txt.length; i++) {
			 t = f.stringWidth(popup_menu_txt[i]);
			 if (t > maxw)
				 maxw = t;
		}
		
		int maxh = lineHeight*popup_menu_txt.length;
		// The box sits 15 pixels in from the right and bottom edges; with w 240 and maxw 80, xp is
		// 145.
		int xp = w - (maxw + 15);
		int yp = this.h - (maxh + 15);
		
		//frame
		g.setColor(FRAME_COLOR[0],FRAME_COLOR[2],FRAME_COLOR[1]);
		g.drawRect(xp,yp,maxw+10,maxh+10);
		
		//background
		g.setColor(BG_COLOR[0],BG_COLOR[2],BG_COLOR[1]);
		g.fillRect(xp+1,yp+1,maxw+9,maxh+9);
		
		//selection background
		g.setColor(SEL_BG_COLOR[0],SEL_BG_COLOR[2],SEL_BG_COLOR[1]);
		// Selection bar uses the same y as its text row below, yp+5+index*lineHeight.
		g.fillRect(xp+3,yp+5+cindex*lineHeight,maxw+5,lineHeight);
		
		for (int i = 0;i < popup_menu_txt.length;i++){
			if (i != cindex)
				g.setColor(TXT_COLOR[0],TXT_COLOR[1],TXT_COLOR[2]);
			else 
				g.setColor(SEL_TXT_COLOR[0],SEL_TXT_COLOR[1],SEL_TXT_COLOR[2]);
			
			// Labels are right-aligned 10 pixels from the screen edge, inside the box.
			g.drawString(popup_menu_txt[i],w - 10,yp+5+i*lineHeight,Graphics.RIGHT | Graphics.TOP);
		}
	}
	
	public void hide(){
	}

	public void keyPressed(int keyCode){
		switch(keyCode) {
		    //up
		    case -1:
		    	// Up from row 0 wraps to the last row, and down from the last row wraps to 0.
		    	cindex--;
		        if (cindex < 0)
		           cindex = popup_menu_txt.length - 1;
		        break; 
		        
		    //down
		    case -2:
		    	cindex++;
		        if (cindex > popup_menu_txt.length - 1)
		        	cindex = 0;
		        break;
		        
		    //fire
		    case -5:{
		    	// The index passed is the position in popup_menu_txt, so that array's order
		    	// decides which action runs.
		    	canvas.MenuAction(cindex);
		    }
		    
		    break;
		}
	}
}
