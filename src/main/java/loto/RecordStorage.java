/*
 * Stores strings as records in a named MIDP RecordStore, one UTF-encoded string per record.
 * openStore must run before addRecord, readAllRecords or closeStore, since they use the store it
 * opens, creating it if absent. deleteStore works by name alone.
 */
package loto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Helper class to write & read strings from
//   a RecordStore:
public final class RecordStorage {

  private RecordStore recordStore=null;
  private String storeName = "";

  public RecordStorage(String storeName){
      this.storeName = storeName;
  }     

  private String readRecord(int id) throws IOException, RecordStoreException {
    String ret= "";
    try{
      ByteArrayInputStream bais=new ByteArrayInputStream( this.recordStore.getRecord(id) );        
      DataInputStream dais=new DataInputStream(bais);
      ret=dais.readUTF();
    }
    catch(InvalidRecordIDException e){
      // A missing record id is logged and read as an empty string, so one gap does not fail the
      // whole read.
      Util.log("" + e);
    }
    return ret;
  }
  
  public final int addRecord(String value) throws IOException, RecordStoreException {   
    ByteArrayOutputStream baos=new ByteArrayOutputStream();
    DataOutputStream daos= new DataOutputStream(baos);
    // writeUTF puts a two-byte length before the bytes, and readUTF in readRecord depends on that.
    daos.writeUTF(value);   
    byte[] b=baos.toByteArray();
    return recordStore.addRecord(b, 0, b.length);    
  }
  
  public final void closeStore() throws RecordStoreException {
    recordStore.closeRecordStore();
  }
  
  public final void deleteStore() throws RecordStoreException {
    RecordStore.deleteRecordStore(storeName);
  } 
  
  public final Vector readAllRecords() throws IOException, RecordStoreException {
    Vector v = new Vector();
    // Reads ids 1 to getNumRecords, which covers the stored records only when the ids run without
    // gaps from 1.
    for(int i=1; i <= recordStore.getNumRecords(); i++){
       v.addElement(readRecord(i));
    }
    return v;
  }
  
  public final void openStore() throws RecordStoreException {    
    recordStore= RecordStore.openRecordStore(storeName,true);        
  }    
}
