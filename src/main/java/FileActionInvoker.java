/*
 * Callbacks through which FileAction returns directory listings and loaded images.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Image;

public interface FileActionInvoker{
    void updateDirList(Enumeration dirContent, boolean roots);
    void ImageReceived(Image img);
}
