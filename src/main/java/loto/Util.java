/*
 * Groups static helpers shared by the other classes: RGB colour triples used when painting,
 * Spanish day and month names for Calendar constants, and the reverse lookup from a lower-case
 * month name used when parsing the feed. It also holds string splitting, literal replacement,
 * image loading and logging gated by a single debug flag. Every member is static, and the only
 * mutable state besides the public colour arrays is that flag, which setDebug writes and log
 * reads.
 */
package loto;

import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Util {
    /**
     * Each colour is an {r, g, b} triple of 0–255 values, passed element by element to
     * Graphics.setColor, as BallCanvas does.
     */
    public static int[] red = {255, 0, 0};
    public static int[] green = {0, 255, 0};
    public static int[] darkRed = {128, 0, 0};
    public static int[] black = {0, 0, 0};
    public static int[] white = {255, 255, 255};
    
    /**
     * Off by default; while false, log and logDate print nothing.
     */
    private static boolean debugEnabled = false;

    /**
     * Nombre del dia de la semana.
     */
    public static String getDayName(int dayOfWeek) {
        // Maps a Calendar.DAY_OF_WEEK value to its Spanish name; a value outside SUNDAY to
        // SATURDAY returns the empty string.
        String retorno = "";
        switch (dayOfWeek) {
        case Calendar.SUNDAY:

            retorno = "Domingo";
            break;
        case Calendar.MONDAY:

            retorno = "Lunes";
            break;
        case Calendar.TUESDAY:

            retorno = "Martes";
            break;
        case Calendar.WEDNESDAY:

            retorno = "Miercoles";
            break;
        case Calendar.THURSDAY:

            retorno = "Jueves";
            break;
        case Calendar.FRIDAY:

            retorno = "Viernes";
            break;
        case Calendar.SATURDAY:

            retorno = "Sabado";
            break;
        default:

            break;
        }
        return retorno;
    }

    /**
     * Carga una imagen de recursos; devuelve null si no se puede cargar.
     */
    public static Image loadImage(String path) {
        // Only IOException is caught and logged, and the caller receives null in that case.
        Image imName = null;
        try {
            imName = Image.createImage(path);
        } catch (IOException ex) {
            String msg = "No se ha podido cargar: " + path;
            Util.log(msg);
        }
        return imName;
    }

    /**
     * Nombre del mes (0 = Enero).
     */
    public static String getMonthName(int month) {
        // Takes a Calendar.MONTH value, 0 for January through 11 for December; any other value
        // returns the empty string.
        String retorno = "";
        switch (month) {
        case Calendar.JANUARY:

            retorno = "Enero";
            break;
        case Calendar.FEBRUARY:

            retorno = "Febrero";
            break;
        case Calendar.MARCH:

            retorno = "Marzo";
            break;
        case Calendar.APRIL:

            retorno = "Abril";
            break;
        case Calendar.MAY:

            retorno = "Mayo";
            break;
        case Calendar.JUNE:

            retorno = "Junio";
            break;
        case Calendar.JULY:

            retorno = "Julio";
            break;
        case Calendar.AUGUST:

            retorno = "Agosto";
            break;
        case Calendar.SEPTEMBER:

            retorno = "Septiembre";
            break;
        case Calendar.OCTOBER:

            retorno = "Octubre";
            break;
        case Calendar.NOVEMBER:

            retorno = "Noviembre";
            break;
        case Calendar.DECEMBER:

            retorno = "Diciembre";
            break;
        default:

            break;
        }
        return retorno;
    }

    public static int getMonthIndex(String mes) {
        // Inverse of getMonthName for lower-case names only: the match is exact and
        // case-sensitive, so "Enero" or "enero " returns -1.
        int retorno = -1;
        if (mes.equals("enero")) retorno= Calendar.JANUARY;
        else if (mes.equals("febrero")) retorno= Calendar.FEBRUARY;
        else if (mes.equals("marzo")) retorno= Calendar.MARCH;
        else if (mes.equals("abril")) retorno= Calendar.APRIL;
        else if (mes.equals("mayo")) retorno= Calendar.MAY;
        else if (mes.equals("junio")) retorno= Calendar.JUNE;
        else if (mes.equals("julio")) retorno= Calendar.JULY;
        else if (mes.equals("agosto")) retorno= Calendar.AUGUST;
        else if (mes.equals("septiembre")) retorno= Calendar.SEPTEMBER;
        else if (mes.equals("octubre")) retorno= Calendar.OCTOBER;
        else if (mes.equals("noviembre")) retorno= Calendar.NOVEMBER;
        else if (mes.equals("diciembre")) retorno= Calendar.DECEMBER;
        return retorno;
    }
    
    public static String[] split(String S, String T) {
        //S es la cadena a la que quiero aplicarle el split y T el separador
        //crea un array de cadenas a partir del string
        Vector v = new Vector();
        String[] x = null;

        // Appending the separator when it is missing lets the last piece be cut like the others:
        // "a,b" with "," becomes "a,b," and yields {"a", "b"}. Empty pieces are kept, so "a,,b"
        // yields {"a", "", "b"}.
        if (!S.endsWith(T))
            S += T;
        while (S.indexOf(T) != -1) {
            v.addElement(S.substring(0, S.indexOf(T)));
            S = S.substring(S.indexOf(T) + T.length());
        }

        if (!v.isEmpty()) {
            x = new String[v.size()];
            for (int i = 0; i < v.size(); i++)
                x[i] = v.elementAt(i).toString();
        }
        return x;
    }

    public static void log(String msg) {
        if (debugEnabled) {
            System.out.println(msg);
        }
    }

    public static void logDate(String field, Calendar cal) {
        String tLine = "";
        // A null or empty field name omits the "name = " prefix. Numbers are not zero-padded, so
        // 9:05:03 with no milliseconds prints as 9:5:3::0.
        if (field != null && !field.equals("")) {
            tLine += field + " = ";
        }
        tLine += getDayName(cal.get(Calendar.DAY_OF_WEEK)) + ", ";
        tLine += cal.get(Calendar.DAY_OF_MONTH) + " ";
        tLine += getMonthName(cal.get(Calendar.MONTH)) + " ";
        tLine += cal.get(Calendar.YEAR) + " - ";
        tLine += cal.get(Calendar.HOUR_OF_DAY) + ":";
        tLine += cal.get(Calendar.MINUTE) + ":";
        tLine += cal.get(Calendar.SECOND) + "::";
        tLine += cal.get(Calendar.MILLISECOND);
        Util.log(tLine);
    }

    public static void setDebug (boolean f){
        debugEnabled=f;
    }

    /**
     * Descarta la parte de hora minuto segundo y milis segundos de una fecha.
     */
    public static Calendar clearTime(Calendar c){
        // Mutates and returns the same Calendar, so the argument and the return value are the same
        // object.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
    
    public static String replaceAll(String cad, String regex, String by){
        // Matches literally, not as a regular expression. Each match is replaced whole, so
        // "1.234.567" with "." becomes "1234567". It recurses once per match.
        if (cad.indexOf(regex)!=-1){
            String inicio= cad.substring(0, cad.indexOf(regex));
            String fin = cad.substring(cad.indexOf(regex)+regex.length());
            cad = inicio+by+fin;
            if (cad.indexOf(regex)!=-1){
                cad = replaceAll(cad, regex, by);
            }
        }
        return cad;
    }
}
