/*
 * Drives LotoMidlet through its screens in the emulator, one test for each job a user does:
 * starting, updating the draws, managing bets, entering a bet on the grid, checking bets against a
 * draw, the statistics screens, the about box and leaving. All tests share one emulator and the
 * static DrawData.bets and DrawData.results. For that reason, each test first sets the data it
 * reads, with setBets or loadDraws. Each test also reaches its screen from the main menu, so it
 * does not depend on where an earlier test left the display.
 */
package loto;

import static java.util.Calendar.JANUARY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job of the MIDlet, driven through its screens in the emulator. */
public class JobsTest {

    /**
     * Phone.start returns at once if an emulator already runs, so this class and RulesTest share
     * one.
     */
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    /** The feed's three draws: 1, 3 and 8 January 2026. */
    static void loadDraws() {
        // Feeds the bundled feed text straight to processXML with no HTTP, which leaves
        // DrawData.results holding the three draws.
        Phone.midlet().processXML(Phone.FEED);
    }

    static void setBets(int[][] bets) {
        // Clears first so that bets left by earlier tests do not add to the ones given.
        DrawData.bets.removeAllElements();
        for (int i = 0; i < bets.length; i++) DrawData.bets.addElement(new Bet(bets[i]));
    }

    static List showBets() throws InterruptedException {
        // Going back through the main menu makes the bets list get built again from DrawData.bets;
        // row 0 of that menu is the bets entry.
        Phone.mainMenu();
        return (List) Phone.choose(0);
    }

    @Test
    public void startShowsSplashStatusThenMainMenu() throws Exception {
        // restart runs initMIDlet again, and the splash form stays reachable as midlet().screen.
        List menu = (List) Phone.restart();
        MainForm splash = Phone.midlet().screen;
        assertNotNull(splash.imageItem.getImage());
        // The emulator's stores hold no draws or only those of the test feed, which are old.
        assertEquals("BBDD de Combinaciones no actualizada...", splash.statusItem.getText());
        // Checks the count, then the first and last of the four rows.
        assertEquals(4, menu.size());
        assertEquals("Zona Apuestas", menu.getString(0));
        assertEquals("Conócenos", menu.getString(3));
    }

    @Test
    public void updateDownloadsTheFeedThenAsksFirstAndReportsAFailure() throws Exception {
        // With no stored draws, the menu must flag an update, so row 2 downloads at once without
        // asking.
        DrawData.results.removeAllElements();
        List menu = Phone.mainMenu();
        assertTrue(Phone.midlet().updateNeeded);
        // The download goes through the JVM proxy to Phone's local server, and all three draws of
        // the feed are stored.
        Alert done = (Alert) Phone.choose(2);
        assertEquals("Actualización Correcta", done.getString());
        assertEquals(3, DrawData.results.size());
        assertSame(menu, Phone.press("OK"));

        // Now the draws are current, so row 2 asks before downloading, and Cancel goes back to the
        // menu.
        Alert ask = (Alert) Phone.choose(2);
        assertEquals("BBDD de Combinaciones actualizada. ¿Actualizamos de todos modos?", ask.getString());
        assertSame(menu, Phone.press("Cancel"));
        // The local server now answers 500; the failure alert shows the exception's text. The flag
        // is reset in finally so later tests get a working feed.
        Phone.feedFails = true;
        try {
            Phone.choose(2);
            Alert failed = (Alert) Phone.press("Aceptar");
            assertEquals("No se pudo actualizar: java.io.IOException: HTTP response code: 500", failed.getString());
            assertSame(menu, Phone.press("OK"));
        } finally {
            Phone.feedFails = false;
        }
    }

    @Test
    public void betsListShowsTheBetsAndSelectsOrDeselectsAll() throws Exception {
        // With no bets, the list holds one placeholder row instead of being empty.
        setBets(new int[0][]);
        List list = showBets();
        assertEquals("NO HAY APUESTAS", list.getString(0));
        setBets(new int[][] {{30, 7, 49, 12, 3, 25}, {1, 2, 3, 4, 5, 6}});
        list = showBets();
        assertEquals(2, list.size());
        // Numbers are shown ascending, joined by "*": 30 7 49 12 3 25 becomes 3*7*12*25*30*49.
        assertEquals("3*7*12*25*30*49", list.getString(0));
        Phone.press("Deseleccionar Todas");
        // getSelectedFlags returns how many rows are selected: 0 after deselecting, 2 after
        // selecting all.
        assertEquals(0, list.getSelectedFlags(new boolean[2]));
        Phone.press("Seleccionar Todas");
        assertEquals(2, list.getSelectedFlags(new boolean[2]));
    }

    @Test
    public void addRandomBetAddsSixDifferentNumbersInOrder() throws Exception {
        setBets(new int[0][]);
        List list = showBets();
        Phone.press("Añadir Comb. Aleatoria");
        assertEquals(1, list.size());
        String[] numbers = Util.split(list.getString(0), "*");
        assertEquals(6, numbers.length);
        // Starting from 0 and requiring each number to be above the last proves all six are
        // different, ascending and within 1 to 49.
        int last = 0;
        for (int i = 0; i < numbers.length; i++) {
            int number = Integer.parseInt(numbers[i]);
            assertTrue(list.getString(0), number > last && number <= 49);
            last = number;
        }
    }

    @Test
    public void createBetOnTheGridWithKeysAndATap() throws Exception {
        setBets(new int[0][]);
        showBets();
        // The grid has 5 columns of 10 rows with numbers running down each column, so DOWN goes
        // from 1 to 2 and RIGHT adds 10.
        NumberGridCanvas grid = (NumberGridCanvas) Phone.press("Crear Comb.");
        int fire = grid.getKeyCode(Canvas.FIRE);
        int down = grid.getKeyCode(Canvas.DOWN);
        int right = grid.getKeyCode(Canvas.RIGHT);
        // Fire picks 1, DOWN and fire pick 2, then each RIGHT and fire picks 12, 22 and 32, which
        // makes five picks and no Guardar yet.
        grid.keyPressed(fire);
        grid.keyPressed(down);
        grid.keyPressed(fire);
        for (int i = 0; i < 3; i++) {
            grid.keyPressed(right);
            grid.keyPressed(fire);
        }
        assertFalse(Phone.offers("Guardar"));
        // The tap lands in column 2, row 3 of the centred 5 by 10 grid of 20-pixel cells: 24.
        grid.pointerPressed((grid.getWidth() - 100) / 2 + 50, (grid.getHeight() - 200) / 2 + 70);
        List list = (List) Phone.press("Guardar");
        assertEquals("1*2*12*22*24*32", list.getString(0));

        // The keys below still go to grid, the canvas from the first Crear Comb. Opening it again
        // must start with no picks, since Guardar is absent.
        Phone.press("Crear Comb.");
        assertFalse(Phone.offers("Guardar"));
        // Picks 1 to 6 going down, but leaves with Volver instead of saving.
        for (int i = 0; i < 6; i++) {
            grid.keyPressed(fire);
            grid.keyPressed(down);
        }
        Phone.press("Volver");
        Phone.press("Crear Comb.");
        grid.keyPressed(fire);
        assertFalse("Volver drops the picks", Phone.offers("Guardar"));
        Phone.press("Volver");
        // Only the bet saved with Guardar was stored; the discarded picks added nothing.
        assertEquals(1, DrawData.bets.size());
    }

    @Test
    public void deleteSelectedBetsAfterConfirmation() throws Exception {
        setBets(new int[][] {{1, 2, 3, 4, 5, 6}, {7, 8, 9, 10, 11, 12}, {13, 14, 15, 16, 17, 18}});
        List list = showBets();
        list.setSelectedFlags(new boolean[] {false, true, false});
        // Eliminar first asks for confirmation, and Cancel returns to the list with all three bets
        // kept.
        assertEquals("Eliminamos... ¿seguro?", ((Alert) Phone.press("Eliminar")).getString());
        assertSame(list, Phone.press("Cancel"));
        assertEquals(3, DrawData.bets.size());
        list.setSelectedFlags(new boolean[] {false, true, false});
        Phone.press("Eliminar");
        // Aceptar removes only the selected middle bet and keeps the order of the others.
        assertSame(list, Phone.press("Aceptar"));
        assertEquals(2, list.size());
        assertEquals("1*2*3*4*5*6", list.getString(0));
        assertEquals("13*14*15*16*17*18", list.getString(1));

        Phone.press("Deseleccionar Todas");
        // The two refusals differ: bets with none selected, and no bets at all.
        assertEquals("No hay apuestas seleccionadas", ((Alert) Phone.press("Eliminar")).getString());
        setBets(new int[0][]);
        list = showBets();
        assertEquals("No hay apuestas que eliminar", ((Alert) Phone.press("Eliminar")).getString());
        assertSame(list, Phone.press("OK"));
    }

    @Test
    public void checkSelectedBetsAgainstADrawAfterAnInvalidDate() throws Exception {
        // Each case scores one bet: 4+C counts as 4, so two bets show "con 4" and each earns the
        // fourth prize. Two hits earn nothing and add nothing to the total.
        loadDraws();
        // Against 3 14 22 30 41 47, complementary 12: six, five plus the complementary, five,
        // four, four plus the complementary, three and two.
        setBets(new int[][] {{3, 14, 22, 30, 41, 47}, {3, 14, 22, 30, 41, 12}, {3, 14, 22, 30, 41, 1},
            {3, 14, 22, 30, 1, 2}, {3, 14, 22, 30, 12, 1}, {3, 14, 22, 1, 2, 4}, {3, 14, 1, 2, 4, 6}});
        List list = showBets();
        Form dateForm = (Form) Phone.press("Chequear comb. selec.");
        // 2 January 2026 is a Friday, so the date is refused.
        Phone.pickDate(Phone.date(2026, JANUARY, 2, 0));
        Alert invalid = (Alert) Phone.press("Aceptar");
        assertEquals("Fecha No Valida", invalid.getTitle());
        assertEquals("El día elegido debe ser Jueves o Sábado", invalid.getString());
        // OK on the refusal returns to the same date form for another try.
        assertSame(dateForm, Phone.press("OK"));

        // 1 January 2026 is a Thursday and the first draw of the feed, whose refund is 5.
        Phone.pickDate(Phone.date(2026, JANUARY, 1, 0));
        Alert results = (Alert) Phone.press("Aceptar");
        // 1234567 + 98765.5 + 2345.5 + 2 * 65.25 + 8
        assertEquals("Premio: 1335816.5 euros\nReintegro: 5\n1 apuestas con 6\n1 apuestas con 5+C\n"
            + "1 apuestas con 5\n2 apuestas con 4\n1 apuestas con 3\n1 apuestas con 2", results.getString());
        assertSame(list, Phone.press("OK"));
    }

    /**
     * Row 1 of the main menu opens the statistics list.
     */
    static List showStatistics() throws InterruptedException {
        Phone.mainMenu();
        return (List) Phone.choose(1);
    }

    /**
     * Each statistics row opens an AnimationCanvas whose balls Phone.balls reads back.
     */
    static AnimationCanvas showStatistic(int row) throws InterruptedException {
        showStatistics();
        return (AnimationCanvas) Phone.choose(row);
    }

    @Test
    public void lastWinningCombinationShowsTheNewestDraw() throws Exception {
        loadDraws();
        showStatistic(0);
        // The newest draw is 8 January. Only its six numbers are drawn, not its complementary 40.
        assertEquals("5 14 19 27 41 48 green", Phone.balls());
    }

    @Test
    public void randomCombinationShowsSixNewBalls() throws Exception {
        showStatistic(1);
        String first = Phone.balls();
        // Seven tokens means six balls plus the colour word.
        assertEquals(first, 7, Util.split(first, " ").length);
        Phone.press("Volver");
        Phone.choose(1);
        assertNotEquals(first, Phone.balls());
    }

    @Test
    public void hotAndColdNumbersAreTheMostAndLeastRepeatedPerPosition() throws Exception {
        loadDraws();
        // The third position of the draws is 22, 17 and 19, all seen once. Under the tie rule, hot
        // takes 22 and cold takes 17.
        showStatistic(2);
        // Ties go to the highest number for hot and to the lowest for cold.
        assertEquals("3 14 22 30 41 48 green", Phone.balls());
        showStatistic(3);
        assertEquals("5 9 17 27 36 44 green", Phone.balls());
    }

    @Test
    public void searchTheWinningCombinationOfADate() throws Exception {
        loadDraws();
        List stats = showStatistics();
        // Row 4 asks for a date before showing a draw.
        Phone.choose(4);
        // A date picked with a time of day still finds the draw of its day.
        Phone.pickDate(Phone.date(2026, JANUARY, 3, 12));
        Phone.press("Aceptar");
        assertEquals("3 9 17 30 36 44 green", Phone.balls());
        // Volver from the balls goes back to the statistics list, not to the main menu.
        assertSame(stats, Phone.press("Volver"));
    }

    @Test
    public void panicModeTurnsTheBallsRedAndVolverReturns() throws Exception {
        List stats = showStatistics();
        Phone.choose(1);
        assertTrue(Phone.balls().endsWith("green"));
        // The command's label flips between on and off, so each press finds the label for the
        // current state.
        Phone.press("Panic Mode On");
        assertTrue(Phone.balls().endsWith("red"));
        Phone.press("Panic Mode Off");
        assertTrue(Phone.balls().endsWith("green"));
        assertSame(stats, Phone.press("Volver"));
    }

    @Test
    public void aboutShowsTheAppAndItsSite() throws Exception {
        Phone.mainMenu();
        Alert about = (Alert) Phone.choose(3);
        assertEquals("Conócenos", about.getTitle());
        // Requires text before the version, so the title is not the only name shown.
        assertTrue(about.getString().indexOf(" v1.2\nVisítanos en http:") > 0);
    }

    @Test
    public void exitSavesTheBetsForTheNextStart() throws Exception {
        setBets(new int[][] {{1, 2, 3, 4, 5, 6}, {30, 7, 49, 12, 3, 25}});
        Phone.mainMenu();
        // Salir stores the bets and empties the in-memory list, so the bets seen after restarting
        // can only come from the record store.
        Phone.press("Salir");
        assertTrue(DrawData.bets.isEmpty());
        Phone.restart();
        List list = showBets();
        assertEquals(2, list.size());
        assertEquals("1*2*3*4*5*6", list.getString(0));
        assertEquals("3*7*12*25*30*49", list.getString(1));
        // Minimising and restoring the phone window pauses and resumes the MIDlet.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertEquals(2, showBets().size());
    }
}
