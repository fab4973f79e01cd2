import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PropertyClass {
	public static String HOME_DIR = "file:///c:/other/";
	
	public static Image scaleDownImage(Image image,double scaleTo) {
		
		/* parse image dimensions */
		int w = image.getWidth();
		int h = image.getHeight();

		// Sizes truncate: 0.5 on 100x60 gives 50x30. A result of 0 makes createImage throw
		// IllegalArgumentException.
		int scaleWidth = (int)(w * scaleTo);
		int scaleHeight = (int)(h * scaleTo);	
		
		/* create a c-buffer (color buffer) in the scaled size */
		Image cacheImage = Image.createImage(scaleWidth,scaleHeight);
		Graphics cacheImageG = cacheImage.getGraphics();

		/* fil in all of the c-buffer */
		for(int y = 0;y < scaleHeight;y++){
			for(int x = 0;x < scaleWidth;x++){

				/* cliping one pixel */
				cacheImageG.setClip(x,y,1,1);
				cacheImageG.drawImage(
						image,
						x - (x * w / scaleWidth),
						y - (y * h / scaleHeight),
						Graphics.LEFT | Graphics.TOP);
			}
		}

		// Returns an immutable copy of the mutable buffer.
		return Image.createImage(cacheImage);
	
	}
}
