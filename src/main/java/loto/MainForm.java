/*
 * Drives the lottery app's screens: a main menu, a statistics menu, a multi-select list of the
 * user's bets, a date picker and confirmation alerts, all built lazily and routed through one
 * commandAction. Commands are told apart by identity first; plain row selections in the two
 * implicit menus fall through to the last two branches. Bets and draw results live in DrawData's
 * shared vectors, and the bets list mirrors DrawData.bets row for row. Two flags, checkingResults
 * and confirmingUpdate, decide what the shared date form and confirmation alert do. The
 * constructor also starts a thread running the animation canvas.
 */
package loto;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;

public final class MainForm extends Form implements CommandListener {

  Display display = null;
  private int width = 0;
  private int height = 0;
  StringItem statusItem = new StringItem(null, null);
  ImageItem imageItem = new ImageItem("", null, ImageItem.LAYOUT_CENTER, "");
  private List statsList = null;
  private List betsList = null;
  private List menuList = null;
  private Form dateForm = null;
  private DateField dateField = null;
  /**
   * True only while the date form was opened from the bets list: accepting then prices the
   * selected bets instead of showing a draw, and going back returns to the bets list. Both paths
   * reset it.
   */
  private boolean checkingResults = false;
  /**
   * Set while the update confirmation is shown, so confirm and cancel act on the database update
   * rather than on bet deletion.
   */
  private boolean confirmingUpdate = false;
  /**
   * Two back commands with the same label, told apart by identity: this one serves the lists and
   * date form, returnCommand serves the animation canvas.
   */
  private Command backCommand = new Command("Volver",Command.BACK,1);
  private Command returnCommand = new Command("Volver",Command.BACK, 1);
  private Command acceptDateCommand = new Command("Aceptar",Command.OK, 1);
  private Command exitCommand = new Command("Salir", Command.EXIT, 1);
  /**
   * Shared by both confirmation alerts; confirmingUpdate selects which action they complete.
   */
  private Command confirmCommand = new Command("Aceptar",Command.OK, 1);
  private Command cancelCommand = new Command("Cancel",Command.CANCEL, 1);
  private Command selectAllCommand = new Command("Seleccionar Todas", Command.ITEM, 2);
  private Command deleteCommand = new Command("Eliminar", Command.ITEM, 2); 
  private Command deselectAllCommand = new Command("Deseleccionar Todas", Command.ITEM, 2); 
  private Command checkCommand = new Command("Chequear comb. selec.", Command.ITEM, 2); 
  private Command addRandomCommand = new Command("Añadir Comb. Aleatoria", Command.ITEM, 2); 
  private Command createCommand = new Command("Crear Comb.", Command.ITEM, 2); 
  private Command panicOnCommand = new Command("Panic Mode On", Command.ITEM, 2);
  private Command panicOffCommand = new Command("Panic Mode Off", Command.ITEM, 2);
  //-------- Animation Canvas -----
  private AnimationCanvas animationCanvas = null;
  private Thread animationThread = null;
  //-------------------------------
  private NumberGridCanvas betCreatorCanvas = null;
  private LotoMidlet midlet = null;
 //--------------------------------
  public MainForm(Display d, String s,LotoMidlet mMidlet) {
    super(s);
    display = d;       
    // Captured once here and used only in the main menu ticker.
    width = getWidth();
    height = getHeight();
    // The canvas reports its commands back to this form, and its run loop starts on a separate
    // thread once per form.
    animationCanvas = new AnimationCanvas(display);
    animationCanvas.setCommandListener(this);
    animationCanvas.addCommand(returnCommand);
    animationCanvas.addCommand(panicOnCommand);
    animationCanvas.addCommand(panicOffCommand);
    //--------
    animationThread = new Thread(animationCanvas);
    animationThread.start();
    midlet = mMidlet;
  }


  public final void commandAction(Command c, Displayable d) {
    if (c == backCommand) {
      if(d == statsList || d == betsList){
        display.setCurrent(menuList);
      }
      else if(d == dateForm){
        if(!checkingResults){
          display.setCurrent(statsList);
        }
        else{
          checkingResults = false;
          display.setCurrent(betsList);
        }
      }
    }
    else if (c == returnCommand) {        
      // Goes back to whatever screen the canvas recorded; the statistics date path sets it to
      // statsList.
      display.setCurrent(animationCanvas.previousDisplayable);
    }
    else if(c == acceptDateCommand) {
      if(d == dateForm) {
        try {                    
          if(!checkingResults) {            
            // Any exception thrown while finding the result or pricing bets ends in the Fecha No
            // Valida alert below, with the exception's message.
            Bet result = DrawData.findResult(dateField.getDate());
            animationCanvas.showBet(result);
            // Set after showBet so that returning from the canvas lands on the statistics menu.
            animationCanvas.previousDisplayable = statsList;
          }
          else {
            DatedBet result = DrawData.findResult(dateField.getDate());
            float totalWon = 0;
            String prizeMsg = "";
            // Index 0..5 = matched numbers, 6 = five plus complementary, 7 = six
            int[] results = new int[8];
            //Variable selectedBets will contain bets selected
            //by user:            
            Vector selectedBets = new Vector();            
            // Selected rows are mapped to bets by index, which relies on showBets having built the
            // list in DrawData.bets order.
            boolean flags[] = new boolean[betsList.size()];
            betsList.getSelectedFlags(flags);
            for(int i=0; i < DrawData.bets.size(); i++) {
              if( flags[i] == true)
                selectedBets.addElement(DrawData.bets.elementAt(i));
            }
            //---------------------------------------------------------            
            for(int i=0; i < selectedBets.size(); i++){
              // The match count indexes results as described above; for example, a bet matching
              // five numbers plus the complementary yields 6 and bumps results[6].
              int index = result.countMatches((Bet)selectedBets.elementAt(i));
              results[index] = results[index] + 1;
            }
            //----------------------
            for(int i= results.length - 1 ; i >= 0 ; i--){
              if(results[i] != 0){
                if(i == 7)
                  prizeMsg = prizeMsg + "\n" + results[i] + " apuestas con 6";
                else if(i == 6)
                  prizeMsg = prizeMsg + "\n" + results[i] + " apuestas con 5+C";
                else  
                  prizeMsg = prizeMsg + "\n" + results[i] + " apuestas con " + i ;
                // Maps 7 to getCat1, 6 to getCat2, 5 to getCat3, 4 to getCat4 and 3 to getCat5;
                // counts 0 to 2 appear in the message but add nothing. Two bets with 3 matches add
                // 2 * getCat5().
                switch(i) {
                  case 6   :
                    totalWon+= (results[i] * result.getCat2());
                    break;
                  case 7  :
                    totalWon+= (results[i] * result.getCat1());
                    break;
                  case 5  :
                    totalWon+= (results[i] * result.getCat3());
                    break;
                  case 4  :
                    totalWon+= (results[i] * result.getCat4());
                    break;
                  case 3  :
                    totalWon+= (results[i] * result.getCat5());
                    break;
                }
              }
            }
            //------------------------------
            String prizeStr = "Premio: " + totalWon + " euros";            
            // Cleared so the next opening of the date form from the statistics menu shows draws
            // again.
            checkingResults = false;
            // Once the user dismisses the alert, the display moves to the bets list.
            showAlertOn("Resultados",prizeStr + "\nReintegro: " + result.getRefund() + prizeMsg, betsList);
          }
        }
        catch(Exception e) {
          showAlert("Fecha No Valida", e.getMessage());
        }
      }
    }    
    else if(c == deleteCommand){
      // Only asks for confirmation when at least one row is selected; the bets are actually
      // removed when confirmCommand arrives.
      if(!DrawData.bets.isEmpty()){
        boolean flags[] = new boolean[DrawData.bets.size()];
        betsList.getSelectedFlags(flags);
        boolean selected = false;
        for(int i=DrawData.bets.size() - 1; i >=0 ; i--){
          if(flags[i] == true) {
            selected = true;
            break;
          }
        }
        if(selected){
          showConfirmation("Eliminando", "Eliminamos... ¿seguro?");          
        }
        else
          showAlert("Atención", "No hay apuestas seleccionadas");    
      }
      else
        showAlert("Atención", "No hay apuestas que eliminar");        
    }
    //CONFIRM ACTION:
    else if(c == confirmCommand){
      if(confirmingUpdate){
        updateDatabase();
        confirmingUpdate = false;
      }
      else{
        // Flags are read again at confirm time. Removal runs from the highest index down so
        // earlier removals don't shift rows still to check: with rows 1 and 3 selected, 3 goes
        // first, then 1, whereas going upward would make index 3 hold the old row 4.
        boolean flags[] = new boolean[DrawData.bets.size()];
        betsList.getSelectedFlags(flags);
        for(int i=DrawData.bets.size() - 1; i >=0 ; i--){
          if(flags[i]) DrawData.bets.removeElementAt(i);
        }
        // Rebuilds the list so its rows again match the remaining bets.
        showBets();
      }
    }
    //CANCEL
    else if(c == cancelCommand){
      // Cancelling an update returns to the main menu; cancelling a deletion returns to the bets
      // list, which showBets reselects entirely.
      if(confirmingUpdate){
        showMainMenu();
        confirmingUpdate = false;
      }
      else{
        showBets();
      }
    }
    else if(c == selectAllCommand){
      // The cast holds because the select and deselect commands are added only to betsList.
      setAllSelected((List)d, true);
    }
    else if(c == deselectAllCommand){
      setAllSelected((List)d, false);
    }
    else if(c == checkCommand){
      //Get the latest result date
      DatedBet b = ((DatedBet)DrawData.results.lastElement());
      showDateForm(b.getDate().getTime());
      // Takes effect only when the user accepts or backs out of the date form.
      checkingResults = true;
    }
    else if(c == createCommand){
      // Created once and reused, so a bet under construction keeps the canvas's state between
      // visits.
      if(betCreatorCanvas == null){
        betCreatorCanvas = new NumberGridCanvas(this);        
      }
      display.setCurrent(betCreatorCanvas);
    }
    else if(c == addRandomCommand){
      // Appends a bet built by Bet's no-argument constructor, then rebuilds the list so the new
      // row appears.
      DrawData.bets.addElement(new Bet());
      showBets();
    }
    else if(c == exitCommand){
      this.midlet.exit();
    }
    else if(c == panicOnCommand){
      animationCanvas.panicMode = true;
    }
    else if(c == panicOffCommand){
      animationCanvas.panicMode = false;
    }
    //STATS MENU ---------------
    else if (statsList != null && statsList.isShown()) {
      switch (statsList.getSelectedIndex()) {        
        case 0://show last result
          Bet result = ((Bet)DrawData.results.lastElement());
          animationCanvas.showBet(result);          
          break;
        case 1://show random bet
          animationCanvas.showBet(new Bet());          
          break;
        case 2:// show hot numbers
          animationCanvas.showBet(DrawData.getHotNumbers());          
          break;
        case 3:// show cold numbers
          animationCanvas.showBet(DrawData.getColdNumbers());          
          break;
        case 4:// scan past results
          // Opens the date form on today with checkingResults false, so accepting shows the chosen
          // draw on the canvas.
          showDateForm(new Date());
          break;
      }
    }
    //MAIN MENU ----------
    else if (menuList != null && d == menuList) {
      switch (menuList.getSelectedIndex()) {
        //show bets list
        case 0:            
          showBets();            
          break;
        case 1://show statistics menu
          // Built on first visit and kept afterwards.
          if (statsList == null) {
            String[] stats_menu = new String[] {
              "Ult. Comb. Ganadora",
              "Mostrar Comb. Aleatoria",
              "Núm. más repe.",
              "Núm. menos repe.",
              "Buscar Comb. Ganadora"              
            };            
            statsList = new List("", List.IMPLICIT, stats_menu, null);
            statsList.setTicker(new Ticker("-ZONA ESTADISTICAS-"));
            statsList.addCommand(backCommand);
            statsList.setCommandListener(this);            
          } 
          display.setCurrent(statsList);
          break;
        case 2://update combinations
          // When the midlet reports no update is needed, the user is asked first and
          // confirmingUpdate routes the answer; otherwise the update runs at once.
          if(!midlet.updateNeeded){
            showConfirmation("Atencion", "BBDD de Combinaciones actualizada. ¿Actualizamos de todos modos?");
            confirmingUpdate = true;
          }
          else
           updateDatabase();
          break;
        case 3: //About
          showAlert("Conócenos", aboutText);
        break;
        default:
          break;
      }
    }
  }

  /**
   * Every row gets the same flag, so on a MULTIPLE list this selects or clears all rows in one
   * call.
   */
  private static void setAllSelected(List l, boolean b){    
    int size = l.size();
    boolean flags[] = new boolean[size];
    for(int i=0; i < size; i++) flags[i] = b;
    l.setSelectedFlags(flags);
  }


  private void showAlert(String title, String message){
    showAlertWithImage(title, message, null, AlertType.INFO, 0);
  }

  /**
   * With a null next screen the display returns to the screen shown before the alert once it is
   * dismissed; FOREVER makes the alert wait for the user.
   */
  private void showAlertOn(String title, String message, Displayable next){
    final Alert alert = new Alert(title, message, null, AlertType.INFO);
    alert.setTimeout(Alert.FOREVER);
    if(next == null){
      display.setCurrent(alert);
    }
    else{
      display.setCurrent(alert, next);
    }
  }

  /**
   * The alert stays until dismissed, after which the display returns to the screen shown before
   * it.
   */
  public final void showAlertWithImage(String title, String message, Image image , AlertType type, int timeout){      
    final Alert alert = new Alert(title, message, image, type);
    alert.setTimeout(Alert.FOREVER);
    display.setCurrent(alert);    
  }

  /**
   * Adding commands replaces the alert's default dismiss, and the alert won't close by itself, so
   * each confirm or cancel branch must set a new screen, which both do.
   */
  private void showConfirmation(String title, String message){    
    final Alert alert = new Alert(title, message, null, AlertType.CONFIRMATION);
    alert.setTimeout(Alert.FOREVER);    
    alert.addCommand(confirmCommand);
    alert.addCommand(cancelCommand);
    alert.setCommandListener(this);
    display.setCurrent(alert);    
  }

  /**
   * Built once; each call resets the date so a previous choice isn't kept.
   */
  private void showDateForm(Date initialDate){
    if(dateForm == null){
      dateForm = new Form("");
      dateField = new DateField("Seleccione la fecha", DateField.DATE);
      dateForm.append(dateField);
      dateForm.addCommand(backCommand);
      dateForm.addCommand(acceptDateCommand);
      dateForm.setCommandListener(this);      
    }
    dateField.setDate(initialDate);
    display.setCurrent(dateForm);
  }

  /**
   * Throwable is caught so that any failure in updateXML, errors included, ends in an alert over
   * the main menu instead of escaping commandAction.
   */
  private void updateDatabase(){
    try{
        midlet.updateXML();
        Util.log("Actualización Correcta");
        showAlertOn("Atencion", "Actualización Correcta", menuList );
    }
    catch(Throwable t){
        showAlertOn("Atencion", "No se pudo actualizar: " + t , menuList );
        Util.log("No se pudo actualizar: " + t);
    }
  }

  /**
   * Built once; the ticker shows the screen size captured in the constructor.
   */
  public final void showMainMenu() {
    if(menuList == null){
      String[] menu = new String[]{
        "Zona Apuestas", "Zona Estadisticas", "Actualizar Combinaciones", "Conócenos"
      };
      menuList = new List("" /*title*/, List.IMPLICIT, menu, null);
      menuList.setTicker(new Ticker("-MENU PRINCIPAL- Resolucion: " + width + "x" + height));
      menuList.setCommandListener(this);
      menuList.addCommand(exitCommand);
    }
    display.setCurrent(menuList);    
  }

  /**
   * Rebuilds the rows from DrawData.bets on every call so row i matches bet i; with no bets a
   * single placeholder row is shown.
   */
  public final void showBets() {
    String[] items= null;
    if(DrawData.bets.isEmpty()){
      items = new String[1];
      items[0] = "NO HAY APUESTAS"; 
    }
    else{
      items = new String[DrawData.bets.size()];
      for(int i=0; i < DrawData.bets.size(); i++){
        items[i] = DrawData.bets.elementAt(i).toString();
      }
    }
    if(betsList == null){
      betsList = new List("", List.MULTIPLE, items, null);
      betsList.setTicker(new Ticker("-MIS APUESTAS-"));
      betsList.addCommand(backCommand);
      betsList.addCommand(checkCommand);
      betsList.addCommand(createCommand);
      betsList.addCommand(addRandomCommand);
      betsList.addCommand(deleteCommand);
      betsList.addCommand(selectAllCommand);
      betsList.addCommand(deselectAllCommand);
      betsList.setCommandListener(this);
    }
    else{
      // The existing list is emptied and refilled, so its commands and listener stay in place.
      betsList.deleteAll();
      for(int i=0; i < items.length ; i++){
        betsList.append(items[i], null);
      }
    }
    // All rows start selected, so check and delete cover every bet unless the user deselects some.
    setAllSelected(betsList, true);
    display.setCurrent(betsList);
  }

  public final void setInfoText(String text){
    statusItem.setText(text);
  }

  private String aboutText = "jPrimitivaFacil v1.2\nVisítanos en http:\\\\www.loteria.example";
}
