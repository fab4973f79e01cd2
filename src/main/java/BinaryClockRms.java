/*
 * Persists settings as one record in a MIDP record store: a UTF path string followed by three
 * ints. Settings[0] is the skin, with 3 meaning a custom file; [1] and [2] are the help and
 * text-clock flags. The store is open only between init and Shutdown, so SaveSettings and
 * GetSettings must run inside that window. The constructor opens, reads and closes. Save deletes
 * the whole store, reopens it and writes a fresh record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class BinaryClockRms
{
    /**
     * Shared handle set by init and closed by Shutdown.
     */
    protected static RecordStore m_rs = null;
    protected static final String RS_NAME = "BinaryClockRMS";
 
    public int[] Settings;
    public String FilePath ="";

    /**
     * The array length of 3 fixes the record layout; an empty store gets a default record written
     * during GetSettings.
     */
    BinaryClockRms(){
       Settings =  new int[3];
       init();
       GetSettings();
       Shutdown();
    }

    public void init(){
         try
         {
            // The create flag makes the store on first run.
            m_rs = RecordStore.openRecordStore( RS_NAME, true );

         }
         catch( RecordStoreNotFoundException ex )
         {
            ex.printStackTrace();
         }
         catch( RecordStoreException e )
         {
            e.printStackTrace();
         }
    }

    public void Shutdown()
    {
         try
         {
            m_rs.closeRecordStore();         
         }
         catch( RecordStoreException e )
         {
            e.printStackTrace();
         }
    }

    public void Clear()
    {
        try
        {
            RecordStore.deleteRecordStore( RS_NAME );
        }
        catch( RecordStoreException e )
        {
            e.printStackTrace();
        }
    }
	
	/**
	 * Deleting the store first keeps a single record; without it, addRecord would append another
	 * each time.
	 */
	public void Save(){
		Clear();
		init();
		SaveSettings();
		Shutdown();
	}

	/**
	 * Layout is the path written by writeUTF, then Settings.length ints, the same order
	 * GetSettings reads. An empty path with three ints gives 2 + 12 = 14 bytes.
	 */
	public void SaveSettings(){

           ByteArrayOutputStream baos = new ByteArrayOutputStream();
           DataOutputStream dos = new DataOutputStream( baos );
	try
           {
           	dos.writeUTF(FilePath);
           	for (int i=0; i<Settings.length; i++)
            		dos.writeInt(Settings[i]);
           }
           catch( IOException e )
           {
             e.printStackTrace();
           }

           byte[] data = baos.toByteArray();
           try
           {
             m_rs.addRecord( data, 0, data.length);
           }
           catch( RecordStoreException e )
           {
             e.printStackTrace();
           }
	}

        public void GetSettings(){
   	boolean defaultSet = true;
        RecordEnumeration re;
      try{
          // Every record read overwrites the fields, so with several records the last one
          // enumerated wins.
          re = m_rs.enumerateRecords(null,null,true);
          while(re.hasNextElement()) {
          try{ 
               int id = re.nextRecordId();
               ByteArrayInputStream bais = new ByteArrayInputStream( m_rs.getRecord(id) );
               DataInputStream dis = new DataInputStream(bais) ;

               FilePath = dis.readUTF();
			for (int i=0; i<Settings.length; i++)
				Settings[i] = dis.readInt();
               defaultSet = false;
          }
          catch( RecordStoreException e )
          {
                e.printStackTrace();
          }
          catch (IOException e){
		e.printStackTrace();
         }
       }
     }
     catch( RecordStoreNotOpenException e )
     {
        e.printStackTrace();
     }
     // No record was parsed, so zeros are used and saved; the store is still open here because the
     // constructor closes it afterwards.
     if(defaultSet){
     	FilePath = "";
     	Settings[0]=0;
     	Settings[1]=0;	
     	Settings[2]=0;	
     	SaveSettings();
    }
   }
}
