/*
 * Checks the rules that the jobs in JobsTest rest on. These are when checkDate asks for an update,
 * the errors of findResult, how processXML reads the feed and rewrites the record store, how the
 * grid cursor wraps and keeps at most six picks, and the Util helpers. It shares the emulator that
 * Phone.start runs for both test classes.
 */
package loto;

import static java.util.Calendar.JANUARY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void checkDateAsksForAnUpdateOnceTheNewestDrawsEdgeHasPassed() {
        // With no draws stored, an update is always asked for.
        DrawData.results.removeAllElements();
        assertTrue(Phone.midlet().checkDate());
        // Thursday plus 3 is Sunday and Saturday plus 6 is Friday, in each case the day after the
        // next draw day.
        assertEdge(Calendar.THURSDAY, 3);
        assertEdge(Calendar.SATURDAY, 6);
    }

    /** A draw on this weekday is up to date until the given days after it have begun. */
    private static void assertEdge(int weekday, int days) {
        Calendar draw = Util.clearTime(Calendar.getInstance());
        // Stepping back days minus one and then forward to the weekday puts the draw within a
        // week, and its edge between tomorrow and a week ahead. For example, on a Saturday with
        // Thursday and 3, the start is Thursday, so the draw is that Thursday and its edge is
        // Sunday.
        draw.add(Calendar.DATE, 1 - days);
        while (draw.get(Calendar.DAY_OF_WEEK) != weekday) draw.add(Calendar.DATE, 1);
        // Its edge lies between tomorrow and a week ahead; a week earlier, the edge has passed.
        setNewestDraw(draw);
        assertFalse(Phone.midlet().checkDate());
        draw.add(Calendar.DATE, -7);
        setNewestDraw(draw);
        // A week earlier, the edge falls between six days ago and today, so it has begun.
        assertTrue(Phone.midlet().checkDate());
    }

    private static void setNewestDraw(Calendar date) {
        DrawData.results.removeAllElements();
        // Only the date should matter to checkDate here; the numbers and prizes are arbitrary.
        DrawData.results.addElement(new DatedBet(new int[] {1, 2, 3, 4, 5, 6}, 7, 0, new float[5], (Calendar) date.clone()));
    }

    @Test
    public void findResultRefusesANonDrawDayAndDatesOutsideTheStoredDraws() throws Exception {
        JobsTest.loadDraws();
        // 7 January 2026 is a Wednesday. The other two dates are Saturdays outside the draws from
        // 1 to 8 January, one before them and one after.
        assertFindFails(Phone.date(2026, JANUARY, 7, 0), "El día elegido debe ser Jueves o Sábado");
        assertFindFails(Phone.date(2025, Calendar.DECEMBER, 27, 0), "El día elegido no se encuentra en la base de datos de resultados");
        assertFindFails(Phone.date(2026, JANUARY, 10, 0), "El día elegido no se encuentra en la base de datos de resultados");
    }

    private static void assertFindFails(Date date, String message) {
        // fail throws an AssertionError, which is not an Exception, so a date that is found is not
        // swallowed by the catch.
        try {
            DrawData.findResult(date);
            fail("found a draw on " + date);
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void processXmlReadsEveryDrawInFeedOrderAndRebuildsTheStore() {
        LotoMidlet midlet = Phone.midlet();
        midlet.processXML(Phone.FEED);
        assertEquals(3, DrawData.results.size());
        DatedBet first = (DatedBet) DrawData.results.elementAt(0);
        // The fields are the six numbers, the complementary, the refund and the five prizes. They
        // end with day, zero-based month and year, so 1:0:2026 is 1 January.
        String firstDraw = "3:14:22:30:41:47:12:5:1234567.0:98765.5:2345.5:65.25:8.0:1:0:2026";
        assertEquals(firstDraw, first.toDelimitedString());
        assertEquals(Phone.date(2026, JANUARY, 1, 0), first.getDate().getTime());
        assertEquals("5:14:19:27:41:48:40:7:0.0:87654.32:1987.65:54.3:8.0:8:0:2026",
            ((DatedBet) DrawData.results.lastElement()).toDelimitedString());

        // Cuts the feed just before the second item, keeping the header and the first draw only.
        String feedOfOneDraw = Phone.FEED.substring(0, Phone.FEED.indexOf("<item>", Phone.FEED.indexOf("</item>")));
        midlet.processXML(feedOfOneDraw);
        // Emptying memory before processRMS shows that the store now holds only the one draw, so
        // processXML replaced its contents rather than adding to them.
        DrawData.results.removeAllElements();
        midlet.processRMS();
        assertEquals(1, DrawData.results.size());
        assertEquals(firstDraw, ((DatedBet) DrawData.results.elementAt(0)).toDelimitedString());
    }

    @Test
    public void gridWrapsAroundPastTheBlankCellAndOffersSaveOnlyWithSixPicks() throws Exception {
        DrawData.bets.removeAllElements();
        JobsTest.showBets();
        NumberGridCanvas grid = (NumberGridCanvas) Phone.press("Crear Comb.");
        int fire = grid.getKeyCode(Canvas.FIRE);
        int up = grid.getKeyCode(Canvas.UP);
        int down = grid.getKeyCode(Canvas.DOWN);
        int left = grid.getKeyCode(Canvas.LEFT);
        int right = grid.getKeyCode(Canvas.RIGHT);
        // Every key press goes straight to keyPressed, as the soft keys are not involved.
        int[] keys = {up, fire, up, fire, right, fire, down, fire, left, fire, left, down, down, fire, down};
        // From 1: up to the blank last cell, which takes no pick, then 49; right wraps to 10,
        // down wraps to 11, left gives 1, left wraps to the blank cell, down wraps to 1, then 2, 3.
        for (int i = 0; i < keys.length; i++) grid.keyPressed(keys[i]);
        assertFalse(Phone.offers("Guardar"));
        // Fire on 3 makes six picks: 49, 10, 11, 1, 2 and 3.
        grid.keyPressed(fire);
        assertTrue(Phone.offers("Guardar"));
        grid.keyPressed(fire);
        assertFalse("un-picking hides Guardar", Phone.offers("Guardar"));
        grid.keyPressed(fire);
        grid.keyPressed(down);
        // Fire on 4 adds nothing while six are picked, so the saved bet stays the six above.
        grid.keyPressed(fire);
        List list = (List) Phone.press("Guardar");
        assertEquals("1*2*3*10*11*49", list.getString(0));
    }

    @Test
    public void utilSplitsReplacesAndReadsMonthNames() {
        // Empty fields in the middle are kept, but a trailing empty field is dropped.
        assertArrayEquals(new String[] {"a", "", "b"}, Util.split("a,,b", ","));
        assertArrayEquals(new String[] {"a", "b"}, Util.split("a,b,", ","));
        // The pattern is taken literally, so "." removes only dots.
        assertEquals("1234567", Util.replaceAll("1.234.567", ".", ""));
        assertEquals("1-2-3", Util.replaceAll("1ab2ab3", "ab", "-"));
        // Month names count from zero, so septiembre gives 8; the capitalised "Enero" is not
        // recognised and gives -1.
        assertEquals(8, Util.getMonthIndex("septiembre"));
        assertEquals(-1, Util.getMonthIndex("Enero"));
    }
}
