/*
 * Extends a bet with a draw's bonus number, refund, five category values and draw date, and scores
 * another bet against it with countMatches. The delimited string puts the six numbers first, then
 * bonus, refund, the five categories, and day, Calendar month and year, so the Bet string
 * constructor reads the same text for the numbers.
 */
package loto;

import java.util.Calendar;

public final class DatedBet extends Bet {
	private Calendar date = null;
	private int refund = -1;
	private int bonus = -1;
	private float cat1, cat2, cat3, cat4, cat5;
	
	/**
	 * pCat needs at least five entries; pNumbers is sorted through Bet, which overwrites the
	 * passed array.
	 */
	public DatedBet(int[] pNumbers, int pBonus, int pRefund, float[] pCat, Calendar pDate) {
		super(pNumbers);
		cat1 = cat2 = cat3 = cat4 = cat5 = 0;
		refund = pRefund;
		bonus = pBonus;
		cat1 = pCat[0];
		cat2 = pCat[1];
		cat3 = pCat[2];
		cat4 = pCat[3];
		cat5 = pCat[4];
		date = pDate;
	}

	public DatedBet(String pDelimitedString) {
		super(pDelimitedString);
		String[] fields = Util.split(pDelimitedString, separator);
		bonus = Integer.parseInt(fields[6]);
		refund = Integer.parseInt(fields[7]);
		cat1 = Float.parseFloat(fields[8]);
		cat2 = Float.parseFloat(fields[9]);
		cat3 = Float.parseFloat(fields[10]);
		cat4 = Float.parseFloat(fields[11]);
		cat5 = Float.parseFloat(fields[12]);
		date = Calendar.getInstance();
		// Month is Calendar's zero-based value, the same one toDelimitedString writes, so saved
		// strings read back unchanged.
		date.set(Calendar.DATE, Integer.parseInt(fields[13]));
		date.set(Calendar.MONTH, Integer.parseInt(fields[14]));
		date.set(Calendar.YEAR, Integer.parseInt(fields[15]));
		date = Util.clearTime(date);
	}
	
	/**
	 * Counts pBet's numbers found in this draw, then recodes the top ranks: six matches become 7,
	 * and five matches become 6 when pBet holds the bonus number. Example: five matches plus the
	 * bonus returns 6; five without it stays 5.
	 */
	public final int countMatches(Bet pBet) {
		int i, j, number, matches;
		matches = 0;
		for (i = 0; i < super.quantity; i++) {
			number = pBet.getNumber(i);
			for (j = 0; j < super.quantity; j++)
				if (number == super.getNumber(j)) {
					matches++;
					break;
				}
		}
		//All six numbers
		if (matches == 6) matches = 7;
		//5 numbers, plus the bonus number scores 6
		if (matches == 5) {
			for (i = 0; i < super.quantity; i++)
				if (bonus == pBet.getNumber(i)) {
					matches = 6;
					break;
				}
		}
		return matches;
	}
	
	public final Calendar getDate() {
		return date;
	}
	
	public final float getCat1() {
		return cat1;
	}
	
	public final float getCat2() {
		return cat2;
	}
	
	public final float getCat3() {
		return cat3;
	}
	
	public final float getCat4() {
		return cat4;
	}
	
	public final float getCat5() {
		return cat5;
	}
	
	public final int getRefund() {
		return refund;
	}

	public final String toDelimitedString() {
		return super.toDelimitedString()
		+ separator + bonus
		+ separator + refund
		+ separator + cat1
		+ separator + cat2
		+ separator + cat3
		+ separator + cat4
		+ separator + cat5
		+ separator + date.get(Calendar.DATE)
		+ separator + date.get(Calendar.MONTH)
		+ separator + date.get(Calendar.YEAR);
	}
	
	/**
	 * Hour, minute, second and millisecond come from the stored Calendar as Util.clearTime left
	 * it.
	 */
	public final String toString() {
		return super.toString()
		+ "#C:" + bonus
		+ "|#R:" + refund
		+ "|Cat1:" + cat1
		+ "|Cat2:" + cat2
		+ "|Cat3:" + cat3
		+ "|Cat4:" + cat4
		+ "|Cat5:" + cat5
		+ "|Date:"
		+ Util.getDayName(date.get(Calendar.DAY_OF_WEEK)) + ", "
		+ date.get(Calendar.DATE) + " "
		+ Util.getMonthName(date.get(Calendar.MONTH)) + " "
		+ date.get(Calendar.YEAR) + " - "
		+ date.get(Calendar.HOUR_OF_DAY) + ":"
		+ date.get(Calendar.MINUTE) + ":"
		+ date.get(Calendar.SECOND) + "::"
		+ date.get(Calendar.MILLISECOND)
		+ "|";
	}
}
