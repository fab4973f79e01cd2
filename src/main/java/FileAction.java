/*
 * Carries out file-system work for a FileActionInvoker and reports results through its callbacks.
 * getDirContent lists the roots or a directory, getImage decodes an image file, and delete removes
 * a file. Connections are closed in finally blocks.
 */
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;

public class FileAction{

    FileActionInvoker browser;

    public FileAction(FileActionInvoker browser) {
        this.browser = browser;
    }

    public synchronized void getDirContent(String currDir) {
        Enumeration dirContent = null;
        FileConnection currDirFC = null;
        boolean roots = false;
		try {
			if(currDir.equals("/"))
			{
				dirContent = FileSystemRegistry.listRoots();
				roots = true;
			}
			 else {
				 currDirFC = (FileConnection)Connector.open("file://"+currDir);
				 if (currDirFC != null) {
				dirContent = currDirFC.list();
				 }
			  }

		} catch (java.lang.SecurityException se) {
			System.out.println("Security exception");
			return;
		} catch (Exception ioe) {
			System.out.println("FileAction.getDirContent- Exception:" + 
		               ioe.toString());
			return;
		 } finally {
			 try {
                if (currDirFC != null) {
					currDirFC.close();
				}
			 } catch (Exception e) {
				 System.out.println("FileAction.getDirContent Exception " + 
					e.toString());
			 }

			// Called from finally, so every call reports back, even after a failure.
			browser.updateDirList(dirContent,roots);
	    }
    }
	
	/**
	 * filename is a full file URL; a failed read passes null to ImageReceived.
	 */
	public void getImage(String filename){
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
				  System.out.println("FileAction.getImage:"+e.toString());
				 }
				finally
				 {
				  try { if (is != null) is.close(); } catch (Exception e) { }
				  try { if (con != null) con.close(); } catch (Exception e) { }
				 }
		  browser.ImageReceived(img);
	  }

          /**
           * Failures are only printed; the caller gets no result.
           */
          public synchronized void delete(String filename)
          {
            FileConnection fc = null;
            try
            {
              fc = (FileConnection) Connector.open(filename);
              fc.delete();
            }
            catch (Exception e)
            {
              System.out.println("FileAction.delete:"+e.toString());
            }
            finally
            {
              try { if (fc != null) fc.close(); } catch (Exception e) { }
            }
          }
}
