/*
 * Keeps the past draw results and the user's bets in shared static Vectors, which MainForm reads
 * and edits directly. getHotNumbers and getColdNumbers compute both statistics together on the
 * first request and then return the cached Bets. findResult finds the stored draw for a chosen
 * date.
 */
package loto;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class DrawData {  
  public static Vector results = new Vector();   
  public static Vector bets = new Vector();//current available bets
  //last statistics:
  private static Bet hotNumbers = null;
  private static Bet coldNumbers = null;

  private static void computeStatistics(){
    int[] hot = new int[Bet.quantity];
    int[] cold = new int[Bet.quantity];

    for(int i=0; i < Bet.quantity; i++){ //for each bet's position        
        int[] currentNumberCount = new int[Bet.maxNumber];      
        for(int j=0; j < results.size(); j++){ //for each previous result
          Bet current = (Bet)results.elementAt(j);
          int number = current.getNumber(i);
          // Numbers are 1-based, so number n is counted at index n-1; a stored number outside
          // 1..Bet.maxNumber would fall outside the array.
          currentNumberCount[number-1] = currentNumberCount[number-1]  + 1;
        }
        //that was the counting, now search the min and the max
        int indexMax = 0;
        int indexMin = 0;
        // Per position, hot is the most frequent number, and the >= sends ties to the higher
        // number. Cold is the least frequent number that appeared at least once, and ties keep the
        // lower number. With counts 2,0,1 for numbers 1 to 3, cold is number 3.
        int max = Bet.minNumber;
        int min = Bet.maxNumber;
        for(int k=0; k < currentNumberCount.length; k++) {
          if(currentNumberCount[k] >= max) {
              max = currentNumberCount[k];
              indexMax = k;
          }
          if((0 < currentNumberCount[k]) && (currentNumberCount[k] < min)) {
              min = currentNumberCount[k];
              indexMin = k;
          }
        }
        hot[i] = indexMax  + 1;//array starting at 0 (be carefull)
        cold[i] = indexMin + 1;
    }
    hotNumbers = new Bet(hot, false);
    coldNumbers = new Bet(cold, false);
  }

  public static DatedBet findResult(Date date) throws Exception{
    DatedBet ret = null;
    Calendar temp = Calendar.getInstance();
    temp.setTime(date);
    temp = Util.clearTime(temp);
    int day = temp.get(Calendar.DAY_OF_WEEK);
    //Check if it is a draw day
    if(day != Calendar.THURSDAY && day != Calendar.SATURDAY ) 
      throw new Exception("El día elegido debe ser Jueves o Sábado");
    // The first and last stored results bound the searchable range, so results must be in
    // ascending date order; an empty Vector throws here.
    Calendar firstDay = ((DatedBet)DrawData.results.elementAt(0)).getDate();
    Calendar lastDay = ((DatedBet)DrawData.results.lastElement()).getDate();
    if(temp.before(firstDay) || temp.after(lastDay)){
      throw new Exception("El día elegido no se encuentra en la base de datos de resultados");
    }
    for(int i=0; i < DrawData.results.size(); i++) {
      DatedBet current = (DatedBet)results.elementAt(i);
      // Matches only when both instants are equal to the millisecond; a date inside the range with
      // no stored draw returns null.
      if(current.getDate().getTime().getTime() == temp.getTime().getTime()){
        ret = current;
        break;
      }
    }
    return ret;
  }
  
  public static Bet getHotNumbers(){
    if(hotNumbers == null) computeStatistics();
    return hotNumbers;
  }
  
  public static Bet getColdNumbers(){
    if(coldNumbers == null) computeStatistics();
    return coldNumbers;
  } 
}
