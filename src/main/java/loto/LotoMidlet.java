/*
 * Runs a lottery-results application. startApp loads the user's saved combinations and the stored
 * draw results from record stores into the shared DrawData vectors. It then calls checkDate on the
 * last stored result to decide whether the results feed needs refreshing. updateXML downloads the
 * feed with getXML and passes the text to processXML, which parses each item into a DatedBet,
 * replaces DrawData.results and rewrites the results store. On exit, destroyApp writes
 * DrawData.bets back to its store before clearing both vectors; feed and results-store failures
 * travel as unchecked exceptions through rethrowUnchecked, while failures loading or saving the
 * user's bets are only logged.
 */
package loto;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.midlet.MIDlet;

/**
 * Registered as the main screen's command listener in startApp; commandAction reacts only to
 * exitCommand and ignores every other command.
 */
public class LotoMidlet extends MIDlet implements CommandListener {
    public Display objMidletDisplay = null;
    public MainForm screen = null;

    public Command exitCommand = new Command("Exit", Command.EXIT, 1);
    
    /**
     * Record store name for the downloaded draw results, written by processXML and read back by
     * processRMS.
     */
    public static  String LOTO_RMS = "LOTO_RMS";
    /**
     * Record store name for the user's own combinations, read by getMisApuestas and rewritten by
     * saveMisApuestas.
     */
    public static  String LOTO_MIS_COMBS = "LOTO_MIS_COMBS";
    public static String url = "http://www.onlae.es/rss/primitiva/es-ES/sorteosDelAnioPrimitiva.xml";
    /**
     * Set from checkDate during startApp and cleared by updateXML only after a download, parse and
     * store rewrite all succeed.
     */
    boolean updateNeeded = true;
    
    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            exit();
        }
    }

    /**
     * Returns true when no results are loaded or when the current time has reached a threshold.
     * The threshold is three days after the last result's date if that date is a Thursday, and six
     * days after it otherwise. For example, a last result dated Thursday at midnight gives a
     * threshold of the following Sunday at midnight, so a check on Friday returns false. The
     * compared result is the last element of DrawData.results, so processRMS must have filled it
     * first.
     */
    public boolean checkDate(){
        boolean actualiza = true;
        Util.log("CheckDate.in--------");
        if (DrawData.results != null && !DrawData.results.isEmpty()){
            DatedBet bet = (DatedBet)DrawData.results.lastElement();
            Calendar objLastDate = bet.getDate();
            Calendar objRightNow = Calendar.getInstance();
            Util.log("objLastDate.getTime()="+objLastDate.getTime());
            Util.logDate("objLastDate", objLastDate);
            Util.logDate("objRightNow", objRightNow);
            Calendar edgeDate = Calendar.getInstance();

            Date date = new Date(objLastDate.getTime().getTime());
            // compruebo el dia: jueves o sabado: +3 dias o +6dias sumo este date y se actualiza al next
            int dayAppend;
            if (objLastDate.get(Calendar.DAY_OF_WEEK)==Calendar.THURSDAY ){
                dayAppend=3;
                Util.log("objLastDate es Jueves");
            } else {
                dayAppend=6;
                Util.log("objLastDate es sabado");
            }
            date.setTime(objLastDate.getTime().getTime()+(dayAppend * 86400000L));//Milliseconds per day
            edgeDate.setTime(date);
            Util.logDate("edgeDate", edgeDate);
    
            //behaviour when Now is inmediately after lastDate but before Thr/Sat 00:00
            if (objRightNow.before(edgeDate)) {
                actualiza = false;
            }
            Util.log("Must Update RSS: "+actualiza );
        }
        Util.log("CheckDate.out-------");
        return actualiza;
    }
    
    /**
     * Saves first because saveMisApuestas reads DrawData.bets, which the next line empties.
     */
    protected void destroyApp(boolean unconditional) {
        saveMisApuestas();
        DrawData.bets.removeAllElements();
        DrawData.results.removeAllElements();
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Saca del RMS, los datos creados con las Combinaciones por el usuario
     */
    public void getMisApuestas() {
        Util.log("getMisApuestas()");
        try {
            // Records are appended to DrawData.bets without clearing it first. Any failure,
            // including a record Bet cannot parse, is only logged, and the bets added before it
            // stay loaded.
            RecordStorage recorda = new RecordStorage(LOTO_MIS_COMBS);
            recorda.openStore();
            Vector tmp = recorda.readAllRecords();

            for (int i = 0; i < tmp.size(); i++) {
                Bet apuesta = new Bet(tmp.elementAt(i).toString());
                DrawData.bets.addElement(apuesta);
            }
            recorda.closeStore();
            for (int i = 0; i < DrawData.bets.size(); i++) {
                Util.log(DrawData.bets.elementAt(i).toString());
            }

        } catch (Throwable th) {
            String tErrorMsg = "No se han podido cargar Mis Apuestas";
            Util.log(tErrorMsg);
        }
    }

    /**
     * Lee fichero path XML de la web de internet url especificada.
     */
    public String getXML(String url) {
        // Returns the whole response body only when the server answers 200 and reports a positive
        // content length; an unknown length of -1, or 0, ends in an IOException. Every failure
        // leaves through rethrowUnchecked with its original exception type.
        try {
            HttpConnection c = null;
            InputStream is = null;
            Util.log("url = "+url);
            try {
                c = (HttpConnection) Connector.open(url);

                int rc = c.getResponseCode();
                Util.log("HttpConnection.ResponseCode = "+rc);
                Util.log("HttpConnection.getEncoding = "+c.getEncoding());
                Util.log("HttpConnection.getHost = "+c.getHost());
                Util.log("HttpConnection.getLength = "+c.getLength());
                Util.log("HttpConnection.getPort = "+c.getPort());
                Util.log("HttpConnection.getProtocol = "+c.getProtocol());
                Util.log("HttpConnection.getQuery = "+c.getQuery());
                Util.log("HttpConnection.getRef = "+c.getRef());
                Util.log("HttpConnection.getResponseMessage = "+c.getResponseMessage());
                Util.log("HttpConnection.getType = "+c.getType());
                Util.log("HttpConnection.getURL = "+c.getURL());

                if (rc != HttpConnection.HTTP_OK) {
                    throw new IOException("HTTP response code: "
                                    + rc);
                }
                String msg = "Updating xml";
                Util.log(msg);

                is = c.openInputStream();

                int len = (int) c.getLength();

                Util.log("len = "+len);

                if (len > 0) {
                    int actual = 0;
                    int bytesread = 0;

                    // The buffer is sized from the reported length, and the loop keeps reading
                    // until that many bytes have arrived or the stream ends early.
                    byte[] b = new byte[len];
                    for (; actual != len;) {
                        bytesread = is.read(b, actual, len - actual);

                        if (bytesread == -1) break;
                        actual += bytesread;
                    }
                    // Bytes are decoded with the platform's default character encoding.
                    return new String(b);
                } else {
                    throw new IOException("Connector.getLength() = "+len);
                }

            } catch (ClassCastException e) {
                // Raised when Connector.open returned a connection that is not HTTP; this
                // exception is itself caught by the outer catch and rethrown.
                throw new IllegalArgumentException("Not an HTTP URL");
            } finally {
                // Runs on both success and failure, closing the stream before the connection.
                if (is != null) {
                    is.close();
                }
                if (c != null) {
                    c.close();
                }
            }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }
    
    protected void pauseApp() {
    }    

    /**
     * Any failure is rethrown unchanged, so it propagates to the catch in startApp. Results are
     * appended, not replaced.
     */
    public void processRMS() {
        try {
            RecordStorage recorda = new RecordStorage(LOTO_RMS);
            recorda.openStore();
            Vector tmp = recorda.readAllRecords();

            for (int i = 0; i < tmp.size(); i++) {
                // Each record is the text that processXML wrote with DatedBet.toDelimitedString.
                DatedBet apuesta = new DatedBet(tmp.elementAt(i).toString());
                DrawData.results.addElement(apuesta);
            }
            recorda.closeStore();
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Procesa un XML en forma de String
     */
    public void processXML(String xml) {
        boolean fin = false;
        // The list is replaced by what the feed holds, not merged with it, once all of it is read.
        Vector parsed = new Vector();
        // Text before the first <item> is dropped. Each pass of the loop searches forward from the
        // start of what remains, parses one item and then cuts the text past that item's </item>.
        // The loop ends when no ", " is left.
        int intPos = xml.indexOf("<item>");
        xml = xml.substring(intPos);
        while (fin==false) {
            intPos = xml.indexOf(", ");
            if (intPos!=-1){
                // The title text runs from the first ", " to </title>. The day is the two
                // characters after ", ", the month is the word between "de " and " de 2", and the
                // year is the four characters after " de ", so a title shaped "..., dd de marzo de
                // yyyy" gives MARCH.
                String txtFecha = xml.substring(intPos, xml.indexOf("</title>"));
                String dia = txtFecha.substring(txtFecha.indexOf(", ")+", ".length(),
                                txtFecha.indexOf(", ")+", ". length()+2);
                String mes = txtFecha.substring(txtFecha.indexOf("de ")+"de ".length(), txtFecha.indexOf(" de 2"));
                String anio = txtFecha.substring(txtFecha.indexOf(" de 2")+" de ".length(), txtFecha.indexOf(" de 2")+" de ".length()+4);

                Calendar c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dia));
                c.set(Calendar.MONTH, Util.getMonthIndex(mes));
                c.set(Calendar.YEAR, Integer.parseInt(anio));

                // Only day, month and year come from the feed; clearing the time stores each date
                // at midnight, which checkDate's day arithmetic builds on.
                c = Util.clearTime(c);

                int indiceResultados = xml.indexOf("Resultados:");
                int indiceFin = xml.indexOf(". Complementario:");
                String resultadoPrimitiva = xml.substring(indiceResultados+"Resultados:".length(), indiceFin);
                // The trailing comma lets the last of the Bet.quantity numbers be cut like the
                // others; " 3, 15, 27" becomes " 3, 15, 27," and yields 3, 15 and 27 in turn after
                // trimming.
                String resultadoPrimitiva2 = resultadoPrimitiva+",";

                int[] arrTmp = new int[Bet.quantity];
                for (int k=0; k<Bet.quantity; k++){
                    int tmp = Integer.parseInt(resultadoPrimitiva2.substring(0, resultadoPrimitiva2.indexOf(",")).trim());
                    resultadoPrimitiva2 = resultadoPrimitiva2.substring(resultadoPrimitiva2.indexOf(",") +",".length());
                    arrTmp[k]=tmp;
                }
                int indice = xml.indexOf("Complementario: ");
                int indiceFn = xml.indexOf(". Reintegro");
                int complementario = Integer.parseInt(xml.substring(indice+"Complementario: ".length(), indiceFn));
                
                int indice1 = xml.indexOf("Reintegro: ");
                int indiceFn1 = xml.indexOf(". Premios");
                int reintegro = Integer.parseInt(xml.substring(indice1+"Reintegro: ".length(), indiceFn1));
                
                // Reads five prize amounts, each between "euros " and the next ". Cat". After each
                // one the text is cut past that ". Cat", so the next search finds the following
                // category. An amount of "1.234,56" becomes "1234.56" and parses as 1234.56.
                float[] premios = new float[5];
                for (int j=0; j<5; j++){
                    int indie = xml.indexOf("euros ");
                    int indiceHasta = xml.indexOf(". Cat");
                    float premio = 0;
                    String pr = xml.substring(indie+"euros ".length(), indiceHasta);
                    pr = Util.replaceAll(pr, ".", ""); //quita . separadores de miles
                    pr = pr.replace(',','.');  //el separador de decimales es ,  y se cambia a .
                    premio = Float.parseFloat(pr);
                    premios[j]=premio;
                    xml = xml.substring(xml.indexOf(". Cat")+". Cat".length());
                }
                xml = xml.substring(xml.indexOf("</item>")+"</item>".length());
                DatedBet apuesta = new DatedBet(arrTmp, complementario, reintegro, premios, c);
                parsed.addElement(apuesta);
            } else {
                fin=true;
            }
        }
        // Reached only after every item parsed; a parse failure throws before this line and leaves
        // the previous results in place. The store is then deleted and refilled with one record
        // per result.
        DrawData.results = parsed;
        //Guarda en RMS los resultados obtenidos.
        try {
            RecordStorage recorda = new RecordStorage(LOTO_RMS);
            recorda.deleteStore();
            recorda.openStore();
            for (int i=0; i<DrawData.results.size(); i++){
                String apuestas = ((DatedBet)DrawData.results.elementAt(i)).toDelimitedString();
                recorda.addRecord(apuestas);
            }
            recorda.closeStore();
        } catch (Throwable th) {
            // Leaves unchanged, with no throws clause, so updateXML's precise rethrow compiles.
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Pido que guarde al cerrar, Mis Apuestas.
     */
    public void saveMisApuestas() {
        Util.log("saveMisApuestas()");
        for (int i = 0; i < DrawData.bets.size(); i++) {
            Util.log(DrawData.bets.elementAt(i).toString());
        }

        try {
            RecordStorage recorda = new RecordStorage(LOTO_MIS_COMBS);
            recorda.deleteStore();
            recorda.openStore();
            for (int i = 0; i < DrawData.bets.size(); i++) {
                String generado = ((Bet) DrawData.bets.elementAt(i)).
                                  toDelimitedString();
                recorda.addRecord(generado);
            }
            recorda.closeStore();
        } catch (Throwable th) {
            String tErrorMsg = "No se han podido guardar Mis Apuestas";
            Util.log(tErrorMsg);
        }
    }

    /**
     * Shows the exception text as an error alert and returns the display to the main screen, which
     * must already exist.
     */
    public void showError(Throwable ex) {
        screen.showAlertWithImage("ERROR", "" + ex, null, AlertType.ERROR, 0);
        objMidletDisplay.setCurrent(screen);
    }

    /**
     * Order matters here: results must be in DrawData.results before checkDate reads the last one.
     * The two-second sleep keeps the status message visible before the menu replaces it.
     * exitCommand is added after the try, so the user can leave even when loading failed.
     */
    protected void startApp() {
        // Also called on resume after pauseApp, when the screens and lists are already loaded.
        if (screen != null) return;
        try {
            Util.setDebug(false);

            objMidletDisplay = Display.getDisplay(this);

            screen = new MainForm(objMidletDisplay, "jPrimitivaFacil!!!", this);
            screen.setCommandListener(this);
            Image img = Util.loadImage("/logoprim.PNG");
            // pantalla de inicio con el logo centrado
            screen.deleteAll();
            screen.imageItem.setLabel("");
            screen.imageItem.setImage(img);
            screen.imageItem.setLayout(ImageItem.LAYOUT_CENTER);
            screen.imageItem.setAltText("");
            screen.append(screen.imageItem);
            screen.display.setCurrent(screen);
            screen.append(screen.statusItem);
            screen.display.setCurrent(screen);

            screen.setInfoText("Cargando aplicación...");
            objMidletDisplay.setCurrent(screen);

            getMisApuestas();
            processRMS();
            updateNeeded= checkDate();
            if (updateNeeded) {
                screen.setInfoText("BBDD de Combinaciones no actualizada...");
            } else {
                screen.setInfoText("BBDD de Combinaciones actualizada...");
            }
            Thread.sleep(2000);
            
            //muestro el menu
            screen.showMainMenu();

            Util.log("########### COMBINACIONES: ##########");
            for (int i = 0; i < DrawData.results.size(); i++) {
                Util.log("i = " + i + " - " + DrawData.results.elementAt(i));
            }
        } catch (Throwable ex) {
            Util.log("" + ex);
            showError(ex);
            screen.setInfoText("La ejecución NO se ha completado por error.\nContacte con www.vendor.example");
        }
        screen.addCommand(exitCommand);
    }

    /**
     * A failure anywhere in download, parsing or store rewrite is logged with its text and
     * rethrown unchanged, leaving updateNeeded as it was.
     */
    public void updateXML() {
        try {
            processXML(getXML(url));
            updateNeeded = false;
        } catch (Throwable th) {
            String tErrorMsg = "No se ha podido actualizar la BBDD de resultados: "+th;
            Util.log(tErrorMsg);
            throw th;
        }
    }

    // Relanza cualquier excepcion sin declararla en la firma del metodo.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown with its own
        // type. The RuntimeException return value is never produced; it lets callers write throw
        // before the call, so the compiler treats that path as ending.
        throw (T) thrown;
    }
}
